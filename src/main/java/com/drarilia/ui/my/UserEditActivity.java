/*
 * Lets the signed-in user edit their profile: nickname, avatar, sex, birthday, dream text and
 * interest tags. onCreate first fills the form from the cached user in UserSPManager, then
 * getuserinfo fetches the server profile, and setData refills the form and fetches the tag
 * catalog. The avatar goes from the gallery pick to a system crop, a saved file and an upload. The
 * wheel popup keeps the year, month, day, birthday and u_birthday fields current, and SetTagDone
 * keeps u_kinds current. The finish button runs check_info, then updateInfo, which posts those
 * fields and on success saves the returned user and closes.
 */
package com.drarilia.ui.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.common.CommonAndroid;
import com.drarilia.common.Messages;
import com.drarilia.model.UserModel;
import com.drarilia.model.UserTagModel;
import com.drarilia.sp.UserSPManager;
import com.drarilia.ui.BaseActivity;
import com.drarilia.ui.my.adapter.DateWheelAdapter;
import com.drarilia.ui.my.interfaces.SetTagSuccess;
import com.drarilia.util.QiniuFileUpload;
import com.drarilia.util.UserUtil;
import com.drarilia.widget.wheel.OnWheelChangedListener;
import com.drarilia.widget.wheel.OnWheelScrollListener;
import com.drarilia.widget.wheel.WheelView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.yj.http.EncryptRequestParams;
import com.yj.http.FirstCacheHandler;
import com.yj.http.HttpCacheUtil;
import com.yj.util.DateUtils;
import com.yj.util.ImageLoadUtil;
import com.yj.util.ImageUtil;
import com.yj.util.QiniuUtil;
import com.yj.util.StringUtil;
import com.yj.util.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 用户修改个人信息
 * 
 */
