/*
 * Runs a keyword search over assignments and shows the paged results in a RecyclerView that loads
 * more when pulled from its end. The search button resets mPageNum to 1 and calls actionSeach,
 * while load-more raises mPageNum first; actionSeach sends the query through Retrofit and
 * setIntentData either replaces or appends rows, and noPage rolls the page number back when a
 * request yields no page. mPageNum and time are the shared state: each page after the first sends
 * back the time value from the previous reply. Tapping a row opens TaskDetailActivity for a
 * result, and a RESULT_OK answer re-runs the search from page 1.
 */
package com.telvivo.jdzs.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.telvivo.jdzs.activity.TaskDetailActivity;
import com.telvivo.jdzs.apiservice.Apiservice;
import com.telvivo.jdzs.base.BaseFragment;
import com.telvivo.jdzs.modle.MyIntentVO;
import com.telvivo.jdzs.utils.ApiUtils;
import com.telvivo.jdzs.utils.Constance;
import com.telvivo.jdzs.utils.ImgDisPlayUtils;
import com.telvivo.jdzs.widget.RoundImageView;
import com.telvivo.modulebase.common.adapter.BaseAdapter;
import com.telvivo.modulebase.common.adapter.BaseViewHolder;
import com.telvivo.modulebase.common.util.PreferencesUtil;
import com.telvivo.modulebase.common.util.Util;
import com.telvivo.modulebase.common.widget.swiperefreshlayout.LSwipeRefreshLayout;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 搜索指派fragment
 */
