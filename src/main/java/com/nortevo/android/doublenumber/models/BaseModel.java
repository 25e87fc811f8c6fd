package com.nortevo.android.doublenumber.models;

import java.io.Serializable;

/**
 * Base of every request and reply model; Serializable, because replies are stored in the SQLite
 * cache.
 */
public class BaseModel implements Serializable {

    /**
     * A mandatory model is always fetched from the server, never from the cache.
     */
    public boolean isMandatory() {
        return false;
    }
}
