package com.dianping.locate.model;

/**
 * A CellModel whose constructor fixes the first super argument at 0.
 */
public class CellWcdmaModel extends CellModel {

    public CellWcdmaModel(int mcc, int mnc, int cid, int lac, int signal) {
        super(0, mcc, mnc, cid, lac, signal);
    }
}
