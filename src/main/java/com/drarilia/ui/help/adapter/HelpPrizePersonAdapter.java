/*
 * Binds a list of AnswerModel entries to list rows, one row per entry. Each row shows a round
 * avatar, the user's name and the prize as a percentage. Rows are inflated once and then recycled,
 * and a ViewHolder kept in each row's tag means getView looks up the child views only on first
 * inflation.
 */
package com.drarilia.ui.help.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.common.GlobalData;
import com.drarilia.model.AnswerModel;
import com.squareup.picasso.Picasso;
import com.yj.util.CircleImageTransForm;
import com.yj.util.ImageLoadUtil;
import com.yj.util.QiniuUtil;
import com.yj.util.StringUtil;

import java.util.ArrayList;

public class HelpPrizePersonAdapter extends BaseAdapter {

    Context context;

    ArrayList<AnswerModel> list;

    LayoutInflater inflater ;

    /**
     * The list is kept by reference, so later edits to it are seen by getCount and getView. It
     * must not be null.
     */
    public HelpPrizePersonAdapter(Context c, ArrayList<AnswerModel> list) {
        this.context = c;
        this.list = list;
        inflater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id does not follow its entry if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            // Inflating against the parent with attachToRoot false applies the layout's own layout
            // parameters while leaving attachment to the list.
            convertView = inflater.inflate(R.layout.help_prize_list_item, parent, false);

            holder = new ViewHolder();

            holder.common_help_prize_list_iv = (ImageView) convertView.findViewById(R.id.common_help_prize_list_iv);
            holder.common_help_prize_list_tv = (TextView) convertView.findViewById(R.id.common_help_prize_list_tv);
            holder.common_help_prize_list_num = (TextView) convertView.findViewById(R.id.common_help_prize_list_num);
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // With no avatar path, the bundled default head image is loaded locally and cropped round.
        // Otherwise a remote URL sized to the item's width and height dimensions is built and
        // loaded round, with the same default image as placeholder.
        if (StringUtil.isEmpty(list.get(position).getU_avatar_path())) {
            Picasso.with(GlobalData.mContext)
                    .load(R.drawable.headavatar)
                    .transform(new CircleImageTransForm("local" + R.drawable.headavatar, 16, -1))
                    .into(holder.common_help_prize_list_iv);
        } else {

            ImageLoadUtil.loadCirImage(
                    QiniuUtil.getImageUrl(list.get(position).getU_avatar_path(),
                            context.getResources().getDimensionPixelSize(R.dimen.help_prize_item_iv_width),
                            context.getResources().getDimensionPixelSize(R.dimen.help_prize_item_iv_height)),
                    holder.common_help_prize_list_iv, R.drawable.headavatar, 0);

        }

        // The prize is shown with a percent sign appended, so a prize of 25 reads 25%.
        holder.common_help_prize_list_num.setText(list.get(position).getPrize() + "%");

        // The name is written only when it is non-empty; otherwise a recycled row's name is cleared.
        if (StringUtil.isNotEmpty(list.get(position).getU_name())) {

            holder.common_help_prize_list_tv.setText(list.get(position).getU_name());

        } else {
            holder.common_help_prize_list_tv.setText("");
        }

        return convertView;
    }


    class ViewHolder {
        ImageView common_help_prize_list_iv;
        TextView common_help_prize_list_tv, common_help_prize_list_num;
    }
}
