/*
 * Completes adding a friend: the target user id comes from the launching intent, a group is picked
 * on AddToGroupActivity, and a remark is typed in. The menu action sends addMember with token, id,
 * remark_name and group_id, then closes the activity on an HTTP 2xx reply. If no group was picked
 * first, group_id is sent as an empty string. The same network-error handling as the search screen
 * applies on failure.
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.architecture.retrofit.ApiException;
import com.telvivo.architecture.retrofit.ApiResponseBody;
import com.telvivo.architecture.rxjava.ExceptionHandle;
import com.telvivo.jdzs.R;
import com.telvivo.jdzs.activity.AddToGroupActivity;
import com.telvivo.jdzs.apiservice.Apiservice;
import com.telvivo.jdzs.base.BaseFragment;
import com.telvivo.jdzs.utils.ApiUtils;
import com.telvivo.jdzs.utils.Constance;
import com.telvivo.modulebase.common.util.PreferencesUtil;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 添加到分组和编辑备注
 */
public class AddToGroupAndHintFragment extends BaseFragment {
    private FrameLayout fl_group;
    private EditText edHint;
    private TextView tv_text;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_addtogroupandhint, container, false);
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        setHasOptionsMenu(true);
        getBaseFragmentActivity().setBackNavigationIcon();
        // The id arrives as the raw string put by AddFriendFragment. If the extra is absent,
        // getStringExtra returns null and replaces the empty default.
        id = getActivity().getIntent().getStringExtra("id");
        fl_group = (FrameLayout) rootView.findViewById(R.id.fl_group);
        fl_group.setOnClickListener(this);
        edHint = (EditText) rootView.findViewById(R.id.ed_hint);
        tv_text = (TextView) rootView.findViewById(R.id.tv_text);
    }

    @Override
    public void loadData() {
    }

    private String id = "";
    /**
     * Stays empty until AddToGroupActivity returns RESULT_OK with a "groupID" extra.
     */
    private String groupID = "";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_group:
                // The request code lets onActivityResult recognise this picker's reply.
                startActivityForResult(new Intent(getActivity(), AddToGroupActivity.class), Constance.ONACTIVITYRESULT1);
                break;
        }
        super.onClick(v);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_compelet, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item id is checked, so any menu item that reaches this fragment sends the add
        // request.
        doCompelet();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for this request code is applied. A cancelled pick keeps the previous
        // group and label. The returned "content" is shown as the chosen group's label.
        if (requestCode == Constance.ONACTIVITYRESULT1 && resultCode == Activity.RESULT_OK) {
            groupID = data.getStringExtra("groupID");
            String content = data.getStringExtra("content");
            tv_text.setText(content);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void doCompelet() {
        Apiservice apiservice = ApiUtils.service();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", PreferencesUtil.getString(getActivity(), PreferencesUtil.KEY_TOKEN));
        params.put("id", id);
        params.put("remark_name", edHint.getText().toString());
        params.put("group_id", groupID);
        // Unlike AddFriendFragment.doseach, the defaults are added after the explicit fields.
        ApiUtils.setDeafultParams(params, getActivity());
        Call<ApiResponseBody> call = apiservice.addMember(params);
        // The progress indicator is shown before enqueueing, and both callbacks dismiss it first.
        showProgress(getClass().getSimpleName());
        call.enqueue(new Callback<ApiResponseBody>() {
            @Override
            public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                dismissProgress();
                // The response can arrive after the fragment is detached. getActivity() is then
                // null, so the callback stops before calling toast or finish.
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    // Success is judged by HTTP status alone; the body is not inspected before the
                    // activity is closed.
                    showTost("已添加", Toast.LENGTH_LONG);
                    getActivity().finish();
                } else {
                    showTost(response.raw().message(), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(Call<ApiResponseBody> call, Throwable t) {
                dismissProgress();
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

}
