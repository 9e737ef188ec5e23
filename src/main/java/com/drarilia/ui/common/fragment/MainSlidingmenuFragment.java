/*
 * Builds a side menu with three checkable entries where only one is checked at a time, two entries
 * with unread-count badges, and an exit entry. A click on a checkable entry updates the checked
 * state through changeMenu and then calls the Skip listener set by the host, if there is one.
 * Message and notify clicks only call the listener. changeMessageIcon and changeNotifyIcon set the
 * badge counts and do nothing until onCreateView has bound the views. Exit asks for confirmation
 * and then runs logout, and getInstance keeps one shared fragment in a static field.
 */
package com.drarilia.ui.common.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.sp.UserSPManager;
import com.drarilia.ui.BaseActivity;
import com.drarilia.ui.login.LoginActivity;
import com.drarilia.util.JpushUtil;
import com.yj.chat.imbase.IMMain;

public class MainSlidingmenuFragment extends Fragment implements View.OnClickListener {
	/**
	 * Menu ids used by changeMenu are POSTCARD 0, PERSONAL 1 and HELP 2; any other value leaves
	 * the checked states unchanged.
	 */
	public static final int POSTCARD = 0;
	public static final int PERSONAL = POSTCARD + 1;
	public static final int HELP = PERSONAL + 1;

	CheckedTextView common_main_menu_recourse, common_main_menu_postcard, common_main_menu_personal;
	/**
	 * Receives menu navigation. It may be null, and then clicks only change which entry is
	 * checked.
	 */
	Skip skip;
	TextView common_main_menu_message, common_main_menu_exit, common_main_menu_message_num;
	 View view;
	/**
	 * Set once by getInstance and not cleared in this class, so every call returns the same
	 * fragment object.
	 */
	private static MainSlidingmenuFragment instance;
	TextView common_main_menu_notify, common_main_menu_notify_num;

	public void setSkip(Skip skip) {
		this.skip = skip;
	}

	public static MainSlidingmenuFragment getInstance() {
		if (instance == null) {
			instance = new MainSlidingmenuFragment();
		}
		return instance;
	}

	/**
	 * Hides the message badge for a count of zero or less, otherwise shows the count. Before
	 * onCreateView the badge is null and the call is ignored. INVISIBLE keeps the badge's layout
	 * space, so nearby views do not shift.
	 */
	public void changeMessageIcon(int num) {
		if (common_main_menu_message_num != null) {
			if (num <= 0) {
				common_main_menu_message_num.setVisibility(View.INVISIBLE);
			} else {
				String showN = getShowString(num);
				common_main_menu_message_num.setText(showN);
				common_main_menu_message_num.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Follows the same rules as changeMessageIcon, applied to the notify badge.
	 */
	public void changeNotifyIcon(int num) {
		if (common_main_menu_notify_num != null) {
			if (num <= 0) {
				common_main_menu_notify_num.setVisibility(View.INVISIBLE);
			} else {
				String showN = getShowString(num);
				common_main_menu_notify_num.setText(showN);
				common_main_menu_notify_num.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Counts above 99 collapse to "..." to keep the badge short, so 150 becomes "..." and 7
	 * becomes "7". Zero or less gives an empty string, which the callers never reach because they
	 * hide the badge instead.
	 */
	private String getShowString(int i) {
		if (i > 99) {
			return "...";
		} else if (i > 0) {
			return "" + i;
		} else {
			return "";
		}

	}
	
	/**
	 * Checks one of the three entries and clears the other two. It must run after onCreateView,
	 * because the entries are only bound there.
	 */
	public void changeMenu(int value){
		switch (value) {
		case POSTCARD:
			common_main_menu_postcard.setChecked(true);
			common_main_menu_personal.setChecked(false);
			common_main_menu_recourse.setChecked(false);
			
			break;
		case PERSONAL:
			common_main_menu_personal.setChecked(true);
			common_main_menu_postcard.setChecked(false);
			common_main_menu_recourse.setChecked(false);
			
			break;
		case HELP:
			common_main_menu_recourse.setChecked(true);
			common_main_menu_personal.setChecked(false);
			common_main_menu_postcard.setChecked(false);
			
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view =  inflater.inflate(R.layout.common_main_menu, container, false);
		findViews();
		initView();
		return view;
	}

 

	private void initView() {
		common_main_menu_recourse.setOnClickListener(this);
		common_main_menu_postcard.setOnClickListener(this);
		common_main_menu_personal.setOnClickListener(this);
		common_main_menu_message.setOnClickListener(this);
		common_main_menu_exit.setOnClickListener(this);
		common_main_menu_notify.setOnClickListener(this);

		// The recourse (HELP) entry is checked each time the view is created.
		common_main_menu_recourse.setChecked(true);
	}

	private void findViews() {
		common_main_menu_recourse = (CheckedTextView) view.findViewById(R.id.common_main_menu_recourse);
		common_main_menu_postcard = (CheckedTextView) view.findViewById(R.id.common_main_menu_postcard);
		common_main_menu_personal = (CheckedTextView) view.findViewById(R.id.common_main_menu_personal);
		common_main_menu_message = (TextView) view.findViewById(R.id.common_main_menu_message);
		common_main_menu_exit = (TextView) view.findViewById(R.id.common_main_menu_exit);
		common_main_menu_message_num = (TextView) view.findViewById(R.id.common_main_menu_message_num);

		common_main_menu_notify = (TextView) view.findViewById(R.id.common_main_menu_notify);
		common_main_menu_notify_num = (TextView) view.findViewById(R.id.common_main_menu_notify_num);
	}

	/**
	 * Clears the saved login, logs out of the chat service and resets the push alias to empty. It
	 * then finishes the current activity and starts LoginActivity through BaseActivity.intentTo,
	 * so the host must be a BaseActivity.
	 */
	public void logout() {
		UserSPManager.ClearLogin();
		IMMain.getInstance().logout();
		JpushUtil.setJpushAlias("");
		getActivity().finish();
		Intent i = new Intent(getActivity(), LoginActivity.class);
		((BaseActivity) getActivity()).intentTo(i);
	}

	@Override
	public void onClick(View v) {
		// Checkable entries update their checked state before forwarding, so the menu reflects the
		// choice even when no Skip is set.
		switch (v.getId()) {
		case R.id.common_main_menu_postcard:
			changeMenu(POSTCARD);
			if (skip != null) {
				skip.toPostcard();
			}
			break;
		case R.id.common_main_menu_recourse:
			changeMenu(HELP);
			if (skip != null) {
				skip.toRecourse();
			}
			break;
		case R.id.common_main_menu_personal:
			changeMenu(PERSONAL);
			if (skip != null) {
				skip.toPersonal();
			}
			break;
		case R.id.common_main_menu_message:
			if (skip != null) {
				skip.toMsg();
			}
			break;
		case R.id.common_main_menu_notify:
			if (skip != null) {
				skip.toNotify();
			}
			break;
		case R.id.common_main_menu_exit:
			// Exit goes through a confirmation dialog. Only the positive button calls logout; the
			// negative button just closes the dialog.
			new AlertDialog.Builder(getActivity()).setTitle("温馨提示").setMessage("确认退出哒哒旅行？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							logout();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
			break;
		}
	}

	/**
	 * Host callbacks, one per entry that leads somewhere. For checkable entries they are called
	 * after the checked state is updated.
	 */
	public interface Skip {
		public void toPostcard();

		public void toRecourse();

		public void toPersonal();

		public void toMsg();

		public void toNotify();
	}
}
