/*
 * Lets the current user split a help request's bonus among the users loaded for it, in steps of 10
 * out of 100, and then sends that split to the server. onCreate finds the views, reads the help id
 * and prize text from the Intent, starts loading the user list into a HelpPrizePersonAdapter, and
 * builds two popups: a ten-option picker and a confirm sheet. Tapping a user opens the picker.
 * Choosing a step moves that amount between the shared bonusPool and the tapped AnswerModel held
 * in am. The confirm sheet opens only when the adapter's prizes add up to exactly 100, and its OK
 * button posts them as one prizeinfo string.
 */
package com.drarilia.ui.help;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.common.Messages;
import com.drarilia.model.AnswerModel;
import com.drarilia.ui.BaseActivity;
import com.drarilia.ui.help.adapter.HelpPrizePersonAdapter;
import com.drarilia.util.UserUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yj.http.EncryptRequestParams;
import com.yj.http.FirstCacheHandler;
import com.yj.http.HttpCacheUtil;
import com.yj.util.ToastUtils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the two header buttons and both confirm-sheet buttons in onClick, and taps on user rows
 * in onItemClick.
 */
public class HelpPrizeActivity extends BaseActivity implements View.OnClickListener ,AdapterView.OnItemClickListener{

	/**
	 * Keys for the Intent extras; both are read with getStringExtra, so callers must put them as
	 * strings.
	 */
	public static final String EXTRA_HELP_ID = "help_id";
	public static final String EXTRA_PRIZE_NUM = "prize_num";
	
