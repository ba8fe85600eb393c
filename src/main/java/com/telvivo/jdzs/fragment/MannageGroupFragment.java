/*
 * Shows the user's contact groups as editable rows loaded from the server, and lets the user add,
 * rename and delete groups. getGroupList stores the result in mDatas, and setViewData rebuilds
 * ll_parent with one inflated row per entry, so row i belongs to mDatas entry i. The add, delete
 * and edit requests each send the default params plus the stored token, and on HTTP success they
 * call getGroupList again to rebuild every row. mFinish is shared between the options menu and the
 * edit callback: when it is set, a successful rename closes the activity with RESULT_OK.
 */
package com.telvivo.jdzs.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.architecture.retrofit.ApiException;
import com.telvivo.architecture.retrofit.ApiResponseBody;
import com.telvivo.architecture.rxjava.ExceptionHandle;
import com.telvivo.jdzs.R;
import com.telvivo.jdzs.apiservice.Apiservice;
import com.telvivo.jdzs.base.BaseFragment;
import com.telvivo.jdzs.fragment.dialogfragment.AddGroupDialogFragment;
import com.telvivo.jdzs.fragment.dialogfragment.DeletGroupDialogFragment;
import com.telvivo.jdzs.modle.GroupVO;
import com.telvivo.jdzs.utils.ApiUtils;
import com.telvivo.modulebase.common.util.PreferencesUtil;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MannageGroupFragment extends BaseFragment {
    private LinearLayout ll_add_group;
    /**
     * Holds one child row per group, in the same order as mDatas. onOptionsItemSelected depends on
     * that index match.
     */
    private LinearLayout ll_parent;
    private FrameLayout fl_add_group;
    /**
     * The last list returned by the server. It stays null until the first successful load.
     */
    private List<GroupVO> mDatas;
     /**
      * Set by the options menu and read in doEdit's success callback to decide whether the
      * activity closes after a rename.
      */
     private boolean mFinish=false;

     @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout is passed to BaseFragment's onCreateView in place of the original
        // container.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_mannage_group,container,false);
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
         // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would
         // not be invoked.
         setHasOptionsMenu(true);
         getBaseFragmentActivity().setBackNavigationIcon();
         ll_add_group=rootView.findViewById(R.id.ll_add_group);
         ll_parent=rootView.findViewById(R.id.ll_parent);
         fl_add_group=rootView.findViewById(R.id.fl_add_group);
         // The fragment itself handles the click, and onClick dispatches on the view id.
         fl_add_group.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // Loading only starts the group request. The rows are built when the response arrives.
        getGroupList();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_compelet,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Any menu item leads here. A row whose name field has focus saves its text, and a successful
     * save then closes the screen. With no row in focus the screen closes with RESULT_OK right
     * away.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Defaults to true, so that a non-empty rename in the focused row closes the screen once
        // the save succeeds.
        mFinish=true;
        boolean focused=false;
        for (int i = 0; i <ll_parent.getChildCount() ; i++) {
             // Row i and mDatas entry i describe the same group, because setViewData builds the
             // rows in list order.
             EditText editText=ll_parent.getChildAt(i).findViewById(R.id.ed_name);
             GroupVO vo=mDatas.get(i);
            if (editText.hasFocus()) {
                focused=true;
                // An empty name clears mFinish so the screen stays open. doEdit then shows a toast
                // and sends no request.
                if (editText.getText().toString().equals("")){
                    mFinish=false;
                }else {
                    mFinish=true;
                }
                // The save is asynchronous, so any close happens later in doEdit's callback.
                // Example: the focused row holds "Work", mFinish is true, the edit succeeds, the
                // list reloads and the activity finishes with RESULT_OK.
                doEdit(vo.getId(), editText.getText().toString());
            }

        }
        // No focused row means there is no pending rename, so nothing needs saving before leaving.
        if (!focused) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fl_add_group:
                // The dialog hands the entered name to addNewGroup, which rejects an empty name.
                AddGroupDialogFragment dialogFragment=new AddGroupDialogFragment(new AddGroupDialogFragment.setdata() {
                    @Override
                    public void setdata(String data) {
                         addNewGroup(data);
                    }
                });
                dialogFragment.show(getFragmentManager(),"AddGroupDialogFragment");
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    /**
     * Fetches every group for the stored token. A successful response replaces mDatas and rebuilds
     * the rows. A non-successful HTTP response leaves the screen unchanged.
     */
    private void getGroupList(){
        Apiservice apiservice= ApiUtils.service();
        HashMap<String,Object> params=new HashMap<>();
        ApiUtils.setDeafultParams(params,getActivity());
        params.put("token", PreferencesUtil.getString(getActivity(),PreferencesUtil.KEY_TOKEN));
         Call<ApiResponseBody<List<GroupVO>>> call=apiservice.getGroupList(params);
            call.enqueue(new Callback<ApiResponseBody<List<GroupVO>>>() {
                @Override
                public void onResponse(Call<ApiResponseBody<List<GroupVO>>> call, Response<ApiResponseBody<List<GroupVO>>> response) {
                    // The callback can arrive after the fragment has detached. Returning here
                    // avoids touching the views and context.
                    if (getActivity() == null) {
                        return;
                    }
                    if (response.isSuccessful()){
                        mDatas=response.body().getResult();
                        setViewData(mDatas);
                    }
                }

                @Override
                public void onFailure(Call<ApiResponseBody<List<GroupVO>>> call, Throwable t) {
                    // ExceptionHandle turns the throwable into an ApiException. A missing network
                    // gets the network snackbar, and any other error shows its message.
                    ApiException exception = ExceptionHandle.handleException(t);
                    if (exception.isNoNetwork()) {
                    showSetNetworkSnackbar();
                    } else {
                        showTost(exception.getMessage(),Toast.LENGTH_LONG);

                    }
                }
            });
    }
    private void setViewData(List<GroupVO> datas){
         // The rows are cleared first so that each refresh after add, delete or edit rebuilds them
         // instead of duplicating them.
         ll_parent.removeAllViews();
        for (int i = 0; i <datas.size() ; i++) {
            View v= LayoutInflater.from(getActivity()).inflate(R.layout.item_manage_group,ll_parent,false);
            FrameLayout layout= v.findViewById(R.id.fl_parent);
            // Each row's listeners capture this row's GroupVO, so they act on the group the row
            // was built for.
            GroupVO vo=datas.get(i);
            TextView tv_delet=v.findViewById(R.id.tv_delet);
            tv_delet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The group whose content matches this literal is treated as the default
                    // group. It gets a toast instead of the confirm dialog.
                    if (vo.getContent().equals("我的联系人")){
                        showTost("默认分组不能删除",Toast.LENGTH_LONG);
                    }else {
                        DeletGroupDialogFragment deletGroupDialogFragment=new DeletGroupDialogFragment();
                        deletGroupDialogFragment.show(getFragmentManager(),"DeletGroupDialogFragment");
                        // The group is only deleted when the dialog's confirm button fires
                        // onSureClick.
                        deletGroupDialogFragment.setDialogClickListener(new DeletGroupDialogFragment.dialogClickListen() {
                            @Override
                            public void onSureClick() {
                                dodelet(vo.getId());
                            }
                        });
                    }

                }
            });
            final EditText edName= v.findViewById(R.id.ed_name);
            // An editor action from the keyboard saves the current text. Returning false leaves
            // the event unconsumed, so default handling continues.
            edName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    doEdit(vo.getId(),edName.getText().toString());
                    return false;
                }
            });
            // Losing focus also saves the row, unless its text equals the default group's name.
            edName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus&&!edName.getText().toString().equals("我的联系人")){
                        doEdit(vo.getId(),edName.getText().toString());
                    }
                }
            });

            // The text is set after the listeners are attached. Setting text fires neither the
            // editor-action nor the focus listener, so building the rows sends no edits.
            edName.setText(vo.getContent());
            ll_parent.addView(v);

        }

    }


    /**
     * Deletes the group by id, then reloads the list on success. A failed HTTP response shows its
     * reason phrase.
     */
    private void dodelet(String id) {
        Apiservice apiservice= ApiUtils.service();
        HashMap<String,Object> params=new HashMap<>();
        ApiUtils.setDeafultParams(params,getActivity());
        params.put("token", PreferencesUtil.getString(getActivity(),PreferencesUtil.KEY_TOKEN));
        params.put("groupId",id);
        Call<ApiResponseBody> call=apiservice.delGroup(params);
            call.enqueue(new Callback<ApiResponseBody>() {
                @Override
                public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                    dismissProgress();
                    if (getActivity() == null) {
                        return;
                    }
                    if (response.isSuccessful()){
                        getGroupList();
                    }else{
                        // Non-2xx responses show the HTTP status message taken from the raw
                        // response.
                        showTost(response.raw().message(),Toast.LENGTH_LONG);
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
                        showTost(exception.getMessage(),Toast.LENGTH_LONG);
                    }
                }
            });
    }

    /**
     * Creates a group with the given name. Params are built first, but an empty name only shows a
     * toast and no request is sent.
     */
    private void addNewGroup(String data){
        Apiservice apiservice= ApiUtils.service();
        HashMap<String,Object> params=new HashMap<>();
        ApiUtils.setDeafultParams(params,getActivity());
        params.put("token", PreferencesUtil.getString(getActivity(),PreferencesUtil.KEY_TOKEN));
        params.put("group_name",data);
        if (data.equals("")){
            showTost("请填写分组名称",Toast.LENGTH_LONG);
        }else {
            Call<ApiResponseBody> call=(Call) apiservice.addGroup(params);
            // The progress indicator stays up until one of the callbacks dismisses it.
            showProgress(getClass().getSimpleName());
            call.enqueue(new Callback<ApiResponseBody>() {
                @Override
                public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                    dismissProgress();
                    if (getActivity() == null) {
                        return;
                    }
                    if (response.isSuccessful()){
                            getGroupList();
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
                    } else if (exception.isTokenInvalid()) {
                        showUnLoginSnackbar(getBaseFragmentActivity());
                    } else {
                        showTost(exception.getMessage(),Toast.LENGTH_LONG);
                    }
                }
            });
        }

    }

    /**
     * Renames a group. An empty name shows a toast and sends nothing, and the default params are
     * only added when a request is actually sent.
     */
    private void doEdit(String id,String content) {
            Apiservice apiservice= ApiUtils.service();
            HashMap<String,Object> params=new HashMap<>();
            params.put("token", PreferencesUtil.getString(getActivity(),PreferencesUtil.KEY_TOKEN));
            params.put("groupId",id);
            params.put("groupName",content);
        if (content.equals("")){
            showTost("分组名称不能为空",Toast.LENGTH_LONG);
        }else {
            ApiUtils.setDeafultParams(params,getActivity());
            Call<ApiResponseBody> call=apiservice.editGroup(params);
            call.enqueue(new Callback<ApiResponseBody>() {
                @Override
                public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                    dismissProgress();
                    if (getActivity() == null) {
                        return;
                    }
                    if (response.isSuccessful()){
                        // The list is reloaded even when the activity is about to finish.
                        getGroupList();
                        // mFinish is not reset here. Once the menu has set it, a later successful
                        // edit from any row listener also closes the screen.
                        if (mFinish) {
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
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
                    } else if (exception.isTokenInvalid()) {
                        showUnLoginSnackbar(getBaseFragmentActivity());
                    } else {
                        showTost(exception.getMessage(),Toast.LENGTH_LONG);
                    }
                }
            });
        }

    }

}
