/*
 * Registers a new account by phone number, password and SMS code, then logs in with the same
 * credentials. getCode checks the phone, asks the server for a code of type 1 and, on success,
 * starts a 60 second countdown that keeps the code button unclickable. doRegist checks phone,
 * password length and code, and then sends the registration. When it succeeds, doRegist stores the
 * user id and the phone and encoded password in the phone and pass fields before it calls dologin,
 * which reads them. dologin saves uid, token and the hasPerfect flag. It then opens the profile
 * editor or the main screen. A progress dialog stays open from the registration request until the
 * login reply or an error closes it.
 */
package com.telvivo.jdzs.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.architecture.retrofit.ApiException;
import com.telvivo.architecture.retrofit.ApiResponseBody;
import com.telvivo.architecture.rxjava.ExceptionHandle;
import com.telvivo.jdzs.R;
import com.telvivo.jdzs.activity.EditInfoActivity;
import com.telvivo.jdzs.activity.LoginActivity;
import com.telvivo.jdzs.activity.MainActivity;
import com.telvivo.jdzs.apiservice.Apiservice;
import com.telvivo.jdzs.base.BaseFragment;
import com.telvivo.jdzs.eventbus.EventSkip;
import com.telvivo.jdzs.modle.LoginVO;
import com.telvivo.jdzs.modle.RegistVO;
import com.telvivo.jdzs.utils.ApiUtils;
import com.telvivo.jdzs.utils.MCountDownTimer;
import com.telvivo.modulebase.common.util.PreferencesUtil;
import com.telvivo.modulebase.common.util.Util;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 注册界面
 */
public class RegistFragment extends BaseFragment {

