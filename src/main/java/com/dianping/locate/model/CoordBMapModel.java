package com.dianping.locate.model;

/**
 * A CoordModel whose constructor fixes the first super argument at 3.
 */
public class CoordBMapModel extends CoordModel {

    public CoordBMapModel(double latitude, double longitude, int accuracy, long elapse) {
        super(3, latitude, longitude, accuracy, elapse);
    }
}
