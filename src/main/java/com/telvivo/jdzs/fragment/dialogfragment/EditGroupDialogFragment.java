/*
 * Lets the user edit an existing group name in a centred dialog and returns the edited text
 * through the setResult callback. The constructor stores the current name and the callback.
 * onCreateDialog puts the name into the text field with the cursor at its end, and the confirm
 * button passes the field's text to the callback and closes the dialog. A copy that the framework
 * rebuilds through the no-argument constructor has neither value, and onCreate closes it.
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
import android.widget.EditText;
import android.widget.TextView;

import com.telvivo.jdzs.R;

/**
 * 编辑分组名称
 */

@SuppressLint("ValidFragment")
public class EditGroupDialogFragment extends DialogFragment implements View.OnClickListener {

    private TextView tvSure;
    /**
     * Initial text of the field. It must be non-null, because its length is used to place the
     * cursor.
     */
    private String content;
    private EditText edName;
    private setResult mSetResult;

    @SuppressLint("ValidFragment")
    public EditGroupDialogFragment(String  content ,setResult setResult) {
        this.content = content;
        this.mSetResult = setResult;
    }

    /**
     * Used by the framework when it recreates the dialog (a rotation, a restored process): the
     * caller's callback is gone then, so onCreate closes the dialog.
     */
    public EditGroupDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mSetResult == null) {
            // With dialog mode off, the framework does not call onCreateDialog, where a null
            // content would throw at content.length().
            setShowsDialog(false);
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_group);
        Window window = dialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams p = window.getAttributes();
        WindowManager m = (WindowManager) getActivity().getSystemService(getContext().WINDOW_SERVICE);
        window.setBackgroundDrawableResource(R.drawable.select_info_bg);
        Display d = m.getDefaultDisplay();
        // 70% of the display width, for example 756 pixels on a 1080-pixel-wide screen.
        p.width = (int) (d.getWidth() * 0.7);
        tvSure = (TextView) dialog.findViewById(R.id.tv_sure);
        tvSure.setOnClickListener(this);
        edName = (EditText) dialog.findViewById(R.id.ed_name);
        edName.setText(content);
        // Setting the selection to the text length puts the cursor after the last character, for
        // example at position 4 for a four-character name.
        edName.setSelection(content.length());
        p.windowAnimations = R.style.popwin_anim_style;
        window.setAttributes(p);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                // The text is passed exactly as typed, with no empty check, so an empty string
                // also reaches the callback.
                mSetResult.setResult(edName.getText().toString());
                dismiss();
                break;
        }
    }

    public interface  setResult{
        void  setResult(String content);
    }

}
