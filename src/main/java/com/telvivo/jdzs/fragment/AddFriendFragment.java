/*
 * Looks up a user by mobile number and shows one result card with options to view the user's
 * details or add them as a friend. A search starts from the keyboard action or the search button.
 * The number is validated locally first, then sent to serarchContactsList. A non-null result fills
 * the card and rewires its click listeners to that result. A null result hides the card.
 */
package com.telvivo.jdzs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.architecture.retrofit.ApiException;
import com.telvivo.architecture.retrofit.ApiResponseBody;
import com.telvivo.architecture.rxjava.ExceptionHandle;
import com.telvivo.jdzs.R;
import com.telvivo.jdzs.activity.AddToGroupAndHintActivity;
import com.telvivo.jdzs.activity.InfoDetailActivity;
import com.telvivo.jdzs.apiservice.Apiservice;
import com.telvivo.jdzs.base.BaseFragment;
import com.telvivo.jdzs.modle.NewFriendVO;
import com.telvivo.jdzs.utils.ApiUtils;
import com.telvivo.jdzs.utils.ImgDisPlayUtils;
import com.telvivo.modulebase.common.util.PreferencesUtil;
import com.telvivo.modulebase.common.util.Util;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 添加好友
 */
public class AddFriendFragment extends BaseFragment {
    private EditText ed_seach;
    private TextView btn_search;
    private RelativeLayout rl_parent;
    private ImageView head;
    private TextView tvName;
    private TextView tvID;
    private TextView tvADD;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false, so the returned view is not yet added to
        // the container.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_addnewfriend, container, false);
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        setHasOptionsMenu(true);
        getBaseFragmentActivity().setBackNavigationIcon();
        ed_seach = (EditText) rootView.findViewById(R.id.ed_seach);
        ed_seach.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action triggers a search, whatever the actionId or key event.
                // Returning false leaves the event unconsumed, so default handling such as closing
                // the keyboard still happens.
                doseach();
                return false;
            }
        });
        btn_search = (TextView) rootView.findViewById(R.id.tv_action_seach);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doseach();
                // Only the button path hides the keyboard explicitly.
                getBaseActivity().hideSoftKeybord();
            }
        });
        rl_parent = (RelativeLayout) rootView.findViewById(R.id.rl_parent);
        head = (ImageView) rootView.findViewById(R.id.img_head);
        tvName = (TextView) rootView.findViewById(R.id.tv_name);
        tvID = (TextView) rootView.findViewById(R.id.tv_id);
        tvADD = (TextView) rootView.findViewById(R.id.tv_add);
    }

    @Override
    public void loadData() {
    }



    /**
     * Builds the request map, validates the number and enqueues the lookup. Only a valid number
     * reaches the network; otherwise a toast is shown and the prepared map is dropped.
     */
    private void doseach() {
        Apiservice apiservice = ApiUtils.service();
        HashMap<String, Object> params = new HashMap<>();
        // Defaults go in first and the token second, so a later put of the same key replaces the
        // earlier value in the HashMap.
        ApiUtils.setDeafultParams(params, getActivity());
        params.put("token", PreferencesUtil.getString(getActivity(), PreferencesUtil.KEY_TOKEN));
        // The emptiness check runs before the format check. An empty field therefore gets the
        // "enter a number" toast rather than the format error.
        if (Util.isEmpty(ed_seach.getText().toString())) {
            showTost("请输入正确的手机号!", Toast.LENGTH_LONG);
        } else if (!Util.isMobileNO(ed_seach.getText().toString())) {
            showTost("手机号码格式不正确!", Toast.LENGTH_LONG);
        } else {
            params.put("phone", ed_seach.getText().toString());
            Call<ApiResponseBody<NewFriendVO>> call = apiservice.serarchContactsList(params);
            call.enqueue(new Callback<ApiResponseBody<NewFriendVO>>() {
                @Override
                public void onResponse(Call<ApiResponseBody<NewFriendVO>> call, Response<ApiResponseBody<NewFriendVO>> response) {
                    // isSuccessful means an HTTP 2xx reply. A null result in the parsed body is
                    // read as "no match" and hides the card.
                    if (response.isSuccessful()) {
                        // The result is held in a final local so the listeners below can capture
                        // it. Each successful search installs new listeners, so taps always act on
                        // the latest result.
                        final NewFriendVO vo = response.body().getResult();
                        if (response.body().getResult() == null) {
                            showTost("没有相关数据", Toast.LENGTH_LONG);
                            rl_parent.setVisibility(View.GONE);
                        } else {
                            rl_parent.setVisibility(View.VISIBLE);
                            rl_parent.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), InfoDetailActivity.class);
                                    // The detail screen gets the id as converted by
                                    // Util.toInt, while the add screen below gets the raw
                                    // string.
                                    intent.putExtra("id", Util.toInt(vo.getId()));
                                    startActivity(intent);
                                }
                            });
                            ImgDisPlayUtils.loadCircleHeadImage(getActivity(), head, vo.getUserPic());
                            tvName.setText(vo.getName());
                            tvID.setText("ID:" + vo.getPhone());
                            tvADD.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Only isFriend == 1 blocks the add. Any other value opens the
                                    // group-and-remark screen with the raw string id.
                                    if (vo.getIsFriend() == 1) {
                                        showTost("已是好友，不能重复添加!", Toast.LENGTH_LONG);
                                    }else {
                                        Intent intent = new Intent(getActivity(), AddToGroupAndHintActivity.class);
                                        intent.putExtra("id", vo.getId());
                                        startActivity(intent);
                                    }
                                }
                            });
                        }
                    } else {
                        // For non-2xx replies the toast shows the HTTP reason phrase from the raw
                        // response.
                        showTost(response.raw().message(), Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onFailure(Call<ApiResponseBody<NewFriendVO>> call, Throwable t) {
                    dismissProgress();
                    // Failures are mapped to one of three outcomes: a network settings snackbar
                    // when offline, a login snackbar when the token is invalid, otherwise a toast
                    // with the exception message.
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
