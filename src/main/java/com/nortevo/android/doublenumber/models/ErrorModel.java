package com.nortevo.android.doublenumber.models;

/**
 * Stands in for a reply when a request could not be made: -1 for an exception, -2 for no network.
 */
public class ErrorModel extends BaseModel {
    private int status;
    private String exception;

    public void setStatus(int status) {
        this.status = status;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }
}
