/*
 * Shows a paged feed for a user, ten entries per page, with two tabs: one reads the user's own
 * feed endpoint and the other reads the attention feed endpoint, and urlKey holds the current
 * choice. Tab clicks, pull-to-refresh and load-more each reset or advance currentPage and then
 * call getByCodeAndService. Its success callback passes the parsed TrendModel rows to setData.
 * setData decides whether load-more stays on, replaces or extends dataList, and tells the list
 * which of its refresh or load-more states has ended. Tapping an entry opens a screen chosen by
 * the entry's flg value.
 */
package com.drarilia.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.model.TrendModel;
import com.drarilia.ui.BaseActivity;
import com.drarilia.ui.help.HelpShowActivity;
import com.drarilia.ui.my.adapter.TrendListAdapter;
import com.drarilia.ui.postcard.PostcardMessageActivity;
import com.drarilia.util.CustomListView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.yj.http.EncryptRequestParams;
import com.yj.http.FirstCacheHandler;
import com.yj.http.HttpCacheUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的动态
 * 
 */
public class MyTrendActivity extends BaseActivity {
	public static final String EXTRA_U_ID = "u_id";
	private final static int PERPAGE = 10;

	private CustomListView mlistView;
	private TrendListAdapter mAdapter;
	private LinearLayout histrendlist;
	private LinearLayout mytrendlist;
	private View histop;
	private View mytop;
	private View nodata;
	private String u_id;
	private List<TrendModel> dataList = new ArrayList<TrendModel>();
	Gson gson = new GsonBuilder().create();
	Type collectionType = new TypeToken<List<TrendModel>>() {
	}.getType();
	/**
	 * Starts on the user's own feed; the tab listeners swap it, and each request goes to the value
	 * it holds at call time.
	 */
	private String urlKey = "http://api.travel.example/api/user/list_user_feed";
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mytrend);
		nodata = findViewById(R.id.nodata);
		title = (TextView) findViewById(R.id.title);
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		btn_pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
		title.setText("\u52a8\u6001");
		histop = findViewById(R.id.histop);
		mytop = findViewById(R.id.mytop);
		histrendlist = (LinearLayout) findViewById(R.id.histrendlist);
		mytrendlist = (LinearLayout) findViewById(R.id.mytrendlist);
		histrendlist.setClickable(true);
		histrendlist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				histop.setVisibility(View.VISIBLE);
				mytop.setVisibility(View.INVISIBLE);
				// Load-more stays off until setData sees a full first page from the newly chosen
				// feed.
				mlistView.setCanLoadMore(false);
				currentPage = 1;
				urlKey = "http://api.travel.example/api/user/list_user_attention_feed";
				getByCodeAndService();
			}
		});
		mytrendlist.setClickable(true);
		mytrendlist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mytop.setVisibility(View.VISIBLE);
				histop.setVisibility(View.INVISIBLE);
				mlistView.setCanLoadMore(false);
				currentPage = 1;
				urlKey = "http://api.travel.example/api/user/list_user_feed";
				getByCodeAndService();
			}
		});

		mlistView = (CustomListView) findViewById(R.id.mytrend_list);
		mAdapter = new TrendListAdapter(this, dataList);
		mlistView.setAdapter(mAdapter);

		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position is one more than the dataList index, hence position - 1. A
				// flg of "1" opens the postcard message screen with p_id, "2" opens the help
				// screen passing the same p_id as uh_id, and "3" opens the user's index page with
				// u_id; any other value does nothing.
				if ("1".equals(dataList.get(position - 1)
						.getFlg())) {
					Intent PostcardMessage = new Intent(MyTrendActivity.this,
							PostcardMessageActivity.class);
					PostcardMessage
							.putExtra(
									"p_id",
									dataList.get(position - 1).getP_id());
					intentTo(PostcardMessage);
				} else if ("2".equals(dataList.get(position - 1)
						.getFlg())) {
					Intent helpshow = new Intent(MyTrendActivity.this,
							HelpShowActivity.class);
					helpshow.putExtra("uh_id",
							dataList.get(position - 1).getP_id());
					intentTo(helpshow);
				} else if ("3".equals(dataList.get(position - 1)
						.getFlg())) {
					Intent UserIndex = new Intent(MyTrendActivity.this,
							UserIndexActivity.class);
					UserIndex.putExtra("u_id", dataList
							.get(position - 1).getU_id());
					intentTo(UserIndex);
				}
			}
		});
		// Pull-to-refresh is turned off below, yet if it fires it reloads page 1, which setData
		// then puts in place of the current rows.
		mlistView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				currentPage = 1;
				getByCodeAndService();
			}
		});
		mlistView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Moves to the next page of whichever feed urlKey names at this moment.
				currentPage++;
				getByCodeAndService();
			}
		});
		mlistView.setCanRefresh(false);
		u_id = getIntent().getStringExtra(EXTRA_U_ID);
		getByCodeAndService();
	}

	private void getByCodeAndService() {
		EncryptRequestParams params = new EncryptRequestParams();
		params.put("u_id", u_id);
		params.put("page", currentPage);
		params.put("perpage", PERPAGE);
		// An answer for the feed that was left by a tab switch before it came is dropped.
		final String feedUrl = urlKey;

		HttpCacheUtil.getDatafromUrl(urlKey, params.getRequestParams(),
				new FirstCacheHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject jsonObject) {
						try {
							int code = jsonObject.getInt("code");
							if (code == 0 && feedUrl.equals(urlKey)) {
								List<TrendModel> tempList = new ArrayList<TrendModel>();
								// Here the rows are the data array itself, parsed by Gson into
								// TrendModel objects.
								JSONArray jsonArray = jsonObject
										.getJSONArray("data");
								tempList = gson.fromJson(jsonArray.toString(),
										collectionType);
								setData(tempList);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void setData(List<TrendModel> tmpList) {
		// An empty page 1 swaps the list for the no-data view; an empty later page just turns
		// load-more off and leaves the shown rows in place.
		if (tmpList.size() <= 0) {
			mlistView.setCanLoadMore(false);// 没有更多了
			if (currentPage == 1) {// 如果第一页没有数据
				nodata.setVisibility(View.VISIBLE);
				mlistView.setVisibility(View.GONE);
			}
		} else {
			mlistView.setVisibility(View.VISIBLE);
			nodata.setVisibility(View.GONE);
			// Example: 10 rows keep load-more on, since a page 2 may exist; 7 rows turn it off.
			if (tmpList.size() < PERPAGE)
				mlistView.setCanLoadMore(false);
			else
				mlistView.setCanLoadMore(true);
			if (currentPage == 1)
				dataList.clear();
			dataList.addAll(tmpList);
			mAdapter.notifyDataSetChanged();
			// Page 1 comes from the first load, a refresh or a tab switch, so the refresh state is
			// closed; any later page closes the load-more state.
			if (currentPage <= 1)
				mlistView.onRefreshComplete();
			else
				mlistView.onLoadMoreComplete();
		}
	}
}
