/*
 * Lets the user pick a province and then a city from two linked wheels in a dialog docked at the
 * bottom, and returns the pick through the setResult callback. The caller's province and city
 * lists are copied as names into mProdata and mCitydata, whose indexes line up with mProvinceVOs
 * and mCityVOs. Turning the province wheel looks up that province's id and fetches its cities over
 * the network, replacing both city lists and the wheel's data. Confirming reads both wheels'
 * current positions and hands the province, city and city id to the callback.
 */
package com.telvivo.jdzs.fragment.dialogfragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.architecture.retrofit.ApiException;
import com.telvivo.architecture.retrofit.ApiResponseBody;
import com.telvivo.architecture.rxjava.ExceptionHandle;
import com.telvivo.jdzs.R;
import com.telvivo.jdzs.apiservice.Apiservice;
import com.telvivo.jdzs.modle.CityVO;
import com.telvivo.jdzs.modle.ProvinceVO;
import com.telvivo.jdzs.utils.ApiUtils;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("ValidFragment")
public class AdressSelectDialogFragment extends DialogFragment implements View.OnClickListener{
    private TextView sure,cancle;
    private WheelView proWheel,cityWheel;
    /**
     * Province names shown on the first wheel; index i is the name of entry i in mProvinceVOs.
     */
    private List<String> mProdata=new ArrayList<>();
    /**
     * City names shown on the second wheel, kept in step with mCityVOs, except that getcity adds
     * the single placeholder "无" when a fetch returns no cities.
     */
    private List<String> mCitydata=new ArrayList<>();
    private  setResult mResult;
    private  List<ProvinceVO> mProvinceVOs;
    /**
     * Starts as the caller's list and is replaced by each successful city fetch.
     */
    private  List<CityVO> mCityVOs;
    private boolean isfirst=true;

