/*
 * Serves two modes from one screen. When the "report" intent extra is non-empty, it submits a task
 * report of 10 to 500 characters through addTaskReport; otherwise it sends general feedback of at
 * most 1000 characters through feedback. initView sets a "length/limit" counter that a TextWatcher
 * refreshes on every change. The commit button's click uses the same type check to choose doReport
 * or docommite. Both send the token, content and default params, and both finish the activity on a
 * 2xx response.
 */
package com.telvivo.jdzs.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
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

public class FeedBackFragment extends BaseFragment {
    private EditText ed_content;
    private TextView tv_hint, tv_commite;
    /**
     * Value of the "report" extra; only whether it is non-null and non-empty is used, and that
     * selects report mode.
     */
    private String type;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_feed_back, container, false);
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        type = getActivity().getIntent().getStringExtra("report");
        getBaseFragmentActivity().setBackNavigationIcon();
        ed_content = (EditText) rootView.findViewById(R.id.ed_content);
        tv_hint = (TextView) rootView.findViewById(R.id.tv_hint);
        if (type != null && !type.equals("")) {
            // The counter starts at zero, with the limit chosen by mode: 500 for reports and 1000
            // for feedback.
            tv_hint.setText("0/500");
            ed_content.setHint("请填写10个字以上举报内容");
        } else {
            tv_hint.setText("0/1000");
        }
        tv_commite = (TextView) rootView.findViewById(R.id.tv_commite);
        // The fragment itself is the listener, so clicks reach onClick below.
        tv_commite.setOnClickListener(this);
        ed_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter is recomputed from the whole text, so 37 characters in report mode
                // show "37/500"; the limit is not enforced here, only displayed.
                if (type != null && !type.equals("")) {
                    tv_hint.setText(ed_content.getText().toString().length() + "/500");
                } else {
                    tv_hint.setText(ed_content.getText().toString().length() + "/1000");
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commite:
                if (type != null && !type.equals("")) {
                    doReport();
                } else {
                    docommite();
                }
                break;
            default:
                break;
        }
        // The base class's onClick runs after the dispatch for every clicked view, including
        // tv_commite.
        super.onClick(v);
    }

    private void doReport() {
        Apiservice apiservice = ApiUtils.service();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", PreferencesUtil.getString(getActivity(), PreferencesUtil.KEY_TOKEN));
        // The reported item's id comes from the intent's "id" extra, which defaults to 0.
        params.put("id", getActivity().getIntent().getIntExtra("id", 0));
        params.put("content", ed_content.getText().toString());
        // Under 10 characters is checked first and over 500 second: 8 characters show the
        // too-short toast, 600 show the too-long toast, and 10 to 500 are sent.
        if (ed_content.getText().toString().length() < 10) {
            showTost("请填写10个字以上的举报内容", Toast.LENGTH_LONG);
        } else {
            // Default params are added after token, id and content, so a default with one of those
            // keys would replace the value set above.
            ApiUtils.setDeafultParams(params, getActivity());
            // Creating the Call sends nothing; the request runs only at enqueue, after the
            // upper-limit check passes.
            Call<ApiResponseBody> call = apiservice.addTaskReport(params);
            if (ed_content.getText().toString().length() > 500) {
                showTost("提交内容不能超过500字", Toast.LENGTH_LONG);
            } else {
                // The counter is reset to 0/500 when the request starts, even though the text
                // stays in the field.
                tv_hint.setText("0/500");
                showProgress(getClass().getSimpleName());
                call.enqueue(new Callback<ApiResponseBody>() {
                    @Override
                    public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                        dismissProgress();
                        // A detached fragment has no activity, so the callback returns without
                        // touching the UI.
                        if (getActivity() == null) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            showTost("您的举报已提交", Toast.LENGTH_LONG);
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
    }

    /**
     * Feedback must be 10 to 1000 characters. The over-1000 message takes precedence over the
     * under-10 one.
     */
    private void docommite() {
        Apiservice apiservice = ApiUtils.service();
        HashMap<String, Object> params = new HashMap<>();
        ApiUtils.setDeafultParams(params, getActivity());
        params.put("token", PreferencesUtil.getString(getActivity(), PreferencesUtil.KEY_TOKEN));
        params.put("content", ed_content.getText().toString());
        // As in doReport, the Call is built before validation but runs only when enqueued in the
        // final branch.
        Call<ApiResponseBody> call = apiservice.feedback(params);
        if (ed_content.getText().toString().length() > 1000) {
            showTost("提交内容不能超过1000字", Toast.LENGTH_LONG);
        } else if (ed_content.getText().toString().length() < 10) {
            showTost("请填写10个字以上的问题描述", Toast.LENGTH_LONG);
        } else {
            call.enqueue(new Callback<ApiResponseBody>() {
                @Override
                public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                    // getActivity() is null once the fragment is detached, and the callback then
                    // returns without showing anything.
                    if (getActivity() == null) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        showTost("意见提交成功!", Toast.LENGTH_LONG);
                        getActivity().finish();
                    } else {
                        showTost(response.raw().message(), Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onFailure(Call<ApiResponseBody> call, Throwable t) {
                    // Failures map through ExceptionHandle to a network snackbar, a re-login
                    // snackbar or a message toast.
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
}
