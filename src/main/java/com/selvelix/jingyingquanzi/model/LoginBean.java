/*
 * Holds the signed-in user's profile: identity, counters, payment account, location and expertise
 * data. Most values live in instance fields. Password, phone and the login flag go through
 * PreferencesUtils with BaseApplication.getInstance() as context, so every LoginBean instance
 * reads and writes the same stored values. The getters for the payment account and the three lists
 * create empty defaults on their first call and keep them, so callers can chain calls or add items
 * without null checks.
 */
package com.selvelix.jingyingquanzi.model;

import com.selvelix.jingyingquanzi.base.BaseApplication;
import com.selvelix.jingyingquanzi.utils.PreferencesUtils;
import com.selvelix.jingyingquanzi.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LoginBean {

    private String _id;
    private String imToken;
    private String phone;
    private String password;
    private String name;
    private int partyMeNum;
    private int partyNum;
    private int meetMeNum;
    private int friendsNum;
    private int followNum;
    private String status;
    private AlipayEntity alipay;
    private int price;
    private String city;
    private String province;
    private String description;
    private String weibo;
    private String weixin;
    private String image;
    private String avatar;
    private ArrayList<MeetDetailBean.ExpertiseDetailsEntity> expertiseDetails;
    private List<String> position;
    private List<Double> coordinate;
    private boolean isLogin;
    private String adminAccountId;

    public void setAdminAccountId(String adminAccountId) {
        this.adminAccountId = adminAccountId;
    }

    public String getAdminAccountId() {
        return adminAccountId;
    }

    // Password, phone and login state are kept in shared preferences, not in the fields.
    public String getPassword() {
        // Returns "" rather than null when no password has been stored yet, for example before the
        // first setPassword call.
        return PreferencesUtils.getString(BaseApplication.getInstance(), "password", "");
    }

    public void setPassword(String password) {
        // Writes straight through to preferences, so the value outlives this object and is seen by
        // any other LoginBean that calls getPassword.
        PreferencesUtils.putString(BaseApplication.getInstance(), "password", password);
    }

    public void setIsLogin(boolean isLogin) {
        // The key is shared, so setIsLogin(false) on any instance makes isLogin() return false on
        // every instance.
        PreferencesUtils.putBoolean(BaseApplication.getInstance(), "isLogin", isLogin);
    }

    public boolean isLogin() {
        // Falls back to false when the flag has never been written.
        return PreferencesUtils.getBoolean(BaseApplication.getInstance(), "isLogin", false);
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setPhone(String phone) {
        PreferencesUtils.putString(BaseApplication.getInstance(), "phone", phone);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImToken(String imToken) {
        this.imToken = imToken;
    }

    public void setPartyMeNum(int partyMeNum) {
        this.partyMeNum = partyMeNum;
    }

    public void setPartyNum(int partyNum) {
        this.partyNum = partyNum;
    }

    public void setMeetMeNum(int meetMeNum) {
        this.meetMeNum = meetMeNum;
    }

    public void setFriendsNum(int friendsNum) {
        this.friendsNum = friendsNum;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setAlipay(AlipayEntity alipay) {
        this.alipay = alipay;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setWeibo(String weibo) {
        this.weibo = weibo;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setExpertiseDetails(ArrayList<MeetDetailBean.ExpertiseDetailsEntity> expertiseDetails) {
        // Keeps the reference it is given, so later changes the caller makes to that list show up
        // through getExpertiseDetails.
        this.expertiseDetails = expertiseDetails;
    }

    public void setPosition(List<String> position) {
        this.position = position;
    }

    public void setCoordinate(List<Double> coordinate) {
        this.coordinate = coordinate;
    }

    public String get_id() {
        return _id;
    }

    public String getPhone() {
        // Like getPassword, this reads the shared stored value with "" as fallback and ignores
        // anything set on this instance's own fields.
        return PreferencesUtils.getString(BaseApplication.getInstance(), "phone", "");
    }

    public String getName() {
        return name;
    }

    public String getImToken() {
        return imToken;
    }

    public int getPartyMeNum() {
        return partyMeNum;
    }

    public int getPartyNum() {
        return partyNum;
    }

    public int getMeetMeNum() {
        return meetMeNum;
    }

    public int getFriendsNum() {
        return friendsNum;
    }

    public int getFollowNum() {
        return followNum;
    }

    public String getStatus() {
        return status;
    }

    public AlipayEntity getAlipay() {
        // Creates and stores an empty AlipayEntity when none was set, so this never returns null
        // and later calls return the same object. A missing account therefore shows up as an
        // entity whose account and name are null.
        if (alipay == null) {
            alipay = new AlipayEntity();
        }
        return alipay;
    }

    public int getPrice() {
        return price;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getDescription() {
        return description;
    }

    public String getWeibo() {
        return weibo;
    }

    public String getWeixin() {
        return weixin;
    }

    public String getImage() {
        return image;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getImageOrAvatar(){
        // Uses image unless StringUtils.isBlank judges it blank, then falls back to avatar. With
        // image null and avatar "a.png" the result is "a.png"; if image is blank and avatar is
        // null, the result is null.
        return StringUtils.isBlank(image)?avatar:image;
    }

    public ArrayList<MeetDetailBean.ExpertiseDetailsEntity> getExpertiseDetails() {
        // The list created here is stored in the field, so items added to the returned list stay
        // on this bean; getPosition and getCoordinate work the same way.
        if (expertiseDetails == null) {
            expertiseDetails = new ArrayList<>();
        }
        return expertiseDetails;
    }

    public List<String> getPosition() {
        if (position == null) {
            position = new ArrayList<>();
        }
        return position;
    }

    public List<Double> getCoordinate() {
        if (coordinate == null) {
            coordinate = new ArrayList<>();
        }
        return coordinate;
    }

    /**
     * Alipay account holder made of an account string and a name, both null until set; unlike the
     * outer bean, it creates no defaults.
     */
    public static class AlipayEntity {

        private String account;
        private String name;

        public void setAccount(String account) {
            this.account = account;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAccount() {
            return account;
        }

        public String getName() {
            return name;
        }
    }

}
