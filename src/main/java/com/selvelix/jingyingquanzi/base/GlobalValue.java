/*
 * Process-wide singleton that holds the login bean, location, province and expertise list in
 * memory; the notification switch is read and written straight through PreferencesUtils, with a
 * default of on.
 */
package com.selvelix.jingyingquanzi.base;

import com.selvelix.jingyingquanzi.model.ExpertiseBean;
import com.selvelix.jingyingquanzi.model.LoginBean;
import com.selvelix.jingyingquanzi.utils.PreferencesUtils;

import java.util.ArrayList;

/**
 * 全局数据。登录状态、手机号和密码由LoginBean存在SharedPreferences中，重启后仍在。
 */
public class GlobalValue {

    private static GlobalValue instance;

    private LoginBean loginBean;
    // 未定位时为Double.MIN_VALUE
    private double lat = Double.MIN_VALUE;
    private double lng = Double.MIN_VALUE;
    private String province;
    private ArrayList<ExpertiseBean> expertiseBeans = new ArrayList<>();

    GlobalValue() {
    }

    /**
     * Synchronized so that two threads calling it for the first time together cannot create two
     * instances.
     */
    public static synchronized GlobalValue getInstance() {
        if (instance == null) {
            instance = new GlobalValue();
        }
        return instance;
    }

    public LoginBean getLoginBean() {
        // Created lazily, so this never returns null, even after setLoginBean(null).
        if (loginBean == null) {
            loginBean = new LoginBean();
        }
        return loginBean;
    }

    public void setLoginBean(LoginBean loginBean) {
        this.loginBean = loginBean;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getProvince() {
        return province;
    }

    public boolean isNotificate() {
        // Defaults to true when the key has never been saved.
        return PreferencesUtils.getBoolean(BaseApplication.getInstance(), "isNotificate", true);
    }

    public void setIsNotificate(boolean isNotificate) {
        PreferencesUtils.putBoolean(BaseApplication.getInstance(), "isNotificate", isNotificate);
    }

    public ArrayList<ExpertiseBean> getExpertiseBeans() {
        return expertiseBeans;
    }

    public void setExpertiseBeans(ArrayList<ExpertiseBean> expertiseBeans) {
        this.expertiseBeans = expertiseBeans;
    }
}
