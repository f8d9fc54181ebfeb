package com.meldabex.insights.http.utils;

import java.io.Serializable;

/**
 * Progress utility class that contains the various attributes used to describe the progress.
 */


public class ProgressData implements Serializable {


    /**
     * serialVersion id
     */
    private static final long serialVersionUID = 5049956902177153269L;
    private boolean complete;
    private long bytesTotal;
    private long bytesComplete;

    /**
     * Sets the number of bytes completed so far.
     *
     * @param bytesComplete the bytes complete
     */
    public void setBytesComplete(long bytesComplete) {
        this.bytesComplete = bytesComplete;
    }

    /**
     * Sets complete.
     *
     * @param complete the complete
     */
    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    /**
     * Sets the total number of bytes to be consumed.
     *
     * @param bytesTotal the bytes total
     */
    public void setBytesTotal(long bytesTotal) {
        this.bytesTotal = bytesTotal;
    }
}
