package com.dianping.locate.model;

/**
 * A CoordModel whose constructor fixes the first super argument at 1.
 */
public class CoordNetModel extends CoordModel {

    public CoordNetModel(double latitude, double longitude, int accuracy, long elapse) {
        super(1, latitude, longitude, accuracy, elapse);
    }
}
