/*
 * Base list adapter that keeps the context and a LayoutInflater made from it, for subclasses to
 * inflate rows.
 */
package com.selvelix.jingyingquanzi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

public abstract class BaseAppAdapter extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;

    public BaseAppAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }
}
