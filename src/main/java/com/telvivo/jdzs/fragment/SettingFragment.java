/*
 * Settings screen where each of seven rows opens another screen or dialog, the cache row shows the
 * combined size of two cache folders, and the exit row runs a two-step sign-out. uploadUM sends
 * the device id with an empty dev_token. Only if that succeeds does it call doExit, which logs out
 * on the server, closes this screen and opens login. One progress indicator shown in uploadUM
 * spans both requests and is dismissed in whichever callback ends the chain. clearCache empties
 * the cache folder and resets the size label.
 */
package com.telvivo.jdzs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.architecture.retrofit.ApiException;
import com.telvivo.architecture.retrofit.ApiResponseBody;
import com.telvivo.architecture.rxjava.ExceptionHandle;
import com.telvivo.jdzs.R;
import com.telvivo.jdzs.activity.AboutUSActivity;
import com.telvivo.jdzs.activity.ChangeCountActivity;
import com.telvivo.jdzs.activity.FeedBackActivity;
import com.telvivo.jdzs.activity.LoginActivity;
import com.telvivo.jdzs.activity.MessageHintActivity;
import com.telvivo.jdzs.apiservice.Apiservice;
import com.telvivo.jdzs.base.BaseFragment;
import com.telvivo.jdzs.fragment.dialogfragment.ClearCacheAlertDialogFragment;
import com.telvivo.jdzs.fragment.dialogfragment.InventFriendDialogFragment;
import com.telvivo.jdzs.utils.ApiUtils;
import com.telvivo.jdzs.utils.DataCleanManager;
import com.telvivo.modulebase.Constant;
import com.telvivo.modulebase.common.util.PreferencesUtil;
import com.telvivo.modulebase.common.util.Util;