	TextView help_prize_canel,help_prize_num,help_prize_sure,help_surepop_canel
	,help_surepop_sure;
	ListView help_prize_list;
	LinearLayout help_prize_root;
	LayoutInflater inflater;
	PopupWindow pop;
	PopupWindow surePop;
	String help_id=null,prize_num=null;
	HelpPrizePersonAdapter adapter;
	/**
	 * The ten picker options in layout order, so index i stands for the step (i+1)*10;
	 * initPrizeViews depends on this order.
	 */
	ArrayList<CheckedTextView> prizeList = new ArrayList<CheckedTextView>();
	/**
	 * The part of the 100 not yet given to any user; changeCurrPrize moves amounts between it and
	 * the selected row.
	 */
	private int bonusPool = 100;
	private int currentPrize = 0;//当前项奖金
	/**
	 * The row model last tapped in the list; changeCurrPrize writes the chosen step into it.
	 */
	AnswerModel am;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_prize);
		// findViews must come first because getDataFromIntent writes to help_prize_num, and
		// getDataFromIntent must precede initViews because getListData sends help_id.
		findViews();
		getDataFromIntent();
		initViews();
		// Both popups inflate against help_prize_root, so the views must already be found at this
		// point.
		initPop();
	}
	/**
	 * 得到传递的数据
	 */
	private void getDataFromIntent() {
		Intent intent = getIntent();
		help_id = intent.getStringExtra(EXTRA_HELP_ID);
		prize_num = intent.getStringExtra(EXTRA_PRIZE_NUM);
		help_prize_num.setText(prize_num + "￥");
	}
	private void initPop() {
		inflaterPrizeRatio();
		inflaterSureToSend();
	}
	/**
	 * 加载"确定"的对话框
	 */
	private void inflaterSureToSend() {
		// Relies on the inflater that inflaterPrizeRatio creates, which is why initPop calls that
		// method first.
		FrameLayout fl = (FrameLayout) inflater.inflate(R.layout.help_prize_surepop,
				help_prize_root, false);
		help_surepop_sure = (TextView) fl.findViewById(R.id.help_surepop_sure);
		help_surepop_canel = (TextView) fl.findViewById(R.id.help_surepop_canel);
		help_surepop_sure.setOnClickListener(this);
		help_surepop_canel.setOnClickListener(this);
		surePop = new PopupWindow(fl, ListPopupWindow.MATCH_PARENT,ListPopupWindow.MATCH_PARENT);
		surePop.setFocusable(true);
		surePop.setOutsideTouchable(true);
		// A background drawable is set so that outside touches and the back key can dismiss the
		// popup.
		surePop.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.common_conver)));
	}
	/**
	 * 添加奖金比例的弹出界面
	 */
	private void inflaterPrizeRatio() {
		if (inflater == null) {
			inflater = LayoutInflater.from(this);
		}
		LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.help_prize_pop,
				help_prize_root, false);
		initItem(ll);
		int width = getResources().getDimensionPixelSize(R.dimen.help_prize_pop_width);
		// Fixed width from resources and full height; onItemClick shows it against the right edge.
		pop = new PopupWindow(ll, width, ListPopupWindow.MATCH_PARENT);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.common_conver)));
		// Whether the picker closes after a choice or after an outside tap, the list is redrawn so
		// the tapped row shows its current prize.
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				adapter.notifyDataSetChanged();
			}
		});
	}
	private void initItem(LinearLayout ll) {
		// One shared listener serves all ten options and tells them apart by view id.
		PopClickLister c = new PopClickLister();
		CheckedTextView help_prize_tv0 = (CheckedTextView) ll.findViewById(R.id.help_prize_tv0);
		help_prize_tv0.setOnClickListener(c);
		CheckedTextView help_prize_tv1 = (CheckedTextView) ll.findViewById(R.id.help_prize_tv1);
		help_prize_tv1.setOnClickListener(c);
		CheckedTextView help_prize_tv2 = (CheckedTextView) ll.findViewById(R.id.help_prize_tv2);
		help_prize_tv2.setOnClickListener(c);
		CheckedTextView help_prize_tv3 = (CheckedTextView) ll.findViewById(R.id.help_prize_tv3);
		help_prize_tv3.setOnClickListener(c);
		CheckedTextView help_prize_tv4 = (CheckedTextView) ll.findViewById(R.id.help_prize_tv4);
		help_prize_tv4.setOnClickListener(c);
		CheckedTextView help_prize_tv5 = (CheckedTextView) ll.findViewById(R.id.help_prize_tv5);
		help_prize_tv5.setOnClickListener(c);
		CheckedTextView help_prize_tv6 = (CheckedTextView) ll.findViewById(R.id.help_prize_tv6);
		help_prize_tv6.setOnClickListener(c);
		CheckedTextView help_prize_tv7 = (CheckedTextView) ll.findViewById(R.id.help_prize_tv7);
		help_prize_tv7.setOnClickListener(c);
		CheckedTextView help_prize_tv8 = (CheckedTextView) ll.findViewById(R.id.help_prize_tv8);
		help_prize_tv8.setOnClickListener(c);
		CheckedTextView help_prize_tv9 = (CheckedTextView) ll.findViewById(R.id.help_prize_tv9);
		help_prize_tv9.setOnClickListener(c);
		// Cleared first so that rebuilding the picker never leaves stale views at the front of the
		// list.
		prizeList.clear();
		prizeList.add(help_prize_tv0);
		prizeList.add(help_prize_tv1);
		prizeList.add(help_prize_tv2);
		prizeList.add(help_prize_tv3);
		prizeList.add(help_prize_tv4);
		prizeList.add(help_prize_tv5);
		prizeList.add(help_prize_tv6);
		prizeList.add(help_prize_tv7);
		prizeList.add(help_prize_tv8);
		prizeList.add(help_prize_tv9);
	}
	/**
	 * 查找界面控件
	 */
	private void findViews() {
		help_prize_num = (TextView) findViewById(R.id.help_prize_num);
		help_prize_canel = (TextView) findViewById(R.id.help_prize_canel);
		help_prize_list = (ListView) findViewById(R.id.help_prize_list);
		help_prize_sure = (TextView) findViewById(R.id.help_prize_sure);
		help_prize_root = (LinearLayout) findViewById(R.id.help_prize_root);
	}
	private void initViews() {
		help_prize_canel.setOnClickListener(this);
		help_prize_sure.setOnClickListener(this);
		help_prize_num.setText(prize_num);
		initListView();
	}
	private void initListView() {
		help_prize_list.setOnItemClickListener(this);
		getListData();
	}
	/**
	 * Asks for the users of this help id. On code 0, Gson parses the data array into AnswerModels,
	 * and a new adapter replaces any earlier one.
	 */
	private void getListData() {
		EncryptRequestParams p  = new EncryptRequestParams();
		p.put("uh_id", help_id);
		p.put("u_id", UserUtil.getLoginUID());
		HttpCacheUtil.getDatafromUrl("http://api.service.example/api/help/view_rob_users", p.getRequestParams(),
				new FirstCacheHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						int  code = 0;
						try {
							code = response.getInt("code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Any non-zero code leaves adapter null, so getAllpay returns 0 and
						// confirming is refused with a toast.
						if(code == 0){
							try {
								JSONArray list = response.getJSONArray("data");
								Gson gson = new Gson();
								ArrayList<AnswerModel> tempList = gson.fromJson(list.toString(),
										new TypeToken<ArrayList<AnswerModel>>() {
								}.getType());
								adapter = new HelpPrizePersonAdapter(HelpPrizeActivity.this, tempList);
								help_prize_list.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.help_prize_canel:
			closeActivity();
			break;
		case R.id.help_prize_sure:
			// Only an exact total of 100 opens the confirm sheet. For example, 30+70 passes, while
			// 30+60 shows the toast.
			if(getAllpay() == 100){
				surePop.showAtLocation(help_prize_root, Gravity.BOTTOM, 0, 0);
			}else{
				ToastUtils.show("奖金没有完全发放 ");
			}
			break;
		case R.id.help_surepop_canel:
			surePop.dismiss();
			break;
		case R.id.help_surepop_sure:
			// Disabled before the request so a second tap cannot post the prizes twice; each
			// outcome toSendPrize handles enables it again.
			help_prize_sure.setEnabled(false);
			toSendPrize();
			surePop.dismiss();
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 // Keeps the tapped model and its prize so that the picker and changeCurrPrize work on
		 // this row.
		 am = (AnswerModel) adapter.getItem(position);
		 currentPrize = am.getPrize();
		initPrizeViews();
		int[] location = new int[2];
		// location[1] is the root's y position on screen, used as the picker's vertical offset.
		help_prize_root.getLocationOnScreen(location);
		pop.showAtLocation(help_prize_root, Gravity.RIGHT, 0, location[1]);
	}
	/**
	 * 修改奖金比例的界面
	 */
	private void initPrizeViews() {
		// An option shows only if it fits within the free pool plus what this user already holds.
		// Example: pool 40 and user at 30 gives a limit of 70, so 80 to 100 are hidden and
		// unchecked, and the 30 option is checked.
		for (int i = 0; i < prizeList.size(); i++) {
			// 不大于 bonusPool +currentPrize 才可以显示
			if((i+1)*10 >  bonusPool + currentPrize ){
				prizeList.get(i).setVisibility(View.INVISIBLE);
				prizeList.get(i).setChecked(false);
			}else if((i + 1)*10 ==  currentPrize){
				prizeList.get(i).setVisibility(View.VISIBLE);
				prizeList.get(i).setChecked(true);
			}else{
				prizeList.get(i).setVisibility(View.VISIBLE);
				prizeList.get(i).setChecked(false);
			}
		}
	}
	/**
	 * 发送奖金
	 */
	private void toSendPrize() {
	// Checks the total again; on a mismatch it shows the toast and enables the button without
	// sending.
	int resultPay = getAllpay();
	if(100 == resultPay){
				EncryptRequestParams p  = new EncryptRequestParams();
				p.put("u_id", UserUtil.getLoginUID());
				p.put("uh_id", help_id);
				String prizeinfo = "";
				// Builds one "u_id,share|" entry per row, with the prize divided by 100. For
				// example, user 7 at 30 and user 9 at 70 give "7,0.3|9,0.7|", with the trailing
				// bar kept.
				for (int i = 0; i < adapter.getCount(); i++) {
					AnswerModel am  = (AnswerModel) adapter.getItem(i);
					float prize = am.getPrize()/100.0f;
					prizeinfo += am.getU_id()+","+prize+"|";
				}
				p.put("prizeinfo", prizeinfo);
				HttpCacheUtil.getDatafromUrl("http://api.service.example/api/help/send_prize", p.getRequestParams(),
						new FirstCacheHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									JSONObject response) {
								help_prize_sure.setEnabled(true);
								int code = 0;
								try {
									code = response.getInt("code");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Code 0 shows the success toast and closes the screen, code 1
								// shows the server's message, and any other code only enables the
								// button again.
								if (code == 0) {
									ToastUtils.show(getApplicationContext(), Messages.HELP_SEND_SUCCESS);
							    	closeActivity();
								}else if(code == 1){
									String message = null;
									try {
										message = response.getString("message");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									ToastUtils.show(getApplicationContext(), message);
								}
							}
							@Override
							public void onFinish() {
								super.onFinish();
								// A failed or unreadable reply leaves the button usable for another try.
								help_prize_sure.setEnabled(true);
							}
						});
			}else{
				ToastUtils.show("奖金没有完全发放 ");
				help_prize_sure.setEnabled(true);
			}
	}
	/**
	 * 得到总共的奖金数目
	 */
	private int getAllpay() {
		int resultPay = 0;
		// 列表数据尚未加载
		if (adapter == null) {
			return resultPay;
		}
		// Adds up the raw prize of every row, on the same scale as the pool's starting 100.
		for (int i = 0; i < adapter.getCount(); i++) {
			AnswerModel am  = (AnswerModel) adapter.getItem(i);
			int myP = am.getPrize();
			resultPay += myP;
		}
		return resultPay;
	}

	/** 
	* 设置奖金事件监听 
	*/
	class PopClickLister implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.help_prize_tv0:
				changeCurrPrize(10);
				break;
			case R.id.help_prize_tv1:
				changeCurrPrize(20);
				break;
			case R.id.help_prize_tv2:
				changeCurrPrize(30);
				break;
			case R.id.help_prize_tv3:
				changeCurrPrize(40);
				break;
			case R.id.help_prize_tv4:
				changeCurrPrize(50);
				break;
			case R.id.help_prize_tv5:
				changeCurrPrize(60);
				break;
			case R.id.help_prize_tv6:
				changeCurrPrize(70);
				break;
			case R.id.help_prize_tv7:
				changeCurrPrize(80);
				break;
			case R.id.help_prize_tv8:
				changeCurrPrize(90);
				break;
			case R.id.help_prize_tv9:
				changeCurrPrize(100);
				break;
			default:
				break;
			}
			pop.dismiss();
		}
		/**
		 * 每次改变,先把上一次的奖金加进去
		 */
		private void changeCurrPrize(int prize) {
			// Example: with pool 40 and user at 30, picking 50 sets the pool to 40+30-50=20.
			// Picking 10 instead sets it to 60.
			bonusPool = bonusPool + currentPrize - prize;
			currentPrize = prize;
			// Writes into am, the row model taken from the adapter in onItemClick, so that
			// getAllpay counts the new value.
			am.setPrize(currentPrize);
			initPrizeViews();
		}
		
	}
}
