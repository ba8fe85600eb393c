/*
 * Asks the user to confirm deleting a group in a centred dialog that has a confirm button and two
 * ways to close. The confirm listener is not passed in; setDialogClickListener sets it, and this
 * has to happen before the user taps confirm. Confirming calls the listener and then closes the
 * dialog.
 */
package com.telvivo.jdzs.fragment.dialogfragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telvivo.jdzs.R;

/**
 * 删除分组的dialogfragment
 */

public class DeletGroupDialogFragment extends DialogFragment implements View.OnClickListener{

    /**
     * Set only through setDialogClickListener. While it is null, the confirm button does nothing.
     */
    private dialogClickListen mListen;
    private TextView tv_sure,tv_close,tv_cancle;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogfragment_delet);
        Window window = dialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        WindowManager.LayoutParams p = window.getAttributes();
        WindowManager m = (WindowManager) getActivity().getSystemService(getContext().WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();
        // The dialog takes 70% of the display width, for example 756 pixels on a 1080-pixel-wide
        // display.
        p.width = (int) (d.getWidth() * 0.7);
        p.windowAnimations =R.style.popwin_anim_style;
        tv_close = (TextView) dialog.findViewById(R.id.tv_close);
        tv_close.setOnClickListener(this);
        tv_sure = (TextView) dialog.findViewById(R.id.tv_sure);
        tv_sure.setOnClickListener(this);
        tv_cancle = (TextView) dialog.findViewById(R.id.tv_cancle);
        tv_cancle.setOnClickListener(this);
        window.setAttributes(p);
        return dialog;
    }

    public  interface dialogClickListen{
        void onSureClick();
    }

    public  void  setDialogClickListener(dialogClickListen listener){
        mListen = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_sure:
                // Without a listener the tap is ignored and the dialog stays open.
                if(mListen != null){
                    mListen.onSureClick();
                    this.dismiss();
                }
                break;
            case R.id.tv_close:
                this.dismiss();
                break;
            case R.id.tv_cancle:
                // Execution falls through into default, which only breaks, so the cancel button
                // acts the same as the close button.
                this.dismiss();
            default:
                break;
        }
    }
}
