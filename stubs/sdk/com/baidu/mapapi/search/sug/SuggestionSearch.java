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
            {"天安门广场", "北京市", 39.903740, 116.397827},
            {"北京三里屯太古里", "北京市", 39.933890, 116.454150},
            {"国家图书馆", "北京市", 39.943180, 116.323480},
            {"中关村创业大街", "北京市", 39.983250, 116.307530},
            {"上海外滩", "上海市", 31.240010, 121.490270},
            {"上海环球金融中心", "上海市", 31.234470, 121.507750},
            {"上海新天地", "上海市", 31.219570, 121.475710},
            {"广州地铁3号线", "", 23.106430, 113.324520}, // a suggestion without a city (the app leaves it out)
            {"广州塔", "广州市", 23.106430, 113.324520},
            {"广州天河城", "广州市", 23.132030, 113.322470},
            {"深圳市民中心", "深圳市", 22.543220, 114.059540},
            {"深圳湾公园", "深圳市", 22.506380, 113.949520},
            {"杭州西湖", "杭州市", 30.242850, 120.150460},
            {"成都太古里", "成都市", 30.654090, 104.083410},
            {"武汉黄鹤楼", "武汉市", 30.544640, 114.302610},
            {"南京新街口", "南京市", 32.041530, 118.784560},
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
        // Matches only this fixed table, by name and city substrings in table order, unlike the
        // Baidu SDK, which asks Baidu's online search service; an empty keyword matches every
        // place.
        for (Object[] place : PLACES) {
            String name = (String) place[0];
            String city = (String) place[1];
            if (name.contains(option.keyword) && (option.city == null || city.contains(option.city))) {
                found.add(new SuggestionResult.SuggestionInfo(name, city, (Double) place[2], (Double) place[3]));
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
