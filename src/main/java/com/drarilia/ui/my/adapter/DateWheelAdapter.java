/*
 * Fills a wheel widget with one text item per integer in the list, each shown as the number
 * followed by the unit, on a fixed item layout.
 */
package com.drarilia.ui.my.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.drarilia.R;
import com.drarilia.widget.wheel.adapter.AbstractWheelTextAdapter;

import java.util.List;

public class DateWheelAdapter extends AbstractWheelTextAdapter {
    private List<Integer> data;
    private String unit;

    /**
     * Constructor
     */
    protected DateWheelAdapter(Context context) {
        // The text of each item goes into the view with id country_name inside this layout.
        super(context, R.layout.guider_age_age_wheel, 0);

        setItemTextResource(R.id.country_name);
    }

    /**
     * The list is kept as given and must not be null, since getItemsCount reads its size.
     */
    public DateWheelAdapter(Context context, List<Integer> data, String unit) {
        this(context);

        this.data = data;
        this.unit = unit;
    }

    @Override
    public int getItemsCount() {
        return data.size();
    }

    @Override
    protected CharSequence getItemText(int index) {
        // For example, the value 5 with the unit "m" gives "5m".
        return String.valueOf(data.get(index)) + unit;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent){
        return super.getItem(index, cachedView, parent);
    }
}
