package com.meldabex.insights.http.utils;

/**
 * Parent Response wrapper to hold the result code and error as well
 */
public class ResponseWrapper {

    private ResultCode resultCode = ResultCode.FAILURE;
    private Exception error;
    private Object payload;

    /**
     * Gets exception specific to the error.
     *
     * @return the exception
     */
    public Exception getException() {
        return error;
    }

    /**
     * Sets result code which will determine the type of result.
     *
     * @param resultCode the result code
     */
    public void setResultCode(ResultCode resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Sets exception specific to the error.
     *
     * @param error the error
     */
    public void setException(Exception error) {
        this.error = error;
    }

    /**
     * Sets payload Object.
     *
     * @param object the payload
     */
    public void setPayload(Object object) {
        this.payload = object;
    }

    /**
     * Gets payload as int to be invoked when the payload conatins integer values.
     *
     * @return int value for payload or -1 if payload is not an integer
     */
    public int getPayloadAsInt() {
        if (payload != null && payload instanceof Integer) {
            return (int) payload;
        }
        return -1;
    }

    /**
     * Gets payload as String.
     *
     * @return the payload of type String, or null if payload is not a String
     */
    public String getPayloadAsString() {
        if (payload != null && payload instanceof String) {
            return (String) payload;
        }
        return null;
    }

    /**
     * Gets result code value.
     *
     * @return the result code
     */
    public ResultCode getResultCode() {
        return resultCode;
    }
}
