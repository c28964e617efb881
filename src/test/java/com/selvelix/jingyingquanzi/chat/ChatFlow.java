package com.selvelix.jingyingquanzi.chat;

import static org.junit.Assert.assertTrue;

import com.selvelix.jingyingquanzi.activity.LoginActivity;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.support.Members;
import com.selvelix.jingyingquanzi.support.Screens;
import com.selvelix.jingyingquanzi.support.StubBackend;

import org.robolectric.Robolectric;

/** Steps the chat tests add to support/: their member, and signing in on the sign-in screen itself. */
final class ChatFlow {

    /** Signs a new member up on the server (outside the app). */
    static void signUp(String phone) {
        Members.signUp(phone, "测试" + phone.substring(7), "123456");
    }

    /** Signs in through the sign-in screen, which also connects the chat. */
    static void signIn(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screens.submitLogin(login, phone, Members.password(phone));
        assertTrue("signed in", StubBackend.waitFor(() -> GlobalValue.getInstance().getLoginBean().isLogin(), 30_000));
    }
}
