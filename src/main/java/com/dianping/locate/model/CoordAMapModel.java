package com.dianping.locate.model;

/**
 * A CoordModel whose constructor fixes the first super argument at 2.
 */
public class CoordAMapModel extends CoordModel {

    public CoordAMapModel(double latitude, double longitude, int accuracy, long elapse) {
        super(2, latitude, longitude, accuracy, elapse);
    }
}
