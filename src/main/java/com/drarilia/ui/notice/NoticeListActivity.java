/*
 * Shows the user's notices as a list that grows a page at a time when the user pulls to load more,
 * with requests made through an HTTP cache helper. getNotices asks for the next page, appends it
 * to dataList and chooses between the progress, empty and list views. onLoadMore calls it again
 * while hasMoreNotices finds fewer items held than the server's total count. Tapping a notice
 * marks it read on the server and opens a screen chosen by its type. Leaving the screen marks all
 * notices read, and the header button clears them after a confirm dialog. dataList is shared by
 * the adapter, the listeners and the reply handlers, and onDestroy sets it to null.
 */
package com.drarilia.ui.notice;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.model.NoticeModel;
import com.drarilia.ui.BaseActivity;
import com.drarilia.ui.help.HelpShowActivity;
import com.drarilia.ui.my.MyAccountActivity;
import com.drarilia.ui.postcard.PostcardMessageActivity;
import com.drarilia.util.UserUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.yj.chat.widget.XListView;
import com.yj.http.EncryptRequestParams;
import com.yj.http.FirstCacheHandler;
import com.yj.http.HttpCacheUtil;
import com.yj.util.DateUtils;
import com.yj.util.ImageLoadUtil;
import com.yj.util.QiniuUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListActivity extends BaseActivity implements View.OnClickListener {
	public static final String DATA_LIST_KEY = "data_list";
	private TextView title, btn_pre, btn_next;
	private XListView mXListView;

	private String TAG = "NoticeListActivity";

	/**
	 * Next page to request, starting at 1. getNotices sends this value and then advances it, so
	 * the first call sends 1 and leaves 2.
	 */
	private int curPage = 1;
	/**
	 * Page size sent as perpage with every getNotices request.
	 */
	private int perPageCount = 20;

	private LinearLayout mPBarLL, mNodataLL;

	private AlertDialog mAlertDialog;

	/**
	 * Total notice count from data.count in the latest page reply; it is compared with
	 * dataList.size() to decide whether more pages exist.
	 */
	private int recordSum = 0;
	/**
	 * Backing list for the adapter, the item click handler and paging. Pages are appended in
	 * order, and onDestroy clears it and sets it to null, which is why handlers check for null.
	 */
	List<NoticeModel> dataList = new ArrayList<NoticeModel>();

	Gson gson = new GsonBuilder().create();

	private NoticeAdapter mAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msg_notice_list);

		initViews();
		getNotices();
	}


	/**
	 * Starts in a loading state: the progress view is visible, while the list, the empty panel and
	 * the clear button stay hidden until the first page reply decides which to show. Pull to load
	 * more is on and pull to refresh is off, which matches the empty onRefresh.
	 */
	private void initViews() {
		mNodataLL = (LinearLayout) findViewById(R.id.nodata_ll);
		mNodataLL.setVisibility(View.GONE);

		mPBarLL = (LinearLayout) findViewById(R.id.progressBar_ll);
		mPBarLL.setVisibility(View.VISIBLE);

		btn_pre = (TextView) findViewById(R.id.btn_pre);
		btn_pre.setVisibility(View.VISIBLE);
		btn_pre.setOnClickListener(this);

		btn_next = (TextView) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		btn_next.setVisibility(View.GONE);
		btn_next.setText("清空");

		title = (TextView) findViewById(R.id.title);
		title.setText("通知");

		mAdapter = new NoticeAdapter();
		mXListView = (XListView) findViewById(R.id.notice_lv);
		mXListView.setVisibility(View.GONE);
		mXListView.setAdapter(mAdapter);
		mXListView.setPullLoadEnable(true);
		mXListView.setPullRefreshEnable(false);
		mXListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mXListView.setOnItemClickListener(new ItemClickListener());
		mXListView.setXListViewListener(new PullListListener());
	}


	/**
	 * Marks one notice read on the server, but only if its read flag is "1". On code 0 the flag
	 * becomes "2", which the adapter shows by hiding the unread marker. A notice already at "2"
	 * sends no request.
	 */
	private void readNotice(final NoticeModel nm) {
		if ("1".equals(nm.getN_isread())) {
			EncryptRequestParams params = new EncryptRequestParams();
			params.put("n_id", nm.getN_id());
			HttpCacheUtil.getDatafromUrl("https://api.service.example/api/notice/readNotice", params.getRequestParams(), new FirstCacheHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}


				@Override
				public void onSuccess(final int statusCode, final Header[] headers, final JSONObject jsonObject) {
					try {
						int code = jsonObject.getInt("code");
						if (code == 0) {
							nm.setN_isread("2");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Redraws the rows whatever the code was, so a row whose flag changed is
					// repainted.
					mAdapter.notifyDataSetChanged();
					mXListView.invalidate();
				}
			});
		}
	}


	/**
	 * Asks the server to mark every notice of the user read; on code 0, if the list still exists,
	 * it flips each local "1" flag to "2".
	 */
	private void readAllNotice() {
		EncryptRequestParams params = new EncryptRequestParams();
		params.put("u_id", UserUtil.getLoginUID());
		HttpCacheUtil.getDatafromUrl("https://api.service.example/api/notice/readAllNotice", params.getRequestParams(), new FirstCacheHandler() {
			@Override
			public void onSuccess(final int statusCode, final Header[] headers, final JSONObject jsonObject) {
				try {
					int code = jsonObject.getInt("code");
					// The reply usually comes after the screen closed and onDestroy nulled the list.
					if (code == 0 && dataList != null) {
						for (NoticeModel nm : dataList) {
							if ("1".equals(nm.getN_isread())) {
								nm.setN_isread("2");
							}
						}
						Log.d(TAG, "readAllNotice");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}


	/**
	 * Each jump helper marks the notice read first. It then opens its target with SINGLE_TOP and
	 * REORDER_TO_FRONT, so an existing instance is brought forward rather than a new one stacked.
	 * The read reply arrives while the target screen is on top.
	 */
	private void jumpToHelp(NoticeModel nm) {
		readNotice(nm);
		Intent intent = new Intent();
		intent.setClass(this, HelpShowActivity.class);
		intent.putExtra("uh_id", nm.getN_jump_id());
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intentTo(intent);
	}


	private void jumpToPostCard(NoticeModel nm) {
		readNotice(nm);
		Intent intent = new Intent();
		intent.setClass(this, PostcardMessageActivity.class);
		intent.putExtra("p_id", nm.getN_jump_id());
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intentTo(intent);
	}


	private void jumpToMyAccount(NoticeModel nm) {
		readNotice(nm);
		Intent intent = new Intent();
		intent.setClass(this, MyAccountActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intentTo(intent);
	}


	/**
	 * True while fewer notices are held than recordSum. With recordSum 45 and pages of 20, it is
	 * true at 20 and 40 items and false at 45. A null list counts as 0.
	 */
	private boolean hasMoreNotices() {
		int count = (dataList == null ? 0 : dataList.size());
		if (count < recordSum) {
			return true;
		}
		return false;
	}


	private void getNotices() {
		EncryptRequestParams params = new EncryptRequestParams();
		params.put("u_id", UserUtil.getLoginUID());
		// Post-increment: sends the current page and advances curPage for the next call, whether
		// or not this request succeeds.
		params.put("page", "" + curPage++);
		params.put("perpage", "" + perPageCount);
		HttpCacheUtil.getDatafromUrl("https://api.service.example/api/notice/getNotices", params.getRequestParams(), new FirstCacheHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}


			@Override
			public void onSuccess(final int statusCode, final Header[] headers, final JSONObject jsonObject) {
				try {
					int code = jsonObject.getInt("code");
					if (code == 0) {
						JSONObject json_data = jsonObject.getJSONObject("data");
						recordSum = json_data.getInt("count");

						List<NoticeModel> tmpDataList = new ArrayList<NoticeModel>();
						Type collectionType = new TypeToken<List<NoticeModel>>() {}.getType();

						// Gson parses the noticelist array into NoticeModel objects, and the
						// TypeToken keeps the generic element type.
						tmpDataList = gson.fromJson(json_data.getJSONArray("noticelist").toString(), collectionType);

						// Appends rather than replaces, so pages build up in request order.
						dataList.addAll(tmpDataList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after every reply, success or not, to end both the loading view and the
				// load-more footer.
				mPBarLL.setVisibility(View.GONE);
				mXListView.stopLoadMore();

				// An empty list shows the empty panel. Otherwise the list and the clear button
				// appear, and load more is turned off once recordSum is reached.
				if (dataList != null && dataList.size() == 0) {
					mNodataLL.setVisibility(View.VISIBLE);
				} else {
					mXListView.setVisibility(View.VISIBLE);
					btn_next.setVisibility(View.VISIBLE);
					if (!hasMoreNotices()) {
						mXListView.setPullLoadEnable(false);
					}

					mAdapter.notifyDataSetChanged();
					mXListView.invalidate();
				}
			}
		});
	}


	/**
	 * Clears all notices on the server; on code 0 it empties the local list and switches to the
	 * empty panel. Load more is disabled and the rows refreshed whatever the code was.
	 */
	private void clearNotice() {
		EncryptRequestParams params = new EncryptRequestParams();
		params.put("u_id", UserUtil.getLoginUID());
		HttpCacheUtil.getDatafromUrl("https://api.service.example/api/notice/clearNotice", params.getRequestParams(), new FirstCacheHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}


			@Override
			public void onSuccess(final int statusCode, final Header[] headers, final JSONObject jsonObject) {
				try {
					int code = jsonObject.getInt("code");
					if (code == 0 && dataList != null) {
						dataList.clear();
						mNodataLL.setVisibility(View.VISIBLE);
						mXListView.setVisibility(View.GONE);
						btn_next.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				mXListView.setPullLoadEnable(false);
				mAdapter.notifyDataSetChanged();
				mXListView.invalidate();
			}
		});
	}


	/**
	 * Creates one dialog the first time and reuses it afterwards. The custom layout is set after
	 * show() because an AlertDialog installs its own content when first shown, which would replace
	 * a layout set earlier. The button listeners are bound again on each call because the layout
	 * is set again each time.
	 */
	private void deleteAllNotices() {
		if (mAlertDialog == null) {
			mAlertDialog = new AlertDialog.Builder(this).create();
		}
		mAlertDialog.show();
		mAlertDialog.getWindow().setContentView(R.layout.msg_delete_confirm);
		((TextView) mAlertDialog.getWindow().findViewById(R.id.delete_des)).setText("确认要清空所有通知？");
		((TextView) mAlertDialog.getWindow().findViewById(R.id.delete)).setText("清空");
		mAlertDialog.getWindow().findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing starts only from the confirm button; cancel just dismisses the dialog.
				clearNotice();
				mAlertDialog.dismiss();
			}
		});
		mAlertDialog.getWindow().findViewById(R.id.delete_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});
	}


	/**
	 * System back does the same as the header back button: marks all notices read, then closes.
	 */
	@Override
	public void onBackPressed() {
		readAllNotice();
		closeActivity();
	}


	@Override
	protected void onStart() {
		super.onStart();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		dataList.clear();
		dataList = null;
	}


	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pre: {
			readAllNotice();
			closeActivity();
		}
			break;
		// The clear button only opens the confirm dialog; the request waits for confirmation.
		case R.id.btn_next: {
			deleteAllNotices();
		}
			break;

		default:
			break;
		}
	}


	class PullListListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {

		}


		/**
		 * Fetches the next page while more exist. Otherwise it stops the footer and turns load
		 * more off, so it is not offered again.
		 */
		@Override
		public void onLoadMore() {
			if (hasMoreNotices()) {
				getNotices();
			} else {
				mXListView.stopLoadMore();
				mXListView.setPullLoadEnable(false);
			}
		}
	}


	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			// The list has a header row, so item positions start at 1
			NoticeModel nm = dataList.get(position - 1);
			// Type "1" opens help, "2" a postcard message and "3" the account screen. Any other
			// type does nothing and leaves the notice unread.
			if ("1".equals(nm.getN_type())) {
				jumpToHelp(nm);
			} else if ("2".equals(nm.getN_type())) {
				jumpToPostCard(nm);
			} else if ("3".equals(nm.getN_type())) {
				jumpToMyAccount(nm);
			}
		}
	}


	/**
	 * Rows are read straight from dataList by position; the click listener also reads dataList
	 * directly rather than going through getItem.
	 */
	class NoticeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}


		@Override
		public Object getItem(final int position) {
			return null;
		}


		@Override
		public long getItemId(final int position) {
			return 0;
		}


		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			Holder holder = null;

			// Holder pattern: a new row is inflated and its views are cached in its tag once, and
			// recycled rows reuse the cached views.
			if (convertView == null) {
				convertView = LayoutInflater.from(NoticeListActivity.this).inflate(R.layout.msg_notice_item, null);
				holder = new Holder();
				holder.item_avatar = (ImageView) convertView.findViewById(R.id.item_avatar);
				holder.item_msg_body = (TextView) convertView.findViewById(R.id.item_msg_body);
				holder.item_time = (TextView) convertView.findViewById(R.id.item_time);
				holder.item_read_status = convertView.findViewById(R.id.item_read_status);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			NoticeModel notice = dataList.get(position);
			// The avatar is requested as a square the size of the chat avatar dimension in pixels,
			// with headavatar shown as the placeholder.
			int wh = getResources().getDimensionPixelSize(R.dimen.msg_chat_avatar);
			ImageLoadUtil.loadCirImage(QiniuUtil.getImageUrl(notice.getU_avatar_path(), wh, wh), holder.item_avatar, R.drawable.headavatar, 0);
			holder.item_msg_body.setText(notice.getN_body());
			// n_created is in seconds
			holder.item_time.setText(DateUtils.formatDateTimeNosecend(Long.valueOf(notice.getN_created()) * 1000));
			// Only "2" hides the unread marker; "1" or any other value shows it.
			if ("2".equals(notice.getN_isread())) {
				holder.item_read_status.setVisibility(View.GONE);
			} else {
				holder.item_read_status.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		class Holder {
			ImageView item_avatar;
			TextView item_msg_body;
			TextView item_time;
			View item_read_status;
		}
	}
}
