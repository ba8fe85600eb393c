/*
 * Checks a remote version service for a newer build of the app and reports the outcome through
 * OnUpdateVersionListener. beginVersionFromNet calls prepareDo, builds the query URL from the app
 * id and the installed version code, and fetches it on a background thread, posting either the
 * body or an error code to handler. The handler parses the JSON into VoVersion and compares its
 * new version with the installed versionCode through isUpdate. It then either hands the details to
 * UpdateManager or tells the listener no update is needed. The listener is optional, and each
 * callback is null-checked.
 */
package com.telvivo.jdzs.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.telvivo.jdzs.modle.VoVersion;
import com.telvivo.modulebase.common.util.GsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件版本判断，下载
 */
public class UpdateVersion {
    public static final String AppID="11";//软件id
    /**
     * The two %s placeholders are filled in order with AppID and the installed version code.
     */
    public static final String AppUpdateAddress="https://203.0.113.10:9999/version/version.do?appId=%s&version=%s";//软件版本信息需要的接口
    /**
     * When this system property is set, its value replaces AppUpdateAddress as the format string,
     * so it must carry the same two %s placeholders.
     */
    public static final String UPDATE_ADDRESS_PROPERTY="jdzs.update.url";//指向另一个版本服务器的系统属性
    private Context mcontext;
    /**
     * Message.what codes shared between the worker thread and handler.
     */
    private final int HTTP_OK=1;
    private final int HTTP_ERROR=2;
    private OnUpdateVersionListener onUpdateVersionListener;
    public UpdateVersion(Context context){
        mcontext=context;
    }
    /**
     * The listener may be null; getVersionNameVo uses the one-argument constructor without one.
     */
    public UpdateVersion(Context mcontext, OnUpdateVersionListener listener){
        this.mcontext=mcontext;
        this.onUpdateVersionListener=listener;
    }
    public static String getVersionNameVo(Context context){
        UpdateVersion updateVersion=new UpdateVersion(context);
        return updateVersion.getVersionName();
    }
    public static void newInstance(Context context,OnUpdateVersionListener listener){
        new UpdateVersion(context,listener).beginVersionFromNet();
    }
    public void beginVersionFromNet(){
        if(onUpdateVersionListener!=null){
            onUpdateVersionListener.prepareDo();
        }
        // Resolved on the calling thread; with the default address and a version code of 7 the
        // query ends with appId=11&version=7.
        final String path=String.format(System.getProperty(UPDATE_ADDRESS_PROPERTY,AppUpdateAddress),AppID,getVersionCode()+"");
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    URL url = new URL(path);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(5000);
                    // Any status other than 200 becomes HTTP_ERROR, and so does any exception,
                    // such as a timeout or malformed URL, caught below.
                    int code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();
                        String content=readStream(is);
                        Message msg = new Message();
                        msg.what = HTTP_OK;
                        msg.obj = content;
                        // The body travels in msg.obj so that parsing and listener callbacks run
                        // on the handler's thread, not on this worker.
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = HTTP_ERROR;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(HTTP_ERROR);
                }
            }
        });
        thread.start();
    }
    /**
     * Collects every byte before decoding as UTF-8, so a multibyte character split across two
     * 1024-byte reads still decodes correctly; the stream is closed when done.
     */
    public String readStream(InputStream is) throws Exception{
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while((len=is.read(buffer))!=-1){
            baos.write(buffer, 0, len);
        }
        is.close();
        String content = new String(baos.toByteArray(), "utf-8");
        return content;
    }

    /**
     * 获取了更新信息，去判断是否需要更新
     */
    public void needUpdate(VoVersion.VersionResult info){
        // Passes the forced-upgrade flag, new version, description and download URL, along with
        // the same listener, to UpdateManager.
        new UpdateManager(info.getIsforceupgrade(),mcontext,info.getNewversion(),info.getDesc(), info.getUrl(),onUpdateVersionListener);
    }
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs this object; that thread must have one, typically the main thread.
     */
    Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            if (msg.what==HTTP_OK) {
                String info = msg.obj.toString();
                if(!TextUtils.isEmpty(info)){
                    VoVersion vo= GsonUtil.fromJson(info,VoVersion.class);
                    // Only a response with key 1 and a non-null result leads to a listener
                    // callback; other parsed content ends here without notifying the listener.
                    if(vo!=null && vo.getKey()==1 && vo.getResult()!=null) {
                        VoVersion.VersionResult versionInfo = vo.getResult();
                        if (isUpdate(versionInfo.getNewversion())) {//判断是否更新
                            needUpdate(versionInfo);
                        } else {
                            if(onUpdateVersionListener!=null){
                                onUpdateVersionListener.messageShow("已是最新版");
                            }
                            if(onUpdateVersionListener!=null){
                                onUpdateVersionListener.cancleUpdate();
                            }
                        }
                    }
                }
            }else if(msg.what==HTTP_ERROR){
                if(onUpdateVersionListener!=null){
                    onUpdateVersionListener.afterDo();
                }
                if(onUpdateVersionListener!=null){
                    onUpdateVersionListener.cancle();
                }
            }
        };
    };



    /**
     * 判断是否需要更新软件
     */
    protected boolean isUpdate(int serverVersionCode) {
        // Falls back to 1 if the package lookup fails. Example: server 5 with installed 4 gives
        // true, and server 4 with installed 4 gives false.
        int localVersion = 1;
        boolean isNeedUpdate = false;
        try {
            localVersion = mcontext.getPackageManager()
                    .getPackageInfo(mcontext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (serverVersionCode > localVersion) {
            isNeedUpdate = true;
        }
        return isNeedUpdate;
    }

    public int getVersionCode() {
        // -1 marks a failed lookup and is then sent to the server as "-1".
        int localVersion = -1;
        try {
            localVersion = mcontext.getPackageManager()
                    .getPackageInfo(mcontext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    /**
     * 获取版本名
     * @return 当前应用的版本名
     */
    public String getVersionName() {
        // "未知" is used only when the package lookup fails; otherwise the manifest's versionName is
        // returned as is.
        String localVersion;
        try {
            PackageInfo packageInfo = mcontext.getPackageManager()
                    .getPackageInfo(mcontext.getPackageName(), 0);
            localVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            localVersion = "未知";
        }
        return localVersion;
    }

    /**
     * In this class prepareDo runs before the request, messageShow then cancleUpdate when already
     * up to date, and afterDo then cancle on failure; closeApp is not called here.
     */
    public interface OnUpdateVersionListener{
        public void cancle();
        public void messageShow(String message);//弹窗的方式显示说明
        public void cancleUpdate();//当不用更新时触发
        public void closeApp();//强制更新时取消触发
        public void prepareDo();//在检测之前要做什么
        public void afterDo();//在检测无果后要做什么
    }

    public OnUpdateVersionListener getOnUpdateVersionListener() {
        return onUpdateVersionListener;
    }

    /**
     * The handler reads this field when the response arrives, so a listener set before then is the
     * one notified.
     */
    public void setOnUpdateVersionListener(OnUpdateVersionListener onUpdateVersionListener) {
        this.onUpdateVersionListener = onUpdateVersionListener;
    }
}
