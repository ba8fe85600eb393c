// Stand-in for the com.wx.wheelview library, which no registry here serves: the adapter type
// WheelView takes. It holds the wheel's rows and its current position.
package com.wx.wheelview.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseWheelAdapter extends BaseAdapter {
    protected List<?> data = new ArrayList<>();
    protected int current;

    public void setData(List<?> data, int current) {
        this.data = data;
        this.current = current;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
