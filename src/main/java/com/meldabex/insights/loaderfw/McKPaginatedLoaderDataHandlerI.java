package com.meldabex.insights.loaderfw;

public interface McKPaginatedLoaderDataHandlerI<T> extends McKLoaderDataHandlerI<T> {
    /**
     * Set the previous results of the loader, used in case the caller needs to append the new data
     * to the previous result.
     *
     * @param previousResults the previously loaded results
     */
    void setPreviousResults(T previousResults);
}
