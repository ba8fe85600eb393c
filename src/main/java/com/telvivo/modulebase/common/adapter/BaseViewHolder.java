/*
 * Drives one RecyclerView row: the holder caches child views by id and sends clicks on the row,
 * and on any child passed to setItemChildViewClickListener, through one shared listener. That
 * listener reports the clicked view and the holder's current adapter position to
 * Callbacks.onItemClick. The Callbacks object is fixed at construction and kept in a
 * package-visible field for binding.
 */
package com.telvivo.modulebase.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

// Row holder for BaseAdapter: caches child views and forwards binding and clicks to Callbacks.
public class BaseViewHolder extends RecyclerView.ViewHolder {

    final Callbacks callbacks;
    private final SparseArray<View> views = new SparseArray<>();
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // NO_POSITION comes back while the holder is detached or adapter updates are pending,
            // so such a click is dropped rather than reported with a stale index.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                callbacks.onItemClick(v, position);
            }
        }
    };

    public BaseViewHolder(View itemView, Callbacks callbacks) {
        super(itemView);
        this.callbacks = callbacks;
        itemView.setOnClickListener(clickListener);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public void setItemChildViewClickListener(int id) {
        getView(id).setOnClickListener(clickListener);
    }

    public interface Callbacks {
        void bind(BaseViewHolder holder, Object data);

        void onItemClick(View view, int position);
    }
}
