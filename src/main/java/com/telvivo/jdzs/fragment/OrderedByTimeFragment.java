/*
 * Shows one paged list in a RecyclerView, choosing its source from the int "type" argument: types
 * 0 and 1 load rows through findMyTaskList, and every other type loads through findMyAssignList,
 * each with its own end_time/create_time pair. Fetches start from onResume, pull-to-refresh or
 * load-more, which set mPage and time and then call getdata. A successful page 1 is written to a
 * file named by FileName, and a failed page 1 is redrawn from that file. Long-pressing a row
 * stores its id in a field and opens a dialog whose confirm callback completes or deletes that
 * item, reading the request type back from the "type" preference. Tapping a row opens
 * TaskDetailActivity, and a RESULT_OK reply that carries a position removes that row.
 */
package com.telvivo.jdzs.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import com.telvivo.jdzs.activity.TaskDetailActivity;
import com.telvivo.jdzs.apiservice.Apiservice;
import com.telvivo.jdzs.base.BaseFragment;
import com.telvivo.jdzs.fragment.dialogfragment.CompeletDoalogFragment;
import com.telvivo.jdzs.modle.MyIntentVO;
import com.telvivo.jdzs.modle.MyTaskVO;
import com.telvivo.jdzs.utils.ApiUtils;
import com.telvivo.jdzs.utils.Constance;
import com.telvivo.jdzs.utils.FileObjectUtils;
import com.telvivo.jdzs.utils.ImgDisPlayUtils;
import com.telvivo.jdzs.utils.MyApplication;
import com.telvivo.jdzs.widget.RoundImageView;
import com.telvivo.modulebase.common.adapter.BaseAdapter;
import com.telvivo.modulebase.common.adapter.BaseViewHolder;
import com.telvivo.modulebase.common.util.PreferencesUtil;
import com.telvivo.modulebase.common.util.Util;
import com.telvivo.modulebase.view.RefreshRecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The paging cursor (mPage, time), the selected item id and the cache file name are fields shared
 * by the UI listeners and the Retrofit callbacks. On Android, Retrofit delivers enqueue callbacks
 * on the main thread, so all of them are read and written from that one thread.
 */
public class OrderedByTimeFragment extends BaseFragment{

    /**
     * Page index of the next request. Page 1 replaces the list and the cache, and higher pages
     * append. It is set from the page the refresh view passes to its actions, and reset to 1 by
     * onResume and by doCompelet and doDelet on success.
     */
    private int mPage=1;


    /**
     * Pull-to-refresh wrapper. mRecyclerView is its inner RecyclerView and carries mAdapter, which
     * the load methods reach again through getAdapter() and a cast.
     */
    private RefreshRecyclerView mRefreshRecyclerView;
    private RecyclerView mRecyclerView;

