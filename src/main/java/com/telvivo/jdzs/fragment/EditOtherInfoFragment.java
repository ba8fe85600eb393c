/*
 * Edits a remark name and a remark note for the member whose id comes from the intent, then
 * submits both through editMember. initView pre-fills the two fields from the "remarkName" and
 * "remark" extras. The menu action runs doCompelet, which enforces length limits of 15 and 120
 * characters and sends the values with type 1. On success it sets RESULT_OK and finishes the
 * activity.
 */
package com.telvivo.jdzs.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.telvivo.architecture.retrofit.ApiException;
import com.telvivo.architecture.retrofit.ApiResponseBody;
import com.telvivo.architecture.rxjava.ExceptionHandle;
import com.telvivo.jdzs.R;
import com.telvivo.jdzs.apiservice.Apiservice;
import com.telvivo.jdzs.base.BaseFragment;
import com.telvivo.jdzs.utils.ApiUtils;
import com.telvivo.modulebase.common.util.PreferencesUtil;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditOtherInfoFragment extends BaseFragment {
    private EditText ed_name;
    private EditText ed_remark;
    private String remark;
    private String remarkName;
    /**
     * Member id from the intent's "id" extra, which falls back to 1 when absent.
     */
    private int id;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_editotherinfo, container, false);
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        id = getActivity().getIntent().getIntExtra("id", 1);
        remark = getActivity().getIntent().getStringExtra("remark");
        remarkName = getActivity().getIntent().getStringExtra("remarkName");
        ed_remark = (EditText) rootView.findViewById(R.id.ed_remark);
        ed_name = (EditText) rootView.findViewById(R.id.ed_name);
        if (remarkName != null && !remarkName.equals("")) {
            ed_name.setText(remarkName);
            // Puts the cursor after the pre-filled text so that typing appends to it.
            ed_name.setSelection(remarkName.length());
        }
        if (remark != null && !remark.equals("")) {
            ed_remark.setText(remark);
            ed_remark.setSelection(remark.length());
        }
        setHasOptionsMenu(true);
        getBaseFragmentActivity().setBackNavigationIcon();
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_compelet, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item id is not checked, so any selected item submits the form.
        doCompelet();
        return super.onOptionsItemSelected(item);
    }

    private void doCompelet() {
        Apiservice apiservice = ApiUtils.service();
        HashMap<String, Object> params = new HashMap<>();
        ApiUtils.setDeafultParams(params, getActivity());
        // id, type (fixed at 1) and token are added before validation, but the map is sent only
        // when both length limits pass.
        params.put("id", id);
        params.put("type", 1);
        params.put("token", PreferencesUtil.getString(getActivity(), PreferencesUtil.KEY_TOKEN));
        // A 16-character name is rejected and a 15-character one is accepted; the name is checked
        // before the remark, so only the first failing limit is reported.
        if (ed_name.getText().toString().length() > 15) {
            showTost("备注姓名不能超过15字", Toast.LENGTH_LONG);
        } else if (ed_remark.getText().toString().length() > 120) {
            showTost("备注信息不能超过120字", Toast.LENGTH_LONG);
        } else {
            // Empty fields are not rejected, so clearing a field sends an empty string for that
            // key.
            params.put("remark_name", ed_name.getText().toString());
            params.put("remark", ed_remark.getText().toString());
            Call<ApiResponseBody> call = apiservice.editMember(params);
            call.enqueue(new Callback<ApiResponseBody>() {
                @Override
                public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                    // For a non-2xx status the raw HTTP message is shown and the screen stays
                    // open.
                    if (response.isSuccessful()) {
                        // RESULT_OK tells the calling screen the remarks were saved.
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else {
                        showTost(response.raw().message(), Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onFailure(Call<ApiResponseBody> call, Throwable t) {
                    dismissProgress();
                    // ExceptionHandle maps the failure to an ApiException whose flags pick
                    // network, re-login or message feedback.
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
}
