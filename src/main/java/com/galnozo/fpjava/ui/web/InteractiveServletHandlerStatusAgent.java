/*
 * A status agent that also serves its own HTTP requests, given its owning servlet and URLs before
 * use.
 */
package com.galnozo.fpjava.ui.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface InteractiveServletHandlerStatusAgent extends ServletHandlerStatusAgent {

    public void processRequest( HttpServletRequest req, HttpServletResponse res );

    void	setUrls(String url,String staticUrl);
    
    public void setUIservlet( UIservlet owner );
}