    /**
     * The lists must be non-null, because init walks them while the dialog is being built.
     */
    public AdressSelectDialogFragment(setResult  result,List<ProvinceVO> provinceVOs,List<CityVO> cityVOs){
        mResult=result;
        mProvinceVOs=provinceVOs;
        mCityVOs=cityVOs;

    }
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog =new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogfragment_select);
        sure= (TextView) dialog.findViewById(R.id.sure);
        sure.setOnClickListener(this);
        cancle= (TextView) dialog.findViewById(R.id.cancle);
        cancle.setOnClickListener(this);
        proWheel= (WheelView) dialog.findViewById(R.id.suber);
        proWheel.setSkin(WheelView.Skin.Holo);
        proWheel.setWheelAdapter(new ArrayWheelAdapter(getActivity()));
        cityWheel= (WheelView) dialog.findViewById(R.id.sub);
        cityWheel.setWheelAdapter(new ArrayWheelAdapter(getActivity()));
        cityWheel.setSkin(WheelView.Skin.Holo);
         // init pushes the name lists into the wheels, so the wheels and their adapters have to be
         // set up first.
         init();
        Window window = dialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        WindowManager.LayoutParams p = window.getAttributes();
        WindowManager m = (WindowManager) getActivity().getSystemService(getContext().WINDOW_SERVICE);
        window.setBackgroundDrawableResource(R.drawable.select_info_bg);
        Display d = m.getDefaultDisplay();
        // Full display width, anchored to the bottom edge.
        p.width = d.getWidth();
        p.gravity = Gravity.BOTTOM;
        p.windowAnimations = R.style.popwin_anim_style;
        window.setAttributes(p);
        return  dialog;
    }

    private void init(){

        for(int i=0;i<mProvinceVOs.size();i++){
            mProdata.add(mProvinceVOs.get(i).getName());
        }
        for(int i=0;i<mCityVOs.size();i++){
            mCitydata.add( mCityVOs.get(i).getName());
        }
        proWheel.setWheelData(mProdata);
        cityWheel.setWheelData(mCitydata);

        // The wheel position indexes mProdata, and the name found there is matched back to a
        // ProvinceVO to get its id for the city fetch.
        proWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                String name=mProdata.get(position);
                int  id=0;
                // The whole list is scanned, so if names repeat the last match wins. If nothing
                // matches, id stays 0 and cities for id 0 are requested.
                for (int i=0;i<mProvinceVOs.size();i++){
                    ProvinceVO vo=mProvinceVOs.get(i);
                       if (name.equals(vo.getName())){
                           // The id is stored as a string and must parse as an int, or a
                           // NumberFormatException is thrown.
                           id= Integer.parseInt(vo.getId());

                       }
                }
                getcity(id);
            }
        });
    }

    private void getcity(final  int id){
        Apiservice apiservice= ApiUtils.service();
        HashMap<String,Object> params=new HashMap<>();
        // Common request parameters are filled in first, then the province id is added under the
        // key provice_id.
        ApiUtils.setDeafultParams(params,getContext());
        params.put("provice_id",id);
        Call<ApiResponseBody<List<CityVO>>> call=apiservice.getCity(params);
        // Retrofit on Android delivers these callbacks on the main thread, so the wheel can be
        // updated directly inside them.
        call.enqueue(new Callback<ApiResponseBody<List<CityVO>>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<List<CityVO>>> call, Response<ApiResponseBody<List<CityVO>>> response) {
                if (response.isSuccessful()){
                    // Both city lists are replaced together, so a wheel position still points to
                    // the same city in mCityVOs and in mCitydata.
                    mCityVOs=response.body().getResult();
                    mCitydata.clear();
                    for(int i=0;i<mCityVOs.size();i++){
                        mCitydata.add( mCityVOs.get(i).getName());
                    }
                    // For example, a province with no cities leaves mCityVOs empty and mCitydata
                    // as ["无"], which onClick refuses to accept.
                    if (mCityVOs.size()==0){
                        mCitydata.add("无");
                    }
                    cityWheel.setWheelData(mCitydata);
                }else {
                    // On an HTTP error the status message from the raw response is shown, and the
                    // previous cities stay on the wheel.
                    Toast.makeText(getContext(), response.raw().message(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponseBody<List<CityVO>>> call, Throwable t) {
                ApiException exception = ExceptionHandle.handleException(t);
                Toast.makeText(getContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
                // The snackbar offering network settings appears only when isNoNetwork()
                // returns true.
                if (exception.isNoNetwork()) {
                    showsetnonetsnackbar();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancle:
                dismiss();
                break;
            case R.id.sure:
                String pro=mProdata.get(proWheel.getCurrentPosition());
                String city=mCitydata.get(cityWheel.getCurrentPosition());
                int id=0;
                // When the city list is empty, id stays 0 and the wheel shows only "无". For
                // example, at position 0 the city is "无", so a toast asks for a valid city and the
                // dialog stays open.
                if (mCityVOs.size()!=0){
                    id=Integer.parseInt(mCityVOs.get(cityWheel.getCurrentPosition()).getId());
                }
                if (city.equals("无")){
                    Toast.makeText(getActivity(),"请选择有效城市",Toast.LENGTH_LONG).show();
                }else {
                    // Only a real city is delivered, and the dialog closes after the callback
                    // returns.
                    mResult.setresult(pro,city,id);
                    dismiss();
                }
                break;
        }

    }

    public interface  setResult{
        void setresult(String province,String city,int cityid);
    }

    /**
     * 跳转到设置网络的界面
     */
    public void setNetwork() {
        // Above API level 10 the general settings screen is opened by its action. Older systems
        // are sent to the settings activity by explicit component name.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ){
            Intent intent= new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
        }else{
            Intent intent = new Intent();
            ComponentName component = new ComponentName("com.android.settings","com.android.settings.Settings");
            intent.setComponent(component);
            intent.setAction("android.intent.action.VIEW");
            startActivity(intent);
        }
    }

    /**
     * 显示去设置网络的提示条
     */
    private void showsetnonetsnackbar() {

        // The snackbar is attached to the first child of the activity's content view, not to the
        // dialog's window.
        Snackbar snackbar = Snackbar.make(((ViewGroup) getActivity().getWindow().getDecorView().getRootView()
                .findViewById(android.R.id.content)).getChildAt(0), "当前无网络", Snackbar.LENGTH_SHORT)
                .setAction("去设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setNetwork();
                    }
                });

        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.white));

        snackbar.setActionTextColor(getContext().getResources().getColor(R.color.colorAccent));

        // This replaces the short duration passed to make, so the bar stays up for the long
        // duration.
        snackbar.setDuration(Snackbar.LENGTH_LONG);

        // The message view is looked up by the design library's snackbar_text id so that its
        // colour can be changed.
        TextView tv = (TextView) (snackbar.getView()).findViewById(R.id.snackbar_text);

        tv.setTextColor(getResources().getColor(R.color.colorAccent));

        snackbar.show();
    }

}
