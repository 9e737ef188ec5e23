/*
 * Lists a user's wishes ten per page from the wish-by-uid endpoint, with load-more paging and no
 * action on tap. onCreate wires up the list and asks for page 1. The refresh and load-more
 * listeners set currentPage and call getByCodeAndService. Its success callback hands the parsed
 * WishModel rows to setData, which manages dataList, the no-data view and the list's load-more
 * state.
 */
package com.drarilia.ui.my;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.model.WishModel;
import com.drarilia.ui.BaseActivity;
import com.drarilia.ui.my.adapter.WishListAdapter;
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
 * 我的愿望
 * 
 */
public class MyWishActivity extends BaseActivity {
	public static final String EXTRA_U_ID = "u_id";
	private final static int PERPAGE = 10;

	private CustomListView mlistView;
	private WishListAdapter mAdapter;
	private View nodata;
	private String u_id;
	private List<WishModel> dataList = new ArrayList<WishModel>();
	Gson gson = new GsonBuilder().create();
	Type collectionType = new TypeToken<List<WishModel>>() {
	}.getType();
	private int currentPage = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mywish);
		nodata = findViewById(R.id.nodata);
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.mywish));
		btn_pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});

		mlistView = (CustomListView) findViewById(R.id.mywish_list);
		mAdapter = new WishListAdapter(this, dataList);
		mlistView.setAdapter(mAdapter);

		// Tapping a wish does nothing.
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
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
				currentPage++;
				getByCodeAndService();
			}
		});
		// Pull-to-refresh is turned off; the refresh listener above would reload page 1.
		mlistView.setCanRefresh(false);
		u_id = getIntent().getStringExtra(EXTRA_U_ID);
		getByCodeAndService();
	}

	private void getByCodeAndService() {
		EncryptRequestParams params = new EncryptRequestParams();
		params.put("u_id", u_id);
		params.put("page", currentPage);
		params.put("perpage", PERPAGE);

		final String urlKey = "http://api.travel.example/api/user_dream/list_dream_by_uid";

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
							// A non-zero code leaves the list and paging state as they are; the
							// rows are read straight from the data array.
							int code = jsonObject.getInt("code");
							if (code == 0) {
								List<WishModel> tempList = new ArrayList<WishModel>();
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

	private void setData(List<WishModel> tmpList) {
		// An empty page stops load-more; on page 1 the no-data view is shown while the list itself
		// is left visible.
		if (tmpList.size() <= 0) {
			mlistView.setCanLoadMore(false);
			if (currentPage == 1) {
				nodata.setVisibility(View.VISIBLE);
			}
		} else {
			nodata.setVisibility(View.GONE);
			// Example: a full page of 10 leaves load-more on, while 4 rows mark the last page.
			if (tmpList.size() < PERPAGE)
				mlistView.setCanLoadMore(false);
			else
				mlistView.setCanLoadMore(true);
			// Page 1 replaces the rows rather than adding to them.
			if (currentPage == 1)
				dataList.clear();
			dataList.addAll(tmpList);
			mAdapter.notifyDataSetChanged();
			// The list is told which state ended: refresh for page 1, load-more for later pages.
			if (currentPage <= 1)
				mlistView.onRefreshComplete();
			else
				mlistView.onLoadMoreComplete();
		}
	}
}
