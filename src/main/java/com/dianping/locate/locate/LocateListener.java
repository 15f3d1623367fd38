/*
 * Callback that receives a locator's collected coordinate results.
 */
package com.dianping.locate.locate;

import com.dianping.locate.model.CoordModel;

import java.util.List;

public interface LocateListener {
    void onLocateFinish(List<CoordModel> results);
}
