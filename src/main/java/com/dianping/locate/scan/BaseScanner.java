/*
 * Base for synchronous scanners: scan clears old results and error, times the subclass's
 * onStartScan, and logs any error. It can also run as a Callable, which returns the filled list.
 */
package com.dianping.locate.scan;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dianping.locate.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public abstract class BaseScanner<T> implements Callable<List<T>>, Scanner {
    protected final Context mContext;
    protected final List<T> mResultList = new ArrayList<>();
    protected String mErrorMsg = "";
    protected long mElapse;

    public BaseScanner(Context context) {
        this.mContext = context;
    }

    @Override
    public List<T> call() throws Exception {
        scan();
        // The same list object is returned each time, and the next scan clears it.
        return mResultList;
    }

    @Override
    public void scan() {
        // Clearing first means a scan never keeps results or errors from an earlier run.
        stopScan();
        startScan();

        // This works only because onStartScan finishes within startScan, so the difference covers
        // the whole scan.
        calculateElapse();

        if (!TextUtils.isEmpty(mErrorMsg)) {
            LogUtil.w(mErrorMsg);
        }
    }

    private void startScan() {
        LogUtil.d("");
        mElapse = SystemClock.elapsedRealtime();
        onStartScan();
    }

    private void stopScan() {
        LogUtil.d("");
        mResultList.clear();
        mErrorMsg = "";
        onStopScan();
    }

    protected abstract void onStartScan();

    protected abstract void onStopScan();

    private void calculateElapse() {
        mElapse = SystemClock.elapsedRealtime() - mElapse;
    }
}
