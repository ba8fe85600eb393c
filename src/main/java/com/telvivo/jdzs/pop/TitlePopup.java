/*
 * Popup menu that shows ActionItems as a vertical column of text rows and reports taps to a single
 * listener. addAction and cleanAction only edit the item list. show rebuilds the rows from that
 * list each time, so changes appear at the next show. Each row hands its item and index to the
 * listener, when one is set, and then dismisses the popup.
 */
package com.telvivo.jdzs.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

// Drop-down menu shown under the toolbar; a tap reports the item and its index, then dismisses.
public class TitlePopup extends PopupWindow {

    public interface OnItemOnClickListener {
        void onItemClick(ActionItem item, int position);
    }

    private final List<ActionItem> actions = new ArrayList<>();
    private final LinearLayout list;
    private OnItemOnClickListener listener;

    public TitlePopup(Context context, int width, int height) {
        // The true argument makes the window focusable. Its content is a new LinearLayout, which
        // the constructor then keeps in list.
        super(new LinearLayout(context), width, height, true);
        list = (LinearLayout) getContentView();
        list.setOrientation(LinearLayout.VERTICAL);
        // A background drawable is set together with outside touchability, so that a touch outside
        // the window dismisses it.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
    }

    public void addAction(ActionItem action) {
        actions.add(action);
    }

    public void cleanAction() {
        actions.clear();
    }

    public void setItemOnClickListener(OnItemOnClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        // Old rows are removed first; without this, each show would append a second copy of every
        // item.
        list.removeAllViews();
        // Converts 12dp to pixels. Rows get twice that value on the sides; at density 3 that is
        // 36px vertically and 72px horizontally.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                anchor.getResources().getDisplayMetrics());
        for (int i = 0; i < actions.size(); i++) {
            // Captured per row, so a click reports the index the row had when it was built.
            final int position = i;
            final ActionItem item = actions.get(i);
            TextView tv = new TextView(list.getContext());
            tv.setText(item.mTitle);
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv.setPadding(padding * 2, padding, padding * 2, padding);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(item, position);
                    }
                    dismiss();
                }
            });
            list.addView(tv);
        }
        // Right-align the menu with the anchor.
        list.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The x offset is the anchor width minus the menu width. For example, 200 − 300 = −100
        // shifts the menu 100px left, so its right edge lines up with the anchor's.
        showAsDropDown(anchor, anchor.getWidth() - list.getMeasuredWidth(), 0);
    }
}
