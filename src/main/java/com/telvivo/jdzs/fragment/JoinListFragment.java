/*
 * Shows a paged, pull-to-refresh list of participants fetched from findParticipantList, for the id
 * and type read from the hosting activity's intent. initView builds the row adapter and wires the
 * refresh and load-more actions, which store the requested page in mPage and call getData, while
 * loadData does the first fetch. getData sends a request with ten items per page and, on success,
 * reads mPage again to decide whether to replace or append. Tapping a row opens InfoDetailActivity
 * for that user.
 */
package com.telvivo.jdzs.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.architecture.retrofit.ApiException;
import com.telvivo.architecture.retrofit.ApiResponseBody;
import com.telvivo.architecture.rxjava.ExceptionHandle;
import com.telvivo.jdzs.R;
import com.telvivo.jdzs.activity.InfoDetailActivity;
import com.telvivo.jdzs.apiservice.Apiservice;
import com.telvivo.jdzs.base.BaseFragment;
import com.telvivo.jdzs.modle.JoinListVO;
import com.telvivo.jdzs.utils.ApiUtils;
import com.telvivo.jdzs.utils.ImgDisPlayUtils;
import com.telvivo.jdzs.utils.ItemDecoration;
import com.telvivo.modulebase.common.adapter.BaseAdapter;
import com.telvivo.modulebase.common.adapter.BaseViewHolder;
import com.telvivo.modulebase.common.util.PreferencesUtil;
import com.telvivo.modulebase.view.RefreshRecyclerView;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JoinListFragment extends BaseFragment {

    /**
     * Current 1-based page. It is written by the refresh and load-more actions just before
     * getData, and read both when building the request and in the response callback to choose
     * between replacing and appending.
     */
    private int mPage=1;
    /**
     * Taken from the intent extras (default 0 for id, 1 for type) and sent unchanged with every
     * page request.
     */
    private int id;
    private int type;
    private RecyclerView mRecyclerView;
    private RefreshRecyclerView mRefreshRecyclerView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // initView casts the root view it receives to RefreshRecyclerView, so the root of this
        // layout must be that widget.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_swipe_recycle, container, false);
        return super.onCreateView(inflater,rootView,savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        getBaseFragmentActivity().setBackNavigationIcon();
        id=getActivity().getIntent().getIntExtra("id",0);
        type=getActivity().getIntent().getIntExtra("type",1);
        mRefreshRecyclerView= (RefreshRecyclerView) rootView;
        mRecyclerView=mRefreshRecyclerView.getRecyclerView();
        BaseAdapter adapter=new BaseAdapter(getActivity()) {
            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                BaseViewHolder viewHolder=new BaseViewHolder(
                        LayoutInflater.from(getActivity()).
                                inflate(R.layout.item_join_list,parent,false), new BaseViewHolder.Callbacks() {
                    @SuppressLint("NewApi")
                    @Override
                    public void bind(BaseViewHolder viewHolder, Object obj) {
                        // Objects of any other type are skipped, leaving the holder's views as
                        // they were.
                        if (obj instanceof JoinListVO.ListBean){
                            JoinListVO.ListBean vo= (JoinListVO.ListBean) obj;
                            ImageView imgHead = (ImageView) viewHolder.getView(R.id.img_head);
                            TextView tvName = (TextView) viewHolder.getView(R.id.tv_name);
                            ImgDisPlayUtils.loadCircleHeadImage(getActivity(),imgHead, vo.getUserPic());
                            // The remark wins over the user name; a null or empty remark falls
                            // back to the name.
                            if (vo.getUserRemark()==null||vo.getUserRemark().equals(""))
                                tvName.setText(vo.getUserName());
                            else tvName.setText(vo.getUserRemark());
                            TextView  state= (TextView) viewHolder.getView(R.id.tv_tag);
                            // Only condition 3 shows the tag with a gray background. Every other
                            // value hides it, so a recycled holder never keeps the tag of a
                            // previous row.
                            if (vo.getCondition()==3){
                                state.setVisibility(View.VISIBLE);
                                state.setBackground(getResources().getDrawable(R.drawable.bg_gray_rd_3));
                                state.setText("已完成");
                            }else state.setVisibility(View.GONE);

                        }
                    }

                    @Override
                    public void onItemClick(View v, int position) {
                        Intent intent=new Intent(getActivity(), InfoDetailActivity.class);
                        // The position indexes the adapter's current data, and the user's id is
                        // passed on as the "id" extra.
                        intent.putExtra("id",((JoinListVO.ListBean)getData().get(position)).getUserId());
                        startActivity(intent);
                    }
                });
                return viewHolder;
            }

            @Override
            protected void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Gives each row a 1-pixel bottom gap as a separator before the base class adjusts
                // the rect.
                outRect.set(0,0,0,1);
                super.getItemOffsets(outRect, view, parent, state);
            }
        };
        // Adds a second decoration sized by the 1dp margin dimension.
        mRecyclerView.addItemDecoration(new ItemDecoration(getResources().
                getDimensionPixelOffset(R.dimen.view_margin_1dp)));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false));
        mRecyclerView.setAdapter(adapter);
        mRefreshRecyclerView.setRefreshAction(new RefreshRecyclerView.Action() {
            @Override
            public void onAction(int page) {
                // Refresh and load-more share this behaviour: the page chosen by the widget
                // becomes mPage, then the same request runs.
                mPage=page;
                getData();
            }
        });
        mRefreshRecyclerView.setLoadMoreAction(new RefreshRecyclerView.Action() {
            @Override
            public void onAction(int page) {
                mPage=page;

                getData();

            }
        });
    }

    @Override
    public void loadData() {
        // Calls endPage on the refresh widget, shows the loading indicator, and then fetches using
        // whatever mPage currently holds (1 on first display).
        mRefreshRecyclerView.endPage();
        visibleLoading();
        getData();
    }
    private void getData(){
        Apiservice apiservice= ApiUtils.service();
        HashMap<String,Object> params=new HashMap<>();
        ApiUtils.setDeafultParams(params,getActivity());
        params.put("token", PreferencesUtil.getString(getActivity(),PreferencesUtil.KEY_TOKEN));
        params.put("id",id);
        params.put("type",type);
        // The page size is fixed at 10, so the widget's page numbers advance in steps of ten
        // items.
        params.put("pageNum",mPage);
        params.put("pageSize",10);
        Call<ApiResponseBody<JoinListVO>> call=apiservice.findParticipantList(params);
        call.enqueue(new Callback<ApiResponseBody<JoinListVO>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<JoinListVO>> call, Response<ApiResponseBody<JoinListVO>> response) {
                // The loading indicator is hidden before any branch, so it clears on success and
                // HTTP errors alike.
                inVisibleLoading();
                if (response.isSuccessful()){
                    JoinListVO vo=response.body().getResult();
                    List<JoinListVO.ListBean> data=vo.getList();
                    BaseAdapter adapter= (BaseAdapter) mRecyclerView.getAdapter();
                    // Page 1 replaces the whole list, which is what a refresh needs. On page 3,
                    // for example, an empty result calls showNoMore and keeps the rows already
                    // shown, while ten rows are appended at the end and showNextMore(3) is called.
                    if (mPage==1){
                        adapter.setData(data);
                        mRefreshRecyclerView.showNextMore(mPage);
                    }else {
                        if (data.size()==0){
                            mRefreshRecyclerView.showNoMore();
                        }else {
                            adapter.addData(BaseAdapter.AddType.LASE,data);
                            mRefreshRecyclerView.showNextMore(mPage);
                        }
                    }
                }else {
                    // A non-2xx HTTP response shows the raw status message as a long toast.
                    showTost(response.raw().message(), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(Call<ApiResponseBody<JoinListVO>> call, Throwable t) {
                inVisibleLoading();
                // Failures are mapped once, then routed: no network shows the no-network view, an
                // invalid token shows the login snackbar, and anything else shows the exception's
                // message.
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
