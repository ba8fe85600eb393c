/*
 * Composes a message made of text and up to three images, then uploads it as a multipart request.
 * The host activity's intent supplies id and type. The add tile mV opens
 * SelectImageDialogFragment, limited to the slots still free, and doResult merges the chosen
 * images into mMImages and rebuilds the thumbnail row with delete buttons. Any options-menu item
 * runs doCommpelet, which validates the text, adds version, device and signature fields, and posts
 * everything with the image files. mMImages and imageCount hold the selection state shared by the
 * picker, the delete handlers and the upload.
 */
package com.telvivo.jdzs.fragment;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telvivo.architecture.retrofit.ApiException;
import com.telvivo.architecture.retrofit.ApiResponseBody;
import com.telvivo.architecture.rxjava.ExceptionHandle;
import com.telvivo.jdzs.R;
import com.telvivo.jdzs.apiservice.Apiservice;
import com.telvivo.jdzs.base.BaseFragment;
import com.telvivo.jdzs.utils.ApiUtils;
import com.telvivo.jdzs.utils.ImgDisPlayUtils;
import com.telvivo.modulebase.ServiceUtil;
import com.telvivo.modulebase.common.util.PreferencesUtil;
import com.telvivo.modulebase.common.util.Util;
import com.telvivo.takephoto.SelectImageDialogFragment;
import com.telvivo.takephoto.TImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateNewMessageFragment extends BaseFragment {
    private LinearLayout ll_img_parent;
    /**
     * The add-image tile, inflated once and removed and re-added as the row is rebuilt; its click
     * opens the picker.
     */
    private View mV;
    private LayoutInflater inflater;
    private int id;
    private int type;
    private EditText ed_message;
    /**
     * Every image picked so far, in order; doCommpelet uploads their original paths.
     */
    ArrayList<TImage> mMImages = new ArrayList<>();
    /**
     * Filled by doCommpelet from the package manager to supply versionName for the request and the
     * signature.
     */
    PackageInfo info;
    //已添加的图片个数
    private int imageCount = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_create_new_message, container, false);
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        // Both values default to 0 when the intent lacks the extra, and are sent as the "id" and
        // "type" parts.
        id = getActivity().getIntent().getIntExtra("id", 0);
        type = getActivity().getIntent().getIntExtra("type", 0);
        getBaseFragmentActivity().setBackNavigationIcon();
        inflater = LayoutInflater.from(getActivity());
        ll_img_parent = (LinearLayout) rootView.findViewById(R.id.ll_img_parent);
        // Inflated with attachToRoot false and added explicitly at the end of initView, so it can
        // be detached and re-added later.
        mV = inflater.inflate(R.layout.item_img, ll_img_parent, false);
        mV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectImageDialogFragment fragment = new SelectImageDialogFragment(new SelectImageDialogFragment.setResult() {
                    @Override
                    public void setResult(ArrayList<TImage> mImages) {
                        doResult(mImages);
                    }
                }, 3 - imageCount);
                fragment.show(getFragmentManager(), "SelectImageDialogFragment");
            }
        });
        ll_img_parent.addView(mV);
        // Without this the menu built in onCreateOptionsMenu would not appear.
        setHasOptionsMenu(true);
        ed_message = (EditText) rootView.findViewById(R.id.ed_message);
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
        // There is no item id check, so selecting any item in the menu starts the upload.
        doCommpelet();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Appends the new picks to mMImages and rebuilds ll_img_parent from the whole list. Below 3
     * images the add tile is appended after the thumbnails; at 3 or more it is left out.
     */
    private void doResult(ArrayList<TImage> mImages) {
        mMImages.addAll(mImages);
        // Snapshot of the list at this rebuild. Each delete handler removes crentList.get(finalI),
        // so it removes its own image even after earlier deletes have shifted mMImages: with [A,
        // B], deleting A leaves [B], and B's handler still finds B at index 1 of the snapshot.
        final ArrayList crentList = new ArrayList();
        for (int i = 0; i < mMImages.size(); i++) {
            crentList.add(mMImages.get(i));
        }
        if (mMImages.size() < 3) {
            ll_img_parent.removeAllViews();
            imageCount = mMImages.size();
            for (int i = 0; i < mMImages.size(); i++) {
                final View view = inflater.inflate(R.layout.item_img, ll_img_parent, false);
                ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
                ImageButton ib_delete = (ImageButton) view.findViewById(R.id.ib_delete);
                ib_delete.setVisibility(View.VISIBLE);
                // Below 3 images the preview loads the original path, while the full-row branch
                // loads the compressed path.
                String src = mMImages.get(i).getOriginalPath();
                ImgDisPlayUtils.LoadDisImage(iv_image, getContext(), src);
                ll_img_parent.addView(view);
                final int finalI = i;
                ib_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ll_img_parent.removeView(view);
                        // An IndexOutOfBoundsException during removal is only logged, after the
                        // view has already been removed.
                        try {
                            imageCount--;
                            mMImages.remove(crentList.get(finalI));
                        } catch (IndexOutOfBoundsException e) {
                            Log.e("message", "outofU");
                        }
                    }

                });

            }
            ll_img_parent.addView(mV);

        } else {
            imageCount = mMImages.size();
            ll_img_parent.removeAllViews();
            for (int i = 0; i < mMImages.size(); i++) {
                final View view = inflater.inflate(R.layout.item_img, ll_img_parent, false);
                ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
                ImageButton ib_delete = (ImageButton) view.findViewById(R.id.ib_delete);
                ib_delete.setVisibility(View.VISIBLE);
                final int finalI = i;
                ImgDisPlayUtils.LoadDisImage(iv_image, getContext(), mMImages.get(i).getCompressPath());
                ib_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Three children means the row holds only thumbnails with no tile, so
                        // deleting one also puts the add tile back.
                        if (ll_img_parent.getChildCount() == 3) {
                            mMImages.remove(crentList.get(finalI));
                            imageCount--;
                            ll_img_parent.removeView(view);
                            // addView throws IllegalStateException if mV still has a parent; the
                            // tile is then removed and added again.
                            try {
                                ll_img_parent.addView(mV);
                            } catch (IllegalStateException e) {
                                ll_img_parent.removeView(mV);
                                ll_img_parent.addView(mV);
                                Log.e("error", "remove");
                            }
                        } else {
                            imageCount--;
                            mMImages.remove(crentList.get(finalI));
                            ll_img_parent.removeView(view);
                        }

                    }
                });
                ll_img_parent.addView(view);
            }
        }
    }

    /**
     * Every field is wrapped as a multipart RequestBody. The text must be at most 1000 characters,
     * and either text or at least one image is required; a failed check shows a toast and sends
     * nothing.
     */
    private void doCommpelet() {
        Apiservice apiservice = ApiUtils.service();
        HashMap params = new HashMap();
        ApiUtils.setDeafultParams(params, getActivity());
        params.put("token", RequestBody.create(ServiceUtil.MULTIPART, PreferencesUtil.getString(getActivity(), PreferencesUtil.KEY_TOKEN)));
        params.put("id", RequestBody.create(ServiceUtil.MULTIPART, "" + id));
        params.put("type", RequestBody.create(ServiceUtil.MULTIPART, "" + type));
        params.put("channel", RequestBody.create(ServiceUtil.MULTIPART, "2"));
        // The limit is checked on String.length(), i.e. UTF-16 units, so 1001 units is rejected
        // and 1000 passes.
        if (ed_message.getText().toString().length() > 1000) {
            showTost("输入内容不能超过1000字", Toast.LENGTH_LONG);
        } else {
            if (ed_message.getText().toString().equals("") && mMImages.size() == 0) {
                showTost("请填写消息内容或者上传图片", Toast.LENGTH_LONG);
            } else {
                params.put("content", RequestBody.create(ServiceUtil.MULTIPART, ed_message.getText().toString()));
                PackageManager manager = getActivity().getPackageManager();
                try {
                    // versionName comes from this app's own package info and feeds both the
                    // "version" part and the signature.
                    info = manager.getPackageInfo(getActivity().getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                params.put("version", RequestBody.create(ServiceUtil.MULTIPART, "" + info.versionName));
                params.put("device_id", RequestBody.create(ServiceUtil.MULTIPART, "" + Util.getDeviceId(getActivity())));
                String deviceId = Util.getDeviceId(getActivity());
                // The signature is built from the first five characters of the device id, the full
                // id, "2" (the value sent as channel) and versionName, then MD5-encoded with "1"
                // appended. For example, id "abcdefgh" and version "1.0" give "abcdeabcdefgh21.0"
                // before hashing.
                String deviceIdPrefix = deviceId.substring(0, 5);
                String data = deviceIdPrefix + deviceId + "2" + info.versionName;
                data = Util.encodeMD5(data);
                params.put("signature", RequestBody.create(ServiceUtil.MULTIPART, data + "1"));
                List list = new ArrayList();
                for (int i = 0; i < mMImages.size(); i++) {
                    // Original file paths are uploaded, not the compressed ones some previews use.
                    list.add(mMImages.get(i).getOriginalPath());
                }
                showProgress(getClass().getSimpleName());
                // Every image path becomes a file part under the field name "pic", alongside the
                // text parts in params.
                Call<ApiResponseBody> call = apiservice.addMessage(params, ServiceUtil.files2Parts("pic", list.toArray(), ServiceUtil.MULTIPART));
                call.enqueue(new Callback<ApiResponseBody>() {
                    @Override
                    public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                        dismissProgress();
                        if (getActivity() == null) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            showTost("创建消息成功", Toast.LENGTH_LONG);
                            // RESULT_OK tells the launching activity a message was created before
                            // this one finishes.
                            getActivity().setResult(Activity.RESULT_OK);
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


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }

        super.onClick(v);
    }


}