import java.io.File;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingFragment extends BaseFragment {

    /**
     * The seven row containers all route their clicks to this fragment's onClick.
     */
    private FrameLayout fl_message_hint;
    private FrameLayout fl_chang_bind;
    private FrameLayout fl_clear_cache;
    private FrameLayout fl_about_us;
    private FrameLayout fl_help;
    private FrameLayout fl_feed_back;
    private FrameLayout fl_exit;

    /**
     * Label showing the formatted cache size; set in initView and reset by clearCache.
     */
    private TextView tv_clear;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_setting, container, false);
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        getBaseFragmentActivity().setBackNavigationIcon();
        fl_message_hint = (FrameLayout) rootView.findViewById(R.id.fl_message_hint);
        // Passing this as the listener means the fragment's onClick below receives every row
        // click.
        fl_message_hint.setOnClickListener(this);
        fl_chang_bind = (FrameLayout) rootView.findViewById(R.id.fl_chang_bind);
        fl_chang_bind.setOnClickListener(this);
        fl_clear_cache = (FrameLayout) rootView.findViewById(R.id.fl_clear_cache);
        fl_clear_cache.setOnClickListener(this);
        fl_about_us = (FrameLayout) rootView.findViewById(R.id.fl_about_us);
        fl_about_us.setOnClickListener(this);
        fl_help = (FrameLayout) rootView.findViewById(R.id.fl_help);
        fl_help.setOnClickListener(this);
        fl_feed_back = (FrameLayout) rootView.findViewById(R.id.fl_feed_back);
        fl_feed_back.setOnClickListener(this);
        fl_exit = (FrameLayout) rootView.findViewById(R.id.fl_exit);
        fl_exit.setOnClickListener(this);

        tv_clear = (TextView) rootView.findViewById(R.id.tv_clear);
        try {
            // Sums the app's cache directory and the folder at Constant.CACHE_PATH; if either
            // lookup throws, the trace is printed and the label keeps its layout text.
            double totalSize = DataCleanManager.getFolderSize(getActivity().getCacheDir()) + DataCleanManager.getFolderSize(new File(Constant.CACHE_PATH));
            tv_clear.setText(DataCleanManager.getFormatSize(totalSize));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
        // Each row id maps to one action; super.onClick still runs after every case, including ids
        // not listed.
        switch (v.getId()) {
            case R.id.fl_message_hint:
                Intent intent = new Intent(getActivity(), MessageHintActivity.class);
                startActivity(intent);
                break;
            case R.id.fl_chang_bind:
                Intent intent1 = new Intent(getActivity(), ChangeCountActivity.class);
                startActivity(intent1);
                break;
            case R.id.fl_clear_cache:
                // The cache is not cleared here; this only shows the confirmation dialog.
                ClearCacheAlertDialogFragment newFragment = ClearCacheAlertDialogFragment.newInstance(
                        "提示", "确定要清除缓存吗?", R.style.AppCompatAlertDialogStyle);
                newFragment.show(getFragmentManager(), "dialog");
                break;
            case R.id.fl_about_us:
                Intent intent2 = new Intent(getActivity(), AboutUSActivity.class);
                startActivity(intent2);
                break;
            case R.id.fl_help:
                InventFriendDialogFragment dialogFragment = new InventFriendDialogFragment();
                dialogFragment.show(getFragmentManager(), "InventFriendDialogFragment");
                break;
            case R.id.fl_feed_back:
                Intent intent3 = new Intent(getActivity(), FeedBackActivity.class);
                startActivity(intent3);
                break;
            case R.id.fl_exit:
                // Logout follows only if this first request succeeds.
                uploadUM();

                break;
        }
        super.onClick(v);
    }


    /**
     * Clears data under CACHE_PATH through DataCleanManager and sets the label to "0KB" without
     * measuring again; it is public so code outside this fragment can trigger it.
     */
    public void clearCache() {
        DataCleanManager.cleanApplicationData(getActivity(), Constant.CACHE_PATH);
        Toast.makeText(getActivity(), "清除缓存成功", Toast.LENGTH_SHORT).show();
        tv_clear.setText("0KB");
    }

    /**
     * Second sign-out step: sends the stored token with the default parameters to logout; both
     * callbacks dismiss the progress shown by uploadUM.
     */
    private void doExit() {
        Apiservice apiservice = ApiUtils.service();
        HashMap<String, Object> params = new HashMap<>();
        ApiUtils.setDeafultParams(params, getActivity());
        PreferencesUtil.getBoolean(getActivity(), "dev_token");
        params.put("token", PreferencesUtil.getString(getActivity(), PreferencesUtil.KEY_TOKEN));
        Call<ApiResponseBody> call = apiservice.logout(params);
        call.enqueue(new Callback<ApiResponseBody>() {
            @Override
            public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                dismissProgress();
                // A detached fragment has no activity, so the result is ignored rather than
                // finishing or starting screens.
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    showTost("退出成功！", Toast.LENGTH_LONG);
                    // On success the settings screen finishes and the login screen is started in
                    // its place.
                    getActivity().finish();
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    showTost(response.raw().message(), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(Call<ApiResponseBody> call, Throwable t) {
                dismissProgress();
                if (getActivity() == null) {
                    return;
                }
                // The throwable is mapped once, and the same result drives both the token cleanup
                // and the message shown.
                ApiException apiException = ExceptionHandle.handleException(t);
                // TOKEN_INVALID clears the stored token, closes this screen and opens login.
                // Handling then still falls through to the generic branches below.
                if (apiException.getErrorCode() == ApiException.TOKEN_INVALID) {
                    getActivity().finish();
                    PreferencesUtil.putString(getActivity(), PreferencesUtil.KEY_TOKEN, "");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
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

    /**
     * First sign-out step: sends the stored "token", an empty dev_token, type "2" and the device
     * id, then adds the default parameters, and shows a progress indicator tagged with this class
     * name.
     */
    private void uploadUM() {
        Apiservice apiservice = ApiUtils.service();
        HashMap<String, Object> params = new HashMap<>();
        String token = PreferencesUtil.getString(getActivity(), "token");
        params.put("token", token);
        params.put("dev_token", "");
        params.put("type", "2");
        params.put("device_id", Util.getDeviceId(getActivity()));
        ApiUtils.setDeafultParams(params, getActivity());
        showProgress(getClass().getSimpleName());
        Call<ApiResponseBody> call = apiservice.upUmeng(params);
        call.enqueue(new Callback<ApiResponseBody>() {
            @Override
            public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                if (getActivity() == null) {
                    return;
                }
                // Only success stores dev_token as false and goes on to logout; otherwise progress
                // is dismissed and the status message is toasted, and no logout request is sent.
                if (response.isSuccessful()) {
                    PreferencesUtil.putBoolean(getActivity(), "dev_token", false);
                    doExit();
                } else {
                    dismissProgress();
                    Toast.makeText(getActivity(), response.raw().message(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponseBody> call, Throwable t) {
                dismissProgress();
                // Failure ends the chain: no network swaps in the no-network view instead of a
                // snackbar, an invalid token offers login, and anything else toasts the message.
                ApiException exception = ExceptionHandle.handleException(t);
                if (exception.isNoNetwork()) {
                    visibleNoNetWork();
                } else if (exception.isTokenInvalid()) {
                    showUnLoginSnackbar(getBaseFragmentActivity());
                } else {
                    showTost(exception.getMessage(), Toast.LENGTH_LONG);
                }
            }
        });
    }
}
