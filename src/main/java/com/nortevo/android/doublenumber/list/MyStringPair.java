package com.nortevo.android.doublenumber.list;

/**
 * One row of the block list: its delete box, the phone number and the block type.
 */
public class MyStringPair {
    public boolean checked;
    public String phone;
    public String type;

    public MyStringPair(boolean checked, String phone, String type) {
        this.checked = checked;
        this.phone = phone;
        this.type = type;
    }
}
