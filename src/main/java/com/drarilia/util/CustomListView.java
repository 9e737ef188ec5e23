/*
 * Touch events drive a four-state header machine (DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH,
 * REFRESHING), and scroll callbacks drive the footer through canLoadMore and isLoadingMore. A
 * refresh starts on a release past the header's height and lasts until the caller calls
 * onRefreshComplete. A load-more lasts until onLoadMoreComplete or setCanLoadMore(false). The
 * header's top padding, not its height, shows how far it has been pulled.
 */
package com.drarilia.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarilia.R;

/**
 * 下拉刷新、上拉加载更多的列表
 * 
 * The list always holds one header view (the pull-to-refresh bar, position 0), so adapter row n
 * is list position n+1, and one footer view (the load-more bar). The header shows only while
 * pulled down or refreshing; the footer only while more can be loaded. When the footer comes into
 * view and more can be loaded, onLoadMore is called once until onLoadMoreComplete or
 * setCanLoadMore.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	/** 下拉距离与头部移动距离的比例 **/
	private static final int RATIO = 2;

	/**
	 * DONE hides the header content; REFRESHING keeps it fully open and blocks new pulls.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private View headView;
	private View head_contentLayout;
	private ImageView head_arrowImageView;
	private ProgressBar head_progressBar;
	private TextView head_tipsTextView;
	private TextView head_lastUpdatedTextView;
	/**
	 * The header content's own height, and the pull needed to reach RELEASE_TO_REFRESH.
	 */
	private int headContentHeight;

	private View footView;
	private ProgressBar pull_to_refresh_progress;
	private TextView load_more;

	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;
	private boolean canRefresh = true;
	/**
	 * Starts false, so the footer's contents stay hidden until a caller turns loading more on.
	 */
	private boolean canLoadMore = false;
	private boolean isLoadingMore = false;
	private int state = DONE;
	/**
	 * True once a pull gesture has a start point taken with the list at its top; cleared on up or
	 * cancel.
	 */
	private boolean isRecored;
	private int startY;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		headView = inflater.inflate(R.layout.head, this, false);
		head_contentLayout = headView.findViewById(R.id.head_contentLayout);
		head_arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		head_progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		head_tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		head_lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measured with UNSPECIFIED specs to get the content's own height before it is set to
		// GONE.
		head_contentLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = head_contentLayout.getMeasuredHeight();
		head_contentLayout.setVisibility(View.GONE);
		// Added in the constructor, before any setAdapter call, which older ListView versions
		// require for header views.
		addHeaderView(headView, null, false);

		footView = inflater.inflate(R.layout.listfooter_more, this, false);
		pull_to_refresh_progress = (ProgressBar) footView.findViewById(R.id.pull_to_refresh_progress);
		load_more = (TextView) footView.findViewById(R.id.load_more);
		addFooterView(footView, null, false);
		// canLoadMore is false here, so this hides the footer's progress bar and text; the footer
		// view itself stays in the list.
		changeFootViewByState();

		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setOnLoadListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		// Turning loading off also ends a load in progress, so a later setCanLoadMore(true) can
		// trigger onLoadMore again.
		if (!canLoadMore) {
			isLoadingMore = false;
		}
		changeFootViewByState();
	}

	/**
	 * 刷新完成，隐藏头部
	 */
	public void onRefreshComplete() {
		// Back to DONE, which hides the header; the time shown is the local time of this call.
		state = DONE;
		head_lastUpdatedTextView.setText("最近更新: "
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		changeHeaderViewByState(0);
	}

	/**
	 * 加载更多完成
	 */
	public void onLoadMoreComplete() {
		isLoadingMore = false;
		changeFootViewByState();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Pull handling is off while refreshing, so a second refresh cannot start before
		// onRefreshComplete.
		if (canRefresh && state != REFRESHING) {
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull only counts when it begins with position 0, the header, in view.
				if (getFirstVisiblePosition() == 0) {
					isRecored = true;
					startY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// If the finger went down mid-list, the start point is taken at the first move
				// that finds the list at its top.
				if (!isRecored && getFirstVisiblePosition() == 0) {
					isRecored = true;
					startY = y;
				}
				if (isRecored) {
					// Finger travel is divided by RATIO. With a 100 px header, a 150 px drag gives
					// pull 75 and PULL_TO_REFRESH, and a 200 px drag gives 100 and
					// RELEASE_TO_REFRESH.
					int pull = (y - startY) / RATIO;
					if (pull > 0) {
						state = pull >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
						changeHeaderViewByState(pull);
						// Pins the list to the top and consumes the move, so the list does not
						// scroll while the header grows.
						setSelection(0);
						return true;
					} else if (state != DONE) {
						// Dragging back to or above the start point cancels the pull and hides the
						// header.
						state = DONE;
						changeHeaderViewByState(0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isRecored = false;
				// Only a release past the threshold refreshes; a shorter pull just collapses the
				// header.
				if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState(0);
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				} else if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState(0);
				}
				break;
			}
		}
		// Every event still reaches ListView except the pull moves consumed above.
		return super.onTouchEvent(ev);
	}

	private void changeHeaderViewByState(int pull) {
		switch (state) {
		case PULL_TO_REFRESH:
		case RELEASE_TO_REFRESH:
			head_contentLayout.setVisibility(View.VISIBLE);
			head_arrowImageView.setVisibility(View.VISIBLE);
			head_progressBar.setVisibility(View.GONE);
			head_tipsTextView.setText(state == PULL_TO_REFRESH ? "下拉刷新" : "松开刷新");
			// Top padding runs from -headContentHeight at pull 0, which hides the content above
			// the top, up to 0 when pull equals the height, and goes positive beyond that.
			headView.setPadding(0, pull - headContentHeight, 0, 0);
			break;
		case REFRESHING:
			head_contentLayout.setVisibility(View.VISIBLE);
			head_arrowImageView.setVisibility(View.GONE);
			head_progressBar.setVisibility(View.VISIBLE);
			head_tipsTextView.setText("正在刷新...");
			headView.setPadding(0, 0, 0, 0);
			break;
		default:
			head_contentLayout.setVisibility(View.GONE);
			headView.setPadding(0, 0, 0, 0);
			break;
		}
	}

	private void changeFootViewByState() {
		if (!canLoadMore) {
			pull_to_refresh_progress.setVisibility(View.GONE);
			load_more.setVisibility(View.GONE);
		} else if (isLoadingMore) {
			pull_to_refresh_progress.setVisibility(View.VISIBLE);
			load_more.setVisibility(View.VISIBLE);
			load_more.setText("正在加载...");
		} else {
			pull_to_refresh_progress.setVisibility(View.GONE);
			load_more.setVisibility(View.VISIBLE);
			load_more.setText("加载更多");
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * firstVisibleItem + visibleItemCount >= totalItemCount means the last position, the footer,
	 * is on screen. For example, 20 rows plus header and footer give a totalItemCount of 22, so a
	 * first position of 15 with 7 visible triggers.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// The footer (last position) is in view: ask for the next page.
		if (canLoadMore && !isLoadingMore && loadMoreListener != null
				&& visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			// Set before posting, so later onScroll calls in the same fling don't ask for the same
			// page again.
			isLoadingMore = true;
			changeFootViewByState();
			// Posted, so the listener never runs inside this list's layout pass.
			post(new Runnable() {
				@Override
				public void run() {
					// Runs once per trigger; onLoadMoreComplete or setCanLoadMore(false) must
					// follow, or the footer keeps showing the loading text.
					loadMoreListener.onLoadMore();
				}
			});
		}
	}
}
