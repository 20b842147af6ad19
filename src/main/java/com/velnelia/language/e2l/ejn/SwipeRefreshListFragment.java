package com.velnelia.language.e2l.ejn;

import android.app.ListFragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A ListFragment whose list sits in a SwipeRefreshLayout, so that pulling the list down refreshes it.
 */
public class SwipeRefreshListFragment extends ListFragment {

	protected SwipeRefreshLayout mSwipeRefreshLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View listFragmentView = super.onCreateView(inflater, container, savedInstanceState);
		mSwipeRefreshLayout = new SwipeRefreshLayout(inflater.getContext()) {
			@Override
			public boolean canChildScrollUp() {
				// The list, not its wrapper, tells whether a pull scrolls it or refreshes.
				ListView listView = getListView();
				return listView.getVisibility() == View.VISIBLE && listView.canScrollVertically(-1);
			}
		};
		mSwipeRefreshLayout.addView(listFragmentView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return mSwipeRefreshLayout;
	}

	public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
		mSwipeRefreshLayout.setOnRefreshListener(listener);
	}
}
