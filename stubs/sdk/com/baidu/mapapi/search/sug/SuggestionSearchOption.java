// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.sug.SuggestionSearchOption): what a place search asks for.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;

public class SuggestionSearchOption {
    String keyword;
    String city;

    public SuggestionSearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public SuggestionSearchOption city(String city) {
        this.city = city;
        return this;
    }

    // The stand-in does not rank places by distance.
    public SuggestionSearchOption location(LatLng location) {
        return this;
    }
}
