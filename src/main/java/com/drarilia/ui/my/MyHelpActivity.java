/*
 * Lists help entries for the user given by the u_id extra, paged 10 at a time. When that user is
 * the logged-in one, a two-tab bar is shown. Each tab sets urlKey to one of two endpoints, resets
 * to page 1 and reloads. For any other user the bar is hidden and only the default endpoint is
 * used. A reply with code 0 carries data.list, which Gson turns into HelpModel objects; setData
 * then replaces or extends dataList and switches between the list and the no-data view. Tapping a
 * row opens HelpShowActivity for that entry's uh_id.
 */
package com.drarilia.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.model.HelpModel;
import com.drarilia.ui.BaseActivity;
import com.drarilia.ui.help.HelpShowActivity;
import com.drarilia.ui.my.adapter.HelpListAdapter;
import com.drarilia.util.CustomListView;
import com.drarilia.util.UserUtil;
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

public class MyHelpActivity extends BaseActivity {
	public static final String EXTRA_U_ID = "u_id";
	private String u_id;
	private TextView left_txt, right_txt;
	private LinearLayout histrendlist, mytrendlist;
	private View histop, mytop;
	
	private HelpListAdapter mAdapter;
	private View nodata;
	private CustomListView mlistView;
	private List<HelpModel> dataList = new ArrayList<HelpModel>();
	Gson gson = new GsonBuilder().create();
	Type collectionType = new TypeToken<List<HelpModel>>(){}.getType();
	private View common_tag;
	/**
	 * The starting endpoint is the same one the mytrendlist tab selects.
	 */
	private String urlKey = "http://api.service.example/api/help/list_help_by_uid";
	
	private static final int PERPAGE = 10;
	private int currentPage = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myhelp);
		
		nodata = findViewById(R.id.nodata);
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		title = (TextView) findViewById(R.id.title);
		btn_pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
		
		left_txt = (TextView)findViewById(R.id.left_txt);
		right_txt = (TextView)findViewById(R.id.right_txt);
		histop = findViewById(R.id.histop);
		mytop = findViewById(R.id.mytop);
		common_tag = findViewById(R.id.common_tag);
		
		histrendlist = (LinearLayout)findViewById(R.id.histrendlist);
		mytrendlist = (LinearLayout)findViewById(R.id.mytrendlist);
		histrendlist.setClickable(true);
		// mlistView is assigned further down in onCreate. Using it here works because a click can
		// only arrive after onCreate returns.
		histrendlist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				histop.setVisibility(View.VISIBLE);
				mytop.setVisibility(View.INVISIBLE);
				// Load-more stays off until the new first page arrives and setData turns it back
				// on, so scrolling cannot request page 2 of the tab just left.
				mlistView.setCanLoadMore(false);
				currentPage = 1;
				// With currentPage at 1, the next setData clears dataList, so the other tab's rows
				// are replaced instead of mixed in.
				urlKey =  "http://api.service.example/api/help/get_rob_by_uid";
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
				urlKey =  "http://api.service.example/api/help/list_help_by_uid";
				getByCodeAndService();
			}
		});
		
		mlistView = (CustomListView) findViewById(R.id.myhelp_list);
		mAdapter = new HelpListAdapter(MyHelpActivity.this, dataList);
		mlistView.setAdapter(mAdapter);
		
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent helpShow = new Intent(MyHelpActivity.this, HelpShowActivity.class);
				// The row position is shifted by one, so position 1 reads dataList index 0.
				helpShow.putExtra("uh_id", dataList.get(position - 1).getUh_id() );
				intentTo(helpShow);
			}
		});
		
		mlistView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Unlike the load-more path, this leaves currentPage unchanged and requests again
				// whichever page was loaded last.
				getByCodeAndService();
			}
		});
		mlistView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				currentPage = currentPage + 1;
				getByCodeAndService();
			}
		});
		// Pull-to-refresh is disabled, so loads come only from the direct call below, the tabs and
		// load-more.
		mlistView.setCanRefresh(false);
		
		u_id = getIntent().getStringExtra(EXTRA_U_ID);
		// Comparing the viewed id with the login id decides whether the tab bar and its two labels
		// appear.
		if(u_id.equals(UserUtil.getLoginUID())){
			title.setText("求助");
			left_txt.setText("我的抢单");
			right_txt.setText("我的求助");
			common_tag.setVisibility(View.VISIBLE);
		}else{
			title.setText("Ta的求助");
			common_tag.setVisibility(View.GONE);
		}
		
		getByCodeAndService();
	}
	
	private void getByCodeAndService() {
		EncryptRequestParams params = new EncryptRequestParams();
		params.put("u_id", u_id);
		// Here page and perpage are passed as ints. The attention list passes them as strings.
		params.put("page", currentPage);
		params.put("perpage", PERPAGE);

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
							if (code == 0) {
								@SuppressWarnings("unchecked")
								List<HelpModel> tmpList = new ArrayList();
								// The array sits one level down, under data.list. A reply without
								// that shape throws JSONException, which is only logged.
								JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
								tmpList = gson.fromJson(jsonArray.toString(), collectionType);
								setData(tmpList);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	private void setData(List<HelpModel> tmpList){
		// An empty first page hides the list and shows the no-data view. An empty later page only
		// stops paging and keeps the earlier rows.
		if(tmpList.size() <= 0){
			mlistView.setCanLoadMore(false);
			if(currentPage ==1){
				nodata.setVisibility(View.VISIBLE);
				mlistView.setVisibility(View.GONE);
			}
		}else{
			mlistView.setVisibility(View.VISIBLE);
			nodata.setVisibility(View.GONE);
			// A page shorter than PERPAGE ends paging: 4 rows turn load-more off, while 10 rows
			// keep it on.
			if(tmpList.size() < PERPAGE){
				mlistView.setCanLoadMore(false);
			}else{
				mlistView.setCanLoadMore(true);
			}
			if(currentPage<=1){
				dataList.clear();
			}
			dataList.addAll(tmpList);
			mAdapter.notifyDataSetChanged();
			
			// A page-1 load finishes the refresh spinner, and any later page finishes the
			// load-more spinner.
			if(currentPage <= 1){
				mlistView.onRefreshComplete();
			}else{
				mlistView.onLoadMoreComplete();
			}
		}
	}
}
