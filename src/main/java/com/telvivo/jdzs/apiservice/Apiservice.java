/*
 * Declares the app's server endpoints as Retrofit POST calls. Form-encoded endpoints take one flat
 * map of fields. The four multipart endpoints (perfectData, addTask, edituserInfo, addMessage)
 * take a map of text parts plus a list of file parts. Every reply is wrapped in ApiResponseBody,
 * typed with a VO class or list where the endpoint returns data and left raw where only success
 * matters. Callers get an implementation from ApiUtils.service(), fill the map, and usually
 * enqueue the returned Call so the callbacks run asynchronously.
 */
package com.telvivo.jdzs.apiservice;

import com.telvivo.architecture.retrofit.ApiResponseBody;
import com.telvivo.jdzs.modle.AddGroupVO;
import com.telvivo.jdzs.modle.CityVO;
import com.telvivo.jdzs.modle.CommentVO;
import com.telvivo.jdzs.modle.FriendVO;
import com.telvivo.jdzs.modle.GroupVO;
import com.telvivo.jdzs.modle.HasperfectVO;
import com.telvivo.jdzs.modle.InfoDetailVO;
import com.telvivo.jdzs.modle.JoinListVO;
import com.telvivo.jdzs.modle.LoginVO;
import com.telvivo.jdzs.modle.MemoVO;
import com.telvivo.jdzs.modle.MyIntentVO;
import com.telvivo.jdzs.modle.MyTaskVO;
import com.telvivo.jdzs.modle.NewFriendVO;
import com.telvivo.jdzs.modle.PersonInfoVO;
import com.telvivo.jdzs.modle.ProvinceVO;
import com.telvivo.jdzs.modle.RegistVO;
import com.telvivo.jdzs.modle.SeachResultVO;
import com.telvivo.jdzs.modle.TaskDetailVO;
import com.telvivo.jdzs.modle.TaskIntentVO;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface Apiservice {
    /**
     * 登陆
     *
     * @return
     */
    @FormUrlEncoded
    @POST("app_login.do")
    Call<ApiResponseBody<LoginVO>> login(@FieldMap Map<String, Object> params);

    /**
     * 注册
     *
     * @return
     */
    @FormUrlEncoded
    @POST("app_register.do")
    Call<ApiResponseBody<RegistVO>> register(@FieldMap Map<String, Object> params);

    /**
     * 上传信息
     *
     * @param params
     * @return
     */
    @Multipart
    @POST("app_perfectData.do")
    Call<ApiResponseBody> perfectData(
            @PartMap Map<String, RequestBody> params,
            @Part List<MultipartBody.Part> partList
    );

    /**
     * 发送验证码
     *
     * @return
     */
    @FormUrlEncoded
    @POST("app_sendMobile.do")
    Call<ApiResponseBody> getcode(@FieldMap Map<String, Object> params);

    /**
     * 忘记密码
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("app_findPassword.do")
    Call<ApiResponseBody> findPassword(@FieldMap Map<String, Object> params);

    /**
     * 上传友盟token
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("user_upUmeng.do")
    Call<ApiResponseBody> upUmeng(@FieldMap Map<String, Object> params);

    /**
     * 退出登录
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("user_logout.do")
    Call<ApiResponseBody> logout(@FieldMap Map<String, Object> params);

    /**
     * 发布任务
     *
     * @param params
     * @param partList
     * @return
     */
    @Multipart
    @POST("user_addTask.do")
    Call<ApiResponseBody> addTask(
            @PartMap Map<String, RequestBody> params,
            @Part List<MultipartBody.Part> partList
    );

    /**
     * 完成任务报告结果
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("user_addTaskReport.do")
    Call<ApiResponseBody> addTaskReport(@FieldMap Map<String, Object> params);

    /**
     * 用户信息详情
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("user_userInfo.do")
    Call<ApiResponseBody<PersonInfoVO>> userInfo(@FieldMap Map<String, Object> params);

    /**
     * 编辑用户信息
     *
     * @param params
     * @return
     */
    @Multipart
    @POST("user_edituserInfo.do")
    Call<ApiResponseBody> edituserInfo(
            @PartMap Map<String, RequestBody> params,
            @Part List<MultipartBody.Part> partList
    );

    /**
     * 添加留言
     *
     * @param params
     * @return
     */
    @Multipart
    @POST("user_addMessage.do")
    Call<ApiResponseBody> addMessage(
            @PartMap Map<String, RequestBody> params,
            @Part List<MultipartBody.Part> partList
    );

    /**
     * 删除留言
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("user_delMessage.do")
    Call<ApiResponseBody> delMessage(@FieldMap Map<String, Object> params);

    /**
     * 任务详情
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("user_taskDetail.do")
    Call<ApiResponseBody<TaskDetailVO>> taskDetail(@FieldMap Map<String, Object> params);

    /**
     * 获取实名认证信息
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("user_hasPerfect.do")
    Call<ApiResponseBody<HasperfectVO>> hasPerfect(@FieldMap Map<String, Object> params);

    /**
     * 分配明细
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("user_assignDetail.do")
    Call<ApiResponseBody<TaskIntentVO>> assignDetail(@FieldMap Map<String, Object> params);

    /**
     * 任务搜索
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("user_findMyTaskList.do")
    Call<ApiResponseBody<MyTaskVO>> findMyTaskList(@FieldMap Map<String, Object> params);

    /**
     * 任务分配或接受
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("user_taskOperate.do")
    Call<ApiResponseBody> taskOperate(@FieldMap Map<String, Object> params);

    /**
     * 我的分配
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("user_findMyAssignList.do")
    Call<ApiResponseBody<MyIntentVO>> findMyAssignList(@FieldMap Map<String, Object> params);

    /**
     * 修改绑定手机号码
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("user_modifyPhone.do")
    Call<ApiResponseBody> editPhone(@FieldMap Map<String, Object> params);

    /**
     * 意见反馈
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("user_feedback.do")
    Call<ApiResponseBody> feedback(@FieldMap Map<String, Object> params);

    /**
     * 获取省份列表
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("app_getProvice.do")
    Call<ApiResponseBody<List<ProvinceVO>>> getProvice(@FieldMap Map<String, Object> params);

    /**
     * 获取城市列表
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("app_getCity.do")
    Call<ApiResponseBody<List<CityVO>>> getCity(@FieldMap Map<String, Object> params);

    /**
     * 获取所有通讯录信息
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("user_findMemberList.do")
    Call<ApiResponseBody<List<FriendVO>>> findMemberList(@FieldMap Map<String, Object> params);

    /**
     * 用户信息详情
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("user_findUserInfo.do")
    Call<ApiResponseBody<InfoDetailVO>> findUserInfo(@FieldMap Map<String, Object> params);

    /**
     * 删除好友
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("user_delMember.do")
    Call<ApiResponseBody> delMember(@FieldMap Map<String, Object> params);

    /**
     * 修改好友备注
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("user_editMember.do")
    Call<ApiResponseBody> editMember(@FieldMap Map<String, Object> params);

    /**
     * 好友搜索
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("user_serarchMember.do")
    Call<ApiResponseBody<List<SeachResultVO>>> serarchMember(@FieldMap Map<String, Object> params);

    /**
     * 获取分组列表
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("user_getGroupList.do")
    Call<ApiResponseBody<List<GroupVO>>> getGroupList(@FieldMap Map<String, Object> params);

    /**
     * 添加分组
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("user_addGroup.do")
    Call<ApiResponseBody<AddGroupVO>> addGroup(@FieldMap Map<String, Object> params);

    /**
     * 删除分组
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("user_delGroup.do")
    Call<ApiResponseBody> delGroup(@FieldMap Map<String, Object> params);

    /**
     * 编辑分组
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("user_editGroup.do")
    Call<ApiResponseBody> editGroup(@FieldMap Map<String, Object> params);

    /**
     * 添加好友
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("user_addMember.do")
    Call<ApiResponseBody> addMember(@FieldMap Map<String, Object> params);

    /**
     * 按手机号搜索联系人
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("user_serarchContactsList.do")
    Call<ApiResponseBody<NewFriendVO>> serarchContactsList(@FieldMap Map<String, Object> params);

    /**
     * 任务成员列表
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("user_findParticipantList.do")
    Call<ApiResponseBody<JoinListVO>> findParticipantList(@FieldMap Map<String, Object> params);

    /**
     * 任务评论列表
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("user_findTaskCommentList.do")
    Call<ApiResponseBody<CommentVO>> findTaskCommentList(@FieldMap Map<String, Object> params);


    /**
     * 添加备忘录
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("user_addMemo.do")
    Call<ApiResponseBody> addMemo(@FieldMap Map<String, Object> params);

    /**
     * 删除备忘录
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("user_delMemo.do")
    Call<ApiResponseBody> delMemo(@FieldMap Map<String, Object> params);


    /**
     * 编辑备忘录
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("user_editMemo.do")
    Call<ApiResponseBody> editMemo(@FieldMap Map<String, Object> params);


    /**
     * 获取备忘录列表
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("user_getMemoList.do")
    Call<ApiResponseBody<MemoVO>> getMemoList(@FieldMap Map<String, Object> params);


    /**
     * 获取备忘录提醒
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("user_remind.do")
    Call<ApiResponseBody> remind(@FieldMap Map<String, Object> params);

    /**
     * 删除任务
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("user_delTask.do")
    Call<ApiResponseBody> delTask(@FieldMap Map<String, Object> params);
}
