/*
 * Fragment base that supplies a TAG from the subclass's simple name.
 */
package com.selvelix.jingyingquanzi.base;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    protected String TAG = getClass().getSimpleName();
}
