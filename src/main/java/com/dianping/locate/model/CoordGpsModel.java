package com.dianping.locate.model;

/**
 * A CoordModel whose constructor fixes the first super argument at 0.
 */
public class CoordGpsModel extends CoordModel {

    public CoordGpsModel(double latitude, double longitude, int accuracy, long elapse) {
        super(0, latitude, longitude, accuracy, elapse);
    }
}
