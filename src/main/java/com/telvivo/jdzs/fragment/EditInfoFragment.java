/*
 * Shows a profile form that either completes a new account's details or edits an existing profile,
 * depending on the integer "type" extra of the hosting activity's intent. initView fills the form
 * from a serialized PersonInfoVO when type is 2 and chooses which submit bar is visible. Clicks
 * then drive gender selection, an address picker fed by two chained network calls, and an avatar
 * picker that hands the chosen image to a system crop activity. The cropped bitmap returns through
 * onActivityResult and is written to a file whose path is kept in mData, which doCompelet uploads
 * as user_pic parts alongside multipart text fields. cityID and gender are shared across these
 * steps and hold 0 until chosen.
 */
package com.telvivo.jdzs.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.architecture.retrofit.ApiException;
import com.telvivo.architecture.retrofit.ApiResponseBody;
import com.telvivo.architecture.rxjava.ExceptionHandle;
import com.telvivo.jdzs.R;
import com.telvivo.jdzs.activity.MainActivity;
import com.telvivo.jdzs.apiservice.Apiservice;
import com.telvivo.jdzs.base.BaseFragment;
import com.telvivo.jdzs.eventbus.EventSkip;
import com.telvivo.jdzs.fragment.dialogfragment.AdressSelectDialogFragment;
import com.telvivo.jdzs.modle.CityVO;
import com.telvivo.jdzs.modle.PersonInfoVO;
import com.telvivo.jdzs.modle.ProvinceVO;
import com.telvivo.jdzs.utils.ApiUtils;
import com.telvivo.jdzs.utils.ImgDisPlayUtils;
import com.telvivo.modulebase.ServiceUtil;
import com.telvivo.modulebase.common.util.ImageUtil;
import com.telvivo.modulebase.common.util.PreferencesUtil;
import com.telvivo.modulebase.common.util.Util;
import com.telvivo.takephoto.SelectImageDialogFragment;
import com.telvivo.takephoto.TImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 编辑个人资料
 * 1注册更多资料  2编辑个人界面
 */
public class EditInfoFragment extends BaseFragment {
    private ImageView chang_head;
    private EditText ed_name, ed_state, ed_tip;
    private CheckBox cbMan, cbWoman;
    private LinearLayout ll_man, ll_woman;
    /**
     * 0 means no city has been picked; only the address dialog callback sets it, and doCompelet
     * treats 0 as missing: registration refuses to submit and editing omits city_id.
     */
    private int cityID = 0;
    private String name;
    /**
     * Stays 0 until a gender row is tapped or an edited profile supplies one; the registration
     * branch rejects 0.
     */
    private int gender = 0;//用户性别 1 男 2 女
    /**
     * Refreshed from the package manager on every submit; its versionName feeds both the version
     * field and the signature input.
     */
    PackageInfo info;

