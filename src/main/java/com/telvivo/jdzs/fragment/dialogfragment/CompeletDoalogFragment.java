/*
 * Shows a small centred dialog whose single text view carries the caller's title. Tapping that
 * text closes the dialog and then calls the setResult callback given to the constructor. The title
 * and the callback are kept only in fields set by that constructor.
 */
package com.telvivo.jdzs.fragment.dialogfragment;

import android.annotation.SuppressLint;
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
 * 完成编辑的popwindow
 */

@SuppressLint("ValidFragment")
public class CompeletDoalogFragment extends DialogFragment implements View.OnClickListener{

    private TextView tvCompelet;
    private String title;
    /**
     * Called with no arguments when the text is tapped. It must be non-null, since onClick calls
     * it without a check.
     */
    private setResult mSetResult;

    @SuppressLint("ValidFragment")
    public CompeletDoalogFragment(String  title,setResult setResult) {
        this.title = title;
        this.mSetResult = setResult;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_pop);
        tvCompelet = (TextView)dialog.findViewById(R.id.tv_status);
        tvCompelet.setOnClickListener(this);
        tvCompelet.setText(title);
        Window window = dialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        WindowManager.LayoutParams p = window.getAttributes();
        WindowManager m = (WindowManager) getActivity().getSystemService(getContext().WINDOW_SERVICE);
        window.setBackgroundDrawableResource(R.drawable.select_info_bg);
        Display d = m.getDefaultDisplay();
        // 70% of the display width, for example 504 pixels on a 720-pixel-wide screen.
        p.width = (int) (d.getWidth() * 0.7);
        p.windowAnimations = R.style.popwin_anim_style;
        window.setAttributes(p);
        return dialog;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_status:
                // The dismissal is requested first, and the callback runs after that request.
                dismiss();
                mSetResult.setResult();
                break;
        }
    }

    public interface  setResult{
        void  setResult();
    }
}
