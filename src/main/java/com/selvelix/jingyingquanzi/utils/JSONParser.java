/*
 * Turns server JSON responses into the app's model objects and lists. Most methods first unwrap a
 * "result" member, then either give one object to Gson or walk an array ("result" itself, or
 * "data" inside it), converting each element with a new Gson and collecting the results in an
 * ArrayList. A few build objects by hand from named fields: a new expertise, IM user and group
 * info, and cities. The only shared state is the login bean in the GlobalValue singleton.
 * LoginParser stores that bean, and getMeetDetail reads its id and overwrites its expertise
 * details, so LoginParser must run first.
 */
package com.selvelix.jingyingquanzi.utils;

import android.net.Uri;

import com.google.gson.Gson;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.model.CommentInfoBean;
import com.selvelix.jingyingquanzi.model.ExpertDetailBean;
import com.selvelix.jingyingquanzi.model.ExpertiseBean;
import com.selvelix.jingyingquanzi.model.JYUserInfo;
import com.selvelix.jingyingquanzi.model.LocationBean;
import com.selvelix.jingyingquanzi.model.LoginBean;
import com.selvelix.jingyingquanzi.model.MainExpert;
import com.selvelix.jingyingquanzi.model.MeetDetailBean;
import com.selvelix.jingyingquanzi.model.MyMeetBean;
import com.selvelix.jingyingquanzi.model.PartyApplyDetailBean;
import com.selvelix.jingyingquanzi.model.PartyDetailBean;
import com.selvelix.jingyingquanzi.model.PartyListBean;
import com.selvelix.jingyingquanzi.model.PopularExpertiseBean;
import com.selvelix.jingyingquanzi.model.UserInfoBean;

