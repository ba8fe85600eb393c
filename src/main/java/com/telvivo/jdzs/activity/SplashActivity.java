/*
 * Splash screen that routes the user after a short delay. onStart spawns a background thread that
 * waits about 800 ms and then reads the stored token: an empty token opens RegistActivity,
 * otherwise hasPer asks the server whether the profile is complete. The hasPer callbacks choose
 * between EditInfoActivity, MainActivity and RegistActivity, and each branch finishes the splash.
 * onStop interrupts the waiting thread, so leaving during the wait cancels routing for that start.
 */
package com.telvivo.jdzs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.Toast;

import com.telvivo.architecture.retrofit.ApiException;
import com.telvivo.architecture.retrofit.ApiResponseBody;
import com.telvivo.architecture.rxjava.ExceptionHandle;
import com.telvivo.jdzs.R;
import com.telvivo.jdzs.apiservice.Apiservice;
import com.telvivo.jdzs.modle.HasperfectVO;
import com.telvivo.jdzs.utils.ApiUtils;
import com.telvivo.modulebase.common.util.PreferencesUtil;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before routing; the thread sleeps for this value minus the measured
     * cost.
     */
    private static final int sleepTime = 800;
    /**
     * A new thread is created on each onStart, and onStop interrupts the most recent one, so
     * onStart must have run before onStop.
     */
    private Thread waitThread;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout is set and the fullscreen flag added before super.onCreate; routing does not
        // start here but in onStart.
        setContentView(R.layout.activity_splash);
        //全屏显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);



    }

    @Override
    protected void onStart() {
        waitThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                // costTime is taken right after start, so it is about 0 and the sleep branch
                // normally waits close to the full 800 ms.
                long costTime = System.currentTimeMillis() - start;
                //等待sleeptime时长
                if (sleepTime - costTime > 0) {
                    try {
                        // An interrupt from onStop during this sleep jumps to the catch, which
                        // skips both routes below.
                        Thread.sleep(sleepTime - costTime);
                        String token= PreferencesUtil.getString(getApplicationContext(),PreferencesUtil.KEY_TOKEN);
                        // An empty stored token opens registration and closes the splash; any
                        // other token is checked with the server first.
                        if(token.equals("")){
                            startActivity(new Intent(SplashActivity.this, RegistActivity.class));
                            finish();
                        }else {
                            // hasPer only enqueues a request; navigation happens later in its
                            // Retrofit callback.
                            hasPer();

                        }


                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Same routing as the sleep branch, taken when the delay has already elapsed.
                    String token= PreferencesUtil.getString(getApplicationContext(),PreferencesUtil.KEY_TOKEN);
                    if(token.equals("")){
                        startActivity(new Intent(SplashActivity.this, RegistActivity.class));
                        finish();
                    }else {
                        hasPer();
                    }
                }

            }
        });
        waitThread.start();
        super.onStart();
    }

    /**
     * Leaving within the wait ends it; the next onStart waits again, so only one route is taken.
     */
    @Override
    protected void onStop() {
        waitThread.interrupt();
        super.onStop();
    }

    /**
     * @Exp 判断是否完善信息
     */
    private void hasPer(){
        // Builds the request from the shared default params plus the stored token under the key
        // token, then enqueues it so the network call runs asynchronously.
        final Apiservice apiservice= ApiUtils.service();
        HashMap<String, Object> params = new HashMap<>();
        ApiUtils.setDeafultParams(params,SplashActivity.this);
        params.put("token",PreferencesUtil.getString(SplashActivity.this,PreferencesUtil.KEY_TOKEN));
        final Call<ApiResponseBody<HasperfectVO>> call=apiservice.hasPerfect(params);
        call.enqueue(new Callback<ApiResponseBody<HasperfectVO>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<HasperfectVO>> call, Response<ApiResponseBody<HasperfectVO>> response) {
                if(response.isSuccessful()){
                    HasperfectVO vo=response.body().getResult();
                    // hasPerfect equal to 1 sends the user to EditInfoActivity; any other value,
                    // e.g. 0, goes to MainActivity. finish() only schedules closing, so the
                    // startActivity after it still launches the next screen.
                    if(vo.getHasPerfect()==1){
                        //跳转页面到编辑信息
                        SplashActivity.this.finish();
                        startActivity(new Intent(SplashActivity.this, EditInfoActivity.class));
                    }else{
                        SplashActivity.this.finish();
                        startActivity(new Intent(SplashActivity.this,MainActivity.class));
                    }
                }else{//异常
                    // A response outside the 2xx range still continues to MainActivity, with a
                    // toast saying the server could not be reached.
                    SplashActivity.this.finish();
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    Toast.makeText(SplashActivity.this,"无法连接到服务器",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponseBody<HasperfectVO>> call, Throwable t) {
                // ExceptionHandle turns the throwable into an ApiException; only the exact message
                // 用户未登录 leads back to RegistActivity, and every other failure opens MainActivity.
                ApiException exception = ExceptionHandle.handleException(t);
                if (exception.getMessage().equals("用户未登录")) {
                    SplashActivity.this.finish();
                    startActivity(new Intent(getApplicationContext(), RegistActivity.class));
                    return;
                } else {
                    SplashActivity.this.finish();
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                }
            }
        });
    }

}
