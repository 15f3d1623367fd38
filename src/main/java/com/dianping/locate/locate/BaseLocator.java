/*
 * Base for locators: locate clears old state, stores the listener, records a start time and calls
 * onStartLocate; a subclass fills mResultList and mErrorMsg and then calls notifyLocateFinish,
 * which hands that same list to the listener. After stop, the listener is null, so a later
 * notifyLocateFinish delivers nothing.
 */
package com.dianping.locate.locate;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dianping.locate.model.CoordModel;
import com.dianping.locate.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseLocator implements Locator {
    protected final Context mContext;
    private LocateListener    mListener;
    protected final List<CoordModel> mResultList = new ArrayList<>();
    protected String mErrorMsg = "";
    protected long mElapse;

    public BaseLocator(Context context) {
        this.mContext = context;
    }

    @Override
    public void locate(LocateListener listener) {
        // This must run before the listener is set, because stopLocate nulls mListener and would
        // drop the new listener.
        stopLocate();
        this.mListener = listener;
        startLocate();
    }

    @Override
    public void stop() {
        stopLocate();
    }

    protected void notifyLocateFinish() {
        calculateElapse();

        if (!TextUtils.isEmpty(mErrorMsg)) {
            LogUtil.w(mErrorMsg);
        }

        if (hasListener()) {
            mListener.onLocateFinish(mResultList);
        }
    }

    private void startLocate() {
        LogUtil.d("");
        mElapse = SystemClock.elapsedRealtime();
        onStartLocate();
    }

    private void stopLocate() {
        LogUtil.d("");
        mListener = null;
        mResultList.clear();
        mErrorMsg = "";

        onStopLocate();
    }

    protected abstract void onStartLocate();

    protected abstract void onStopLocate();

    private void calculateElapse() {
        // mElapse holds the start time until here and then becomes the duration: started at 1000,
        // finished at 1350, it is 350.
        mElapse = SystemClock.elapsedRealtime() - mElapse;
    }

    private boolean hasListener() {
        return mListener != null;
    }
}
