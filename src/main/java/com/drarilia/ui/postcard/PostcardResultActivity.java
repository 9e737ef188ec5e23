/*
 * Shows the photos passed in by the intent in an animated grid and lets the user remove them in
 * edit mode. On confirm it compresses each photo to a temp file, uploads the files through the
 * storage upload helper, and posts the returned names with each photo's timestamp and coordinates
 * to the app server. The postcard ids the server returns are joined with commas to build the link
 * shared on the one channel picked from four toggles; with no channel picked the screen closes at
 * once. While an upload runs, the visible progress bar acts as a busy flag that blocks every
 * click. Share results come through the share listener or, for two channels, as messages to a
 * static handler; a failed share opens a full-screen popup offering retry or close.
 */
package com.drarilia.ui.postcard;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilia.R;
import com.drarilia.common.Constant;
import com.drarilia.common.GlobalData;
import com.drarilia.common.Messages;
import com.drarilia.model.LocalPhotoModel;
import com.drarilia.model.PostcardModel;
import com.drarilia.ui.BaseActivity;
import com.drarilia.ui.postcard.adapter.CardResultAdapter;
import com.drarilia.util.QiniuFileUpload;
import com.drarilia.util.UMShareUtils;
import com.drarilia.util.UserUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.yj.http.EncryptRequestParams;
import com.yj.http.FirstCacheHandler;
import com.yj.http.HttpCacheUtil;
import com.yj.util.ImageUtil;
import com.yj.util.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择完图片后的效果图以及上传七牛 分享界面
 */
