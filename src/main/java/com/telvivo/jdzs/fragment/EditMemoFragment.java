/*
 * Lets the user write a memo and either create it or update an existing one through the API.
 * initView reads a "bean" extra from the hosting activity's intent; when it is present, the date
 * and text are filled from it and isedit is set, otherwise today's date is shown. The save menu
 * action sends control to edit() or save() according to isedit. Both check the text length, build
 * a params map with the default params, token and content (plus the memo id when editing), and
 * enqueue a Retrofit call behind a progress indicator. On success they show a toast and finish the
 * activity; failures pass through ExceptionHandle to choose network, login or message feedback.
 */
package com.telvivo.jdzs.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.architecture.retrofit.ApiException;
import com.telvivo.architecture.retrofit.ApiResponseBody;
import com.telvivo.architecture.rxjava.ExceptionHandle;
import com.telvivo.jdzs.R;
import com.telvivo.jdzs.apiservice.Apiservice;
import com.telvivo.jdzs.base.BaseFragment;
import com.telvivo.jdzs.modle.MemoVO;
import com.telvivo.jdzs.utils.ApiUtils;
import com.telvivo.modulebase.common.util.PreferencesUtil;
import com.telvivo.modulebase.common.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditMemoFragment extends BaseFragment {
    private EditText ed_message;
    private TextView tv_time;
    /**
     * Memo being edited, taken from the intent's "bean" extra; null means a new memo is being
     * written.
     */
    private MemoVO.ListBean mListBean;
    /**
     * Set true only in initView when mListBean is non-null, and read by onOptionsItemSelected to
     * choose between update and create.
     */
    private boolean isedit = false;

    /**
     * The attached Bundle is empty; this fragment reads its input from the activity intent, not
     * from its arguments.
     */
    public static EditMemoFragment newInstance() {
        EditMemoFragment fragment = new EditMemoFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching and handed to BaseFragment.onCreateView as its
        // container, whose return value becomes this fragment's view.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_edit_memo, container, false);
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        getBaseFragmentActivity().setBackNavigationIcon();
        // The hosting activity's intent is dereferenced through getExtras(), so it must carry
        // extras; a missing "bean" key yields null and selects new-memo mode.
        mListBean = (MemoVO.ListBean) getActivity().getIntent().getExtras().get("bean");
        tv_time = (TextView) rootView.findViewById(R.id.tv_time);
        ed_message = (EditText) rootView.findViewById(R.id.ed_message);
        if (mListBean != null) {
            // The server's create-time string is parsed by Util.StrToDate2 and reformatted to a
            // year-month-day pattern, so only the date part is shown.
            Date time = Util.StrToDate2(mListBean.getCreateTime());
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String t = format.format(time);
            tv_time.setText(t);
            ed_message.setText(mListBean.getContent());
            isedit = true;
        } else {
            Date date = new Date();
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String time = df.format(date);
            tv_time.setText(time);
        }
        // Without this call, onCreateOptionsMenu would not be invoked and no save action would
        // appear.
        setHasOptionsMenu(true);
        getBaseFragmentActivity().setBackNavigationIcon();
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_save, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item id is not inspected; isedit alone decides whether the memo is updated or
        // created.
        if (isedit) {
            edit();
        } else {
            save();
        }
        return super.onOptionsItemSelected(item);
    }

    private void edit() {
        Apiservice apiservice = ApiUtils.service();
        HashMap<String, Object> params = new HashMap<>();
        // Default params go in first, so a later put with the same key overwrites the default
        // value.
        ApiUtils.setDeafultParams(params, getActivity());
        // Length is checked before emptiness: 1501 characters show the limit toast, an empty field
        // shows the "enter content" prompt, and 1 to 1500 characters proceed; whitespace-only text
        // is not "" and passes.
        if (ed_message.getText().length() > 1500) {
            showTost("字数不能多于1500", Toast.LENGTH_LONG);
        } else if (ed_message.getText().toString().equals("")) {
            showTost("请输入内容", Toast.LENGTH_LONG);
        } else {
            params.put("token", PreferencesUtil.getString(getActivity(), PreferencesUtil.KEY_TOKEN));
            params.put("content", ed_message.getText().toString());
            // mListBean is non-null here because edit() is reached only when isedit was set from a
            // non-null bean.
            params.put("id", mListBean.getIdX());
            Call<ApiResponseBody> call = apiservice.editMemo(params);
            // The progress tag is the class's simple name; both callbacks dismiss it before
            // anything else.
            showProgress(getClass().getSimpleName());
            call.enqueue(new Callback<ApiResponseBody>() {
                @Override
                public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                    dismissProgress();
                    // The response can arrive after the fragment is detached, when getActivity()
                    // returns null; the method then returns without touching the UI.
                    if (getActivity() == null) {
                        return;
                    }
                    // isSuccessful means an HTTP 2xx status; the body is not examined, and any
                    // other status shows the raw HTTP status message.
                    if (response.isSuccessful()) {
                        showTost("保存成功!", Toast.LENGTH_LONG);
                        getActivity().finish();
                    } else {
                        showTost(response.raw().message(), Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onFailure(Call<ApiResponseBody> call, Throwable t) {
                    dismissProgress();
                    // ExceptionHandle turns the Throwable into an ApiException whose flags pick a
                    // network snackbar, a re-login snackbar or a plain message toast.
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
     * Same validation and callbacks as edit(), but calls addMemo and sends no id.
     */
    private void save() {
        Apiservice apiservice = ApiUtils.service();
        HashMap<String, Object> params = new HashMap<>();
        ApiUtils.setDeafultParams(params, getActivity());
        if (ed_message.getText().length() > 1500) {
            showTost("字数不能多于1500", Toast.LENGTH_LONG);
        } else if (ed_message.getText().toString().equals("")) {
            showTost("请输入内容", Toast.LENGTH_LONG);
        } else {
            params.put("token", PreferencesUtil.getString(getActivity(), PreferencesUtil.KEY_TOKEN));
            params.put("content", ed_message.getText().toString());
            showProgress(getClass().getSimpleName());
            Call<ApiResponseBody> call = apiservice.addMemo(params);
            call.enqueue(new Callback<ApiResponseBody>() {
                @Override
                public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                    dismissProgress();
                    if (getActivity() == null) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        showTost("保存成功!", Toast.LENGTH_LONG);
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
