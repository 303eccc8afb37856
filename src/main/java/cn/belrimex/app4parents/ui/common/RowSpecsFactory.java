/*
 * Abstract base that holds a Context for subclasses that build row specs.
 */
package cn.belrimex.app4parents.ui.common;

import android.content.Context;

public abstract class RowSpecsFactory {
    protected Context mContext;

    protected RowSpecsFactory(Context context) {
        mContext = context;
    }
}
