/*
 * Shows help requests as list rows with an avatar, name, description and a coloured amount bubble.
 * getView inflates a row only when no recycled view is given, and caches the row's child views in
 * a MainPersonListViewHolder stored as the view's tag. On every call it passes that holder and the
 * HelpInfoModel at the position to viewAddData, which fills each view. The context passed to the
 * constructor must be a BaseActivity, because the constructor casts it.
 */
package com.drarilia.ui.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.model.HelpInfoModel;
import com.drarilia.ui.BaseActivity;
import com.yj.util.ImageLoadUtil;
import com.yj.util.QiniuUtil;
import com.yj.util.StringUtil;

import java.util.ArrayList;

public class MainPersonalAdapter extends BaseAdapter{

    LayoutInflater inflater;
    BaseActivity context;
    ArrayList<HelpInfoModel> helpList;

    public MainPersonalAdapter(Context context, ArrayList<HelpInfoModel> helpList) {
        this.context = (BaseActivity) context;
        inflater = LayoutInflater.from(context);
        this.helpList = helpList;
    }

    @Override
    public int getCount() {
        return helpList.size();
    }

    @Override
    public Object getItem(int position) {
        return helpList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MainPersonListViewHolder holder;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.common_main_presonal_item,parent, false);

            holder= new MainPersonListViewHolder();
            holder.common_main_personal_item_conver = convertView.findViewById(R.id.common_main_personal_item_conver);
            holder.common_main_personal_item_headport = (ImageView) convertView.findViewById(R.id.common_main_personal_item_headport);
            holder.common_main_personal_item_name = (TextView) convertView.findViewById(R.id.common_main_personal_item_name);
            holder.common_main_personal_item_msg = (TextView) convertView.findViewById(R.id.common_main_personal_item_msg);
            holder.common_main_personal_item_prize = (TextView) convertView.findViewById(R.id.common_main_personal_item_prize);
            holder.common_main_personal_item_prize_rl = (RelativeLayout) convertView.findViewById(R.id.common_main_personal_item_prize_rl);
            convertView.setTag(holder);

        } else {
            holder = (MainPersonListViewHolder) convertView.getTag();
        }
        HelpInfoModel him = helpList.get(position);
        viewAddData(holder, him);
        return convertView;
    }

    public void viewAddData(MainPersonListViewHolder holder ,HelpInfoModel him){
        // An empty avatar path shows the default head image. Otherwise QiniuUtil builds a URL from
        // the path, using the head-width dimension for both sizes, and ImageLoadUtil loads it with
        // the default image and the bound dimension. Either way the image is set on every call, so
        // a recycled row never keeps the previous avatar.
        if(StringUtil.isEmpty(him.getU_avatar_path())){
            holder.common_main_personal_item_headport.setImageResource(R.drawable.headavatar);
        }else{
            ImageLoadUtil.loadCirImage(QiniuUtil.getImageUrl(him.getU_avatar_path(),context.getResources().getDimensionPixelSize(R.dimen.common_personal_headport_width),context.getResources().getDimensionPixelSize(R.dimen.common_personal_headport_width)),
                    holder.common_main_personal_item_headport, R.drawable.headavatar, context.getResources().getDimensionPixelSize(R.dimen.common_personal_headport_bound),-1);
        }
        holder.common_main_personal_item_name.setText(him.getU_name());
        holder.common_main_personal_item_msg.setText(him.getUh_description());
        // The total is uh_money plus uh_sys_monry when the latter is non-empty; for example, 25.5
        // and 10 give 35.5. Float.parseFloat throws NumberFormatException on text it cannot parse
        // and NullPointerException on a null uh_money.
        float moneyFloat;
        if(StringUtil.isEmpty(him.getUh_sys_monry())){
            moneyFloat = Float.parseFloat(him.getUh_money());
        }else{
            moneyFloat = Float.parseFloat(him.getUh_money())+Float.parseFloat(him.getUh_sys_monry());
        }
        // Bubble colour by total: above 70 orange, above 30 blue, above 0 green. A total of 0 or
        // below clears the background, which a recycled row may still hold.
        if(moneyFloat>70){
            holder.common_main_personal_item_prize_rl.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialogue_orange));
        }else if(moneyFloat>30){
            holder.common_main_personal_item_prize_rl.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialogue_blue));
        }else if(moneyFloat>0){
            holder.common_main_personal_item_prize_rl.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.dialogue_green));
        }else{
            holder.common_main_personal_item_prize_rl.setBackgroundDrawable(null);
        }
        // The shown amount drops the fraction through the int cast, so 35.5 shows as 35 and -0.7
        // as 0, while the colour above uses the full float, so 35.5 gets blue.
        holder.common_main_personal_item_prize.setText(String.valueOf((int)moneyFloat));

    }

}
