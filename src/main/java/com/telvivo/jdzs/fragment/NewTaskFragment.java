/*
 * A screen for creating a task and sending it to the server. It collects four things: the
 * assignees chosen in SelectFriendActivity, an end time and a reminder time (each picked with a
 * date dialog followed by a time dialog), up to three images from SelectImageDialogFragment, and a
 * typed description. The handlers store these in shared fields (ids, endTime, alterTime, mMImages,
 * imageCount). When an options menu item is selected, doCommit reads those fields, validates them
 * and posts one multipart request to addTask. initView must run before any click or image result,
 * because it sets the inflater field and the add tile that doResult reuses.
 */
package com.telvivo.jdzs.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.telvivo.architecture.retrofit.ApiException;
import com.telvivo.architecture.retrofit.ApiResponseBody;
import com.telvivo.architecture.rxjava.ExceptionHandle;
import com.telvivo.jdzs.R;
import com.telvivo.jdzs.activity.SelectFriendActivity;
import com.telvivo.jdzs.apiservice.Apiservice;
import com.telvivo.jdzs.base.BaseFragment;
import com.telvivo.jdzs.fragment.dialogfragment.DatePickerFragment;
import com.telvivo.jdzs.fragment.dialogfragment.TimePickerFragment;
import com.telvivo.jdzs.modle.FriendVO;
import com.telvivo.jdzs.modle.InfoDetailVO;
import com.telvivo.jdzs.utils.ApiUtils;
import com.telvivo.jdzs.utils.Constance;
import com.telvivo.jdzs.utils.ImgDisPlayUtils;
import com.telvivo.modulebase.ServiceUtil;
import com.telvivo.modulebase.common.util.PreferencesUtil;
import com.telvivo.modulebase.common.util.Util;
import com.telvivo.takephoto.SelectImageDialogFragment;
import com.telvivo.takephoto.TImage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewTaskFragment extends BaseFragment {

    private RelativeLayout rl_end_time;
    private RelativeLayout rl_alter_time;
    private TextView tv_end_time;
    private TextView tv_alter_time;
    /**
     * Holds "yyyy-MM-dd HH:mm" text once a time not in the past has been picked. It stays empty
     * until then, and doCommit refuses to send while it is empty.
     */
    String endTime = "";
    /**
     * Reminder time in the same format. It may stay empty and is still sent as remind_time.
     * doCommit rejects it only when it equals endTime.
     */
    String alterTime = "";
    /**
     * Images chosen so far, in the order they were added. Their original paths become the "pic"
     * file parts of the request.
     */
    ArrayList<TImage> mMImages = new ArrayList<>();
    private InfoDetailVO mVo;
    /**
     * Comma-separated user ids sent as "ids", for example "7,9". It is preset from the "userinfo"
     * extra and replaced as a whole after each friend selection.
     */
    private String ids = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_new_task, container, false);
        // The inflated layout is passed to super as its container argument, and the view returned
        // is whatever BaseFragment builds from it.
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    private String mTime = "";
    private EditText ed_content;
    /**
     * Comes from the "type" intent extra and defaults to 0. It decides the request's "type" value
     * and is forwarded to SelectFriendActivity.
     */
    private int type;
    private ImageView img_add;
    private LinearLayout ll_parent;
    private LinearLayout ll_img_parent;
    private ArrayList<FriendVO.ListBean> mListBeen;
    private View mV;
    /**
     * Number of image tiles currently shown. The picker is opened with room for 3 minus this
     * count.
     */
    private int imageCount = 0;

    @Override
    protected void initView(View rootView) {
        hideSoftKeyboard();
        rl_alter_time = (RelativeLayout) rootView.findViewById(R.id.rl_alter_time);
        rl_end_time = (RelativeLayout) rootView.findViewById(R.id.rl_end_time);
        rl_alter_time.setOnClickListener(this);
        rl_end_time.setOnClickListener(this);
        type = getActivity().getIntent().getIntExtra("type", 0);
        getBaseFragmentActivity().setBackNavigationIcon();
        // Without this call onCreateOptionsMenu is not invoked, and no menu item exists to trigger
        // doCommit.
        setHasOptionsMenu(true);

        img_add = (ImageView) rootView.findViewById(R.id.img_add);
        img_add.setOnClickListener(this);
        ll_parent = (LinearLayout) rootView.findViewById(R.id.ll_parent);

        if (getActivity().getIntent().getExtras() != null) {
            // An optional preselected assignee. When it is present, a chip is shown and ids starts
            // with its id, so the task can be sent without opening the friend picker.
            mVo = (InfoDetailVO) getActivity().getIntent().getExtras().getSerializable("userinfo");
            if (mVo != null) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_select_friend, null, false);
                ImageView imageView = (ImageView) view.findViewById(R.id.img_head);
                TextView tvName = (TextView) view.findViewById(R.id.tv_name);
                ImgDisPlayUtils.loadCircleHeadImage(getActivity(), imageView, mVo.getUserPic());
                tvName.setText(mVo.getName());
                ll_parent.addView(view);
                // Uses getId here, while the friend picker result uses getUserId for each bean.
                ids = "" + mVo.getId();
            }
        }
        tv_end_time = (TextView) rootView.findViewById(R.id.tv_end_time);
        mTime = Util.DateToStr(new Date(), "yyyy-MM-dd HH:mm");

        tv_alter_time = (TextView) rootView.findViewById(R.id.alter_time);

        ll_img_parent = (LinearLayout) rootView.findViewById(R.id.ll_img_parent);
        // Assigns the inflater field that doResult also uses, so doResult only works after
        // initView has run.
        inflater = LayoutInflater.from(getActivity());
        ed_content = (EditText) rootView.findViewById(R.id.ed_content);

        // mV is the single "add image" tile. It is reused across rebuilds, and because a view can
        // have only one parent it must be detached before it is added again.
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
    }

    /**
     * Appends the new picks and rebuilds the whole image strip from mMImages. Each row gets a
     * delete button that updates the list, the count and the layout together.
     */
    private void doResult(ArrayList<TImage> mImages) {
        mMImages.addAll(mImages);
        // A fixed snapshot of the list. Delete buttons look up their image here by position and
        // remove it from mMImages by object, so an earlier deletion does not shift which image a
        // later button removes.
        ArrayList crentList = new ArrayList();
        int i;
        for (i = 0; i < mMImages.size(); i++) {
            crentList.add(mMImages.get(i));
        }
        // Below three images the add tile mV is placed after the image rows. At three or more it
        // is left out, which matches the cap of 3 images.
        if (mMImages.size() < 3) {
            // Clearing the strip also detaches mV, which is why it can be appended again at the
            // end.
            ll_img_parent.removeAllViews();
            imageCount = mMImages.size();
            for (i = 0; i < mMImages.size(); i++) {
                View view = inflater.inflate(R.layout.item_img, ll_img_parent, false);
                ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
                ImageButton ib_delete = (ImageButton) view.findViewById(R.id.ib_delete);
                ib_delete.setVisibility(View.VISIBLE);
                // This branch loads the original path, while the full-strip branch below loads the
                // compressed path.
                String src = mMImages.get(i).getOriginalPath();
                ImgDisPlayUtils.LoadDisImage(iv_image, getContext(), src);
                ll_img_parent.addView(view);
                final int finalI1 = i;
                ib_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ll_img_parent.removeView(view);
                        try {
                            // imageCount tracks how many images are currently shown.
                            imageCount--;
                            mMImages.remove(crentList.get(finalI1));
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
            for (i = 0; i < mMImages.size(); i++) {
                View view = inflater.inflate(R.layout.item_img, ll_img_parent, false);
                ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
                ImageButton ib_delete = (ImageButton) view.findViewById(R.id.ib_delete);
                ib_delete.setVisibility(View.VISIBLE);
                final int finalI = i;
                ImgDisPlayUtils.LoadDisImage(iv_image, getContext(), mMImages.get(i).getCompressPath());

                ib_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //图片已满时删除一张后重新显示添加入口
                        if (ll_img_parent.getChildCount() == 3) {
                            // With three rows and no tile, deleting one leaves two rows and the
                            // tile is appended, which makes three children again. A second delete
                            // then takes the else branch and leaves the tile in place.
                            mMImages.remove(crentList.get(finalI));
                            imageCount--;
                            ll_img_parent.removeView(view);
                            try {
                                // addView throws IllegalStateException if mV still has a parent.
                                // The catch removes it and adds it again so the tile ends up last.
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

    @Override
    public void loadData() {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu comes from menu_newtask, and any of its items leads to doCommit.
        inflater.inflate(R.menu.menu_newtask, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // doCommit runs for whichever item is selected, before super handles that item.
        doCommit();
        return super.onOptionsItemSelected(item);

    }

    private LayoutInflater inflater;

    private void doCommit() {
        /*用户端  发布任务
        *ids : 接收人ids，多个用逗号分隔*/

        Apiservice apiservice = ApiUtils.service();
        HashMap<String, RequestBody> params = new HashMap<>();
        // Checks run in this order: assignees, end time, end equal to reminder, then description.
        // The first failure shows a toast and returns before any request is built. Because an
        // empty endTime fails first, the equality check only ever compares a set end time.
        if (ids.equals("")) {
            showTost("请选择指派人员", Toast.LENGTH_LONG);
            return;
        }
        if (endTime.equals("")) {
            showTost("请选择截止时间", Toast.LENGTH_LONG);
            return;
        }
        if (endTime.equals(alterTime)) {
            showTost("截止时间和提醒时间不能一样", Toast.LENGTH_LONG);
            return;
        }
        if (ed_content.getText().toString().equals("")) {
            showTost("请填写任务描述", Toast.LENGTH_LONG);
            return;
        }

        params.put("token", RequestBody.create(ServiceUtil.MULTIPART, PreferencesUtil.getString(getActivity(), PreferencesUtil.KEY_TOKEN)));
        // A type of 0 sends "1"; any other value sends "2".
        if (type == 0) {
            params.put("type", RequestBody.create(ServiceUtil.MULTIPART, "1"));
        } else {
            params.put("type", RequestBody.create(ServiceUtil.MULTIPART, "2"));
        }
        params.put("end_time", RequestBody.create(ServiceUtil.MULTIPART, endTime));
        params.put("remind_time", RequestBody.create(ServiceUtil.MULTIPART, alterTime));
        params.put("content", RequestBody.create(ServiceUtil.MULTIPART, ed_content.getText().toString()));
        params.put("ids", RequestBody.create(ServiceUtil.MULTIPART, ids));

        params.put("channel", RequestBody.create(ServiceUtil.MULTIPART, "2"));

        PackageManager manager = getActivity().getPackageManager();
        try {
            // Fills the info field, whose versionName is sent as "version" and is also part of the
            // signature.
            info = manager.getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        params.put("version", RequestBody.create(ServiceUtil.MULTIPART, info.versionName + ""));
        params.put("device_id", RequestBody.create(ServiceUtil.MULTIPART, Util.getDeviceId(getActivity()) + ""));
        String deviceId = Util.getDeviceId(getActivity());
        // substring(0, 5) needs a device id of at least five characters.
        String deviceIdPrefix = deviceId.substring(0, 5);
        // The signature input is the first five characters of the id, then the full id, then "2",
        // then the version name. It is MD5-encoded through Util.encodeMD5 and then "1" is
        // appended. The "2" is the same value sent as "channel".
        String signature = deviceIdPrefix + deviceId + "2" + info.versionName;
        signature = Util.encodeMD5(signature);
        params.put("signature", RequestBody.create(ServiceUtil.MULTIPART, signature + "1"));
        List data = new ArrayList();
        // Sends the original file paths, not the compressed ones shown in a full strip.
        for (int i = 0; i < mMImages.size(); i++) {
            data.add(mMImages.get(i).getOriginalPath());
        }

        // The progress indicator is dismissed in both onResponse and onFailure.
        showProgress(getClass().getSimpleName());
        Call<ApiResponseBody> call = apiservice.addTask(params, ServiceUtil.files2Parts("pic",data.toArray(), ServiceUtil.MULTIPART));
        call.enqueue(new Callback<ApiResponseBody>() {
            @Override
            public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                dismissProgress();
                // The fragment may have been detached before the response arrives. In that case it
                // stops after dismissing the progress and shows no toast.
                if (getActivity() == null) {
                    return;
                }
                // Only the HTTP status is checked; the ApiResponseBody is not read. On success a
                // toast is shown and the activity is closed.
                if (response.isSuccessful()) {
                    showTost("发布成功", Toast.LENGTH_LONG);
                    getActivity().finish();

                } else {
                    // Shows the HTTP status message from the raw response.
                    showTost(response.raw().message(), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(Call<ApiResponseBody> call, Throwable t) {
                dismissProgress();
                // Converts the throwable into an ApiException. A missing network shows a snackbar
                // for network settings; any other error shows its message.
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
        switch (v.getId()) {
            case R.id.img_add:
                // The selection comes back in onActivityResult under Constance.ONACTIVITYRESULT1,
                // and type is passed so the picker receives the same mode.
                Intent intent = new Intent(getActivity(), SelectFriendActivity.class);
                intent.putExtra("type", type);
                startActivityForResult(intent, Constance.ONACTIVITYRESULT1);
                break;
            case R.id.rl_end_time:
                DatePickerFragment datePicker1 = new DatePickerFragment(new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, so monthOfYear 0 becomes "1". endTime is
                        // set only when the time picker returns, so cancelling it keeps the old value.
                        final String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        DialogFragment newFragment = new TimePickerFragment(new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                String minuteString;
                                // Only the minute is padded by hand; the hour is left unpadded
                                // until the reformat step.
                                if (minute < 10) {
                                    minuteString = "0" + minute;
                                } else {
                                    minuteString = "" + minute;
                                }
                                endTime = date + " " + hourOfDay + ":" + minuteString;

                                // Parsing and reformatting give endTime the fixed "yyyy-MM-dd
                                // HH:mm" shape. If parsing fails, a toast reports a bad format.
                                Date pick = Util.StrToDate(endTime, "yyyy-MM-dd HH:mm");
                                endTime = Util.DateToStr(pick, "yyyy-MM-dd HH:mm");

                                if (pick == null) {
                                    showTost("时间格式错误", Toast.LENGTH_LONG);
                                } else {
                                    long p = pick.getTime();
                                    Date now = new Date();
                                    long n = now.getTime();
                                    // A positive difference means the picked moment is earlier
                                    // than now. The previous value is then restored from
                                    // tv_end_time, which holds the last accepted text; a pick
                                    // equal to now in milliseconds is accepted.
                                    if (n - p > 0) {
                                        endTime = tv_end_time.getText().toString();
                                        showTost("无法选择过去的日期", Toast.LENGTH_LONG);
                                    } else {
                                        tv_end_time.setText(endTime);
                                    }
                                }
                            }
                        });
                        // The time dialog is shown through the activity's support fragment
                        // manager, while the date dialog uses getFragmentManager.
                        newFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
                    }
                });
                datePicker1.show(getFragmentManager(), "datePicker");

                break;

            case R.id.rl_alter_time:
                DatePickerFragment datePicker = new DatePickerFragment(new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Same date, time and reformat flow as the end time, but the result goes
                        // to alterTime and tv_alter_time.
                        final String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        DialogFragment newFragment = new TimePickerFragment(new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                String minuteString;
                                if (minute < 10) {
                                    minuteString = "0" + minute;
                                } else {
                                    minuteString = "" + minute;
                                }
                                alterTime = date + " " + hourOfDay + ":" + minuteString;
                                Date pick = Util.StrToDate(alterTime, "yyyy-MM-dd HH:mm");
                                alterTime = Util.DateToStr(pick, "yyyy-MM-dd HH:mm");
                                if (pick == null) {
                                    showTost("时间格式错误", Toast.LENGTH_LONG);
                                } else {
                                    long p = pick.getTime();
                                    Date now = new Date();
                                    long n = now.getTime();
                                    // A reminder in the past is rolled back to the shown text. The
                                    // reminder is not compared with the end time here; doCommit
                                    // only rejects the two when they are equal.
                                    if (n - p > 0) {
                                        alterTime = tv_alter_time.getText().toString();
                                        showTost("截止时间和提醒时间不能设为当前的时间", Toast.LENGTH_LONG);
                                    } else {
                                        tv_alter_time.setText(alterTime);
                                    }

                                }

                            }
                        });
                        newFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
                    }
                });
                datePicker.show(getFragmentManager(), "datePicker");

                break;

        }

        // Runs after the switch for every click, including views not handled above.
        super.onClick(v);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constance.ONACTIVITYRESULT1) {
            if (resultCode == Activity.RESULT_OK) {
                // The "bean" extra carries the chosen FriendVO.ListBean list.
                mListBeen = (ArrayList<FriendVO.ListBean>) data.getExtras().get("bean");
                ll_parent.removeAllViews();
                // Clearing both the chips and ids means a new selection replaces everything,
                // including any preselected "userinfo" user.
                ids = "";
                for (int i = 0; i < mListBeen.size(); i++) {
                    FriendVO.ListBean bean = mListBeen.get(i);
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_select_friend, null, false);
                    ImageView imageView = (ImageView) view.findViewById(R.id.img_head);
                    TextView tvName = (TextView) view.findViewById(R.id.tv_name);
                    ImgDisPlayUtils.loadCircleHeadImage(getActivity(), imageView, bean.getUserPic());
                    tvName.setText(bean.getName());
                    ll_parent.addView(view);
                    // Joins user ids with commas. For example, users 7 and 9 give "7,9". An empty
                    // list leaves ids as "", so doCommit then asks for assignees.
                    if (i == 0) {
                        ids = "" + bean.getUserId();
                    } else {
                        ids = ids + "," + bean.getUserId();
                    }

                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Package information set in doCommit. Its version name is sent as "version" and is used to
     * build the signature.
     */
    PackageInfo info;
}
