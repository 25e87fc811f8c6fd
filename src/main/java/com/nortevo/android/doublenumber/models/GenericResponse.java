/*
 * Reply model whose only content is a status text, read through getStatus.
 */
package com.nortevo.android.doublenumber.models;

public class GenericResponse extends BaseModel {
    private String status;

    public String getStatus() {
        return status;
    }
}
