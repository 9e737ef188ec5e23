/*
 * Full-screen launch screen that warms the image cache and then routes to the right first screen.
 * On create it preloads card images, taking them from the local postcard table when that holds
 * more than two cards and otherwise fetching cards from the server, storing them and then
 * preloading. Routing waits 1500 ms through MyHandler, or waits until Ignore is tapped if the SD
 * card is nearly full. Registered users go to MainActivity, users whose stored first-open version
 * matches the app go to login or main, and all others go to the guide.
 */
package com.drarilia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.common.GlobalData;
import com.drarilia.db.dao.PostcardDAO;
import com.drarilia.model.PostcardModel;
import com.drarilia.model.PostcardShowModel;
import com.drarilia.sp.UserSPManager;
import com.drarilia.ui.common.MainActivity;
import com.drarilia.ui.login.LoginActivity;
import com.drarilia.util.UserUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yj.http.EncryptRequestParams;
import com.yj.http.FirstCacheHandler;
import com.yj.http.HttpCacheUtil;
import com.yj.util.ImageLoadUtil;
import com.yj.util.QiniuUtil;
import com.yj.util.SDUtil;
import com.yj.util.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

	/**
	 * Message id of the delayed routing step. onDestroy removes any pending one, so a finished
	 * splash never routes.
	 */
	private static final int C_OK = 2000;
	RelativeLayout splash_root;
	LayoutInflater inflater;
	MyHandler myhandler;
	PopupWindow pop;
	/**
	 * Captures the full generic type, so Gson builds PostcardShowModel elements instead of plain
	 * maps.
	 */
	Type postcardListType = new TypeToken<ArrayList<PostcardShowModel>>() {
	}.getType();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏显示
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		splash_root = (RelativeLayout) findViewById(R.id.splash_root);
		//提前加载卡片照片
		advancePhotos();
		
		myhandler = new MyHandler();

		// When the card is nearly full, no delay is queued here, and routing starts only once
		// Ignore is tapped in the popup.
		if (SDUtil.isSDCardFull()) {
			pop("你的sd卡剩余空间小于10MB ，建议你退出并清理SD空间");
		} else {
			myhandler.sendEmptyMessageDelayed(C_OK, 1500);
		}
		
	}

	private void advancePhotos() {
		
		PostcardDAO dao=PostcardDAO.getInstance(this);
		ArrayList<PostcardModel> list=dao.getPostcard();
		ArrayList<String> pathes=getPathes(list);
		// Example: three stored cards are preloaded locally, while zero, one or two trigger a
		// server fetch instead. The paths are built in both cases but used only in the first.
		if(list.size()>2){
			ImageLoadUtil.advanceLoad(pathes);
		}else{
			advancePostCard();
		}
		
	}

	private ArrayList<String> getPathes(ArrayList<PostcardModel> list) {
		ArrayList<String> pathes=new ArrayList<>();
		for(int i=0;i<list.size();i++){
			// Builds one sized image URL per card, in list order, at screen width by full-screen
			// card height.
			pathes.add(QiniuUtil.getImageUrl(list.get(i).getP_image_path(),GlobalData.SCREEN_WIDTH,GlobalData.FULL_SCREEN_CARD_HEIGHT));
		}
		return pathes;
	}

	private void advancePostCard() {
			String myId= UserUtil.getLoginUID();
			EncryptRequestParams p=new EncryptRequestParams();
			p.put("u_id", myId);
			HttpCacheUtil.getDatafromUrl("http://api.postcards.example/api/postcard/read_postcard", p.getRequestParams(), new FirstCacheHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					int code;
					try {
						// A response with no readable code falls back to 10000, which is non-zero,
						// so nothing is parsed.
						code = response.getInt("code");
					} catch (JSONException e1) {
						e1.printStackTrace();
						code=10000;
					}
					if(code==0){
						//解析数据
						try {
							JSONArray data=response.getJSONArray("data");
							Gson gson=new Gson();
							// Each PostcardShowModel is stored whole, and only its cardinfo part
							// feeds the image URLs.
							ArrayList<PostcardShowModel> tempList=gson.fromJson(data.toString(), SplashActivity.this.postcardListType);
							PostcardDAO dao=PostcardDAO.getInstance(SplashActivity.this);
							dao.insertPostcardInfo(tempList);
							ArrayList<PostcardModel> tempCardList=new ArrayList<>();
							for(int i=0;i<tempList.size();i++){
								tempCardList.add(tempList.get(i).getCardinfo());
							}
							ArrayList<String> pathes=getPathes(tempCardList);
							ImageLoadUtil.advanceLoad(pathes);
							// A missing or malformed data array is only logged, so nothing is
							// stored or preloaded.
							return;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					
				}
			});
	}

	private void pop(String msg) {
		inflater = LayoutInflater.from(this);
		// Inflated against splash_root without attaching, so the root only supplies the layout
		// parameters.
		View popView = inflater.inflate(R.layout.common_update, splash_root,
				false);
		TextView common_update_text = (TextView) popView
				.findViewById(R.id.common_update_text);
		Button common_button_above = (Button) popView
				.findViewById(R.id.common_button_above);
		Button common_button_update = (Button) popView
				.findViewById(R.id.common_button_update);

		common_update_text.setText(msg);
		common_button_above.setText("忽略");
		common_button_update.setText("退出");
		common_button_above.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignore closes the popup and restarts the same 1500 ms routing delay.
				pop.dismiss();
				myhandler.sendEmptyMessageDelayed(C_OK, 1500);
			}
		});
		common_button_update.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		pop = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		pop.setOutsideTouchable(false);
		pop.showAtLocation(splash_root, Gravity.CENTER, 0, 0);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving before the delay ends (back, or Exit on the popup) cancels the routing.
		myhandler.removeMessages(C_OK);
		if (pop != null) {
			pop.dismiss();
		}
	}

	class MyHandler extends Handler {
		int i = 0;

		/**
		 * Built on the main thread in onCreate, so this constructor binds the handler to the main
		 * looper and routing runs on the UI thread.
		 */
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case C_OK:
				// 已注册开的是主界面,否则第一次打开开的是引导
				if (UserUtil.isRegister()) {
					// finish() is requested first, then intentTo starts the next screen and sets
					// the slide animation.
					SplashActivity.this.finish();
					SplashActivity.this.intentTo(new Intent(SplashActivity.this,
							MainActivity.class));
				} else {
					// Example: a stored version that differs from GlobalData.APP_VERSION takes the
					// guide branch. A matching one goes to login when no login uid is kept, and to
					// main otherwise.
					String oldVersion = UserSPManager.getVlaueByKey(UserSPManager.ISFIRSTOPEN);
					if(!"".equals(oldVersion) && oldVersion.equals(GlobalData.APP_VERSION)){ //非第一次打开应用
						finish();
						if(StringUtil.isEmpty(UserUtil.getLoginUID())){
							intentTo(new Intent(SplashActivity.this, LoginActivity.class));
						}else{
							intentTo(new Intent(SplashActivity.this, MainActivity.class));
						}
					}else{ //第一次打开或版本有过升级
						SplashActivity.this.finish();
						SplashActivity.this.intentTo(new Intent(SplashActivity.this,
								GuideManagerActivity.class));
					}
				}
				break;
			default:
				break;
			}
		}

	}
}
