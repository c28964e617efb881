// Stand-in for the Rong IM SDK (io.rong.imlib.model.Group): a group chat's id, name and portrait (nothing here reads them).
package io.rong.imlib.model;

import android.net.Uri;

public class Group {
    public Group(String id, String name, Uri portraitUri) {
    }
}
