/*
 * Shows the address book as collapsible groups of members, reloading from the server each time the
 * fragment resumes, on pull-to-refresh and on any activity result. A successful list is saved to a
 * file cache before display. When a request fails or returns a non-2xx reply, the cached copy is
 * shown instead. setViewData builds a header per group and a child row per member. Tapping a
 * member opens its detail screen, and the toolbar menu opens add-friend or group-management
 * screens.
 */
package com.telvivo.jdzs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.architecture.retrofit.ApiException;
import com.telvivo.architecture.retrofit.ApiResponseBody;
import com.telvivo.architecture.rxjava.ExceptionHandle;
import com.telvivo.jdzs.R;
import com.telvivo.jdzs.activity.AddFriendActivity;
import com.telvivo.jdzs.activity.InfoDetailActivity;
import com.telvivo.jdzs.activity.MannageGroupActivity;
import com.telvivo.jdzs.activity.SeachActivity;
import com.telvivo.jdzs.apiservice.Apiservice;
import com.telvivo.jdzs.base.BaseFragment;
import com.telvivo.jdzs.modle.FriendVO;
import com.telvivo.jdzs.modle.SelectTypeVO;
import com.telvivo.jdzs.pop.ActionItem;
import com.telvivo.jdzs.pop.TitlePopup;
import com.telvivo.jdzs.utils.ApiUtils;
import com.telvivo.jdzs.utils.Constance;
import com.telvivo.jdzs.utils.FileObjectUtils;
import com.telvivo.jdzs.utils.ImgDisPlayUtils;
import com.telvivo.jdzs.widget.RoundImageView;
import com.telvivo.modulebase.common.util.PreferencesUtil;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 通讯录界面
 */