    private BaseAdapter mAdapter;
    /**
     * Server id of the item that was long-pressed last, starting at 0. The dialog callbacks read
     * it only when the user confirms, so doCompelet and doDelet act on whichever row was
     * long-pressed most recently.
     */
    private int id=0;
    /**
     * Creates the fragment with type stored in its arguments. initView unboxes that argument, so a
     * fragment built any other way has null arguments and fails there. Types 0 and 1 select the
     * task list and 2 and 3 the assigned list. Any other value is fetched like the assigned list
     * but sends no sort flags.
     */
    public static OrderedByTimeFragment newInstance(int type) {
        OrderedByTimeFragment fragment = new OrderedByTimeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Copy of the "type" argument, set in initView. It decides the endpoint, the sort flags, the
     * cache file and which empty view is shown.
     */
    int type;
    /**
     * Empty-state views. fl_notask is shown for an empty task list and fl_nointent for an empty
     * assigned list, and every load method hides the other one.
     */
    private FrameLayout fl_notask;
    private FrameLayout fl_nointent;
    /**
     * Paging cursor returned by the server with each successful list response. Pages after the
     * first send it back as "time", while page-1 requests always send 0.
     */
    private long time;
    /**
     * Name of the cache file for this type; for example, type 2 gives INTENTCREATENAME. Each of
     * the four lists therefore keeps its own cached first page.
     */
    private String FileName="";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_refresh_recyclerview, container, false);
    }
    /**
     * Reads type, picks the cache file, saves type to preferences, builds the adapter whose rows
     * bind either MyTaskVO or MyIntentVO beans, and connects refresh and load-more to getdata.
     * initView itself sends no request; onResume triggers the first load.
     */
    @Override
    protected void initView(View rootView) {
        fl_notask = (FrameLayout) rootView.findViewById(R.id.fl_notask);
        fl_nointent = (FrameLayout) rootView.findViewById(R.id.fl_nointent);
        // get returns an Object, so the cast unboxes an Integer. A missing "type" key yields null
        // and a NullPointerException here.
        type=(int)getArguments().get("type");

        // Picks one cache file per list so the four variants never overwrite each other's cached
        // first page. Any value other than 0, 1 or 2 shares INTENTENDNAME.
        if(type==0){
            FileName="TASKCREATENAME";
        }else if(type==1){
            FileName="TASKENDNAME";
        }else if(type==2){
            FileName="INTENTCREATENAME";
        }else {
            FileName="INTENTENDNAME";
        }
        // Stores this fragment's type in shared preferences. doCompelet and doDelet read the type
        // from this preference, not from the field, which is why the long-press handler writes it
        // again.
        PreferencesUtil.putInt(getActivity(),"type",type);
        mRefreshRecyclerView = (RefreshRecyclerView) rootView.findViewById(R.id.refresh);
        mRecyclerView=mRefreshRecyclerView.getRecyclerView();



        // Every row is inflated from item_my_task. The adapter treats its data as Object, so bind
        // and onItemClick tell the two row kinds apart with instanceof.
        mAdapter = new BaseAdapter(getActivity()) {

            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {

                // Each holder gets its own Callbacks instance. bind runs for every data item the
                // holder shows, and onItemClick receives the adapter position.
                final  BaseViewHolder viewHolder= new BaseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_my_task, parent, false), new BaseViewHolder.Callbacks() {
                    @Override
                    public void bind(final BaseViewHolder holder, final Object data) {
                        // The long-press listener is set again on every bind, replacing the
                        // previous one on a recycled holder, so it always captures the current
                        // data and holder.
                        FrameLayout parent = (FrameLayout) holder.getView(R.id.fl_parent);
                        bindView(holder,data);

                        parent.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View v) {
                                        // Rewrites the preference before opening the dialog. This
                                        // way the type that doCompelet or doDelet reads back
                                        // matches this fragment even if another instance of this
                                        // fragment has stored its own type since initView.
                                        PreferencesUtil.putInt(getActivity(),"type",type);
                                        final CompeletDoalogFragment doalogFragment;
                                        // The action offered depends on the bean's condition. A
                                        // task with condition 3, or an assigned item with
                                        // condition 2, gets the 删除 action, which deletes. Anything
                                        // else gets 完成, which completes; for example, a task with
                                        // condition 2 offers 完成, and confirming it calls
                                        // doCompelet.
                                        if(data instanceof MyTaskVO.ListBean){
                                            MyTaskVO.ListBean bean=(MyTaskVO.ListBean)data;
                                            id=bean.getIdX();
                                            if(bean.getCondition()==3){//已完成
                                                doalogFragment=new CompeletDoalogFragment("删除", new CompeletDoalogFragment.setResult() {
                                                    @Override
                                                    public void setResult() {
                                                        // The position is read when the user confirms, not
                                                        // when the dialog opens, so it reflects the row's
                                                        // place at that moment. doDelet removes that index
                                                        // once the server replies with success.
                                                        int position=holder.getPosition();
                                                        doDelet(position);

                                                    }
                                                });
                                            }else {
                                                doalogFragment=new CompeletDoalogFragment("完成", new CompeletDoalogFragment.setResult() {
                                                    @Override
                                                    public void setResult() {
                                                        doCompelet();
                                                    }
                                                });
                                            }
                                        }else {
                                            // Any data that is not a MyTaskVO.ListBean is cast to
                                            // MyIntentVO.ListBean here, so a third kind of item in
                                            // the adapter would throw ClassCastException.
                                            MyIntentVO.ListBean bean=(MyIntentVO.ListBean)data;
                                            id=bean.getIdX();
                                            if(bean.getCondition()==2){//已完成
                                                doalogFragment=new CompeletDoalogFragment("删除", new CompeletDoalogFragment.setResult() {
                                                    @Override
                                                    public void setResult() {
                                                        int position=holder.getPosition();
                                                        doDelet(position);
                                                    }
                                                });
                                            }else {
                                                doalogFragment=new CompeletDoalogFragment("完成", new CompeletDoalogFragment.setResult() {
                                                    @Override
                                                    public void setResult() {
                                                        doCompelet();
                                                    }
                                                });
                                            }
                                        }
                                        doalogFragment.show(getFragmentManager(),"CompeletDoalogFragment");
                                        // Returning false leaves the long-press event unconsumed
                                        // by the View.
                                        return false;
                                    }
                         });
                    }

                    // Opens the detail screen for the tapped row, passing its position, its id,
                    // this fragment's type and a display name. The position comes back in
                    // onActivityResult so the row can be removed. For assigned items the name is
                    // the fixed string 我. For tasks it is the remark, falling back to the user
                    // name when the remark is null or empty.
                    @Override
                    public void onItemClick(View view, int position) {
                        Intent intent=new Intent(getActivity(),TaskDetailActivity.class);
                         // getData() is the adapter's current list, so position indexes the same
                         // list the row was bound from.
                         Object object= getData().get(position);

                        intent.putExtra("position",position);

                        if(object instanceof MyIntentVO.ListBean){
                            MyIntentVO.ListBean bean=(MyIntentVO.ListBean)object;
                            intent.putExtra("id",bean.getIdX());
                            intent.putExtra("type",type);
                            intent.putExtra("name","我");
                        }else{
                            MyTaskVO.ListBean bean=(MyTaskVO.ListBean)object;
                            intent.putExtra("id",bean.getIdX());
                            intent.putExtra("type",type);
                            if(bean.getUserRemark()==null||bean.getUserRemark().equals("")){
                                intent.putExtra("name",bean.getUserName());

                            }else {
                                intent.putExtra("name",bean.getUserRemark());
                            }

                        }

                        // Started for a result with ONACTIVITYRESULT1 so that onActivityResult can
                        // match the reply to this request.
                        startActivityForResult(intent, Constance.ONACTIVITYRESULT1);

                    }
                });
                return viewHolder;
            }

        };
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(mAdapter.getItemDecoration());

        // Pull-to-refresh clears time before fetching. Page-1 requests send 0 anyway, but clearing
        // the field means a failed refresh cannot leave an older cursor for the next load-more.
        mRefreshRecyclerView.setRefreshAction(new RefreshRecyclerView.Action() {
            @Override
            public void onAction(int page) {
                mPage=page;
                time=0;
                getdata();

            }
        });
        // Load-more keeps time as it is, so the request for page n sends the cursor from the last
        // successful response.
        mRefreshRecyclerView.setLoadMoreAction(new RefreshRecyclerView.Action() {
            @Override
            public void onAction(int page) {
                mPage=page;
                getdata();

            }
        });
    }

    @Override
    public void loadData() {
    }

    /**
     * Reloads page 1 every time the fragment resumes, including on return from TaskDetailActivity.
     * mPage and time are reset first because getdata builds its request from them.
     */
    @Override
    public void onResume() {
        mPage=1;
        time=0;
        getdata();
        super.onResume();
    }

    /**
     * Fills one row from either bean class. Assigned items show one avatar or a grid of 3 to 9
     * avatars, and tasks fill the single-avatar views. Both kinds show an unread badge, a message
     * preview, a time range and a status tag.
     */
    @SuppressLint("NewApi")
    private void bindView(final BaseViewHolder holder, Object data){
        RoundImageView img_head;
        TextView tv_name;
        TextView  tv_time;
        TextView tv_content;
        TextView tv_new_message;
        TextView tv_tag;
        TextView tv_has_message;
        FrameLayout fl_one;
        FrameLayout fl_more;

        img_head=(RoundImageView) holder.getView(R.id.img_head);
        tv_name=(TextView)holder.getView(R.id.tv_name);
        tv_time=(TextView)holder.getView(R.id.tv_time);
        tv_content=(TextView)holder.getView(R.id.tv_content);
        tv_new_message=(TextView)holder.getView(R.id.tv_new_message);
        tv_tag=(TextView) holder.getView(R.id.tv_tag);
        tv_has_message=(TextView)holder.getView(R.id.tv_has_message);
        fl_one=(FrameLayout)holder.getView(R.id.fl_one);
        fl_more=(FrameLayout) holder.getView(R.id.fl_more);

        img_head.setCornerRadius(getResources().getDimensionPixelOffset(R.dimen.horizontal_margin_2dp));
        // A recycled holder still holds the avatar grid of the row it last showed, so the grid is
        // cleared before a new one can be added.
        fl_more.removeAllViews();
        if(data instanceof MyIntentVO.ListBean){

            MyIntentVO.ListBean bean=(MyIntentVO.ListBean)data;

            // With exactly one assigned user, the single avatar and name are used, and the remark
            // is preferred over the user name when it is non-empty.
            if(bean.getAssignUserList().size()==1){//一个用户
                fl_one.setVisibility(View.VISIBLE);
                fl_more.setVisibility(View.GONE);

                MyIntentVO.ListBean.AssignUserListBean vo=bean.getAssignUserList().get(0);
                ImgDisPlayUtils.LoadNetImage(img_head,getActivity(),vo.getUserPic());
                if(vo.getUserRemark()==null||vo.getUserRemark().equals("")){
                    tv_name.setText(vo.getUserName());
                }else{
                    tv_name.setText(vo.getUserRemark());
                }
            }else{
                // For any other count the grid container is shown instead. A layout matching the
                // count is inflated with fl_more only for layout params (attach false) and added
                // afterwards. Counts 3 through 9 each have their own layout. Any other count (0,
                // 2, or 10 and more) leaves view null, so the grid area stays empty. For example,
                // 4 users inflate item_4_img and load the pictures at indexes 0 to 3.
                int size=bean.getAssignUserList().size();
                fl_one.setVisibility(View.GONE);
                fl_more.setVisibility(View.VISIBLE);
                View view=null;
                LayoutInflater inflater= LayoutInflater.from(getActivity());
                if(size==3){
                    view=inflater.inflate(R.layout.item_3_img,fl_more,false);
                    ImageView img1=(ImageView)view.findViewById(R.id.img1);
                    ImageView img2=(ImageView)view.findViewById(R.id.img2);
                    ImageView img3=(ImageView)view.findViewById(R.id.img3);
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img1,getActivity(),(bean.getAssignUserList().get(0)).getUserPic());
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img2,getActivity(),(bean.getAssignUserList().get(1)).getUserPic());
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img3,getActivity(),(bean.getAssignUserList().get(2)).getUserPic());
                }else if(size==4){
                    view=inflater.inflate(R.layout.item_4_img,fl_more,false);
                    ImageView img1=(ImageView)view.findViewById(R.id.img1);
                    ImageView img2=(ImageView)view.findViewById(R.id.img2);
                    ImageView img3=(ImageView)view.findViewById(R.id.img3);
                    ImageView img4=(ImageView)view.findViewById(R.id.img4);
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img1,getActivity(),(bean.getAssignUserList().get(0)).getUserPic());
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img2,getActivity(),(bean.getAssignUserList().get(1)).getUserPic());
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img3,getActivity(),(bean.getAssignUserList().get(2)).getUserPic());
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img4,getActivity(),(bean.getAssignUserList().get(3)).getUserPic());

                }else if(size==5){
                    view=inflater.inflate(R.layout.item_5img,fl_more,false);
                    ImageView img1=(ImageView)view.findViewById(R.id.img1);
                    ImageView img2=(ImageView)view.findViewById(R.id.img2);
                    ImageView img3=(ImageView)view.findViewById(R.id.img3);
                    ImageView img4=(ImageView)view.findViewById(R.id.img4);
                    ImageView img5=(ImageView)view.findViewById(R.id.img5);
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img1,getActivity(),(bean.getAssignUserList().get(0)).getUserPic());
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img2,getActivity(),(bean.getAssignUserList().get(1)).getUserPic());
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img3,getActivity(),(bean.getAssignUserList().get(2)).getUserPic());
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img4,getActivity(),(bean.getAssignUserList().get(3)).getUserPic());
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img5,getActivity(),(bean.getAssignUserList().get(4)).getUserPic());
                } else if(size==6){
                    view=inflater.inflate(R.layout.item_6_img,fl_more,false);
                    ImageView img1=(ImageView)view.findViewById(R.id.img1);
                    ImageView img2=(ImageView)view.findViewById(R.id.img2);
                    ImageView img3=(ImageView)view.findViewById(R.id.img3);
                    ImageView img4=(ImageView)view.findViewById(R.id.img4);
                    ImageView img5=(ImageView)view.findViewById(R.id.img5);
                    ImageView img6=(ImageView)view.findViewById(R.id.img6);
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img1,getActivity(),(bean.getAssignUserList().get(0)).getUserPic());
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img2,getActivity(),(bean.getAssignUserList().get(1)).getUserPic());
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img3,getActivity(),(bean.getAssignUserList().get(2)).getUserPic());
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img4,getActivity(),(bean.getAssignUserList().get(3)).getUserPic());
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img5,getActivity(),(bean.getAssignUserList().get(4)).getUserPic());
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img6,getActivity(),(bean.getAssignUserList().get(5)).getUserPic());
                }else if(size==7){
                    view=inflater.inflate(R.layout.item_7_img,fl_more,false);
                    ImageView img1=(ImageView)view.findViewById(R.id.img1);
                    ImageView img2=(ImageView)view.findViewById(R.id.img2);
                    ImageView img3=(ImageView)view.findViewById(R.id.img3);
                    ImageView img4=(ImageView)view.findViewById(R.id.img4);
                    ImageView img5=(ImageView)view.findViewById(R.id.img5);
                    ImageView img6=(ImageView)view.findViewById(R.id.img6);
                    ImageView img7=(ImageView)view.findViewById(R.id.img7);
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img1,getActivity(),(bean.getAssignUserList().get(0)).getUserPic());
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img2,getActivity(),(bean.getAssignUserList().get(1)).getUserPic());
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img3,getActivity(),(bean.getAssignUserList().get(2)).getUserPic());
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img4,getActivity(),(bean.getAssignUserList().get(3)).getUserPic());
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img5,getActivity(),(bean.getAssignUserList().get(4)).getUserPic());
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img6,getActivity(),(bean.getAssignUserList().get(5)).getUserPic());
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img7,getActivity(),(bean.getAssignUserList().get(6)).getUserPic());
                }else if(size==8){
                    view=inflater.inflate(R.layout.item_8_img,fl_more,false);
                    ImageView img1=(ImageView)view.findViewById(R.id.img1);
                    ImageView img2=(ImageView)view.findViewById(R.id.img2);
                    ImageView img3=(ImageView)view.findViewById(R.id.img3);
                    ImageView img4=(ImageView)view.findViewById(R.id.img4);
                    ImageView img5=(ImageView)view.findViewById(R.id.img5);
                    ImageView img6=(ImageView)view.findViewById(R.id.img6);
                    ImageView img7=(ImageView)view.findViewById(R.id.img7);
                    ImageView img8=(ImageView)view.findViewById(R.id.img8);
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img1,getActivity(),(bean.getAssignUserList().get(0)).getUserPic());
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img2,getActivity(),(bean.getAssignUserList().get(1)).getUserPic());
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img3,getActivity(),(bean.getAssignUserList().get(2)).getUserPic());
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img4,getActivity(),(bean.getAssignUserList().get(3)).getUserPic());
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img5,getActivity(),(bean.getAssignUserList().get(4)).getUserPic());
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img6,getActivity(),(bean.getAssignUserList().get(5)).getUserPic());
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img7,getActivity(),(bean.getAssignUserList().get(6)).getUserPic());
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img8,getActivity(),(bean.getAssignUserList().get(7)).getUserPic());
                }else if(size==9){
                    view=inflater.inflate(R.layout.item_9_img,fl_more,false);
                    ImageView img1=(ImageView)view.findViewById(R.id.img1);
                    ImageView img2=(ImageView)view.findViewById(R.id.img2);
                    ImageView img3=(ImageView)view.findViewById(R.id.img3);
                    ImageView img4=(ImageView)view.findViewById(R.id.img4);
                    ImageView img5=(ImageView)view.findViewById(R.id.img5);
                    ImageView img6=(ImageView)view.findViewById(R.id.img6);
                    ImageView img7=(ImageView)view.findViewById(R.id.img7);
                    ImageView img8=(ImageView)view.findViewById(R.id.img8);
                    ImageView img9=(ImageView)view.findViewById(R.id.img9);
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img1,getActivity(),(bean.getAssignUserList().get(0)).getUserPic());
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img2,getActivity(),(bean.getAssignUserList().get(1)).getUserPic());
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img3,getActivity(),(bean.getAssignUserList().get(2)).getUserPic());
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img4,getActivity(),(bean.getAssignUserList().get(3)).getUserPic());
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img5,getActivity(),(bean.getAssignUserList().get(4)).getUserPic());
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img6,getActivity(),(bean.getAssignUserList().get(5)).getUserPic());
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img7,getActivity(),(bean.getAssignUserList().get(6)).getUserPic());
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img8,getActivity(),(bean.getAssignUserList().get(7)).getUserPic());
                    ImgDisPlayUtils.LoadRoundCornerSamllImage(img9,getActivity(),(bean.getAssignUserList().get(8)).getUserPic());
                }
                if(view!=null)
                fl_more.addView(view);
            }
            // The badge is hidden at zero; otherwise it shows the count, capped only in the text.
            // For example, 7 shows "7" and 150 shows "99+".
            if(bean.getUnreadNum()==0){
                tv_has_message.setVisibility(View.GONE);
            }else {
                tv_has_message.setVisibility(View.VISIBLE);
                tv_has_message.setText(""+bean.getUnreadNum());
                if(bean.getUnreadNum()>99){
                    tv_has_message.setText("99+");
                }
            }
              tv_content.setText(bean.getTaskContent());

            // With no text, the [图片] marker appears only when there is a picture. Text shorter
            // than 12 characters gets the marker appended when a picture exists, so "ok" plus a
            // picture shows "ok[图片]". Text of 12 or more characters is shown alone, even with a
            // picture.
            if(bean.getMessageContent()==null||bean.getMessageContent().equals("")){

                if(bean.getMessagePic()==null||bean.getMessagePic().equals("")){
                    tv_new_message.setText(bean.getMessageContent());
                }else {
                    tv_new_message.setText("[图片]");
                }
            }else {
                if(( bean.getMessageContent()).length()<12){
                    if(bean.getMessagePic()==null||bean.getMessagePic().equals("")){
                        tv_new_message.setText(bean.getMessageContent());
                    }else {
                        tv_new_message.setText(bean.getMessageContent()+"[图片]");
                    }
                }else {
                    tv_new_message.setText(bean.getMessageContent());
                }
            }

            // Both times are parsed as yyyy-MM-dd HH:mm and re-rendered as MM.dd HH:mm, which
            // drops the year. They are then joined with 一 between start and end.
            String creatTime=bean.getCreateTime();
            String endTime=bean.getEndTime();
            Date date= Util.StrToDate(creatTime,"yyyy-MM-dd HH:mm");
            creatTime=Util.DateToStr(date,"MM.dd HH:mm");
            Date end=Util.StrToDate(endTime,"yyyy-MM-dd HH:mm");
            endTime=Util.DateToStr(end,"MM.dd HH:mm");
            tv_time.setText(creatTime+"一"+endTime);
            // Assigned items have two tags here: condition 1 shows 进行中 on yellow, and any other
            // condition shows 已完成 on gray.
            if(bean.getCondition()==1){
                tv_tag.setBackground(getResources().getDrawable(R.drawable.bg_yellow_rd_3));
                tv_tag.setText("进行中");
            }else{
                tv_tag.setBackground(getResources().getDrawable(R.drawable.bg_gray_rd_3));
                tv_tag.setText("已完成");
            }
        }else if (data instanceof MyTaskVO.ListBean){
            // Task rows always use the single avatar and name views with the task's own user,
            // preferring the remark when it is non-empty.
            MyTaskVO.ListBean bean=(MyTaskVO.ListBean)data;
            ImgDisPlayUtils.LoadNetImage(img_head,getActivity(),bean.getUserPic());
            if(bean.getUserRemark()==null||bean.getUserRemark().equals("")){
                tv_name.setText(bean.getUserName());
            }else {
                tv_name.setText(bean.getUserRemark());
            }
            // Same badge cap and message-preview rules as the assigned branch above.
            if(bean.getUnreadNum()==0){
                tv_has_message.setVisibility(View.GONE);
            }else {
                tv_has_message.setVisibility(View.VISIBLE);
                tv_has_message.setText(""+bean.getUnreadNum());
                if(bean.getUnreadNum()>99){
                    tv_has_message.setText("99+");
                }
            }
            if(bean.getMessageContent()==null||bean.getMessageContent().equals("")){

                if(bean.getMessagePic()==null||bean.getMessagePic().equals("")){
                    tv_new_message.setText(bean.getMessageContent());
                }else {
                    tv_new_message.setText("[图片]");
                }
            }else {
                if((bean.getMessageContent()).length()<12){
                    if(bean.getMessagePic()==null||bean.getMessagePic().equals("")){
                        tv_new_message.setText(bean.getMessageContent());
                    }else {
                        tv_new_message.setText(bean.getMessageContent()+"[图片]");
                    }
                }else {
                    tv_new_message.setText(bean.getMessageContent());
                }
            }
            tv_content.setText(bean.getTaskContent());
            String creatTime=bean.getCreateTime();
            String endTime=bean.getEndTime();
            Date date= Util.StrToDate(creatTime,"yyyy-MM-dd HH:mm");
            creatTime=Util.DateToStr(date,"MM.dd HH:mm");
            Date end=Util.StrToDate(endTime,"yyyy-MM-dd HH:mm");
            endTime=Util.DateToStr(end,"MM.dd HH:mm");
            tv_time.setText(creatTime+"一"+endTime);

            //状态处理
            if(bean.getCondition()==1){//1是新任务，2是进行中，其余为已完成
                tv_tag.setBackground(getResources().getDrawable(R.drawable.bg_green_rd_3));
                tv_tag.setText("新任务");
            }else if(bean.getCondition()==2){
                tv_tag.setBackground(getResources().getDrawable(R.drawable.bg_yellow_rd_3));
                tv_tag.setText("进行中");
            }else {
                tv_tag.setBackground(getResources().getDrawable(R.drawable.bg_gray_rd_3));
                tv_tag.setText("已完成");
            }

        }

    }

    /**
     * Dispatches on type: 0 and 1 go to doMytask, and every other value goes to doIntent. Both
     * read mPage and time while building the request, so callers must set those first.
     */
    private void getdata(){
        String deviceToken = MyApplication.deviceToken;
        mRefreshRecyclerView.endPage();
        if(type==0) {
            doMytask();
        }else if(type==1){
            doMytask();
        }else {
            doIntent();
        }

    }
    /**
     * Requests one page of assigned items. On success, the page is drawn by setIntentViewData and
     * cached if it is page 1. On an HTTP error or a transport failure, the cached first page is
     * drawn through seterrIntentData before the error is reported.
     */
    private void doIntent(){
        Apiservice apiservice = ApiUtils.service();
        HashMap<String,Object> params=new HashMap<>();
        ApiUtils.setDeafultParams(params,getActivity());
        // The token is read from preferences on every request, so a newly stored token applies
        // from the next load.
        params.put("token",PreferencesUtil.getString(getActivity(),PreferencesUtil.KEY_TOKEN));
        params.put("search","");
        params.put("pageNum",mPage);
        // Sort flags: type 2 sends end_time 0 with create_time 2, and type 3 sends end_time 1 with
        // create_time 0. Other types send neither key.
        if(type==2){
            params.put("end_time",0);
            params.put("create_time",2);
        }else if(type==3){
            params.put("end_time",1);
            params.put("create_time",0);
        }
        // Page 1 always sends 0, even when time still holds a cursor, so a first page never
        // depends on earlier paging.
        if(mPage==1){
            params.put("time",0);
        }else{
            params.put("time",time);
        }

        Call<ApiResponseBody<MyIntentVO>> call=apiservice.findMyAssignList(params);
        call.enqueue(new Callback<ApiResponseBody<MyIntentVO>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<MyIntentVO>> call, Response<ApiResponseBody<MyIntentVO>> response) {
                if (response.isSuccessful()) {
                    // The page's list is handed to FileObjectUtils before the view is updated, so
                    // on page 1 even an empty list is saved over the previous cache.
                    MyIntentVO vo=response.body().getResult();
                    // Only a first page replaces the cache.
                    FileObjectUtils objectUtils=new FileObjectUtils(getActivity(),vo.getList());
                    if(mPage==1)objectUtils.saveObject(FileName);
                    setIntentViewData(vo);

                } else {
                    // A non-2xx reply falls back to the cached list and shows the HTTP status
                    // message as a toast.
                    FileObjectUtils objectUtils=new FileObjectUtils(getActivity());
                    ArrayList<MyIntentVO.ListBean> mIntentErrVO=(ArrayList<MyIntentVO.ListBean>)objectUtils.getObject(FileName);
                    seterrIntentData(mIntentErrVO);
                    showTost(response.raw().message(),Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(Call<ApiResponseBody<MyIntentVO>> call, Throwable t) {

                // On a transport failure the cached list is drawn first, then the error is sorted.
                // No network shows visibleNoNetWork, an invalid token shows the login snackbar,
                // and anything else shows the message as a toast.
                FileObjectUtils objectUtils=new FileObjectUtils(getActivity());
                ArrayList<MyIntentVO.ListBean> mIntentErrVO=(ArrayList<MyIntentVO.ListBean>)objectUtils.getObject(FileName);
                seterrIntentData(mIntentErrVO);

                ApiException exception= ExceptionHandle.handleException(t);
                if(exception.isNoNetwork()){//无数据显示  图片，联网
                    visibleNoNetWork();
                }else if(exception.isTokenInvalid()){
                    showUnLoginSnackbar(getBaseFragmentActivity());
                }else {
                    showTost(exception.getMessage(),Toast.LENGTH_LONG);
                }
            }
        });
    }
    /**
     * Shows a cached list only while on page 1. On later pages, or when no cache exists (null),
     * nothing changes, so rows already appended stay as they were. An empty cached list shows
     * fl_nointent, and showNextMore is called just as after a live page 1.
     */
    private void seterrIntentData(ArrayList<MyIntentVO.ListBean> vo){
        if(vo!=null){
            BaseAdapter adapter= (BaseAdapter) mRecyclerView.getAdapter();

            if(mPage==1){//第一页
                if(vo.size()==0){//没有数据
                    fl_nointent.setVisibility(View.VISIBLE) ;
                    fl_notask.setVisibility(View.GONE);
                }else{

                    fl_nointent.setVisibility(View.GONE) ;
                    fl_notask.setVisibility(View.GONE);
                }
                adapter.setData(vo);
                mRefreshRecyclerView.showNextMore(mPage);
            }

        }
    }
    /**
     * Applies a successful page. time takes the server cursor for the next load-more. Page 1
     * replaces the data and switches the empty view. Later pages append at the end, or call
     * showNoMore when empty; for example, page 3 with 0 items calls showNoMore and leaves the rows
     * unchanged.
     */
    private void setIntentViewData(MyIntentVO vo){
        if(vo!=null){
            BaseAdapter adapter= (BaseAdapter) mRecyclerView.getAdapter();
            // The cursor is taken before the page is inspected, so an empty later page still
            // updates time.
            time=vo.getTime();
            List<MyIntentVO.ListBean> datas =vo.getList();

            if(mPage==1){//第一页
                if(datas.size()==0){//没有数据
                    fl_nointent.setVisibility(View.VISIBLE) ;
                    fl_notask.setVisibility(View.GONE);
                }else{
                    fl_nointent.setVisibility(View.GONE) ;
                    fl_notask.setVisibility(View.GONE);
                }
                adapter.setData(datas);
                mRefreshRecyclerView.showNextMore(mPage);
            }else{//不是第一页
                if(datas.size() == 0){//没有更多数据
                    mRefreshRecyclerView.showNoMore();
                }else{//有更多数据
                    adapter.addData(BaseAdapter.AddType.LASE,datas);
                    mRefreshRecyclerView.showNextMore(mPage);
                }
            }
            }
    }
    /**
     * Same request shape as doIntent, but for tasks through findMyTaskList. Type 0 sends end_time
     * 0 with create_time 2, and type 1 sends end_time 1 with create_time 0. With no network, its
     * failure path shows showSetNetworkSnackbar instead of visibleNoNetWork.
     */
    private void doMytask(){
        Apiservice apiservice = ApiUtils.service();
        HashMap<String,Object> params=new HashMap<>();
        ApiUtils.setDeafultParams(params,getActivity());
        params.put("token",PreferencesUtil.getString(getActivity(),PreferencesUtil.KEY_TOKEN));
        params.put("search","");
        params.put("pageNum",mPage);
        if(type==0){
            params.put("end_time",0);
            params.put("create_time",2);
        }else if(type==1){
            params.put("end_time",1);
            params.put("create_time",0);
        }

        if(mPage==1){
            params.put("time",0);
        }else{
            params.put("time",time);
        }

        Call<ApiResponseBody<MyTaskVO>> call=apiservice.findMyTaskList(params);
        call.enqueue(new Callback<ApiResponseBody<MyTaskVO>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<MyTaskVO>> call, Response<ApiResponseBody<MyTaskVO>> response) {
                if (response.isSuccessful()) {
                    MyTaskVO vo=response.body().getResult();
                    FileObjectUtils objectUtils=new FileObjectUtils(getActivity(),vo.getList());
                    if(mPage==1)objectUtils.saveObject(FileName);
                    setTaskViewData(vo);
                } else {
                    FileObjectUtils objectUtils=new FileObjectUtils(getActivity());
                    ArrayList<MyTaskVO.ListBean> mTaskErrVO=(ArrayList<MyTaskVO.ListBean>)objectUtils.getObject(FileName);
                    seterrTaskData(mTaskErrVO);
                    showTost(response.raw().message(), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(Call<ApiResponseBody<MyTaskVO>> call, Throwable t) {
                // The exception is sorted first, then the cached page is drawn, then exactly one
                // message is shown.
                ApiException exception= ExceptionHandle.handleException(t);
                FileObjectUtils objectUtils=new FileObjectUtils(getActivity());
                ArrayList<MyTaskVO.ListBean> mTaskErrVO=(ArrayList<MyTaskVO.ListBean>)objectUtils.getObject(FileName);
                seterrTaskData(mTaskErrVO);
                if (exception.isNoNetwork()) {
                    showSetNetworkSnackbar();

                }else if(exception.isTokenInvalid()){
                    showUnLoginSnackbar(getBaseFragmentActivity());
                }else{
                    showTost(exception.getMessage(),Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Task counterpart of seterrIntentData: it acts on page 1 only and ignores null, and an empty
     * list shows fl_notask instead of fl_nointent.
     */
    private void seterrTaskData(ArrayList<MyTaskVO.ListBean> vo){
    if(vo!=null){
        BaseAdapter adapter= (BaseAdapter) mRecyclerView.getAdapter();
        if(mPage==1){//第一页
            if(vo.size()==0){//没有数据
                fl_nointent.setVisibility(View.GONE) ;
                fl_notask.setVisibility(View.VISIBLE);
            }else{
                fl_nointent.setVisibility(View.GONE) ;
                fl_notask.setVisibility(View.GONE);
            }
            adapter.setData(vo);
            mRefreshRecyclerView.showNextMore(mPage);
            }
    }
    }
    /**
     * Task counterpart of setIntentViewData. It takes the new cursor, replaces or appends rows,
     * and shows fl_notask for an empty first page.
     */
    private void setTaskViewData(MyTaskVO vo){
        if (vo != null) {
            time = vo.getTime();
            List<MyTaskVO.ListBean> datas = vo.getList();
            BaseAdapter adapter = (BaseAdapter) mRecyclerView.getAdapter();

            if (mPage == 1) {//第一页
                if (datas.size() == 0) {//没有数据
                    fl_nointent.setVisibility(View.GONE);
                    fl_notask.setVisibility(View.VISIBLE);
                } else {
                    fl_nointent.setVisibility(View.GONE);
                    fl_notask.setVisibility(View.GONE);
                }
                adapter.setData(datas);
                mRefreshRecyclerView.showNextMore(mPage);
            } else {//不是第一页
                if (datas.size() == 0) {//没有更多数据
                    mRefreshRecyclerView.showNoMore();
                } else {//有更多数据
                    adapter.addData(BaseAdapter.AddType.LASE, datas);
                    mRefreshRecyclerView.showNextMore(mPage);
                }
            }
        }
    }
    public void testLoad(int page) {
        mRefreshRecyclerView.endPage();
        List<String> datas = new ArrayList<>();
        if (page == 1) {
            for (int i = 0; i < 2; i++) {
                datas.add("");
            }
            ((BaseAdapter) mRecyclerView.getAdapter()).setData(datas);
            mRefreshRecyclerView.showNextMore(mPage);
        } else if (page <= 10) {
            for (int i = 0; i < 2; i++) {
                datas.add("");
            }
            ((BaseAdapter) mRecyclerView.getAdapter()).addItems(datas);
            mRefreshRecyclerView.showNextMore(mPage);
        } else if (page > 10) {
            List<String> datas2 = new ArrayList<>();
            for (int i = 0; i < 1; i++) {
                datas2.add("");
            }
            ((BaseAdapter) mRecyclerView.getAdapter()).addItems(datas2);
            mRefreshRecyclerView.showNoMore();
        }
    }

    /**
     * Menu path: any item whose title is not 删除 runs doCompelet on the current id. A 删除 item does
     * nothing here, and the event is reported as handled either way.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getOrder();
        if(!item.getTitle().equals("删除")){
            doCompelet();
        }
        return true;
    }

    /**
     * Sends taskOperate with status 2 for the item in id, and shows a progress indicator until
     * either callback dismisses it. On success it reloads page 1 instead of editing the row, so
     * the row's new state comes from the server.
     */
    private void doCompelet() {
        final BaseAdapter adapter = (BaseAdapter) mRecyclerView.getAdapter();
        Apiservice apiservice = ApiUtils.service();
        final HashMap<String, Object> params = new HashMap<>();
        params.put("token", PreferencesUtil.getString(getActivity(), PreferencesUtil.KEY_TOKEN));
        params.put("id",id);
        // Folds the stored fragment type into the two kinds the request sends: 0 or 1 becomes 1,
        // and anything else becomes 2. For example, a stored 3 sends type 2.
        int requestType=PreferencesUtil.getInt(getActivity(),"type");

        if(requestType==1||requestType==0){
            requestType=1;
        }else{
            requestType=2;
        }

        params.put("type",requestType);
        showProgress(getClass().getSimpleName());
        ApiUtils.setDeafultParams(params, getActivity());
        params.put("status", 2);
        Call<ApiResponseBody> call = apiservice.taskOperate(params);
        call.enqueue(new Callback<ApiResponseBody>() {
            @Override
            public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                dismissProgress();
                if (response.isSuccessful()) {

                    // mPage and time are reset before getdata because getdata builds the request
                    // from them.
                    mPage=1;
                    time=0;
                    getdata();
                } else {
                    showTost(response.raw().message(),Toast.LENGTH_LONG);

                }

            }

            @Override
            public void onFailure(Call<ApiResponseBody> call, Throwable t) {
                dismissProgress();
                ApiException exception = ExceptionHandle.handleException(t);
                if (exception.isNoNetwork()) {
                    showSetNetworkSnackbar();

                }else if(exception.isTokenInvalid()){
                    showUnLoginSnackbar(getBaseFragmentActivity());
                }else{
                    showTost(exception.getMessage(),Toast.LENGTH_LONG);
                }
            }
        });
    }
    /**
     * Calls delTask for id, folding the type the same way as doCompelet. On success it removes the
     * row at position locally without refetching, so the other rows keep their data until the next
     * resume or refresh. The failure path always shows the exception message as a toast, plus a
     * snackbar for no network or an invalid token.
     */
    private void doDelet(final int position){
        final BaseAdapter adapter = (BaseAdapter) mRecyclerView.getAdapter();
        Apiservice apiservice = ApiUtils.service();
        HashMap<String,Object> params=new HashMap<>();
        ApiUtils.setDeafultParams(params,getActivity());
        params.put("token",PreferencesUtil.getString(getActivity(),PreferencesUtil.KEY_TOKEN));
        params.put("id",id);
        int requestType=PreferencesUtil.getInt(getActivity(),"type",0);
        if(requestType==0||requestType==1){
            requestType=1;
        }else{
            requestType=2;
        }
        params.put("type",requestType);
        Call<ApiResponseBody> call=apiservice.delTask(params);
        call.enqueue(new Callback<ApiResponseBody>() {
            @Override
            public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                if (response.isSuccessful()) {
                    showTost("删除任务成功",Toast.LENGTH_LONG);
                    mPage=1;
                    time=0;
                    adapter.removeData(position);
                } else {
                    showTost(response.raw().message(),Toast.LENGTH_LONG);

                }
            }

            @Override
            public void onFailure(Call<ApiResponseBody> call, Throwable t) {
                dismissProgress();
                ApiException exception = ExceptionHandle.handleException(t);
                showTost(exception.getMessage(),Toast.LENGTH_LONG);
                if (exception.isNoNetwork()) {
                    showSetNetworkSnackbar();

                }else if(exception.isTokenInvalid()){
                    showUnLoginSnackbar(getBaseFragmentActivity());
                }

            }
        });
    }

    /**
     * Handles only RESULT_OK replies to the detail request. A reply without the extra yields -1,
     * and nothing is removed. For example, a reply with position 4 removes the fifth row.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == Constance.ONACTIVITYRESULT1 && resultCode == Activity.RESULT_OK) {
            if(data==null)return;
            final int position = data.getIntExtra("position", -1);
            if(position!=-1){
                // Removal runs next on the main thread's looper, before the reply to the page-1
                // reload that onResume sends, so the position still points at the returned row.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // mAdapter is the same adapter that initView set on mRecyclerView, so this
                        // index refers to the visible list.
                        mAdapter.removeData(position);
                    }
                });
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
