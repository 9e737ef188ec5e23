/*
 * Shows a user's postcards as a paged list of ten per page, fetched from the postcard list
 * endpoint by u_id. onCreate wires up the list and then requests page 1. The scroll listener asks
 * for the next page when the end of the list is near. Each answer goes through the handler's
 * onSuccess into setData, which replaces or extends dataList and refreshes the adapter. The scroll
 * listener, the callbacks and setData all share loadMore, haveMore and currentPage, so only one
 * next-page request runs at a time and none is sent after a short page.
 */
package com.drarilia.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.model.PostcardModel;
import com.drarilia.ui.BaseActivity;
import com.drarilia.ui.my.adapter.PostCardNewListAdapter;
import com.drarilia.ui.postcard.PostcardMessageActivity;
import com.drarilia.util.UserUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.yj.http.EncryptRequestParams;
import com.yj.http.FirstCacheHandler;
import com.yj.http.HttpCacheUtil;
import com.yj.util.SlideCutListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的明信片
 * 
 */
public class MyPostCardActivity extends BaseActivity {
	public static final String EXTRA_U_ID = "u_id";
	private final static int PERPAGE = 10;
	private SlideCutListView mlistView;
	private PostCardNewListAdapter mAdapter;
	private Button closebtn;
	private String u_id;
	/**
	 * True from the moment a next page is asked for until its answer, success or failure, arrives;
	 * it keeps onScroll, which fires repeatedly, from sending the same page twice.
	 */
	boolean loadMore = false;
	/**
	 * Cleared by setData once a page comes back empty or with fewer than PERPAGE rows; after that
	 * onScroll sends no more requests.
	 */
	boolean haveMore = true;
	/**
	 * The list handed to the adapter at construction; it is changed in place and each change is
	 * followed by notifyDataSetChanged.
	 */
	private List<PostcardModel> dataList = new ArrayList<PostcardModel>();
	Gson gson = new GsonBuilder().create();
	Type collectionType = new TypeToken<List<PostcardModel>>() {
	}.getType();
	private int currentPage = 1;
	TextView postcard_nophoto_tv;
	ProgressBar postcard_pro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypostcard);
		closebtn = (Button) findViewById(R.id.closebtn);
		postcard_nophoto_tv = (TextView) findViewById(R.id.postcard_nophoto_tv);
		postcard_pro = (ProgressBar) findViewById(R.id.postcard_pro);
		closebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				topCloseActivity();
			}
		});
		mlistView = (SlideCutListView) findViewById(R.id.postcar_list);
		mAdapter = new PostCardNewListAdapter(this, dataList);
		mlistView.setAdapter(mAdapter);
		mlistView.setRemoveListener(mAdapter);
		mlistView.setTouchLister(mAdapter);

		mlistView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: with 10 rows, firstVisibleItem 3 and 6 visible, 3 + 6 = 9 > 8, so page
				// 2 is requested; the size check means a first page under PERPAGE rows never
				// starts paging.
				if (firstVisibleItem + visibleItemCount > totalItemCount - 2
						&& !loadMore && haveMore
						&& dataList.size() >= PERPAGE) {// 剩余2个的时候就开始请求分页。
					loadMore = true;
					currentPage++;
					Log.i("loadmore", "myPostcard");
					getByCodeAndService();
				}
			}
		});

		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent Postcard = new Intent(MyPostCardActivity.this,
						PostcardMessageActivity.class);
				Postcard.putExtra("p_id",
						dataList.get(position).getP_id());
				intentTo(Postcard);
			}
		});
		u_id = getIntent().getStringExtra(EXTRA_U_ID);
		// Row sliding on the list is enabled only when the shown user is the logged-in user.
		if (u_id.equals(UserUtil.getLoginUID())) {
			mlistView.setCanMove(true);
		} else {
			mlistView.setCanMove(false);
		}
		getByCodeAndService();
	}

	private void getByCodeAndService() {
		EncryptRequestParams params = new EncryptRequestParams();
		params.put("u_id", u_id);
		params.put("page", currentPage);
		params.put("perpage", PERPAGE);

		final String urlKey = "http://api.travel.example/api/postcard/list_postcard";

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
							loadMore = false;
							// A non-zero code leaves the list untouched.
							int code = jsonObject.getInt("code");
							if (code == 0) {
								List<PostcardModel> tempList = new ArrayList<PostcardModel>();
								// The rows sit under data.list in the response and are turned into
								// PostcardModel objects by Gson, using the list type held in
								// collectionType.
								JSONArray jsonArray = jsonObject.getJSONObject(
										"data").getJSONArray("list");
								tempList = gson.fromJson(
										jsonArray.toString(), collectionType);
								setData(tempList);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// A next page that got no answer is asked for again by the next scroll.
						if (loadMore) {
							loadMore = false;
							currentPage--;
						}
					}
				});
	}

	private void setData(List<PostcardModel> tmpList) {
		// An empty page 1 shows the no-postcard text in place of the progress bar; an empty later
		// page only stops paging.
		if (tmpList.size() <= 0) {// 没有更多了
			haveMore = false;
			if (currentPage == 1) {// 如果第一页没有数据
				postcard_nophoto_tv.setVisibility(View.VISIBLE);
				postcard_pro.setVisibility(View.GONE);
			}
		} else {
			postcard_nophoto_tv.setVisibility(View.GONE);
			postcard_pro.setVisibility(View.GONE);
			mlistView.setVisibility(View.VISIBLE);
			if (tmpList.size() < PERPAGE)
				haveMore = false;
			// Clearing on page 1 makes a repeated first-page answer replace the rows instead of
			// doubling them.
			if (currentPage == 1)
				toClearList();
			dataList.addAll(tmpList);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		this.topCloseActivity();
	}

	private void toClearList() {
		dataList.clear();
	}

	@Override
	protected void onDestroy() {
		// Empties the list the adapter was built on before the activity goes away.
		toClearList();
		super.onDestroy();
	};
}