public class AdressBookFragment extends BaseFragment {
    private ExpandableListView ep_listview;
    private LinearLayout ll_group;
    /**
     * Created once in initView and reused by setViewData to inflate group and member rows.
     */
    private LayoutInflater mInflater;
    private FrameLayout fl_seach;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_adress_book, container, false);
    }

    @Override
    protected void initView(View rootView) {
        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefreshlayout);
        mSwipeRefreshLayout.setColorSchemeColors(0xff437845,0xffe44f98, 0xff2fac21);
        // Pull-to-refresh reuses getGroupList. The spinner is stopped in every callback branch, so
        // it also stops on failure.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getGroupList();
            }
        });
        fl_seach= (FrameLayout) rootView.findViewById(R.id.fl_seach);
        fl_seach.setOnClickListener(this);
        mInflater = LayoutInflater.from(getActivity());
        ll_group= (LinearLayout) rootView.findViewById(R.id.ll_group);

    }

    /**
     * Left empty because onResume already loads the list each time the fragment becomes visible.
     */
    @Override
    public void loadData() {

    }

    @Override
    public void onResume() {
        getGroupList();
        super.onResume();
    }

    private void getGroupList() {
        Apiservice apiservice = ApiUtils.service();
        HashMap<String, Object> params = new HashMap<>();
        ApiUtils.setDeafultParams(params,getActivity());
        params.put("token", PreferencesUtil.getString(getActivity(),PreferencesUtil.KEY_TOKEN));
        Call<ApiResponseBody<List<FriendVO>>> call = apiservice.findMemberList(params);
        call.enqueue(new Callback<ApiResponseBody<List<FriendVO>>>() {
            // Starts null for each new request, so every failed request falls back to the file
            // cache.
            private List<FriendVO> mDatas;
            @Override
            public void onResponse(Call<ApiResponseBody<List<FriendVO>>> call, Response<ApiResponseBody<List<FriendVO>>> response) {
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()){
                    List<FriendVO> datas = response.body().getResult();
                    // The cache key is the callback's own class name, and the fallback branches
                    // read with that same key, so save and read match.
                    FileObjectUtils objectUtils = new FileObjectUtils(getActivity(), datas);
                    objectUtils.saveObject(getClass().getName());
                    setViewData(datas);
                    mSwipeRefreshLayout.setRefreshing(false);
                }else{
                    if (mDatas==null) {//如果当前没有数据加载的就去缓存里面找
                        FileObjectUtils objectUtils = new FileObjectUtils(getActivity());
                        mDatas = (List<FriendVO>) objectUtils.getObject(getClass().getName());
                    }
                    // If nothing was ever cached, mDatas stays null and setViewData just clears
                    // the list.
                    setViewData(mDatas);
                    mSwipeRefreshLayout.setRefreshing(false);
                    showTost(response.raw().message(),Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(Call<ApiResponseBody<List<FriendVO>>> call, Throwable t) throws NullPointerException {
                if (mDatas==null){//如果当前没有数据加载的就去缓存里面找
                    FileObjectUtils objectUtils = new FileObjectUtils(getActivity());
                    mDatas = (List<FriendVO>) objectUtils.getObject(getClass().getName());
                }
                setViewData(mDatas);
                ApiException exception = ExceptionHandle.handleException(t);
                mSwipeRefreshLayout.setRefreshing(false);
                if (exception.isNoNetwork()) {
                    showSetNetworkSnackbar();
                } else if (exception.isTokenInvalid()){
                    showUnLoginSnackbar(getBaseFragmentActivity());
                }else{
                    showTost(exception.getMessage(), Toast.LENGTH_LONG);
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Any menu item opens the same popup anchored to the activity's toolbar. Both popup entries
     * start their screen with ONACTIVITYRESULT1, so returning from either refreshes the list
     * through onActivityResult.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        TitlePopup titlePopup=new TitlePopup(getActivity(),WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        titlePopup.addAction(new ActionItem(getActivity(), "添加"));
        titlePopup.addAction(new ActionItem(getActivity(), "管理分组"));
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                switch (position){
                    case 0:
                         //添加
                        startActivityForResult(new Intent(getActivity(),AddFriendActivity.class), Constance.ONACTIVITYRESULT1);
                        break;
                    case 1:
                         //管理分组
                        startActivityForResult(new Intent(getActivity(),MannageGroupActivity.class), Constance.ONACTIVITYRESULT1);

                        break;
                }
            }
        });
        titlePopup.show(getActivity().findViewById(R.id.toolbar));
        return super.onOptionsItemSelected(item);
    }


    /**
     * set data for view
     *
     * @param datas
     */
    private void setViewData(List<FriendVO> datas) {
        ll_group.removeAllViews();
         if (datas!=null)
         {
             for (int i = 0; i <datas.size() ; i++) {
                 View view = mInflater.inflate(R.layout.item_friend,null,false);
                 final TextView tv_number= (TextView) view.findViewById(R.id.tv_number);
                 ll_group.addView(view);
                 final LinearLayout ll_child = (LinearLayout) view.findViewById(R.id.ll_child);
                 FrameLayout fl_parent = (FrameLayout) view.findViewById(R.id.fl_parent);
                 // A fresh SelectTypeVO per group tracks whether that group is expanded; every
                 // group starts expanded.
                 final SelectTypeVO vo= new SelectTypeVO();
                 final ImageView imageView= (ImageView) view.findViewById(R.id.img_status);
                 vo.setShow(true);
                 fl_parent.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         // Tapping the header flips the flag, hides or shows the member container
                         // and swaps the arrow icon to match.
                         if (vo.isShow()){
                             vo.setShow(false);
                             ll_child.setVisibility(View.GONE);
                             imageView.setImageDrawable(getResources().getDrawable(R.drawable.rotate_icon_down));
                         }else {
                             vo.setShow(true);
                             ll_child.setVisibility(View.VISIBLE);
                             imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_group_down));
                         }
                     }
                 });
                  //添加child
                 final FriendVO friendVO = datas.get(i);
                 TextView tv_status= (TextView) view.findViewById(R.id.tv_status);
                 tv_status.setText(friendVO.getContent());
                 // The count shows the group's member number followed by 人, e.g. 3 members gives
                 // "3人". It is hidden for an empty group.
                 tv_number.setText(friendVO.getList().size()+"人");
                 if (friendVO.getList().size()==0){
                     tv_number.setVisibility(View.GONE);
                 }
                 for (int j = 0; j < friendVO.getList().size(); j++) {
                     final FriendVO.ListBean bean = friendVO.getList().get(j);
                     View view1 = mInflater.inflate(R.layout.item_chidle,null,false);
                     view1.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             Intent intent = new Intent(getActivity(),InfoDetailActivity.class);
                             intent.putExtra("id",bean.getUserId());
                             startActivity(intent);
                         }
                     });
                     // Only the first member row shows fl2 in place of fl1, so the top row of each
                     // group looks different.
                     if (j==0) {
                         FrameLayout fl1= (FrameLayout) view1.findViewById(R.id.fl1);
                         FrameLayout fl2= (FrameLayout) view1.findViewById(R.id.fl2);
                         fl2.setVisibility(View.VISIBLE);
                         fl1.setVisibility(View.GONE);
                     }
                     ll_child.addView(view1);
                     //widgets of chidle
                     RoundImageView img_head= (RoundImageView) view1.findViewById(R.id.img_head);
                     img_head.setCornerRadius(getResources().getDimensionPixelOffset(R.dimen.horizontal_margin_2dp));
                     TextView tv_name= (TextView) view1.findViewById(R.id.tv_name);
                     TextView tv_sta= (TextView) view1.findViewById(R.id.tv_status);
                     ImgDisPlayUtils.LoadNetImage(img_head,getActivity(),bean.getUserPic());
                     // The remark name is shown when it is non-null and non-empty; otherwise the
                     // member's own name is used.
                     if (bean.getRemarkName()!=null && !bean.getRemarkName().equals("")){
                         tv_name.setText(bean.getRemarkName());
                     }else{
                         tv_name.setText(bean.getName());
                     }
                     tv_sta.setText(bean.getWorkStatus());
                 }
             }
         }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes whatever the request code or result, so returning from any launched screen
        // reloads the list.
        getGroupList();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
    {
        case R.id.fl_seach:
              // Opens the search screen with type 1 as an extra.
              startActivity(new Intent(getActivity(),SeachActivity.class).putExtra("type",1));
            break;
    }
        super.onClick(v);
    }
}