public class SeachIntentFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private LSwipeRefreshLayout mRefreshLayout;
    /**
     * Starts at 1, is set back to 1 by the search button and by an OK detail result, goes up on
     * load-more, and comes down in noPage, which never takes it below 1.
     */
    private int mPageNum = 1;//分页第几页

    /**
     * Holds the result rows; onActivityResult reaches this same adapter again through
     * mRecyclerView.getAdapter().
     */
    private BaseAdapter mAdaptertask;//指派
    private BaseAdapter mAdapterFriend;

    private TextView tv_action_seach;

    /**
     * Shown only when page 1 comes back with no rows, and hidden again at the start of every
     * search.
     */
    private FrameLayout fl_no_result;
    private EditText ed_seach;
    /**
     * Copied from each successful reply's getTime(); page 1 sends 0 as the time parameter, and
     * every later page sends this stored value, so load-more depends on the reply to the page
     * before it.
     */
    private long time;
    private FrameLayout fl_divider;

    /**
     * The layout is inflated without being attached, then handed to BaseFragment.onCreateView as
     * its container argument; the view the fragment shows is whatever that call returns.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_seach, container, false);
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    /**
     * Looks up the views, wires load-more and the search button, and builds the adapter whose rows
     * bind MyIntentVO.ListBean items and open their detail on tap.
     */
    @Override
    protected void initView(View rootView) {
        fl_divider = (FrameLayout) rootView.findViewById(R.id.fl_divider);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycle);
        mRefreshLayout = (LSwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        // Set to pull from the end, and the onRefresh body below is empty, so only the load-more
        // gesture ever starts a request from this layout.
        mRefreshLayout.setMode(LSwipeRefreshLayout.Mode.PULL_FROM_END);
        mRefreshLayout.setSwipeRefreshListener(new LSwipeRefreshLayout.SwipeRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // The page number is advanced before the request is built, so actionSeach asks for
                // the next page; noPage takes it back when that page does not come.
                mPageNum++;
                actionSeach();
            }
        });
        tv_action_seach = (TextView) rootView.findViewById(R.id.tv_action_seach);
        // The click reaches onClick in this class, which sets the page back to 1 before searching.
        tv_action_seach.setOnClickListener(this);
        fl_no_result = (FrameLayout) rootView.findViewById(R.id.fl_no_result);
        ed_seach = (EditText) rootView.findViewById(R.id.ed_seach);
        ed_seach.setHint("搜索指派");

        // Gives the host activity a back icon in its toolbar.
        getBaseFragmentActivity().setBackNavigationIcon();

        // Rows use item_my_task; bind fills them from MyIntentVO.ListBean data and ignores any
        // other data type, and onItemClick starts the detail screen.
        mAdaptertask = new BaseAdapter(getActivity()) {
            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                return new BaseViewHolder(
                        LayoutInflater.from(getActivity()).inflate(R.layout.item_my_task,
                                mRecyclerView, false),
                        new BaseViewHolder.Callbacks() {
                            @Override
                            @SuppressLint("NewApi")
                            public void bind(BaseViewHolder holder, Object data) {
                                final RoundImageView img_head = (RoundImageView) holder.getView(R.id.img_head);

                                final TextView tv_name = (TextView) holder.getView(R.id.tv_name);

                                final TextView tv_time = (TextView) holder.getView(R.id.tv_time);

                                final TextView tv_content = (TextView) holder.getView(R.id.tv_content);
                                final TextView tv_new_message = (TextView) holder.getView(R.id.tv_new_message);
                                final TextView tv_tag = (TextView) holder.getView(R.id.tv_tag);
                                TextView tv_has_message = (TextView) holder.getView(R.id.tv_has_message);
                                FrameLayout fl_one = (FrameLayout) holder.getView(R.id.fl_one);
                                FrameLayout fl_more = (FrameLayout) holder.getView(R.id.fl_more);
                                // The head image gets a corner radius read from the 2dp horizontal
                                // margin dimension.
                                img_head.setCornerRadius(getResources().getDimensionPixelOffset(R.dimen
                                        .horizontal_margin_2dp));
                                // Holders are recycled, so the avatar grid added for an earlier
                                // row is cleared first; without this, each rebind would stack
                                // another grid in fl_more.
                                fl_more.removeAllViews();
                                if (data instanceof MyIntentVO.ListBean) {
                                    MyIntentVO.ListBean bean = (MyIntentVO.ListBean) data;

                                    // With exactly one assigned user, the single head image and
                                    // name are shown and the grid frame is hidden.
                                    if (bean.getAssignUserList().size() == 1) {
                                        fl_one.setVisibility(View.VISIBLE);
                                        fl_more.setVisibility(View.GONE);
                                        MyIntentVO.ListBean.AssignUserListBean vo = bean.getAssignUserList()
                                                .get(0);
                                        ImgDisPlayUtils.LoadNetImage(img_head, getActivity(),
                                                vo.getUserPic());
                                        // A non-null, non-empty remark wins over the user name; a
                                        // null or "" remark falls back to getUserName().
                                        if (vo.getUserRemark() != null && !vo.getUserRemark().equals("")) {
                                            tv_name.setText(vo.getUserRemark());
                                        } else {
                                            tv_name.setText(vo.getUserName());

                                        }
                                    } else {

                                        // Any count other than one takes this branch, including
                                        // zero: the single-user frame is hidden and the grid frame
                                        // is shown.
                                        final int size = bean.getAssignUserList().size();
                                        fl_one.setVisibility(View.GONE);
                                        fl_more.setVisibility(View.VISIBLE);
                                        View view1 = null;
                                        final LayoutInflater inflater = LayoutInflater.from
                                                (getActivity());
                                        // Each count from 3 to 9 has its own layout with that many
                                        // image slots, filled from the user list in order; with 5
                                        // users, item_5img is inflated and slots img1 to img5 take
                                        // users 0 to 4.
                                        if (size == 3) {
                                            view1 = inflater.inflate(R.layout.item_3_img, fl_more, false);
                                            ImageView img1 = (ImageView) view1.findViewById(R.id.img1);
                                            ImageView img2 = (ImageView) view1.findViewById(R.id.img2);
                                            ImageView img3 = (ImageView) view1.findViewById(R.id.img3);
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img1,
                                                    getActivity(), bean.getAssignUserList().get(0).getUserPic());
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img2,
                                                    getActivity(), bean.getAssignUserList().get(1).getUserPic());
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img3,
                                                    getActivity(), bean.getAssignUserList().get(2).getUserPic());
                                        } else if (size == 4) {
                                            view1 = inflater.inflate(R.layout.item_4_img, fl_more, false);
                                            ImageView img1 = (ImageView) view1.findViewById(R.id.img1);
                                            ImageView img2 = (ImageView) view1.findViewById(R.id.img2);
                                            ImageView img3 = (ImageView) view1.findViewById(R.id.img3);
                                            ImageView img4 = (ImageView) view1.findViewById(R.id.img4);
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img1,
                                                    getActivity(), bean.getAssignUserList().get(0).getUserPic());
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img2,
                                                    getActivity(), bean.getAssignUserList().get(1).getUserPic());
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img3,
                                                    getActivity(), bean.getAssignUserList().get(2).getUserPic());
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img4,
                                                    getActivity(), bean.getAssignUserList().get(3).getUserPic());
                                        } else if (size == 5) {
                                            view1 = inflater.inflate(R.layout.item_5img, fl_more, false);
                                            ImageView img1 = (ImageView) view1.findViewById(R.id.img1);
                                            ImageView img2 = (ImageView) view1.findViewById(R.id.img2);
                                            ImageView img3 = (ImageView) view1.findViewById(R.id.img3);
                                            ImageView img4 = (ImageView) view1.findViewById(R.id.img4);
                                            ImageView img5 = (ImageView) view1.findViewById(R.id.img5);
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img1,
                                                    getActivity(), bean.getAssignUserList().get(0).getUserPic());
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img2,
                                                    getActivity(), bean.getAssignUserList().get(1).getUserPic());
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img3,
                                                    getActivity(), bean.getAssignUserList().get(2).getUserPic());
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img4,
                                                    getActivity(), bean.getAssignUserList().get(3).getUserPic());
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img5,
                                                    getActivity(), bean.getAssignUserList().get(4).getUserPic());
                                        } else if (size == 6) {
                                            view1 = inflater.inflate(R.layout.item_6_img, fl_more, false);
                                            ImageView img1 = (ImageView) view1.findViewById(R.id.img1);
                                            ImageView img2 = (ImageView) view1.findViewById(R.id.img2);
                                            ImageView img3 = (ImageView) view1.findViewById(R.id.img3);
                                            ImageView img4 = (ImageView) view1.findViewById(R.id.img4);
                                            ImageView img5 = (ImageView) view1.findViewById(R.id.img5);
                                            ImageView img6 = (ImageView) view1.findViewById(R.id.img6);
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img1,
                                                    getActivity(), bean.getAssignUserList().get(0).getUserPic());
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img2,
                                                    getActivity(), bean.getAssignUserList().get(1).getUserPic());
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img3,
                                                    getActivity(), bean.getAssignUserList().get(2).getUserPic());
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img4,
                                                    getActivity(), bean.getAssignUserList().get(3).getUserPic());
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img5,
                                                    getActivity(), bean.getAssignUserList().get(4).getUserPic());
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img6,
                                                    getActivity(), bean.getAssignUserList().get(5).getUserPic());
                                        } else if (size == 7) {
                                            view1 = inflater.inflate(R.layout.item_7_img, fl_more, false);
                                            ImageView img1 = (ImageView) view1.findViewById(R.id.img1);
                                            ImageView img2 = (ImageView) view1.findViewById(R.id.img2);
                                            ImageView img3 = (ImageView) view1.findViewById(R.id.img3);
                                            ImageView img4 = (ImageView) view1.findViewById(R.id.img4);
                                            ImageView img5 = (ImageView) view1.findViewById(R.id.img5);
                                            ImageView img6 = (ImageView) view1.findViewById(R.id.img6);
                                            ImageView img7 = (ImageView) view1.findViewById(R.id.img7);
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img1,
                                                    getActivity(), bean.getAssignUserList().get(0).getUserPic());
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img2,
                                                    getActivity(), bean.getAssignUserList().get(1).getUserPic());
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img3,
                                                    getActivity(), bean.getAssignUserList().get(2).getUserPic());
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img4,
                                                    getActivity(), bean.getAssignUserList().get(3).getUserPic());
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img5,
                                                    getActivity(), bean.getAssignUserList().get(4).getUserPic());
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img6,
                                                    getActivity(), bean.getAssignUserList().get(5).getUserPic());
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img7,
                                                    getActivity(), bean.getAssignUserList().get(6).getUserPic());
                                        } else if (size == 8) {
                                            view1 = inflater.inflate(R.layout.item_8_img, fl_more, false);
                                            ImageView img1 = (ImageView) view1.findViewById(R.id.img1);
                                            ImageView img2 = (ImageView) view1.findViewById(R.id.img2);
                                            ImageView img3 = (ImageView) view1.findViewById(R.id.img3);
                                            ImageView img4 = (ImageView) view1.findViewById(R.id.img4);
                                            ImageView img5 = (ImageView) view1.findViewById(R.id.img5);
                                            ImageView img6 = (ImageView) view1.findViewById(R.id.img6);
                                            ImageView img7 = (ImageView) view1.findViewById(R.id.img7);
                                            ImageView img8 = (ImageView) view1.findViewById(R.id.img8);
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img1,
                                                    getActivity(), bean.getAssignUserList().get(0).getUserPic());
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img2,
                                                    getActivity(), bean.getAssignUserList().get(1).getUserPic());
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img3,
                                                    getActivity(), bean.getAssignUserList().get(2).getUserPic());
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img4,
                                                    getActivity(), bean.getAssignUserList().get(3).getUserPic());
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img5,
                                                    getActivity(), bean.getAssignUserList().get(4).getUserPic());
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img6,
                                                    getActivity(), bean.getAssignUserList().get(5).getUserPic());
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img7,
                                                    getActivity(), bean.getAssignUserList().get(6).getUserPic());
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img8,
                                                    getActivity(), bean.getAssignUserList().get(7).getUserPic());
                                        } else if (size == 9) {
                                            view1 = inflater.inflate(R.layout.item_9_img, fl_more, false);
                                            ImageView img1 = (ImageView) view1.findViewById(R.id.img1);
                                            ImageView img2 = (ImageView) view1.findViewById(R.id.img2);
                                            ImageView img3 = (ImageView) view1.findViewById(R.id.img3);
                                            ImageView img4 = (ImageView) view1.findViewById(R.id.img4);
                                            ImageView img5 = (ImageView) view1.findViewById(R.id.img5);
                                            ImageView img6 = (ImageView) view1.findViewById(R.id.img6);
                                            ImageView img7 = (ImageView) view1.findViewById(R.id.img7);
                                            ImageView img8 = (ImageView) view1.findViewById(R.id.img8);
                                            ImageView img9 = (ImageView) view1.findViewById(R.id.img9);
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img1,
                                                    getActivity(), bean.getAssignUserList().get(0).getUserPic());
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img2,
                                                    getActivity(), bean.getAssignUserList().get(1).getUserPic());
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img3,
                                                    getActivity(), bean.getAssignUserList().get(2).getUserPic());
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img4,
                                                    getActivity(), bean.getAssignUserList().get(3).getUserPic());
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img5,
                                                    getActivity(), bean.getAssignUserList().get(4).getUserPic());
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img6,
                                                    getActivity(), bean.getAssignUserList().get(5).getUserPic());
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img7,
                                                    getActivity(), bean.getAssignUserList().get(6).getUserPic());
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img8,
                                                    getActivity(), bean.getAssignUserList().get(7).getUserPic());
                                            ImgDisPlayUtils.LoadRoundCornerSamllImage(img9,
                                                    getActivity(), bean.getAssignUserList().get(8).getUserPic());
                                        }
                                        // view1 stays null for counts of 0, 2 or above 9, so
                                        // fl_more is left visible but empty for those rows.
                                        if (view1 != null) {
                                            fl_more.addView(view1);
                                        }
                                    }
                                    // Zero hides the badge; otherwise the count is written, and
                                    // above 99 it is overwritten, so 150 first becomes "150" and
                                    // then "99+", while 99 stays "99".
                                    if (bean.getUnreadNum() == 0) {
                                        tv_has_message.setVisibility(View.GONE);
                                    } else {
                                        tv_has_message.setVisibility(View.VISIBLE);
                                        tv_has_message.setText(bean.getUnreadNum() + "");
                                        if (bean.getUnreadNum() > 99) {
                                            tv_has_message.setText("99+");
                                        }
                                    }
                                    tv_content.setText(bean.getTaskContent());
                                    // With no message text, a picture alone shows "[图片]", and with
                                    // no picture the empty or null text is set as it is.
                                    if (bean.getMessageContent() == null || bean.getMessageContent().equals
                                            ("")) {
                                        if (bean.getMessagePic() != null && !bean.getMessagePic().equals
                                                ("")) {
                                            tv_new_message.setText("[图片]");
                                        } else {
                                            tv_new_message.setText(bean.getMessageContent());
                                        }
                                    } else {
                                        // Text shorter than 12 characters gets "[图片]" appended
                                        // when a picture exists: "hello" (5 characters) with a
                                        // picture shows "hello[图片]". Text of 12 or more characters
                                        // is shown alone even when a picture exists.
                                        if (bean.getMessageContent().length() < 12) {
                                            if (bean.getMessagePic() != null && !bean.getMessagePic().equals
                                                    ("")) {
                                                tv_new_message.setText(bean.getMessageContent() + "[图片]");
                                            } else {
                                                tv_new_message.setText(bean.getMessageContent());
                                            }
                                        } else {
                                            tv_new_message.setText(bean.getMessageContent());
                                        }
                                    }


                                    // Both times arrive as "yyyy-MM-dd HH:mm" and are re-formatted
                                    // to "MM.dd HH:mm", then joined with "-" into one start-end
                                    // range.
                                    String creatTime = bean.getCreateTime();
                                    String endTime = bean.getEndTime();
                                    Date date = Util.StrToDate(creatTime, "yyyy-MM-dd HH:mm");
                                    creatTime = Util.DateToStr(date, "MM.dd HH:mm");
                                    Date end = Util.StrToDate(endTime, "yyyy-MM-dd HH:mm");
                                    endTime = Util.DateToStr(end, "MM.dd HH:mm");
                                    tv_time.setText(creatTime + "-" + endTime);

                                    // Condition 1 gets the yellow background and "进行中"; every
                                    // other value gets the gray background and "已完成".
                                    if (bean.getCondition() == 1) {
                                        tv_tag.setBackground(getResources().getDrawable(R.drawable.bg_yellow_rd_3));
                                        tv_tag.setText("进行中");
                                    } else {
                                        tv_tag.setBackground(getResources().getDrawable(R.drawable.bg_gray_rd_3));
                                        tv_tag.setText("已完成");

                                    }


                                }
                            }

                            // Opens the task detail, passing the row position together with the
                            // id, type 2 and the name "我"; these three extras are only added when
                            // the item is a ListBean.
                            @Override
                            public void onItemClick(View view, int position) {
                                Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
                                // The item is read from the adapter's current data at the clicked
                                // position, the same position sent as the "position" extra.
                                Object object = getData().get(position);
                                intent.putExtra("position", position);
                                if (object instanceof MyIntentVO.ListBean) {
                                    intent.putExtra("id", ((MyIntentVO.ListBean) object).getIdX());
                                    intent.putExtra("type", 2);//2为指派
                                    intent.putExtra("name", "我");
                                }
                                // This request code is the one onActivityResult checks before it
                                // re-runs the search.
                                startActivityForResult(intent, Constance.ONACTIVITYRESULT1);
                            }
                        });
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,
                false));
        mRecyclerView.setAdapter(mAdaptertask);

        // The divider frame is hidden here, and row separation comes from the decoration the
        // adapter supplies.
        fl_divider.setVisibility(View.GONE);
        mRecyclerView.addItemDecoration(mAdaptertask.getItemDecoration());
    }

    /**
     * Nothing loads when the fragment is created; rows appear only after a search is started.
     */
    @Override
    public void loadData() {

    }

    /**
     * Only the search button is handled here; the page is set to 1 before actionSeach so the
     * request sends time 0 and its reply replaces the list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_action_seach:
                mPageNum = 1;
                actionSeach();
                break;
        }
        // Every click, the search button included, is passed on to BaseFragment afterwards.
        super.onClick(v);
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Builds the request from the box text and the paging state, then sends it asynchronously; the
     * reply goes to setIntentData, and every path that yields no page calls noPage.
     */
    private void actionSeach() {
        // The no-result frame from an earlier search is hidden first, so it only comes back if
        // this search also returns nothing for page 1.
        fl_no_result.setVisibility(View.GONE);

        Apiservice apiservice = ApiUtils.service();

        HashMap<String, Object> params = new HashMap<>();
        // ApiUtils adds its default parameters first, then the stored login token and the search
        // text are put into the same map.
        ApiUtils.setDeafultParams(params, getActivity());
        params.put("token", PreferencesUtil.getString(getActivity(), PreferencesUtil.KEY_TOKEN));
        params.put("search", ed_seach.getText().toString());
        // Empty text stops here, before any request: a toast asks for input, and noPage gives back
        // a page number that load-more has already raised.
        if (ed_seach.getText().toString().equals("")) {
            showTost("请输入搜索内容", Toast.LENGTH_LONG);
            noPage();
            return;
        }
        params.put("pageNum", mPageNum);
        params.put("end_time", 2);

        // The keyboard is hidden only after the empty check, so it stays open when the user has
        // typed nothing.
        hideSoftKeyboard();
        params.put("create_time", 0);
        // The first page sends time 0; later pages send the time kept from the previous reply.
        if (mPageNum == 1) {
            params.put("time", 0);
        } else {
            params.put("time", time);
        }
        Call<ApiResponseBody<MyIntentVO>> call = apiservice.findMyAssignList(params);
        // The callbacks run after the request completes, so mPageNum may already have changed
        // again by the time setIntentData reads it.
        call.enqueue(new Callback<ApiResponseBody<MyIntentVO>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<MyIntentVO>> call, Response<ApiResponseBody<MyIntentVO>> response) {
                // An HTTP success passes the result to setIntentData; in this case noPage is not
                // called, so the raised page number is kept.
                if (response.isSuccessful()) {
                    MyIntentVO vo = response.body().getResult();
                    setIntentData(vo);

                } else {
                    // For an HTTP error status, the raw response message is shown and the page
                    // number is rolled back.
                    showTost(response.raw().message(), Toast.LENGTH_LONG);
                    noPage();

                }
            }

            @Override
            public void onFailure(Call<ApiResponseBody<MyIntentVO>> call, Throwable t) {
                // The page is rolled back before the error is sorted: no network shows the
                // no-network view, an invalid token shows the login snackbar, and anything else
                // shows the exception message.
                noPage();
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

    /**
     * No page came for the request: a load-more gives its page number back, and the list can load
     * more again.
     */
    private void noPage() {
        // A failed load-more that raised the page from 2 to 3 puts it back to 2; on page 1 the
        // number stays at 1.
        if (mPageNum > 1) {
            mPageNum--;
        }
        mRefreshLayout.setLoading(false);
    }

    /**
     * Stores the reply's time for the next page, then either fills the list from page 1 or appends
     * a later page to the rows already shown.
     */
    private void setIntentData(MyIntentVO vo) {
        time = vo.getTime();
        List<MyIntentVO.ListBean> datas = vo.getList();
        // When page 1 is empty, only the no-result frame is shown and setData is not called; when
        // page 1 has rows, they replace the adapter's data.
        if (mPageNum == 1) {
            if (datas.size() == 0) {
                fl_no_result.setVisibility(View.VISIBLE);
            } else {
                mAdaptertask.setData(datas);
            }

        } else {
            // When a later page is empty, a no-more-data toast is shown and loading is turned off;
            // addData is still called with the empty list.
            if (datas.size() == 0) {
                showTost("没有更多数据了...", Toast.LENGTH_LONG);
                mRefreshLayout.setLoading(false);
            }
            mAdaptertask.addData(BaseAdapter.AddType.LASE, datas);
        }
    }

    /**
     * On RESULT_OK the search is re-run from page 1. The returned row is also removed locally.
     * Because the search reply arrives asynchronously, the removal happens first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only answers to the detail request with RESULT_OK do anything here; everything else goes
        // straight to the super call.
        if (requestCode == Constance.ONACTIVITYRESULT1) {
            if (resultCode == Activity.RESULT_OK) {
                //刷新任务列表
                mPageNum = 1;
                actionSeach();
                BaseAdapter adapter = (BaseAdapter) mRecyclerView.getAdapter();
                // A null Intent returns at this point, so the super call at the end is skipped on
                // this path.
                if (data == null) return;
                // -1 is the default value and means the extra is absent, in which case no row is
                // removed.
                int position = data.getIntExtra("position", -1);
                if (position != -1) {
                    adapter.removeData(position);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
