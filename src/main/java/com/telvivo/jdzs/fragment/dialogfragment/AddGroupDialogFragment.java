/*
 * Shows a centred, titleless dialog where the user types a group name, which is handed to the
 * setdata callback given to the constructor. onCreateDialog builds the window and binds the two
 * buttons and the text field. onClick then either passes the typed name to the callback and
 * closes, or just closes. The callback is held only in a field, so a copy that the framework
 * recreates through the no-argument constructor has none, and onCreate closes it.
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
import android.widget.Toast;

import com.telvivo.jdzs.R;

@SuppressLint("ValidFragment")
public class AddGroupDialogFragment extends DialogFragment implements View.OnClickListener {
    private TextView tvSure;
    private TextView tv_close;
    private  EditText edName;
    /**
     * Receives the entered name. It is null only when the framework built this fragment through
     * the no-argument constructor.
     */
    private setdata mSetdata;

    @SuppressLint("ValidFragment")
    public AddGroupDialogFragment(setdata setdata){
        mSetdata=setdata;
    }

    /**
     * Used by the framework when it recreates the dialog (a rotation, a restored process): the
     * caller's callback is gone then, so onCreate closes the dialog.
     */
    public AddGroupDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mSetdata == null) {
            // With dialog mode switched off before dismissing, the framework builds no dialog for
            // this callback-less copy.
            setShowsDialog(false);
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_to_group);
        Window window = dialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams p = window.getAttributes();
        WindowManager m = (WindowManager) getActivity().getSystemService(getContext().WINDOW_SERVICE);
        window.setBackgroundDrawableResource(R.drawable.select_info_bg);
        Display d = m.getDefaultDisplay();
        // The dialog takes 70% of the display width, for example 756 pixels on a 1080-pixel-wide
        // screen.
        p.width = (int) (d.getWidth() * 0.7);
        tvSure = (TextView) dialog.findViewById(R.id.tv_sure);
        tvSure.setOnClickListener(this);
        tv_close = (TextView) dialog.findViewById(R.id.tv_close);
        tv_close.setOnClickListener(this);
        edName = (EditText) dialog.findViewById(R.id.ed_name);
        p.windowAnimations = R.style.popwin_anim_style;
        window.setAttributes(p);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_sure:
                // Only an exactly empty string is rejected, so a name made only of spaces reaches
                // the callback unchanged.
                if (edName.getText().toString().equals("")){
                    Toast.makeText(getContext(),  "请填写分组名称", Toast.LENGTH_LONG).show();
                }else {
                    mSetdata.setdata(edName.getText().toString());
                    dismiss();
                }
                break;
            case R.id.tv_close:
                dismiss();
                break;
        }
    }

    public interface setdata{
        void  setdata(String name);
    }
}
