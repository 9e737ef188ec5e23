/*
 * Shows a paged list of users in one of four follow relations. The attention_type extra picks the
 * relation and sets both the title and the endpoint. Each request sends the logged-in id, the
 * viewed user's id, the page number and a page size of 10. A reply with code 0 is parsed by Gson
 * into AttentionModel objects and handed to setData, which replaces DataList on page 1 or appends
 * to it on later pages, then refreshes the adapter. Load-more moves currentPage forward, and
 * tapping a row opens that user's page.
 */
package com.drarilia.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.model.AttentionModel;
import com.drarilia.ui.BaseActivity;
import com.drarilia.ui.my.adapter.AttentionListAdapter;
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

public class MyAttentionActivity extends BaseActivity {
	public static final String EXTRA_LOOK_U_ID  = "look_u_id";
	/**
	 * onCreate overwrites this with the intent extra, which is null when the extra is absent.
	 */
	private String look_u_id = "";
	public static final String ATTENTION_KEYTYPE = "attention_type";  //1为关注的  2为关注我的 3 为Ta关注的  4为关注Ta的
	
	private int currentPage = 1;
	private int PERPAGE = 10;
	private int attention_type;
	private List<AttentionModel> DataList = new ArrayList<AttentionModel>();
	private AttentionListAdapter mAdapter;
	private CustomListView mlistView;
	private View nodata;
	Gson gson = new GsonBuilder().create();
	/**
	 * The TypeToken keeps the generic element type, so Gson builds a List of AttentionModel and
	 * not a list of untyped maps.
	 */
	Type collectionType = new TypeToken<List<AttentionModel>>(){}.getType();
	private String urlKey = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myattention);
		nodata = findViewById(R.id.nodata);
		
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		title = (TextView) findViewById(R.id.title);
		btn_pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
		
		Intent intentGet = getIntent();
		look_u_id = intentGet.getStringExtra(EXTRA_LOOK_U_ID);
		// If the extra is missing, the type falls back to 1.
		attention_type = intentGet.getIntExtra(ATTENTION_KEYTYPE, 1);
		
		// A value outside 1 to 4 matches no branch, so urlKey stays empty and the title is not set
		// here.
		if(attention_type == 1){//我关注的
			title.setText("我关注的");
			urlKey = "http://api.service.example/api/user_attention/list_my_attention";
		}else if(attention_type == 2){//关注我的
			title.setText("关注我的");
			urlKey = "http://api.service.example/api/user_attention/list_my_by_attention";
		}else if(attention_type == 3){//Ta关注的
			title.setText("Ta关注的");
			urlKey = "http://api.service.example/api/user_attention/list_u_attention";
		}else if(attention_type == 4){//关注Ta的
			title.setText("关注Ta的");
			urlKey = "http://api.service.example/api/user_attention/list_u_by_attention";
		}
		
		
		
		mlistView = (CustomListView) findViewById(R.id.myattention_list);
		mAdapter = new AttentionListAdapter(MyAttentionActivity.this,DataList, attention_type);
		mlistView.setAdapter(mAdapter);
		
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent userIndex = new Intent(MyAttentionActivity.this, UserIndexActivity.class);
				// Subtracts one from the row position, so position 1 maps to DataList index 0.
				userIndex.putExtra("u_id", DataList.get(position - 1).getU_id() );
				intentTo(userIndex);
			}
		});
		
		mlistView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Going back to page 1 makes setData clear DataList before adding rows, so a
				// refresh replaces the list instead of appending to it.
				currentPage = 1;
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
		// Pull-to-refresh is switched off, so the first page comes only from the direct call
		// below.
		mlistView.setCanRefresh(false);
		getByCodeAndService();
	
	}
	private void getByCodeAndService() {
		EncryptRequestParams params = new EncryptRequestParams();
		params.put("u_id", UserUtil.getLoginUID());
		params.put("look_u_id", look_u_id);
		params.put("page", currentPage+"");
		params.put("perpage",PERPAGE+"");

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
								List<AttentionModel> tmpList = new ArrayList();
								JSONArray jsonArray = jsonObject.getJSONArray("data");
								tmpList = gson.fromJson(jsonArray.toString(), collectionType);
								setData(tmpList);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	private void setData(List<AttentionModel> tmpList) {
		// An empty page ends paging. The no-data view appears only when page 1 itself is empty, so
		// an empty later page keeps the rows already shown.
		if(tmpList.size()<=0){
			mlistView.setCanLoadMore(false);
			if(currentPage == 1){
				nodata.setVisibility(View.VISIBLE);
			}
		}else{
			nodata.setVisibility(View.GONE);
			// A short page means the server has no more rows. With PERPAGE 10, a page of 7 rows
			// turns load-more off, while a page of exactly 10 keeps it on, even if the next page
			// then comes back empty.
			if(tmpList.size()<PERPAGE ){
				mlistView.setCanLoadMore(false);
			}else{
				mlistView.setCanLoadMore(true);
			}
			if(currentPage==1){
				DataList.clear();
			}
			DataList.addAll(tmpList);
			mAdapter.notifyDataSetChanged();
			
			// Ends the spinner that started this request: a page-1 load counts as a refresh, and
			// any later page as a load-more.
			if(currentPage<=1){
				mlistView.onRefreshComplete();
			}else{
				mlistView.onLoadMoreComplete();
			}
		}
	}
}
