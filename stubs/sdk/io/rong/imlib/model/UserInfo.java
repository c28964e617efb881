// Stand-in for the Rong IM SDK (io.rong.imlib.model.UserInfo): a chat user's id, name and portrait (nothing here reads them).
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {
    public UserInfo(String userId, String name, Uri portraitUri) {
    }
}
