/*
 * Tests that build GlobalValue with new rather than getInstance. The first test reads the defaults
 * of a fresh instance. The second writes through one instance and reads through another, so it
 * passes only if the setters store the values and the constructor loads them back.
 */
package com.selvelix.jingyingquanzi.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The signed-in user and the notification switch outlive the process (a new GlobalValue reads them back). */
@RunWith(RobolectricTestRunner.class)
public class GlobalValueTest {

    @Test
    public void freshInstallIsSignedOutWithNotificationsOn() {
        GlobalValue fresh = new GlobalValue();
        assertFalse(fresh.getLoginBean().isLogin());
        assertTrue(fresh.isNotificate());
        // The unset latitude is Double.MIN_VALUE, the smallest positive double, not 0. With a
        // delta of 0, that exact value is required.
        assertEquals(Double.MIN_VALUE, fresh.getLat(), 0);
        assertTrue(fresh.getExpertiseBeans().isEmpty());
    }

    @Test
    public void storedLoginAndSwitchSurviveARestart() {
        // The phone and the hash are plain fixture values that must come back unchanged. The
        // password field is given an already-hashed string, as the app stores it.
        GlobalValue before = new GlobalValue();
        before.getLoginBean().setIsLogin(true);
        before.getLoginBean().setPhone("13800000000");
        before.getLoginBean().setPassword("e14fcd72fc01736928c70c08a0328de5");
        before.setIsNotificate(false);

        GlobalValue after = new GlobalValue();
        assertTrue(after.getLoginBean().isLogin());
        assertEquals("13800000000", after.getLoginBean().getPhone());
        assertEquals("e14fcd72fc01736928c70c08a0328de5", after.getLoginBean().getPassword());
        assertFalse(after.isNotificate());
    }
}
