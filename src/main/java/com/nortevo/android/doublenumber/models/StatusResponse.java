/*
 * Holds one status record as plain string and integer fields, each with a getter that returns it
 * and a setter that stores its argument unchanged, with no validation or conversion. The only
 * other behavior is isMandatory, overridden from BaseModel to return true. Calls may come in any
 * order.
 */
package com.nortevo.android.doublenumber.models;

public class StatusResponse extends BaseModel {
    /**
     * The dates and times are kept as raw strings and never parsed here, so any format rules
     * belong to whoever fills them. Unset strings stay null.
     */
    private String expiry_date,subscriber_status, status, telconum, virtualnum, StartTimeOfDay, EndTimeOfDay;
    /**
     * These default to 0, so a getter returning 0 cannot tell an unset field from an explicit
     * zero.
     */
    private int numeric,billtries,mcn,numtype,region,telcotype;

    @Override
    public boolean isMandatory() {
        return true;
    }

    public String getExpiry_date() {
        return expiry_date;
    }

    public void setExpiry_date(String expiry_date) {
        this.expiry_date = expiry_date;
    }

    public int getNumeric() {
        return numeric;
    }

    public void setNumeric(int numeric) {
        this.numeric = numeric;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSubscriber_status() {
        return subscriber_status;
    }

    public void setSubscriber_status(String subscriber_status) {
        this.subscriber_status = subscriber_status;
    }

    public int getBilltries() {
        return billtries;
    }

    public void setBilltries(int billtries) {
        this.billtries = billtries;
    }

    public int getMcn() {
        return mcn;
    }

    public void setMcn(int mcn) {
        this.mcn = mcn;
    }

    public int getNumtype() {
        return numtype;
    }

    public void setNumtype(int numtype) {
        this.numtype = numtype;
    }

    public int getRegion() {
        return region;
    }

    public void setRegion(int region) {
        this.region = region;
    }

    public String getTelconum() {
        return telconum;
    }

    public void setTelconum(String telconum) {
        this.telconum = telconum;
    }

    public int getTelcotype() {
        return telcotype;
    }

    public void setTelcotype(int telcotype) {
        this.telcotype = telcotype;
    }

    public String getVirtualnum() {
        return virtualnum;
    }

    public void setVirtualnum(String virtualnum) {
        this.virtualnum = virtualnum;
    }

    public String getStartTimeOfDay() {
        return StartTimeOfDay;
    }

    /**
     * The field starts with a capital letter and the parameter does not, so the assignment needs
     * no this qualifier.
     */
    public void setStartTimeOfDay(String startTimeOfDay) {
        StartTimeOfDay = startTimeOfDay;
    }

    public String getEndTimeOfDay() {
        return EndTimeOfDay;
    }

    /**
     * Same case-only difference as the start time, so the plain assignment hits the field.
     */
    public void setEndTimeOfDay(String endTimeOfDay) {
        EndTimeOfDay = endTimeOfDay;
    }
}
