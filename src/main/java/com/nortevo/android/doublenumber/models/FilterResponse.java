/*
 * Reply model holding a status string and an array of BlockResponse entries, exposed through plain
 * getters and setters.
 */
package com.nortevo.android.doublenumber.models;

public class FilterResponse extends BaseModel {
    private BlockResponse[] call_filters;
    private String status;


    public BlockResponse[] getCall_filters() {
        return call_filters;
    }

    public void setCall_filters(BlockResponse[] call_filters) {
        this.call_filters = call_filters;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


}
