package com.dianping.locate.locate;

/**
 * In BaseLocator, locate stops any earlier request before starting a new one.
 */
public interface Locator {

    /**
     * Start locating.
     */
    void locate(LocateListener listener);

    /**
     * Stop locating.
     */
    void stop();
}
