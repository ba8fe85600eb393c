/*
 * RecyclerView adapter that keeps its items in a List<Object> and passes each bound item to its
 * holder's callbacks. Subclasses create holders in getViewHolder and can add item spacing by
 * overriding getItemOffsets. setData replaces the list with a copy and redraws everything.
 * addData, addItems and removeData edit the list in place and send range notifications, so the
 * RecyclerView can animate the change.
 */
package com.telvivo.modulebase.common.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

// RecyclerView adapter over a List<Object>; subclasses only create the holders.
public abstract class BaseAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    public enum AddType { FIRST, LASE }

    /**
     * getData returns this list itself, so edits made through it skip the change notifications.
     */
    private List<Object> data = new ArrayList<>();

    public BaseAdapter(Context context) {
    }

    public abstract BaseViewHolder getViewHolder(ViewGroup parent, int viewType);

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return getViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Each holder's callbacks must be set before binding. The item is passed as an Object for
        // the callback to cast.
        holder.callbacks.bind(holder, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public List<Object> getData() {
        return data;
    }

    public void setData(List<?> list) {
        // The list is copied, so later changes to the caller's list do not reach the adapter.
        data = new ArrayList<Object>(list);
        notifyDataSetChanged();
    }

    public void addData(AddType type, List<?> list) {
        // FIRST inserts at position 0 and LASE after the last item. With 5 items, adding 3 at LASE
        // notifies positions 5 to 7.
        int start = type == AddType.FIRST ? 0 : data.size();
        data.addAll(start, list);
        notifyItemRangeInserted(start, list.size());
    }

    public void addItems(List<?> list) {
        addData(AddType.LASE, list);
    }

    public void removeData(int position) {
        // Out-of-range positions are ignored rather than throwing.
        if (position < 0 || position >= data.size()) {
            return;
        }
        data.remove(position);
        notifyItemRemoved(position);
    }

    protected void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    }

    /**
     * Each call creates a new decoration that forwards to this adapter's getItemOffsets. The base
     * version of that method adds no offset.
     */
    public RecyclerView.ItemDecoration getItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                BaseAdapter.this.getItemOffsets(outRect, view, parent, state);
            }
        };
    }
}
