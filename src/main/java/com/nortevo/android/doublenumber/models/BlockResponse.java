package com.nortevo.android.doublenumber.models;

/**
 * One entry of the block list in a FilterResponse.
 */
public class BlockResponse extends BaseModel {
    private String phone, type;

    public String getPhone() {
        return phone;
    }

    public String getType() {
        return type;
    }
}
