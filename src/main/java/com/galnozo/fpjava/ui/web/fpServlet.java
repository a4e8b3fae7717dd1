/*
 * Declares what a servlet offers per session: dropping a UIsession, logging out a request, and
 * counting errors by type.
 */
package com.galnozo.fpjava.ui.web;

import com.galnozo.fpjava.ui.UIsession;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface fpServlet {
    public void drop(UIsession session);
    public void logout(HttpServletRequest request,HttpServletResponse status);  
    public void incErrorCounter(UIsession session,String errorType);
}
