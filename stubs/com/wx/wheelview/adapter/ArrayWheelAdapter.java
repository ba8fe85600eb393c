// Stand-in for the com.wx.wheelview library, which no registry here serves: shows each item as
// centred text, the current one black and larger, the others grey.
package com.wx.wheelview.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ArrayWheelAdapter extends BaseWheelAdapter {
    private final Context context;

    public ArrayWheelAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setText(String.valueOf(data.get(position)));
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 20, 0, 20);
        view.setTextSize(position == current ? 18 : 15);
        view.setTextColor(position == current ? Color.BLACK : Color.GRAY);
        return view;
    }
}
