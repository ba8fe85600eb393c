// Stand-in for the com.wx.wheelview library, which no registry here serves: a plain list in
// which a tapped row becomes the current (highlighted) one.
package com.wx.wheelview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wx.wheelview.adapter.BaseWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends ListView implements AdapterView.OnItemClickListener {
    private BaseWheelAdapter adapter;
    private List<?> data = new ArrayList<>();
    private int current;
    private OnWheelItemSelectedListener<Object> listener;

    public enum Skin {
        Holo
    }

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(this);
    }

    /**
     * The stand-in has a single look, so the skin changes nothing.
     */
    public void setSkin(Skin skin) {
    }

    public void setWheelAdapter(BaseWheelAdapter adapter) {
        this.adapter = adapter;
        setAdapter(adapter);
        adapter.setData(data, current);
    }

    /**
     * Shows a copy of the list and makes the first row current.
     */
    public void setWheelData(List<?> data) {
        this.data = new ArrayList<>(data);
        current = 0;
        if (adapter != null) adapter.setData(this.data, current);
        setSelection(0);
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<Object> listener) {
        this.listener = listener;
    }

    public int getCurrentPosition() {
        return current;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        current = position;
        if (adapter != null) adapter.setData(data, current);
        if (listener != null) listener.onItemSelected(position, data.get(position));
    }
}
