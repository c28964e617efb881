/*
 * A java.net.CookieManager whose put and get work on the WebView cookie store instead of its own
 * store, so HttpURLConnection requests and WebView share cookies. put files each Set-Cookie value
 * under its Domain, or under the request URL when it has none. get builds a single Cookie header
 * by looking up the host and each parent domain.
 */
package com.selvelix.jingyingquanzi.network;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 把HttpURLConnection的cookie存入WebView的CookieManager，登录会话在重启后仍然有效
 */
public class WebkitCookieManagerProxy extends CookieManager {

    private android.webkit.CookieManager webkitCookieManager;

    public WebkitCookieManagerProxy(CookieStore store, CookiePolicy cookiePolicy) {
        super(null, cookiePolicy);
        webkitCookieManager = android.webkit.CookieManager.getInstance();
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        // Nothing is stored for a null URI or a null header map.
        if (uri == null || responseHeaders == null) return;
        for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
            // HttpURLConnection header maps hold the status line under a null key, which is
            // skipped before the name test.
            if (header.getKey() == null || !(header.getKey().equalsIgnoreCase("Set-Cookie")
                    || header.getKey().equalsIgnoreCase("Set-Cookie2"))) continue;
            for (String cookie : header.getValue()) {
                webkitCookieManager.setCookie(cookieUrl(uri, cookie), cookie);
            }
        }
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
        Map<String, List<String>> result = new HashMap<String, List<String>>();
        if (uri == null || uri.getHost() == null) return result;
        // 本域名及各级上级域名（带Domain的cookie存在上级域名下）
        StringBuilder cookies = new StringBuilder();
        String host = uri.getHost();
        while (host != null) {
            String cookie = webkitCookieManager.getCookie(uri.getScheme() + "://" + host);
            if (cookie != null && cookie.length() > 0) {
                cookies.append(cookies.length() > 0 ? "; " : "").append(cookie);
            }
            int dot = host.indexOf('.');
            // Each pass drops the leftmost label: host a.b.c is looked up as a.b.c, then b.c, then
            // c. Any cookies found are joined with "; ".
            host = dot < 0 ? null : host.substring(dot + 1);
        }
        // When nothing is found the map stays empty, so no Cookie header is added.
        if (cookies.length() > 0) {
            result.put("Cookie", Collections.singletonList(cookies.toString()));
        }
        return result;
    }

    // 有Domain属性的cookie存在该域名下，否则存在请求地址下
    private static String cookieUrl(URI uri, String cookie) {
        for (String part : cookie.split(";")) {
            part = part.trim();
            if (part.regionMatches(true, 0, "domain=", 0, 7) && part.length() > 7) {
                String domain = part.substring(7);
                return uri.getScheme() + "://" + (domain.startsWith(".") ? domain.substring(1) : domain);
            }
        }
        return uri.toString();
    }
}
