package com.dianping.locate.scan;

/**
 * A task that collects results in a single blocking call.
 */
public interface Scanner {

    /**
     * Start scanning.
     */
    void scan();
}
