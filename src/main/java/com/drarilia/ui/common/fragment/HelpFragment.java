/*
 * Shows a list of help requests filtered by city, with a popup grid for picking the area and a
 * hidden head row that slides in when a newer request appears. On the first start it loads the
 * area list and the first page of requests side by side, hides the progress view once both have
 * arrived, and tries to apply the located city. A 20-second timer polls for the newest single
 * request while the list rests at its top, and the counter token in refershTime cancels pending
 * ticks when scrolling, the popup or a reload stops it. Scrolling near the end fetches older
 * requests after the last shown id, guarded by isLoadMore, which the load-more callbacks clear
 * through a handler message.
 */
package com.drarilia.ui.common.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.common.GlobalData;
import com.drarilia.model.AreasModel;
import com.drarilia.model.HelpInfoModel;
import com.drarilia.ui.BaseActivity;
import com.drarilia.ui.common.CommonContentActivity;
import com.drarilia.ui.common.adapter.MainGridViewAdapter;
import com.drarilia.ui.common.adapter.MainPersonListViewHolder;
import com.drarilia.ui.common.adapter.MainPersonalAdapter;
import com.drarilia.ui.help.HelpShowActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yj.http.EncryptRequestParams;
import com.yj.http.FirstCacheHandler;
import com.yj.http.HttpCacheUtil;
import com.yj.util.StringUtil;
import com.yj.widget.TouchListview;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpFragment extends Fragment implements View.OnClickListener ,
														Animator.AnimatorListener,TouchListview.ItemTouchLister{
	/**
	 * Time of the last successful list load; it starts at 0, so the first onResume always finds it
	 * older than two minutes.
	 */
	Long lashLoad=0l;
	Type collectionType = new TypeToken<HelpInfoModel>(){}.getType();//解析单条求助信息的
	/**
	 * Lazily created singleton returned by getInstance.
	 */
	private  static HelpFragment instance;
	String city="";
	View headView;//移动组件
	ObjectAnimator anim;//自动播放器
	/**
	 * Static, so each onCreate replaces the handler of an earlier instance; changeLoadMore and
	 * getLocal post through it.
	 */
	static LoadHandler loadHandler;
	/**
	 * Sent as the page number of first-page requests; prePage is the page size for both first-page
	 * and load-more requests.
	 */
	int page=1;
	int prePage=20;
	static RefershHandler handler;//刷新
	/**
	 * Null until the first list reply is parsed; testHidePro uses that to tell whether it has
	 * arrived, and each first-page reply replaces it.
	 */
	ArrayList<HelpInfoModel> helpList;
	private static final int GET_LOCAL=1;
	private static final int LOADMORE=0;
	/**
	 * 页面刷新定时器
	 */
	int refershTime=0;
	/**
	 * 当前页面
	 */
	private FrameLayout view;
	/**
	 * 列表
	 */
	private TouchListview common_main_personal_list;
	/**
	 * 本地显示
	 */
	TextView common_main_person_local_tv;
	/**
	 * 本地按钮
	 */
	RelativeLayout common_main_person_local_rl;
	/**
	 * 局部选取pop的gridview
	 */
	private GridView common_main_personal_pop_gv;
	/**
	 * 页面内容
	 */
	LinearLayout common_main_vp_personal_content;
	/**
	 * 页面加载
	 */
	ProgressBar common_main_vp_personal_pro;
	/**
	 * listview总adapter
	 */
	private MainPersonalAdapter adapter;
	/**
	 * gridviewadapter
	 */
	private MainGridViewAdapter gridviewAdapter;
	/**
	 * 区域总体数据
	 */
	ArrayList<AreasModel> list;
	/**
	 * Created on first need by initListHead or initPopGridView.
	 */
	private LayoutInflater inflater;
	ImageView common_main_personal_item_headport;
	TextView common_main_personal_item_msg;
	TextView common_main_personal_item_name;
	TextView common_main_personal_item_prize;
	RelativeLayout common_main_personal_item_prize_rl;
	LayoutAnimationController lac;

	/**
	 * Creates the instance on the first call and returns the same one afterwards; there is no
	 * locking.
	 */
	public static HelpFragment getInstance(){
		if(instance==null){
			instance= new  HelpFragment();
		}
		return instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onStart uses this flag to run view setup and the first loads once per created instance,
		// not on every restart.
		isCreate=true;
		// Both handlers hold the fragment weakly, so a delayed message does not keep a closed
		// fragment alive.
		handler=new RefershHandler(this);
		loadHandler=new LoadHandler(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=(FrameLayout) inflater.inflate(R.layout.common_main_vp_help_frag, container, false);
		findViews();
		return view;
	}
	
	boolean isCreate=false;
	boolean isLoadMore=false;
	boolean haveMore=true;
	@Override
	public void onStart() {
		super.onStart();
		if(isCreate){
			isCreate=false;
			initViews();
			initNetWorkData();
			getLocal();
		}
		// Every start, including a return from another screen, rearms the 20-second poll that
		// onPause stopped.
		beginRefersh();
	}
	
	/**
	 * 显示加载
	 */
	private void showPro(){
		common_main_vp_personal_content.setVisibility(View.GONE);
		common_main_vp_personal_pro.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 隐藏加载
	 */
	private void hidePro(){
		common_main_vp_personal_content.setVisibility(View.VISIBLE);
		common_main_vp_personal_pro.setVisibility(View.GONE);
		beginRefersh();//整合
		// Lets the host activity show its help guide once content is visible, if its handler
		// exists.
		if(CommonContentActivity.handler!=null){
			CommonContentActivity.handler.sendEmptyMessage(CommonContentActivity.SHOW_HELP_GUIDE);
		}
	}
	
	/**
	 * 初始化网络数据
	 */
	private void initNetWorkData() {
		// The area request shows the progress view in its onStart; both requests then race, and
		// testHidePro waits for both.
		getAreaFromNet();
		getHelpListFromNet();
	}
	
	/**
	 * Linear search of the area list by exact name; returns "0" when the list is not loaded yet or
	 * no name matches, e.g. for an empty city.
	 */
	private String getCityCode(String city_name){
		if(list!=null){
			for(int i=0;i<list.size();i++){
				if(list.get(i).getAr_name().equals(city_name)){
					return list.get(i).getAr_code();
				}
			}
		}
		return "0";
	}
	
	//标识列表是否只显示一个城市
	boolean haveCity;
	private void getHelpListFromNet(){
		// Stops the poll while the first page loads; the reply rearms it through testHidePro and
		// hidePro, or through beginRefersh.
		stopRefersh();
		EncryptRequestParams p=new EncryptRequestParams();
		p.put("uh_city", getCityCode(city)+"");
		// haveCity records whether this request was limited to one city.
		if(StringUtil.isEmpty(city)){
			haveCity=false;
		}else{
			haveCity=true;
		}
		p.put("page", page);
		p.put("prepage", prePage);
		HttpCacheUtil.getDatafromUrl("http://api.app.example/api/help/list_help_info", p.getRequestParams(),new FirstCacheHandler(){
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// Reads the shared haveCity flag, which the latest request set.
				if(haveCity||!StringUtil.isNotEmpty(city)){
					// Starts as a nonzero value, so a reply without a code is treated as not
					// successful.
					int code=10000;
					try {
						code = response.getInt("code");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(code==0){
						JSONArray tempList=null;
						try{
							tempList = response.getJSONObject("data").getJSONArray("list");
						}catch (JSONException e) {
							e.printStackTrace();
						}
						if(tempList!=null){
							Gson gson=new Gson();
							// Replaces the whole list, so a city change or reload starts again
							// from the first page; haveMore is reset for that page.
							helpList=gson.fromJson(tempList.toString(),new TypeToken<ArrayList<HelpInfoModel>> (){}.getType());
							haveMore=true;
							// A reply can arrive after the fragment is detached; the list is still
							// parsed, but no adapter is built.
							if(getActivity()!=null){
								adapter=new MainPersonalAdapter(getActivity(), helpList);
								common_main_personal_list.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								// While the first-load spinner shows, hiding it also rearms the
								// poll; otherwise the poll is rearmed directly.
								if(common_main_vp_personal_pro.getVisibility()==View.VISIBLE){
									testHidePro();
								}else{
									beginRefersh();
								}
								// Read by onResume for its two-minute reload check.
								lashLoad=System.currentTimeMillis();
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * 得到区域列表
	 */
	private void getAreaFromNet(){
		HttpCacheUtil.getDatafromUrl("http://api.app.example/api/areas/get_all_areas", new FirstCacheHandler(){
			@Override
			public void onStart() {
				// Shows the progress view as soon as the area request starts; it stays until both
				// lists have arrived.
				showPro();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				int code=10000;
				try {
					code = response.getInt("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(code==0){
					JSONArray data=null;
					try{
						data = response.getJSONArray("data");
					}catch (JSONException e) {
						e.printStackTrace();
					}
					if(data!=null){
						Gson gson=new Gson();
						Type type=new TypeToken<ArrayList<AreasModel>>(){}.getType();
						// Set before initPop and testHidePro, since testHidePro needs it non-null
						// and getLocal waits for it.
						list=gson.fromJson(data.toString(), type);
						initPopGridView(list);
						initPop();
						testHidePro();
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// Routes this failure variant into the JSONObject variant, which builds an empty
				// area grid.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// Without the areas the help list still shows, for all cities, over an empty area grid.
				list=new ArrayList<AreasModel>();
				initPopGridView(list);
				initPop();
				testHidePro();
			}
		});
	}
	
	private void testHidePro(){
		// The progress view hides only after both the area list (or its failure, as an empty list)
		// and the help list have arrived. Whichever finishes second triggers it.
		if(list!=null&&helpList!=null){
			hidePro();
		}
	}
	
	private void initViews(){
		common_main_person_local_rl.setOnClickListener(this);
		initListHead();//初始化移动组件
		initListView();
	}

	
	/**
	 * 初始化区域选择弹窗
	 * @param list
	 */
	private void initPopGridView(ArrayList<AreasModel> list) {
		if(inflater==null){
			inflater=LayoutInflater.from(getActivity());
		}
		// Inflated with the fragment view as layout parent but not attached; initPop hands its
		// root to the PopupWindow.
		View popView = inflater.inflate(R.layout.common_main_personal_local_pop,view,false);
		common_main_personal_pop_root=(FrameLayout) popView.findViewById(R.id.common_main_personal_pop_root);
		common_main_personal_pop_gv = (GridView) popView.findViewById(R.id.common_main_personal_pop_gv);
		gridviewAdapter = new MainGridViewAdapter(getActivity(), inflater, list);
		common_main_personal_pop_gv.setAdapter(gridviewAdapter);
		common_main_personal_pop_root.setOnClickListener(this);
		common_main_personal_pop_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String text=((AreasModel)gridviewAdapter.getItem(position)).getAr_name();
				// The label shows the full area name, while city holds the name with a trailing 市
				// removed.
				city=processCityName(text);
				// Reloads the first page for the chosen city; dismissing the popup fires its
				// onDismiss, which rearms the poll.
				getHelpListFromNet();
				common_main_person_local_tv.setText(text);
				pop.dismiss();
			}
		});
	}

	
	/**
	 * pop
	 */
	PopupWindow pop;
	/**
	 * 区域选择弹出窗根部视图
	 */
	private FrameLayout common_main_personal_pop_root;
	
	
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * 展示区域选择
	 */
	public void showPop(){
		stopRefersh();
		pop.showAsDropDown(common_main_person_local_tv);
	}
	
	
	/**
	 * 开始刷新
	 */
	public synchronized void beginRefersh(){
		// handler is null before the first onCreate.
		if(handler!=null){
			// Increments the token and posts a tick carrying it; RefershHandler acts only on a
			// tick whose token still equals refershTime, so of several armed ticks only the newest
			// runs. E.g. ticks armed as 3 and then 4: tick 3 arrives when the token is 4 and is
			// dropped.
			handler.sendEmptyMessageDelayed(++refershTime, 20000);
		}
	}
	/**
	 * 停止刷新
	 */
	public synchronized void stopRefersh(){
		// Invalidates any pending tick by moving the token past it without posting a new one; e.g.
		// token 5 becomes 6, and tick 5 is ignored.
		refershTime++;
	}
	
	/**
	 * 初始化区域选择弹窗
	 */
	private void initPop() {
		// The areas can come after the screen was closed; a new screen builds the popup again.
		if(getActivity()==null){
			return;
		}
		// Fills the width and the space below the location label; e.g. a 1200-pixel view with the
		// label bottom at 150 gives a 1050-pixel popup.
		pop=new PopupWindow(common_main_personal_pop_root, ViewGroup.LayoutParams.MATCH_PARENT, view.getHeight()-common_main_person_local_tv.getBottom());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.common_conver)));
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Resumes the poll that showPop stopped.
				beginRefersh();
			}
		});
	}

	
	/**
	 * 新到的求助信息
	 */
	HelpInfoModel newHim;
	
	/**
	 * 刷新
	 */
	public void refershList(){
		if(city!=null){
			EncryptRequestParams p=new EncryptRequestParams();
			// Asks for the newest single request for the current city code.
			p.put("uh_city", getCityCode(city)+"");
			HttpCacheUtil.getDatafromUrl("http://api.app.example/api/help/read_help_memcached", p.getRequestParams(),new FirstCacheHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					if(getActivity()!=null){
						try {
							int code = response.getInt("code");
							if(code==0){
								Gson gson=new Gson();
								JSONObject json_data = response.getJSONObject("data");
								String json_string = json_data.toString();
								// Kept in a field because onAnimationEnd inserts it into the list
								// after the slide-in.
								newHim=gson.fromJson(json_string, collectionType);
								// adapter is built only after helpList is assigned, so hasSame can
								// scan the list; a request already in the list is not shown again.
								if(adapter!=null&&!hasSame(newHim)&&helpList!=null){
									// Fills the hidden head row with the new request before
									// animating it into view.
									adapter.viewAddData((MainPersonListViewHolder) headView.getTag(),newHim);
									anim.start();//启动移动动画
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	
	/**
	 * 是否有相同的
	 * @param him<br>帮困消息
	 * @return
	 */
	private boolean hasSame(HelpInfoModel him){
		// Linear scan comparing uh_id values with equals; returns true on the first match.
		for(int i=0;i<helpList.size();i++){
			if(helpList.get(i).getUh_id().equals(him.getUh_id())){
				return true;
			}
		}
		return false;
	}


	
	/**
	 * 初始化listview
	 */
	private void initListView() {
		common_main_personal_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(getActivity(),HelpShowActivity.class);
				// Opens the detail screen for the tapped request, passing its uh_id.
				intent.putExtra("uh_id", ((HelpInfoModel)adapter.getItem(position)).getUh_id());
				((BaseActivity)getActivity()).intentTo(intent);
			}
		});
		common_main_personal_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState){
				// The poll runs only while the list is still: touching or flinging stops it, and
				// coming to rest rearms it.
				case SCROLL_STATE_IDLE:
					beginRefersh();
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					stopRefersh();
					break;
				case SCROLL_STATE_FLING:
					stopRefersh();
					break;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Index just past the last visible row. E.g. 20 rows with rows 12 to 17 visible
				// gives 18; 20 - 18 = 2, so the next page loads. Lists of 7 rows or fewer never
				// load more.
				int mathItem=firstVisibleItem+visibleItemCount;
				if(totalItemCount>7){
					if(totalItemCount-mathItem<=2){
						// Locks the listener object; isLoadMore keeps a second request from
						// starting until changeLoadMore clears it.
						synchronized (this) {
							if(!isLoadMore&&haveMore){
								isLoadMore=true;
								toLoadMore();
							}
						}
					}
				}
			}
		});
		// Press, release and cancel on a row go to onItemTouchDown, onItemTouchUp and
		// onItemTouchCancel.
		common_main_personal_list.setOnitemTouchListener(this);
	}
	
	/**
	 * 更改加载更多
	 */
	private void changeLoadMore(){
		// Clears isLoadMore through the handler, so the reset happens as a later message on the
		// handler's thread.
		loadHandler.sendEmptyMessage(LOADMORE);
	}
	
	/**
	 * 首页加载更多
	 */
	private void toLoadMore(){
		EncryptRequestParams p=new EncryptRequestParams();
		// Reads the last entry, so helpList must hold at least one item; the next page is
		// requested by that item's uh_id rather than by a page number.
		int length = helpList.size();
		HelpInfoModel him = helpList.get(length-1);
		p.put("uh_city", getCityCode(city)+"");
		p.put("uh_id", him.getUh_id()+"");
		p.put("prepage", prePage+"");
		HttpCacheUtil.getDatafromUrl("http://api.app.example/api/help/list_help_info", p.getRequestParams(),new FirstCacheHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				super.onSuccess(statusCode, headers, response);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// Clears the in-flight flag first, so it is cleared even when the reply code is
				// not 0.
				changeLoadMore();
				int code=10000;
				try {
					code = response.getInt("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(code==0){
					JSONArray tempList=null;
					try{
						tempList = response.getJSONObject("data").getJSONArray("list");
					}catch (JSONException e) {
						e.printStackTrace();
					}
					if(tempList!=null){
						Gson gson=new Gson();
						ArrayList<HelpInfoModel> tempL=gson.fromJson(tempList.toString(), new TypeToken<ArrayList<HelpInfoModel>>(){}.getType());
						if(tempL!=null&&tempL.size()!=0){
							// Appends to the list the adapter shows, so the rows grow in place.
							helpList.addAll(tempL);
							adapter.notifyDataSetChanged();
							lashLoad=System.currentTimeMillis();
						}else{
							// An empty page means the server has nothing older. haveMore stays
							// false until getHelpListFromNet loads a new first page.
							haveMore=false;
						}
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// Each failure variant clears the in-flight flag so that further scrolling can
				// retry.
				changeLoadMore();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				changeLoadMore();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				changeLoadMore();
			}
		});
	}
	
	
	/**
	 * 初始化移动组件
	 */
	private void initListHead() {
		if(inflater==null){
			inflater=LayoutInflater.from(getActivity());
		}
		// The holder is stored as headView's tag so refershList can hand it to
		// adapter.viewAddData.
		MainPersonListViewHolder h=new MainPersonListViewHolder();
		h.common_main_personal_item_headport=(ImageView) headView.findViewById(R.id.common_main_personal_item_headport);
		h.common_main_personal_item_name=(TextView) headView.findViewById(R.id.common_main_personal_item_name);
		h.common_main_personal_item_msg=(TextView) headView.findViewById(R.id.common_main_personal_item_msg);
		h.common_main_personal_item_prize=(TextView) headView.findViewById(R.id.common_main_personal_item_prize);
		h.common_main_personal_item_prize_rl=(RelativeLayout) headView.findViewById(R.id.common_main_personal_item_prize_rl);
		headView.setTag(h);
		// The head row starts hidden above the list.
		compressHeadView();
		
		// Animates from -1 to 0 in 500 ms; the update listener turns each value into top padding.
		anim=ObjectAnimator.ofFloat(headView, "a", new float[] { -1f,0.0f}).setDuration(500);  
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float cVal = (Float) animation.getAnimatedValue();  
		        int anminLong = getActivity().getResources().getDimensionPixelSize(R.dimen.common_personal_list_listheight)+getResources().getDimensionPixelSize(R.dimen.main_personal_item_height);  
		        // Padding is the value times the combined height; e.g. with 300 px in total, -1
		        // gives -300 (hidden), -0.5 gives -150, and 0 shows the full row.
		        headView.setPadding(0, (int) (cVal*anminLong), 0, 0);  
			}
		});
		// onAnimationEnd then hides the head again and inserts the request at the top.
		anim.addListener(this);
	}
	
	
	/**
	 * 使头压缩
	 */
	private void compressHeadView(){
			// A negative top padding of item height plus list height pushes the head row out of
			// sight.
			headView.setPadding(0,-(getResources().getDimensionPixelSize(R.dimen.main_personal_item_height)+getResources().getDimensionPixelSize(R.dimen.common_personal_list_listheight)), 0, 0);
	}
	
	private void findViews() {
		common_main_personal_list=(TouchListview) view.findViewById(R.id.common_main_personal_list);
		common_main_person_local_tv = (TextView) view.findViewById(R.id.common_main_person_local_tv);
		common_main_vp_personal_content=(LinearLayout) view.findViewById(R.id.common_main_vp_personal_content);
		common_main_vp_personal_pro=(ProgressBar) view.findViewById(R.id.common_main_vp_personal_pro);
		common_main_person_local_rl=(RelativeLayout) view.findViewById(R.id.common_main_person_local_rl);
		headView =view.findViewById(R.id.head_view) ;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Cancels any pending tick; onStart rearms it.
		stopRefersh();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// lashLoad is updated only by replies that parse a list, so a reload that fails is tried
		// again on every resume.
		if(System.currentTimeMillis()-lashLoad>(1000*60*2)){//超过两分钟更新
			getHelpListFromNet();
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A tap on the dimmed area around the grid closes the popup.
		case R.id.common_main_personal_pop_root:
			if(pop.isShowing()){
				pop.dismiss();
			}
			break;
		case R.id.common_main_person_local_rl:
			// The location row toggles the popup; showPop stops the poll while it is open.
			if(pop.isShowing()){
				pop.dismiss();
			}else{
				showPop();
			}
		}
	}
	
	/**
	 * 定位标记
	 */
	int local_ask_time=0;
	/**
	 * 延迟对首页城市进行设置
	 */
	private void getLocal() {
		// The city's code comes from the area list, so the located city waits (retries) for it.
		if(list!=null&&StringUtil.isNotEmpty(GlobalData.CITY_NAME)&&GlobalData.LATITUDE>0&&GlobalData.LONGITUDE>0){
			// Replaces the label only while it still shows the locating text, so an area already
			// picked from the popup is kept.
			if(common_main_person_local_tv.getText().equals(getString(R.string.common_main_personal_is_located))){
				city=processCityName(GlobalData.CITY_NAME);
					common_main_person_local_tv.setText(city);
					getHelpListFromNet();
			}
		}else{
			// The first call plus three retries 3 s apart, about 9 s in all, before the failure
			// text shows: local_ask_time values 0, 1 and 2 schedule retries, and 3 gives up.
			if(local_ask_time>=3){
				common_main_person_local_tv.setText(getString(R.string.common_main_personal_located_fail));
			}else{
				local_ask_time++;
				loadHandler.sendEmptyMessageDelayed(GET_LOCAL, 3000);
			}
		}
	}
	
	private String processCityName(String city){
		// Drops a trailing 市 only when the name is longer than two characters, so a two-character
		// name keeps it; e.g. four characters ending in 市 become three.
		if(city.length()>2&&city.endsWith("市")){
			return city.substring(0, city.length()-1);
		}else{
			return city;
		}
	}
	
	@Override
	public void onAnimationStart(Animator animation) {
		
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// Restores the hidden head and shows the new request as the first normal row instead.
		compressHeadView();
		helpList.add(0, newHim);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		
	}
	@Override
	public void onAnimationRepeat(Animator animation) {
		
	}

	@Override
	public void onItemTouchDown(View v) {
		Log.i("onTouch", "down");
		// Shows the row's cover view while it is pressed; release and cancel hide it again.
		MainPersonListViewHolder h=(MainPersonListViewHolder) v.getTag();
				h.common_main_personal_item_conver.setVisibility(View.VISIBLE);
	}
	@Override
	public void onItemTouchUp(View v) {
		Log.i("onTouch", "up");
		MainPersonListViewHolder h=(MainPersonListViewHolder) v.getTag();
				h.common_main_personal_item_conver.setVisibility(View.GONE);
	}
	@Override
	public void onItemTouchCancel(View v) {
		Log.i("onTouch", "cancel");
		MainPersonListViewHolder h=(MainPersonListViewHolder) v.getTag();
		h.common_main_personal_item_conver.setVisibility(View.GONE);
	}
	
	static class RefershHandler extends Handler{
		WeakReference<HelpFragment> pfR;
		public RefershHandler(HelpFragment pf){
			 pfR=new WeakReference<HelpFragment>(pf);
		}
		@Override
		public void handleMessage(Message msg) {
			// Ignores ticks whose token is stale or whose fragment is gone.
			if(pfR.get()!=null&&pfR.get().refershTime==msg.what){
				Log.i("refershList", "refersh");
				ListView list = pfR.get().common_main_personal_list;
				if(list.getFirstVisiblePosition()==0){//当顶部展示后刷新
					// Polls only when the first row is at the top, allowing less than 10 px of
					// scroll.
					if(list.getChildCount()>0&&list.getChildAt(0).getTop()>-10		){//有缓冲的刷新
						pfR.get().refershList();
					}
				}
				// Rearms the next tick whether or not it polled, so polling continues every 20 s
				// while the list is at rest.
				pfR.get().beginRefersh();
			}
		}
	}
	
	static class LoadHandler extends Handler{
		WeakReference<HelpFragment> pfR;
		public LoadHandler(HelpFragment pf){
			 pfR=new WeakReference<HelpFragment>(pf);
		}
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case LOADMORE:
				if(pfR.get()!=null){
					// LOADMORE clears the in-flight flag; GET_LOCAL retries applying the located
					// city.
					pfR.get().isLoadMore=false;
				}
				break;
			case GET_LOCAL:
				if(pfR.get()!=null){
					pfR.get().getLocal();
				}
				break;
			}
		}
	}
}//end class
