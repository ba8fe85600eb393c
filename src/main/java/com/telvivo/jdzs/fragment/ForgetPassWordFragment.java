/*
 * Runs a password-reset screen. The user types a phone number, requests a code through getCode,
 * then submits the code and a new password through dosure. A successful code request starts
 * TimeCount, which blocks the get-code label for 60 seconds. A successful reset finishes the host
 * activity. The eye icon shows or hides the new password. initView binds every view and builds the
 * timer, and it must run before clicks or timer callbacks reach them. onDestroy stops the timer.
 */
package com.telvivo.jdzs.fragment;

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
import com.telvivo.jdzs.apiservice.Apiservice;
import com.telvivo.jdzs.base.BaseFragment;
import com.telvivo.jdzs.utils.ApiUtils;
import com.telvivo.jdzs.utils.MCountDownTimer;
import com.telvivo.modulebase.common.util.Util;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgetPassWordFragment extends BaseFragment{
	private EditText ed_phone,ed_code,ed_new_password;
	private TextView tv_sure,tv_getcode;
	/**
	 * Built in initView with a 60000 ms total and 1000 ms ticks. It is started only after a code
	 * request succeeds.
	 */
	private TimeCount time;
	private ImageView img_visible;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_forgetpassword, container, false);
		// The inflated layout is passed to BaseFragment.onCreateView as its container argument,
		// and the fragment's view is whatever that call returns.
		return super.onCreateView(inflater, rootView, savedInstanceState);
	}

	@Override
	protected void initView(View rootView) {
		getBaseFragmentActivity().setBackNavigationIcon();
		tv_getcode = (TextView) rootView.findViewById(R.id.tv_getcode);
		tv_getcode.setOnClickListener(this);
		tv_sure = (TextView) rootView.findViewById(R.id.tv_sure);
		tv_sure.setOnClickListener(this);
		img_visible = (ImageView) rootView.findViewById(R.id.img_visible);
		img_visible.setOnClickListener(this);
		ed_phone = (EditText) rootView.findViewById(R.id.ed_phone);
		ed_code = (EditText) rootView.findViewById(R.id.ed_code);
		ed_new_password = (EditText) rootView.findViewById(R.id.ed_new_password);
		time = new TimeCount(60000, 1000);
	}
	@Override
	public void loadData() {

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_sure:
				dosure();
				break;
			case R.id.tv_getcode:
				getCode();
				break;
			case R.id.img_visible :
				selectEyes();
				break;
            default:
                break;
		}
		// The base handler runs after the local switch for every click, handled ids included.
		super.onClick(v);
	}
	private void dosure() {
		// The phone is validated first, so a bad number is reported even when the password is also
		// invalid.
		if (!Util.isMobileNO(ed_phone.getText().toString())) {
			showTost("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801", Toast.LENGTH_LONG);
		} else {
			String password = ed_new_password.getText().toString();
			// Both bounds are inclusive: lengths 6 and 15 pass, while 5 or 16 show the length
			// toast. The code field gets no local check and is sent as typed, even when empty.
			if (password.length() <= 15 && password.length() >= 6) {
				Apiservice apiservice = ApiUtils.service();
				HashMap<String, Object> params = new HashMap<>();
				// Defaults go in before the request keys, so a default under "mobile", "password"
				// or "mobile_verify" would be overwritten.
				ApiUtils.setDeafultParams(params, getActivity());
				params.put("mobile", ed_phone.getText().toString());
				// The server receives the output of Util.encodeMD5, not the typed text.
				params.put("password", Util.encodeMD5(ed_new_password.getText().toString()));
				params.put("mobile_verify", ed_code.getText().toString());
				// Progress is shown before enqueue, and both callbacks dismiss it first.
				showProgress(getClass().getSimpleName());
				Call<ApiResponseBody> call = apiservice.findPassword(params);
				call.enqueue(new Callback<ApiResponseBody>() {
					@Override
					public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
						dismissProgress();
						// The reply can arrive after the fragment is detached; with no activity it
						// returns, skipping the toast and finish().
						if (getActivity() == null) {
							return;
						}
						if (response.isSuccessful()) {
							showTost("\u5bc6\u7801\u5df2\u91cd\u7f6e\uff01", Toast.LENGTH_LONG);
							getActivity().finish();
						} else {
							// On a non-2xx reply the HTTP reason phrase from the raw response is
							// shown.
							showTost(response.raw().message(), Toast.LENGTH_LONG);
						}
					}
					@Override
					public void onFailure(Call<ApiResponseBody> call, Throwable t) {
						dismissProgress();
						// Transport errors are mapped by ExceptionHandle: no network opens the
						// settings snackbar, and anything else is toasted.
						ApiException exception = ExceptionHandle.handleException(t);
						if (exception.isNoNetwork()) {
							showSetNetworkSnackbar();
						} else {
							showTost(exception.getMessage(), Toast.LENGTH_LONG);
						}
					}
				});
			}else{
				showTost("\u5bc6\u7801\u957f\u5ea6\u4e3a6-15\u4f4d", Toast.LENGTH_LONG);
			}
		}
	}
	private void selectEyes() {
		// With an empty password field, a tap on the eye does nothing and the icon stays as it is.
		if (!(ed_new_password.getText().toString().equals(""))){
			// The exact input-type values are compared, so a type matching neither branch leaves
			// the field and icon unchanged.
			if (ed_new_password.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
				//如果选中，显示密码
				ed_new_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				img_visible.setImageResource(R.mipmap.ico_zhenyan);
				// The cursor is put back after the last character once the input type changes.
				ed_new_password.setSelection(ed_new_password.getText().length());
			} else if (ed_new_password.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
				ed_new_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				img_visible.setImageResource(R.mipmap.icon_biyan);
				ed_new_password.setSelection(ed_new_password.getText().length());
			}

		}
	}
	private void getCode() {
		Apiservice apiservice = ApiUtils.service();
		HashMap<String, Object> params = new HashMap<>();
		// Unlike dosure, the parameter map is filled before the phone check and is simply dropped
		// if the number is invalid.
		ApiUtils.setDeafultParams(params,getActivity());
		if (!Util.isMobileNO(ed_phone.getText().toString())) {
			showTost("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801", Toast.LENGTH_LONG);
		} else {
			params.put("mobile", ed_phone.getText().toString());
			params.put("type", 2);
			showProgress(getClass().getSimpleName());
			Call<ApiResponseBody> call = apiservice.getcode(params);
			call.enqueue(new Callback<ApiResponseBody>() {
				@Override
				public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
					dismissProgress();
					if (response.isSuccessful()) {
						showTost("\u5df2\u53d1\u9001\u9a8c\u8bc1\u7801", Toast.LENGTH_LONG);
						// The countdown starts only on a successful reply, so a failed request
						// leaves the label clickable.
						time.start();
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
	 * As an inner class it reaches the fragment's tv_getcode, and the null checks cover ticks
	 * arriving when that field is not set.
	 */
	class TimeCount extends MCountDownTimer {//倒计时构造方法
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {// 计时完毕时触发
			if (tv_getcode != null) {
				tv_getcode.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
				tv_getcode.setTextColor(Color.parseColor("#40a540"));
				tv_getcode.setClickable(true);
			}
		}
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			if (tv_getcode != null) {
				tv_getcode.setClickable(false);
				// Integer division truncates the remaining time: 59,400 ms shows 59 and 999 ms
				// shows 0. The label stays unclickable on every tick.
				tv_getcode.setText(millisUntilFinished / 1000 + "\u79d2\u540e\u91cd\u53d1");
			}
		}
	}

	@Override
	public void onDestroy() {
		// cancel() stops further ticks, and the direct onFinish() call then restores the label's
		// text, colour and clickability.
		time.cancel();
		time.onFinish();
		super.onDestroy();
	}
}
