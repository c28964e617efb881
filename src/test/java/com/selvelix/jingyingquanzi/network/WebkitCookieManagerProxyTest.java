/*
 * Checks that WebkitCookieManagerProxy, built with a null store and ACCEPT_ALL, stores a
 * Set-Cookie header from one URI through put. Through get, it must return that cookie as a Cookie
 * header for another host under the same Domain.
 */
package com.selvelix.jingyingquanzi.network;

import static org.junit.Assert.assertEquals;

import java.net.CookiePolicy;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The session cookie set at one host (Domain=example) reaches the app's other hosts. */
@RunWith(RobolectricTestRunner.class)
public class WebkitCookieManagerProxyTest {

    /**
     * Wraps one Set-Cookie value in the response-header map that put takes.
     */
    private static Map<String, List<String>> setCookie(String value) {
        return Collections.singletonMap("Set-Cookie", Collections.singletonList(value));
    }

    @Test
    public void domainCookieIsSentToSiblingHosts() throws Exception {
        WebkitCookieManagerProxy proxy = new WebkitCookieManagerProxy(null, CookiePolicy.ACCEPT_ALL);
        proxy.put(new URI("http://app.example/app/user/signIn"), setCookie("sid=abc; Domain=example; Path=/"));

        // The target host differs from the one that set the cookie, and it uses https. With no
        // request headers, the reply must carry "sid=abc" without its attributes.
        Map<String, List<String>> sent = proxy.get(new URI("https://jy.app.example/app/user/Impression"), Collections.<String, List<String>>emptyMap());
        assertEquals("sid=abc", sent.get("Cookie").get(0));
    }
}
