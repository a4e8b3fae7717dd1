/*
 * Pairs a type string with a long count that starts at zero.
 */
package com.galnozo.fpjava;

class DebugDataType {
    
    long count;
    String type;
    
    public DebugDataType(String type) {
        this.type = type;
    }
}
