package com.velnelia.language.e2l.ejn;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.velnelia.language.e2l.adapter.ArticleAdapter;
import com.velnelia.language.e2l.common.AContext;
import com.velnelia.language.e2l.common.AContextKey;
import com.velnelia.language.e2l.helpers.AppHelper;
import com.velnelia.language.e2l.helpers.ToastUtils;
import com.velnelia.language.e2l.logger.Logger;
import com.velnelia.language.e2l.objects.Article;
import com.velnelia.language.e2l.task.LoadArticleTask;

import java.util.ArrayList;

/**
 * A list fragment representing a list of Articles. This fragment also supports
 * tablet devices by allowing list items to be given an 'activated' state upon
 * selection. This helps indicate which item is currently being viewed in a
 * {@link ArticleDetailFragment}.
 * <p>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class ArticleListFragment extends SwipeRefreshListFragment {


	/**
	 * The serialization (saved instance state) Bundle key representing the
	 * activated item position. Only used on tablets.
	 */
	private static final String STATE_ACTIVATED_POSITION = "activated_position";

	/**
	 * The fragment's current callback object, which is notified of list item
	 * clicks.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;

	/**
	 * The current activated item position. Only used on tablets.
	 */
	private int mActivatedPosition = ListView.INVALID_POSITION;

	AContext aContext;

	private ArticleAdapter articleAdapter;

	LoadArticleTask loadArticleTask;



	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public interface Callbacks {
		/**
		 * Callback for when an item has been selected.
		 */
		public void onItemSelected(String id);
	}

	/**
	 * A dummy implementation of the {@link Callbacks} interface that does
	 * nothing. Used only when this fragment is not attached to an activity.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onItemSelected(String id) {
		}
	};

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public ArticleListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		articleAdapter = new ArticleAdapter(getActivity(),new ArrayList<Article>());
		setListAdapter(articleAdapter);

		aContext = new AContext(getActivity());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Logger.debug("START");
		// Restore the previously serialized activated item position.
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
			setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
		}

		if (getActivity() instanceof ArticleListActivity) {
			setActivateOnItemClick(true);
		}
		ListView listView = getListView();
		listView.setCacheColorHint(0);
		listView.setFastScrollEnabled(true);
		listView.setScrollingCacheEnabled(false);
		listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		listView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);

		SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Logger.info("onRefresh called from SwipeRefreshLayout");
				AppHelper.checkOnlineState(getActivity());

				ArticleManager.clear();
				ArticleManager.isLoaded = false;
				loadNews(aContext, "reload");

			}
		};
		setOnRefreshListener(onRefreshListener);

		aContext.setAttribute(AContextKey.ARTICLE_ADAPTER, articleAdapter);
		aContext.setAttribute(AContextKey.ARTICLE_LIST_VIEW_ADAPTER, getListView());
		aContext.setAttribute(AContextKey.SWIPE_REFRESH_LAYOUT, mSwipeRefreshLayout);

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {                                           //UI thread
				onRefreshListener.onRefresh();
			}
		});
		Logger.debug("END");
	}


	@Override
	public void onResume() {
		super.onResume();
		// Rows read meanwhile lose their bold title.
		articleAdapter.notifyDataSetChanged();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}

		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Reset the active callbacks interface to the dummy implementation.
		mCallbacks = sDummyCallbacks;
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);

		if (ArticleManager.getItems().size() > position) {
			if (ArticleListActivity.isOfflineMode || !AppHelper.IsNetworkConnected(getActivity())) {
				Article article = ArticleManager.getItems().get(position);
				if (article == null || !article.IsOfflineReady()) {
					ToastUtils.show(getActivity(), getString(R.string.item_is_not_available_for_offline_view));
					return;
				}
			}
			// Notify the active callbacks interface (the activity, if the
			// fragment is attached to one) that an item has been selected.
			mCallbacks.onItemSelected(ArticleManager.getItems().get(position).id);
		}


	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mActivatedPosition != ListView.INVALID_POSITION) {
			// Serialize and persist the activated item position.
			outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
		}
	}

	/**
	 * Turns on activate-on-click mode. When this mode is on, list items will be
	 * given the 'activated' state when touched.
	 */
	public void setActivateOnItemClick(boolean activateOnItemClick) {
		// When setting CHOICE_MODE_SINGLE, ListView will automatically
		// give items the 'activated' state when touched.
		getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
	}

	private void setActivatedPosition(int position) {
		if (position == ListView.INVALID_POSITION) {
			getListView().setItemChecked(mActivatedPosition, false);
		} else {
			getListView().setItemChecked(position, true);
		}

		mActivatedPosition = position;
	}


	public void loadNews(AContext aContext, String... args) {

		loadArticleTask = new LoadArticleTask(aContext);
		loadArticleTask.execute(args);

	}
}
