/*
 * Service base that supplies a class-name TAG and refuses binding by returning null from onBind.
 */
package com.selvelix.jingyingquanzi.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class BaseService extends Service {

    protected String TAG = getClass().getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