import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

    /**
     * description：主页的专家列表
     * param obj
     */
    public static ArrayList<MainExpert> getMainExpertList(JSONObject obj) {

        // The returned list is never null and stays empty when "result" is absent. The try wraps
        // the whole loop, so a JSONException on one element ends parsing and keeps only the
        // elements before it.
        ArrayList<MainExpert> mainExperts = new ArrayList<>();
        try {
            JSONArray array = JSONUtils.getJSONArray(obj, "result", null);

            if (array != null) {
                Gson gson = new Gson();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject data = array.getJSONObject(i);
                    MainExpert mainExpert = gson.fromJson(data.toString(), MainExpert.class);
                    mainExperts.add(mainExpert);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mainExperts;
    }

    /**
     * description：专家详情的解析
     * param obj
     */
    public static ExpertDetailBean getExpertDetail(JSONObject obj) {

        Gson gson = new Gson();
        // obj is given as the fallback, so a response without a "result" object is read as the
        // bean itself.
        JSONObject result = JSONUtils.getJSONObject(obj, "result", obj);
        ExpertDetailBean expertDetailBean = gson.fromJson(result.toString(), ExpertDetailBean.class);

        return expertDetailBean;
    }

    /**
     * Works only by side effect: the parsed LoginBean replaces the one held by GlobalValue, which
     * getMeetDetail later reads for the user id and updates with expertise details.
     */
    public static void LoginParser(JSONObject obj) {

        JSONObject result = JSONUtils.getJSONObject(obj, "result", obj);

        Gson gson = new Gson();

        LoginBean loginBean = gson.fromJson(result.toString(), LoginBean.class);

        GlobalValue.getInstance().setLoginBean(loginBean);

    }

    public static ArrayList<ExpertiseBean> getExpertises(JSONObject obj) {

        Gson gson = new Gson();
        // The empty JSONArray fallback lets the loop run zero times, so no null check is needed.
        JSONArray expertises = JSONUtils.getJSONArray(obj, "result", new JSONArray());

        ArrayList<ExpertiseBean> expertiseBeans = new ArrayList<>();
        try {
            for (int i = 0; i < expertises.length(); i++) {
                JSONObject object = expertises.getJSONObject(i);
                ExpertiseBean expertiseBean = gson.fromJson(object.toString(), ExpertiseBean.class);
                expertiseBeans.add(expertiseBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return expertiseBeans;
    }

    /**
     * Wraps the single created expertise in a one-element list, so the return type matches
     * getExpertises. The expertise is built from "_id" and "name" of "result", with empty strings
     * as defaults.
     */
    public static ArrayList<ExpertiseBean> addExpertise(JSONObject obj) {

        JSONObject object = JSONUtils.getJSONObject(obj, "result", null);
        ArrayList<ExpertiseBean> expertiseBeans = new ArrayList<>();
        expertiseBeans.add(new ExpertiseBean(JSONUtils.getString(object, "_id", ""), JSONUtils.getString(object, "name", "")));
        return expertiseBeans;
    }

    public static MeetDetailBean getMeetDetail(JSONObject obj) {

        JSONObject result = JSONUtils.getJSONObject(obj, "result", obj);

        Gson gson = new Gson();
        MeetDetailBean meetDetailBean = gson.fromJson(result.toString(), MeetDetailBean.class);

        // Needs a login bean already in GlobalValue. When the meeting's userId equals the
        // logged-in id, the expertise of the userInfo side is copied; otherwise that of the
        // targetUserInfo side.
        if (meetDetailBean.getUserId().equals(GlobalValue.getInstance().getLoginBean().get_id())) {
            refreshExpertise(meetDetailBean.getUserInfo().getExpertiseDetails());
        } else {
            refreshExpertise(meetDetailBean.getTargetUserInfo().getExpertiseDetails());
        }

        return meetDetailBean;
    }

    /**
     * Builds new ExpertiseDetailsEntity objects, copying only the id, name and detail. It then
     * replaces the login bean's whole list with them, so an empty input leaves the login bean with
     * an empty list.
     */
    private static void refreshExpertise(List<MeetDetailBean.ExpertiseDetailsEntity> meetDetails) {

        ArrayList<MeetDetailBean.ExpertiseDetailsEntity> expertiseDetails = new ArrayList<>();

        for (int i = 0; i < meetDetails.size(); i++) {

            MeetDetailBean.ExpertiseDetailsEntity expertiseDetail = new MeetDetailBean.ExpertiseDetailsEntity();

            expertiseDetail.setExpertiseId(meetDetails.get(i).getExpertiseId());
            expertiseDetail.setExpertiseName(meetDetails.get(i).getExpertiseName());
            expertiseDetail.setDetail(meetDetails.get(i).getDetail());

            expertiseDetails.add(expertiseDetail);
        }

        GlobalValue.getInstance().getLoginBean().setExpertiseDetails(expertiseDetails);
    }

    public static String getMeetId(JSONObject obj) {

        JSONObject object = JSONUtils.getJSONObject(obj, "result", obj);

        return JSONUtils.getString(object, "_id", "");
    }

    public static ArrayList<PopularExpertiseBean> getPopularExpertise(JSONObject obj) {

        ArrayList<PopularExpertiseBean> popularExpertiseBeans = new ArrayList<>();

        Gson gson = new Gson();

        JSONArray array = JSONUtils.getJSONArray(obj, "result", new JSONArray());
        try {

            for (int i = 0; i < array.length(); i++) {

                JSONObject object = array.getJSONObject(i);

                PopularExpertiseBean expertiseBean = gson.fromJson(object.toString(), PopularExpertiseBean.class);

                popularExpertiseBeans.add(expertiseBean);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return popularExpertiseBeans;
    }

    /**
     * skip is the paging offset, and only the first page (skip == 0) puts "topUsers" ahead of
     * "experts". Example: skip 0 with 2 top users and 10 experts gives 12 items, top users first;
     * skip 10 gives only the 10 experts.
     */
    public static ArrayList<ExpertDetailBean> searchExpert(JSONObject obj, int skip) {

        ArrayList<ExpertDetailBean> expertDetailBeans = new ArrayList<>();

        Gson gson = new Gson();

        JSONObject result = JSONUtils.getJSONObject(obj, "result", null);

        JSONArray experts = JSONUtils.getJSONArray(result, "experts", null);

        JSONArray topUsers = JSONUtils.getJSONArray(result, "topUsers", null);

        try {
            if (topUsers != null && skip == 0) {

                for (int i = 0; i < topUsers.length(); i++) {

                    JSONObject object = topUsers.getJSONObject(i);
                    ExpertDetailBean data = gson.fromJson(object.toString(), ExpertDetailBean.class);
                    expertDetailBeans.add(data);
                }
            }

            // Experts are appended after any top users. A JSONException in either loop ends
            // parsing, keeping whatever was added so far.
            if (experts != null) {

                for (int i = 0; i < experts.length(); i++) {
                    JSONObject object = experts.getJSONObject(i);
                    ExpertDetailBean data = gson.fromJson(object.toString(), ExpertDetailBean.class);
                    expertDetailBeans.add(data);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return expertDetailBeans;
    }

    public static ArrayList<PartyDetailBean> searchParty(JSONObject obj) {

        ArrayList<PartyDetailBean> partyDetailBeans = new ArrayList<>();

        Gson gson = new Gson();

        JSONObject result = JSONUtils.getJSONObject(obj, "result", null);

        JSONArray data = JSONUtils.getJSONArray(result, "data", null);

        // The list stays empty when "result" or its "data" array is missing.
        if (data != null) {

            try {

                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);

                    PartyDetailBean partyDetailBean = gson.fromJson(object.toString(), PartyDetailBean.class);

                    partyDetailBeans.add(partyDetailBean);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return partyDetailBeans;
    }

    public static ArrayList<PartyDetailBean> getFollowParty(JSONObject obj) {

        ArrayList<PartyDetailBean> partyDetailBeans = new ArrayList<>();

        Gson gson = new Gson();

        JSONObject result = JSONUtils.getJSONObject(obj, "result", null);

        JSONArray data = JSONUtils.getJSONArray(result, "data", null);

        if (data != null) {

            try {

                for (int i = 0; i < data.length(); i++) {

                    JSONObject object = data.getJSONObject(i);

                    // Each followed entry holds the party under "partyInfo". The entry itself is
                    // the fallback when that key is absent.
                    JSONObject partyInfo = JSONUtils.getJSONObject(object, "partyInfo", object);

                    PartyDetailBean partyDetailBean = gson.fromJson(partyInfo.toString(), PartyDetailBean.class);

                    partyDetailBeans.add(partyDetailBean);

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return partyDetailBeans;
    }

    public static PartyDetailBean getPartyDetail(JSONObject obj) {

        JSONObject result = JSONUtils.getJSONObject(obj, "result", obj);

        Gson gson = new Gson();
        PartyDetailBean partyDetailBean = gson.fromJson(result.toString(), PartyDetailBean.class);

        return partyDetailBean;
    }

    public static UserInfoBean getUserInfo(JSONObject obj) {

        JSONObject result = JSONUtils.getJSONObject(obj, "result", obj);

        Gson gson = new Gson();

        UserInfoBean userInfoBean = gson.fromJson(result.toString(), UserInfoBean.class);

        return userInfoBean;
    }

    public static ArrayList<PartyListBean> getPartyList(JSONObject obj) {

        ArrayList<PartyListBean> partyListBeans = new ArrayList<>();

        JSONObject result = JSONUtils.getJSONObject(obj, "result", obj);
        // Unlike searchParty, this uses an empty-array fallback for "data", so no null check is
        // needed.
        JSONArray data = JSONUtils.getJSONArray(result, "data", new JSONArray());

        Gson gson = new Gson();

        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.getJSONObject(i);

                PartyListBean partyListBean = gson.fromJson(object.toString(), PartyListBean.class);

                partyListBeans.add(partyListBean);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return partyListBeans;
    }

    public static ArrayList<JYUserInfo> getFollowFriends(JSONObject obj) {

        ArrayList<JYUserInfo> JYUserInfos = new ArrayList<>();

        Gson gson = new Gson();

        JSONObject result = JSONUtils.getJSONObject(obj, "result", obj);

        JSONArray data = JSONUtils.getJSONArray(result, "data", null);

        if (data != null) {
            try {

                for (int i = 0; i < data.length(); i++) {

                    JSONObject object = data.getJSONObject(i);

                    // Each follow record nests the friend under "friendInfo", and only that inner
                    // object becomes a JYUserInfo.
                    JSONObject friendInfo = JSONUtils.getJSONObject(object, "friendInfo", null);

                    JYUserInfo jyUserInfo = gson.fromJson(friendInfo.toString(), JYUserInfo.class);

                    JYUserInfos.add(jyUserInfo);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return JYUserInfos;
    }

    public static ArrayList<JYUserInfo> getUserInfoList(JSONObject obj) {

        ArrayList<JYUserInfo> JYUserInfos = new ArrayList<>();

        Gson gson = new Gson();

        JSONObject result = JSONUtils.getJSONObject(obj, "result", obj);

        JSONArray data = JSONUtils.getJSONArray(result, "data", null);

        if (data != null) {
            try {

                for (int i = 0; i < data.length(); i++) {

                    JSONObject object = data.getJSONObject(i);

                    // Each element is mapped directly, with no nested wrapper as in
                    // getFollowFriends.
                    JYUserInfo jyUserInfo = gson.fromJson(object.toString(), JYUserInfo.class);

                    JYUserInfos.add(jyUserInfo);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return JYUserInfos;
    }

    public static ArrayList<JYUserInfo> getFollowUserInfo(JSONObject obj) {

        ArrayList<JYUserInfo> JYUserInfos = new ArrayList<>();

        Gson gson = new Gson();

        // Here "result" is itself the array, not an object holding "data".
        JSONArray result = JSONUtils.getJSONArray(obj, "result", null);

        if (result != null) {
            try {

                for (int i = 0; i < result.length(); i++) {

                    JSONObject object = result.getJSONObject(i);

                    JYUserInfo jyUserInfo = gson.fromJson(object.toString(), JYUserInfo.class);

                    JYUserInfos.add(jyUserInfo);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return JYUserInfos;
    }

    public static PartyApplyDetailBean getPartyApplyDetail(JSONObject obj) {
        Gson gson = new Gson();

        JSONObject result = JSONUtils.getJSONObject(obj, "result", obj);

        PartyApplyDetailBean partyApplyDetailBean = gson.fromJson(result.toString(), PartyApplyDetailBean.class);

        return partyApplyDetailBean;
    }

    public static ArrayList<JYUserInfo> getExpertFriends(JSONObject obj) {

        ArrayList<JYUserInfo> JYUserInfos = new ArrayList<>();

        Gson gson = new Gson();

        JSONObject result = JSONUtils.getJSONObject(obj, "result", obj);

        JSONArray data = JSONUtils.getJSONArray(result, "data", null);

        if (data != null) {

            // The try sits inside the loop, so an element that fails is skipped and the rest are
            // still parsed. getUserInfoList, by contrast, stops at the first failure.
            for (int i = 0; i < data.length(); i++) {
                try {
                    JSONObject object = data.getJSONObject(i);
                    JYUserInfo jyUserInfo = gson.fromJson(object.toString(), JYUserInfo.class);
                    JYUserInfos.add(jyUserInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        return JYUserInfos;
    }

    public static UserInfo getIMUserInfo(JSONObject obj) {

        JSONObject result = JSONUtils.getJSONObject(obj, "result", obj);

        // Fields are read by hand into the IM library's UserInfo, with empty-string defaults. The
        // avatar string is passed through Uri.parse.
        String userId = JSONUtils.getString(result, "_id", "");
        String name = JSONUtils.getString(result, "name", "");
        String avatar = JSONUtils.getString(result, "avatar", "");

        UserInfo userInfo = new UserInfo(userId, name, Uri.parse(avatar));

        return userInfo;
    }

    public static Group getIMGroupInfo(JSONObject obj) {

        JSONObject result = JSONUtils.getJSONObject(obj, "result", obj);

        String partyId = JSONUtils.getString(result, "_id", "");
        String title = JSONUtils.getString(result, "title", "");

        // Every group gets this fixed avatar URL; the response supplies only the id and the title.
        String avatar = "http://img.example/default/zz_avatar_group.png";

        Group group = new Group(partyId, title, Uri.parse(avatar));

        return group;
    }

    public static ArrayList<MyMeetBean> getMeetBean(JSONObject obj) {

        ArrayList<MyMeetBean> myMeetBeans = new ArrayList<>();

        Gson gson = new Gson();

        try {
            JSONObject result = JSONUtils.getJSONObject(obj, "result", obj);

            JSONArray data = JSONUtils.getJSONArray(result, "data", null);

            // The list stays empty when "data" is missing. A bad element ends the loop, keeping
            // the earlier meets.
            if (data != null) {

                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    MyMeetBean myMeetBean = gson.fromJson(object.toString(), MyMeetBean.class);
                    myMeetBeans.add(myMeetBean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return myMeetBeans;
    }

    public static ArrayList<CommentInfoBean> getCommentList(JSONObject obj) {

        ArrayList<CommentInfoBean> commentInfoBeans = new ArrayList<>();

        Gson gson = new Gson();

        JSONObject result = JSONUtils.getJSONObject(obj, "result", obj);
        // Comments come from "data" inside "result", or from the top level when there is no
        // "result".
        JSONArray data = JSONUtils.getJSONArray(result, "data", null);

        if (data != null) {

            try {

                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);

                    CommentInfoBean commentInfoBean = gson.fromJson(object.toString(), CommentInfoBean.class);

                    commentInfoBeans.add(commentInfoBean);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return commentInfoBeans;
    }

    /**
     * Takes the raw response text rather than a JSONObject, so the parsing to JSONObject happens
     * here.
     */
    public static String getImageUrl(String obj) {

        // url stays null when the string is not valid JSON. Otherwise it holds "url" from "result"
        // (or from the top level), with "" as the default.
        String url = null;

        try {
            JSONObject jsonObject = new JSONObject(obj);
            JSONObject result = JSONUtils.getJSONObject(jsonObject, "result", jsonObject);
            url = JSONUtils.getString(result, "url", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Flattens a province-to-city tree into one LocationBean per city, each tagged with its
     * province. Example: two provinces with 3 and 2 cities give 5 beans in array order, and a
     * province without a "city" array adds none.
     */
    public static ArrayList<LocationBean> getAllCities(JSONObject obj) {

        ArrayList<LocationBean> locationBeans = new ArrayList<>();

        JSONArray result = JSONUtils.getJSONArray(obj, "result", null);

        if (result != null) {

            try {
                for (int i = 0; i < result.length(); i++) {

                    JSONObject object = result.getJSONObject(i);

                    String province = JSONUtils.getString(object, "province", "");

                    JSONArray cities = JSONUtils.getJSONArray(object, "city", null);

                    if (cities != null) {

                        for (int j = 0; j < cities.length(); j++) {
                            JSONObject city = cities.getJSONObject(j);
                            LocationBean locationBean = new LocationBean();

                            locationBean.setProvince(province);

                            locationBean.setCity(JSONUtils.getString(city, "cityName", ""));
                            JSONObject coordinate = JSONUtils.getJSONObject(city, "coordinate", null);
                            // The coordinate's "x" becomes the longitude and "y" the latitude,
                            // each defaulting to 0.
                            locationBean.setLng(JSONUtils.getDouble(coordinate, "x", 0d));
                            locationBean.setLat(JSONUtils.getDouble(coordinate, "y", 0d));

                            locationBeans.add(locationBean);

                        }

                    }

                }
            } catch (JSONException e) {
                // One bad element ends the whole parse, so only the cities before it are returned.
                e.printStackTrace();
            }
        }

        return locationBeans;
    }

    public static ArrayList<MeetDetailBean> getCurrentMeets(JSONObject obj) {

        JSONArray result = JSONUtils.getJSONArray(obj, "result", null);

        // Returns null, not an empty list, when "result" is not an array, so callers can tell
        // missing data from an empty list. Elements that fail are skipped one by one.
        ArrayList<MeetDetailBean> meetDetailBeans = null;
        if (result != null) {
            Gson gson = new Gson();
            meetDetailBeans = new ArrayList<>();

            for (int i = 0; i < result.length(); i++) {
                try {
                    JSONObject object = result.getJSONObject(i);
                    MeetDetailBean meetDetailBean = gson.fromJson(object.toString(), MeetDetailBean.class);
                    meetDetailBeans.add(meetDetailBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return meetDetailBeans;
    }

    public static ArrayList<PartyDetailBean> getCurrentParties(JSONObject obj) {

        JSONArray result = JSONUtils.getJSONArray(obj, "result", null);

        // Keeps the same contract as getCurrentMeets: null when there is no "result" array, and
        // each failing element is skipped alone.
        ArrayList<PartyDetailBean> partyDetailBeans = null;

        if (result != null) {
            Gson gson = new Gson();
            partyDetailBeans = new ArrayList<>();

            for (int i = 0; i < result.length(); i++) {

                try {
                    JSONObject object = result.getJSONObject(i);
                    PartyDetailBean partyDetailBean = gson.fromJson(object.toString(), PartyDetailBean.class);
                    partyDetailBeans.add(partyDetailBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        return partyDetailBeans;
    }
}
