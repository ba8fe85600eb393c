/*
 * Shows one contact's profile. initView reads the "id" and "userid" extras and binds views.
 * loadData calls getInfo, which fetches the profile by id, keeps it in mVo, replaces userID with
 * the server's friend id and fills the screen. The layout depends on whether type is "1" (friend)
 * or not. Clicks open the head image, a new task or add-friend, or the group editor. The options
 * popup deletes the friend by userID, then sets RESULT_OK and finishes. Any RESULT_OK coming back
 * to this fragment reloads the profile.
 */
package com.telvivo.jdzs.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.architecture.retrofit.ApiException;
import com.telvivo.architecture.retrofit.ApiResponseBody;
import com.telvivo.architecture.rxjava.ExceptionHandle;
import com.telvivo.jdzs.R;
import com.telvivo.jdzs.activity.AddToGroupActivity;
import com.telvivo.jdzs.activity.AddToGroupAndHintActivity;
import com.telvivo.jdzs.activity.EditOthersInfoActivity;
import com.telvivo.jdzs.activity.HeadImageActivity;
import com.telvivo.jdzs.activity.NewTaskActivity;
import com.telvivo.jdzs.apiservice.Apiservice;
import com.telvivo.jdzs.base.BaseFragment;
import com.telvivo.jdzs.modle.InfoDetailVO;
import com.telvivo.jdzs.pop.ActionItem;
import com.telvivo.jdzs.pop.TitlePopup;
import com.telvivo.jdzs.utils.ApiUtils;
import com.telvivo.jdzs.utils.Constance;
import com.telvivo.jdzs.utils.ImgDisPlayUtils;
import com.telvivo.modulebase.common.util.PreferencesUtil;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InfoDetailFragment extends BaseFragment{
	private TextView tv_name,tv_adress,tv_sign,tv_addinfo,tv_remark,tv_work_status,tv_group,tv_add;
	private ImageView img_head;
	private TextView newtask;
	private FrameLayout fl_add,fl_adress,fl_addtogroup;
	/**
	 * id looks up the profile and is sent when adding a friend. userID starts from the extra and
	 * is replaced after each load; it is used to edit, regroup and delete.
	 */
	private int id,userID;
	/**
	 * Null until the first successful load, which is why the head-image click checks it.
	 */
	private InfoDetailVO mVo;
	private LinearLayout ll_remark;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_info_detail, container, false);
		return super.onCreateView(inflater, rootView, savedInstanceState);
	}

	@Override
	protected void initView(View rootView) {
		// A missing extra defaults to 0.
		id = getActivity().getIntent().getIntExtra("id", 0);
		userID = getActivity().getIntent().getIntExtra("userid",0);
		// The menu is enabled here, and getInfo turns it off again for non-friends.
		setHasOptionsMenu(true);
		getBaseFragmentActivity().setBackNavigationIcon();
		fl_addtogroup = (FrameLayout) rootView.findViewById(R.id.fl_addtogroup);
		tv_addinfo = (TextView) rootView.findViewById(R.id.tv_addinfo);
		fl_addtogroup.setOnClickListener(this);
		// Until a profile loads, a tap here reaches onClick, which has no case for this id.
		// getInfo installs the working listener.
		tv_addinfo.setOnClickListener(this);
		newtask = (TextView) rootView.findViewById(R.id.newtask);
		newtask.setOnClickListener(this);
		img_head = (ImageView) rootView.findViewById(R.id.img_head);
		img_head.setOnClickListener(this);
		tv_name = (TextView) rootView.findViewById(R.id.tv_name);
		tv_sign = (TextView) rootView.findViewById(R.id.tv_sign);
		tv_work_status = (TextView) rootView.findViewById(R.id.tv_work_status);
		fl_adress = (FrameLayout) rootView.findViewById(R.id.fl_adress);
		tv_adress = (TextView) rootView.findViewById(R.id.tv_adress);
		tv_group = (TextView) rootView.findViewById(R.id.tv_group);
		fl_add = (FrameLayout) rootView.findViewById(R.id.fl_add);
		tv_add = (TextView) rootView.findViewById(R.id.tv_add);
		tv_remark = (TextView) rootView.findViewById(R.id.tv_remark);
		ll_remark = (LinearLayout) rootView.findViewById(R.id.ll_remark);

	}

	@Override
	public void loadData() {
		getInfo();
	}
	private void getInfo() {
		Apiservice apiservice = ApiUtils.service();
		HashMap<String, Object> params = new HashMap<>();
		ApiUtils.setDeafultParams(params,getActivity());
		// The saved login token and the profile id are added after the defaults.
		params.put("token", PreferencesUtil.getString(getActivity(), PreferencesUtil.KEY_TOKEN));
		params.put("id",id);
		Call<ApiResponseBody<InfoDetailVO>> call = apiservice.findUserInfo(params);
		// The loading view shows before enqueue, and both callbacks hide it first.
		visibleLoading();
		call.enqueue(new Callback<ApiResponseBody<InfoDetailVO>>() {
			@Override
			public void onResponse(Call<ApiResponseBody<InfoDetailVO>> call, Response<ApiResponseBody<InfoDetailVO>> response) {
				inVisibleLoading();
				if (getActivity() == null) {
					return;
				}
				if (response.isSuccessful()){
					mVo = response.body().getResult();
					// From here on, edit, regroup and delete use the server's friend id instead of
					// the "userid" extra.
					userID = mVo.getUserFriendId();
					ImgDisPlayUtils.loadCircleHeadImage(getActivity(),img_head,mVo.getUserPic());
					// The listener is replaced on every load and reads mVo at tap time, so it
					// always sends the latest remark values.
					tv_addinfo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), EditOthersInfoActivity.class);
							intent.putExtra("remark",mVo.getRemark());
							intent.putExtra("remarkName",mVo.getRemarkName());
							intent.putExtra("id",userID);
							startActivityForResult(intent, Constance.ONACTIVITYRESULT1);
						}
					});
					tv_name.setText(mVo.getName());
					// The remark row is shown only for a non-null, non-empty remark name;
					// otherwise it is removed from layout.
					if (mVo.getRemarkName()!=null && !(mVo.getRemarkName().equals(""))){
						ll_remark.setVisibility(View.VISIBLE);
						tv_remark.setText(mVo.getRemarkName());
					}else {
						ll_remark.setVisibility(View.GONE);
					}
					// Only gender 1 gets the man icon; 0, 2 or any other value gets the woman
					// icon.
					if (mVo.getGender() == 1) {
						tv_name.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.icon_man,0);
					} else {
						tv_name.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.ico_woman, 0);
					}
					tv_sign.setText("ID:"+mVo.getPhone()+"");
					// Only the exact string "1" selects the friend layout; every other value falls
					// through to the non-friend one.
					if (mVo.getType().equals("1")){
						//我的好友
						tv_addinfo.setVisibility(View.VISIBLE);
						fl_addtogroup.setVisibility(View.VISIBLE);
						fl_add.setVisibility(View.VISIBLE);
						newtask.setText("\u6307\u6d3e\u4efb\u52a1");
						tv_work_status.setText(mVo.getWorkStatus());
						tv_adress.setText(mVo.getCityName());
						tv_group.setText(mVo.getGroupName());
						tv_add.setText(mVo.getRemark());
					}else {
						//不是好友
						tv_addinfo.setVisibility(View.GONE);
						tv_work_status.setText(mVo.getWorkStatus());
						fl_addtogroup.setVisibility(View.GONE);
						fl_add.setVisibility(View.GONE);
						// With the menu off, the delete popup cannot be opened for a non-friend.
						setHasOptionsMenu(false);
						// onClick compares newtask's text with this exact label to choose
						// add-friend over a new task.
						newtask.setText("\u6dfb\u52a0\u597d\u53cb");
						tv_adress.setText(mVo.getCityName());
						tv_work_status.setTextColor(getResources().getColor(R.color.textColorPrimary));
						tv_adress.setTextColor(getResources().getColor(R.color.textColorPrimary));
					}
				}else{
					showTost(response.raw().message(), Toast.LENGTH_LONG);
				}
			}
			@Override
			public void onFailure(Call<ApiResponseBody<InfoDetailVO>> call, Throwable t) {
				inVisibleLoading();
				ApiException exception = ExceptionHandle.handleException(t);
				// No network shows the full no-network view rather than a snackbar. An invalid
				// token offers login, and other errors are toasted.
				if (exception.isNoNetwork()) {
					visibleNoNetWork();
				}else if (exception.isTokenInvalid()){
					showUnLoginSnackbar(getBaseFragmentActivity());
				} else {
					showTost(exception.getMessage(), Toast.LENGTH_LONG);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_head:
				if (mVo == null) {
					break;
				}
				Intent intent_image = new Intent(getActivity(),HeadImageActivity.class);
				String url_image = mVo.getUserPic();
				intent_image.putExtra("url", url_image);
				startActivity(intent_image);
				break;
			case R.id.newtask:
				// Before a profile loads, the label is the layout's own text, so this goes to
				// NewTaskActivity.
				if (newtask.getText().toString().equals("\u6dfb\u52a0\u597d\u53cb")){
					Intent intent2 = new Intent(getActivity(), AddToGroupAndHintActivity.class);
					// The id is sent as a String here, while other screens get ints.
					intent2.putExtra("id", id + "");
					startActivity(intent2);
				}else {
					Intent intent3 = new Intent(getActivity(), NewTaskActivity.class);
					Bundle bundle = new Bundle();
					// Without a loaded profile, NewTaskActivity gets an empty bundle.
					if (mVo != null) {
						bundle.putSerializable("userinfo", mVo);
					}
					//添加Bundle到Intent
					intent3.putExtras(bundle);
					startActivity(intent3);
				}
				break;
			case R.id.fl_addtogroup:
				Intent intent = new Intent(getActivity(), AddToGroupActivity.class);
				intent.putExtra("title","\u4fee\u6539\u5206\u7ec4");
				intent.putExtra("id",userID);
				// The two request codes are not told apart on return; any RESULT_OK reloads.
				startActivityForResult(intent, Constance.ONACTIVITYRESULT2);
				break;
			default:
				break;
		}
		super.onClick(v);
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_more, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A new popup is built on every options-item selection, whatever item was chosen.
		TitlePopup titlePopup = new TitlePopup(getActivity(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titlePopup.addAction(new ActionItem(getActivity(), "\u5220\u9664\u597d\u53cb"));
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

			@Override
			public void onItemClick(ActionItem item, int position) {
				// The position is ignored because the popup holds a single action.
				doDelet();
			}
		});
		// The popup anchors to the host activity's toolbar view.
		titlePopup.show(getActivity().findViewById(R.id.toolbar));
		return super.onOptionsItemSelected(item);
	}

	private void doDelet() {
		Apiservice apiservice = ApiUtils.service();
		HashMap<String, Object> params = new HashMap<>();
		params.put("token", PreferencesUtil.getString(getActivity(), PreferencesUtil.KEY_TOKEN));
		params.put("id", userID);
		showProgress(getClass().getSimpleName());
		// Defaults are added after token and id here, so a default under either key would replace
		// it.
		ApiUtils.setDeafultParams(params,getActivity());
		Call<ApiResponseBody> call = apiservice.delMember(params);
		call.enqueue(new Callback<ApiResponseBody>() {
			@Override
			public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
				dismissProgress();
				if (getActivity() == null) {
					return;
				}
				if (response.isSuccessful()) {
					// The result is set before finish() so it reaches whoever started this
					// activity.
					getActivity().setResult(Activity.RESULT_OK);
					showTost("\u5220\u9664\u8054\u7cfb\u4eba\u6210\u529f", Toast.LENGTH_LONG);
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
				}else if (exception.isTokenInvalid()){
					showUnLoginSnackbar(getBaseFragmentActivity());
				}else {
					showTost(exception.getMessage(), Toast.LENGTH_LONG);
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code qualifies: a RESULT_OK reruns getInfo, and other results leave the
		// screen as it is.
		if (resultCode == Activity.RESULT_OK){
			loadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
