// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.sug.SuggestionSearch): finds the places of a small
// list shipped here whose names contain the keyword (and whose city contains the option's city, when given),
// and answers through the listener on the main thread.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
    private static final Object[][] PLACES = {
            {"天安门广场", "北京市", "东城区", 39.903740, 116.397827},
            {"北京三里屯太古里", "北京市", "朝阳区", 39.933890, 116.454150},
            {"国家图书馆", "北京市", "海淀区", 39.943180, 116.323480},
            {"中关村创业大街", "北京市", "海淀区", 39.983250, 116.307530},
            {"上海外滩", "上海市", "黄浦区", 31.240010, 121.490270},
            {"上海环球金融中心", "上海市", "浦东新区", 31.234470, 121.507750},
            {"上海新天地", "上海市", "黄浦区", 31.219570, 121.475710},
            {"广州塔", "广州市", "海珠区", 23.106430, 113.324520},
            {"广州天河城", "广州市", "天河区", 23.132030, 113.322470},
            {"深圳市民中心", "深圳市", "福田区", 22.543220, 114.059540},
            {"深圳湾公园", "深圳市", "南山区", 22.506380, 113.949520},
            {"杭州西湖", "杭州市", "西湖区", 30.242850, 120.150460},
            {"成都太古里", "成都市", "锦江区", 30.654090, 104.083410},
            {"武汉黄鹤楼", "武汉市", "武昌区", 30.544640, 114.302610},
            {"南京新街口", "南京市", "秦淮区", 32.041530, 118.784560},
    };

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (option == null || option.keyword == null) {
            return false;
        }
        final List<SuggestionResult.SuggestionInfo> found = new ArrayList<>();
        for (Object[] place : PLACES) {
            String name = (String) place[0];
            String city = (String) place[1];
            if (name.contains(option.keyword) && (option.city == null || city.contains(option.city))) {
                found.add(new SuggestionResult.SuggestionInfo(name, city, (String) place[2], (Double) place[3], (Double) place[4]));
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetSuggestionResult(new SuggestionResult(found));
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
