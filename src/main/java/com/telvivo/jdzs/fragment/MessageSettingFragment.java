/*
 * Turns one reminder category on or off through the remind API and reports the outcome to the
 * launching screen. initView reads the category from the hosting activity's intent into state, and
 * doRemind maps it to the request "type". A tap posts the request and at once sets a RESULT_OK
 * result. The callbacks then overwrite that result: a successful response finishes the activity
 * with "state" 1 after opening or 0 after closing, and an unsuccessful response or a failure sets
 * RESULT_CANCELED. initView must run before any click, because doRemind reads state.
 */
package com.telvivo.jdzs.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

public class MessageSettingFragment extends BaseFragment {
    private FrameLayout fl_open;
    private FrameLayout fl_close;
    /**
     * Category from the launching intent, 0 when the extra is absent; doRemind sends type 1 for 0
     * and type 2 for any other value.
     */
    private int state;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_message_hint, container, false);
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        getBaseFragmentActivity().setBackNavigationIcon();
        // Read once here, so a new intent delivered later does not change the category.
        state = getActivity().getIntent().getIntExtra("state", 0);
        fl_open = (FrameLayout) rootView.findViewById(R.id.fl_open);
        fl_open.setOnClickListener(this);
        fl_close = (FrameLayout) rootView.findViewById(R.id.fl_close);
        fl_close.setOnClickListener(this);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_open:
                Intent intent = new Intent();
                // Provisional state for the open tap; a successful response replaces it with 1.
                intent.putExtra("state", 0);
                doRemind(1);
                // The result is set before the request completes. Leaving while the request is
                // pending still returns RESULT_OK with this state; a refused or failed request
                // sets RESULT_CANCELED instead.
                getActivity().setResult(Activity.RESULT_OK, intent);

                break;
            case R.id.fl_close:
                Intent intent1 = new Intent();
                intent1.putExtra("state", 1);
                // Status 2 means close; the provisional state 1 here is replaced by 0 on success.
                doRemind(2);
                getActivity().setResult(Activity.RESULT_OK, intent1);
                break;
        }
        super.onClick(v);
    }

    /**
     * status goes out as "status": 1 from fl_open, 2 from fl_close. The call is asynchronous, and
     * the progress indicator stays up until either callback dismisses it.
     */
    private void doRemind(int status) {
        Apiservice apiservice = ApiUtils.service();
        HashMap<String, Object> params = new HashMap<>();
        // Default params go in first, so the puts below win for any key they share with the
        // defaults.
        ApiUtils.setDeafultParams(params, getActivity());
        // This "type" is the reminder category.
        if (state == 0) {
            //代办
            params.put("type", 1);
        } else {
            //到期提醒
            params.put("type", 2);
        }
        params.put("status", status);
        // The token comes from stored preferences on every call, so a changed login is picked up
        // without recreating the fragment.
        params.put("token", PreferencesUtil.getString(getActivity(), PreferencesUtil.KEY_TOKEN));
        // Shown before enqueue so it covers the whole request; both callbacks dismiss it.
        showProgress(getClass().getSimpleName());
        Call<ApiResponseBody> call = apiservice.remind(params);
        call.enqueue(new Callback<ApiResponseBody>() {
            @Override
            public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                // Dismissed before the null check so the indicator is cleared even when the
                // fragment has lost its activity.
                dismissProgress();
                // The callback can arrive after the fragment is detached, when getActivity()
                // returns null.
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    Intent intent = new Intent();
                    // The captured status picks the message and the returned state: 1 gives state
                    // 1, 2 gives state 0.
                    if (status == 1) {
                        showTost("开启成功", Toast.LENGTH_LONG);
                        getActivity().finish();
                        intent.putExtra("state",1);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                    } else {
                        showTost("关闭成功", Toast.LENGTH_LONG);
                        getActivity().finish();
                        intent.putExtra("state",0);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                    }
                } else {
                    // Shows the HTTP status message of the raw response, for example a 500 reply's
                    // reason phrase.
                    showTost(response.raw().message(), Toast.LENGTH_LONG);
                    getActivity().setResult(Activity.RESULT_CANCELED);
                }
            }

            @Override
            public void onFailure(Call<ApiResponseBody> call, Throwable t) {
                dismissProgress();
                if (getActivity() == null) {
                    return;
                }
                getActivity().setResult(Activity.RESULT_CANCELED);
                // The throwable is classified once; the no-network case is checked first, then the
                // invalid token, then everything else falls back to the exception message.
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
