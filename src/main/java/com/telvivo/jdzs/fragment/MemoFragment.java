/*
 * Shows the user's memos in a paged, pull-to-refresh list loaded from the server. getMemoList asks
 * for pages of 10: page 1 replaces the adapter data, later pages are appended, and an empty later
 * page marks the end. Each response carries a time value, which is stored and sent back with every
 * page after the first. Tapping a memo, or any options item, opens EditMemoActivity for a result,
 * and every result triggers a refresh. A long press records the memo id for the context menu, and
 * choosing that menu's item deletes the memo.
 */
package com.telvivo.jdzs.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.architecture.retrofit.ApiException;
import com.telvivo.architecture.retrofit.ApiResponseBody;
import com.telvivo.architecture.rxjava.ExceptionHandle;
import com.telvivo.jdzs.R;
import com.telvivo.jdzs.activity.EditMemoActivity;
import com.telvivo.jdzs.apiservice.Apiservice;
import com.telvivo.jdzs.base.BaseFragment;
import com.telvivo.jdzs.modle.MemoVO;
import com.telvivo.jdzs.utils.ApiUtils;
import com.telvivo.jdzs.utils.Constance;
import com.telvivo.jdzs.utils.ItemDecoration;
import com.telvivo.modulebase.common.adapter.BaseAdapter;
import com.telvivo.modulebase.common.adapter.BaseViewHolder;
import com.telvivo.modulebase.common.util.PreferencesUtil;
import com.telvivo.modulebase.common.util.Util;
import com.telvivo.modulebase.view.RefreshRecyclerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MemoFragment extends BaseFragment {

    private RefreshRecyclerView mRefreshRecyclerView;
    private RecyclerView recycle;
    /**
     * The current page number, starting at 1. Both the refresh action and the load-more action
     * overwrite it before each request.
     */
    private int mPageNum = 1;
    /**
     * The id of the memo whose context menu was built last. dodelet reads it.
     */
    private int id;
    /**
     * The time returned by the last successful response. It is sent with requests for pages after
     * the first.
     */
    private long time;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_refresh_recyclerview, container, false);
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {

        getBaseFragmentActivity().setBackNavigationIcon();
        mRefreshRecyclerView = rootView.findViewById(R.id.refresh);
         setHasOptionsMenu(true);
        recycle = mRefreshRecyclerView.getRecyclerView();
        // Each holder binds only MemoVO.ListBean data. Any other data type leaves the inflated
        // views as they are.
        BaseAdapter adapter=new BaseAdapter(getActivity()) {
            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                   BaseViewHolder viewHolder=new BaseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_memo,recycle,false), new BaseViewHolder.Callbacks() {
                    @Override
                    public void bind(BaseViewHolder holder, Object data) {
                        if (data instanceof MemoVO.ListBean){
                          final   TextView tv_content= holder.getView(R.id.tv_content);
                           final TextView tv_time=holder.getView(R.id.tv_time);
                          final   FrameLayout fl_parent=holder.getView(R.id.fl_parent);
                            final  MemoVO.ListBean bean=( MemoVO.ListBean  )data;
                            tv_content.setText(bean.getContent());
                            // The memo's createTime string is parsed by Util.StrToDate2 and shown
                            // as year-month-day.
                            Date time= Util.StrToDate2(bean.getCreateTime());
                            DateFormat format=new SimpleDateFormat("yyyy-MM-dd");
                            String t=format.format(time);
                            tv_time.setText(t);
                            // A long press installs a context-menu listener on the RecyclerView
                            // for this bean. Returning false leaves the long click unconsumed.
                            fl_parent.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    recycle.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                                        @Override
                                        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                                              // The id is recorded only when the menu is built. It
                                              // therefore comes from the bean whose long press
                                              // installed the current listener.
                                              id=bean.getIdX();
                                              menu.add("删除");
                                        }

                                    });
                                    return false;
                                }
                            });
                        }


                    }

                    // The tapped memo is passed to the editor as a Serializable under "bean". The
                    // result is handled in onActivityResult.
                    @Override
                    public void onItemClick(View view, int position) {
                           Intent intent=new Intent(getActivity(), EditMemoActivity.class);
                           MemoVO.ListBean b=( MemoVO.ListBean  )getData().get(position);
                           Bundle bundle=new Bundle();
                           bundle.putSerializable("bean",b);
                           intent.putExtras(bundle);
                           startActivityForResult(intent, Constance.ONACTIVITYRESULT1);
                    }
                });
                return  viewHolder;
            }

            @Override
            protected void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Gives every item a top offset of view_margin_1dp.
                outRect.set(0, getResources().getDimensionPixelSize(R.dimen.view_margin_1dp), 0, 0);
            }
        };
        recycle.setAdapter(adapter);
        recycle.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recycle.addItemDecoration(new ItemDecoration(getResources().getDimensionPixelOffset(R.dimen.view_margin_1dp)));
        // Both actions store the page they receive and then fetch it. getMemoList reads mPageNum,
        // so storing it must come first.
        mRefreshRecyclerView.setRefreshAction(new RefreshRecyclerView.Action() {
            @Override
            public void onAction(int page) {
                mPageNum = page;
                getMemoList(mPageNum);
            }
        });
        mRefreshRecyclerView.setLoadMoreAction(new RefreshRecyclerView.Action() {
            @Override
            public void onAction(int page) {
                mPageNum = page;
                getMemoList(mPageNum);
            }
        });
    }

    @Override
    public void loadData() {
        // The first load uses mPageNum, which is 1 unless a refresh or load-more action has
        // already changed it.
        visibleLoading();
        getMemoList(mPageNum);
    }
    private void getMemoList(final int pageNum){
           mRefreshRecyclerView.endPage();
           Apiservice apiservice= ApiUtils.service();
           HashMap<String,Object> params=new HashMap<>();
           ApiUtils.setDeafultParams(params,getActivity());
           params.put("token", PreferencesUtil.getString(getActivity(),PreferencesUtil.KEY_TOKEN));
           // The page sent is mPageNum. The callers set it equal to pageNum just before calling.
           params.put("pageNum",mPageNum);
           params.put("pageSize",10);
         // Page 1 sends time 0. Later pages send the time from the previous response. Example:
         // page 1 returns time T, so a request for page 2 sends T.
         if (pageNum==1) {
             params.put("time", 0);
         }else{
             params.put("time", time);
         }
           Call<ApiResponseBody<MemoVO>> call=apiservice.getMemoList(params);
            call.enqueue(new Callback<ApiResponseBody<MemoVO>>() {
                @Override
                public void onResponse(Call<ApiResponseBody<MemoVO>> call, Response<ApiResponseBody<MemoVO>> response) {
                    inVisibleLoading();
                    if (response.isSuccessful()){
                              MemoVO vo=response.body().getResult();
                              // time is overwritten on every successful response, whichever page
                              // it answers.
                              time=vo.getTime();
                              List<MemoVO.ListBean> datas=vo.getList();
                              BaseAdapter adapter=( BaseAdapter)recycle.getAdapter();
                         // pageNum is the value captured when the request was made, so the
                         // response is placed by its own page number rather than by any newer
                         // mPageNum.
                         if (pageNum == 1) {
                             adapter.setData(datas);
                             mRefreshRecyclerView.showNextMore(mPageNum);
                         } else {
                             // An empty later page leaves the adapter untouched and shows the
                             // no-more state.
                             if (datas.size() == 0) {
                                 mRefreshRecyclerView.showNoMore();
                             } else {
                                 adapter.addData(BaseAdapter.AddType.LASE, datas);
                                 mRefreshRecyclerView.showNextMore(mPageNum);
                             }
                         }
                    }else {
                        showTost(response.raw().message(),Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onFailure(Call<ApiResponseBody<MemoVO>> call, Throwable t) {
                    inVisibleLoading();
                    ApiException exception = ExceptionHandle.handleException(t);
                    if (exception.isNoNetwork()) {
                        // Here a missing network shows the full no-network state rather than a
                        // snackbar.
                        visibleNoNetWork();
                    } else if (exception.isTokenInvalid()) {
                        showUnLoginSnackbar(getBaseFragmentActivity());
                    } else {
                        showTost(exception.getMessage(),Toast.LENGTH_LONG);
                    }
                }
            });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_new,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            Intent intent=new Intent(getActivity(),EditMemoActivity.class);
            // A new memo is opened with type 1 and no "bean" extra. A tapped memo is opened with
            // its bean instead.
            intent.putExtra("type",1);
           startActivityForResult(intent,Constance.ONACTIVITYRESULT1);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
          // Any context item triggers a delete. The only item ever added is the one created in the
          // long-press listener.
          dodelet();
        return super.onContextItemSelected(item);
    }

    private void dodelet() {
        Apiservice apiservice= ApiUtils.service();
        HashMap<String,Object> params=new HashMap<>();
        ApiUtils.setDeafultParams(params,getActivity());
        params.put("token", PreferencesUtil.getString(getActivity(),PreferencesUtil.KEY_TOKEN));
        // The memo id recorded when the context menu was last built.
        params.put("id",id);
        Call<ApiResponseBody> call=apiservice.delMemo(params);
          showProgress(getClass().getSimpleName());
           call.enqueue(new Callback<ApiResponseBody>() {
               @Override
               public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                   dismissProgress();
                   if (response.isSuccessful()){
                       // A successful delete starts the swipe refresh so the list can be shown
                       // again without the removed memo.
                       mRefreshRecyclerView.showSwipeRefresh();
                   }else{
                       showTost(response.raw().message(),Toast.LENGTH_LONG);
                   }
               }

               @Override
               public void onFailure(Call<ApiResponseBody> call, Throwable t) {
                   dismissProgress();
                   ApiException exception = ExceptionHandle.handleException(t);
                   if (exception.isNoNetwork()) {
                       showSetNetworkSnackbar();
                   }else if (exception.isTokenInvalid()) {
                       showUnLoginSnackbar(getBaseFragmentActivity());
                   }else {
                       showTost(exception.getMessage(),Toast.LENGTH_LONG);
                   }
               }
           });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list is refreshed after every return from EditMemoActivity, whatever the request or
        // result code.
        mRefreshRecyclerView.showSwipeRefresh();
        super.onActivityResult(requestCode, resultCode, data);
    }
}
