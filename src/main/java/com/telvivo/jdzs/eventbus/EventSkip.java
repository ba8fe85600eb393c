/*
 * Carries a numeric action code over the default EventBus so subscribers can react to login, data
 * loading, page refreshes or a jump to the home page. Senders call postEvent with one of the six
 * constants, and subscribers switch on the action field.
 */
package com.telvivo.jdzs.eventbus;

import org.greenrobot.eventbus.EventBus;

public class EventSkip {
    public int action;

    public EventSkip(int action) {
        this.action = action;
    }

    /**
     * Each known code posts a fresh EventSkip carrying that same code. Any other value matches no
     * case and posts nothing, so an unknown code fails silently.
     */
    public static void postEvent(int action) {
        switch (action) {
            case DoLogin:
                EventBus.getDefault().post(new EventSkip(DoLogin));
                break;
            case Loaddata:
                EventBus.getDefault().post(new EventSkip(Loaddata));
                break;
            case refreshMainHome:
                EventBus.getDefault().post(new EventSkip(refreshMainHome));
                break;
            case refreshMainAboutUs:
                EventBus.getDefault().post(new EventSkip(refreshMainAboutUs));
                break;
            case refreshMainMine:
                EventBus.getDefault().post(new EventSkip(refreshMainMine));
                break;
            case skiptoHome:
                EventBus.getDefault().post(new EventSkip(skiptoHome));
                break;
        }
    }

    /**
     * 登陆通知
     */
    public static final int DoLogin = 1;

    /**
     * 加载数据
     */
    public static final int Loaddata = 2;

    /**
     * 刷新首页
     */
    public static final int refreshMainHome = 3;

    /**
     * 刷新关于我们
     */
    public static final int refreshMainAboutUs = 4;

    /**
     * 刷新我的
     */
    public static final int refreshMainMine = 5;

    /**
     * 跳转到首页
     */
    public static final int skiptoHome = 6;

}
