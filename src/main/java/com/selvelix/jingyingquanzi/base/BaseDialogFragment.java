/*
 * DialogFragment base that supplies a TAG from the subclass's simple name.
 */
package com.selvelix.jingyingquanzi.base;

import android.support.v4.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {

    protected String TAG = getClass().getSimpleName();
}
