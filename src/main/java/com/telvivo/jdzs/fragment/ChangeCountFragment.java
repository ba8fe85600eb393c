/*
 * Lets the user either unbind the current phone number (type 1) or bind a new one (any other type,
 * normally 2), each confirmed by an SMS code. newInstance stores the type in the arguments, and
 * onCreateView reads it back before the base class builds the view. initView wires the views, and
 * loadData fetches the user's profile to fill the phone fields. getcode requests a code and starts
 * the 60-second TimeCount on tv_getcode. Tapping tv_bind then sends editPhone through doDisBind or
 * doBind. The fields type, phone and time are shared across these steps.
 */
package com.telvivo.jdzs.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.telvivo.jdzs.activity.BindCountActivity;
import com.telvivo.jdzs.apiservice.Apiservice;
import com.telvivo.jdzs.base.BaseFragment;
import com.telvivo.jdzs.modle.PersonInfoVO;
import com.telvivo.jdzs.utils.ApiUtils;
import com.telvivo.jdzs.utils.MCountDownTimer;
import com.telvivo.modulebase.common.util.PreferencesUtil;
import com.telvivo.modulebase.common.util.Util;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 更改绑定手机号码
 */

public class ChangeCountFragment extends BaseFragment {
    /**
     * Made visible in initView only for type 2, but getUserInfo pre-fills it with the current
     * number for both types; doDisBind and doBind both read and validate the number from here.
     */
    private EditText edNewPhone;
    /**
     * Current number from the last getUserInfo response; it is used only to fill tv_number for
     * type 1.
     */
    private String phone;
    private TextView tv_phone_number, tv_number;
    private EditText ed_code;
    private TextView tv_getcode;
    private TextView tv_bind;
    /**
     * 1 selects unbinding; every other value takes the bind path in onClick and getcode.
     */
    private int type;

