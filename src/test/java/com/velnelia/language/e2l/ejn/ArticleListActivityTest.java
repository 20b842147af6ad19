package com.velnelia.language.e2l.ejn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ArticleListActivityTest extends AppHost {

    @Test
    public void startsWithTheListFragmentInItsFrame() {
        ArticleListActivity activity = launchList();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.article_list_frame_layout)
                instanceof ArticleListFragment);
        assertEquals(3, listOf(activity).getAdapter().getCount());
    }
}
