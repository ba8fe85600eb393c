/*
 * Offers a panel at the bottom of the screen for inviting friends by sharing a fixed link through
 * a social share helper. onCreateDialog binds the cancel, QQ and WeiXin entries and stretches the
 * window across the bottom of the screen. onClick then starts a share, shows a notice that the
 * feature is not yet available, or closes. Only the QQ entry actually shares, and the share
 * listener reports its outcome through toasts.
 */
package com.telvivo.jdzs.fragment.dialogfragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.jdzs.R;
import com.telvivo.jdzs.utils.UmengSocialUtil;
import com.telvivo.modulebase.common.util.LogUtil;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 邀请好友分享的popwindow
 */

public class InventFriendDialogFragment extends DialogFragment implements View.OnClickListener{

    TextView QQShare;
    TextView WXShare;
    TextView WBShare;
    TextView tv_cancle;
    /**
     * Link placed in each share; pic is passed along as the image argument.
     */
    private String url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.telvivo.jdzs";
    private String pic = "";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_invent);
        tv_cancle = (TextView) dialog.findViewById(R.id.tv_cancle );
        tv_cancle.setOnClickListener(this);
        QQShare = (TextView) dialog.findViewById(R.id.QQ);
        QQShare.setOnClickListener(this);
        WXShare = (TextView) dialog.findViewById(R.id.WeiXin);
        WXShare.setOnClickListener(this);

        Window window = dialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        WindowManager.LayoutParams p = window.getAttributes();
        WindowManager m = (WindowManager) getActivity().getSystemService(getContext().WINDOW_SERVICE);
        window.setBackgroundDrawableResource(R.drawable.dialog_bg);
        Display d = m.getDefaultDisplay();
        // Full display width, pinned to the bottom edge.
        p.width = d.getWidth();
        p.gravity = Gravity.BOTTOM;
        // 添加动画
        p.windowAnimations = R.style.popwin_anim_style;
        window.setAttributes(p);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.WeiXin:
                // This target offers no share. The tap only shows a toast, and the dialog stays
                // open.
                Toast.makeText(getActivity(), "功能暂未开放", Toast.LENGTH_LONG).show();
                break;
            case R.id.QQ:
                // Starts a QQ share with a fixed title, text and link. The listener below reports
                // success, failure or cancellation as a toast.
                UmengSocialUtil.socialShare(getActivity(), SHARE_MEDIA.QQ,"忘记做事？怕别人忘记做事？", "关系链管理，提醒，备忘事情，连接人与事",url,pic, new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        Toast.makeText(getDialog().getContext(), "分享成功", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        // A failure is also written to the debug log before the toast appears, but
                        // the throwable's details are not logged.
                        LogUtil.LogD("分享失败消息" );
                        Toast.makeText(getDialog().getContext(), "分享失败", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        Toast.makeText(getDialog().getContext(), "取消分享", Toast.LENGTH_LONG).show();
                    }
                });
                // The dialog is closed as soon as the share starts, without waiting for its
                // result.
                dismiss();
                break;
            case R.id.tv_cancle:
                dismiss();
                break;
        }
    }
}
