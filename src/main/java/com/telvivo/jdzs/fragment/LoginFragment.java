/*
 * Handles phone-and-password login, plus links to the register and forgot-password screens and a
 * show/hide password toggle. dologin checks the phone number and a 6–15 character password, then
 * sends the MD5 of the password with the default params. On success it saves the user id, token
 * and hasPerfect flag, starts DevTokenService and finishes the activity. It then opens
 * EditInfoActivity when hasPerfect is 1, and otherwise posts the login event and opens
 * MainActivity.
 */
package com.telvivo.jdzs.fragment;

import android.content.Intent;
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
import com.telvivo.jdzs.activity.ForgetPassWordActivity;
import com.telvivo.jdzs.activity.MainActivity;
import com.telvivo.jdzs.activity.RegistActivity;
import com.telvivo.jdzs.apiservice.Apiservice;
import com.telvivo.jdzs.base.BaseFragment;
import com.telvivo.jdzs.eventbus.EventSkip;
import com.telvivo.jdzs.modle.LoginVO;
import com.telvivo.jdzs.utils.ApiUtils;
import com.telvivo.jdzs.utils.DevTokenService;
import com.telvivo.modulebase.common.util.PreferencesUtil;
import com.telvivo.modulebase.common.util.Util;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginFragment extends BaseFragment{

    private EditText ed_password;
    private EditText ed_phone;
    private TextView tv_login;
    private TextView tv_forgetpassword;
    private TextView tv_regist;
    private ImageView img_visible;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_login, container, false);
        return super.onCreateView(inflater,rootView,savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        getBaseFragmentActivity().setBackNavigationIcon();
        ed_password= (EditText) rootView.findViewById(R.id.ed_password);
        ed_phone= (EditText) rootView.findViewById(R.id.ed_phone);
        tv_login= (TextView) rootView.findViewById(R.id.tv_login);
        // The fragment is the click listener for all four views, and onClick dispatches them by
        // view id.
        tv_login.setOnClickListener(this);
        tv_forgetpassword= (TextView) rootView.findViewById(R.id.tv_forgetpassword);
        tv_regist= (TextView) rootView.findViewById(R.id.tv_regist);
        img_visible= (ImageView) rootView.findViewById(R.id.img_visible);
        tv_forgetpassword.setOnClickListener(this);
        tv_regist.setOnClickListener(this);
        img_visible.setOnClickListener(this);
    }

    /**
     * There is nothing to prefetch; all work starts from user clicks.
     */
    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_regist:
                startActivity(new Intent(getActivity(), RegistActivity.class));
                break;
            case R.id.img_visible:
                selectEyes();
                break;
            case R.id.tv_login:
                dologin();
                break;
            case R.id.tv_forgetpassword:
                startActivity(new Intent(getActivity(), ForgetPassWordActivity.class));
                break;
        }
        // The base handler runs after every click, including ids not matched above.
        super.onClick(v);
    }
    private void dologin(){
        Apiservice apiservice= ApiUtils.service();
        HashMap<String,Object> params=new HashMap<>();
        // Default params go in before validation; if a check fails, the map is dropped and no
        // request is sent.
        ApiUtils.setDeafultParams(params,getActivity());
        // Only the first failing check shows a toast, and the phone is checked first. The length
        // bounds are inclusive: 5 characters are rejected, 6 and 15 pass, 16 is rejected.
        if (!Util.isMobileNO(ed_phone.getText().toString())){
            showTost("请输入正确的手机号码", Toast.LENGTH_LONG);
        }else if (ed_password.getText().toString().length()<6||ed_password.getText().toString().length()>15){
            showTost("密码长度为6-15位", Toast.LENGTH_LONG);
        }else {
            params.put("mobile",ed_phone.getText().toString());
            // The password value sent is Util.encodeMD5 of the typed text.
            params.put("password", Util.encodeMD5(ed_password.getText().toString()));
            // The progress indicator is tagged with this class's simple name and is dismissed in
            // each callback branch that runs past the activity check.
            showProgress(getClass().getSimpleName());
            Call<ApiResponseBody<LoginVO>> call=apiservice.login(params);
            call.enqueue(new Callback<ApiResponseBody<LoginVO>>() {
                @Override
                public void onResponse(Call<ApiResponseBody<LoginVO>> call, Response<ApiResponseBody<LoginVO>> response) {
                    // The response can arrive after the fragment has lost its activity, and every
                    // step below needs it for preferences, the service and intents.
                    if (getActivity() == null) {
                        return;
                    }
                    if (response.isSuccessful()){
                        LoginVO vo=response.body().getResult();
                        // The user id, token and hasPerfect flag are stored before the activity is
                        // finished, so they outlive this screen.
                        PreferencesUtil.putInt(getActivity(),PreferencesUtil.USER_ID,vo.getUid());
                        PreferencesUtil.putString(getActivity(),PreferencesUtil.KEY_TOKEN,vo.getToken());
                        PreferencesUtil.putInt(getActivity(),PreferencesUtil.HASPERFECT,vo.getHasPerfect());
                        // Started only after the new token has been saved.
                        upLoadUM();
                        getActivity().finish();
                        dismissProgress();
                        // A hasPerfect value of 1 sends the user to EditInfoActivity with type 1.
                        // Any other value posts DoLogin and opens MainActivity.
                        if (vo.getHasPerfect()==1){
                            Intent intent=new Intent(getActivity(), EditInfoActivity.class);
                            intent.putExtra("type",1);
                            startActivity(intent);
                        }else {
                        EventSkip.postEvent(EventSkip.DoLogin);
                        startActivity(new Intent(getActivity(),MainActivity.class));}
                    }else {
                        dismissProgress();
                        // A non-2xx response shows the raw HTTP status message.
                        showTost(response.raw().message(), Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onFailure(Call<ApiResponseBody<LoginVO>> call, Throwable t) {
                    dismissProgress();
                    ApiException exception = ExceptionHandle.handleException(t);
                    if (exception.isNoNetwork()) {
                        // With no network, a snackbar is shown instead of a toast; every other
                        // failure toasts the exception's message.
                        showSetNetworkSnackbar();
                    } else {
                        showTost(exception.getMessage(), Toast.LENGTH_LONG);
                    }
                }
            });
        }
    }
    private void upLoadUM(){
        Intent service=new Intent(getActivity(), DevTokenService.class);
        getActivity().startService(service);
    }
    private void selectEyes(){
        // With an empty password, the click does nothing and the icon stays as it is.
        if (!ed_password.getText().toString().equals("")){
            // Switches between masked text and the visible-password variation, swapping the eye
            // icon each time. Any other input type is left alone. The cursor is moved back to the
            // end after each change.
            if (ed_password.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)){
                ed_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                img_visible.setImageResource(R.mipmap.ico_zhenyan);
                ed_password.setSelection(ed_password.getText().length());
            } else if (ed_password.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD){
                ed_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                img_visible.setImageResource(R.mipmap.icon_biyan);
                ed_password.setSelection(ed_password.getText().length());
            }
        }
    }
}
