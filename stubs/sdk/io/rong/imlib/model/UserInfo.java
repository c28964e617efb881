// Stand-in for the Rong IM SDK (io.rong.imlib.model.UserInfo): a chat user's id, name and portrait (the stand-in reads the id and name).
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {
    private final String userId;
    private final String name;

    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
