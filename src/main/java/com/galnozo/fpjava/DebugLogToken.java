/*
 * Binds a contributor's class token to one handle: it copies the handle's number and owner class
 * name at construction and forwards the flag, name and event checks to the class token, so
 * settings changed on that class token apply to every token that wraps it.
 */
package com.galnozo.fpjava;

public class DebugLogToken {

    private DebugLogClassToken classToken;
    
    private int handleNumber;
    
    private String handleOwnerClass;
    
    /**
     * The handle number is copied as an int, so a later setHandleNumber on the handle does not
     * change this token.
     */
    public DebugLogToken(DebugLogClassToken dlct, DebugLogHandle dlh) {
        classToken = dlct;
        handleNumber = dlh.getHandleNumber();
        handleOwnerClass = dlh.getOwner().getClass().getName();
    }
    
    public boolean isLogClassName() {
        return classToken.isLogClassName();
    }
    
    public boolean isLogHandleNumber() {
        return classToken.isLogHandleNumber();
    }
    
    public String getCreatedForClass() {
        return classToken.getCreatedForClass();
    }
    
    public int getHandleNumber() {
        return handleNumber;
    }
    
    public String getHandleOwnerClass() {
        return handleOwnerClass;
    }
    
    public boolean isLogHandleOwnerClass() {
        return classToken.isLogHandleOwnerClass();
    }
    
    public String getEventName(int eType) {
        return classToken.getEventName(eType);
    }
    
    public boolean checkEventForLogging(int eType) {
        return classToken.checkEventForLogging(eType);
    }
    
    public DebugLogClassToken getClassToken() {
        return classToken;
    }
}
