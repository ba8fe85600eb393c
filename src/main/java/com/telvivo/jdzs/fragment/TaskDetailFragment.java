/*
 * Shows one task as a list: a head row with the content, pictures, time range and status tag, a
 * body row with participants and the reminder and do-not-disturb switches, then pages of comments.
 * loadData chooses getTask or getDetail by type. Each of those, on success, sets the action label
 * and calls getComment, which passes the detail and one comment page to bindView to fill the
 * adapter. mPage and the time cursor are shared by every reload path. The text of tv_condition is
 * also read back as state by doCompelet and onOptionsItemSelected. Switch toggles, complete or
 * follow, and deletions post to the API; completing, following and a returned new message reset
 * paging and reload.
 */
package com.telvivo.jdzs.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.architecture.retrofit.ApiException;
import com.telvivo.architecture.retrofit.ApiResponseBody;
import com.telvivo.architecture.rxjava.ExceptionHandle;
import com.telvivo.jdzs.R;
import com.telvivo.jdzs.activity.CreateNewMessageActivity;
import com.telvivo.jdzs.activity.FeedBackActivity;
import com.telvivo.jdzs.activity.InfoDetailActivity;
import com.telvivo.jdzs.activity.JoinListActivity;
import com.telvivo.jdzs.apiservice.Apiservice;
import com.telvivo.jdzs.base.BaseFragment;
import com.telvivo.jdzs.modle.CommentVO;
import com.telvivo.jdzs.modle.TaskDetailBodyVO;
import com.telvivo.jdzs.modle.TaskDetailHeadVO;
import com.telvivo.jdzs.modle.TaskDetailVO;
import com.telvivo.jdzs.modle.TaskIntentBodyVO;
import com.telvivo.jdzs.modle.TaskIntentHeadVO;
import com.telvivo.jdzs.modle.TaskIntentVO;
import com.telvivo.jdzs.pop.ActionItem;
import com.telvivo.jdzs.pop.TitlePopup;
import com.telvivo.jdzs.utils.ApiUtils;
import com.telvivo.jdzs.utils.Constance;
import com.telvivo.jdzs.utils.ImgDisPlayUtils;
import com.telvivo.jdzs.utils.ItemDecoration;
import com.telvivo.modulebase.common.adapter.BaseAdapter;
import com.telvivo.modulebase.common.adapter.BaseViewHolder;
import com.telvivo.modulebase.common.util.PreferencesUtil;
import com.telvivo.modulebase.common.util.Util;
import com.telvivo.modulebase.view.RefreshRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TaskDetailFragment extends BaseFragment {
    /**
     * fl_compelet sends the complete or follow request through doCompelet, and fl_new_message
     * opens the message composer; both reach onClick because initView registers this fragment as
     * their listener.
     */
    private FrameLayout fl_compelet, fl_new_message;
    /**
     * id is the task id taken from the "id" intent extra and sent with every request here. status
     * is recomputed by doCompelet from the button label just before it is sent.
     */
    private int id,status;
    /**
     * Filled from the read_time of each comment response before the rows are rebound.
     * doBindComment compares the create time of the user's own comments against it to pick the
     * read or unread label.
     */
    private String readTime = "";
    /**
     * Its text is both what the user sees and the state other methods read: doCompelet and
     * onOptionsItemSelected compare it with the exact labels set in getTask, getDetail and
     * doCompelet, so those strings must stay identical everywhere.
     */
    private TextView tv_condition;
    /**
     * 1 when the "type" extra was 0 or 1, otherwise 2. It selects getTask or getDetail, is sent as
     * "type" to taskOperate and as "direction_type" to the comment list, and is forwarded to the
     * started activities.
     */
    private int type;
    /**
     * Set from the page number the refresh view passes to its actions. Page 1 makes bindView
     * replace the whole list, and any higher page appends comments.
     */
    private int mPage = 1;
    /**
     * Cursor returned by the last comment response and sent back as "time". A pull-to-refresh, a
     * posted message or a change of the task's state sends 0 to start fresh.
     */
    private long time = 0;
    private RefreshRecyclerView mRefreshRecyclerView;
    private RecyclerView mRecyclerView;
    /**
     * Overwritten from the server each time a task body row is bound, and by the reminder switch
     * just before its request is built, so it holds whichever happened last.
     */
    private int remindStatus = 2;//是否设置提醒 1是 2否
    private int disturb_status = 2;//是否设置免打扰 1是 2否
    /**
     * doDelet(int) sends this value as the "id" of the message to delete.
     */
    private int messageID = 0;//消息ID,
    /**
     * The toolbar popup; onOptionsItemSelected clears and rebuilds its actions every time it
     * opens, so actions added elsewhere only last until then.
     */
    private TitlePopup mTitlePopup;
    /**
     * Copied from the type of the last fetched detail; doBindComment shows a read or unread label
     * on comment rows only when it is 1.
     */
    private int taskType = 0;
    /**
     * Passed by onContextItemSelected as the adapter index to delete. The parameter of the same
     * name in doBindComment shadows it, so binding a row does not change this field.
     */
    private int nowPosition = 0;
    /**
     * The row index given by the caller in the "position" extra; it is returned in the result
     * intent when the task is deleted so the caller can tell which row it was.
     */
    private int position = 0;


    /**
     * Inflates fragment_task_detail without attaching it and hands it to BaseFragment as the
     * parent argument; the view returned is whatever the base class builds from it.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_task_detail, container, false);
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    /**
     * Reads the intent extras, sets up the toolbar popup, the pull-to-refresh and load-more
     * actions, the two action buttons, and an adapter with three row layouts chosen by the class
     * of each list item.
     */
    @Override
    protected void initView(View rootView) {
        // Setting RESULT_OK at the very start means the calling activity receives OK even if the
        // user only views the task and leaves.
        getActivity().setResult(Activity.RESULT_OK);
        mTitlePopup = new TitlePopup(getActivity(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        visibleLoading();
        // A missing "id" extra gives 0, which is then sent as the task id in every request.
        id = getActivity().getIntent().getIntExtra("id", 0);
        // Extras 0 and 1 both become type 1 and anything else becomes 2, so an extra of 2 or 5
        // gives 2 and a missing extra gives 1.
        int extra = getActivity().getIntent().getIntExtra("type", 0);
        if (extra == 0 || extra == 1) {
            type = 1;
        } else {
            type = 2;
        }
        position = getActivity().getIntent().getIntExtra("position", 0);
        // Needed so onCreateOptionsMenu is called and the more menu appears in the toolbar.
        setHasOptionsMenu(true);
        tv_condition = (TextView) rootView.findViewById(R.id.tv_condition);
        mRefreshRecyclerView = (RefreshRecyclerView) rootView.findViewById(R.id.recycle);
        getBaseFragmentActivity().setBackNavigationIcon();
        mRecyclerView = mRefreshRecyclerView.getRecyclerView();
        // A refresh resets the time cursor to 0 so the comment request starts over; the load-more
        // action below keeps the cursor from the last response so the next page continues from it.
        mRefreshRecyclerView.setRefreshAction(new RefreshRecyclerView.Action() {
            @Override
            public void onAction(int pageNum) {
                mPage = pageNum;
                time = 0;
                loadData();
            }
        });
        mRefreshRecyclerView.setLoadMoreAction(new RefreshRecyclerView.Action() {
            @Override
            public void onAction(int pageNum) {
                mPage = pageNum;
                loadData();
            }
        });
        fl_compelet = (FrameLayout) rootView.findViewById(R.id.fl_compelet);
        fl_compelet.setOnClickListener(this);
        fl_new_message = (FrameLayout) rootView.findViewById(R.id.fl_new_message);
        fl_new_message.setOnClickListener(this);
        // View type 1 uses the head layout, 2 the body layout and anything else the comment
        // layout; getItemViewType below maps item classes to these numbers.
        BaseAdapter adapter = new BaseAdapter(getActivity()) {
            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int ViewType) {
                BaseViewHolder viewHolder;
                // Head rows ignore item clicks; the avatar and long-press handlers are set
                // directly by doBindHead.
                if (ViewType == 1) {
                    viewHolder = new BaseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_task_head, mRecyclerView, false), new BaseViewHolder.Callbacks() {
                        @Override
                        public void onItemClick(View v, int position) {

                        }

                        @Override
                        public void bind(BaseViewHolder baseViewHolder, Object bean) {
                            doBindHead(baseViewHolder, bean);
                        }
                    });
                } else if (ViewType == 2) {
                    // Body rows can hold either a TaskDetailBodyVO or a TaskIntentBodyVO;
                    // doBindBody tells them apart by class.
                    viewHolder = new BaseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_task_body, mRecyclerView, false), new BaseViewHolder.Callbacks() {
                        @Override
                        public void onItemClick(View v, int position) {
                            // The participant row opens the join list with type 2 for an
                            // assignment body and 1 otherwise. doBindBody also sets its own
                            // listener on rl_persons that sends the type field, and both give 2 on
                            // the assignment path and 1 on the task path.
                            switch (v.getId()) {
                                case R.id.rl_persons:
                                    Intent intent = new Intent(getActivity(), JoinListActivity.class);
                                    intent.putExtra("id", id);
                                    if (getData().get(position) instanceof TaskIntentBodyVO) {
                                        intent.putExtra("type", 2);
                                    } else {
                                        intent.putExtra("type", 1);
                                    }
                                    startActivity(intent);
                                    break;
                            }
                        }

                        @Override
                        public void bind(BaseViewHolder baseViewHolder, Object bean) {
                            doBindBody(baseViewHolder, bean);
                        }
                    });
                } else {
                    // Comment rows are the only ones that register a child click on img_head;
                    // doBindComment also sets its own click listener on that avatar.
                    viewHolder = new BaseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_task_message_list, mRecyclerView, false), new BaseViewHolder.Callbacks() {
                        @Override
                        public void onItemClick(View v, int position) {
                        }

                        @Override
                        public void bind(BaseViewHolder baseViewHolder, Object bean) {
                            // The holder position is passed along, but doBindComment reads its
                            // data only from the bean.
                            doBindComment(baseViewHolder, bean, baseViewHolder.getPosition());
                        }
                    });
                    viewHolder.setItemChildViewClickListener(R.id.img_head);
                }
                return viewHolder;
            }

            // Reads the list through the RecyclerView's adapter, which is this adapter once
            // setAdapter below has run. Any class that is neither a head nor a body gets 3, so
            // unknown items use the comment layout and doBindComment skips them because of its
            // instanceof check.
            @Override
            public int getItemViewType(int position) {
                BaseAdapter adapter = (BaseAdapter) mRecyclerView.getAdapter();
                if (adapter.getData().get(position) instanceof TaskDetailHeadVO || adapter.getData().get(position) instanceof TaskIntentHeadVO) {
                    return 1;
                } else if (adapter.getData().get(position) instanceof TaskDetailBodyVO || adapter.getData().get(position) instanceof TaskIntentBodyVO) {
                    return 2;
                } else if (adapter.getData().get(position) instanceof CommentVO.ListBean) {
                    return 3;
                }
                return 3;
            }
        };
        mRecyclerView.setAdapter(adapter);
        // Adds a separator spacing of 1dp, converted to pixels for the current screen density.
        mRecyclerView.addItemDecoration(new ItemDecoration(getResources().getDimensionPixelOffset(R.dimen.view_margin_1dp)));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Every reload, including refresh, load more, task state changes and a returned new message,
     * comes through here. The detail request always runs first and then chains into the comment
     * request, so the head and body rows are rebuilt with each page.
     */
    @Override
    public void loadData() {
        // Called on the refresh view before each request is issued.
        mRefreshRecyclerView.endPage();
        if (type == 1) {
            getTask();
        } else {
            getDetail();
        }
    }

    /**
     * NewApi is suppressed because View.setBackground, used for the status tag, needs API level
     * 16.
     */
    @SuppressLint("NewApi")
    private void doBindHead(BaseViewHolder baseViewHolder, final Object bean) {
        ImageView img_head = (ImageView) baseViewHolder.getView(R.id.img_head);
        // Only a TaskDetailHeadVO opens a profile, and only when its author is not the logged-in
        // user stored under USER_ID. An assignment head does nothing on click.
        img_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean instanceof TaskDetailHeadVO) {
                    TaskDetailHeadVO vo = (TaskDetailHeadVO) bean;
                    if (PreferencesUtil.getInt(getActivity(), PreferencesUtil.USER_ID) != vo.getUserId()) {
                        Intent intent = new Intent(getActivity(), InfoDetailActivity.class);
                        intent.putExtra("id", vo.getUserId());
                        startActivity(intent);
                    }
                }
            }
        });
        TextView user_name = (TextView) baseViewHolder.getView(R.id.user_name);
        TextView tv_time = (TextView) baseViewHolder.getView(R.id.tv_time);
        final EditText tv_content = (EditText) baseViewHolder.getView(R.id.tv_content);
        final LinearLayout headView = (LinearLayout) baseViewHolder.getView(R.id.head_view);
        TextView tv_tag = (TextView) baseViewHolder.getView(R.id.tv_tag);
        LinearLayout ll_parent = (LinearLayout) baseViewHolder.getView(R.id.ll_parent);
        ImageView img1 = (ImageView) baseViewHolder.getView(R.id.img1);
        ImageView img2 = (ImageView) baseViewHolder.getView(R.id.img2);
        ImageView img3 = (ImageView) baseViewHolder.getView(R.id.img3);
        // Holders are recycled, so the picture strip is made visible again before each bind;
        // otherwise a GONE left over from an earlier bean would stay.
        ll_parent.setVisibility(View.VISIBLE);
        if (bean instanceof TaskIntentHeadVO) {
            TaskIntentHeadVO taskIntentVO = (TaskIntentHeadVO) bean;
            tv_content.setText(taskIntentVO.getContent());
            user_name.setText(taskIntentVO.getUserName());
            // String.split drops trailing empty strings. "a,b" gives two URLs, "" gives one empty
            // entry, and "," gives zero entries, which is the only input that reaches the
            // length-zero branch below.
            final String[] s = taskIntentVO.getPic().split(",");
            // An empty pic still produces one entry, so img1 is loaded with an empty URL, but the
            // whole strip is hidden by this check.
            if (taskIntentVO.getPic().equals("")) {
                ll_parent.setVisibility(View.GONE);
            }
            if (s.length == 0) {
                ll_parent.setVisibility(View.GONE);
            } else if (s.length == 1) {
                img1.setVisibility(View.VISIBLE);
                ImgDisPlayUtils.LoadNetImage(img1, getActivity(), s[0]);
                img2.setVisibility(View.GONE);
                img3.setVisibility(View.GONE);
            } else if (s.length == 2) {
                img1.setVisibility(View.VISIBLE);
                img2.setVisibility(View.VISIBLE);
                ImgDisPlayUtils.LoadNetImage(img1, getActivity(), s[0]);
                ImgDisPlayUtils.LoadNetImage(img2, getActivity(), s[1]);
                img3.setVisibility(View.GONE);
            } else {
                img1.setVisibility(View.VISIBLE);
                img2.setVisibility(View.VISIBLE);
                img3.setVisibility(View.VISIBLE);
                ImgDisPlayUtils.LoadNetImage(img1, getActivity(), s[0]);
                ImgDisPlayUtils.LoadNetImage(img2, getActivity(), s[1]);
                ImgDisPlayUtils.LoadNetImage(img3, getActivity(), s[2]);
            }
            // Every split entry, including those past the third, is copied into the list given to
            // the preview. The thumbnail index 0, 1 or 2 picks the image the preview starts on.
            final List datas = Arrays.asList(s);  //将String[]转成List<String>
            final ArrayList<String> imgurls = new ArrayList<>();
            for (int i = 0; i < datas.size(); i++) {
                imgurls.add((String) datas.get(i));
            }
            img1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startIntent4PhotoPreview(0, imgurls);
                }
            });
            img2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startIntent4PhotoPreview(1, imgurls);
                }
            });
            img3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startIntent4PhotoPreview(2, imgurls);
                }
            });
            // Both times are parsed as "yyyy-MM-dd HH:mm:ss" and reformatted as "yyyy MM.dd
            // HH:mm", then joined by the character 一 into a start-to-end range.
            tv_time.setText(Util.DateToStr(Util.StrToDate(taskIntentVO.getCreateTime(), "yyyy-MM-dd HH:mm:ss"), "yyyy MM.dd HH:mm") + "一" + Util.DateToStr(Util.StrToDate(taskIntentVO.getEndTime(), "yyyy-MM-dd HH:mm:ss"), "yyyy MM.dd HH:mm"));
            ImgDisPlayUtils.loadCircleHeadImage(getActivity(), img_head, taskIntentVO.getUserPic());
            // Assignment heads have two tags: condition 1 shows the yellow in-progress tag, and
            // any other value shows the gray completed tag.
            if (taskIntentVO.getCondition() == 1) {
                tv_tag.setText("进行中");
                tv_tag.setBackground(getResources().getDrawable(R.drawable.bg_yellow_rd_3));
            } else {
                tv_tag.setText("已完成");
                tv_tag.setBackground(getResources().getDrawable(R.drawable.bg_gray_rd_3));
            }
        } else if (bean instanceof TaskDetailHeadVO) {
            TaskDetailHeadVO taskDetailHeadVO = (TaskDetailHeadVO) bean;
            tv_content.setText(taskDetailHeadVO.getContent());
            tv_time.setText(Util.DateToStr(Util.StrToDate(taskDetailHeadVO.getCreateTime(), "yyyy-MM-dd HH:mm:ss"), "yyyy MM.dd HH:mm") + "一" + Util.DateToStr(Util.StrToDate(taskDetailHeadVO.getEndTime(), "yyyy-MM-dd HH:mm:ss"), "yyyy MM.dd HH:mm"));
            // A non-empty remark is shown in place of the user name; null or "" falls back to the
            // name.
            if (taskDetailHeadVO.getUserRemark() != null && !taskDetailHeadVO.getUserRemark().equals("")) {
                user_name.setText(taskDetailHeadVO.getUserRemark());
            } else {
                user_name.setText(taskDetailHeadVO.getUserName());
            }
            // Unlike the assignment branch, this sets the strip visibility both ways before
            // splitting.
            if (taskDetailHeadVO.getPic().equals("")) {
                ll_parent.setVisibility(View.GONE);
            } else {
                ll_parent.setVisibility(View.VISIBLE);
            }
            final String[] s = taskDetailHeadVO.getPic().split(",");
            if (s.length == 0) {
                ll_parent.setVisibility(View.GONE);
            } else if (s.length == 1) {
                img1.setVisibility(View.VISIBLE);
                ImgDisPlayUtils.LoadNetImage(img1, getActivity(), s[0]);
                img2.setVisibility(View.GONE);
                img3.setVisibility(View.GONE);
            } else if (s.length == 2) {
                img1.setVisibility(View.VISIBLE);
                img2.setVisibility(View.VISIBLE);
                ImgDisPlayUtils.LoadNetImage(img1, getActivity(), s[0]);
                ImgDisPlayUtils.LoadNetImage(img2, getActivity(), s[1]);
                img3.setVisibility(View.GONE);
            } else {
                img1.setVisibility(View.VISIBLE);
                img2.setVisibility(View.VISIBLE);
                img3.setVisibility(View.VISIBLE);
                ImgDisPlayUtils.LoadNetImage(img1, getActivity(), s[0]);
                ImgDisPlayUtils.LoadNetImage(img2, getActivity(), s[1]);
                ImgDisPlayUtils.LoadNetImage(img3, getActivity(), s[2]);
            }
            final List datas = Arrays.asList(s);  //将String[]转成List<String>
            final ArrayList<String> imgurls = new ArrayList<>();
            for (int i = 0; i < datas.size(); i++) {
                imgurls.add((String) datas.get(i));
            }
            img1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startIntent4PhotoPreview(0, imgurls);
                }
            });
            img2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startIntent4PhotoPreview(1, imgurls);
                }
            });
            img3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startIntent4PhotoPreview(2, imgurls);
                }
            });
            ImgDisPlayUtils.loadCircleHeadImage(getActivity(), img_head, taskDetailHeadVO.getUserPic());
            // Task heads have three tags: condition 1 is the green new-task tag, 2 the yellow
            // in-progress tag, and any other value the gray completed tag.
            if (taskDetailHeadVO.getCondition() == 1) {
                tv_tag.setText("新任务");
                tv_tag.setBackground(getResources().getDrawable(R.drawable.bg_green_rd_3));
            } else if (taskDetailHeadVO.getCondition() == 2) {
                tv_tag.setText("进行中");
                tv_tag.setBackground(getResources().getDrawable(R.drawable.bg_yellow_rd_3));
            } else {
                tv_tag.setText("已完成");
                tv_tag.setBackground(getResources().getDrawable(R.drawable.bg_gray_rd_3));
            }
        }
        // A long press anywhere on the head view asks for confirmation and then copies the content
        // text to the clipboard.
        headView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("确认复制文本？");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        // Uses the older text ClipboardManager.setText, which replaces the
                        // clipboard with the plain text of the content field.
                        cm.setText(tv_content.getText().toString());
                        dialog.dismiss();
                        showTost("复制成功！", Toast.LENGTH_SHORT);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();

                /*设置dialog的归位*/
                Window dialogWindow = dialog.getWindow();
                // The window attributes are changed after show(), once the dialog's window is in
                // use.
                WindowManager.LayoutParams p = dialogWindow.getAttributes();
                WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高
                // The multiplication runs before the integer division, so a 1080-pixel-wide
                // display gives 1080 * 2 / 3 = 720 pixels.
                p.width = d.getWidth() * 2 / 3; // 宽度设置为屏幕的2/3
                p.gravity = Gravity.CENTER_VERTICAL;
                p.windowAnimations = R.style.popwin_anim_style;
                dialogWindow.setAttributes(p);
                dialog.getWindow().setAttributes(p);
                // Returning false reports the long click as not consumed.
                return false;
            }
        });
    }

    /**
     * Fills the body row from either VO class, copies the server's reminder and do-not-disturb
     * values into the fields, and then attaches switch listeners that post each change to
     * taskOperate.
     */
    private void doBindBody(BaseViewHolder baseViewHolder, Object bean) {
        RelativeLayout rl_persons = (RelativeLayout) baseViewHolder.getView(R.id.rl_persons);
        RelativeLayout view1 = (RelativeLayout) baseViewHolder.getView(R.id.rl_message_hint);
        RelativeLayout rl_hint_time = (RelativeLayout) baseViewHolder.getView(R.id.rl_hint_time);
        RelativeLayout rl_hint = (RelativeLayout) baseViewHolder.getView(R.id.rl_hint);
        CheckBox sw_message = (CheckBox) baseViewHolder.getView(R.id.sw_message);
        LinearLayout ll_parent = (LinearLayout) baseViewHolder.getView(R.id.ll_parent);
        // Opens the join list for this task, passing the fragment's type field as the list type.
        rl_persons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), JoinListActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });
        TextView hint_time = (TextView) baseViewHolder.getView(R.id.hint_time);
        CheckBox sw_hint = (CheckBox) baseViewHolder.getView(R.id.sw_hint);
        // Task bodies come from getTask through bindView; assignment bodies take the next branch.
        if (bean instanceof TaskDetailBodyVO) {
            TaskDetailBodyVO taskDetailBodyVO = (TaskDetailBodyVO) bean;
            if (taskDetailBodyVO.getType() == 2) {
                rl_persons.setVisibility(View.GONE);
            } else {
                rl_persons.setVisibility(View.VISIBLE);
            }
            // This size check runs after the type check above and sets visibility either way, so
            // the list size alone decides the final state: zero or one other user hides the row,
            // and three shows it even when the type is 2.
            if (taskDetailBodyVO.getOtherUserList().size() == 1 || taskDetailBodyVO.getOtherUserList().size() == 0) {
                rl_persons.setVisibility(View.GONE);
            } else {
                rl_persons.setVisibility(View.VISIBLE);
                // Old avatars are removed first because a recycled holder still holds the ones
                // from its previous bind; one item_person_head view is then added per user.
                ll_parent.removeAllViews();
                for (int i = 0; i < taskDetailBodyVO.getOtherUserList().size(); i++) {
                    View view2 = LayoutInflater.from(getActivity()).inflate(R.layout.item_person_head, ll_parent, false);
                    ll_parent.addView(view2);
                    ImageView imageView = (ImageView) view2.findViewById(R.id.img);
                    ImgDisPlayUtils.loadCircleHeadImage(getActivity(), imageView, taskDetailBodyVO.getOtherUserList().get(i).getUserPic());
                }
            }
            // A remind status of 1 turns the switch on and anything else turns it off. The field
            // mirrors this so the next request starts from the server's value.
            if (taskDetailBodyVO.getRemindStatus() == 1) {
                sw_hint.setChecked(true);
                remindStatus = 1;
            } else {
                sw_hint.setChecked(false);
                remindStatus = 2;
            }
            if (taskDetailBodyVO.getDisturbStatus() == 1) {
                sw_message.setChecked(true);
                disturb_status = 1;
            } else {
                sw_message.setChecked(false);
                disturb_status = 2;
            }
            // The reminder row appears only for a non-null, non-empty time, reformatted from
            // "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd HH:mm".
            if (taskDetailBodyVO.getRemindTime() != null && !taskDetailBodyVO.getRemindTime().equals("")) {
                rl_hint.setVisibility(View.VISIBLE);
                hint_time.setText(Util.DateToStr(Util.StrToDate(taskDetailBodyVO.getRemindTime(), "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm"));
                rl_hint_time.setVisibility(View.VISIBLE);
            } else {
                rl_hint_time.setVisibility(View.GONE);
                rl_hint.setVisibility(View.GONE);
            }
        } else if (bean instanceof TaskIntentBodyVO) {
            // Assignment bodies hide the reminder first; the remind_time check further down shows
            // it again when a time is present.
            TaskIntentBodyVO bodyVO = (TaskIntentBodyVO) bean;
            rl_hint.setVisibility(View.GONE);
            // Both branches fill one avatar per assigned user. Only the second also makes
            // rl_persons visible, so with zero or one user that row keeps whatever visibility it
            // already had.
            if (bodyVO.getAssignUserList().size() == 1 || bodyVO.getAssignUserList().size() == 0) {
                ll_parent.removeAllViews();
                for (int i = 0; i < bodyVO.getAssignUserList().size(); i++) {
                    View view2 = LayoutInflater.from(getActivity()).inflate(R.layout.item_person_head, ll_parent, false);
                    ll_parent.addView(view2);
                    ImageView imageView = (ImageView) view2.findViewById(R.id.img);
                    ImgDisPlayUtils.loadCircleHeadImage(getActivity(), imageView, bodyVO.getAssignUserList().get(i).getUserPic());
                }
            } else {
                rl_persons.setVisibility(View.VISIBLE);
                ll_parent.removeAllViews();
                for (int i = 0; i < bodyVO.getAssignUserList().size(); i++) {
                    View view2 = LayoutInflater.from(getActivity()).inflate(R.layout.item_person_head, ll_parent, false);
                    ll_parent.addView(view2);
                    ImageView imageView = (ImageView) view2.findViewById(R.id.img);
                    ImgDisPlayUtils.loadCircleHeadImage(getActivity(), imageView, bodyVO.getAssignUserList().get(i).getUserPic());
                }
            }
            // Do-not-disturb 1 turns the switch on and any other value turns it off, mirrored into
            // disturb_status.
            if (bodyVO.getDisturbStatus() == 1) {
                sw_message.setChecked(true);
                disturb_status = 1;
            } else {
                sw_message.setChecked(false);
                disturb_status = 2;
            }
            if (bodyVO.getRemind_time() != null && !bodyVO.getRemind_time().equals("")) {
                rl_hint.setVisibility(View.VISIBLE);
                hint_time.setText(Util.DateToStr(Util.StrToDate(bodyVO.getRemind_time(), "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm"));
                rl_hint_time.setVisibility(View.VISIBLE);
            } else {
                rl_hint_time.setVisibility(View.GONE);
                rl_hint.setVisibility(View.GONE);
            }
        }
        // Registered after the checked state has been restored from the bean above.
        sw_hint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    remindStatus = 1;
                } else {
                    remindStatus = 2;
                }
                // Sends token, id, type and remind_status (1 when checked, 2 when not) plus the
                // default parameters. A success changes nothing on screen, so the switch simply
                // keeps the state the user gave it.
                Apiservice apiservice = ApiUtils.service();
                HashMap<String, Object> params = new HashMap<>();
                params.put("token", PreferencesUtil.getString(getActivity(), PreferencesUtil.KEY_TOKEN));
                params.put("id", id);
                params.put("type", type);
                params.put("remind_status", remindStatus);
                // The progress shown here is dismissed in both callbacks below.
                showProgress(getClass().getSimpleName());
                ApiUtils.setDeafultParams(params, getActivity());
                Call<ApiResponseBody> call = apiservice.taskOperate(params);
                call.enqueue(new Callback<ApiResponseBody>() {
                    @Override
                    public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                        dismissProgress();
                        // A non-2xx reply shows the HTTP reason phrase from the raw response; the
                        // switch and the field keep the new value.
                        if (!response.isSuccessful()) {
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
        });
          /*设置是否开启免打扰*/
        sw_message.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirrors the reminder switch, but sends disturb_status as 1 when checked and 2
                // when not; the default parameters are added before id and type here.
                if (isChecked) {
                    disturb_status = 1;
                } else {
                    disturb_status = 2;
                }
                Apiservice apiservice = ApiUtils.service();
                HashMap<String, Object> params = new HashMap<>();
                params.put("token", PreferencesUtil.getString(getActivity(), PreferencesUtil.KEY_TOKEN));
                ApiUtils.setDeafultParams(params, getActivity());
                params.put("id", id);
                params.put("type", type);
                params.put("disturb_status", disturb_status);
                showProgress(getClass().getSimpleName());
                Call<ApiResponseBody> call = apiservice.taskOperate(params);
                call.enqueue(new Callback<ApiResponseBody>() {
                    @Override
                    public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                        dismissProgress();
                        if (!response.isSuccessful()) {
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
        });
    }

    /**
     * Binds only CommentVO.ListBean items; any other bean leaves the recycled row exactly as it
     * was last bound.
     */
    private void doBindComment(BaseViewHolder baseViewHolder, Object bean, int nowPosition) {
        if (bean instanceof CommentVO.ListBean) {
            // A long press on the comment frame opens the same confirm-then-copy dialog as the
            // head row, copying this comment's text.
            final FrameLayout flPraent = (FrameLayout) baseViewHolder.getView(R.id.fl_parent);
            TextView tv_status = (TextView) baseViewHolder.getView(R.id.tv_status);
            ImageView img1 = (ImageView) baseViewHolder.getView(R.id.img1);
            ImageView img2 = (ImageView) baseViewHolder.getView(R.id.img2);
            ImageView img3 = (ImageView) baseViewHolder.getView(R.id.img3);
            TextView tvName = (TextView) baseViewHolder.getView(R.id.tv_name);
            final EditText tvContent = (EditText) baseViewHolder.getView(R.id.tv_content);
            TextView tvTime = (TextView) baseViewHolder.getView(R.id.tv_time);
            LinearLayout llParent = (LinearLayout) baseViewHolder.getView(R.id.ll_parent);
            llParent.setVisibility(View.VISIBLE);
            final CommentVO.ListBean listBean = (CommentVO.ListBean) bean;
            flPraent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("确认复制文本？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            // Passes the CharSequence from the field directly, while the head
                            // dialog passes it through toString.
                            cm.setText(tvContent.getText());
                            dialog.dismiss();
                            showTost("复制成功！", Toast.LENGTH_SHORT);
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    final AlertDialog dialog = builder.create();
                    dialog.show();

                     /*设置dialog的归位*/
                    Window dialogWindow = dialog.getWindow();
                    WindowManager.LayoutParams p = dialogWindow.getAttributes();
                    WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                    Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高
                    p.width = d.getWidth() * 2 / 3; // 宽度设置为屏幕的2/3
                    p.gravity = Gravity.CENTER_VERTICAL;
                    p.windowAnimations = R.style.popwin_anim_style;
                    dialogWindow.setAttributes(p);
                    dialog.getWindow().setAttributes(p);
                    return false;
                }
            });
            ImageView imgHead = (ImageView) baseViewHolder.getView(R.id.img_head);
            // Opens the author's profile unless the comment was written by the logged-in user.
            imgHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PreferencesUtil.getInt(getActivity(), PreferencesUtil.USER_ID) != listBean.getUserId()) {
                        Intent intent = new Intent(getActivity(), InfoDetailActivity.class);
                        intent.putExtra("id", listBean.getUserId());
                        startActivity(intent);
                    }
                }
            });
            // The read label appears only when taskType is 1. On that path, with no readTime every
            // comment is marked unread; with a readTime, only the user's own comments get a label
            // and all others hide it.
            if (taskType == 1) {
                if (readTime != null && !readTime.equals("")) {
                    Date DateReadTime = Util.str2Date(readTime, "yyyy-MM-dd HH:mm:ss");
                    Date DateTime = Util.str2Date(listBean.getCreate_time(), "yyyy-MM-dd HH:mm:ss");
                    if (listBean.getUserId() == PreferencesUtil.getInt(getActivity(), PreferencesUtil.USER_ID)) {
                        tv_status.setVisibility(View.VISIBLE);
                        // before is strict. With a read time of 10:00:00, a comment created at
                        // 09:59:59 is marked read, while one created at exactly 10:00:00 is marked
                        // unread.
                        if (DateTime.before(DateReadTime)) {
                            tv_status.setText("已读");
                        } else {
                            tv_status.setText("未读");
                        }
                    } else {
                        tv_status.setVisibility(View.GONE);
                    }
                } else {
                    tv_status.setText("未读");
                    tv_status.setVisibility(View.VISIBLE);
                }
            } else {
                tv_status.setVisibility(View.GONE);
            }
            // A non-empty remark takes priority over the user name.
            if (listBean.getUserRemark() != null && !listBean.getUserRemark().equals("")) {
                tvName.setText(listBean.getUserRemark());
            } else {
                tvName.setText(listBean.getUserName());
            }
            // Comments with empty content hide the text field, leaving only pictures.
            if (listBean.getContent().equals("")) {
                tvContent.setVisibility(View.GONE);
            } else {
                tvContent.setVisibility(View.VISIBLE);
                tvContent.setText(listBean.getContent());
            }
            // Same picture rules as the head row: an empty pic hides the strip, one to three URLs
            // show that many thumbnails, and more than three show the first three.
            if (listBean.getPic().equals("")) {
                llParent.setVisibility(View.GONE);
            }
            final String[] s = listBean.getPic().split(",");
            if (s.length == 0) {
                llParent.setVisibility(View.GONE);
            } else if (s.length == 1) {
                img1.setVisibility(View.VISIBLE);
                ImgDisPlayUtils.LoadNetImage(img1, getActivity(), s[0]);
                img2.setVisibility(View.GONE);
                img3.setVisibility(View.GONE);
            } else if (s.length == 2) {
                img1.setVisibility(View.VISIBLE);
                img2.setVisibility(View.VISIBLE);
                ImgDisPlayUtils.LoadNetImage(img1, getActivity(), s[0]);
                ImgDisPlayUtils.LoadNetImage(img2, getActivity(), s[1]);
                img3.setVisibility(View.GONE);
            } else {
                img1.setVisibility(View.VISIBLE);
                img2.setVisibility(View.VISIBLE);
                img3.setVisibility(View.VISIBLE);
                ImgDisPlayUtils.LoadNetImage(img1, getActivity(), s[0]);
                ImgDisPlayUtils.LoadNetImage(img2, getActivity(), s[1]);
                ImgDisPlayUtils.LoadNetImage(img3, getActivity(), s[2]);
            }
            // The preview receives every URL in the comment, even those beyond the third
            // thumbnail.
            final List datas = Arrays.asList(s);  //将String[]转成List<String>
            final ArrayList<String> imgurls = new ArrayList<>();
            for (int i = 0; i < datas.size(); i++) {
                imgurls.add((String) datas.get(i));
            }
            img1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startIntent4PhotoPreview(0, imgurls);
                }
            });
            img2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startIntent4PhotoPreview(1, imgurls);
                }
            });
            img3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startIntent4PhotoPreview(2, imgurls);
                }
            });
            ImgDisPlayUtils.loadCircleHeadImage(getActivity(), imgHead, listBean.getUserPic());
            // The create time is parsed as "yyyy-MM-dd HH:mm:ss" and shown in the form that
            // Util.getReleaseTime produces.
            tvTime.setText(Util.getReleaseTime(Util.str2Date(listBean.getCreate_time(), "yyyy-MM-dd HH:mm:ss")));
        }
    }

    /**
     * Requests the task detail with the token and id. On success it sets the action label from the
     * condition and chains into getComment, which hides the loading view; on any error the loading
     * view is hidden here.
     */
    private void getTask() {
        Apiservice apiservice = ApiUtils.service();
        HashMap<String, Object> parmas = new HashMap<>();
        Log.e("tag", "" + getActivity());
        // The request is skipped when the fragment has no activity, since the token lookup needs a
        // Context.
        if (getActivity() != null) {
            parmas.put("token", PreferencesUtil.getString(getActivity(), PreferencesUtil.KEY_TOKEN));
            parmas.put("id", id);
            ApiUtils.setDeafultParams(parmas, getActivity());
            Call<ApiResponseBody<TaskDetailVO>> call = apiservice.taskDetail(parmas);
            call.enqueue(new Callback<ApiResponseBody<TaskDetailVO>>() {
                @Override
                public void onResponse(Call<ApiResponseBody<TaskDetailVO>> call, Response<ApiResponseBody<TaskDetailVO>> response) {
                    // The fragment can be detached before the reply arrives, so the reply is
                    // dropped instead of touching views.
                    if (getActivity() == null) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        // The result's condition picks the label: 1 or 2 shows "完成任务" with the
                        // complete icon, and any other value shows "继续任务". doCompelet and the
                        // options menu later compare against these labels.
                        TaskDetailVO vo = response.body().getResult();
                        if (vo.getCondition() == 1 || vo.getCondition() == 2) {
                            tv_condition.setText("完成任务");
                            tv_condition.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_compelet, 0, 0, 0);
                        } else {
                            tv_condition.setText("继续任务");
                            tv_condition.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_jixu, 0, 0, 0);
                        }
                        // The detail object is passed along so bindView can build the head and
                        // body rows once the comments arrive.
                        getComment(vo);
                    } else {
                        inVisibleLoading();
                        showTost(response.raw().message(), Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onFailure(Call<ApiResponseBody<TaskDetailVO>> call, Throwable t) {
                    inVisibleLoading();
                    ApiException apiException = ExceptionHandle.handleException(t);
                    if (apiException.isNoNetwork()) { // 说明无网络
                        visibleNoNetWork();
                    } else if (apiException.isTokenInvalid()) { // 说明token失效
                        showUnLoginSnackbar(getBaseFragmentActivity());
                    } else {
                        showTost(apiException.getMessage(), Toast.LENGTH_LONG);
                    }
                }
            });
        }
    }

    /**
     * Assignment counterpart of getTask: it calls assignDetail and sets the follow label, where
     * condition 1 shows "取消关注" and anything else shows "关注".
     */
    private void getDetail() {
        Apiservice apiservice = ApiUtils.service();
        HashMap<String, Object> parmas = new HashMap<>();
        parmas.put("token", PreferencesUtil.getString(getActivity(), PreferencesUtil.KEY_TOKEN));
        parmas.put("id", id);
        ApiUtils.setDeafultParams(parmas, getActivity());
        Call<ApiResponseBody<TaskIntentVO>> call = apiservice.assignDetail(parmas);
        call.enqueue(new Callback<ApiResponseBody<TaskIntentVO>>() {

            @Override
            public void onResponse(Call<ApiResponseBody<TaskIntentVO>> call, Response<ApiResponseBody<TaskIntentVO>> response) {
                if (getActivity() == null) {
                    return;
                }
                // Only a 2xx reply goes on to the comment request; other replies hide the loading
                // view and show the reason phrase.
                if (response.isSuccessful()) {
                    TaskIntentVO vo = response.body().getResult();
                    if (vo.getCondition() == 1) {
                        tv_condition.setText("取消关注");
                        tv_condition.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ico_guanzhu, 0, 0, 0);
                    } else {
                        tv_condition.setText("关注");
                        tv_condition.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ico_quxiao, 0, 0, 0);
                    }
                    getComment(vo);
                } else {
                    inVisibleLoading();
                    showTost(response.raw().message(), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(Call<ApiResponseBody<TaskIntentVO>> call, Throwable t) {
                inVisibleLoading();
                ApiException apiException = ExceptionHandle.handleException(t);
                if (apiException.isNoNetwork()) { // 说明无网络
                    visibleNoNetWork();
                } else if (apiException.isTokenInvalid()) { // 说明token失效
                    showUnLoginSnackbar(getBaseFragmentActivity());
                } else {
                    showTost(apiException.getMessage(), Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Fetches one comment page for a task: type is the task's own type, pageNum is mPage, pageSize
     * is 10, time is the cursor, and direction_type is the fragment's type.
     */
    private void getComment(final TaskDetailVO vo) {
        Apiservice apiservice = ApiUtils.service();
        HashMap<String, Object> params = new HashMap<>();
        // Default parameters are added before the activity check, using the base activity as the
        // Context.
        ApiUtils.setDeafultParams(params, getBaseFragmentActivity());
        if (getActivity() != null) {
            // Recorded before the request so doBindComment already knows whether to show read
            // labels when the rows are rebound.
            taskType = vo.getType();
            params.put("token", PreferencesUtil.getString(getActivity(), PreferencesUtil.KEY_TOKEN));
            params.put("id", id);
            params.put("type", vo.getType());
            params.put("pageNum", mPage);
            params.put("pageSize", 10);
            params.put("time", time);
            params.put("direction_type", type);
            Call<ApiResponseBody<CommentVO>> call = apiservice.findTaskCommentList(params);
            call.enqueue(new Callback<ApiResponseBody<CommentVO>>() {
                @Override
                public void onResponse(Call<ApiResponseBody<CommentVO>> call, Response<ApiResponseBody<CommentVO>> response) {
                    inVisibleLoading();
                    if (response.isSuccessful()) {
                        CommentVO commentVO = response.body().getResult();
                        // Each successful page replaces the cursor before binding, so the next
                        // load-more sends the time returned by this response.
                        time = commentVO.getTime();
                        bindView(vo, commentVO);
                    } else {
                        showTost(response.raw().message(), Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onFailure(Call<ApiResponseBody<CommentVO>> call, Throwable t) {
                    inVisibleLoading();
                    ApiException apiException = ExceptionHandle.handleException(t);
                    if (apiException.isNoNetwork()) { // 说明无网络
                        visibleNoNetWork();
                    } else if (apiException.isTokenInvalid()) { // 说明token失效
                        showUnLoginSnackbar(getBaseFragmentActivity());
                    } else {
                        showTost(apiException.getMessage(), Toast.LENGTH_LONG);
                    }
                }
            });
        }
    }

    /**
     * Assignment overload with the same parameters and callbacks; it has no activity check, so its
     * token lookup runs whenever it is called.
     */
    private void getComment(final TaskIntentVO vo) {
        Apiservice apiservice = ApiUtils.service();
        taskType = vo.getType();
        HashMap<String, Object> params = new HashMap<>();
        ApiUtils.setDeafultParams(params, getActivity());
        params.put("token", PreferencesUtil.getString(getActivity(), PreferencesUtil.KEY_TOKEN));
        params.put("id", id);
        params.put("type", vo.getType());
        params.put("pageNum", mPage);
        params.put("pageSize", 10);
        params.put("time", time);
        params.put("direction_type", type);
        Call<ApiResponseBody<CommentVO>> call = apiservice.findTaskCommentList(params);
        call.enqueue(new Callback<ApiResponseBody<CommentVO>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<CommentVO>> call, Response<ApiResponseBody<CommentVO>> response) {
                inVisibleLoading();
                if (response.isSuccessful()) {
                    CommentVO commentVO = response.body().getResult();
                    time = commentVO.getTime();
                    bindView(vo, commentVO);
                } else {
                    showTost(response.raw().message(), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(Call<ApiResponseBody<CommentVO>> call, Throwable t) {
                inVisibleLoading();
                ApiException apiException = ExceptionHandle.handleException(t);
                if (apiException.isNoNetwork()) { // 说明无网络
                    visibleNoNetWork();
                } else if (apiException.isTokenInvalid()) { // 说明token失效
                    showUnLoginSnackbar(getBaseFragmentActivity());
                } else {
                    showTost(apiException.getMessage(), Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Rebuilds a head row and a body row from the assignment detail and places the comment page
     * after them. For example, page 1 with 10 comments yields 12 rows, and a page 2 with 4
     * comments appends them for 16.
     */
    private void bindView(TaskIntentVO vo, CommentVO commentVO) {
        List<Object> list = new ArrayList<>();
        // The assignment head gets no user id or remark, so its avatar click does nothing and the
        // name shown is always the user name.
        TaskIntentHeadVO headVO = new TaskIntentHeadVO();
        headVO.setCondition(vo.getCondition());
        headVO.setContent(vo.getContent());
        headVO.setCreateTime(vo.getCreateTime());
        headVO.setEndTime(vo.getEndTime());
        // taskType and readTime are stored before the adapter data changes so the comment rows
        // bind with the new values.
        taskType = vo.getType();
        readTime = commentVO.getRead_time();
        headVO.setPic(vo.getPic());
        headVO.setUserName(vo.getUserName());
        headVO.setUserPic(vo.getUserPic());
        list.add(headVO);
        TaskIntentBodyVO bodyVO = new TaskIntentBodyVO();
        bodyVO.setAssignUserList(vo.getAssignUserList());
        bodyVO.setRemind_time(vo.getRemind_time());
        bodyVO.setDisturbStatus(vo.getDisturbStatus());
        list.add(bodyVO);
        // The adapter is taken back from the RecyclerView; it is the one built in initView.
        BaseAdapter adapter = (BaseAdapter) mRecyclerView.getAdapter();
        List<CommentVO.ListBean> data = commentVO.getList();
        time = commentVO.getTime();
        // Page 1 replaces everything, including the head and body, so a reload after a state
        // change also redraws the tag, switches and participants.
        if (mPage == 1) {
            for (int i = 0; i < data.size(); i++) {
                list.add(data.get(i));
            }
            adapter.setData(list);
            // Page 1 always offers more, even with fewer than 10 comments; the end is only shown
            // when a later page comes back empty.
            mRefreshRecyclerView.showNextMore(mPage);
        } else if (data.size() == 0) {
            mRefreshRecyclerView.showNoMore();
        } else {
            // AddType.LASE is the adapter's mode for appending the new comments after the existing
            // rows.
            adapter.addData(BaseAdapter.AddType.LASE, data);
            mRefreshRecyclerView.showNextMore(mPage);
        }

    }

    /**
     * Same row layout and load-more state as the assignment overload. Page 1 always offers more.
     * A later empty page shows the end marker, and a later non-empty page is appended and offers
     * more.
     */
    private void bindView(TaskDetailVO vo, CommentVO commentVO) {
        // The task head carries the author's id and remark, which doBindHead uses for the profile
        // click and the displayed name.
        TaskDetailHeadVO headVO = new TaskDetailHeadVO();
        headVO.setUserId(vo.getUserId());
        headVO.setUserName(vo.getUserName());
        headVO.setUserPic(vo.getUserPic());
        headVO.setUserRemark(vo.getUserRemark());
        headVO.setPic(vo.getPic());
        headVO.setCondition(vo.getCondition());
        headVO.setContent(vo.getContent());
        // Updated before setData or addData so comment rows bound from here on compare against the
        // new read time.
        readTime = commentVO.getRead_time();
        headVO.setCreateTime(vo.getCreateTime());
        headVO.setEndTime(vo.getEndTime());
        TaskDetailBodyVO bodyVO = new TaskDetailBodyVO();
        bodyVO.setDisturbStatus(vo.getDisturbStatus());
        bodyVO.setOtherUserList(vo.getOtherUserList());
        bodyVO.setRemindStatus(vo.getRemindStatus());
        bodyVO.setType(vo.getType());
        bodyVO.setRemindTime(vo.getRemindTime());
        // The body keeps the server's remind and disturb flags and the task type, which doBindBody
        // reads to set the switches and the participant row.
        BaseAdapter adapter = (BaseAdapter) mRecyclerView.getAdapter();
        List<CommentVO.ListBean> data = commentVO.getList();
        List<Object> list = new ArrayList<>();
        list.add(headVO);
        list.add(bodyVO);
        if (mPage == 1) {
            list.addAll(data);
            adapter.setData(list);
            mRefreshRecyclerView.showNextMore(mPage);
        } else {
            if (data.size() == 0) {
                mRefreshRecyclerView.showNoMore();
            } else {
                adapter.addData(BaseAdapter.AddType.LASE, data);
                mRefreshRecyclerView.showNextMore(mPage);
            }
        }

    }

    /**
     * Routes the two action buttons registered in initView and then lets the base class handle the
     * click as well.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_compelet:
                doCompelet();
                break;
            case R.id.fl_new_message:
                // The composer receives the fragment's type and the task id; it is started for a
                // result so onActivityResult can reload when a message is posted.
                Intent intent = new Intent(getActivity(), CreateNewMessageActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("id", id);
                startActivityForResult(intent, Constance.ONACTIVITYRESULT1);
                break;
        }
        // The base class sees every click after the cases above, including the two handled here.
        super.onClick(v);
    }

    /**
     * Turns the current button label into a status code, posts it to taskOperate with id and type,
     * and on success flips the label, resets paging and reloads.
     */
    private void doCompelet() {
        Apiservice apiservice = ApiUtils.service();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", PreferencesUtil.getString(getActivity(), PreferencesUtil.KEY_TOKEN));
        params.put("id", id);
        params.put("type", type);
        // The progress is dismissed at the start of both callbacks.
        showProgress(getClass().getSimpleName());
        ApiUtils.setDeafultParams(params, getActivity());
        // For tasks, "继续任务" sends 1 and any other label sends 2. For assignments, "取消关注" sends 2
        // and any other label sends 1. So a task showing "完成任务" sends status 2.
        if (type == 1) {
            if (tv_condition.getText().toString().equals("继续任务")) {
                status = 1;
            } else {
                status = 2;
            }
        } else {
            if (tv_condition.getText().toString().equals("取消关注")) {
                status = 2;
            } else {
                status = 1;
            }
        }

        // The label is read again in the response, so the text must not change between the request
        // and its reply for the flip to match what was sent.
        params.put("status", status);
        Call<ApiResponseBody> call = apiservice.taskOperate(params);
        call.enqueue(new Callback<ApiResponseBody>() {
            @Override
            public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                dismissProgress();
                // The progress is dismissed before this check, so it is cleared even when the
                // reply is dropped.
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    // Marks the result OK again so the caller refreshes after the change.
                    getActivity().setResult(Activity.RESULT_OK);
                    if (type == 1) {
                        // The new label shown here is provisional; the reload that follows runs
                        // getTask, which sets the label again from the server's condition.
                        if (tv_condition.getText().toString().equals("继续任务")) {
                            tv_condition.setText("完成任务");
                            // The reload restarts at page 1 with a fresh time cursor.
                            mPage = 1;
                            time = 0;
                            loadData();
                            // These popup actions only last until the menu is next opened, because
                            // onOptionsItemSelected clears and rebuilds them from the label.
                            mTitlePopup.cleanAction();
                            mTitlePopup.addAction(new ActionItem(getActivity(), "举报"));
                            tv_condition.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_compelet, 0, 0, 0);
                        } else {
                            // This branch adds its actions without clearing first; the rebuild in
                            // onOptionsItemSelected replaces them either way.
                            tv_condition.setText("继续任务");
                            mPage = 1;
                            time = 0;
                            loadData();
                            mTitlePopup.addAction(new ActionItem(getActivity(), "删除任务"));
                            mTitlePopup.addAction(new ActionItem(getActivity(), "举报"));
                            tv_condition.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_jixu, 0, 0, 0);
                        }
                    } else {
                        // Assignment case: unfollowing switches the label to "关注" and following
                        // switches it to "取消关注", and each resets to page 1 with time 0 before
                        // reloading.
                        if (tv_condition.getText().toString().equals("取消关注")) {
                            tv_condition.setText("关注");
                            mTitlePopup.cleanAction();
                            mPage = 1;
                            time = 0;
                            loadData();
                            mTitlePopup.addAction(new ActionItem(getActivity(), "举报"));
                            tv_condition.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ico_guanzhu, 0, 0, 0);
                        } else {
                            tv_condition.setText("取消关注");
                            mTitlePopup.cleanAction();
                            mPage = 1;
                            time = 0;
                            loadData();
                            mTitlePopup.addAction(new ActionItem(getActivity(), "删除任务"));
                            mTitlePopup.addAction(new ActionItem(getActivity(), "举报"));
                            tv_condition.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ico_quxiao, 0, 0, 0);
                        }
                    }
                } else {
                    showTost(response.raw().message(), Toast.LENGTH_LONG);
                }
            }

            // Same failure handling as the switches: network snackbar, login snackbar, or the
            // exception message.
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

    /**
     * Inflates menu_more; any item selected from it opens the popup built in
     * onOptionsItemSelected.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_more, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Runs for any selected item, whatever its id. It rebuilds the popup from the current label
     * and shows it anchored to the activity's toolbar.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        mTitlePopup.cleanAction();
        // Delete is offered only when the label is "关注" or "继续任务"; report is always offered.
        if (tv_condition.getText().toString().equals("关注") || tv_condition.getText().toString().equals("继续任务")) {
            mTitlePopup.addAction(new ActionItem(getActivity(), "删除任务"));
        }
        mTitlePopup.addAction(new ActionItem(getActivity(), "举报"));
        // Choosing delete calls doDelet(); any other popup item opens the feedback screen in
        // report mode for this task.
        mTitlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                if (item.mTitle.equals("删除任务")) {
                    doDelet();
                } else {
                    Intent intent = new Intent(getActivity(), FeedBackActivity.class);
                    intent.putExtra("report", "report");
                    intent.putExtra("id", id);
                    startActivity(intent);
                }
            }
        });
        mTitlePopup.show(getActivity().findViewById(R.id.toolbar));
        // The popup is shown before the base handling, and the base class's return value is passed
        // on.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Any context item deletes the comment at nowPosition through doDelet(int).
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        doDelet(nowPosition);
        return super.onContextItemSelected(item);
    }

    /**
     * Deletes the whole task with delTask. On success it returns the caller's row position in the
     * result intent and finishes the activity.
     */
    private void doDelet() {
        Apiservice apiservice = ApiUtils.service();
        HashMap<String, Object> params = new HashMap<>();
        ApiUtils.setDeafultParams(params, getActivity());
        params.put("token", PreferencesUtil.getString(getActivity(), PreferencesUtil.KEY_TOKEN));
        params.put("id", id);
        // After initView, type is 1 or 2, so this sends the same value as the type field.
        if (type == 0 || type == 1) {
            params.put("type", 1);
        } else {
            params.put("type", 2);
        }
        Call<ApiResponseBody> call = apiservice.delTask(params);
        call.enqueue(new Callback<ApiResponseBody>() {
            @Override
            public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                if (getActivity() == null) {
                    return;
                }
                // The success toast is shown before finish, and the result intent with the
                // position is set just before the activity closes.
                if (response.isSuccessful()) {
                    showTost("删除任务成功", Toast.LENGTH_LONG);
                    Intent intent = new Intent();
                    intent.putExtra("position", position);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();

                } else {
                    showTost(response.raw().message(), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(Call<ApiResponseBody> call, Throwable t) {
                dismissProgress();
                ApiException exception = ExceptionHandle.handleException(t);
                // The exception message is toasted for every failure, so a network or token
                // failure shows both the toast and the matching snackbar.
                showTost(exception.getMessage(), Toast.LENGTH_LONG);
                if (exception.isNoNetwork()) {
                    showSetNetworkSnackbar();
                } else if (exception.isTokenInvalid()) {
                    showUnLoginSnackbar(getBaseFragmentActivity());
                }
            }
        });
    }

    /**
     * order must index a comment row: index 0 and 1 hold the head and body, and casting them to
     * CommentVO.ListBean throws ClassCastException.
     */
    private void doDelet(final int order) {
        final BaseAdapter adapter = (BaseAdapter) mRecyclerView.getAdapter();
        final CommentVO.ListBean bean = (CommentVO.ListBean) adapter.getData().get(order);
        Apiservice apiservice = ApiUtils.service();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", PreferencesUtil.getString(getActivity(), PreferencesUtil.KEY_TOKEN));
        // The message id sent is messageID, not anything read from the bean at order.
        params.put("id", messageID);
        ApiUtils.setDeafultParams(params, getActivity());
        Call<ApiResponseBody> call = apiservice.delMessage(params);
        call.enqueue(new Callback<ApiResponseBody>() {
            @Override
            public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                // Only after a 2xx reply is the row removed, from the same adapter position that
                // was passed in.
                if (response.isSuccessful()) {
                    showTost("删除成功", Toast.LENGTH_LONG);
                    // mPage is set to 1 without a reload; the next load-more action sets mPage
                    // from the page number it receives.
                    mPage = 1;
                    adapter.removeData(order);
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

    /**
     * Only an OK result from the composer request reloads; it resets to page 1 with time 0 so the
     * list, including the new message, is rebuilt from the start.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constance.ONACTIVITYRESULT1 && resultCode == Activity.RESULT_OK) {
            mPage = 1;
            time = 0;
            loadData();
        }
        // The base class receives every result, including the one handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
