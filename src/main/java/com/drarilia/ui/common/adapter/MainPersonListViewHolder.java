/*
 * Holds one personal list row's child views, so MainPersonalAdapter can find them once and reuse
 * them through the row's tag.
 */
package com.drarilia.ui.common.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MainPersonListViewHolder {
	public View  common_main_personal_item_conver;
	public ImageView common_main_personal_item_headport;
	public TextView common_main_personal_item_name,common_main_personal_item_msg,common_main_personal_item_prize;
	public RelativeLayout common_main_personal_item_prize_rl;

}
