/*
 * Reply model carrying a status text and a pin code, exposed only through getters.
 */
package com.nortevo.android.doublenumber.models;

public class RegisterResponse extends BaseModel {
    private String status, pin_code;

    public String getStatus() {
        return status;
    }

    public String getPin_code() {
        return pin_code;
    }
}
