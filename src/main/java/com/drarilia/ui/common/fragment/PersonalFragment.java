/*
 * Shows the signed-in user's profile page: name, avatar, follow counts, city, sex, age, wish text,
 * a set of tags, and entries that open the user's other pages. onCreate and every onResume request
 * the profile for the login uid. A successful reply is parsed with Gson into a UserModel and
 * passed to setUserifno, which fills the views and then requests the tag list. setTagData keeps
 * only the tags whose id appears in the profile's comma-separated u_kinds. Until the fresh profile
 * arrives, onCreateView shows the cached name and avatar from UserSPManager.
 */
package com.drarilia.ui.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.common.CommonAndroid;
import com.drarilia.common.GlobalData;
import com.drarilia.model.UserModel;
import com.drarilia.model.UserTagModel;
import com.drarilia.sp.UserSPManager;
import com.drarilia.ui.BaseActivity;
import com.drarilia.ui.common.CommonContentActivity;
import com.drarilia.ui.my.MyAccountActivity;
import com.drarilia.ui.my.MyAttentionActivity;
import com.drarilia.ui.my.MyHelpActivity;
import com.drarilia.ui.my.MyPostCardActivity;
import com.drarilia.ui.my.MyTrendActivity;
import com.drarilia.ui.my.MyWishActivity;
import com.drarilia.ui.my.SettingActivity;
import com.drarilia.ui.my.UserSingleTitleLayout;
import com.drarilia.ui.my.interfaces.SetTagSuccess;
import com.drarilia.util.UserUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.yj.http.EncryptRequestParams;
import com.yj.http.FirstCacheHandler;
import com.yj.http.HttpCacheUtil;
import com.yj.util.ImageLoadUtil;
import com.yj.util.QiniuUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalFragment extends Fragment implements View.OnClickListener, SetTagSuccess {
	public static final int SHOWORHIDE_FLAG = 1001;
	private static PersonalFragment instance;
	private LinearLayout myattention_right;
	private LinearLayout myattention_left;
	private RelativeLayout userindex1;
	private RelativeLayout userindex2;
	private RelativeLayout userindex3;
	private RelativeLayout userindex4;
	private RelativeLayout userindex5;
	private RelativeLayout userindex6;
	/**
	 * Holds the last profile received from the server. It is null until the first successful
	 * reply, and TagExit reads it.
	 */
	UserModel userifno;

	ImageView headavatar;
	TextView location;
	TextView sex;
	TextView age;
	TextView newwishs;
	TextView mytrend;
	TextView mywishslist;
	TextView myaccount;
	TextView mycard;
	TextView myhelp;
	TextView systemsetting;
	TextView myattention;
	TextView nickname;
	TextView attentionme;
	private LinearLayout click_bottom ;
	private ScrollView scrolliew_tag;
	
	
	Gson gson = new GsonBuilder().create();
	/**
	 * TypeToken subclasses keep the generic types for Gson, including the List element type that
	 * erasure would otherwise drop.
	 */
	Type userType = new TypeToken <UserModel> (){}.getType();
	Type UserTagType = new TypeToken <List<UserTagModel>> (){}.getType();

	UserSingleTitleLayout guider_single_singletitle;

	 View common_head;

	
	/**
	 * Created on first call; later calls return the same fragment until it is destroyed.
	 */
	public static PersonalFragment getInstance() {
		if(instance == null)
			instance = new PersonalFragment();
		
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The request can start before any view exists. If the reply arrives first, setUserifno
		// only stores the model.
		getByCodeAndService();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A destroyed page keeps its old views and activity, so the next getInstance makes a new one.
		if(instance == this)
			instance = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.userindex, container, false);
		
		scrolliew_tag = (ScrollView) view.findViewById(R.id.scrolliew_tag);
		
		myattention_right = (LinearLayout) view.findViewById(R.id.myattention_right);
		myattention_left = (LinearLayout) view.findViewById(R.id.myattention_left);
		userindex1 = (RelativeLayout) view.findViewById(R.id.userindex1);
		userindex2 = (RelativeLayout) view.findViewById(R.id.userindex2);
		userindex3 = (RelativeLayout) view.findViewById(R.id.userindex3);
		userindex4 = (RelativeLayout) view.findViewById(R.id.userindex4);
		userindex5 = (RelativeLayout) view.findViewById(R.id.userindex5);
		userindex6 = (RelativeLayout) view.findViewById(R.id.userindex6);
		
		
		click_bottom=(LinearLayout) view.findViewById(R.id.click_bottom);
		common_head = view.findViewById(R.id.common_head);
		// The header inside this layout is hidden, so this page shows no header of its own.
		common_head.setVisibility(View.GONE);
		
		
		myattention = (TextView) view.findViewById(R.id.myattention);
		headavatar = (ImageView) view.findViewById(R.id.headavatar);
		nickname = (TextView) view.findViewById(R.id.nickname);
		attentionme = (TextView) view.findViewById(R.id.attentionme);

		location = (TextView) view.findViewById(R.id.location);
		sex = (TextView) view.findViewById(R.id.sex);
		age = (TextView) view.findViewById(R.id.age);
		newwishs = (TextView) view.findViewById(R.id.newwishs);
		mytrend = (TextView) view.findViewById(R.id.mytrend);
		mywishslist = (TextView) view.findViewById(R.id.mywishslist);
		myaccount = (TextView) view.findViewById(R.id.myaccount);
		mycard = (TextView) view.findViewById(R.id.mycard);
		myhelp = (TextView) view.findViewById(R.id.myhelp);
		systemsetting = (TextView) view.findViewById(R.id.systemsetting);
	
		guider_single_singletitle = (UserSingleTitleLayout) view.findViewById(R.id.guider_single_singletitle);
		
		myattention_right.setOnClickListener(this);
		myattention_left.setOnClickListener(this);
		userindex1.setOnClickListener(this);
		userindex2.setOnClickListener(this);
		userindex3.setOnClickListener(this);
		userindex4.setOnClickListener(this);
		userindex5.setOnClickListener(this);
		userindex6.setOnClickListener(this);
		
		// The avatar size in pixels, used for both the width and the height of the requested
		// image.
		int hw = getActivity().getResources().getDimensionPixelSize(R.dimen.personal_avatar);

		 // The cached user from preferences fills the name at once; setUserifno replaces it when
		 // the server reply arrives.
		 nickname.setText(UserSPManager.getCurrentUser().getU_name());
		
		  // An empty avatar path keeps the layout's default image. A non-empty path is loaded as a
		  // circle, with headavatar as the placeholder.
		  if(!"".equals(UserSPManager.getCurrentUser().getU_avatar_path())){
			  String imgurl = QiniuUtil.getImageUrl(UserSPManager.getCurrentUser().getU_avatar_path(), hw, hw);
			  ImageLoadUtil.loadCirImage(imgurl, headavatar, R.drawable.headavatar ,0);
		}
		
		return view;
	}

	/**
	 * Fetches the profile for the login uid through HttpCacheUtil with a FirstCacheHandler. Only a
	 * reply with code 0 is applied. Other codes and JSON errors leave the views as they are.
	 */
	public void getByCodeAndService() {
	    EncryptRequestParams p = new EncryptRequestParams();
	    p.put("u_id", UserUtil.getLoginUID()); 
	    
	    String urlKey = "http://api.service.example/api/user/view_by_uid";
	    HttpCacheUtil.getDatafromUrl(urlKey, p.getRequestParams(), new FirstCacheHandler() {
	    	@Override
	        public void onStart() {
	    		super.onStart();
	        }
	    	
	    	@Override
	    	public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
		        try {
		        	// A missing code or data field throws JSONException, which is only printed.
		        	int code = jsonObject.getInt("code");
		        	if(code == 0)
		        	{
		        		UserModel user = new UserModel();
		        		JSONObject json_data  = jsonObject.getJSONObject("data");
		        		String json_string = json_data.toString();  		
		        		 // The data object is turned back into a string so Gson can map it onto
		        		 // UserModel through userType.
		        		 user =  gson.fromJson(json_string, userType);
		        		 setUserifno(user);	
		        		 // When CommonContentActivity has a handler, it is told through
		        		 // SHOW_PERSONAL_GUIDE that the profile was updated.
		        		 if(CommonContentActivity.handler!=null)
		 				{
		 					CommonContentActivity.handler.sendEmptyMessage(CommonContentActivity.SHOW_PERSONAL_GUIDE);
		 				}
		        	}
		        	
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
		        
		    }
	    	
	    });
	}


	public UserModel getUserifno() {
		return userifno;
	}

	/**
	 * Besides storing the model, this refreshes every profile view and starts the tag request. With
	 * no view (not yet created, or already destroyed) it only stores the model.
	 */
	public void setUserifno(UserModel userifno) {
		this.userifno = userifno;
		if(getView() == null)
			return;
		
		nickname.setText(userifno.getU_name());
		int hw = getActivity().getResources().getDimensionPixelSize(R.dimen.personal_avatar);
		if(!"".equals(userifno.getU_avatar_path())){
			  String imgurl = QiniuUtil.getImageUrl(userifno.getU_avatar_path(), hw, hw);
			  ImageLoadUtil.loadCirImage(imgurl, headavatar, R.drawable.headavatar ,0);
		}
		myattention.setText(userifno.getAttention());
		attentionme.setText(userifno.getByattention());
		// Only an empty city falls back to the unknown label.
		if(!"".equals(getUserifno().getU_city())){
			location.setText(getUserifno().getU_city());
		}else{
			location.setText("未知");
		}
		
		String sexstr;
		// A u_sex of "1" or "2" maps to one of the two sex labels. Any other value, including
		// null, shows unknown.
		if("1".equals(userifno.getU_sex())){
			sexstr="男";
		}else if("2".equals(userifno.getU_sex())){
			sexstr="女";
		}else{
			sexstr="未知";
		}
		
		sex.setText(sexstr);
	
		// The age is shown with a years suffix, for example 25 shows as "25 岁".
		age.setText(userifno.getU_age()+" 岁");
		// An empty dream shows a prompt to add a wish instead.
		if("".equals(userifno.getDream())){
			newwishs.setText("您还没有添加愿望，快来填写吧~");
		}else{
			newwishs.setText(userifno.getDream());
		}
		
		// Tags are requested only after userifno is set, because TagExit filters against its
		// u_kinds.
		getUsers_taglibs();
	}

	/**
	 * Uses the same request pattern as getByCodeAndService. The data array of a code-0 reply is
	 * parsed into UserTagModel items.
	 */
	public void getUsers_taglibs() {
	    EncryptRequestParams p = new EncryptRequestParams();
	    p.put("u_id", UserUtil.getLoginUID());
	    
	    String urlKey = "http://api.service.example/api/user/get_users_taglibs";
	    HttpCacheUtil.getDatafromUrl(urlKey, p.getRequestParams(), new FirstCacheHandler() {
	    	@Override
	        public void onStart() {
	    		super.onStart();
	        }
	    	
	    	@Override
	    	public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
		        try {
		        	int code = jsonObject.getInt("code");
		        	if(code == 0)
		        		{
		        		List<UserTagModel> tempList = new ArrayList<UserTagModel>();
		        		JSONArray jsonArray = jsonObject.getJSONArray("data");	        
		        		tempList = gson.fromJson(jsonArray.toString(), UserTagType);
		        		setTagData(tempList);
		        	}
		        	
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
		        
		    }
	    	
	    });
	}

	/**
	 * An empty list leaves the current tags on screen. A non-empty list clears the layout first,
	 * so if no tag matches, the layout stays empty. For example, with u_kinds "3,7" and tags with
	 * ids 3, 5 and 7, only the names of tags 3 and 7 are shown.
	 */
	private void setTagData(List<UserTagModel> tempList) {
		if(tempList.size()>0){
			ArrayList<String> singleTitleS = new ArrayList<String>();
			singleTitleS.clear();
			guider_single_singletitle.removeAllViews();
			 for (int i = 0; i < tempList.size(); i++) { 
				 if(TagExit(tempList.get(i).getUt_id())){
					 singleTitleS.add(tempList.get(i).getUt_name());
				 }
			 }
			 if(singleTitleS.size()>0){
				 // This fragment is passed as the SetTagSuccess callback, and its SetTagDone does
				 // nothing.
				 guider_single_singletitle.setSingleTitleList(singleTitleS, new ArrayList<String>(), this, false);
			 }
		}
	}
	

	@Override
	public void SetTagDone(List<String> listarr) {

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Each entry opens its page through the host cast to BaseActivity, so the host must be
		// one.
		switch (v.getId()) {
		// Both follow lists open MyAttentionActivity for the login user; the left one passes
		// attention_type 2 and the right one passes 1.
		case R.id.myattention_left:
			intent = new Intent(getActivity(), MyAttentionActivity.class);
			intent.putExtra("look_u_id", UserUtil.getLoginUID());
			intent.putExtra("attention_type", 2);
			((BaseActivity) getActivity()).intentTo(intent);	
			
			break;
		case R.id.myattention_right:
			intent = new Intent(getActivity(), MyAttentionActivity.class);
			intent.putExtra("look_u_id", UserUtil.getLoginUID());
			intent.putExtra("attention_type", 1);
			((BaseActivity) getActivity()).intentTo(intent);	
			break;
		case R.id.userindex1:
			intent = new Intent(getActivity(), MyTrendActivity.class);
			intent.putExtra("u_id", UserUtil.getLoginUID()); 
			((BaseActivity) getActivity()).intentTo(intent);	
			break;
		case R.id.userindex2:
			intent = new Intent(getActivity(), MyWishActivity.class);
			intent.putExtra("u_id", UserUtil.getLoginUID()); 
			((BaseActivity) getActivity()).intentTo(intent);	
			break;
		case R.id.userindex3:
			intent = new Intent(getActivity(), MyAccountActivity.class);
			((BaseActivity) getActivity()).intentTo(intent);	
			break;
		case R.id.userindex4:
			 intent = new Intent(getActivity(), MyPostCardActivity.class);
			 intent.putExtra("u_id",UserUtil.getLoginUID()); 
			((BaseActivity) getActivity()).intentTopTo(intent);	
			break;
		case R.id.userindex5:
			intent = new Intent(getActivity(), MyHelpActivity.class);
			intent.putExtra("u_id",UserUtil.getLoginUID());
			((BaseActivity) getActivity()).intentTo(intent);
			break;
		case R.id.userindex6:
			intent = new Intent(getActivity(), SettingActivity.class);
			((BaseActivity) getActivity()).intentTo(intent);	
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true when val exactly equals one of the comma-separated ids in u_kinds, so " 3" with
	 * a space does not match "3". Returns false when u_kinds is null. userifno must already be
	 * set.
	 */
	private boolean TagExit(String val){
		if(getUserifno().getU_kinds()!=null){
		   String[] arr = getUserifno().getU_kinds().split(",");
		   	 for(int i=0;i<arr.length;i++){
		   		if(val.equals(arr[i])){
		   			return true;
		   		}
		   	 }
		   }
		return false;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the profile every time the page is resumed.
		getByCodeAndService();
		
		// size the tag area to the screen space left after layout
		click_bottom.post(new Runnable() {
			@Override
			public void run() {
			
				// Posting runs this after layout, so click_bottom has a measured height. For
				// example, a 1920 px screen minus a 300 px bottom bar, 180 px for 60dp at 3x
				// density and a 75 px status bar gives 1920 - 300 - 180 - 75 = 1365 px.
				int height = GlobalData.SCREEN_HEIGHT - click_bottom.getHeight() - CommonAndroid.dip2px(getActivity(), 60) - GlobalData.STATUS_BAR_HEIGHT;
				
				// New RelativeLayout params are built from the current ones and given the computed
				// height.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(scrolliew_tag.getLayoutParams());
				lp.height = height;
				scrolliew_tag.setLayoutParams(lp);
               
			}
		});
		
	}

}
