/*
 * Shows a user's profile page in one of two modes, chosen by comparing the intent's u_id with the
 * logged-in UID: the own page or another user's ("Ta") page. init binds the views, sets the
 * mode-specific texts and visibility, then requests the profile. When the profile arrives,
 * setUserifno fills the views, sets the follow state and only then requests the tag list, so the
 * tag request always comes after a successful profile reply. The same six rows do different things
 * in onClick depending on the mode. Returning from the edit screen reloads the profile, and
 * onResume sizes the tag scroll area to the space above the bottom bar.
 */
package com.drarilia.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.common.GlobalData;
import com.drarilia.model.UserModel;
import com.drarilia.model.UserTagModel;
import com.drarilia.sp.UserSPManager;
import com.drarilia.ui.BaseActivity;
import com.drarilia.ui.my.interfaces.SetTagSuccess;
import com.drarilia.util.UserUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.yj.chat.ui.ChatActivity;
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

/**
 * 用户主页
 * 
 * @ClassName: UserIndexActivity
 * 
 */
public class UserIndexActivity extends BaseActivity implements View.OnClickListener,
		SetTagSuccess {

	/**
	 * Intent extra holding the id of the user to show; callers must supply it, because init calls
	 * equals on it without a null check.
	 */
	public static final String EXTRA_U_ID = "u_id";

	/** 头像 */
	private ImageView headavatar;
	/** 用户昵称 */
	private TextView nickname;
	/** 我关注的人数 */
	private TextView myattention;
	/** 关注我的人数 */
	private TextView attentionme;
	/** 所在位置 */
	private TextView location;
	/** 用户性别 */
	private TextView sex;
	/** 用户年龄 */
	private TextView age;
	/** 我的/ta 的 愿望 */
	private TextView newwishs;
	/** 我的动态/给他留言 */
	private TextView mytrend;
	/** 我的愿望清单/他的愿望 */
	private TextView mywishslist;
	/** 我的账户信息/关注他 */
	private TextView myaccount;
	/** 我的明信片/他的明信片 */
	private TextView mycard;
	/** 参与帮忙/他的帮忙 */
	private TextView myhelp;
	/** 设置/他的愿望列表 */
	private TextView systemsetting;
	/** 我的关注 */
	private LinearLayout myattention_right;
	/** 我的粉丝 */
	private LinearLayout myattention_left;
	/**
	 * Label of the "following" count panel; its text switches between the own-page and other-page
	 * strings in init.
	 */
	private TextView myattentiontext;
	/**
	 * Label of the "followers" count panel, switched the same way as myattentiontext.
	 */
	private TextView attention_me;
	/** 我的/ta的愿望 */
	private TextView newwishstext;
	/** 给他留言 */
	private TextView user_message;
	/** 关注/已关注 */
	private FrameLayout user_attention;
	/**
	 * Check mark shown only while is_guanzhu is true; attention_status keeps it in step with
	 * attention_txt.
	 */
	private ImageView is_attention;
	private TextView attention_txt;
	/**
	 * Container shown only on another user's page; it holds the guide badge is_guide.
	 */
	private FrameLayout user_guide;
	/** 他的愿望 */
	private TextView user_wishs;
	/**
	 * Guide badge, visible only when the profile's u_is_guide is "1".
	 */
	private ImageView is_guide;

	/**
	 * The six clickable rows; onClick branches on their ids and on whether u_id is the logged-in
	 * user.
	 */
	private RelativeLayout userindex1;
	private RelativeLayout userindex2;
	private RelativeLayout userindex3;
	private RelativeLayout userindex4;
	private RelativeLayout userindex5;
	private RelativeLayout userindex6;
	View common_head;
	// 用来传递u-id 参数
	private String u_id;
	// 用来设置是用谁的 个人信息
	UserModel userifno;
	// 是否 已经关注
	private boolean is_guanzhu;
	// 设置Tag
	UserSingleTitleLayout guider_single_singletitle;
	/**
	 * Scroll view holding the tag widget; onResume gives it a fixed height.
	 */
	ScrollView scrolliew_tag;

	/**
	 * Bottom bar whose measured height is subtracted when sizing scrolliew_tag.
	 */
	private LinearLayout click_bottom;

	/**
	 * 解析-用户信息
	 */
	Gson gson = new GsonBuilder().create();
	/**
	 * Gson target type for the single profile object in the profile reply's "data".
	 */
	Type userType = new TypeToken<UserModel>() {
	}.getType();
	/**
	 * Gson target type for the tag array in the tag reply's "data".
	 */
	Type UserTagType = new TypeToken<List<UserTagModel>>() {
	}.getType();

	/**
	 * Request code for the edit screen; onActivityResult matches it to reload the profile.
	 */
	private final int USEREDIT_STATUS = 10032;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because every findViewById call there depends on it.
		setContentView(R.layout.userindex);
		init();
	}

	private void init() {
		scrolliew_tag = (ScrollView) findViewById(R.id.scrolliew_tag);
		click_bottom = (LinearLayout) findViewById(R.id.click_bottom);
		common_head = findViewById(R.id.common_head);
		userindex1 = (RelativeLayout) findViewById(R.id.userindex1);
		userindex2 = (RelativeLayout) findViewById(R.id.userindex2);
		userindex3 = (RelativeLayout) findViewById(R.id.userindex3);
		userindex4 = (RelativeLayout) findViewById(R.id.userindex4);
		userindex5 = (RelativeLayout) findViewById(R.id.userindex5);
		userindex6 = (RelativeLayout) findViewById(R.id.userindex6);
		myattention_right = (LinearLayout) findViewById(R.id.myattention_right);
		myattention_left = (LinearLayout) findViewById(R.id.myattention_left);

		// Title bar views: back button, title, and the right button that opens the edit screen and
		// is shown only on the own page.
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		title = (TextView) findViewById(R.id.title);
		btn_next = (TextView) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		btn_next.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.write));
		myattention = (TextView) findViewById(R.id.myattention);
		headavatar = (ImageView) findViewById(R.id.headavatar);
		nickname = (TextView) findViewById(R.id.nickname);
		attentionme = (TextView) findViewById(R.id.attentionme);
		location = (TextView) findViewById(R.id.location);
		sex = (TextView) findViewById(R.id.sex);
		age = (TextView) findViewById(R.id.age);
		newwishs = (TextView) findViewById(R.id.newwishs);
		mytrend = (TextView) findViewById(R.id.mytrend);
		mywishslist = (TextView) findViewById(R.id.mywishslist);
		myaccount = (TextView) findViewById(R.id.myaccount);
		mycard = (TextView) findViewById(R.id.mycard);
		myhelp = (TextView) findViewById(R.id.myhelp);
		systemsetting = (TextView) findViewById(R.id.systemsetting);
		myattentiontext = (TextView) findViewById(R.id.myattentiontext);
		attention_me = (TextView) findViewById(R.id.attention_me);
		newwishstext = (TextView) findViewById(R.id.newwishstext);
		user_message = (TextView) findViewById(R.id.user_message);
		user_attention = (FrameLayout) findViewById(R.id.user_attention);
		is_attention = (ImageView) findViewById(R.id.is_attention);
		attention_txt = (TextView) findViewById(R.id.attention_txt);
		user_guide = (FrameLayout) findViewById(R.id.user_guide);
		is_guide = (ImageView) findViewById(R.id.is_guide);
		user_wishs = (TextView) findViewById(R.id.user_wishs);
		guider_single_singletitle = (UserSingleTitleLayout) findViewById(R.id.guider_single_singletitle);

		btn_pre.setOnClickListener(this);
		myattention_right.setOnClickListener(this);
		myattention_left.setOnClickListener(this);
		userindex1.setOnClickListener(this);
		userindex2.setOnClickListener(this);
		userindex3.setOnClickListener(this);
		userindex4.setOnClickListener(this);
		userindex5.setOnClickListener(this);
		userindex6.setOnClickListener(this);

		// Read once here; every later mode check compares this value with UserUtil.getLoginUID()
		// again.
		u_id = getIntent().getStringExtra(EXTRA_U_ID);

		// 根据u_id 显示不同的主页

		if (u_id.equals(UserUtil.getLoginUID())) {
			// Own page: in each pair below, one view is shown and its counterpart hidden, so a row
			// shows the own-page action that onClick performs.
			title.setText("我的主页");
			btn_next.setVisibility(View.VISIBLE);
			newwishstext.setText("我的愿望：");
			myattentiontext.setText(getResources().getString(R.string.myattention));
			attention_me.setText(getResources().getString(R.string.attention_me));

			mytrend.setVisibility(View.VISIBLE);
			user_message.setVisibility(View.GONE);

			mywishslist.setVisibility(View.VISIBLE);
			user_attention.setVisibility(View.GONE);

			myaccount.setVisibility(View.VISIBLE);
			user_guide.setVisibility(View.GONE);

			mycard.setText(getResources().getString(R.string.mycard));
			myhelp.setText(getResources().getString(R.string.myhelp));

			systemsetting.setVisibility(View.VISIBLE);
			user_wishs.setVisibility(View.GONE);
		} else {
			// Other user's page: the same pairs are flipped, and the right title button is hidden
			// so the edit screen cannot be opened.
			title.setText("Ta的主页");
			btn_next.setVisibility(View.GONE);
			newwishstext.setText("Ta的愿望：");
			myattentiontext.setText(getResources().getString(R.string.hisattention));
			attention_me.setText(getResources().getString(R.string.attentionhe));


			mytrend.setVisibility(View.GONE);
			user_message.setVisibility(View.VISIBLE);

			mywishslist.setVisibility(View.GONE);
			user_attention.setVisibility(View.VISIBLE);

			myaccount.setVisibility(View.GONE);
			user_guide.setVisibility(View.VISIBLE);

			mycard.setText(getResources().getString(R.string.hiscard));
			myhelp.setText(getResources().getString(R.string.hishelp));
			systemsetting.setVisibility(View.GONE);
			user_wishs.setVisibility(View.VISIBLE);
		}
		// 获取用户信息
		getByCodeAndService();
	}

	/**
	 * 获取用户信息
	 */
	public void getByCodeAndService() {

		// Sends both the viewed id and the logged-in id; setUserifno later reads the reply's
		// attentionflg as the follow state between them.
		EncryptRequestParams params = new EncryptRequestParams();
		params.put("u_id", u_id);
		params.put("loginid", UserUtil.getLoginUID());
		String urlKey = "http://api.app.example/api/user/view_by_uid";

		// Only replies with code 0 are applied; any other code, or a JSONException while reading
		// the reply, leaves the page as it was.
		HttpCacheUtil.getDatafromUrl(urlKey, params.getRequestParams(),
				new FirstCacheHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject jsonObject) {

						int code;
						try {
							code = jsonObject.getInt("code");
							if (code == 0) {
								UserModel user = new UserModel();
								JSONObject json_data = jsonObject
										.getJSONObject("data");
								String json_string = json_data.toString();
								// The "data" object is re-serialised to a string so Gson can map
								// it onto UserModel.
								user = gson.fromJson(json_string,
										userType);
								// Applying the profile also starts the tag request, so tags are
								// never loaded before a profile has arrived.
								setUserifno(user);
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
	 * The field is assigned first because the rest of this method, and TagExit later, read the
	 * profile through getUserifno().
	 */
	public void setUserifno(UserModel userifno) {
		this.userifno = userifno;
		nickname.setText(getUserifno().getU_name());

		int hw = getResources().getDimensionPixelSize(R.dimen.personal_avatar);
		// Only a non-empty avatar path is loaded, at the personal_avatar dimension in both width
		// and height; an empty path keeps the image the layout already shows.
		if (!("".equals(getUserifno().getU_avatar_path()))) {
			String imgurl2 = QiniuUtil.getImageUrl(getUserifno()
					.getU_avatar_path(), hw, hw);
			ImageLoadUtil.loadCirImage(imgurl2, headavatar, R.drawable.headavatar, 0);
		}

		myattention.setText(getUserifno().getAttention()); // 我关注的人数
															// 他关注的人数
		attentionme.setText(getUserifno().getByattention()); // 关注我的人数
																// 关注他的人数

		if (!"".equals(getUserifno().getU_city())) {
			// An empty city is shown as "unknown" (未知).
			location.setText(getUserifno().getU_city());
		} else {
			location.setText("未知");
		}

		String sexstr;
		// Sex codes: "1" shows male, "2" shows female, and any other value, including null, shows
		// unknown.
		if ("1".equals(getUserifno().getU_sex())) {
			sexstr = "男";
		} else if ("2".equals(getUserifno().getU_sex())) {
			sexstr = "女";
		} else {
			sexstr = "未知";
		}
		sex.setText(sexstr);
		age.setText(getUserifno().getU_age() + " 岁");
		// An empty dream shows a placeholder saying Ta has not added a wish yet; any other value
		// is shown as is.
		if ("".equals(getUserifno().getDream())) {
			newwishs.setText("Ta还没有添加愿望~");
		} else {
			newwishs.setText(getUserifno().getDream());

		}

		// 设置关注状态
		if ("1".equals(getUserifno().getAttentionflg())) {
			// Only attentionflg "1" counts as followed; every other value, including null, means
			// not followed.
			is_guanzhu = true;
		} else {
			is_guanzhu = false;
		}
		// 设置帮愿者
		if ("1".equals(getUserifno().getU_is_guide())) {
			is_guide.setVisibility(View.VISIBLE);
		} else {
			is_guide.setVisibility(View.GONE);
		}
		// 设置关注按钮
		attention_status();

		// 获取用户Tag
		getUsers_taglibs();
	}

	/**
	 * 获取用户Tag
	 */
	public void getUsers_taglibs() {

		// Only the viewed user's id is sent; the reply's "data" array is the tag list that
		// setTagData filters.
		EncryptRequestParams params = new EncryptRequestParams();
		params.put("u_id", u_id);
		String urlKey = "http://api.app.example/api/user/get_users_taglibs";

		HttpCacheUtil.getDatafromUrl(urlKey, params.getRequestParams(),
				new FirstCacheHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject jsonObject) {
						int code;
						try {
							code = jsonObject.getInt("code");
							if (code == 0) {
								List<UserTagModel> tempList = new ArrayList<UserTagModel>();
								JSONArray jsonArray = jsonObject
										.getJSONArray("data");
								tempList = gson.fromJson(
										jsonArray.toString(), UserTagType);
								setTagData(tempList);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Filters the server's tag list twice by ut_id: singleTitleS collects names found in the
	 * viewed user's u_kinds, and singleTitleMe collects names found in the stored current user's
	 * u_kinds. For example, with tags 3, 5 and 7, a viewed user with "3,7" and a current user with
	 * "5,7", S holds the names of 3 and 7 and Me holds the names of 5 and 7. An empty server list
	 * leaves the widget untouched.
	 */
	private void setTagData(List<UserTagModel> tempList) {
		if (tempList.size() > 0) {
			ArrayList<String> singleTitleS = new ArrayList<String>();
			singleTitleS.clear();
			ArrayList<String> singleTitleMe = new ArrayList<String>();
			singleTitleMe.clear();
			// Old chips are removed before rebuilding so a reload after editing does not add
			// duplicates; if no tag matches, the widget is left empty.
			guider_single_singletitle.removeAllViews();
			for (int i = 0; i < tempList.size(); i++) {
				if(TagMeExit(tempList.get(i).getUt_id())){
					singleTitleMe.add(tempList.get(i).getUt_name());
				}
				if (TagExit(tempList.get(i).getUt_id())) {
					singleTitleS.add(tempList.get(i).getUt_name());
				}
			}
			Log.i("singleTitleMe", singleTitleS.toString()+"----"+singleTitleMe.toString());
			if (singleTitleS.size() > 0) {
				// The widget is filled only when the viewed user has at least one matching tag.
				guider_single_singletitle.setSingleTitleList(singleTitleS,singleTitleMe, this, false);
			}
		}
	}

	/**
	 * Returns true only when val exactly equals one comma-separated entry of the viewed user's
	 * u_kinds; there is no trimming, so "3, 7" does not match "7". A null u_kinds gives false.
	 */
	private boolean TagExit(String val) {
		boolean haveit = false;
		if (getUserifno().getU_kinds() != null) {
			String[] arr = getUserifno().getU_kinds().split(",");
			for (int i = 0; i < arr.length; i++) {
				if (val.equals(arr[i])) {
					haveit = true;
					break;
				}
			}
		}
		return haveit;
	}

	/**
	 * Same exact-match test as TagExit, but against the u_kinds of the user returned by
	 * UserSPManager.getCurrentUser(), read again on each call.
	 */
	private boolean TagMeExit(String val) {
		boolean haveit = false;
		if (UserSPManager.getCurrentUser().getU_kinds() != null) {
			String[] arr = UserSPManager.getCurrentUser().getU_kinds().split(",");
			for (int i = 0; i < arr.length; i++) {
				if (val.equals(arr[i])) {
					haveit = true;
					break;
				}
			}
		}
		return haveit;
	}

	/**
	 * 关注或取消关注
	 */
	private void operate_attention() {

		EncryptRequestParams params = new EncryptRequestParams();
		params.put("u_id", UserUtil.getLoginUID());
		params.put("ua_u_id", u_id);
		// Sends "2" when already following, to unfollow, and "1" otherwise; is_guanzhu is false
		// until a profile has loaded, so an earlier tap sends "1".
		params.put("attentionflg", is_guanzhu ? "2" : "1");

		String urlKey = "http://api.app.example/api/user_attention/operate_attention";

		HttpCacheUtil.getDatafromUrl(urlKey, params.getRequestParams(),
				new FirstCacheHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject jsonObject) {

						int code;
						try {
							code = jsonObject.getInt("code");
							if (code == 0) {
								JSONObject json_data = jsonObject
										.getJSONObject("data");
								String str = json_data
										.getString("attention_flg");
								// The local state changes only from the server's reply: "2" means
								// not followed, any other value means followed, and a failed
								// request leaves the button as it was.
								if ("2".equals(str)) {
									is_guanzhu = false;
								} else {
									is_guanzhu = true;
								}
								attention_status();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Turns is_guanzhu into the check mark's visibility and the button text: "已关注" (followed) or
	 * "关注Ta" (follow Ta).
	 */
	private void attention_status() {

		if (is_guanzhu) {
			is_attention.setVisibility(View.VISIBLE);
			attention_txt.setText("已关注");
		} else {
			is_attention.setVisibility(View.GONE);
			attention_txt.setText("关注Ta");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pre:
			this.closeActivity();
			break;
		case R.id.btn_next:// 跳转到 修改页面
			Intent UserEdit = new Intent(UserIndexActivity.this,
					UserEditActivity.class);
			// Started for a result so that onActivityResult can reload the profile when the edit
			// screen returns.
			intentToResult(UserEdit, USEREDIT_STATUS);

			break;
		case R.id.userindex1:
			// The chat branch reads getUserifno(), which stays null until the profile request has
			// succeeded; until then the tap does nothing.
			if (u_id.equals(UserUtil.getLoginUID())) {// 点击我的动态----我的主页
				Intent MyTrend = new Intent(UserIndexActivity.this,
						MyTrendActivity.class);
				MyTrend.putExtra("u_id", UserUtil.getLoginUID());
				intentTo(MyTrend);
			} else if (getUserifno() != null) {// 点击给他留言----Ta的主页
				Intent intent = new Intent();
				intent.setClass(UserIndexActivity.this, ChatActivity.class);
				intent.putExtra("chat_to_user_id", getUserifno().getU_access_id());
				intent.putExtra("chat_to_user_name", getUserifno().getU_name());
				intent.putExtra("chat_to_user_avatar", getUserifno().getU_avatar_path());
				intentTo(intent);
			}
			break;
		case R.id.userindex2:
			if (u_id.equals(UserUtil.getLoginUID())) {// 点击我的愿望----我的主页
				Intent MyWish = new Intent(UserIndexActivity.this,
						MyWishActivity.class);
				MyWish.putExtra("u_id", UserUtil.getLoginUID());
				intentTo(MyWish);
			} else {// 点击关注他----Ta的主页
				// On another user's page this row toggles the follow state through
				// operate_attention.
				operate_attention();
			}

			break;
		case R.id.userindex3:
			// On another user's page this row has no action.
			if (u_id.equals(UserUtil.getLoginUID())) {// 点击我的账户----我的主页
				Intent MyAccount = new Intent(UserIndexActivity.this,
						MyAccountActivity.class);
				intentTo(MyAccount);
			}

			break;
		case R.id.userindex4:
			// Rows 4 and 5 pass the viewed u_id in both modes, so the target screen shows that
			// user's data.
			Intent MyPostCard = new Intent(UserIndexActivity.this,
					MyPostCardActivity.class);
			MyPostCard.putExtra("u_id", u_id);
			intentTo(MyPostCard);
			break;
		case R.id.userindex5:
			Intent MyHelp = new Intent(UserIndexActivity.this,
					MyHelpActivity.class);
			MyHelp.putExtra("u_id", u_id);
			intentTo(MyHelp);
			break;
		case R.id.userindex6:
			if (u_id.equals(UserUtil.getLoginUID())) {// 点击设置----我的主页
				Intent Setting = new Intent(UserIndexActivity.this,
						SettingActivity.class);
				intentTo(Setting);
			} else {// 点击他的愿望----Ta的主页
				Intent user_wishs = new Intent(UserIndexActivity.this,
						MyWishActivity.class);
				user_wishs.putExtra("u_id", u_id);
				intentTo(user_wishs);
			}
			break;
		case R.id.myattention_right:
			// 关注列表：自己的为 1，Ta的为 3
			Intent MyAttention = new Intent(UserIndexActivity.this,
					MyAttentionActivity.class);
			MyAttention
					.putExtra("attention_type",
							u_id.equals(UserUtil.getLoginUID()) ? 1
									: 3);
			// look_u_id tells the list screen whose relations to show; attention_type picks the
			// list.
			MyAttention.putExtra("look_u_id", u_id);
			intentTo(MyAttention);
			break;
		case R.id.myattention_left:
			// 粉丝列表：自己的为 2，Ta的为 4
			Intent attentionme = new Intent(UserIndexActivity.this,
					MyAttentionActivity.class);
			attentionme.putExtra("attention_type",
					u_id.equals(UserUtil.getLoginUID()) ? 2
							: 4);
			attentionme.putExtra("look_u_id", u_id);
			intentTo(attentionme);
			break;

		default:
			break;
		}
	}

	@Override
	public void SetTagDone(List<String> listarr) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The profile is reloaded whatever resultCode the edit screen returns, including when it
		// is cancelled.
		switch (requestCode) {
		case USEREDIT_STATUS:
			getByCodeAndService();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posted so it runs after layout, when click_bottom.getHeight() is measured; it runs again
		// on every resume.
		click_bottom.post(new Runnable() {
			@Override
			public void run() {
				// Height left for the tags is screen minus bottom bar minus status bar, for
				// example 1920 − 150 − 75 = 1695 px.
				int height = GlobalData.SCREEN_HEIGHT
						- click_bottom.getHeight()
						- GlobalData.STATUS_BAR_HEIGHT;
				// The new params are built as RelativeLayout.LayoutParams, which assumes
				// scrolliew_tag's parent is a RelativeLayout.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						scrolliew_tag.getLayoutParams());
				lp.height = height;
				scrolliew_tag.setLayoutParams(lp);
			}
		});
	}
}
