/*
 * Shows the user's groups as a tappable list so that one group can be picked, or a new one
 * created, for a contact. When the "title" extra is non-empty the fragment works in move mode: the
 * chosen group is sent to the server with the member id from the "id" extra, and the activity then
 * finishes. Otherwise the group's id and name go back to the caller as the activity result.
 * loadData fetches the list, setViewData builds one row per group, and both row taps and group
 * creation end in either doChangeGroup or a returned result.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.architecture.retrofit.ApiException;
import com.telvivo.architecture.retrofit.ApiResponseBody;
import com.telvivo.architecture.rxjava.ExceptionHandle;
import com.telvivo.jdzs.R;
import com.telvivo.jdzs.apiservice.Apiservice;
import com.telvivo.jdzs.base.BaseFragment;
import com.telvivo.jdzs.fragment.dialogfragment.AddGroupDialogFragment;
import com.telvivo.jdzs.modle.AddGroupVO;
import com.telvivo.jdzs.modle.GroupVO;
import com.telvivo.jdzs.utils.ApiUtils;
import com.telvivo.jdzs.utils.Constance;
import com.telvivo.modulebase.common.util.PreferencesUtil;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 移动到某一个分组
 */

public class AddToGroupFragment extends BaseFragment {
    private LinearLayout ll_parent;
    private RelativeLayout rl_addnewgroup;
    /**
     * Holds the id of the group picked by a row tap or created through the dialog. doChangeGroup
     * reads it as "group_id", so it must be set before that call.
     */
    private String groupID="";
    private String content="";
    /**
     * A non-empty value switches the fragment to move mode; null or "" means pick-and-return mode.
     */
    private String title;
    /**
     * The member id sent as "id" to editMember. It is 0 when the launching intent has no "id"
     * extra.
     */
    private int id;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout is handed to the base class as the container, and the view shown is
        // whatever the base class returns from it.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_addto_group, container, false);
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        // Both extras are read from the hosting activity's intent, so they are fixed for the life
        // of the fragment.
        title = getActivity().getIntent().getStringExtra("title");
        id = getActivity().getIntent().getIntExtra("id",0);
        getBaseFragmentActivity().setBackNavigationIcon();
        rl_addnewgroup= (RelativeLayout) rootView.findViewById(R.id.rl_addnewgroup);
        rl_addnewgroup.setOnClickListener(this);
        ll_parent= (LinearLayout) rootView.findViewById(R.id.ll_parent);
    }

    @Override
    public void loadData() {
        getGroupList();
    }

    /**
     * Builds the default parameters plus the stored token and requests the group list
     * asynchronously. A successful reply rebuilds the rows, and a failure is routed to a network,
     * re-login or message prompt by exception type.
     */
    private void getGroupList() {
        Apiservice apiservice = ApiUtils.service();
        HashMap<String, Object> params = new HashMap<>();
        ApiUtils.setDeafultParams(params,getActivity());
        params.put("token", PreferencesUtil.getString(getActivity(),PreferencesUtil.KEY_TOKEN));
        Call<ApiResponseBody<List<GroupVO>>> call = apiservice.getGroupList(params);
        call.enqueue(new Callback<ApiResponseBody<List<GroupVO>>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<List<GroupVO>>> call, Response<ApiResponseBody<List<GroupVO>>> response) {
                // The reply can arrive after the fragment has left its activity. Skipping it
                // avoids touching views or a null activity.
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()){
                    List<GroupVO> datas = response.body().getResult();
                    setViewData(datas);
                }
            }

            @Override
            public void onFailure(Call<ApiResponseBody<List<GroupVO>>> call, Throwable t) {
                ApiException exception = ExceptionHandle.handleException(t);
                if (exception.isNoNetwork()) {
                    showSetNetworkSnackbar();
                } else if (exception.isTokenInvalid()){
                    showUnLoginSnackbar(getBaseFragmentActivity());
                }else{
                    showTost(exception.getMessage(), Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Clears and rebuilds one row per GroupVO, in list order, so repeated loads never duplicate
     * rows.
     */
    private void setViewData(List<GroupVO> datas) {
        ll_parent.removeAllViews();
        for (int i = 0; i <datas.size() ; i++) {
            final View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_add_to_group,ll_parent,false);
            FrameLayout flParent = (FrameLayout) v.findViewById(R.id.fl_parent);
            final CheckBox cb= (CheckBox) v.findViewById(R.id.cb_selected);
            // The row's GroupVO and its checkbox are captured as finals so that each click handler
            // acts on its own group.
            final GroupVO vo = datas.get(i);
            flParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every checkbox is cleared first, so at most one row is checked after a tap,
                    // acting like a radio group.
                    for (int j = 0; j <ll_parent.getChildCount() ; j++) {
                        View view = ll_parent.getChildAt(j);
                        CheckBox checkBox= (CheckBox) view.findViewById(R.id.cb_selected);
                        checkBox.setChecked(false);
                    }
                    if (cb.isChecked()){
                        cb.setChecked(false);
                    }else{
                        cb.setChecked(true);
                        groupID= vo.getId();
                        content=vo.getContent();
                    }
                    // In move mode the tap moves the member straight into this group. Otherwise
                    // the group's id and name are returned as extras "groupID" and "content", and
                    // the screen closes.
                    if (title!=null && !title.equals("")){
                        doChangeGroup();
                    }else{
                        Intent intent = new Intent();
                        intent.putExtra("groupID",groupID);
                        intent.putExtra("content",content);
                        getActivity().setResult(Activity.RESULT_OK,intent);
                        getActivity().finish();
                    }
                }
            });
            TextView tvName= (TextView) v.findViewById(R.id.tv_name);
            tvName.setText(vo.getContent());
            ll_parent.addView(v);
        }
    }

    /**
     * Only the add-group row is handled here; every click is still passed on to the base class
     * afterwards.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_addnewgroup:
                  //创建新的分组
                AddGroupDialogFragment dialogFragment = new AddGroupDialogFragment(new AddGroupDialogFragment.setdata() {
                    @Override
                    public void setdata(final String data) {
                          //进行添加新的分组
                        addNewGroup(data);

                    }
                });
                dialogFragment.show(getFragmentManager(),"AddGroupDialogFragment");
                break;
        }
        super.onClick(v);
    }

    /**
     * 进行创建新的分组
     * @param data
     */
    private void addNewGroup(final String data) {
        Apiservice apiservice = ApiUtils.service();
        HashMap<String, Object> params = new HashMap<>();
        ApiUtils.setDeafultParams(params,getActivity());
        params.put("token", PreferencesUtil.getString(getActivity(),PreferencesUtil.KEY_TOKEN));
        params.put("group_name",data);
        if (data.equals(""))
        {
            showTost("请填写分组名称",Toast.LENGTH_LONG);
        }
        else
        {
            Call<ApiResponseBody<AddGroupVO>> call = apiservice.addGroup(params);
            // The progress indicator is dismissed first in both callbacks, so it is closed whether
            // the request succeeds or fails.
            showProgress(getClass().getSimpleName());
            call.enqueue(new Callback<ApiResponseBody<AddGroupVO>>() {
                @Override
                public void onResponse(Call<ApiResponseBody<AddGroupVO>> call, Response<ApiResponseBody<AddGroupVO>> response) {
                    dismissProgress();
                    if (getActivity() == null) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        AddGroupVO vo = response.body().getResult();
                        final int id = vo.getId();
                        Intent intent = new Intent();
                        // The int id becomes a string to match the list path, e.g. 12 becomes
                        // "12". In move mode the member is moved into the new group, as a tapped
                        // row does; otherwise the new group is returned to the caller.
                        intent.putExtra("groupID",id+"");
                        intent.putExtra("content",data);
                        if (title!=null && !title.equals("")){
                            groupID=id+"";
                            doChangeGroup();
                        }else{
                            getActivity().setResult(Activity.RESULT_OK,intent);
                            getActivity().finish();
                        }
                    }
                    else
                    {
                        // A non-2xx reply shows the HTTP status message from the raw response.
                        showTost(response.raw().message(),Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onFailure(Call<ApiResponseBody<AddGroupVO>> call, Throwable t) {
                    dismissProgress();
                    ApiException exception = ExceptionHandle.handleException(t);
                    if (exception.isNoNetwork()) {
                        showSetNetworkSnackbar();
                    } else if (exception.isTokenInvalid()){
                        showUnLoginSnackbar(getBaseFragmentActivity());
                    }else{
                        showTost(exception.getMessage(), Toast.LENGTH_LONG);
                    }
                }
            });
        }
    }


    /**
     * Reloads the group list only when a request started with ONACTIVITYRESULT1 returns RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constance.ONACTIVITYRESULT1 && resultCode == Activity.RESULT_OK){
           getGroupList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the menu_compelet entries to the toolbar menu; item taps are left to the base
        // class.
        inflater.inflate(R.menu.menu_compelet,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    /**
     * 进行修改分组
     */
    private void doChangeGroup() {
        Apiservice apiservice = ApiUtils.service();
        HashMap<String, Object> params = new HashMap<>();
        ApiUtils.setDeafultParams(params,getActivity());
        // The value comes from the "id" intent extra read in initView, not from the chosen group.
        params.put("id",id);
        params.put("type",2);
        params.put("group_id",groupID);
        params.put("token", PreferencesUtil.getString(getActivity(),PreferencesUtil.KEY_TOKEN));
        showProgress(getClass().getSimpleName());
            Call<ApiResponseBody> call = apiservice.editMember(params);
            call.enqueue(new Callback<ApiResponseBody>() {
                @Override
                public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                    dismissProgress();
                    if (getActivity() == null) {
                        return;
                    }
                    if (response.isSuccessful()){
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }else{
                        showTost(response.raw().message(),Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onFailure(Call<ApiResponseBody> call, Throwable t) {
                    dismissProgress();
                    ApiException exception = ExceptionHandle.handleException(t);
                    if (exception.isNoNetwork()) {
                        showSetNetworkSnackbar();
                    } else if (exception.isTokenInvalid()){
                        showUnLoginSnackbar(getBaseFragmentActivity());
                    }else{
                        showTost(exception.getMessage(), Toast.LENGTH_LONG);
                    }
                }
            });
    }


}