    /**
     * The type travels in the arguments under the key "type", which onCreateView reads back, so
     * the fragment must be created through this factory.
     */
    public static ChangeCountFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        ChangeCountFragment fragment = new ChangeCountFragment();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Read before super.onCreateView runs, so type is already set for anything the base class
        // triggers from there; the cast unboxes the Integer stored by newInstance.
        type = (int) getArguments().get("type");
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_change_count, container, false);
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    /**
     * Countdown that locks tv_getcode after a code is sent; it is started only in getcode's
     * success callback and cancelled in onDestroy.
     */
    private TimeCount time;

    @Override
    protected void initView(View rootView) {
        getBaseFragmentActivity().setBackNavigationIcon();
        // 60000 ms in total with a tick every 1000 ms, so the button counts down from about 59
        // seconds before onFinish re-enables it.
        time = new TimeCount(60000, 1000);
        tv_phone_number = (TextView) rootView.findViewById(R.id.tv_phone_number);
        tv_number = (TextView) rootView.findViewById(R.id.tv_number);
        ed_code = (EditText) rootView.findViewById(R.id.ed_code);
        tv_getcode = (TextView) rootView.findViewById(R.id.tv_getcode);
        tv_bind = (TextView) rootView.findViewById(R.id.tv_bind);
        // Both buttons route through this fragment's onClick, which tells them apart by view id.
        tv_bind.setOnClickListener(this);
        tv_getcode.setOnClickListener(this);
        edNewPhone = (EditText) rootView.findViewById(R.id.ed_new_phone);
        // Only type 2 changes the layout: it reveals the new-number field and relabels the title
        // and button. Type 1 keeps the layout's own texts.
        if (type == 2) {
            edNewPhone.setVisibility(View.VISIBLE);
            tv_phone_number.setText("新手机");
            tv_bind.setText("绑定新手机号");
        }
    }

    @Override
    public void loadData() {
        getUserInfo();
    }

    //获取用户信息
    private void getUserInfo() {
        Apiservice apiservice = ApiUtils.service();
        HashMap<String, Object> params = new HashMap<String, Object>();
        ApiUtils.setDeafultParams(params, getActivity());
        params.put("token", PreferencesUtil.getString(getActivity(), PreferencesUtil.KEY_TOKEN));
        visibleLoading();
        Call<ApiResponseBody<PersonInfoVO>> call = apiservice.userInfo(params);
        call.enqueue(new Callback<ApiResponseBody<PersonInfoVO>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<PersonInfoVO>> call, Response<ApiResponseBody<PersonInfoVO>> response) {
                inVisibleLoading();
                if (response.isSuccessful()) {
                    PersonInfoVO vo = response.body().getResult();
                    edNewPhone.setText(vo.getPhone());
                    // Puts the cursor after the last character, e.g. at position 11 for an
                    // 11-digit number, so typing appends to it.
                    edNewPhone.setSelection(edNewPhone.getText().toString().length());
                    phone = vo.getPhone();
                    // For type 1, getcode takes its number from tv_number, so until this runs it
                    // validates whatever text the layout gave that view.
                    if (type == 1) {
                        tv_number.setText(phone);
                    }
                } else {
                    // A non-2xx HTTP reply shows only its reason phrase; the body is not read.
                    showTost(response.raw().message(), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(Call<ApiResponseBody<PersonInfoVO>> call, Throwable t) {
                inVisibleLoading();
                // ExceptionHandle maps the throwable to an ApiException: no network opens the
                // settings snackbar, an invalid token opens the login snackbar, and anything else
                // is shown as a toast.
                ApiException apiException = ExceptionHandle.handleException(t);
                if (apiException.isNoNetwork()) {
                    showSetNetworkSnackbar();
                } else if (apiException.isTokenInvalid()) {
                    showUnLoginSnackbar(getBaseFragmentActivity());
                } else {
                    showTost(apiException.getMessage(), Toast.LENGTH_LONG);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_getcode:
                getcode();
                break;
            case R.id.tv_bind:
                if (type == 1) {
                    doDisBind();
                } else {
                    doBind();
                }
                break;
        }

        // The base class's click handling still runs after the local dispatch.
        super.onClick(v);
    }

    /**
     * Validates the number first and then a non-empty code, showing a toast and sending nothing if
     * either fails. It then posts editPhone with type 3, the same type getcode uses for type 1.
     */
    private void doDisBind() {
        Apiservice apiservice = ApiUtils.service();
        HashMap<String, Object> params = new HashMap<String, Object>();
        ApiUtils.setDeafultParams(params, getActivity());
        params.put("type", 3);
        if (!Util.isMobileNO(edNewPhone.getText().toString())) {
            showTost("请输入正确的手机号码", Toast.LENGTH_LONG);
        } else {
            params.put("phone", edNewPhone.getText().toString());
            params.put("code", ed_code.getText().toString());
            if (ed_code.getText().toString().equals("")) {
                showTost("请输入验证码！", Toast.LENGTH_LONG);
            } else {
                params.put("token", PreferencesUtil.getString(getActivity(), PreferencesUtil.KEY_TOKEN));
                showProgress(getClass().getSimpleName());
                Call<ApiResponseBody> call = apiservice.editPhone(params);
                call.enqueue(new Callback<ApiResponseBody>() {
                    @Override
                    public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                        dismissProgress();
                        // The fragment may be detached while the request is pending; without this
                        // check getActivity() would be null below.
                        if (getActivity() == null) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            showTost("解绑成功!", Toast.LENGTH_LONG);
                            // The host activity is finished and BindCountActivity is started in
                            // its place.
                            getActivity().finish();
                            startActivity(new Intent(getActivity(), BindCountActivity.class));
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
     * Posts editPhone with type 4, matching the code type getcode requests for the bind path.
     * Unlike doDisBind it has no empty-code check, so an empty code is sent as it is.
     */
    private void doBind() {
        Apiservice apiservice = ApiUtils.service();
        HashMap<String, Object> params = new HashMap<String, Object>();
        ApiUtils.setDeafultParams(params, getActivity());
        params.put("type", 4);
        params.put("phone", edNewPhone.getText().toString());
        if (!Util.isMobileNO(edNewPhone.getText().toString())) {
            showTost("请输入正确的手机号码", Toast.LENGTH_LONG);
        } else {
            params.put("code", ed_code.getText().toString());
            params.put("token", PreferencesUtil.getString(getActivity(), PreferencesUtil.KEY_TOKEN));
            showProgress(getClass().getSimpleName());
            Call<ApiResponseBody> call = apiservice.editPhone(params);
            call.enqueue(new Callback<ApiResponseBody>() {
                @Override
                public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                    dismissProgress();
                    if (getActivity() == null) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        showTost("换绑成功!", Toast.LENGTH_LONG);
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


    /**
     * Takes the number from tv_number for type 1 or from edNewPhone otherwise, and sends it under
     * "mobile" (editPhone uses "phone"). The code type is 3 for unbinding and 4 for binding, so
     * the code matches the later editPhone request.
     */
    private void getcode() {
        Apiservice apiservice = ApiUtils.service();
        HashMap<String, Object> params = new HashMap<String, Object>();
        ApiUtils.setDeafultParams(params, getActivity());
        String phone;
        if (type == 1) {
            phone = tv_number.getText().toString();
            params.put("type", 3);
        } else {
            phone = edNewPhone.getText().toString();
            params.put("type", 4);
        }
        if (!Util.isMobileNO(phone)) {
            showTost("请输入正确的手机号码", Toast.LENGTH_LONG);
        } else {
            params.put("mobile", phone);
            Call<ApiResponseBody> call = apiservice.getcode(params);
            // The progress indicator appears after the call is built but before it is enqueued;
            // both callbacks dismiss it.
            showProgress(getClass().getSimpleName());
            call.enqueue(new Callback<ApiResponseBody>() {
                @Override
                public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                    dismissProgress();
                    if (response.isSuccessful()) {
                        // The countdown starts only when the server accepts the request, so a
                        // failed attempt leaves the button clickable for a retry.
                        time.start();
                        showTost("已发送验证码", Toast.LENGTH_LONG);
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
                    } else {
                        showTost(exception.getMessage(), Toast.LENGTH_LONG);
                    }
                }
            });
        }
    }

    /**
     * Inner (non-static) class, because it updates the fragment's tv_getcode on every tick and on
     * finish.
     */
    class TimeCount extends MCountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The null check covers a tick or finish that arrives before initView has assigned the
            // view.
            if (tv_getcode != null) {
                tv_getcode.setText("获取验证码");
                tv_getcode.setTextColor(Color.parseColor("#40a540"));
                tv_getcode.setClickable(true);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (tv_getcode != null) {
                // Disabled again on every tick and re-enabled only in onFinish. For example,
                // millisUntilFinished = 45500 shows "45秒后重发" (integer division).
                tv_getcode.setClickable(false);
                tv_getcode.setText(millisUntilFinished / 1000 + "秒后重发");
            }

        }
    }

    @Override
    public void onDestroy() {
        // Stops further ticks once the fragment is destroyed, so the timer no longer touches its
        // views.
        time.cancel();
        super.onDestroy();
    }
}
