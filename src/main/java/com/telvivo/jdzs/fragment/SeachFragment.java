/*
 * Runs a paged keyword search and shows the results in one RecyclerView, either as members
 * (argument type 1) or as tasks (any other type). initView reads the type from the fragment
 * arguments, builds both adapters and attaches only the one that matches. A tap on the search
 * button starts again at page 1. Pulling past the end of the list raises mPageNum and calls
 * actionSeach again, which posts the query through Retrofit; on reply, page 1 replaces the adapter
 * data and later pages are appended. mPageNum and time are shared between requests and replies,
 * and noPage gives a page number back whenever no page arrives.
 */
package com.telvivo.jdzs.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.architecture.retrofit.ApiException;
import com.telvivo.architecture.retrofit.ApiResponseBody;
import com.telvivo.architecture.rxjava.ExceptionHandle;
import com.telvivo.jdzs.R;
import com.telvivo.jdzs.activity.InfoDetailActivity;
import com.telvivo.jdzs.activity.TaskDetailActivity;
import com.telvivo.jdzs.apiservice.Apiservice;
import com.telvivo.jdzs.base.BaseFragment;
import com.telvivo.jdzs.modle.MyTaskVO;
import com.telvivo.jdzs.modle.SeachResultVO;
import com.telvivo.jdzs.utils.ApiUtils;
import com.telvivo.jdzs.utils.ImgDisPlayUtils;
import com.telvivo.jdzs.utils.ItemDecoration;
import com.telvivo.jdzs.widget.RoundImageView;
import com.telvivo.modulebase.common.adapter.BaseAdapter;
import com.telvivo.modulebase.common.adapter.BaseViewHolder;
import com.telvivo.modulebase.common.util.PreferencesUtil;
import com.telvivo.modulebase.common.util.Util;
import com.telvivo.modulebase.common.widget.swiperefreshlayout.LSwipeRefreshLayout;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SeachFragment extends BaseFragment {
    /**
     * Server time from the last task-search reply, set in setTaskViewData and sent back as the
     * time parameter for task pages after the first; member search never reads it.
     */
    private long time;
    /**
     * 1 means a fresh search. The search button resets it to 1, and load-more increments it before
     * sending the request; noPage takes it back when that page does not come.
     */
    private int mPageNum = 1;
    private EditText ed_seach;
    private FrameLayout fl_no_result;
    private LSwipeRefreshLayout mRefreshLayout;
    private BaseAdapter mAdaptertask;
    private BaseAdapter mAdapterFriend;
    private RecyclerView mRecyclerView;
    private TextView tv_action_seach;
    /**
     * Copied from the arguments in initView; 1 selects member search and any other value selects
     * task search, and every later branch in this class tests it the same way.
     */
    private int type;
    private FrameLayout fl_divider;
    /**
     * Puts type into the arguments bundle rather than a field, so it is kept when the framework
     * recreates the fragment; initView reads it back under the same "type" key.
     */
    public static SeachFragment newInstance(int type) {
        SeachFragment fragment = new SeachFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passes the inflated layout, not the original container, to BaseFragment.onCreateView,
        // which builds the returned view.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_seach, container, false);
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        Bundle bundle = getArguments();
        fl_divider = (FrameLayout) rootView.findViewById(R.id.fl_divider);
        type = bundle.getInt("type");
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycle);
        mRefreshLayout = (LSwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        // Only pulling from the end is enabled, and onRefresh below is empty, so onLoadMore is the
        // only listener method that does anything.
        mRefreshLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_END);
        mRefreshLayout.setSwipeRefreshListener(new LSwipeRefreshLayout.SwipeRefreshListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // The page number is raised before the request so that actionSeach asks for the
                // next page; if no page comes, noPage takes it back, e.g. 1 becomes 2 on the pull
                // and returns to 1 on a failure.
                mPageNum++;
                actionSeach();
            }
        });
        tv_action_seach = (TextView) rootView.findViewById(R.id.tv_action_seach);
        // The fragment itself is the listener; onClick routes this view's id to a fresh search.
        tv_action_seach.setOnClickListener(this);
        fl_no_result = (FrameLayout) rootView.findViewById(R.id.fl_no_result);
        ed_seach = (EditText) rootView.findViewById(R.id.ed_seach);
        // Member search gets its own hint text; task search keeps the layout's hint.
        if(type==1) {
            ed_seach.setHint("搜索联系人");
        }
        getBaseFragmentActivity().setBackNavigationIcon();
        // Task rows: bind fills a row only when the item is a MyTaskVO.ListBean, so an item of any
        // other type leaves the row's views as they were.
        mAdaptertask = new BaseAdapter(getActivity()) {
            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                BaseViewHolder viewHolder = new BaseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_my_task, mRecyclerView, false), new BaseViewHolder.Callbacks() {
                    @Override
                    @SuppressLint("NewApi")
                    public void bind(BaseViewHolder holder, Object data) {
                        if (data instanceof MyTaskVO.ListBean) {
                            MyTaskVO.ListBean bean = (MyTaskVO.ListBean) data;
                            ImageView img_head = (ImageView) holder.getView(R.id.img_head);
                            TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                            TextView tv_time = (TextView) holder.getView(R.id.tv_time);
                            TextView tv_content = (TextView) holder.getView(R.id.tv_content);
                            TextView tv_new_message = (TextView) holder.getView(R.id.tv_new_message);
                            TextView tv_tag = (TextView) holder.getView(R.id.tv_tag);
                            final TextView tv_has_message = (TextView) holder.getView(R.id.tv_has_message);
                            FrameLayout view = (FrameLayout) holder.getView(R.id.fl_one);
                            FrameLayout view1 = (FrameLayout) holder.getView(R.id.fl_more);
                            ImgDisPlayUtils.LoadRoundCornerImage(img_head, getActivity(), bean.getUserPic());
                            // A non-empty remark wins over the user name; onItemClick uses the
                            // same rule for the name extra, so the detail screen gets the same
                            // label as the row.
                            if (bean.getUserRemark() != null && !bean.getUserRemark().equals("")) {
                                tv_name.setText(bean.getUserRemark());
                            } else {
                                tv_name.setText(bean.getUserName());
                            }
                            // The unread badge is hidden at zero and otherwise shows the count as
                            // text.
                            if (bean.getUnreadNum() == 0) {
                                tv_has_message.setVisibility(View.GONE);
                            } else {
                                tv_has_message.setVisibility(View.VISIBLE);
                                tv_has_message.setText("" + bean.getUnreadNum());
                            }

                            // Message preview: text shorter than 12 characters with a picture gets
                            // the picture label appended, e.g. "ok" plus a picture shows "ok【图片】";
                            // text of 12 or more characters shows on its own even with a picture;
                            // a picture with no text shows only the label; with neither, the raw
                            // content (null or empty) is set.
                            if (bean.getMessageContent() != null && !bean.getMessageContent().equals("")) {
                                if (bean.getMessageContent().length() < 12 && bean.getMessagePic() != null && !bean.getMessagePic().equals("")) {
                                    tv_new_message.setText(bean.getMessageContent() + "【图片】");
                                } else {
                                    tv_new_message.setText(bean.getMessageContent());
                                }
                            } else if (bean.getMessagePic() != null && !bean.getMessagePic().equals("")) {
                                tv_new_message.setText("【图片】");
                            } else {
                                tv_new_message.setText(bean.getMessageContent());
                            }
                            tv_content.setText(bean.getTaskContent());
                            String creatTime = bean.getCreateTime();
                            String endTime = bean.getEndTime();
                            // Both times are parsed with the pattern yyyy-MM-dd HH:mm and printed
                            // as MM.dd HH:mm, which drops the year; the two are then joined with a
                            // hyphen into a start-end range.
                            creatTime = Util.DateToStr(Util.StrToDate(creatTime, "yyyy-MM-dd HH:mm"), "MM.dd HH:mm");
                            endTime = Util.DateToStr(Util.StrToDate(endTime, "yyyy-MM-dd HH:mm"), "MM.dd HH:mm");
                            tv_time.setText(creatTime + "-" + endTime);
                            // Conditions 1 and 2 each get their own background and label; every
                            // other value, including 0 and negatives, gets the gray style.
                            if (bean.getCondition() == 1) {
                                tv_tag.setBackground(getResources().getDrawable(R.drawable.bg_green_rd_3));
                                tv_tag.setText("新任务");
                            } else if (bean.getCondition() == 2) {
                                tv_tag.setBackground(getResources().getDrawable(R.drawable.bg_yellow_rd_3));
                                tv_tag.setText("进行中");
                            } else {
                                tv_tag.setBackground(getResources().getDrawable(R.drawable.bg_gray_rd_3));
                                tv_tag.setText("已完成");
                            }
                        }
                    }

                    @Override
                    public void onItemClick(View itemView, int position) {
                        // The item is read from whichever adapter is attached when the tap
                        // happens; this callback belongs to the task adapter, which initView
                        // attaches only for non-1 types.
                        BaseAdapter adapter = (BaseAdapter) mRecyclerView.getAdapter();
                        MyTaskVO.ListBean bean = (MyTaskVO.ListBean) adapter.getData().get(position);
                        Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
                        // The id goes through Util.toInt, and the type extra is always 1 for
                        // TaskDetailActivity.
                        intent.putExtra("id", Util.toInt(bean.getIdX()));
                        intent.putExtra("type", 1);
                        if (bean.getUserRemark() != null && !bean.getUserRemark().equals("")) {
                            intent.putExtra("name", bean.getUserRemark());
                        } else {
                            intent.putExtra("name", bean.getUserName());
                        }
                        startActivity(intent);
                    }
                });
                return viewHolder;
            }

        };

        // Member rows: the corner radius is set on every bind, before the type check, so it is
        // applied even when the data is not a SeachResultVO.
        mAdapterFriend = new BaseAdapter(getActivity()) {
            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                BaseViewHolder viewHolder = new BaseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_group_child, mRecyclerView, false), new BaseViewHolder.Callbacks() {
                    @Override
                    public void bind(BaseViewHolder holder, Object data) {
                        RoundImageView imageView = (RoundImageView) holder.getView(R.id.img_head);
                        imageView.setCornerRadius(getResources().getDimensionPixelOffset(R.dimen.horizontal_margin_2dp));
                        TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                        TextView tv_status = (TextView) holder.getView(R.id.tv_status);
                        if (data instanceof SeachResultVO) {
                            SeachResultVO vo = (SeachResultVO) data;
                            ImgDisPlayUtils.LoadNetImage(imageView, getActivity(), vo.getUserPic());
                            tv_name.setText(vo.getName());
                            tv_status.setText(vo.getWorkStatus());
                        }
                    }

                    @Override
                    public void onItemClick(View itemView, int position) {
                        // Unlike the task adapter, this reads from the adapter's own getData
                        // rather than from the RecyclerView's adapter.
                        SeachResultVO vo = (SeachResultVO) getData().get(position);
                        Intent intent = new Intent(getActivity(), InfoDetailActivity.class);
                        intent.putExtra("id", Util.toInt(vo.getId()));
                        startActivity(intent);
                    }
                });
                return viewHolder;
            }
        };

        // Only the adapter for the current type is attached. Members get a plain ItemDecoration
        // sized by view_margin_1dp and a visible divider frame; tasks get the task adapter's own
        // decoration and no divider frame.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        if(type==1) {
            mRecyclerView.setAdapter(mAdapterFriend);
            fl_divider.setVisibility(View.VISIBLE);
            mRecyclerView.addItemDecoration(new ItemDecoration(getResources().getDimensionPixelOffset(R.dimen.view_margin_1dp)));
        }else {
            mRecyclerView.setAdapter(mAdaptertask);
            fl_divider.setVisibility(View.GONE);
            mRecyclerView.addItemDecoration(mAdaptertask.getItemDecoration());
        }

    }

    @Override
    public void loadData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_action_seach:
                // Resetting to 1 makes the reply replace the list instead of appending to it.
                mPageNum = 1;
                actionSeach();
                break;
        }
        // super.onClick runs for every click, including the search button.
        super.onClick(v);
    }

    private void actionSeach() {
        // The no-result frame is hidden before each request and shown again only by a page-1 reply
        // with no rows.
        fl_no_result.setVisibility(View.GONE);
        Apiservice apiservice = ApiUtils.service();
        HashMap<String, Object> params = new HashMap<>();
        // The defaults go in first, so the token, search and page entries put afterwards replace
        // any default with the same key, as HashMap.put keeps only the last value.
        ApiUtils.setDeafultParams(params,getActivity());
        if (type == 1) {
            params.put("token", PreferencesUtil.getString(getActivity(),PreferencesUtil.KEY_TOKEN));
            // An empty field sends no request; noPage gives back a load-more's page increment and
            // stops the loading indicator, e.g. mPageNum 3 becomes 2. Text made only of spaces is
            // not empty and is sent.
            if (ed_seach.getText().toString().equals("")) {
                showTost("请输入搜索内容", Toast.LENGTH_LONG);
                noPage();
            } else {
                params.put("search", ed_seach.getText().toString());
                params.put("pageNum", mPageNum);
                // The keyboard is hidden only once a request is about to go out.
                hideSoftKeyboard();
                retrofit2.Call<ApiResponseBody<List<SeachResultVO>>> call = apiservice.serarchMember(params);
                // The progress indicator is keyed by the class's simple name; both callbacks below
                // dismiss it first.
                showProgress(getClass().getSimpleName());
                call.enqueue(new Callback<ApiResponseBody<List<SeachResultVO>>>() {
                    @Override
                    public void onResponse(Call<ApiResponseBody<List<SeachResultVO>>> call, Response<ApiResponseBody<List<SeachResultVO>>> response) {
                        dismissProgress();
                        // isSuccessful is true only for HTTP 2xx; any other code shows the HTTP
                        // status message and gives the page back.
                        if (response.isSuccessful()) {
                            List<SeachResultVO> datas = response.body().getResult();
                            // Page 1 replaces the member list even when it is empty, so earlier
                            // results are cleared while the no-result frame appears; later pages
                            // are appended at the end, and an empty later page shows a toast and
                            // stops the loading indicator.
                            if (mPageNum == 1) {
                                if (datas.size() == 0) {
                                    fl_no_result.setVisibility(View.VISIBLE);
                                    mAdapterFriend.setData(datas);
                                } else {
                                    mAdapterFriend.setData(datas);
                                }
                            } else {
                                if (datas.size() == 0) {
                                    showTost("没有更多数据了...", Toast.LENGTH_LONG);
                                    mRefreshLayout.setLoading(false);
                                }
                                mAdapterFriend.addData(BaseAdapter.AddType.LASE, datas);
                            }
                        } else {
                            showTost(response.raw().message(), Toast.LENGTH_LONG);
                            noPage();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponseBody<List<SeachResultVO>>> call, Throwable t) {
                        dismissProgress();
                        noPage();
                        // ExceptionHandle turns the throwable into an ApiException: no network
                        // leads to a network-settings snackbar, an invalid token to a login
                        // snackbar, and anything else to a toast with the exception message.
                        ApiException exception = ExceptionHandle.handleException(t);
                        if (exception.isNoNetwork()) {
                            showSetNetworkSnackbar();
                        } else if(exception.isTokenInvalid()) {
                            showUnLoginSnackbar(getBaseFragmentActivity());
                        }else {
                            showTost(exception.getMessage(), Toast.LENGTH_LONG);
                        }
                    }
                });
            }
        } else {
            // The task branch repeats the token and empty-text handling of the member branch and
            // adds extra query fields.
            params.put("token",PreferencesUtil.getString(getActivity(),PreferencesUtil.KEY_TOKEN));
            if (ed_seach.getText().toString().equals("")) {
                showTost("请输入搜索内容", Toast.LENGTH_LONG);
                noPage();
            } else {
                params.put("search", ed_seach.getText().toString());
                params.put("pageNum", mPageNum);
                // end_time and create_time are sent as these fixed numbers on every task query,
                // whatever the page.
                params.put("end_time", 2);
                hideSoftKeyboard();
                params.put("create_time", 0);
                // later pages reuse the server time returned with the first page
                if (mPageNum == 1) {
                    params.put("time", 0);
                } else {
                    params.put("time", time);
                }
                Call<ApiResponseBody<MyTaskVO>> call;
                call = apiservice.findMyTaskList(params);

                call.enqueue(new Callback<ApiResponseBody<MyTaskVO>>() {
                    @Override
                    public void onResponse(Call<ApiResponseBody<MyTaskVO>> call, Response<ApiResponseBody<MyTaskVO>> response) {
                        // A successful reply goes to setTaskViewData, which reads mPageNum when
                        // the reply arrives rather than when the request was sent.
                        if (response.isSuccessful()) {
                            MyTaskVO vo = response.body().getResult();
                            setTaskViewData(vo);
                        } else {
                            showTost(response.raw().message(), Toast.LENGTH_LONG);
                            noPage();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponseBody<MyTaskVO>> call, Throwable t) {
                        // With no network, this branch calls visibleNoNetWork instead of the
                        // snackbar that member search shows.
                        noPage();
                        ApiException exception = ExceptionHandle.handleException(t);
                        if (exception.isNoNetwork()) {
                            visibleNoNetWork();
                        } else if(exception.isTokenInvalid()) {
                            showUnLoginSnackbar(getBaseFragmentActivity());
                        }else {
                            showTost(exception.getMessage(), Toast.LENGTH_LONG);
                        }
                    }
                });
            }
        }
    }


    /**
     * No page came for the request: a load-more gives its page number back, and the list can load
     * more again.
     */
    private void noPage() {
        // Only load-more pages are given back, so mPageNum never drops below 1.
        if (mPageNum > 1) {
            mPageNum--;
        }
        mRefreshLayout.setLoading(false);
    }

    private void setTaskViewData(MyTaskVO vo) {
        // time is stored from every reply, page 1 included, so the next load-more sends the latest
        // value.
        time = vo.getTime();
        List<MyTaskVO.ListBean> datas = vo.getList();
        // A first page with rows replaces the task list; an empty first page shows the no-result
        // frame.
        if (mPageNum == 1) {
            if (datas.size() == 0) {
                fl_no_result.setVisibility(View.VISIBLE);
            } else {
                mAdaptertask.setData(datas);
            }
        } else {
            // Later pages are appended at the end with AddType.LASE; an empty later page also
            // shows a toast and stops the loading indicator before the empty append.
            if (datas.size() == 0) {
                showTost("没有更多数据了...", Toast.LENGTH_LONG);
                mRefreshLayout.setLoading(false);
            }
            mAdaptertask.addData(BaseAdapter.AddType.LASE, datas);
        }
    }
}
