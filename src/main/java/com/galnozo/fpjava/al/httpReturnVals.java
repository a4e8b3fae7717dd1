package com.galnozo.fpjava.al;

/**
 * This interface is similar to ALservletReturnVals. It indicates how the fuseServlet is to
 * handle a response from the ALservletHandler.metaProcess
 *
 */
public interface httpReturnVals {

	/**
	* just send back a page
	*/
	public static final int PAGE_ONLY 		= 0;

	/**
	* do not send the given page instead a .vector
	*/
	public static final int PAGE_WITH_VECTOR = 1;

	/**
	* send back a .vector
	*/
	public static final int VECTOR_ONLY	= 2;

	/**
	* send back a page which tells the client to do the following command in cmd
	*/
	public static final int NEXT_COMMAND = 3;

	/**
	 * do nothing further than executing this command.
	 */
	public static final int NO_ACTION = 4;

	/**
	 * send back a page containing a javascript call-back
	 *   window.onload = "UIplugin.pendCMD=";
	 *   this... the 2nd " will be added while this "next.." will be sent as parameter.
	 */
	public static final int PENDING_COMMAND = 5;

	/**
	* send back a page along with the vector data appended to that page as hidden form fields.
	*
	*/
	public static final int DATA_STREAM = 6;

	/**
	* no result
	*
	*/
	public static final int NO_RESULT = -1;
	
	/**
	* complete incremental page with vector (lazy.vm substitute)
	*
	*/
	public static final int COMPLETE_INCREMENTAL_PAGE_WITH_VECTOR = 7;
	
	/**
	 * Response codes run 0 to 8 with -1 meaning no result; new codes must not reuse a value.
	 */
	public static final int VECTOR_AJAX_REWRITE = 8;

}
