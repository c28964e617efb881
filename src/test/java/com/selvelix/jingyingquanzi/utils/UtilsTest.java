/*
 * Checks the Utils helpers against fixed values: the MD5 hex of a password, the round trip of a
 * party time between local "yyyy-MM-dd HH:mm" text and the server's UTC form, and the past/future
 * time checks. It also checks JSONUtils getters falling back to their defaults. The default time
 * zone is set to Asia/Shanghai before each test and restored after it.
 */
package com.selvelix.jingyingquanzi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** MD5 for passwords, the time helpers in the server's format, and JSONUtils' defaults. */
public class UtilsTest {

    /**
     * The zone that was in effect before the test, put back in restore so later tests in the same
     * JVM keep their own zone.
     */
    private TimeZone saved;

    @Before
    public void chinaTime() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(saved);
    }

    /**
     * Formats an instant in the current default zone (Shanghai here), in the local form that
     * formatTime and isTimeCorrent take as input.
     */
    private static String local(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(millis));
    }

    @Test
    public void md5IsLowercaseHex() {
        // The expected value is all lowercase hex digits, 32 of them.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Utils.getMD5("123456"));
    }

    @Test
    public void partyTimeGoesToServerInUtcAndComesBackLocal() {
        // Shanghai is UTC+8, so local 19:30 on 2027-01-05 goes out as 11:30Z. translateTime,
        // getDate and getTime turn it back into local text.
        String server = Utils.formatTime("2027-01-05 19:30");
        assertEquals("2027-01-05T11:30:00.000Z", server);
        assertEquals("2027-01-05 19:30", Utils.translateTime(server));
        assertEquals("2027-01-05", Utils.getDate(server));
        assertEquals("19:30", Utils.getTime(server));
    }

    @Test
    public void translateTimePassesNonTimeThrough() {
        // Text that does not parse as a time comes back unchanged, and null stays null.
        assertEquals("朝阳区三里屯", Utils.translateTime("朝阳区三里屯"));
        assertNull(Utils.translateTime(null));
    }

    @Test
    public void partyStartsOnceItsTimeIsPast() {
        long now = System.currentTimeMillis();
        // One hour in the past counts as started. Two hours ahead does not, and unparsable text
        // also counts as not started.
        assertTrue(Utils.isPartyStart(Utils.formatTime(local(now - 60 * 60 * 1000))));
        assertFalse(Utils.isPartyStart(Utils.formatTime(local(now + 2 * 60 * 60 * 1000))));
        assertFalse(Utils.isPartyStart("not a time"));
    }

    @Test
    public void newPartyTimeMustBeAnHourAhead() {
        long now = System.currentTimeMillis();
        // Two hours ahead passes, while 30 minutes ahead fails the one-hour rule. A date with no
        // time part also fails.
        assertTrue(Utils.isTimeCorrent(local(now + 2 * 60 * 60 * 1000)));
        assertFalse(Utils.isTimeCorrent(local(now + 30 * 60 * 1000)));
        assertFalse(Utils.isTimeCorrent("2027-01-05 "));
    }

    @Test
    public void jsonGettersFallBackToDefaults() throws Exception {
        // A null "msg", a missing "errorCode", a null object and a "data" that is an object rather
        // than an array each give back the default passed in.
        JSONObject obj = new JSONObject("{\"msg\":null,\"error\":false,\"data\":{\"_id\":\"m1\"}}");
        assertEquals("", JSONUtils.getString(obj, "msg", ""));
        assertEquals(7, JSONUtils.getInt(obj, "errorCode", 7));
        assertTrue(JSONUtils.getBoolean((JSONObject) null, "error", true));
        assertNull(JSONUtils.getJSONArray(obj, "data", null));
        // the String forms read the raw text a chat message carries as its extra
        String extra = "{\"type\":\"acceptMeet\",\"data\":{\"_id\":\"m1\"}}";
        assertEquals("acceptMeet", JSONUtils.getString(extra, "type", ""));
        assertEquals("m1", JSONUtils.getString(JSONUtils.getJSONObject(extra, "data", null), "_id", ""));
        assertNull(JSONUtils.getJSONObject((String) null, "data", null));
        // Text that is not JSON yields the default "" instead of throwing.
        assertEquals("", JSONUtils.getString("not json", "type", ""));
    }
}
