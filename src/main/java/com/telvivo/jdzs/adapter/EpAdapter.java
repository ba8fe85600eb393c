/*
 * Expandable list adapter for contacts grouped under section labels. mParent gives the group order
 * and labels, and mMap maps each label to that group's contacts, so every label in mParent must be
 * a key of mMap. Group rows show the label; child rows show avatar, display name and work status,
 * and a tap opens InfoDetailActivity for that contact with a result request. Rows are reused
 * through convertView and tagged with their positions.
 */
package com.telvivo.jdzs.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.jdzs.R;
import com.telvivo.jdzs.activity.InfoDetailActivity;
import com.telvivo.jdzs.modle.FriendVO;
import com.telvivo.jdzs.utils.Constance;
import com.telvivo.jdzs.utils.ImgDisPlayUtils;

import java.util.HashMap;
import java.util.List;

/**
 * @Exp 列表适配器
 */

public class EpAdapter extends BaseExpandableListAdapter{


    /**
     * Contacts per group label; get returns null for a label with no entry, and the methods below
     * dereference that result, so every label needs an entry.
     */
    private HashMap<String, List<FriendVO.ListBean>> mMap;
    /**
     * Group labels in display order; a group position is an index into this array.
     */
    private String[] mParent;
    /**
     * Used for inflating, image loading and starting activities; getChildView casts it to
     * Activity, so it must be one.
     */
    private Context mContext;

    /**
     * Keeps references to the given map and array rather than copies.
     */
    public EpAdapter(HashMap<String, List<FriendVO.ListBean>> map, String[] parent, Context context) {
        this.mMap = map;
        this.mParent = parent;
        this.mContext = context;
    }

    @Override
    public int getGroupCount() {
        return mParent.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mMap.get(mParent[groupPosition]).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the group's contact list, not its label.
        return mMap.get(mParent[groupPosition]);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mMap.get(mParent[groupPosition]).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_parent, null, false);
        }
        // Position tags are keyed by layout ids; a group row stores child position -1, e.g. group
        // 2 gets tags 2 and -1, so the two tags tell a group row from a child row.
        convertView.setTag(R.layout.item_group_parent, groupPosition);
        convertView.setTag(R.layout.item_group_child, -1);
        TextView groupView = (TextView) convertView.findViewById(R.id.group_name);
        groupView.setText(mParent[groupPosition]);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_child, null, false);
        }
        convertView.setTag(R.layout.item_group_parent, groupPosition);
        // The contact is looked up on every bind and captured by the click listener, so a reused
        // view opens the contact it currently shows.
        final FriendVO.ListBean bean = mMap.get(mParent[groupPosition]).get(childPosition);
        convertView.setTag(R.layout.item_group_child, childPosition);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code Constance.ONACTIVITYRESULT1 comes back to the hosting
                // activity's onActivityResult.
                Intent intent = new Intent(mContext, InfoDetailActivity.class);
                // The extra userid carries getIdX and the extra id carries getUserId.
                intent.putExtra("userid", bean.getIdX());
                intent.putExtra("id", bean.getUserId());
                ((Activity) mContext).startActivityForResult(intent,
                        Constance.ONACTIVITYRESULT1);
            }
        });

        ImageView img = (ImageView) convertView.findViewById(R.id.img_head);
        ImgDisPlayUtils.LoadRoundCornerImage(img, mContext,
                bean.getUserPic());

        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        // A non-null, non-empty remark name wins over the contact's own name; e.g. a remark of ""
        // shows getName().
        if (bean.getRemarkName() != null && !bean.getRemarkName().equals("")) {
            tvName.setText(bean.getRemarkName());
        } else {
            tvName.setText(bean.getName());
        }

        TextView tv_status = (TextView) convertView.findViewById(R.id.tv_status);
        tv_status.setText(bean.getWorkStatus());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returns false; taps on child rows go through the listener attached in getChildView.
        return false;
    }
}
