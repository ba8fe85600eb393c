/*
 * Expandable list adapter for choosing several contacts. mParent supplies the ordered group labels
 * and mMap each label's contacts, so every label must be a key of mMap. Child rows show avatar,
 * display name, work status and a checkbox, and tapping a row toggles both the checkbox and the
 * contact's membership in beanList. beanList lives as long as the adapter, survives view reuse and
 * is read by the host through getBeanList.
 */
package com.telvivo.jdzs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.jdzs.R;
import com.telvivo.jdzs.modle.FriendVO;
import com.telvivo.jdzs.utils.ImgDisPlayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Exp 选择列表适配器
 */

public class SelectFriendEpAdapter extends BaseExpandableListAdapter {

    /**
     * Contacts keyed by group label; get on a label with no entry returns null, which the count
     * and bind methods dereference.
     */
    private HashMap<String, List<FriendVO.ListBean>> mMap;

    /**
     * Group labels in display order; a group position is an index into this array.
     */
    private String[] mParent;

    /**
     * Used to inflate rows and load avatar images.
     */
    private Context mContext;

    public SelectFriendEpAdapter(HashMap<String, List<FriendVO.ListBean>> mMap, String[] mParent, Context mContext) {
        this.mMap = mMap;
        this.mParent = mParent;
        this.mContext = mContext;
    }

    @Override
    public int getGroupCount() {
        return mParent.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Child count is the size of that group's list, e.g. a label mapped to three contacts
        // yields 3.
        return mMap.get(mParent[groupPosition]).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the group's contact list rather than its label.
        return mMap.get(mParent[groupPosition]);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mMap.get(mParent[groupPosition]).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Positions serve as ids and shift when the data changes, so hasStableIds returns false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_parent, null, false);
        }
        // Tags are keyed by the item_group_parent and item_group_child layout ids; child position
        // -1 marks a group row.
        convertView.setTag(R.layout.item_group_parent, groupPosition);
        convertView.setTag(R.layout.item_group_child, -1);
        TextView groupView = (TextView) convertView.findViewById(R.id.group_name);
        groupView.setText(mParent[groupPosition]);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_childer, null, false);
        }
        convertView.setTag(R.layout.item_group_parent, groupPosition);
        convertView.setTag(R.layout.item_group_child, childPosition);

        // Fetched on every bind and captured by the click listener below, so a reused view toggles
        // the contact it currently displays.
        final FriendVO.ListBean bean = mMap.get(mParent[groupPosition]).get(childPosition);

        ImageView img = (ImageView) convertView.findViewById(R.id.img_head);
        ImgDisPlayUtils.LoadRoundCornerImage(img, mContext,
                bean.getUserPic());

        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        // Remark name when present and non-empty, otherwise the contact's own name.
        if (bean.getRemarkName() != null && !bean.getRemarkName().equals("")) {
            tvName.setText(bean.getRemarkName());
        } else {
            tvName.setText(bean.getName());
        }

        // The selection is tracked in beanList; the checkbox shows whether this row's contact is in
        // it, also when the row view is reused for another contact.
        final CheckBox cb_selected = (CheckBox) convertView.findViewById(R.id.cb_selected);
        cb_selected.setChecked(beanList.contains(bean));
        TextView tv_status = (TextView) convertView.findViewById(R.id.tv_status);
        tv_status.setText(bean.getWorkStatus());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles from the checkbox state that getChildView set from beanList: e.g. an
                // unchecked row for contact A becomes checked and beanList gains A; a second tap
                // unchecks it and removes A.
                if (cb_selected.isChecked()) {
                    cb_selected.setChecked(false);
                    // contains and remove use ListBean.equals, and remove drops the first equal
                    // element.
                    if(beanList.contains(bean)){
                        beanList.remove(bean);
                    }
                } else {
                    cb_selected.setChecked(true);
                    // Appends at the end, so beanList keeps contacts in the order they were
                    // picked.
                    beanList.add(bean);

                }
            }
        });


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable in the list's sense; selection is kept in beanList through
        // the row click listener.
        return false;
    }

    /**
     * Selected contacts; created along with the adapter and kept across rebinds and view reuse.
     */
    private ArrayList<FriendVO.ListBean> beanList = new ArrayList<>();

    /**
     * Returns the live list, not a copy, so a caller's changes show in the checkboxes on the next
     * bind.
     */
    public ArrayList<FriendVO.ListBean> getBeanList() {
        return beanList;
    }
}