public class UserEditActivity extends BaseActivity implements
		OnWheelChangedListener, OnWheelScrollListener, OnClickListener,SetTagSuccess {

	/**
	 * Dimming layer behind the birthday popup: made visible when the popup opens and hidden again
	 * by the popup's dismiss listener.
	 */
	private View back_view;


	private EditText username;
	private View user_head;
	private ImageView headavatar;
	private TextView sex;
	private TextView age;
	private TextView location;
	private EditText mywish;
	private SingleTitleLayout usertag;


	/**
	 * Request code for the gallery pick; its result is passed on to the crop step.
	 */
	public static final int PHOTO_RESULT = 1001;
	/**
	 * Request code for the crop step; its result is decoded from imageUri and uploaded.
	 */
	public static final int PHOTO_CAIJIAN = 1002;
	/**
	 * Target file of the crop, set in startPhotoZoom just before the crop starts and read back
	 * when PHOTO_CAIJIAN returns.
	 */
	public Uri imageUri;

	private PopupWindow pop;

	private WheelView guider_age_year;
	private WheelView guider_age_month;
	private WheelView guider_age_day;
	private DateWheelAdapter yearAdapter;
	private DateWheelAdapter monthAdapter;
	private DateWheelAdapter dayAdapter;

	/**
	 * Wheel positions, not values: index 0 of the year list is 1949, so year 1990 is item 41.
	 */
	private int yearItem;
	private int monthItem;
	private int dayItem;
	Gson gson = new GsonBuilder().create();
	Type userType = new TypeToken<UserModel>() {
	}.getType();
	
	Type UserTagType = new TypeToken<List<UserTagModel>>() {
	}.getType();
	
	/**
	 * Full tag catalog from the server, kept so getTagId can map a shown tag name back to its
	 * ut_id.
	 */
	List<UserTagModel> userTaglist=new ArrayList<UserTagModel>();

	
	private List<Integer> years;
	private List<Integer> monthes;
	private List<Integer> days;

	/**
	 * Avatar key as returned by the upload and stored on the user; it is sent as u_avatar_path.
	 */
	private String head_imgurl;
	private UserModel userifno;
	private String[] genderStrings = { "男", "女" };

	/**
	 * Picker defaults equal the first entry of each wheel list; a stored birthday replaces them
	 * before showpop reads them.
	 */
	private int year = 1949, day = 1, month = 1;
	
	/**
	 * Comma-separated tag ids, for example "3,5", as stored on the user and sent as u_kinds.
	 */
	private String u_kinds="";
	/**
	 * Birthday in the form returned by CommonAndroid.getStringToDate, which is what updateInfo
	 * sends.
	 */
	private String u_birthday="";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.useredit);
		back_view = findViewById(R.id.back_view);
		
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		title = (TextView) findViewById(R.id.title);
		btn_next = (TextView) findViewById(R.id.btn_next);
		username = (EditText) findViewById(R.id.username);
		user_head = findViewById(R.id.user_head);
		user_head.setClickable(true);
		user_head.setOnClickListener(this);
		headavatar = (ImageView) findViewById(R.id.headavatar);
		sex = (TextView) findViewById(R.id.sex);
		sex.setOnClickListener(this);
		age = (TextView) findViewById(R.id.age);
		age.setOnClickListener(this);
		location= (TextView) findViewById(R.id.location);
		mywish = (EditText) findViewById(R.id.mywish);

		usertag = (SingleTitleLayout) findViewById(R.id.usertag);

		title.setText("修改资料");
		btn_pre.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				closeActivity();
			}
		});
		btn_next.setVisibility(View.VISIBLE);
		Drawable drawable = this.getResources().getDrawable(
				R.drawable.modify_finish);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		btn_next.setCompoundDrawables(drawable, null, null, null);
		btn_next.setClickable(true);
		btn_next.setOnClickListener(this);
		
		//预加载
		username.setText(UserSPManager.getCurrentUser().getU_name());
		String sexStr;
		if ("1".equals(UserSPManager.getCurrentUser().getU_sex())) {
			sexStr = "男";
		} else if ("2".equals(UserSPManager.getCurrentUser().getU_sex())) {
			sexStr = "女";
		} else {
			sexStr = "未知";
		}
		sex.setText(sexStr);
		mywish.setText(UserSPManager.getCurrentUser().getDream());
		// Only a non-empty numeric birthday is treated as a timestamp; anything else leaves the
		// picker at its defaults and the age text untouched.
		if (!StringUtil.isEmpty(UserSPManager.getCurrentUser()
				.getU_birthday())
				&& CommonAndroid.isNumeric(UserSPManager
						.getCurrentUser().getU_birthday())) {
			birthday= CommonAndroid.TimeStamp2Date(UserSPManager
					.getCurrentUser().getU_birthday());
			
			age.setText(CommonAndroid.getAge(birthday, "岁"));	
			setU_birthday(birthday);
			// The split relies on TimeStamp2Date giving a year/month/day string with slashes; the
			// three parts seed the picker wheels.
			String[] temp=birthday.split("/");
			year = Integer.parseInt(temp[0]);
			month = Integer.parseInt(temp[1]);
			day = Integer.parseInt(temp[2]);
		}
		setHead_imgurl(UserSPManager
				.getCurrentUser().getU_avatar_path());
		setU_kinds(UserSPManager.getCurrentUser().getU_kinds());
		// The birthday picker starts from the stored birthday; the loaded profile builds it again.
		showpop();
		
		// The server profile arrives asynchronously and, through setData, overwrites these cached
		// values.
		getuserinfo();
	}
	
	
	/**
	 * Fetches the signed-in user's profile; a response with code 0 has its data object mapped to
	 * UserModel and passed to setData, while any other code leaves the cached values on screen.
	 */
	private void getuserinfo() {
		EncryptRequestParams params = new EncryptRequestParams();
		params.put("u_id", UserUtil.getLoginUID());
		String urlKey = "http://api.app.example/api/user/view_by_uid";

		HttpCacheUtil.getDatafromUrl(urlKey, params.getRequestParams(),
				new FirstCacheHandler() {
					@Override
					public void onStart() {
						super.onStart();
					};

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject jsonObject) {
						try {
							int code = jsonObject.getInt("code");
							if (code == 0) {
								UserModel user = new UserModel();
								JSONObject json_data = jsonObject
										.getJSONObject("data");
								user = gson.fromJson(json_data.toString(),
										userType);								
								setData(user);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					};
				});
	}
	
	/**
	 * Fetches the tag catalog; it is called from setData, so userifno is already set when TagExit
	 * runs during setTagData.
	 */
	private void getUserTaglist(){
		EncryptRequestParams params = new EncryptRequestParams();
		params.put("u_id", UserUtil.getLoginUID());
		String urlKey = "http://api.app.example/api/user/get_users_taglibs";

		HttpCacheUtil.getDatafromUrl(urlKey, params.getRequestParams(),
				new FirstCacheHandler() {
					@Override
					public void onStart() {
						super.onStart();
					};

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject jsonObject) {
						try {
							int code = jsonObject.getInt("code");
							if (code == 0) {
								List<UserTagModel> tempList = new ArrayList<UserTagModel>();
								JSONArray jsonArray = jsonObject
										.getJSONArray("data");
								tempList = gson.fromJson(jsonArray.toString(),
										UserTagType);								
								setTagData(tempList);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					};
				});
	}
	
	/**
	 * Rebuilds the tag area: every catalog name is shown, and the names whose id appears in the
	 * profile's u_kinds are passed as preselected.
	 */
	private void setTagData(List<UserTagModel> tempList){
		userTaglist.clear();
		userTaglist.addAll(tempList);
		
		ArrayList<String> singleTitleS=new ArrayList<String>();
		ArrayList<String> arr=new ArrayList<String>();
		singleTitleS.clear();
		arr.clear();
		// Views are removed even when the list is empty, so an empty catalog leaves the tag area
		// blank.
		usertag.removeAllViews();
		for(int i=0;i<userTaglist.size();i++){
			
			if(TagExit(userTaglist.get(i).getUt_id()))
				arr.add(userTaglist.get(i).getUt_name());
			singleTitleS.add(userTaglist.get(i).getUt_name());
		}
		if(singleTitleS.size()>0)
		usertag.setSingleTitleList(singleTitleS,arr,this, true);	
	}

	/**
	 * Exact match of a tag id against the profile's comma list: "3" matches "3,5" but not "13".
	 */
	private boolean TagExit(String val){
		
		if(getUserifno().getU_kinds()!=null){
			String[] arr=getUserifno().getU_kinds().split(",");
			for(int i=0;i<arr.length;i++){
				if(val.equals(arr[i]))
					return true;
			}			
		}	
		
		return false;
	}
	
	
	public UserModel getUserifno() {
		return userifno;
	}
	
	/**
	 * Applies the server profile to the form and to the fields sent on save, then rebuilds the
	 * picker from the new date and loads the tags.
	 */
	private void setData(UserModel user) {
		userifno = user;
		setU_kinds(user.getU_kinds());
		
		if (!StringUtil.isEmpty(user
				.getU_birthday())
				&& CommonAndroid.isNumeric(user
						.getU_birthday())) {
			birthday= CommonAndroid.TimeStamp2Date(user
					.getU_birthday());
			
			age.setText(CommonAndroid.getAge(birthday, "岁"));	
			setU_birthday(birthday);
			String[] temp=birthday.split("/");
			year = Integer.parseInt(temp[0]);
			month = Integer.parseInt(temp[1]);
			day = Integer.parseInt(temp[2]);
		}
		setHead_imgurl(user
				.getU_avatar_path());
		username.setText(user.getU_name());
		// Moves the cursor to the end of the loaded text so the user continues typing after it.
		username.setSelection(username.getText().length());
		String sexStr;
		if ("1".equals(user.getU_sex())) {
			sexStr = "男";
		} else if ("2".equals(user.getU_sex())) {
			sexStr = "女";
		} else {
			sexStr = "未知";
		}
		sex.setText(sexStr);
		if(!"".equals(user.getU_city()))
			location.setText(user.getU_city());
		else
			location.setText("未知");
		mywish.setText(user.getDream());
		mywish.setSelection(mywish.getText().length());	
		
		// A new PopupWindow and new wheels are built here, so the picker shows the birthday from
		// the server rather than the cached one.
		showpop();	
		getUserTaglist();
	}

	

	@Override
	public void onClick(View v) {
		

		switch (v.getId()) {
		case R.id.btn_pre:
			closeActivity();
			break;
		case R.id.btn_next:
			// Saves only when the nickname and dream text pass their length checks.
			if(check_info())
				updateInfo();
			break;
		case R.id.user_head:
			// 从相册选取
			Intent i = new Intent(
					"android.intent.action.PICK",
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intentToResult(i, PHOTO_RESULT);
			break;
		case R.id.sex:
			// 设置gender
			int selGender = 1;
			if (sex.getText().toString().length() != 0) {
				// Looks up the current text in genderStrings to choose the item the dialog starts
				// on; a miss gives a negative result, which is made positive.
				selGender = Arrays.binarySearch(genderStrings, sex
						.getText().toString());
				if (selGender < 0) {
					selGender = Math.abs(selGender);
				}
			}
			new AlertDialog.Builder(this).setTitle("请选择性别")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(genderStrings, selGender,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Changes only the label; updateInfo turns the label back into
									// a number when saving.
									sex.setText(genderStrings[which]);
									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).show();

			break;
		case R.id.age:
			// 设置生日
			CommonAndroid.hideKeywordMethod(this);
			back_view.setVisibility(View.VISIBLE);
			pop.showAtLocation(back_view, Gravity.BOTTOM, 0, 0);
			
			
			break;

		default:
			break;
		}
	}

	private String getImageFile(Uri uri) {
		String[] filePathColumn = { MediaStore.Images.Media.DATA };

		Cursor cursor = this.getContentResolver().query(uri, filePathColumn,
				null, null, null);
		String imgPath = null;
		if (cursor.moveToFirst()) {

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			imgPath = cursor.getString(columnIndex);
			cursor.close();
		}
		return imgPath;
	}

	/**
	 * Uploads only a file that exists and is not empty; on success the first returned name becomes
	 * the avatar key, and a failure leaves the old key in place.
	 */
	private void updateprofile_image(String path) {
		File file = new File(path);
		if (file.exists() && file.length() > 0) {
			QiniuFileUpload.UploadHandler uhandler = new QiniuFileUpload.UploadHandler() {

				@Override
				public void onSuccess(String[] fileNames) {
					// The new avatar is sent only if this callback has run before the finish
					// button is pressed.
					setHead_imgurl(fileNames[0]);

				}

				@Override
				public void onFailure() {
				}
			};
			QiniuFileUpload qu = new QiniuFileUpload("avatar",
					new File[] { file }, uhandler);
			qu.startUpload();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case PHOTO_RESULT:

			if (resultCode == RESULT_OK) {

				// The picked image is not uploaded directly; it first goes through the square
				// crop.
				startPhotoZoom(data.getData());
			}

			break;
		case PHOTO_CAIJIAN:
			// 裁剪被取消时不上传
			if (resultCode != RESULT_OK)
				break;
			ToastUtils.show(getApplicationContext(), "上传成功");
			// 上传

			Bitmap bitmap = decodeUriAsBitmap(imageUri);
			String img = ImageUtil.saveBitmapToFile(bitmap);

			updateprofile_image(img);

			break;
		default:
			break;
		}

	}

	/**
	 * Returns null when the stream cannot be opened.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {

		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	public String getHead_imgurl() {
		return head_imgurl;
	}

	/**
	 * 图片加载头像
	 * 
	 * @param head_imgurl
	 */
	public void setHead_imgurl(String head_imgurl) {
		this.head_imgurl = head_imgurl;

		// Pixel size of the avatar view, passed twice so the requested image is square at that
		// size.
		int hw = UserEditActivity.this.getResources()
				.getDimensionPixelSize(R.dimen.common_personal_headport_height);

		// An empty key skips loading and keeps whatever image the view already shows.
		if (!"".equals(head_imgurl)) {
			String imgurl = QiniuUtil.getImageUrl(head_imgurl, hw, hw);
			ImageLoadUtil.loadCirImage(imgurl, headavatar,
					R.drawable.headavatar, 0);
		}
	}

	private void updateInfo() {
		int sexVal;
		// Labels map to 1 for 男 and 2 for 女; any other label, including 未知, is sent as 3.
		if ("男".equals(sex.getText().toString().trim()))
			sexVal = 1;
		else if ("女".equals(sex.getText().toString().trim()))
			sexVal = 2;
		else
			sexVal = 3;

		EncryptRequestParams params = new EncryptRequestParams();
		params.put("u_id", UserUtil.getLoginUID() + "");
		params.put("u_name", username.getText().toString().trim());

		params.put("u_sex", sexVal + "");
		params.put("u_avatar_path", getHead_imgurl() + "");
		
		// Also sends the avatar key from the loaded server profile, alongside the current one,
		// when a profile has been loaded.
		if(getUserifno()!=null && getUserifno().getU_avatar_path()!=null)
			params.put("u_avatar_path_old", getUserifno().getU_avatar_path() + "");
		
		params.put("u_kinds", getU_kinds() + "");
		params.put("u_dream", mywish.getText().toString().trim());
		params.put("u_birthday", getU_birthday() + "");
		
		String urlKey = "http://api.app.example/api/user/update_user_info";

		HttpCacheUtil.getDatafromUrl(urlKey, params.getRequestParams(),
				new FirstCacheHandler() {
					@Override
					public void onStart() {
						super.onStart();
					};

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject jsonObject) {
						try {
							int code = jsonObject.getInt("code");
							if (code == 0) {
								// 保存到UserSP

								JSONObject userdata = jsonObject
										.getJSONObject("data");
								UserModel user = gson.fromJson(
										userdata.toString(), UserModel.class);
								// The returned user replaces the cached one, so the next onCreate
								// fills the form from it.
								UserSPManager.saveLogin(user);
							
							
								closeActivity();
							} else {
								ToastUtils.show(getApplicationContext(),
										jsonObject.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					};
				});
	}

	private void showpop() {
		

		View view = LayoutInflater.from(UserEditActivity.this).inflate(
				R.layout.userbirth_date_pop, null);

		pop = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		// An empty background lets outside touches dismiss the popup.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				back_view.setVisibility(View.GONE);

			}
		});

		guider_age_year = (WheelView) view.findViewById(R.id.guider_age_year);
		guider_age_month = (WheelView) view.findViewById(R.id.guider_age_month);
		guider_age_day = (WheelView) view.findViewById(R.id.guider_age_day);

		guider_age_year.addChangingListener(this);
		guider_age_month.addChangingListener(this);
		guider_age_day.addChangingListener(this);

		int i = 0;
		// 年
		years = new ArrayList<Integer>();
		monthes = new ArrayList<Integer>();
		days = new ArrayList<Integer>();

		// Years run from 1949 to the year before the current one, so the current year cannot be
		// picked.
		for (i = 1949; i <= DateUtils.getIntYear(System.currentTimeMillis()) - 1; i++) {
			years.add(i);
		}

		for (i = 1; i < 13; i++) {
			monthes.add(i);
		}
		for (i = 1; i < 32; i++) {
			days.add(i);
		}

		yearAdapter = new DateWheelAdapter(this, years, "年");
		monthAdapter = new DateWheelAdapter(this, monthes, "月");
		dayAdapter = new DateWheelAdapter(this, days, "日");

		guider_age_year.setViewAdapter(yearAdapter);
		guider_age_month.setViewAdapter(monthAdapter);
		guider_age_day.setViewAdapter(dayAdapter);

		guider_age_year.setVisibleItems(3);
		guider_age_month.setVisibleItems(3);
		guider_age_day.setVisibleItems(3);

		guider_age_year.addChangingListener(this);

		// Cyclic wheels wrap around, so scrolling past day 31 returns to day 1.
		guider_age_year.setCyclic(true);
		guider_age_month.setCyclic(true);
		guider_age_day.setCyclic(true);

		if (year == 0)
			year = 1990;
		// indexOf finds the wheel position of the stored value, for example month 3 is item 2.
		yearItem = years.indexOf(year);
		guider_age_year.setCurrentItem(yearItem);

		if (month == 0)
			month = 1;
		monthItem = monthes.indexOf(month);
		guider_age_month.setCurrentItem(monthItem);

		if (day == 0)
			day = 1;
		dayItem = days.indexOf(day);
		guider_age_day.setCurrentItem(dayItem);
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {

	}

	@Override
	public void onScrollingStarted(WheelView wheel) {

	}

	private String birthday;

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		switch (wheel.getId()) {
		case R.id.guider_age_year:
			year = years.get(newValue);
			break;
		case R.id.guider_age_month:
			month = monthes.get(newValue);
			break;
		case R.id.guider_age_day:
			day = days.get(newValue);
			break;
		default:
			break;
		}
	
		String str_year=year+"";
		String str_month=month+"";
		String str_day=day+"";
		// Pads to two digits, so year 1990, month 3, day 7 becomes "1990/03/07".
		if(month<10)
			str_month="0"+month;
		if(day<10)
			str_day="0"+day;

		 birthday= str_year+"/"+str_month+"/"+str_day;	

		age.setText(DateUtils.getAge(birthday, "岁"));	
		setU_birthday(birthday);

	}


	public String getU_kinds() {
		return u_kinds;
	}

	public void setU_kinds(String u_kinds) {
		this.u_kinds = u_kinds;
	}


	@Override
	public void SetTagDone(List<String> listarr) {
		String str="";
		//1,2,3,4
		for(int i=0;i<listarr.size();i++){
			// A name missing from the catalog gives an empty id, which leaves an empty slot such
			// as "3,,5".
			str=str+","+getTagId(listarr.get(i));
		}
		if(str.length()>0){
			str=str.substring(1);
			setU_kinds(str);
		}else{
			str="";
			setU_kinds(str);
		}
			
	}
	
	/**
	 * Returns the id of the first catalog entry with this exact name, or an empty string when
	 * there is none.
	 */
	private String getTagId(String val){
		
		for(int i=0;i<userTaglist.size();i++){
			if(val.equals(userTaglist.get(i).getUt_name())){
				return userTaglist.get(i).getUt_id();	
			}		
		}
		return "";
	}	

	@Override
	public void onResume() {
		super.onResume();

	}


	public String getU_birthday() {
		return u_birthday;
	}


	public void setU_birthday(String u_birthday) {
		// The slash date is converted here, so the getter returns the converted form rather than
		// the text shown.
		this.u_birthday = CommonAndroid.getStringToDate(u_birthday);
	}
	
	private boolean check_info(){
		boolean bool=false;
		if("".equals(username.getText().toString().trim())){
			ToastUtils.show(getApplicationContext(), Messages.MINE_NICKNAME_EMPTY);
			return bool;
		}else if(username.getText().toString().trim().getBytes().length>24){
			ToastUtils.show(getApplicationContext(), Messages.MINE_NICKNAME_LONG);
			return bool;
		}else if(mywish.getText().toString().trim().getBytes().length>240){
			ToastUtils.show(getApplicationContext(), Messages.MINE_DREAM_EMPTY);
			return bool;
		}else{
			bool=true;
			return bool;
		}
		
		
		
	}
	
	/**
	 * Starts the system crop with a 1:1 frame and a 300 by 300 output, written as JPEG to a file
	 * that imageUri then points to.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");// uri是已经选择的图片Uri
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);// 输出图片大小
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		String dir = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/ddly/temp/";
		// The current time in milliseconds gives each crop its own file name under the temp
		// folder.
		String imgPath = dir + System.currentTimeMillis() + ".jpeg";
		imageUri = Uri.fromFile(new File(imgPath));
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		this.startActivityForResult(intent, PHOTO_CAIJIAN);

	}

}