public class PostcardResultActivity extends BaseActivity implements
		View.OnClickListener {
	RelativeLayout viewroot;
	TextView btn_pre;
	TextView btn_next;
	TextView title;
	FrameLayout common_head;
	
	GridView postcard_result_gv;
	
	TextView postcard_result_sure;
	LinearLayout shared_ll;
	FrameLayout shared_friend_fl;
	FrameLayout shared_wx_fl;
	FrameLayout shared_wb_fl;
	FrameLayout shared_qzone_fl;
	ImageView shared_friend_iv;
	ImageView shared_wx_iv;
	ImageView shared_wb_iv;
	ImageView shared_qzone_iv;
	TextView shared_friend_tv;
	TextView shared_wx_tv;
	TextView shared_wb_tv;
	TextView shared_qzone_tv;
	ProgressBar postcard_result_pro;

	public static final String EXTRA_BUNDLE = "bundle";
	public static final String EXTRA_LISTS = "lists";
	CardResultAdapter adapter;
	ArrayList<LocalPhotoModel> lists;
	/**
	 * The chosen share channel. It starts at the first toggle, and tapping a selected toggle again
	 * sets none, so at most one channel is ever selected.
	 */
	Shared share = Shared.friend;
	/**
	 * Compressed copies of the photos, each at the same index as its photo in lists when the
	 * upload starts.
	 */
	File[] files;
	/**
	 * Comma-joined postcard ids from the last successful server response. The retry button reads
	 * it again to share the same postcards.
	 */
	StringBuffer pid_sb;

	/**
	 * Public and static, so it is visible outside this screen and outlives it. It is only ever set
	 * to true here, when the flow finishes through sharing or the popup's close; nothing here
	 * resets it.
	 */
	public static boolean isSuccess = false;

	TextView postcard_result_share_fail_retry;
	TextView postcard_result_share_fail_close;
	PopupWindow pop;
	/**
	 * Set only for the two channels whose results may arrive as SharedHandler messages; the
	 * handler ignores every message while this is false.
	 */
	boolean isMyShared = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postcard_result);
		findViews();
		// Assigns a handler that weakly references this screen to the static field of the same
		// name as the nested class, so posted results reach the current screen without keeping it
		// alive.
		SharedHandler = new SharedHandler(this);
		getIntentData();
		// initViews builds the grid from lists, so getIntentData must run first.
		initViews();
	}

	private void getIntentData() {
		Bundle b = getIntent().getBundleExtra(EXTRA_BUNDLE);
		// Expects the photo list under EXTRA_LISTS inside the EXTRA_BUNDLE bundle of the intent; a
		// missing list counts as an empty one.
		lists = (ArrayList<LocalPhotoModel>) b.get(EXTRA_LISTS);
		if (lists == null)
			lists = new ArrayList<LocalPhotoModel>();
	}

	private void findViews() {
		viewroot = (RelativeLayout) findViewById(R.id.viewroot);
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		btn_next = (TextView) findViewById(R.id.btn_next);
		title = (TextView) findViewById(R.id.title);
		common_head = (FrameLayout) findViewById(R.id.common_head);
		postcard_result_gv = (GridView) findViewById(R.id.postcard_result_gv);
		postcard_result_sure = (TextView) findViewById(R.id.postcard_result_sure);
		shared_ll = (LinearLayout) findViewById(R.id.shared_ll);
		shared_friend_fl = (FrameLayout) findViewById(R.id.shared_friend_fl);
		shared_wx_fl = (FrameLayout) findViewById(R.id.shared_wx_fl);
		shared_wb_fl = (FrameLayout) findViewById(R.id.shared_wb_fl);
		shared_qzone_fl = (FrameLayout) findViewById(R.id.shared_qzone_fl);
		shared_friend_iv = (ImageView) findViewById(R.id.shared_friend_iv);
		shared_wx_iv = (ImageView) findViewById(R.id.shared_wx_iv);
		shared_wb_iv = (ImageView) findViewById(R.id.shared_wb_iv);
		shared_qzone_iv = (ImageView) findViewById(R.id.shared_qzone_iv);
		shared_friend_tv = (TextView) findViewById(R.id.shared_friend_tv);
		shared_wx_tv = (TextView) findViewById(R.id.shared_wx_tv);
		shared_wb_tv = (TextView) findViewById(R.id.shared_wb_tv);
		shared_qzone_tv = (TextView) findViewById(R.id.shared_qzone_tv);
		postcard_result_pro = (ProgressBar) findViewById(R.id.postcard_result_pro);
	}

	private void initViews() {
		btn_next.setText("编辑");
		title.setText("发送分享到");
		btn_next.setOnClickListener(this);
		btn_pre.setOnClickListener(this);
		postcard_result_sure.setOnClickListener(this);
		shared_friend_fl.setOnClickListener(this);
		shared_wx_fl.setOnClickListener(this);
		shared_wb_fl.setOnClickListener(this);
		shared_qzone_fl.setOnClickListener(this);
		initGv();
		showChoose();
		initSharedPop();
	}
	
	
	private void initSharedPop(){
		// Inflated against viewroot without attaching it, so the layout params resolve but the
		// view only appears inside the popup.
		View view=LayoutInflater.from(this).inflate(R.layout.postcard_result_share_fail, viewroot,false);
		postcard_result_share_fail_retry=(TextView) view.findViewById(R.id.postcard_result_share_fail_retry);
		postcard_result_share_fail_close=(TextView) view.findViewById(R.id.postcard_result_share_fail_close);
		postcard_result_share_fail_retry.setOnClickListener(this);
		postcard_result_share_fail_close.setOnClickListener(this);
		// Focusable full-screen popup; the cover-colored background set next fills the screen
		// behind the dialog content.
		pop=new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		ColorDrawable cd=new ColorDrawable(getResources().getColor(R.color.common_conver));
		pop.setBackgroundDrawable(cd);
	}

	private void initGv() {
		// The adapter always exists, since the buttons use it. With an empty list the grid gets no
		// adapter, layout animation or item listener.
		adapter = new CardResultAdapter(this, lists);
		if (lists != null && lists.size() > 0) {
			postcard_result_gv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			// Each grid child plays this animation in normal order, and each item starts 10% of
			// the animation's duration after the one before it.
			Animation animation = AnimationUtils.loadAnimation(PostcardResultActivity.this,  
                    R.anim.photo_layout_anim); 
            layoutAnimController = new LayoutAnimationController(animation);
            layoutAnimController.setOrder(LayoutAnimationController.ORDER_NORMAL);
            layoutAnimController.setDelay(0.1f);
            postcard_result_gv.setLayoutAnimation(layoutAnimController);
			postcard_result_gv
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Removing only works in edit mode and, like every click, not while an
							// upload runs. It removes from lists, which is what the upload later
							// reads, so deleted photos are not sent.
							if(postcard_result_pro.getVisibility()==View.VISIBLE)return;
							if(adapter.isComp()){
								// 点击后删除此项
								LocalPhotoModel lpm = (LocalPhotoModel) adapter
										.getItem(position);
								lists.remove(lpm);
								adapter.notifyDataSetChanged();
							}
						}
					});
		}
	}
	
	LayoutAnimationController layoutAnimController;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.clearListView();
	}

	@Override
	public void onClick(View v) {
		// A visible progress bar means an upload is running, so every click, including back and
		// the popup buttons, is ignored until the bar is hidden again.
		if(postcard_result_pro.getVisibility()==View.VISIBLE)return;
		switch (v.getId()) {
		case R.id.btn_pre:
			closeActivity();
			break;
		case R.id.btn_next:
			// Toggles edit mode; the label always names the action the next tap will perform.
			if (adapter.isComp()) {
				adapter.finishCompile();
				btn_next.setText("编辑");
			} else {
				adapter.toCompile();
				btn_next.setText("完成");
			}
			adapter.notifyDataSetChanged();
			// Replays the layout animation only when entering edit mode, and posts it so it runs
			// after the grid has laid out the changed adapter data.
			if(adapter.isComp()){
				postcard_result_gv.post(new Runnable() {
					
					@Override
					public void run() {
						postcard_result_gv.startLayoutAnimation();
					}
				});
				
			}
			break;
		case R.id.postcard_result_sure:
			// Confirm forces edit mode, disables itself and shows the progress bar before
			// uploading. Every failure path below re-enables it and hides the bar, while success
			// leaves it disabled.
			adapter.toCompile();
			btn_next.setText("完成");
			postcard_result_sure.setEnabled(false);
			postcard_result_pro.setVisibility(View.VISIBLE);
			uploadQiniuAndService();
			break;
		case R.id.shared_friend_fl:
			// Each toggle selects its own channel, or clears the choice if that channel was
			// already selected.
			if (share == Shared.friend)
				share = Shared.none;
			else
				share = Shared.friend;
			showChoose();
			break;
		case R.id.shared_wx_fl:
			if (share == Shared.wx)
				share = Shared.none;
			else
				share = Shared.wx;
			showChoose();
			break;
		case R.id.shared_wb_fl:
			if (share == Shared.wb)
				share = Shared.none;
			else
				share = Shared.wb;
			showChoose();
			break;
		case R.id.shared_qzone_fl:
			if (share == Shared.qzone)
				share = Shared.none;
			else
				share = Shared.qzone;
			showChoose();
			break;
		case R.id.postcard_result_share_fail_retry:
			// Shares again with the ids from the last upload; the photos are not uploaded a second
			// time.
			toShared(pid_sb.toString());
			pop.dismiss();
			break;
		case R.id.postcard_result_share_fail_close:
			pop.dismiss();
			closeToCard();
			break;
		default:
			break;
		}
	}

	/**
	 * 选择分享什么类型
	 */
	private void showChoose() {
		// Every case sets all four frames and all four check images, so the views always mirror
		// share exactly.
		switch (share) {
		case friend:
			shared_friend_fl.setSelected(true);
			shared_wx_fl.setSelected(false);
			shared_wb_fl.setSelected(false);
			shared_qzone_fl.setSelected(false);
			shared_friend_iv.setVisibility(View.VISIBLE);
			shared_wx_iv.setVisibility(View.INVISIBLE);
			shared_wb_iv.setVisibility(View.INVISIBLE);
			shared_qzone_iv.setVisibility(View.INVISIBLE);
			break;
		case wx:
			shared_wx_fl.setSelected(true);
			shared_friend_fl.setSelected(false);
			shared_wb_fl.setSelected(false);
			shared_qzone_fl.setSelected(false);
			shared_friend_iv.setVisibility(View.INVISIBLE);
			shared_wx_iv.setVisibility(View.VISIBLE);
			shared_wb_iv.setVisibility(View.INVISIBLE);
			shared_qzone_iv.setVisibility(View.INVISIBLE);
			break;
		case wb:
			shared_wb_fl.setSelected(true);
			shared_friend_fl.setSelected(false);
			shared_wx_fl.setSelected(false);
			shared_qzone_fl.setSelected(false);
			shared_friend_iv.setVisibility(View.INVISIBLE);
			shared_wx_iv.setVisibility(View.INVISIBLE);
			shared_wb_iv.setVisibility(View.VISIBLE);
			shared_qzone_iv.setVisibility(View.INVISIBLE);
			break;
		case qzone:
			shared_qzone_fl.setSelected(true);
			shared_friend_fl.setSelected(false);
			shared_wx_fl.setSelected(false);
			shared_wb_fl.setSelected(false);
			shared_friend_iv.setVisibility(View.INVISIBLE);
			shared_wx_iv.setVisibility(View.INVISIBLE);
			shared_wb_iv.setVisibility(View.INVISIBLE);
			shared_qzone_iv.setVisibility(View.VISIBLE);
			break;
		case none:
			shared_friend_fl.setSelected(false);
			shared_wx_fl.setSelected(false);
			shared_wb_fl.setSelected(false);
			shared_qzone_fl.setSelected(false);
			shared_friend_iv.setVisibility(View.INVISIBLE);
			shared_wx_iv.setVisibility(View.INVISIBLE);
			shared_wb_iv.setVisibility(View.INVISIBLE);
			shared_qzone_iv.setVisibility(View.INVISIBLE);
			break;
		}

	}

	/**
	 * 上传到七牛，然后上传到应用服务器
	 */
	private void uploadQiniuAndService() {
		// An empty list is not uploaded: the user is told, and the screen closes without setting
		// isSuccess.
		if (lists.size() > 0) {
			getNewCompressFiles();
			// uploadToService pairs name i with lists.get(i), so the success callback's names must
			// come back in the same order as files.
			new QiniuFileUpload("postcard", files,
					new QiniuFileUpload.UploadHandler() {
						@Override
						public void onSuccess(String[] fileNames) {
							uploadToService(fileNames);
						}

						@Override
						public void onFailure() {
							ToastUtils.show("上传失败");
							postcard_result_sure.setEnabled(true);
							postcard_result_pro.setVisibility(View.GONE);
						}
					}).startUpload();
		} else {
			ToastUtils.show("请选择明信片");
			closeActivity();
		}
	}

	/**
	 * 获取新压缩的文件
	 */
	private void getNewCompressFiles() {
		// 获得新的压缩文件
		files = new File[lists.size()];
		for (int i = 0; i < lists.size(); i++) {
			// The path is the millisecond clock followed by the absolute value of a random int, so
			// two photos compressed in the same millisecond still get different names.
			String targetPath = Constant.SDCARD_PATH_TEMP + "/"
					+ System.currentTimeMillis() + Math.abs(new Random().nextInt());
			// Scales each photo to fit 1080 by 1920 and writes it to its target path; the returned
			// file goes into the same index as its photo.
			File targetFile = ImageUtil.getCompressImage(this, lists.get(i)
					.getPath(), 1080, 1920, targetPath);
			files[i] = targetFile;
		}
	}

	/**
	 * 上传到此应用服务器
	 * 
	 * @param fileNames
	 */
	private void uploadToService(String[] fileNames) {
		StringBuffer sb = new StringBuffer();
		// Builds one record per uploaded name as name,timestamp,longitude,latitude followed by a
		// bar, with missing coordinates left empty. For example, two photos where the second has
		// no location give a,t1,x,y|b,t2,,|.
		for (int i = 0; i < fileNames.length; i++) {
			String longitude;
			if(lists.get(i).getLongitude()==null){
				longitude="";
			}else{
				longitude=lists.get(i).getLongitude();
			}
			String latitude;
			if(lists.get(i).getLatitude()==null){
				latitude="";
			}else{
				latitude=lists.get(i).getLatitude();
			}
			
			sb.append(fileNames[i] + "," + lists.get(i).getPhpTimeStamp() + ","
					+ longitude + "," + latitude + "|");
		}
		EncryptRequestParams p = new EncryptRequestParams();
		// The logged-in user id and the record string go into the encrypting params wrapper as the
		// request's only two fields.
		p.put("u_id", UserUtil.getLoginUID());
		p.put("imageinfostr", sb.toString());
		HttpCacheUtil.getDatafromUrl("http://api.travelapp.example/api/postcard/add_postcard", p.getRequestParams(),
				new FirstCacheHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// code stays -1 when the response has no readable code, which sends it to
						// the error branch.
						int code = -1;
						try {
							code = response.getInt("code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (code == 0) {
							Gson gson = new Gson();
							Type type = new TypeToken<ArrayList<PostcardModel>>() {
							}.getType();
							JSONArray jsa = null;
							try {
								jsa = response.getJSONArray("data");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							ArrayList<PostcardModel> list = gson.fromJson(jsa.toString(), type);
							// Joins the returned ids with commas and no leading separator, so ids
							// 7, 9 and 12 give 7,9,12. The string is kept for a retry and becomes
							// the p_id query of the share link.
							pid_sb=new StringBuffer();
							for (int i = 0; i < list.size(); i++) {
								if(i!=0)
								pid_sb.append(",");
								pid_sb.append(list.get(i).getP_id());
							}
							ToastUtils.show(GlobalData.mContext, Messages.MINE_UPLOAD_SUCCESS);
							// Only the progress bar is hidden here; confirm stays disabled, so the
							// same postcards cannot be submitted twice.
							postcard_result_pro.setVisibility(View.GONE);
							// With no channel chosen this goes straight to closing with success.
							toShared(pid_sb.toString());
						} else {
							try {
								ToastUtils.show(response.getString("message"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							postcard_result_sure.setEnabled(true);
							postcard_result_pro.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						ToastUtils.show("上传失败");
						postcard_result_sure.setEnabled(true);
						postcard_result_pro.setVisibility(View.GONE);
					}
				});
	}
	
	String sharedTitle="我的旅途分享 —— 哒哒旅行";
	String sharedContent="我分享了我的旅途见闻，快来看看吧（分享自@哒哒旅行App）";
	
	/**
	 * 分享
	 * @param pidS
	 */
	private void toShared(String pidS){
		// friend and wx set isMyShared because their results may come back as SharedHandler
		// messages; all four channels also get the same share listener.
		switch (share) {
		case friend:
			isMyShared = true;
			UMShareUtils.sharedToFriend(this,
					sharedTitle,
					sharedContent,
					getSharedUrl(pidS), null, R.drawable.postcard_upload_share,
					getSnsListener());
			break;
		case wx:
			isMyShared = true;
			UMShareUtils.sharedToWx(this,
					sharedTitle,
					sharedContent,
					getSharedUrl(pidS), null, R.drawable.postcard_upload_share,
					getSnsListener());
			break;
		case wb:
			UMShareUtils.sharedToWB(this,
					sharedTitle,
					sharedContent,
					getSharedUrl(pidS), null, R.drawable.postcard_upload_share,
					getSnsListener());
			break;
		case qzone:
			UMShareUtils.sharedToQZone(this,
					sharedTitle,
					sharedContent,
					getSharedUrl(pidS), null, R.drawable.postcard_upload_share,
					getSnsListener());
			break;
		case none:
			// No channel chosen: the upload alone counts as success, and the screen closes.
			closeToCard();
			break;
		}
	}

	private String getSharedUrl(String pidS) {
		// With no photos there is nothing to link to, so the link is null.
		if (lists.size() == 0)
			return null;
		return "http://wap.travelapp.example/wap/postcard/view_list_postcard?p_id="
				+ pidS;
	}

	private void closeToCard() {
		// Marks the flow as finished before the screen closes.
		isSuccess = true;
		closeActivity();
	}

	private SocializeListeners.SnsPostListener getSnsListener() {
		return new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA media, int eCode,
					SocializeEntity entity) {
				// Only result code 200 counts as success; any other code opens the retry popup.
				if (eCode == 200)
					toSharedSuccess();
				else
					toSharedFail();
			}
		};
	}

	private void toSharedSuccess() {
		Toast.makeText(GlobalData.mContext, Messages.MINE_SHARED_SUCCESS,
				Toast.LENGTH_SHORT).show();
		closeToCard();
	}

	private void toSharedFail() {
		// Shows the retry/close popup over the whole screen. Retry shares the same ids again, and
		// close ends the flow as a success.
		pop.showAtLocation(viewroot, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Public and static, so any class can post to it without a reference to the activity; each new
	 * instance of this screen replaces it.
	 */
	public static Handler SharedHandler;

	enum Shared {
		friend, wx, wb, qzone, none;
	}

	/**
	 * Message codes read by SharedHandler; a cancel is handled the same way as a failure.
	 */
	public static final int WXSHARED_SUCCESS = 0;
	public static final int WXSHARED_CANCEL = 1;
	public static final int WXSHARED_FAIL = 2;

	static class SharedHandler extends Handler {
		/**
		 * Weak, so a queued message cannot keep a closed screen alive.
		 */
		WeakReference<PostcardResultActivity> praR;

		public SharedHandler(PostcardResultActivity pra) {
			praR = new WeakReference<PostcardResultActivity>(pra);
		}

		@Override
		public void handleMessage(Message msg) {
			// Drops the message when the screen has been collected or when the current share was
			// not started on a channel that reports through messages.
			if (praR.get() == null || !praR.get().isMyShared)
				return;
			switch (msg.what) {
			case WXSHARED_SUCCESS:
				praR.get().toSharedSuccess();
				break;
			case WXSHARED_FAIL:
				praR.get().toSharedFail();
				break;
			case WXSHARED_CANCEL:
				praR.get().toSharedFail();
				break;
			}
		}
	}

}