    /**
     * Holds a file URI for the last image picked in changeHead, which is what gets passed to the
     * crop activity.
     */
    private Uri mPhotoUri = null;
    /**
     * Holds at most one path after a crop, because onActivityResult clears it before adding; an
     * empty list means no new avatar is attached.
     */
    private List mData; //最终上传文件
    private TextView tv_adress, tv_compelet;
    private TextView tv_id;
    TextView tv_regist;
    private PersonInfoVO mVO;
    private String header_path;
    private RelativeLayout rlCompelet;
    private RelativeLayout rlRegist;
    private FrameLayout flWorkState;
    private FrameLayout flHint;
    /**
     * Read from the intent in initView: 2 selects edit mode and its layout, 1 selects the
     * registration checks in doCompelet, and any other value shows the registration layout but
     * submits through the edit branch.
     */
    private int type;
    private FrameLayout flID;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_edit_info, container, false);
        // The inflated layout is handed to the base class in the container argument, and whatever
        // the base returns becomes this fragment's view.
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        // A missing extra yields 0, which shows the registration layout.
        type = getActivity().getIntent().getIntExtra("type", 0);
        mData = new ArrayList();
        getBaseFragmentActivity().setBackNavigationIcon();
        chang_head = (ImageView) rootView.findViewById(R.id.img_change_head);
        tv_id = (TextView) rootView.findViewById(R.id.tv_id);
        tv_adress = (TextView) rootView.findViewById(R.id.tv_adress);
        tv_compelet = (TextView) rootView.findViewById(R.id.tv_compelet);
        ed_name = (EditText) rootView.findViewById(R.id.ed_name);
        ed_state = (EditText) rootView.findViewById(R.id.ed_state);
        ed_tip = (EditText) rootView.findViewById(R.id.ed_tip);
        ll_man = (LinearLayout) rootView.findViewById(R.id.ll_man);
        ll_woman = (LinearLayout) rootView.findViewById(R.id.ll_woman);
        cbMan = (CheckBox) rootView.findViewById(R.id.cb_man);
        cbWoman = (CheckBox) rootView.findViewById(R.id.cb_woman);

        ll_man.setOnClickListener(this);
        ll_woman.setOnClickListener(this);
        tv_compelet.setOnClickListener(this);
        chang_head.setOnClickListener(this);
        tv_adress.setOnClickListener(this);

        rlCompelet = (RelativeLayout) rootView.findViewById(R.id.rl_compelet);
        rlRegist = (RelativeLayout) rootView.findViewById(R.id.rl_regist);
        flWorkState = (FrameLayout) rootView.findViewById(R.id.fl_work_state);
        tv_regist = (TextView) rootView.findViewById(R.id.tv_regist);
        tv_regist.setOnClickListener(this);
        flHint = (FrameLayout) rootView.findViewById(R.id.fl_hint);
        flID = (FrameLayout) rootView.findViewById(R.id.fl_id);

        // Edit mode expects a PersonInfoVO under "userVO"; getExtras() is dereferenced directly,
        // so the intent must carry extras whenever type is 2.
        if (type == 2) {
            mVO = (PersonInfoVO) getActivity().getIntent().getExtras().getSerializable("userVO");
            if (mVO != null) {
                ImgDisPlayUtils.loadCircleHeadImage(getActivity(), chang_head, mVO.getUserPic());
                ed_name.setText(mVO.getName());
                // Places the cursor after the prefilled name, which requires getName() to be
                // non-null.
                ed_name.setSelection(mVO.getName().length());
                ed_state.setText(mVO.getWorkStatus());
                tv_adress.setText(mVO.getAddress());
                gender = mVO.getGender();
                // Any gender other than 1, including 0, checks the woman box, while the gender
                // field keeps the raw value, so an edit with gender 0 still submits 0 unless a row
                // is tapped.
                if (mVO.getGender() == 1) {
                    cbMan.setChecked(true);
                    cbWoman.setChecked(false);
                } else {
                    cbWoman.setChecked(true);
                    cbMan.setChecked(false);
                }
                tv_id.setText(mVO.getPhone() + "");
            }
        }
        // Only edit mode shows the work-status and ID rows and the completion bar; otherwise the
        // registration bar is shown and those rows keep their layout-defined visibility.
        if (type == 2) {
            flWorkState.setVisibility(View.VISIBLE);
            flID.setVisibility(View.VISIBLE);
            rlRegist.setVisibility(View.GONE);
            rlCompelet.setVisibility(View.VISIBLE);
        } else {
            rlRegist.setVisibility(View.VISIBLE);
            rlCompelet.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onClick(View v) {
        // Both submit buttons call doCompelet, which picks its branch from type, not from the
        // button tapped; the gender rows keep the two check boxes exclusive by setting both
        // explicitly.
        switch (v.getId()) {
            case R.id.tv_compelet:
                doCompelet();
                break;
            case R.id.img_change_head:
                changeHead();
                break;
            case R.id.tv_adress:
                selectAdress();
                break;
            case R.id.ll_man:
                cbMan.setChecked(true);
                gender = 1;
                cbWoman.setChecked(false);
                break;
            case R.id.ll_woman:
                cbMan.setChecked(false);
                cbWoman.setChecked(true);
                gender = 2;
                break;
            case R.id.tv_regist:
                doCompelet();
                break;
        }
        // Each click also reaches the base class handler after the local switch.
        super.onClick(v);
    }

    private void selectAdress() {
        getpro();
    }

    /**
     * Loads the province list and then requests cities before showing the picker. The progress
     * indicator opened here is dismissed on this call's error paths; on success it stays up until
     * getcity's callback dismisses it.
     */
    private void getpro() {
        Apiservice apiservice = ApiUtils.service();
        HashMap<String, Object> params = new HashMap<>();
        ApiUtils.setDeafultParams(params, getContext());
        Call<ApiResponseBody<List<ProvinceVO>>> call = apiservice.getProvice(params);
        showProgress(this.getClass().getSimpleName());
        call.enqueue(new Callback<ApiResponseBody<List<ProvinceVO>>>() {

            @Override
            public void onResponse(Call<ApiResponseBody<List<ProvinceVO>>> call, Response<ApiResponseBody<List<ProvinceVO>>> response) {
                if (getActivity() == null) {
                    return;
                }

                if (response.isSuccessful()) {
                    List<ProvinceVO> provinceVOs = response.body().getResult();
                    // The province id passed on is fixed at 1, whatever provinces came back, so
                    // the first city list shown always belongs to that id.
                    getcity(provinceVOs, 1);
                } else {
                    dismissProgress();
                    Toast.makeText(getContext(), response.raw().message(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponseBody<List<ProvinceVO>>> call, Throwable t) {
                dismissProgress();
                if (getActivity() == null) {
                    return;
                }
                // ExceptionHandle maps the throwable to an ApiException; a no-network result shows
                // the snackbar from showSetNetworkSnackbar instead of a toast.
                ApiException exception = ExceptionHandle.handleException(t);
                if (exception.isNoNetwork()) {
                    showSetNetworkSnackbar();
                } else {

                    Toast.makeText(getContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * Fetches cities for one province and opens AdressSelectDialogFragment with both lists; the id
     * is sent under the key provice_id exactly as spelled.
     */
    private void getcity(final List<ProvinceVO> provinceVOs, final int id) {
        Apiservice apiservice = ApiUtils.service();
        HashMap<String, Object> params = new HashMap<>();
        ApiUtils.setDeafultParams(params, getContext());
        params.put("provice_id", id);
        Call<ApiResponseBody<List<CityVO>>> call = apiservice.getCity(params);
        call.enqueue(new Callback<ApiResponseBody<List<CityVO>>>() {

            @Override
            public void onResponse(Call<ApiResponseBody<List<CityVO>>> call, Response<ApiResponseBody<List<CityVO>>> response) {
                // Dismisses the progress opened in getpro, and runs before the attach check so it
                // is reached even when the callback arrives after detach.
                dismissProgress();
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    List<CityVO> cityVOs = response.body().getResult();
                    AdressSelectDialogFragment fragment = new AdressSelectDialogFragment(new AdressSelectDialogFragment.setResult() {
                        @Override
                        public void setresult(String province, String city, int cityid) {
                            // The label is the province and city names joined with no separator,
                            // e.g. province "A" and city "B" show "AB"; cityID receives the
                            // numeric id that doCompelet later sends.
                            tv_adress.setText(province + city);
                            cityID = cityid;
                        }
                    }, provinceVOs, cityVOs);
                    fragment.show(getFragmentManager(), "AdressSelectDialogFragment");
                } else {
                    Toast.makeText(getContext(), response.raw().message(), Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Call<ApiResponseBody<List<CityVO>>> call, Throwable t) {
                dismissProgress();
                if (getActivity() == null) {
                    return;
                }
                ApiException exception = ExceptionHandle.handleException(t);
                if (exception.isNoNetwork()) {
                    showSetNetworkSnackbar();
                } else {

                    Toast.makeText(getContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /****
     *     完成 编辑信息 提交数据
     */
    private void doCompelet() {
        // The name is read fresh from the field on every submit.
        name = ed_name.getText().toString();
        // Registration checks name, then city, then gender; the first missing one shows a toast
        // and returns, so nothing is sent.
        if (type == 1) {
            if (Util.isEmpty(name)) {
                showTost("请填写姓名", Toast.LENGTH_LONG);
                return;
            } else if (cityID == 0) {
                showTost("请选择所在地区", Toast.LENGTH_LONG);
                return;
            } else if (gender == 0) {
                showTost("请选择性别", Toast.LENGTH_LONG);
                return;
            }
            HashMap<String, RequestBody> params = new HashMap<>();
            Apiservice apiservice = ApiUtils.service();
            // Token and user id come from stored preferences; each field becomes a multipart text
            // body keyed by its name in the map.
            params.put("token",
                    RequestBody.create(ServiceUtil.MULTIPART, PreferencesUtil.getString(getActivity(), PreferencesUtil.KEY_TOKEN)));
            params.put("user_id",
                    RequestBody.create(ServiceUtil.MULTIPART, "" + PreferencesUtil.getInt(getActivity(), PreferencesUtil.USER_ID)));
            params.put("name",
                    RequestBody.create(ServiceUtil.MULTIPART, name));
            params.put("city_id",
                    RequestBody.create(ServiceUtil.MULTIPART, cityID + ""));
            params.put("gender",
                    RequestBody.create(ServiceUtil.MULTIPART, gender + ""));
            // channel is the literal "2" in both branches.
            params.put("channel",
                    RequestBody.create(ServiceUtil.MULTIPART, "2"));

            PackageManager manager = getActivity().getPackageManager();
            try {
                info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            params.put("version",
                    RequestBody.create(ServiceUtil.MULTIPART, "" + info.versionName));
            params.put("device_id",
                    RequestBody.create(ServiceUtil.MULTIPART, "" + Util.getDeviceId(getActivity())));
            //签名算法
            String deviceId = Util.getDeviceId(getActivity());
            // substring(0, 5) needs a device id of at least five characters, otherwise it throws
            // StringIndexOutOfBoundsException.
            String deviceIdPrefix = deviceId.substring(0, 5);
            // The signature input is the first five characters of the device id, the full device
            // id, the digit 2 and the version name concatenated; e.g. device id "abcdefgh" and
            // version "1.0" give "abcdeabcdefgh21.0", which Util.encodeMD5 then encodes.
            String signature = deviceIdPrefix + deviceId + 2 + info.versionName;
            signature = Util.encodeMD5(signature);

            showProgress(this.getClass().getSimpleName());
            // The value sent is the encoded signature with the character 1 appended, not the bare
            // hash.
            params.put("signature", RequestBody.create(ServiceUtil.MULTIPART, signature + 1));
            // Text fields travel in the map while the avatar goes as user_pic file parts built
            // from mData; with an empty mData the array handed over is empty.
            Call<ApiResponseBody> call = apiservice.perfectData(params, ServiceUtil.files2Parts("user_pic", mData.toArray(), ServiceUtil.MULTIPART));
            call.enqueue(new Callback<ApiResponseBody>() {

                @Override
                public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                    dismissProgress();
                    if (getActivity() == null) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        // Registration success closes this screen, posts DoLogin and then opens
                        // the main screen. The edit branch does the same but posts no event.
                        getActivity().finish();
                        EventSkip.postEvent(EventSkip.DoLogin);
                        startActivity(new Intent(getActivity(), MainActivity.class));
                    } else {
                        showTost(response.raw().message(), Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onFailure(Call<ApiResponseBody> call, Throwable t) {
                    dismissProgress();
                    ApiException apiException = ExceptionHandle.handleException(t);
                    showTost(apiException.getMessage(), Toast.LENGTH_LONG);
                    if (apiException.isNoNetwork())
                        showSetNetworkSnackbar();
                }
            });

        } else {
            // Edit mode skips validation: the name is sent as typed even when empty, city_id only
            // when a city was picked this session, and work_status is added from the state field.
            HashMap<String, RequestBody> params = new HashMap<>();
            Apiservice apiservice = ApiUtils.service();
            params.put("token",
                    RequestBody.create(ServiceUtil.MULTIPART, PreferencesUtil.getString(getActivity(), PreferencesUtil.KEY_TOKEN)));
            params.put("user_id",
                    RequestBody.create(ServiceUtil.MULTIPART, "" + PreferencesUtil.getInt(getActivity(), PreferencesUtil.USER_ID)));
            params.put("name",
                    RequestBody.create(ServiceUtil.MULTIPART, name));
            if (cityID != 0) {
                params.put("city_id",
                        RequestBody.create(ServiceUtil.MULTIPART, cityID + ""));
            }
            params.put("gender",
                    RequestBody.create(ServiceUtil.MULTIPART, gender + ""));
            params.put("channel",
                    RequestBody.create(ServiceUtil.MULTIPART, "2"));

            PackageManager manager = getActivity().getPackageManager();
            try {
                info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            params.put("version",
                    RequestBody.create(ServiceUtil.MULTIPART, "" + info.versionName));
            params.put("device_id",
                    RequestBody.create(ServiceUtil.MULTIPART, "" + Util.getDeviceId(getActivity())));
            //签名算法
            String deviceId = Util.getDeviceId(getActivity());
            String deviceIdPrefix = deviceId.substring(0, 5);
            String signature = deviceIdPrefix + deviceId + 2 + info.versionName;
            signature = Util.encodeMD5(signature);

            params.put("signature", RequestBody.create(ServiceUtil.MULTIPART, signature + 1));
            // work_status is sent only in this branch.
            params.put("work_status", RequestBody.create(ServiceUtil.MULTIPART, ed_state.getText().toString() + ""));

            showProgress(this.getClass().getSimpleName());
            // Same upload shape as registration, but sent through edituserInfo.
            Call<ApiResponseBody> call = apiservice.edituserInfo(params, ServiceUtil.files2Parts("user_pic", mData.toArray(), ServiceUtil.MULTIPART));
            call.enqueue(new Callback<ApiResponseBody>() {

                @Override
                public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                    dismissProgress();
                    if (getActivity() == null) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        getActivity().finish();
                        startActivity(new Intent(getActivity(), MainActivity.class));
                    } else {
                        showTost(response.raw().message(), Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onFailure(Call<ApiResponseBody> call, Throwable t) {
                    dismissProgress();
                    ApiException apiException = ExceptionHandle.handleException(t);
                    showTost(apiException.getMessage(), Toast.LENGTH_LONG);
                    if (apiException.isNoNetwork())
                        showSetNetworkSnackbar();
                }
            });
        }
    }


    /**
     * 更换头像
     */
    private void changeHead() {
        // The picker dialog is opened with 1 as its argument. Each returned image is previewed at
        // once from its original path and then sent to cropping at 200 by 200, so the preview is
        // replaced when the crop result arrives. If several images came back, each launches a crop
        // and only the last result processed stays in mData.
        SelectImageDialogFragment dialogFragment = new SelectImageDialogFragment(new SelectImageDialogFragment.setResult() {
            @Override
            public void setResult(ArrayList<TImage> mImages) {
                for (int i = 0; i < mImages.size(); i++) {
                    String path = mImages.get(i).getOriginalPath();
                    mPhotoUri = Uri.parse("file://" + path);
                    ImgDisPlayUtils.LoadDisImage(chang_head, getActivity(), path);
                    cropImg(mPhotoUri, 200, 200);
                }
            }
        }, 1);
        dialogFragment.show(getFragmentManager(), "SelectImageDialogFragment");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with request code 6, the code cropImg uses, is handled; every result
        // still reaches the base class afterwards.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 6: {
                    Bitmap photo = null;
                    // With return-data set, the crop returns a bitmap in the "data" extra; when
                    // extras are absent the bitmap is decoded from the returned URI instead, and a
                    // failed open leaves photo null.
                    if (data.getExtras() != null) {
                        photo = data.getParcelableExtra("data");
                    } else {
                        Uri photoUri = data.getData();
                        try (InputStream in = getActivity().getContentResolver().openInputStream(photoUri)) {
                            photo = BitmapFactory.decodeStream(in);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // Writes the bitmap to a file and replaces mData with that single path, so
                        // a later submit uploads only the newest avatar; an exception here leaves
                        // mData unchanged.
                        String path = ImageUtil.bitmapToFile(photo);
                        mData.clear();
                        mData.add(path);
                        ImgDisPlayUtils.LoadDisImage(chang_head, getActivity(), path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Builds an implicit crop intent for the given image URI with a 1:1 aspect and the requested
     * output size, asking for the bitmap back in the result; a null uri does nothing.
     */
    public void cropImg(Uri uri, int outputX, int outputY) {
        if (uri != null) {
            Intent intent = new Intent();
            //授予文件读取权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
            intent.putExtra("return-data", true);
            intent.putExtra("return-data", true); // true:不返回uri，false：返回uri
            intent.putExtra("scale", true);
            // Request code 6 must match the case in onActivityResult or the cropped image is never
            // stored.
            startActivityForResult(intent, 6);
        }
    }
}
