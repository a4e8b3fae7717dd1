/*
 * Validates one data value for a resource, screen and element, returning a result or throwing
 * fpException.
 */
package com.galnozo.fpjava;

import com.galnozo.fpjava.al.result;

public interface ValidationAgent {
    result validate(String resource, String screenid, String elementid,
            String data) throws fpException;
}
