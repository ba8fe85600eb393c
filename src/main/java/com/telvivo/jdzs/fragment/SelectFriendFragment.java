/*
 * Builds a friend picker. It fetches member groups from the server and renders each group as a
 * collapsible header with a group checkbox and one row per member. The chosen members are
 * collected in one shared list. initView runs first: it reads the mode from the launching intent
 * and grabs the container and inflater. loadData then starts the request, and its callback calls
 * setViewData to fill the container. Header, group-box and member-row handlers all read and write
 * the same beanList, and the menu action checks the count against the mode before returning the
 * list to the calling activity.
 */
package com.telvivo.jdzs.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.architecture.retrofit.ApiException;
import com.telvivo.architecture.retrofit.ApiResponseBody;
import com.telvivo.architecture.rxjava.ExceptionHandle;
import com.telvivo.jdzs.R;
import com.telvivo.jdzs.apiservice.Apiservice;
import com.telvivo.jdzs.base.BaseFragment;
import com.telvivo.jdzs.modle.FriendVO;
import com.telvivo.jdzs.modle.SelectTypeVO;
import com.telvivo.jdzs.utils.ApiUtils;
import com.telvivo.jdzs.utils.ImgDisPlayUtils;
import com.telvivo.jdzs.widget.RoundImageView;
import com.telvivo.modulebase.common.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectFriendFragment extends BaseFragment {

    /**
     * Container that receives one inflated group view per FriendVO; setViewData only appends to
     * it.
     */
    private LinearLayout ll_group;
    private LayoutInflater mInflater;
    /**
     * Members picked across every group, in picking order; both the group and member handlers
     * check contains before adding so an equal member is stored once, and the whole list is sent
     * back as the "bean" extra.
     */
    private ArrayList<FriendVO.ListBean> beanList = new ArrayList<>();
    /**
     * Selection mode from the launching intent's "type" extra, 0 when absent; it picks the count
     * rule in onOptionsItemSelected.
     */
    private int type;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching and handed to the base class in place of the
        // container argument; the base class decides what view is returned.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_select_friend, container, false);
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        // The loading indicator shown here is hidden again in both request callbacks.
        visibleLoading();
        type = getActivity().getIntent().getIntExtra("type", 0);
        getBaseFragmentActivity().setBackNavigationIcon();
        setHasOptionsMenu(true);
        ll_group = (LinearLayout) rootView.findViewById(R.id.ll_group);
        mInflater = LayoutInflater.from(getActivity());
    }

    @Override
    public void loadData() {
        getGroupList();
    }

    /**
     * Sends the stored token plus the default parameters to findMemberList asynchronously; the
     * callback either renders the groups or reports the error.
     */
    private void getGroupList() {
        Apiservice apiservice = ApiUtils.service();
        HashMap<String, Object> params = new HashMap<>();
        ApiUtils.setDeafultParams(params, getActivity());
        params.put("token", PreferencesUtil.getString(getActivity(), PreferencesUtil.KEY_TOKEN));
        Call<ApiResponseBody<List<FriendVO>>> call = apiservice.findMemberList(params);
        call.enqueue(new Callback<ApiResponseBody<List<FriendVO>>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<List<FriendVO>>> call, Response<ApiResponseBody<List<FriendVO>>> response) {
                inVisibleLoading();
                // Once the fragment is detached getActivity returns null, so the result is dropped
                // instead of building views without a context.
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    List<FriendVO> datas = response.body().getResult();
                    setViewData(datas);
                } else {
                    // A non-successful HTTP response shows the status message from the raw
                    // response.
                    showTost(response.raw().message(), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(Call<ApiResponseBody<List<FriendVO>>> call, Throwable t) {
                inVisibleLoading();
                // Failures are mapped to an ApiException: no network offers network settings, an
                // invalid token offers login, anything else toasts its message.
                ApiException exception = ExceptionHandle.handleException(t);
                if (exception.isNoNetwork()) {
                    showSetNetworkSnackbar();
                } else if (exception.isTokenInvalid()) {
                    showUnLoginSnackbar(getBaseFragmentActivity());
                } else {
                    showTost(exception.getMessage(), Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Listeners in each group capture that group's own header flag, group checkbox and child
     * container, so one group's clicks never touch another group's boxes, though all groups share
     * beanList.
     */
    private void setViewData(List<FriendVO> datas) {
        for (int i = 0; i < datas.size(); i++) {
            View view = mInflater.inflate(R.layout.item_ll_select_friend, null, false);
            ll_group.addView(view);
            final LinearLayout ll_child = (LinearLayout) view.findViewById(R.id.ll_child);
            FrameLayout fl_parent = (FrameLayout) view.findViewById(R.id.fl_parent);
            // Per-group expanded flag; it starts false, so the first header click shows the member
            // rows and swaps the arrow icon, and the next click hides them again.
            final SelectTypeVO vo = new SelectTypeVO();
            final ImageView imageView = (ImageView) view.findViewById(R.id.img_status);
            vo.setShow(false);
            fl_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (vo.isShow() == true) {
                        vo.setShow(false);
                        ll_child.setVisibility(View.GONE);
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.rotate_icon_down));
                    } else {
                        vo.setShow(true);
                        ll_child.setVisibility(View.VISIBLE);
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_group_down));
                    }
                }
            });
            final CheckBox cb_se = (CheckBox) view.findViewById(R.id.cb_selected);
            final FriendVO friendVO = datas.get(i);
            // A CheckBox has already toggled when its click listener runs, so isChecked is the new
            // state: checked ticks every member row and adds the group's members, unchecked clears
            // them all.
            cb_se.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cb_se.isChecked()) {
                        cb_se.setChecked(true);
                        for (int j = 0; j < ll_child.getChildCount(); j++) {
                            View child = ll_child.getChildAt(j);
                            CheckBox cb = (CheckBox) child.findViewById(R.id.cb_selected);
                            cb.setChecked(true);
                        }
                        // skip members already selected one by one
                        for (FriendVO.ListBean member : friendVO.getList()) {
                            if (!beanList.contains(member)) {
                                beanList.add(member);
                            }
                        }
                    } else {
                        cb_se.setChecked(false);
                        for (int j = 0; j < ll_child.getChildCount(); j++) {
                            View child = ll_child.getChildAt(j);
                            CheckBox cb = (CheckBox) child.findViewById(R.id.cb_selected);
                            cb.setChecked(false);
                        }
                        // removeAll drops every element equal to one of this group's members, so a
                        // member picked earlier through its own row is deselected too.
                        beanList.removeAll(friendVO.getList());
                    }
                }
            });
            TextView tv_status = (TextView) view.findViewById(R.id.tv_status);
            tv_status.setText(friendVO.getContent());
            // Rows are added to ll_child in list order, so row index j matches
            // friendVO.getList().get(j); the group handlers walk these rows by index.
            for (int j = 0; j < friendVO.getList().size(); j++) {
                final FriendVO.ListBean bean = friendVO.getList().get(j);
                View view1 = mInflater.inflate(R.layout.item_select_childer, null, false);
                ll_child.addView(view1);
                // Only the first member row shows fl2 instead of fl1.
                if (j == 0) {
                    FrameLayout fl1 = (FrameLayout) view1.findViewById(R.id.fl1);
                    FrameLayout fl2 = (FrameLayout) view1.findViewById(R.id.fl2);
                    fl2.setVisibility(View.VISIBLE);
                    fl1.setVisibility(View.GONE);
                }
                RoundImageView img_head = (RoundImageView) view1.findViewById(R.id.img_head);
                img_head.setCornerRadius(getResources().getDimensionPixelOffset(R.dimen.horizontal_margin_2dp));
                TextView tv_name = (TextView) view1.findViewById(R.id.tv_name);
                TextView tv_sta = (TextView) view1.findViewById(R.id.tv_status);
                final CheckBox cb_selected = (CheckBox) view1.findViewById(R.id.cb_selected);
                // The listener sits on the whole row rather than the box, so the box is toggled
                // here by hand.
                view1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!cb_selected.isChecked()) {
                            boolean isfull = true;
                            cb_selected.setChecked(true);
                            if (!beanList.contains(bean)) {
                                beanList.add(bean);
                            }
                            // After checking, every row of this group is scanned: with three
                            // members of which two are already checked, checking the third leaves
                            // isfull true and ticks the group box.
                            for (int k = 0; k < ll_child.getChildCount(); k++) {
                                View child = ll_child.getChildAt(k);
                                CheckBox b = (CheckBox) child.findViewById(R.id.cb_selected);
                                if (!b.isChecked()) {
                                    isfull = false;
                                }
                            }
                            if (isfull) {
                                cb_se.setChecked(true);
                            }
                        } else {
                            // Unchecking any member also unticks the group box, since the group is
                            // no longer complete.
                            if (beanList.contains(bean)) {
                                beanList.remove(bean);
                            }
                            cb_se.setChecked(false);
                            cb_selected.setChecked(false);
                        }
                    }
                });
                ImgDisPlayUtils.LoadNetImage(img_head, getActivity(), bean.getUserPic());
                // A remark name wins when set; a null or empty one falls back to the account name.
                if (bean.getRemarkName() != null && !bean.getRemarkName().equals("")) {
                    tv_name.setText(bean.getRemarkName());
                } else {
                    tv_name.setText(bean.getName());
                }
                tv_sta.setText(bean.getWorkStatus());
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_compelet, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result intent is built before validation, but it is only delivered when the count
        // rule passes; otherwise a toast is shown and the screen stays open.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", beanList);
        intent.putExtras(bundle);
        boolean finish = true;
        // Mode 0 accepts 1 to 9 members, so picking 10 shows the upper-limit toast; any other mode
        // needs at least 3.
        if (type == 0) {
            if (beanList.size() == 0) {
                showTost("至少选择1个联系人", Toast.LENGTH_LONG);
                finish = false;
            } else if (beanList.size() > 9) {
                showTost("最多选择9个联系人", Toast.LENGTH_LONG);
                finish = false;
            }
        } else {
            if (beanList.size() < 3) {
                showTost("至少选择3个联系人", Toast.LENGTH_LONG);
                finish = false;
            }
        }
        if (finish) {
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
