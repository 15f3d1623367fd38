/*
 * Gathers cell-tower, Wi-Fi and coordinate data into one map of strings and delivers it to
 * listeners on the main thread. requestGeoParams starts a fresh HandlerThread whose handler runs
 * the scans, each bounded by a 200 ms wait, then asks every locator to locate with this object as
 * the callback. Each onLocateFinish adds coordinates and counts one finished locator; when all
 * have reported, onLocateEnd formats the lists into mGeoParams, tears down the worker thread and
 * posts a copy to the main handler. mLock guards the worker thread and its handler, which both
 * cancelRequest and completion clear.
 */
package com.dianping.locate.geo;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dianping.locate.locate.GpsLocator;
import com.dianping.locate.locate.LocateListener;
import com.dianping.locate.locate.Locator;
import com.dianping.locate.locate.NetworkLocator;
import com.dianping.locate.model.CellModel;
import com.dianping.locate.model.CoordModel;
import com.dianping.locate.model.WifiModel;
import com.dianping.locate.scan.CellScanner;
import com.dianping.locate.scan.WifiScanner;
import com.dianping.locate.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class GeoServiceImpl implements GeoService, LocateListener {
    /**
     * Keys of the map passed to listeners; each maps to a string built from the matching list in
     * onLocateEnd.
     */
    public static final String K_GSM_INFO = "gsmInfo";
    public static final String K_CDMA_INFO = "cdmaInfo";
    public static final String K_WIFI_INFO = "wifiInfo";
    public static final String K_COORD_GPS = "coordGps";
    public static final String K_COORD_NETWORK = "coordNetwork";

    /**
     * Created by the first getInstance call, whose Context is the one kept; later Context
     * arguments are ignored.
     */
    private static GeoServiceImpl sInstance;

    /**
     * Milliseconds each scan result is awaited; with up to MAX_CELL_SCAN_TIME cell attempts,
     * waiting totals at most 200 + 5 × 200 = 1200 ms before locating starts.
     */
    private static final int SCAN_TIMEOUT = 200;
    private static final int MAX_CELL_SCAN_TIME = 5;

    private static final int MSG_REQUEST_GEO_PARAMS = 1001;
    private static final int MSG_REQUEST_GEO_PARAMS_FINISH = 1002;

    /**
     * Recreated by every request and nulled by clean; the worker compares itself with this field
     * to detect cancellation.
     */
    private HandlerThread mHandlerThread;
    private Handler mWorkHandler;
    private Handler mMainHandler;

    
    private final Map<String, String> mGeoParams = new HashMap<String, String>();
    private final List<GeoListener> mListenerList = new ArrayList<GeoListener>();
    private final List<Locator> mLocatorList = new ArrayList<Locator>();
    /**
     * Counts locators that have reported since clearData; compared with mLocatorList.size() in
     * checkLocateEnd.
     */
    private int mLocateEndCount = 0;
    /**
     * Set while a request runs so repeat calls are ignored; clean resets it.
     */
    private boolean mIsLocating = false;

    private final List<CellModel> mCellList = new ArrayList<CellModel>();
    private final List<WifiModel> mWifiList = new ArrayList<WifiModel>();
    private final List<CoordModel> mCoordList = new ArrayList<CoordModel>();
    private final Object mLock = new Object();

    private Context mContext;

    private GeoServiceImpl(Context context) {
        mContext = context;

        // Locators are asked in this order, and their count of two is how many onLocateFinish
        // calls end a request.
        mLocatorList.add(new GpsLocator(context));
        mLocatorList.add(new NetworkLocator(context));

        // Bound to the main looper so listener callbacks run on the main thread regardless of
        // which thread finishes locating.
        mMainHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_REQUEST_GEO_PARAMS_FINISH:
                    notifyListeners((Map<String, String>) msg.obj);
                    break;
                }
            }
        };
    }

    public static GeoServiceImpl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GeoServiceImpl(context);
        }
        return sInstance;
    }

    public boolean addListener(GeoListener listener) {
        return addListener(listener, false);
    }

    /**
     * ArrayList.add returns true, so the result is true whichever flag is given; a listener added
     * twice is notified twice.
     */
    public boolean addListener(GeoListener listener, boolean immediateRequest) {
        boolean success = mListenerList.add(listener);
        if (immediateRequest) {
            requestGeoParams();
        }
        return success || immediateRequest;//任意一个为true则满足条件
    }

    public boolean removeListener(GeoListener listener) {
        return mListenerList.remove(listener);
    }

    public void requestGeoParams() {
        // A call during a running request is dropped; listeners added meanwhile still get that
        // request's result.
        if (mIsLocating) return;

        mIsLocating = true;

        // Clearing before the worker starts keeps data of the previous request out of this one.
        clearData();

        synchronized (mLock) {
            // Each request gets its own thread, so the identity check in onRequestGeoParams can
            // tell a cancelled run from the current one.
            mHandlerThread = new HandlerThread("GeoThread");
            mHandlerThread.start();
            mWorkHandler = new Handler(mHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message message) {
                    switch (message.what) {
                    case MSG_REQUEST_GEO_PARAMS://1001
                        onRequestGeoParams();
                        break;
                    }
                }
            };
            mWorkHandler.sendEmptyMessage(MSG_REQUEST_GEO_PARAMS);
        }
    }

    public void cancelRequest() {
        clean();
        // Locators are stopped after the worker is torn down; a scan already running still
        // finishes but then sees the changed thread and skips locating.
        for (Locator locator : mLocatorList) {
            locator.stop();
        }
    }

    /**
     * Returns the live list, not a copy; the next request clears and refills it.
     */
    public List<CellModel> getCellList() {
        return mCellList;
    }

    public List<WifiModel> getWifiList() {
        return mWifiList;
    }

	public void onLocateFinish(List<CoordModel> resultList) {
        mCoordList.addAll(resultList);
        checkLocateEnd();
	}

    /**
     * Scanning blocks until it finishes or times out, so locating always starts after the scan
     * lists are filled, unless the request was cancelled meanwhile.
     */
    private void onRequestGeoParams() {
        scan();
        synchronized (mLock) {
            if (mHandlerThread != Thread.currentThread()) return; // cancelled while scanning
        }
        locate();
    }

    private void scan() {
        // The pool runs the blocking scanners so each can be awaited with a timeout; shutdown
        // accepts no new tasks but lets timed-out scans run on.
        ExecutorService exec = Executors.newFixedThreadPool(10);
        wifiScan(exec);
        cellScan(exec);
        exec.shutdown();
    }

    private void cellScan(ExecutorService exec) {
    	// Retries only while the scan yields null, fails or times out; the first non-null list,
    	// even an empty one, ends the loop. Example: two timeouts then a list means three tasks
    	// submitted and up to 600 ms spent waiting.
    	for (int i = 1 ; i <= MAX_CELL_SCAN_TIME ;i++) {//5
    		LogUtil.d("cell scan time: " + i + "/" + MAX_CELL_SCAN_TIME);
        	FutureTask<List<CellModel>> task = new FutureTask<List<CellModel>>(new CellScanner(mContext));
            exec.submit(task);//提交执行任务
            try {
            	List<CellModel> cellList = task.get(SCAN_TIMEOUT, TimeUnit.MILLISECONDS);//200
            	if (cellList != null) {
            		mCellList.addAll(cellList);
            		return;//为空就循环5次，不为空就返回
            	}
            } catch (InterruptedException e) {
                LogUtil.e(e.toString());
            } catch (ExecutionException e) {
                LogUtil.e(e.toString());
            } catch (TimeoutException e) {
                LogUtil.e(e.toString());
            }
    	}
    }

    private void wifiScan(ExecutorService exec) {
    	FutureTask<List<WifiModel>> task = new FutureTask<List<WifiModel>>(new WifiScanner(mContext));//FutureTask可用于提交给Executor执行。
        exec.submit(task);//Executor执行者执行任务
        try {
        	// A single attempt: on null, failure or timeout the Wi-Fi list stays empty for this
        	// request.
        	List<WifiModel> wifiList = task.get(SCAN_TIMEOUT, TimeUnit.MILLISECONDS);
        	if (wifiList != null) {
        		mWifiList.addAll(wifiList);
        	}
        } catch (InterruptedException e) {
            LogUtil.e(e.toString());
        } catch (ExecutionException e) {
            LogUtil.e(e.toString());
        } catch (TimeoutException e) {
            LogUtil.e(e.toString());
        }    	
    }

    private void locate() {
        for (Locator locator : mLocatorList) {
            locator.locate(this);
        }
    }

    /**
     * Synchronized so reports arriving together each count once; with two locators the second
     * report triggers onLocateEnd.
     */
    private synchronized void checkLocateEnd() {
        mLocateEndCount++;
        if (mLocateEndCount >= mLocatorList.size()) {
            onLocateEnd();
        }
    }

    private void clearData() {
        mGeoParams.clear();
        mCellList.clear();
        mWifiList.clear();
        mCoordList.clear();
        // Resetting the count lets the next request end only after another full round of reports.
        mLocateEndCount = 0;
    }

    private void onLocateEnd() {
        // GSM and CDMA strings are both built from the same cell list; CellModel decides which
        // entries go into each.
        mGeoParams.put(K_GSM_INFO, CellModel.listToGsmString(mCellList));
        mGeoParams.put(K_CDMA_INFO, CellModel.listToCdmaString(mCellList));
        mGeoParams.put(K_WIFI_INFO, WifiModel.listToString(mWifiList));
        mGeoParams.put(K_COORD_GPS, CoordModel.listToGpsString(mCoordList));
        mGeoParams.put(K_COORD_NETWORK, CoordModel.listToNetworkString(mCoordList));
        // clean runs before posting, so mIsLocating is already false when listeners run and they
        // may request again; they get a copy, which a new request does not clear.
        clean();
        mMainHandler.obtainMessage(MSG_REQUEST_GEO_PARAMS_FINISH, new HashMap<String, String>(mGeoParams)).sendToTarget();
    }

    private void clean() {
        synchronized (mLock) {
            if (mWorkHandler != null) {
                // Drops the start message if the worker has not taken it yet, so a cancelled
                // request never begins scanning.
                mWorkHandler.removeMessages(MSG_REQUEST_GEO_PARAMS);
                mWorkHandler = null;
            }
            if (mHandlerThread != null) {
                // quit stops the looper after the message in progress, so a blocking scan already
                // running is not interrupted.
                mHandlerThread.quit();
                mHandlerThread = null;
            }
        }
        mIsLocating = false;
    }

    private void notifyListeners(Map<String, String> params) {
        // Runs on the main thread via mMainHandler; every listener receives the same copied map.
        for (GeoListener listener : mListenerList ) {
            listener.onRequestGeoParamsFinish(params);
        }
    }
}
