// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.sug.SuggestionResult): the places a search found.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class SuggestionResult {
    private final List<SuggestionInfo> allSuggestions;

    SuggestionResult(List<SuggestionInfo> allSuggestions) {
        this.allSuggestions = allSuggestions;
    }

    public List<SuggestionInfo> getAllSuggestions() {
        return allSuggestions;
    }

    /**
     * Keeps only key, city and pt; the Baidu SDK's SuggestionInfo also has district and uid.
     */
    public static class SuggestionInfo {
        public String key;
        public String city;
        public LatLng pt;

        SuggestionInfo(String key, String city, double latitude, double longitude) {
            this.key = key;
            this.city = city;
            this.pt = new LatLng(latitude, longitude);
        }
    }
}
