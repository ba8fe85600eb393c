/*
 * Shows the signed-in user's profile: name, gender icon, phone as ID, work status, address and a
 * round head image. Each time the fragment resumes it requests the profile with the stored token.
 * A good reply is written to a file cache under this class's full name. An HTTP error or a failed
 * call shows that cached copy instead and then prompts the user. The three clickable rows open
 * settings, the profile editor (handed the profile shown now) or the memo screen.
 */
package com.telvivo.jdzs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.architecture.retrofit.ApiException;
import com.telvivo.architecture.retrofit.ApiResponseBody;
import com.telvivo.architecture.rxjava.ExceptionHandle;
import com.telvivo.jdzs.R;
import com.telvivo.jdzs.activity.EditInfoActivity;
import com.telvivo.jdzs.activity.MemoActivity;
import com.telvivo.jdzs.activity.SettingActivity;
import com.telvivo.jdzs.apiservice.Apiservice;
import com.telvivo.jdzs.base.BaseFragment;
import com.telvivo.jdzs.modle.PersonInfoVO;
import com.telvivo.jdzs.utils.ApiUtils;
import com.telvivo.jdzs.utils.FileObjectUtils;
import com.telvivo.jdzs.utils.ImgDisPlayUtils;
import com.telvivo.modulebase.common.util.PreferencesUtil;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 个人中心
 */
public class PersonCentFragment extends BaseFragment {
    private FrameLayout fl_setting;
    private TextView tv_name, tv_id, tv_work_state, tv_adress;
    private FrameLayout fl_person_info, fl_memo;
    private ImageView personHead;
    /**
     * Last profile shown, from the server or from the file cache; it can stay null if neither gave
     * one, and it is passed to the editor as it is.
     */
    private PersonInfoVO mVo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to its
        // container itself.
        return inflater.inflate(R.layout.fragment_person_center, container, false);
    }

    @Override
    protected void initView(View rootView) {
        // Each row uses this fragment as its listener, so every tap goes through onClick below.
        fl_setting = (FrameLayout) rootView.findViewById(R.id.fl_setting);
        fl_setting.setOnClickListener(this);
        fl_person_info = (FrameLayout) rootView.findViewById(R.id.fl_person_info);
        fl_person_info.setOnClickListener(this);
        fl_memo = (FrameLayout) rootView.findViewById(R.id.fl_memo);
        fl_memo.setOnClickListener(this);
        tv_name = (TextView) rootView.findViewById(R.id.tv_name);
        tv_id = (TextView) rootView.findViewById(R.id.tv_id);
        tv_work_state = (TextView) rootView.findViewById(R.id.tv_work_state);
        tv_adress = (TextView) rootView.findViewById(R.id.tv_adress);
        personHead = (ImageView) rootView.findViewById(R.id.img_head);
    }


    @Override
    public void onResume() {
        // The request is sent on every resume, not once, so the screen reloads each time the user
        // comes back from one of the screens opened in onClick.
        getUserInfo();
        super.onResume();
    }

    private void getUserInfo() {
        Apiservice apiservice = ApiUtils.service();
        HashMap<String, Object> params = new HashMap<>();
        // Shared default parameters come first, then the saved login token, which the server uses
        // to pick the user.
        ApiUtils.setDeafultParams(params, getActivity());
        params.put("token", PreferencesUtil.getString(getActivity(), PreferencesUtil.KEY_TOKEN));
        Call<ApiResponseBody<PersonInfoVO>> call = apiservice.userInfo(params);
        call.enqueue(new Callback<ApiResponseBody<PersonInfoVO>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<PersonInfoVO>> call, Response<ApiResponseBody<PersonInfoVO>> response) {
                if (response.isSuccessful()) {
                    // The cache is written before the views are filled, under the same key the two
                    // error paths read from, so later failures can still show this profile.
                    mVo = response.body().getResult();
                    FileObjectUtils objectUtils = new FileObjectUtils(getActivity(), mVo);
                    objectUtils.saveObject(getClass().getName());
                    setViewData(mVo);
                } else {
                    // On a non-2xx reply the last cached profile is shown first, then the HTTP
                    // reason phrase as a toast.
                    FileObjectUtils objectUtils = new FileObjectUtils(getActivity());
                    mVo = (PersonInfoVO) objectUtils.getObject(getClass().getName());
                    setViewData(mVo);
                    showTost(response.raw().message(), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(Call<ApiResponseBody<PersonInfoVO>> call, Throwable t) {
                // The cached profile is shown before the error is sorted. No network gives a
                // settings snackbar, an invalid token a login snackbar, and any other error a
                // toast with its message.
                ApiException apiException = ExceptionHandle.handleException(t);
                FileObjectUtils objectUtils = new FileObjectUtils(getActivity());
                mVo = (PersonInfoVO) objectUtils.getObject(getClass().getName());
                setViewData(mVo);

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
    public void loadData() {

    }

    /**
     * A null profile leaves every view as it was, so the layout's default text stays. Gender 1
     * puts icon_man right of the name; any other value, including 0, gives ico_woman. The ID line
     * is "ID:" plus the phone number.
     */
    private void setViewData(PersonInfoVO vo) {
        if (vo != null) {
            tv_name.setText(vo.getName());
            if (vo.getGender() == 1) {
                tv_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_man, 0);
            } else {
                tv_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ico_woman, 0);
            }
            tv_id.setText("ID:" + vo.getPhone());
            tv_work_state.setText(vo.getWorkStatus());
            tv_adress.setText(vo.getAddress());
            ImgDisPlayUtils.loadCircleHeadImage(getActivity(), personHead, vo.getUserPic());

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.fl_person_info:
                // The editor gets the current profile under "userVO" and type 2; the registration
                // flow opens the same activity with type 1.
                Intent intent = new Intent(getActivity(), EditInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("userVO", mVo);
                intent.putExtra("type", 2);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.fl_memo:
                startActivity(new Intent(getActivity(), MemoActivity.class));
                break;
            default:
                break;
        }
        // BaseFragment's onClick still runs after the switch, whichever row was tapped.
        super.onClick(v);
    }
}
