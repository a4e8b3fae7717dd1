/*
 * Signals an fpException from the web layer, passing context, message and detail to the parent
 * constructor.
 */
package com.galnozo.fpjava.ui.web;

import com.galnozo.fpjava.fpException;

public class fpWaitHttpException extends fpException {
   
    
    public fpWaitHttpException(Object context, String message, String detail) {
	    super(context,message,detail);
    }
    
    
    
    
    
    
    
}