    /**
     * Encoded password, set only in doRegist's success callback just before dologin reads it.
     */
    private String pass;
    /**
     * Phone number for the login call, set together with pass.
     */
    String phone;
    private TextView tv_login, tv_regist, tv_getcode;
    private EditText ed_phone, ed_password, ed_code;
    private ImageView visible;
    /**
     * Countdown for the code button: built in initView, started after a code is sent, and stopped
     * in onDestroy.
     */
    private TimeCount time;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_regist, container, false);
        // The inflated layout goes to BaseFragment's onCreateView as its container argument; the
        // view shown is whatever that method returns.
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        getBaseFragmentActivity().setBackNavigationIcon();
        // 60000 ms in total with a tick every 1000 ms; each tick shows whole seconds left, e.g.
        // 45300 ms becomes "45秒后重发".
        time = new TimeCount(60000, 1000);
        tv_login = (TextView) rootView.findViewById(R.id.tv_login);
        tv_login.setOnClickListener(this);
        tv_regist = (TextView) rootView.findViewById(R.id.tv_regist);
        tv_regist.setOnClickListener(this);
        tv_getcode = (TextView) rootView.findViewById(R.id.tv_getcode);
        tv_getcode.setOnClickListener(this);
        ed_phone = (EditText) rootView.findViewById(R.id.ed_phone_number);
        ed_password = (EditText) rootView.findViewById(R.id.ed_password);
        ed_code = (EditText) rootView.findViewById(R.id.ed_code);
        visible = (ImageView) rootView.findViewById(R.id.img_visible);
        visible.setOnClickListener(this);
    }

    @Override
    public void loadData() {

    }

    /**
     * 登录
     */
    private void dologin() {
        // Sends the phone and pass fields as they are; pass already holds the encoded form, so it
        // is not encoded a second time here.
        Apiservice apiservice = ApiUtils.service();
        HashMap<String, Object> params = new HashMap<>();
        ApiUtils.setDeafultParams(params, getActivity());
        params.put("mobile", phone);
        params.put("password", pass);
        Call<ApiResponseBody<LoginVO>> call = apiservice.login(params);
        call.enqueue(new retrofit2.Callback<ApiResponseBody<LoginVO>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<LoginVO>> call, Response<ApiResponseBody<LoginVO>> response) {
                // This also closes the progress dialog that doRegist opened and left showing on
                // success.
                dismissProgress();
                // If the fragment has been detached while the call ran, there is no context to
                // write preferences or start screens with, so the reply is dropped.
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    // finish() only schedules the close, so getActivity() still returns the
                    // activity for the writes and startActivity calls below.
                    getActivity().finish();
                    LoginVO vo = response.body().getResult();
                    PreferencesUtil.putInt(getActivity(), PreferencesUtil.USER_ID, vo.getUid());
                    PreferencesUtil.putString(getActivity(), PreferencesUtil.KEY_TOKEN, vo.getToken());
                    PreferencesUtil.putInt(getActivity(), PreferencesUtil.HASPERFECT, vo.getHasPerfect());
                    // hasPerfect 1 sends the user to the profile editor with type 1. Any other
                    // value posts the DoLogin event and opens the main screen.
                    if (vo.getHasPerfect() == 1) {
                        Intent intent = new Intent(getActivity(), EditInfoActivity.class);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                    } else {
                        EventSkip.postEvent(EventSkip.DoLogin);
                        startActivity(new Intent(getActivity(), MainActivity.class));
                    }
                } else {
                    showTost(response.raw().message(), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(Call<ApiResponseBody<LoginVO>> call, Throwable t) {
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

    @Override
    public void onClick(View v) {
        // Each clickable view registered in initView is dispatched here, and BaseFragment's
        // onClick runs afterwards.
        switch (v.getId()) {
            //获取验证码
            case R.id.tv_getcode:
                getCode();

                break;
            //注册
            case R.id.tv_regist:
                doRegist();

                break;
            case R.id.img_visible:
                selectEyes();

                break;
            case R.id.tv_login:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
        }
        super.onClick(v);
    }

    private void doRegist() {
        // The checks run in order and only the first one that fails shows a toast. The password
        // must be 6 to 15 characters inclusive: 5 is rejected, 15 is accepted, 16 is rejected. The
        // code only has to be non-empty.
        if (!Util.isMobileNO(ed_phone.getText().toString())) {
            showTost("请输入正确的手机号码", Toast.LENGTH_LONG);
        } else if (ed_password.getText().toString().length() > 15 ||
                ed_password.getText().toString().length() < 6) {
            showTost("密码长度为6-15位", Toast.LENGTH_LONG);
        } else if (ed_code.getText().toString().equals("")) {
            showTost("验证码不能为空", Toast.LENGTH_LONG);
        } else {
            Apiservice apiservice = ApiUtils.service();
            HashMap<String, Object> params = new HashMap<>();
            ApiUtils.setDeafultParams(params, getActivity());
            params.put("mobile", ed_phone.getText().toString());
            // The server receives the output of Util.encodeMD5, never the typed text; the same
            // call at the success step rebuilds that value for the login.
            params.put("password", Util.encodeMD5(ed_password.getText().toString()));
            params.put("mobile_verify", ed_code.getText().toString());
            // On success the dialog is not closed here; it stays up through dologin, which closes
            // it.
            showProgress(getClass().getSimpleName());
            Call<ApiResponseBody<RegistVO>> call = apiservice.register(params);
            call.enqueue(new retrofit2.Callback<ApiResponseBody<RegistVO>>() {
                @Override
                public void onResponse(Call<ApiResponseBody<RegistVO>> call, Response<ApiResponseBody<RegistVO>> response) {
                    // A reply that arrives after the fragment has left its activity is ignored,
                    // and the dialog is left as it is.
                    if (getActivity() == null) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        showTost("注册成功！", Toast.LENGTH_LONG);
                        phone = ed_phone.getText().toString();
                        pass = Util.encodeMD5(ed_password.getText().toString());
                        RegistVO vo = response.body().getResult();
                        // Stores the id from the registration reply; dologin later overwrites
                        // USER_ID with the uid from the login reply.
                        PreferencesUtil.putInt(getActivity(), PreferencesUtil.USER_ID, vo.getUserId());
                        dologin();
                        // Runs right after the login call is queued, before its reply arrives.
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    } else {
                        dismissProgress();
                        showTost(response.raw().message(), Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onFailure(Call<ApiResponseBody<RegistVO>> call, Throwable t) {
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

    //密码明文、密文转换
    private void selectEyes() {
        // Does nothing while the field is empty. It toggles only between text-password and
        // visible-password; any other input type matches neither branch. After each switch the
        // cursor goes back to the end of the text.
        if (!ed_password.getText().toString().equals("")) {
            if (ed_password.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                ed_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                visible.setImageResource(R.mipmap.ico_zhenyan);
                ed_password.setSelection(ed_password.getText().length());//光标定位
            } else if (ed_password.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                ed_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                visible.setImageResource(R.mipmap.icon_biyan);
                ed_password.setSelection(ed_password.getText().length());//光标定位
            }
        }
    }

    //获取注册验证码
    private void getCode() {
        Apiservice apiservice = ApiUtils.service();
        HashMap<String, Object> params = new HashMap<>();
        // Default parameters are built before the phone check, so they are discarded when the
        // number is rejected.
        ApiUtils.setDeafultParams(params, getActivity());

        if (!Util.isMobileNO(ed_phone.getText().toString())) {
            showTost("请输入正确的手机号码", Toast.LENGTH_LONG);
        } else {
            params.put("mobile", ed_phone.getText().toString());
            // Type 1 asks for a registration code.
            params.put("type", 1);
            Call<ApiResponseBody> call = apiservice.getcode(params);
            showProgress(getClass().getSimpleName());
            call.enqueue(new retrofit2.Callback<ApiResponseBody>() {
                @Override
                public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                    dismissProgress();
                    if (response.isSuccessful()) {
                        // The countdown starts only after the server accepts the request, so a
                        // failed request leaves the button clickable for another try.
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
     * Drives the code button from the countdown. Each tick disables the button and shows the
     * seconds left. onFinish restores the label, the colour and clickability. The null checks skip
     * the update once the view references are gone.
     */
    class TimeCount extends MCountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (tv_getcode != null) {
                tv_getcode.setText("获取验证码");
                tv_getcode.setTextColor(Color.parseColor("#40a540"));
                tv_getcode.setClickable(true);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (tv_getcode != null) {
                tv_getcode.setClickable(false);
                tv_getcode.setText(millisUntilFinished / 1000 + "秒后重发");
            }
        }
    }

    @Override
    public void onDestroy() {

        // Stopping the timer alone would leave the button mid-count, so onFinish is called
        // directly to put it back in its reset state.
        time.cancel();
        time.onFinish();
        super.onDestroy();
    }
}
