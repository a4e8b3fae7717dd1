/*
 * Lets a client call the 59 methods of the UIconnection interface on a remote object through Java
 * RMI, using the RemoteRef inherited from RemoteStub as the channel. A static initializer decides
 * once, for the whole class, which of two calling styles every method uses: the reflective
 * RemoteRef.invoke that takes a cached Method and a per-method hash, or the older style that opens
 * a RemoteCall by index into the operations table, writes the arguments itself and reads the
 * reply. Both styles pass runtime and remote exceptions through unchanged and wrap any other
 * checked exception in UnexpectedException.
 */
package com.galnozo.fpjava.ui;

import com.galnozo.fpjava.al.ALServletHandler;
import com.galnozo.fpjava.al.HandlerResult;
import com.galnozo.fpjava.al.messageinfo;

import java.rmi.server.Operation;
import java.rmi.server.RemoteStub;

/**
 * Declares no instance fields of its own; each call reads the inherited ref plus the static tables
 * below, so a stub's behaviour depends only on the reference it holds and on the outcome of the
 * class-level probe.
 */
public final class UIsession_Stub
    extends RemoteStub
    implements UIconnection, java.rmi.Remote
{
    /**
     * Descriptors of every remote method, ordered by name with a case-sensitive comparison, so
     * getHTML comes before getHostAddressRem and getname comes after getZoneRem. An entry's
     * position is the opnum its method passes to newCall on the old path: checkAccess is entry 4
     * and calls newCall(this, operations, 4, interfaceHash). Inserting or removing an entry shifts
     * every later index, and each method body and the receiving side would have to follow. A
     * trailing [] after the parameter list marks an array return, as in getHTML()[] for Vector[].
     */
    private static final Operation[] operations = {
	new Operation("void addAnonymousCommand(com.galnozo.fpjava.al.ALServletHandler, java.lang.String)"),
	new Operation("void addCommand(com.galnozo.fpjava.al.ALServletHandler, java.lang.String)"),
	new Operation("java.lang.String applyHtmlFilters(java.lang.String)"),
	new Operation("java.util.Vector applyHtmlFilters(java.util.Vector)"),
	new Operation("boolean checkAccess(java.lang.String)"),
	new Operation("void clearAllRegions()"),
	new Operation("void clearRegion(java.lang.String)"),
	new Operation("com.galnozo.fpjava.al.HandlerResult dispatchCommand(java.lang.String, java.lang.String[], java.lang.String[][])"),
	new Operation("int getActivityLevelRem()"),
	new Operation("java.lang.String getAliasRem()"),
	new Operation("java.lang.String getCookieValue(java.lang.String)"),
	new Operation("java.lang.String getCurrentCommand()"),
	new Operation("java.lang.String getCurrentServletPageName(int)"),
	new Operation("java.util.Vector getHTML()[]"),
	new Operation("java.util.Vector getHTML(int)[]"),
	new Operation("java.lang.String getHostAddressRem()"),
	new Operation("java.lang.String getInitialCommand_rem()"),
	new Operation("java.lang.String getInitialParameterNames_rem()[]"),
	new Operation("java.lang.String getInitialParameterValues_rem()[][]"),
	new Operation("java.lang.String getLoginType_rem()"),
	new Operation("java.lang.String getPortRem()"),
	new Operation("java.util.Locale getRequestLocale()"),
	new Operation("java.lang.String getServletPageDirectory_rem()"),
	new Operation("java.lang.String getSupportedCommands()[]"),
	new Operation("int getTimeOut()"),
	new Operation("java.lang.String getZoneRem()"),
	new Operation("java.lang.String getname()"),
	new Operation("boolean hasInitialCommandRem()"),
	new Operation("void incErrorCounter(java.lang.String)"),
	new Operation("void incrementalHtmlPush(java.lang.String)"),
	new Operation("void initializeIncrementalPageWithVector()"),
	new Operation("void insertCssFile(java.lang.String)"),
	new Operation("void insertJavaScriptCode(java.lang.String)"),
	new Operation("void insertJavaScriptFile(java.lang.String)"),
	new Operation("boolean isTerminatedREM()"),
	new Operation("void message(com.galnozo.fpjava.al.messageinfo)"),
	new Operation("void putCatalystCookie(java.lang.String)"),
	new Operation("void putCookie(java.lang.String, java.lang.String, java.lang.String, java.lang.String, int)"),
	new Operation("void recordEvent(int)"),
	new Operation("void recordEvent(int, java.lang.String)"),
	new Operation("void recordEvent(int, java.lang.String, java.lang.String)"),
	new Operation("void recordEvent(int, java.lang.String, java.lang.String, java.lang.String[], java.lang.String[][], int)"),
	new Operation("void refreshHandlers()"),
	new Operation("void resetServletPagesToDefault()"),
	new Operation("void setActivityLevelRem(int)"),
	new Operation("void setAliasRem(java.lang.String)"),
	new Operation("void setCurrentHtmlPage(int, java.lang.String)"),
	new Operation("void setCurrentHtmlPage(java.lang.String)"),
	new Operation("void setHostAddressRem(java.lang.String)"),
	new Operation("void setInitialCommandRem(java.lang.String, java.lang.String[], java.lang.String[][])"),
	new Operation("void setPortRem(java.lang.String)"),
	new Operation("void setRegionContent(java.lang.String, java.util.Vector)"),
	new Operation("void setRegionContent(java.lang.String, java.util.Vector, boolean)"),
	new Operation("void setSignedOn(boolean)"),
	new Operation("void setSsl(boolean)"),
	new Operation("void setTerminatePendingRem()"),
	new Operation("void setTimeOut(int)"),
	new Operation("void setTimeOut(int, java.lang.String)"),
	new Operation("void setZoneRem(java.lang.String)")
    };
    
    /**
     * Passed as the hash argument of every old-path newCall, so the receiving side can match the
     * whole method table at once; the new path does not use it and sends a separate hash per
     * method instead.
     */
    private static final long interfaceHash = 4081029611248150670L;
    /**
     * RemoteStub instances are serializable through RemoteObject, so this fixed value keeps a stub
     * written by one JVM readable by another JVM that has this same class.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Written only in the static initializer and read at the top of every method; as a static
     * boolean it starts false, so the old path is used unless the probe and all 59 lookups
     * succeed.
     */
    private static boolean useNewInvoke;
    /**
     * One cached Method per operations entry, with the numeric suffix equal to that entry's index;
     * they are read only on the new path, so when useNewInvoke is false any of them may be left
     * null, since nothing reads them then.
     */
    private static java.lang.reflect.Method $method_addAnonymousCommand_0;
    private static java.lang.reflect.Method $method_addCommand_1;
    private static java.lang.reflect.Method $method_applyHtmlFilters_2;
    private static java.lang.reflect.Method $method_applyHtmlFilters_3;
    private static java.lang.reflect.Method $method_checkAccess_4;
    private static java.lang.reflect.Method $method_clearAllRegions_5;
    private static java.lang.reflect.Method $method_clearRegion_6;
    private static java.lang.reflect.Method $method_dispatchCommand_7;
    private static java.lang.reflect.Method $method_getActivityLevelRem_8;
    private static java.lang.reflect.Method $method_getAliasRem_9;
    private static java.lang.reflect.Method $method_getCookieValue_10;
    private static java.lang.reflect.Method $method_getCurrentCommand_11;
    private static java.lang.reflect.Method $method_getCurrentServletPageName_12;
    /**
     * The two getHTML overloads sit at 13 and 14; the suffix, not the name, ties a field to its
     * operations slot and to the hash literal used in the matching method.
     */
    private static java.lang.reflect.Method $method_getHTML_13;
    private static java.lang.reflect.Method $method_getHTML_14;
    private static java.lang.reflect.Method $method_getHostAddressRem_15;
    private static java.lang.reflect.Method $method_getInitialCommand_rem_16;
    private static java.lang.reflect.Method $method_getInitialParameterNames_rem_17;
    private static java.lang.reflect.Method $method_getInitialParameterValues_rem_18;
    private static java.lang.reflect.Method $method_getLoginType_rem_19;
    private static java.lang.reflect.Method $method_getPortRem_20;
    private static java.lang.reflect.Method $method_getRequestLocale_21;
    private static java.lang.reflect.Method $method_getServletPageDirectory_rem_22;
    private static java.lang.reflect.Method $method_getSupportedCommands_23;
    private static java.lang.reflect.Method $method_getTimeOut_24;
    private static java.lang.reflect.Method $method_getZoneRem_25;
    private static java.lang.reflect.Method $method_getname_26;
    private static java.lang.reflect.Method $method_hasInitialCommandRem_27;
    private static java.lang.reflect.Method $method_incErrorCounter_28;
    private static java.lang.reflect.Method $method_incrementalHtmlPush_29;
    private static java.lang.reflect.Method $method_initializeIncrementalPageWithVector_30;
    private static java.lang.reflect.Method $method_insertCssFile_31;
    private static java.lang.reflect.Method $method_insertJavaScriptCode_32;
    private static java.lang.reflect.Method $method_insertJavaScriptFile_33;
    private static java.lang.reflect.Method $method_isTerminatedREM_34;
    private static java.lang.reflect.Method $method_message_35;
    private static java.lang.reflect.Method $method_putCatalystCookie_36;
    private static java.lang.reflect.Method $method_putCookie_37;
    /**
     * recordEvent has four overloads at 38 to 41, ordered by growing parameter list from the
     * single int up to the six-parameter form.
     */
    private static java.lang.reflect.Method $method_recordEvent_38;
    private static java.lang.reflect.Method $method_recordEvent_39;
    private static java.lang.reflect.Method $method_recordEvent_40;
    private static java.lang.reflect.Method $method_recordEvent_41;
    private static java.lang.reflect.Method $method_refreshHandlers_42;
    private static java.lang.reflect.Method $method_resetServletPagesToDefault_43;
    private static java.lang.reflect.Method $method_setActivityLevelRem_44;
    private static java.lang.reflect.Method $method_setAliasRem_45;
    private static java.lang.reflect.Method $method_setCurrentHtmlPage_46;
    private static java.lang.reflect.Method $method_setCurrentHtmlPage_47;
    private static java.lang.reflect.Method $method_setHostAddressRem_48;
    private static java.lang.reflect.Method $method_setInitialCommandRem_49;
    private static java.lang.reflect.Method $method_setPortRem_50;
    private static java.lang.reflect.Method $method_setRegionContent_51;
    private static java.lang.reflect.Method $method_setRegionContent_52;
    private static java.lang.reflect.Method $method_setSignedOn_53;
    private static java.lang.reflect.Method $method_setSsl_54;
    private static java.lang.reflect.Method $method_setTerminatePendingRem_55;
    /**
     * The one-int and the int-plus-String overloads of setTimeOut, kept apart only by their
     * suffixes 56 and 57.
     */
    private static java.lang.reflect.Method $method_setTimeOut_56;
    private static java.lang.reflect.Method $method_setTimeOut_57;
    private static java.lang.reflect.Method $method_setZoneRem_58;
    
    // Use the reflective RemoteRef.invoke when the runtime offers it; otherwise fall back to Operation-based calls.
    static {
	// Every step below can throw NoSuchMethodException, and all of them share the single catch at
	// the end, so a failure anywhere leaves the class on the old path.
	try {
	    java.lang.Class c = (java.rmi.server.RemoteRef.class);
	    // Parameter types of the invoke variant being probed for: the target Remote, the Method,
	    // the argument array and a long hash, in that order.
	    java.lang.Class[] params = new java.lang.Class[4];
	    params[0] = (java.rmi.Remote.class);
	    params[1] = (java.lang.reflect.Method.class);
	    params[2] = (java.lang.Object[].class);
	    params[3] = long.class;
	    // Only whether this lookup throws matters; the Method it returns is dropped. On a
	    // RemoteRef without this four-argument invoke, control jumps to the catch here and none of
	    // the lookups below run.
	    c.getMethod("invoke", params);
	    // Set before the lookups; the catch resets it if any of them fails, so it ends true only
	    // when every $method field below was found.
	    useNewInvoke = true;
	    // Each lookup passes the exact parameter types, so overloads such as the two
	    // applyHtmlFilters variants resolve to different Method objects; naming a type that
	    // UIconnection does not use throws and sends the whole class to the old path.
	    $method_addAnonymousCommand_0 = UIconnection.class.getMethod("addAnonymousCommand",
		new java.lang.Class[] {ALServletHandler.class, java.lang.String.class});
	    $method_addCommand_1 = UIconnection.class.getMethod("addCommand",
		new java.lang.Class[] {ALServletHandler.class, java.lang.String.class});
	    $method_applyHtmlFilters_2 = UIconnection.class.getMethod("applyHtmlFilters",
		new java.lang.Class[] {java.lang.String.class});
	    $method_applyHtmlFilters_3 = UIconnection.class.getMethod("applyHtmlFilters",
		new java.lang.Class[] {java.util.Vector.class});
	    $method_checkAccess_4 = UIconnection.class.getMethod("checkAccess",
		new java.lang.Class[] {java.lang.String.class});
	    $method_clearAllRegions_5 = UIconnection.class.getMethod("clearAllRegions",
		new java.lang.Class[] {});
	    $method_clearRegion_6 = UIconnection.class.getMethod("clearRegion",
		new java.lang.Class[] {java.lang.String.class});
	    $method_dispatchCommand_7 = UIconnection.class.getMethod("dispatchCommand",
		new java.lang.Class[] {java.lang.String.class, java.lang.String[].class, java.lang.String[][].class});
	    $method_getActivityLevelRem_8 = UIconnection.class.getMethod("getActivityLevelRem",
		new java.lang.Class[] {});
	    $method_getAliasRem_9 = UIconnection.class.getMethod("getAliasRem",
		new java.lang.Class[] {});
	    $method_getCookieValue_10 = UIconnection.class.getMethod("getCookieValue",
		new java.lang.Class[] {java.lang.String.class});
	    $method_getCurrentCommand_11 = UIconnection.class.getMethod("getCurrentCommand",
		new java.lang.Class[] {});
	    // Integer.TYPE is the class object for primitive int; Integer.class here would not match
	    // an int parameter and the lookup would fail.
	    $method_getCurrentServletPageName_12 = UIconnection.class.getMethod("getCurrentServletPageName",
		new java.lang.Class[] {java.lang.Integer.TYPE});
	    $method_getHTML_13 = UIconnection.class.getMethod("getHTML",
		new java.lang.Class[] {});
	    $method_getHTML_14 = UIconnection.class.getMethod("getHTML",
		new java.lang.Class[] {java.lang.Integer.TYPE});
	    $method_getHostAddressRem_15 = UIconnection.class.getMethod("getHostAddressRem",
		new java.lang.Class[] {});
	    $method_getInitialCommand_rem_16 = UIconnection.class.getMethod("getInitialCommand_rem",
		new java.lang.Class[] {});
	    $method_getInitialParameterNames_rem_17 = UIconnection.class.getMethod("getInitialParameterNames_rem",
		new java.lang.Class[] {});
	    $method_getInitialParameterValues_rem_18 = UIconnection.class.getMethod("getInitialParameterValues_rem",
		new java.lang.Class[] {});
	    $method_getLoginType_rem_19 = UIconnection.class.getMethod("getLoginType_rem",
		new java.lang.Class[] {});
	    $method_getPortRem_20 = UIconnection.class.getMethod("getPortRem",
		new java.lang.Class[] {});
	    $method_getRequestLocale_21 = UIconnection.class.getMethod("getRequestLocale",
		new java.lang.Class[] {});
	    $method_getServletPageDirectory_rem_22 = UIconnection.class.getMethod("getServletPageDirectory_rem",
		new java.lang.Class[] {});
	    $method_getSupportedCommands_23 = UIconnection.class.getMethod("getSupportedCommands",
		new java.lang.Class[] {});
	    $method_getTimeOut_24 = UIconnection.class.getMethod("getTimeOut",
		new java.lang.Class[] {});
	    $method_getZoneRem_25 = UIconnection.class.getMethod("getZoneRem",
		new java.lang.Class[] {});
	    $method_getname_26 = UIconnection.class.getMethod("getname",
		new java.lang.Class[] {});
	    $method_hasInitialCommandRem_27 = UIconnection.class.getMethod("hasInitialCommandRem",
		new java.lang.Class[] {});
	    $method_incErrorCounter_28 = UIconnection.class.getMethod("incErrorCounter",
		new java.lang.Class[] {java.lang.String.class});
	    $method_incrementalHtmlPush_29 = UIconnection.class.getMethod("incrementalHtmlPush",
		new java.lang.Class[] {java.lang.String.class});
	    // No-parameter methods pass an empty Class array, which getMethod treats the same as no
	    // parameter types at all.
	    $method_initializeIncrementalPageWithVector_30 = UIconnection.class.getMethod(
		"initializeIncrementalPageWithVector", new java.lang.Class[] {});
	    $method_insertCssFile_31 = UIconnection.class.getMethod("insertCssFile",
		new java.lang.Class[] {java.lang.String.class});
	    $method_insertJavaScriptCode_32 = UIconnection.class.getMethod("insertJavaScriptCode",
		new java.lang.Class[] {java.lang.String.class});
	    $method_insertJavaScriptFile_33 = UIconnection.class.getMethod("insertJavaScriptFile",
		new java.lang.Class[] {java.lang.String.class});
	    $method_isTerminatedREM_34 = UIconnection.class.getMethod("isTerminatedREM",
		new java.lang.Class[] {});
	    // The messageinfo parameter is looked up by its own class, so the interface method must
	    // take exactly that type, not a supertype of it.
	    $method_message_35 = UIconnection.class.getMethod("message",
		new java.lang.Class[] {messageinfo.class});
	    $method_putCatalystCookie_36 = UIconnection.class.getMethod("putCatalystCookie",
		new java.lang.Class[] {java.lang.String.class});
	    // Four strings and a primitive int, in that order; the list must match the declaration
	    // position by position or the lookup fails.
	    $method_putCookie_37 = UIconnection.class.getMethod("putCookie",
		new java.lang.Class[] {java.lang.String.class, java.lang.String.class, java.lang.String.class,
				       java.lang.String.class, java.lang.Integer.TYPE});
	    $method_recordEvent_38 = UIconnection.class.getMethod("recordEvent",
		new java.lang.Class[] {java.lang.Integer.TYPE});
	    $method_recordEvent_39 = UIconnection.class.getMethod("recordEvent",
		new java.lang.Class[] {java.lang.Integer.TYPE, java.lang.String.class});
	    $method_recordEvent_40 = UIconnection.class.getMethod("recordEvent",
		new java.lang.Class[] {java.lang.Integer.TYPE, java.lang.String.class, java.lang.String.class});
	    // The widest signature in the table: an int, two strings, a String array, a
	    // two-dimensional String array and a second int.
	    $method_recordEvent_41 = UIconnection.class.getMethod("recordEvent",
		new java.lang.Class[] {java.lang.Integer.TYPE, java.lang.String.class, java.lang.String.class,
				       java.lang.String[].class, java.lang.String[][].class, java.lang.Integer.TYPE});
	    $method_refreshHandlers_42 = UIconnection.class.getMethod("refreshHandlers",
		new java.lang.Class[] {});
	    $method_resetServletPagesToDefault_43 = UIconnection.class.getMethod(
		"resetServletPagesToDefault", new java.lang.Class[] {});
	    $method_setActivityLevelRem_44 = UIconnection.class.getMethod("setActivityLevelRem",
		new java.lang.Class[] {java.lang.Integer.TYPE});
	    $method_setAliasRem_45 = UIconnection.class.getMethod("setAliasRem",
		new java.lang.Class[] {java.lang.String.class});
	    $method_setCurrentHtmlPage_46 = UIconnection.class.getMethod("setCurrentHtmlPage",
		new java.lang.Class[] {java.lang.Integer.TYPE, java.lang.String.class});
	    $method_setCurrentHtmlPage_47 = UIconnection.class.getMethod("setCurrentHtmlPage",
		new java.lang.Class[] {java.lang.String.class});
	    $method_setHostAddressRem_48 = UIconnection.class.getMethod("setHostAddressRem",
		new java.lang.Class[] {java.lang.String.class});
	    $method_setInitialCommandRem_49 = UIconnection.class.getMethod(
		"setInitialCommandRem",
		new java.lang.Class[] {java.lang.String.class, java.lang.String[].class, java.lang.String[][].class});
	    $method_setPortRem_50 = UIconnection.class.getMethod("setPortRem",
		new java.lang.Class[] {java.lang.String.class});
	    $method_setRegionContent_51 = UIconnection.class.getMethod("setRegionContent",
		new java.lang.Class[] {java.lang.String.class, java.util.Vector.class});
	    // Boolean.TYPE stands for primitive boolean; the two setRegionContent overloads differ
	    // only by this third parameter.
	    $method_setRegionContent_52 = UIconnection.class.getMethod("setRegionContent",
		new java.lang.Class[] {java.lang.String.class, java.util.Vector.class, java.lang.Boolean.TYPE});
	    $method_setSignedOn_53 = UIconnection.class.getMethod("setSignedOn",
		new java.lang.Class[] {java.lang.Boolean.TYPE});
	    $method_setSsl_54 = UIconnection.class.getMethod("setSsl",
		new java.lang.Class[] {java.lang.Boolean.TYPE});
	    $method_setTerminatePendingRem_55 = UIconnection.class.getMethod("setTerminatePendingRem",
		new java.lang.Class[] {});
	    $method_setTimeOut_56 = UIconnection.class.getMethod("setTimeOut",
		new java.lang.Class[] {java.lang.Integer.TYPE});
	    $method_setTimeOut_57 = UIconnection.class.getMethod("setTimeOut",
		new java.lang.Class[] {java.lang.Integer.TYPE, java.lang.String.class});
	    $method_setZoneRem_58 = UIconnection.class.getMethod("setZoneRem",
		new java.lang.Class[] {java.lang.String.class});
	}
	catch (java.lang.NoSuchMethodException ex) {
	    // Reached when the probe or any lookup fails; fields already filled keep their values but
	    // are never read, because every method now takes the old path.
	    useNewInvoke = false;
	} 
    }
    
    
    /**
     * Creates a stub with no RemoteRef; each method dereferences ref, so a reference must be in
     * place before any call, for instance restored when RemoteObject deserializes the stub.
     */
    public UIsession_Stub()
    {
	super();
    }
    
    /**
     * Binds the stub to the given reference; every call made through this instance goes over it.
     */
    public UIsession_Stub(java.rmi.server.RemoteRef ref)
    {
	super(ref);
    }
    
    /**
     * Sends a handler and a string and returns once the remote side has finished. Both travel as
     * serialized objects, so the handler must be serializable or an exported remote object;
     * otherwise writing it fails and the caller gets MarshalException. Being void, neither path
     * reads a reply.
     */
    public void addAnonymousCommand(ALServletHandler $param_ALServletHandler_1, java.lang.String $param_String_2)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		// Arguments go in parameter order into a fresh Object[], and the long literal is this
		// method's own hash; it must stay paired with $method_addAnonymousCommand_0, since the
		// receiving side looks the method up by it.
		ref.invoke(this, $method_addAnonymousCommand_0,
				      new java.lang.Object[] {
					  $param_ALServletHandler_1,
					  $param_String_2
				      },
					    -1241540015921032447L);
	    } else {
		// Index 0 selects operations[0]; changing this number would route the call to a different
		// remote method.
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 0, interfaceHash);
		try {
		    java.io.ObjectOutput out =
			call.getOutputStream();
		    // The write order must match the order in which the receiving side reads: handler
		    // first, then the string.
		    out.writeObject($param_ALServletHandler_1);
		    out.writeObject($param_String_2);
		} catch (java.io.IOException $ex_1) {
		    // Only failures while writing arguments end up here; the MarshalException raised is a
		    // RemoteException and leaves through the second outer catch unchanged.
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex_1);
		    
		}
		// Sends the call and blocks until the remote side replies or fails; a remote failure is
		// raised from here.
		ref.invoke(call);
		// Releases the call after a normal return; there is no reply to read first.
		ref.done(call);
	    }
	}
	catch (java.lang.RuntimeException $ex_2) {
	    // Runtime exceptions, including any raised by the remote method and returned to this side,
	    // pass up unchanged; this catch must precede the Exception catch or they would be wrapped.
	    throw $ex_2;
	} catch (java.rmi.RemoteException $ex_3) {
	    // RemoteException and its subclasses, such as the Marshal and Unmarshal exceptions thrown
	    // in the body, reach the caller as they are.
	    throw $ex_3;
	} catch (java.lang.Exception $ex_4) {
	    // Both RemoteRef.invoke forms are declared to throw Exception, so any other checked
	    // exception lands here and is wrapped in UnexpectedException, itself a RemoteException, to
	    // fit the declared throws clause.
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_4);
	} 
    }
    
    /**
     * Same argument shape and order as addAnonymousCommand, a handler then a string, but routed
     * through slot 1 and its own method hash; the two must not be swapped.
     */
    public void addCommand(ALServletHandler $param_ALServletHandler_1, java.lang.String $param_String_2)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_addCommand_1,
				      new java.lang.Object[] {
					  $param_ALServletHandler_1,
					  $param_String_2
				      },
					    542199866016809429L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 1, interfaceHash);
		try {
		    java.io.ObjectOutput out =
			call.getOutputStream();
		    out.writeObject($param_ALServletHandler_1);
		    out.writeObject($param_String_2);
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex_1);
		    
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}
	catch (java.lang.RuntimeException $ex_2) {
	    throw $ex_2;
	} catch (java.rmi.RemoteException $ex_3) {
	    throw $ex_3;
	} catch (java.lang.Exception $ex_4) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_4);
	} 
    }
    
    /**
     * Sends one string and returns the string the remote method produced. On the new path the
     * Object from invoke is cast directly; on the old path the reply is read with readObject and
     * then cast. A null reply comes back as null on both paths, and a reply of another type fails
     * the cast with ClassCastException, which the first outer catch passes on.
     */
    public java.lang.String applyHtmlFilters(java.lang.String $param_String_1)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_applyHtmlFilters_2,
				      new java.lang.Object[] {
					  $param_String_1
				      },
				      -7036926842282689693L);
		return ((java.lang.String) $result);
	    } else {
		// Slot 2 is the String overload; slot 3 below is the Vector one.
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 2, interfaceHash);
		try {
		    java.io.ObjectOutput out =
			call.getOutputStream();
		    out.writeObject($param_String_1);
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex_1);
		    
		}
		ref.invoke(call);
		java.lang.String $result;
		// Reading the reply can fail with a stream error or with ClassNotFoundException when the
		// reply's class is not available here; both become UnmarshalException.
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    Object $result_1 = in.readObject();
		    $result = (java.lang.String) $result_1;
		} catch (java.io.IOException $ex_2) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_2);
		    
		} catch (java.lang.ClassNotFoundException $ex_3) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_3);
		    
		} finally {
		    // Runs in finally so the call is released whether the reply was read or reading it
		    // threw.
		    ref.done(call);
		}
		return $result;
	    }
	}
	catch (java.lang.RuntimeException $ex_4) {
	    throw $ex_4;
	} catch (java.rmi.RemoteException $ex_5) {
	    throw $ex_5;
	} catch (java.lang.Exception $ex_6) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_6);
	} 
    }
    
    /**
     * Vector overload at slot 3. The Vector and every element in it are serialized, so one element
     * that cannot be serialized fails the whole write. Only a copy travels, so the caller's own
     * Vector is never changed by the remote side, and the Vector returned is a separate
     * deserialized object.
     */
    public java.util.Vector applyHtmlFilters(java.util.Vector $param_Vector_1)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_applyHtmlFilters_3,
				      new java.lang.Object[] {
					  $param_Vector_1
				      },
				      -5615157658665072753L);
		return ((java.util.Vector) $result);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 3, interfaceHash);
		try {
		    java.io.ObjectOutput out =
			call.getOutputStream();
		    out.writeObject($param_Vector_1);
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex_1);
		    
		}
		ref.invoke(call);
		java.util.Vector $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    Object $result_1 = in.readObject();
		    // The cast checks only the outer type; the element types inside the Vector are not
		    // checked here.
		    $result = (java.util.Vector) $result_1;
		} catch (java.io.IOException $ex_2) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_2);
		    
		} catch (java.lang.ClassNotFoundException $ex_3) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_3);
		    
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	}
	catch (java.lang.RuntimeException $ex_4) {
	    throw $ex_4;
	} catch (java.rmi.RemoteException $ex_5) {
	    throw $ex_5;
	} catch (java.lang.Exception $ex_6) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_6);
	} 
    }
    
    /**
     * Returns a boolean. The new path gets it boxed and unboxes it with booleanValue; the old path
     * reads one raw boolean with readBoolean, and because no object is read, only IOException
     * needs catching while unmarshalling.
     */
    public boolean checkAccess(java.lang.String $param_String_1)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_checkAccess_4,
				      new java.lang.Object[] {
					  $param_String_1
				      },
				      -5009398793252853055L);
		return ((java.lang.Boolean) $result).booleanValue();
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 4, interfaceHash);
		try {
		    java.io.ObjectOutput out =
			call.getOutputStream();
		    out.writeObject($param_String_1);
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex_1);
		    
		}
		ref.invoke(call);
		boolean $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    // readBoolean consumes a single byte, nonzero meaning true.
		    $result = in.readBoolean();
		} catch (java.io.IOException $ex_2) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_2);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	}
	catch (java.lang.RuntimeException $ex_3) {
	    throw $ex_3;
	} catch (java.rmi.RemoteException $ex_4) {
	    throw $ex_4;
	} catch (java.lang.Exception $ex_5) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_5);
	} 
    }
    
    /**
     * No arguments: the new path passes null where the argument array would go, and the old path
     * opens the call and invokes it without writing to the output stream.
     */
    public void clearAllRegions()
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_clearAllRegions_5,
				      null, 1199608975375791648L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 5, interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	}
	catch (java.lang.RuntimeException $ex_1) {
	    throw $ex_1;
	} catch (java.rmi.RemoteException $ex_2) {
	    throw $ex_2;
	} catch (java.lang.Exception $ex_3) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_3);
	} 
    }
    
    /**
     * One string sent with writeObject at slot 6, so a null argument travels as null rather than
     * failing locally.
     */
    public void clearRegion(java.lang.String $param_String_1)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_clearRegion_6,
				      new java.lang.Object[] {
					  $param_String_1
				      },
				      -4623406262481656054L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 6, interfaceHash);
		try {
		    java.io.ObjectOutput out =
			call.getOutputStream();
		    out.writeObject($param_String_1);
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex_1);
		    
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}
	catch (java.lang.RuntimeException $ex_2) {
	    throw $ex_2;
	} catch (java.rmi.RemoteException $ex_3) {
	    throw $ex_3;
	} catch (java.lang.Exception $ex_4) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_4);
	} 
    }
    
    /**
     * Sends a string, a String array and a two-dimensional String array and returns the
     * HandlerResult the remote method builds. The arrays are serialized whole, inner arrays
     * included, so the remote side works on copies. HandlerResult must be serializable and its
     * class present on this side; a missing class surfaces as UnmarshalException through
     * ClassNotFoundException.
     */
    public HandlerResult dispatchCommand(java.lang.String $param_String_1, java.lang.String[] $param_arrayOf_String_2, java.lang.String[][] $param_arrayOf_arrayOf_String_3)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_dispatchCommand_7,
				      new java.lang.Object[] {
					  $param_String_1,
					  $param_arrayOf_String_2,
					  $param_arrayOf_arrayOf_String_3
				      },
					    -4052820875762875007L);
		// The new path hands back whatever object the reference unmarshalled; this cast is the
		// only type check on it.
		return ((HandlerResult) $result);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 7, interfaceHash);
		try {
		    java.io.ObjectOutput out =
			call.getOutputStream();
		    // Three writes in parameter order; each array goes as a single object, and a null
		    // array is written as null.
		    out.writeObject($param_String_1);
		    out.writeObject($param_arrayOf_String_2);
		    out.writeObject($param_arrayOf_arrayOf_String_3);
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex_1);
		    
		}
		// Sends the three arguments and blocks for the reply; the input stream is read only after
		// this returns normally.
		ref.invoke(call);
		HandlerResult $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    Object $result_1 = in.readObject();
		    $result = (HandlerResult) $result_1;
		} catch (java.io.IOException $ex_2) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_2);
		} catch (java.lang.ClassNotFoundException $ex_3) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_3);
		    
		} finally {
		    // Releases the call even when reading the HandlerResult throws, so a failed unmarshal
		    // does not leave the call open.
		    ref.done(call);
		}
		return $result;
	    }
	}
	catch (java.lang.RuntimeException $ex_4) {
	    throw $ex_4;
	} catch (java.rmi.RemoteException $ex_5) {
	    throw $ex_5;
	} catch (java.lang.Exception $ex_6) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_6);
	} 
    }
    
    /**
     * Returns an int. The new path receives an Integer and unboxes it with intValue; the old path
     * reads four raw bytes with readInt, so a reply of 7 arrives either as Integer 7 or as the
     * bytes 0, 0, 0, 7.
     */
    public int getActivityLevelRem()
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getActivityLevelRem_8,
				      null, 1640999349663429622L);
		return ((java.lang.Integer) $result).intValue();
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 8, interfaceHash);
		ref.invoke(call);
		int $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    // Four bytes, high byte first, as DataInput defines readInt.
		    $result = in.readInt();
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_1);
		    
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	}
	catch (java.lang.RuntimeException $ex_2) {
	    throw $ex_2;
	} catch (java.rmi.RemoteException $ex_3) {
	    throw $ex_3;
	} catch (java.lang.Exception $ex_4) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_4);
	} 
    }
    
    /**
     * String getter at slot 9 with no arguments; the new path hands invoke null in place of an
     * argument array.
     */
    public java.lang.String getAliasRem()
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getAliasRem_9,
				      null, 258110022795008904L);
		return ((java.lang.String) $result);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 9, interfaceHash);
		ref.invoke(call);
		java.lang.String $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    Object $result_1 = in.readObject();
		    $result = (java.lang.String) $result_1;
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_1);
		    
		} catch (java.lang.ClassNotFoundException $ex_2) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_2);
		    
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	}
	catch (java.lang.RuntimeException $ex_3) {
	    throw $ex_3;
	} catch (java.rmi.RemoteException $ex_4) {
	    throw $ex_4;
	} catch (java.lang.Exception $ex_5) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_5);
	} 
    }
    
    /**
     * String in, string out at slot 10: the argument is written and the reply read as objects, so
     * either may be null.
     */
    public java.lang.String getCookieValue(java.lang.String $param_String_1)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getCookieValue_10,
				      new java.lang.Object[] {
					  $param_String_1
				      },
				      -8138214965242590271L);
		return ((java.lang.String) $result);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 10, interfaceHash);
		try {
		    java.io.ObjectOutput out =
			call.getOutputStream();
		    out.writeObject($param_String_1);
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex_1);
		    
		}
		ref.invoke(call);
		java.lang.String $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    Object $result_1 = in.readObject();
		    $result = (java.lang.String) $result_1;
		} catch (java.io.IOException $ex_2) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_2);
		    
		} catch (java.lang.ClassNotFoundException $ex_3) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_3);
		    
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	}
	catch (java.lang.RuntimeException $ex_4) {
	    throw $ex_4;
	} catch (java.rmi.RemoteException $ex_5) {
	    throw $ex_5;
	} catch (java.lang.Exception $ex_6) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_6);
	} 
    }
    
    /**
     * No-argument string getter at slot 11, read back with readObject and a String cast.
     */
    public java.lang.String getCurrentCommand()
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getCurrentCommand_11,
				      null, 5038021233861221822L);
		return ((java.lang.String) $result);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 11, interfaceHash);
		ref.invoke(call);
		java.lang.String $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    Object $result_1 = in.readObject();
		    $result = (java.lang.String) $result_1;
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_1);
		    
		} catch (java.lang.ClassNotFoundException $ex_2) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_2);
		    
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	}
	catch (java.lang.RuntimeException $ex_3) {
	    throw $ex_3;
	} catch (java.rmi.RemoteException $ex_4) {
	    throw $ex_4;
	} catch (java.lang.Exception $ex_5) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_5);
	} 
    }
    
    /**
     * Takes an int and returns a string. The int is boxed with new Integer on the new path and
     * written raw with writeInt on the old one; for 3 that is Integer 3 or the four bytes 0, 0, 0,
     * 3.
     */
    public java.lang.String getCurrentServletPageName(int $param_int_1)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result =
		    ref.invoke(this, $method_getCurrentServletPageName_12,
			       new java.lang.Object[] {
				   new java.lang.Integer($param_int_1)
			       },
					    5095851478209038207L);
		return ((java.lang.String) $result);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 12, interfaceHash);
		try {
		    java.io.ObjectOutput out =
			call.getOutputStream();
		    // The value goes as four raw bytes, not as an Integer object, so the receiving side
		    // must read it with readInt.
		    out.writeInt($param_int_1);
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex_1);
		    
		}
		ref.invoke(call);
		java.lang.String $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    Object $result_1 = in.readObject();
		    $result = (java.lang.String) $result_1;
		} catch (java.io.IOException $ex_2) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_2);
		    
		} catch (java.lang.ClassNotFoundException $ex_3) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_3);
		    
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	}
	catch (java.lang.RuntimeException $ex_4) {
	    throw $ex_4;
	} catch (java.rmi.RemoteException $ex_5) {
	    throw $ex_5;
	} catch (java.lang.Exception $ex_6) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_6);
	} 
    }
    
    /**
     * Returns an array of Vectors. The cast to Vector[] requires the remote side to send an array
     * whose component type is Vector or a subtype; an Object[] holding Vectors would fail it with
     * ClassCastException.
     */
    public java.util.Vector[] getHTML()
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getHTML_13,
				      null, 6157581904150319500L);
		return ((java.util.Vector[]) $result);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 13, interfaceHash);
		ref.invoke(call);
		java.util.Vector[] $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    Object $result_1 = in.readObject();
		    $result = (java.util.Vector[]) $result_1;
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_1);
		    
		} catch (java.lang.ClassNotFoundException $ex_2) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_2);
		    
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	}
	catch (java.lang.RuntimeException $ex_3) {
	    throw $ex_3;
	} catch (java.rmi.RemoteException $ex_4) {
	    throw $ex_4;
	} catch (java.lang.Exception $ex_5) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_5);
	} 
    }
    
    /**
     * int overload of getHTML at slot 14: the int is written before invoking, then the reply is
     * read and cast exactly as in getHTML().
     */
    public java.util.Vector[] getHTML(int $param_int_1)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getHTML_14,
				      new java.lang.Object[] {
					  new java.lang.Integer($param_int_1)
				      },
				      1594510393463443414L);
		return ((java.util.Vector[]) $result);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 14, interfaceHash);
		try {
		    java.io.ObjectOutput out =
			call.getOutputStream();
		    out.writeInt($param_int_1);
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex_1);
		    
		}
		ref.invoke(call);
		java.util.Vector[] $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    Object $result_1 = in.readObject();
		    $result = (java.util.Vector[]) $result_1;
		} catch (java.io.IOException $ex_2) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_2);
		    
		} catch (java.lang.ClassNotFoundException $ex_3) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_3);
		    
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	}
	catch (java.lang.RuntimeException $ex_4) {
	    throw $ex_4;
	} catch (java.rmi.RemoteException $ex_5) {
	    throw $ex_5;
	} catch (java.lang.Exception $ex_6) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_6);
	} 
    }
    
    /**
     * Slot 15 comes right after both getHTML overloads because uppercase T sorts before lowercase
     * o in the table's ordering.
     */
    public java.lang.String getHostAddressRem()
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getHostAddressRem_15,
				      null, 7905194430544367661L);
		return ((java.lang.String) $result);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 15, interfaceHash);
		ref.invoke(call);
		java.lang.String $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    Object $result_1 = in.readObject();
		    $result = (java.lang.String) $result_1;
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_1);
		    
		} catch (java.lang.ClassNotFoundException $ex_2) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_2);
		    
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	}
	catch (java.lang.RuntimeException $ex_3) {
	    throw $ex_3;
	} catch (java.rmi.RemoteException $ex_4) {
	    throw $ex_4;
	} catch (java.lang.Exception $ex_5) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_5);
	} 
    }
    
    /**
     * Slot 16; no arguments, string reply read with readObject.
     */
    public java.lang.String getInitialCommand_rem()
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result =
		    ref.invoke(this, $method_getInitialCommand_rem_16,
			       null, -7949164146431758200L);
		return ((java.lang.String) $result);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 16, interfaceHash);
		ref.invoke(call);
		java.lang.String $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    Object $result_1 = in.readObject();
		    $result = (java.lang.String) $result_1;
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_1);
		    
		} catch (java.lang.ClassNotFoundException $ex_2) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_2);
		    
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	}
	catch (java.lang.RuntimeException $ex_3) {
	    throw $ex_3;
	} catch (java.rmi.RemoteException $ex_4) {
	    throw $ex_4;
	} catch (java.lang.Exception $ex_5) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_5);
	} 
    }
    
    /**
     * Returns a String array read as one object; an empty array and null are both possible replies
     * and pass through as sent.
     */
    public java.lang.String[] getInitialParameterNames_rem()
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result =
		    ref.invoke(this, $method_getInitialParameterNames_rem_17,
			       null, -397399738107141775L);
		return ((java.lang.String[]) $result);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 17, interfaceHash);
		ref.invoke(call);
		java.lang.String[] $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    Object $result_1 = in.readObject();
		    $result = (java.lang.String[]) $result_1;
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_1);
		    
		} catch (java.lang.ClassNotFoundException $ex_2) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_2);
		    
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	}
	catch (java.lang.RuntimeException $ex_3) {
	    throw $ex_3;
	} catch (java.rmi.RemoteException $ex_4) {
	    throw $ex_4;
	} catch (java.lang.Exception $ex_5) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_5);
	} 
    }
    
    /**
     * Returns a two-dimensional String array read as one object; inner arrays keep the lengths
     * they had when sent, so rows need not be equal in length.
     */
    public java.lang.String[][] getInitialParameterValues_rem()
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result =
		    ref.invoke(this, $method_getInitialParameterValues_rem_18,
			       null, -6409726821587898385L);
		return ((java.lang.String[][]) $result);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 18, interfaceHash);
		ref.invoke(call);
		java.lang.String[][] $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    Object $result_1 = in.readObject();
		    $result = (java.lang.String[][]) $result_1;
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_1);
		    
		} catch (java.lang.ClassNotFoundException $ex_2) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_2);
		    
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	}
	catch (java.lang.RuntimeException $ex_3) {
	    throw $ex_3;
	} catch (java.rmi.RemoteException $ex_4) {
	    throw $ex_4;
	} catch (java.lang.Exception $ex_5) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_5);
	} 
    }
    
    /**
     * Slot 19; no arguments, string reply read with readObject and cast.
     */
    public java.lang.String getLoginType_rem()
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getLoginType_rem_19,
				      null, -2078547986967861115L);
		return ((java.lang.String) $result);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 19, interfaceHash);
		ref.invoke(call);
		java.lang.String $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    Object $result_1 = in.readObject();
		    $result = (java.lang.String) $result_1;
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_1);
		    
		} catch (java.lang.ClassNotFoundException $ex_2) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_2);
		    
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	}
	catch (java.lang.RuntimeException $ex_3) {
	    throw $ex_3;
	} catch (java.rmi.RemoteException $ex_4) {
	    throw $ex_4;
	} catch (java.lang.Exception $ex_5) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_5);
	} 
    }
    
    /**
     * The result is typed String, so on the old path it is read with readObject and cast rather
     * than with readInt.
     */
    public java.lang.String getPortRem()
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getPortRem_20,
				      null, 4187877189358639154L);
		return ((java.lang.String) $result);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 20, interfaceHash);
		ref.invoke(call);
		java.lang.String $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    Object $result_1 = in.readObject();
		    $result = (java.lang.String) $result_1;
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_1);
		    
		} catch (java.lang.ClassNotFoundException $ex_2) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_2);
		    
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	}
	catch (java.lang.RuntimeException $ex_3) {
	    throw $ex_3;
	} catch (java.rmi.RemoteException $ex_4) {
	    throw $ex_4;
	} catch (java.lang.Exception $ex_5) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_5);
	} 
    }
    
    /**
     * Locale is serializable, so it comes back through readObject and a cast like the string
     * getters, as a separate copy of the remote side's object.
     */
    public java.util.Locale getRequestLocale()
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getRequestLocale_21,
				      null, -3605873978494050931L);
		return ((java.util.Locale) $result);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 21, interfaceHash);
		ref.invoke(call);
		java.util.Locale $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    Object $result_1 = in.readObject();
		    $result = (java.util.Locale) $result_1;
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_1);
		    
		} catch (java.lang.ClassNotFoundException $ex_2) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_2);
		    
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	}
	catch (java.lang.RuntimeException $ex_3) {
	    throw $ex_3;
	} catch (java.rmi.RemoteException $ex_4) {
	    throw $ex_4;
	} catch (java.lang.Exception $ex_5) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_5);
	} 
    }
    
    /**
     * Slot 22; no arguments, string reply.
     */
    public java.lang.String getServletPageDirectory_rem()
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result =
		    ref.invoke(this, $method_getServletPageDirectory_rem_22,
			       null, -5719364052456842083L);
		return ((java.lang.String) $result);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 22, interfaceHash);
		ref.invoke(call);
		java.lang.String $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    Object $result_1 = in.readObject();
		    $result = (java.lang.String) $result_1;
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_1);
		    
		} catch (java.lang.ClassNotFoundException $ex_2) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_2);
		    
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	}
	catch (java.lang.RuntimeException $ex_3) {
	    throw $ex_3;
	} catch (java.rmi.RemoteException $ex_4) {
	    throw $ex_4;
	} catch (java.lang.Exception $ex_5) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_5);
	} 
    }
    
    /**
     * Returns a String array at slot 23; the cast fails if the reply is any other array type.
     */
    public java.lang.String[] getSupportedCommands()
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result =
		    ref.invoke(this, $method_getSupportedCommands_23,
			       null, -1819206523155942637L);
		return ((java.lang.String[]) $result);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 23, interfaceHash);
		ref.invoke(call);
		java.lang.String[] $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    Object $result_1 = in.readObject();
		    $result = (java.lang.String[]) $result_1;
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_1);
		    
		} catch (java.lang.ClassNotFoundException $ex_2) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_2);
		    
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	}
	catch (java.lang.RuntimeException $ex_3) {
	    throw $ex_3;
	} catch (java.rmi.RemoteException $ex_4) {
	    throw $ex_4;
	} catch (java.lang.Exception $ex_5) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_5);
	} 
    }
    
    /**
     * Returns an int, boxed as Integer on the new path and read with readInt on the old; only
     * IOException needs handling while reading.
     */
    public int getTimeOut()
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getTimeOut_24,
				      null, -7095081147810706012L);
		return ((java.lang.Integer) $result).intValue();
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 24, interfaceHash);
		ref.invoke(call);
		int $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = in.readInt();
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_1);
		    
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	}
	catch (java.lang.RuntimeException $ex_2) {
	    throw $ex_2;
	} catch (java.rmi.RemoteException $ex_3) {
	    throw $ex_3;
	} catch (java.lang.Exception $ex_4) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_4);
	} 
    }
    
    /**
     * Slot 25; no arguments, string reply.
     */
    public java.lang.String getZoneRem()
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getZoneRem_25,
				      null, -8673778105128448554L);
		return ((java.lang.String) $result);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 25, interfaceHash);
		ref.invoke(call);
		java.lang.String $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    Object $result_1 = in.readObject();
		    $result = (java.lang.String) $result_1;
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_1);
		    
		} catch (java.lang.ClassNotFoundException $ex_2) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_2);
		    
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	}
	catch (java.lang.RuntimeException $ex_3) {
	    throw $ex_3;
	} catch (java.rmi.RemoteException $ex_4) {
	    throw $ex_4;
	} catch (java.lang.Exception $ex_5) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_5);
	} 
    }
    
    /**
     * Slot 26, after getZoneRem, because lowercase n sorts after uppercase Z in the case-sensitive
     * ordering of the table.
     */
    public java.lang.String getname()
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getname_26,
				      null, -6566035170370921603L);
		return ((java.lang.String) $result);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 26, interfaceHash);
		ref.invoke(call);
		java.lang.String $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    Object $result_1 = in.readObject();
		    $result = (java.lang.String) $result_1;
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_1);
		    
		} catch (java.lang.ClassNotFoundException $ex_2) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_2);
		    
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	}
	catch (java.lang.RuntimeException $ex_3) {
	    throw $ex_3;
	} catch (java.rmi.RemoteException $ex_4) {
	    throw $ex_4;
	} catch (java.lang.Exception $ex_5) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_5);
	} 
    }
    
    /**
     * Returns a boolean at slot 27, unboxed from Boolean on the new path and read with readBoolean
     * on the old.
     */
    public boolean hasInitialCommandRem()
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result =
		    ref.invoke(this, $method_hasInitialCommandRem_27,
			       null, -2874103005209106069L);
		return ((java.lang.Boolean) $result).booleanValue();
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 27, interfaceHash);
		ref.invoke(call);
		boolean $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = in.readBoolean();
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_1);
		    
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	}
	catch (java.lang.RuntimeException $ex_2) {
	    throw $ex_2;
	} catch (java.rmi.RemoteException $ex_3) {
	    throw $ex_3;
	} catch (java.lang.Exception $ex_4) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_4);
	} 
    }
    
    /**
     * Void call with one string at slot 28; nothing is read back.
     */
    public void incErrorCounter(java.lang.String $param_String_1)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_incErrorCounter_28,
				      new java.lang.Object[] {
					  $param_String_1
				      },
				      -3040562187126660921L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 28, interfaceHash);
		try {
		    java.io.ObjectOutput out =
			call.getOutputStream();
		    out.writeObject($param_String_1);
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex_1);
		    
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}
	catch (java.lang.RuntimeException $ex_2) {
	    throw $ex_2;
	} catch (java.rmi.RemoteException $ex_3) {
	    throw $ex_3;
	} catch (java.lang.Exception $ex_4) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_4);
	} 
    }
    
    /**
     * Void call with one string at slot 29, sent with writeObject on the old path.
     */
    public void incrementalHtmlPush(java.lang.String $param_String_1)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_incrementalHtmlPush_29,
				      new java.lang.Object[] {
					  $param_String_1
				      },
				      -7453146986542214548L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 29, interfaceHash);
		try {
		    java.io.ObjectOutput out =
			call.getOutputStream();
		    out.writeObject($param_String_1);
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex_1);
		    
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}
	catch (java.lang.RuntimeException $ex_2) {
	    throw $ex_2;
	} catch (java.rmi.RemoteException $ex_3) {
	    throw $ex_3;
	} catch (java.lang.Exception $ex_4) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_4);
	} 
    }
    
    /**
     * No arguments and no reply at slot 30; the old path never opens the output stream.
     */
    public void initializeIncrementalPageWithVector()
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_initializeIncrementalPageWithVector_30,
			       null, 817646566759683281L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 30, interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	}
	catch (java.lang.RuntimeException $ex_1) {
	    throw $ex_1;
	} catch (java.rmi.RemoteException $ex_2) {
	    throw $ex_2;
	} catch (java.lang.Exception $ex_3) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_3);
	} 
    }
    
    /**
     * Void call with one string at slot 31.
     */
    public void insertCssFile(java.lang.String $param_String_1)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_insertCssFile_31,
				      new java.lang.Object[] {
					  $param_String_1
				      },
				      5494325936043360608L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 31, interfaceHash);
		try {
		    java.io.ObjectOutput out =
			call.getOutputStream();
		    out.writeObject($param_String_1);
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex_1);
		    
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}
	catch (java.lang.RuntimeException $ex_2) {
	    throw $ex_2;
	} catch (java.rmi.RemoteException $ex_3) {
	    throw $ex_3;
	} catch (java.lang.Exception $ex_4) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_4);
	} 
    }
    
    /**
     * Void call with one string at slot 32.
     */
    public void insertJavaScriptCode(java.lang.String $param_String_1)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_insertJavaScriptCode_32,
				      new java.lang.Object[] {
					  $param_String_1
				      },
				      4876368340448798279L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 32, interfaceHash);
		try {
		    java.io.ObjectOutput out =
			call.getOutputStream();
		    out.writeObject($param_String_1);
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex_1);
		    
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}
	catch (java.lang.RuntimeException $ex_2) {
	    throw $ex_2;
	} catch (java.rmi.RemoteException $ex_3) {
	    throw $ex_3;
	} catch (java.lang.Exception $ex_4) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_4);
	} 
    }
    
    /**
     * Slot 33; it shares its parameter shape with the two methods before it, so only the slot
     * number and hash tell the three apart.
     */
    public void insertJavaScriptFile(java.lang.String $param_String_1)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_insertJavaScriptFile_33,
				      new java.lang.Object[] {
					  $param_String_1
				      },
				      -7253878828422229915L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 33, interfaceHash);
		try {
		    java.io.ObjectOutput out =
			call.getOutputStream();
		    out.writeObject($param_String_1);
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex_1);
		    
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}
	catch (java.lang.RuntimeException $ex_2) {
	    throw $ex_2;
	} catch (java.rmi.RemoteException $ex_3) {
	    throw $ex_3;
	} catch (java.lang.Exception $ex_4) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_4);
	} 
    }
    
    /**
     * Returns a boolean at slot 34, with the same unboxing and readBoolean handling as checkAccess
     * but no argument.
     */
    public boolean isTerminatedREM()
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_isTerminatedREM_34,
				      null, 1873063909911422317L);
		return ((java.lang.Boolean) $result).booleanValue();
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 34, interfaceHash);
		ref.invoke(call);
		boolean $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = in.readBoolean();
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", $ex_1);
		    
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	}
	catch (java.lang.RuntimeException $ex_2) {
	    throw $ex_2;
	} catch (java.rmi.RemoteException $ex_3) {
	    throw $ex_3;
	} catch (java.lang.Exception $ex_4) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_4);
	} 
    }
    
    /**
     * Sends one messageinfo at slot 35 as a serialized object; its class must be serializable, or
     * the write fails with MarshalException.
     */
    public void message(messageinfo $param_messageinfo_1)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_message_35,
				      new java.lang.Object[] {
					  $param_messageinfo_1
				      },
				      -4314793999987278314L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 35, interfaceHash);
		try {
		    java.io.ObjectOutput out =
			call.getOutputStream();
		    out.writeObject($param_messageinfo_1);
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex_1);
		    
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}
	catch (java.lang.RuntimeException $ex_2) {
	    throw $ex_2;
	} catch (java.rmi.RemoteException $ex_3) {
	    throw $ex_3;
	} catch (java.lang.Exception $ex_4) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_4);
	} 
    }
    
    /**
     * Void call with one string at slot 36, written as an object.
     */
    public void putCatalystCookie(java.lang.String $param_String_1)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_putCatalystCookie_36,
				      new java.lang.Object[] {
					  $param_String_1
				      },
				      433387175080689465L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 36, interfaceHash);
		try {
		    java.io.ObjectOutput out =
			call.getOutputStream();
		    out.writeObject($param_String_1);
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex_1);
		    
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}
	catch (java.lang.RuntimeException $ex_2) {
	    throw $ex_2;
	} catch (java.rmi.RemoteException $ex_3) {
	    throw $ex_3;
	} catch (java.lang.Exception $ex_4) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_4);
	} 
    }
    
    /**
     * Four strings then an int at slot 37. On the old path the int is written last with writeInt,
     * so the stream holds four serialized objects followed by four raw bytes, and the receiving
     * side must read in that same order. The new path boxes the int instead.
     */
    public void putCookie(java.lang.String $param_String_1, java.lang.String $param_String_2, java.lang.String $param_String_3, java.lang.String $param_String_4, int $param_int_5)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_putCookie_37,
				      new java.lang.Object[] {
					  $param_String_1,
					  $param_String_2,
					  $param_String_3,
					  $param_String_4,
					  new java.lang.Integer($param_int_5)
				      },
					    -1431305005082834196L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 37, interfaceHash);
		try {
		    java.io.ObjectOutput out =
			call.getOutputStream();
		    out.writeObject($param_String_1);
		    out.writeObject($param_String_2);
		    out.writeObject($param_String_3);
		    out.writeObject($param_String_4);
		    // The int goes last and raw, matching its place as the fifth parameter.
		    out.writeInt($param_int_5);
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex_1);
		    
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}
	catch (java.lang.RuntimeException $ex_2) {
	    throw $ex_2;
	} catch (java.rmi.RemoteException $ex_3) {
	    throw $ex_3;
	} catch (java.lang.Exception $ex_4) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_4);
	} 
    }
    
    /**
     * One int at slot 38, boxed on the new path and written with writeInt on the old.
     */
    public void recordEvent(int $param_int_1)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_recordEvent_38,
				      new java.lang.Object[] {
					  new java.lang.Integer($param_int_1)
				      },
				      8408357085339153882L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 38, interfaceHash);
		try {
		    java.io.ObjectOutput out =
			call.getOutputStream();
		    out.writeInt($param_int_1);
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex_1);
		    
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}
	catch (java.lang.RuntimeException $ex_2) {
	    throw $ex_2;
	} catch (java.rmi.RemoteException $ex_3) {
	    throw $ex_3;
	} catch (java.lang.Exception $ex_4) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_4);
	} 
    }
    
    /**
     * int then string at slot 39; the int is written first with writeInt and the string after it
     * with writeObject.
     */
    public void recordEvent(int $param_int_1, java.lang.String $param_String_2)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_recordEvent_39,
				      new java.lang.Object[] {
					  new java.lang.Integer($param_int_1),
					  $param_String_2
				      },
					    7946527740297245173L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 39, interfaceHash);
		try {
		    java.io.ObjectOutput out =
			call.getOutputStream();
		    out.writeInt($param_int_1);
		    out.writeObject($param_String_2);
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex_1);
		    
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}
	catch (java.lang.RuntimeException $ex_2) {
	    throw $ex_2;
	} catch (java.rmi.RemoteException $ex_3) {
	    throw $ex_3;
	} catch (java.lang.Exception $ex_4) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_4);
	} 
    }
    
    /**
     * int and two strings at slot 40, written in parameter order.
     */
    public void recordEvent(int $param_int_1, java.lang.String $param_String_2, java.lang.String $param_String_3)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_recordEvent_40,
				      new java.lang.Object[] {
					  new java.lang.Integer($param_int_1),
					  $param_String_2,
					  $param_String_3
				      },
					    -4599676978638831611L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 40, interfaceHash);
		try {
		    java.io.ObjectOutput out =
			call.getOutputStream();
		    out.writeInt($param_int_1);
		    out.writeObject($param_String_2);
		    out.writeObject($param_String_3);
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex_1);
		    
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}
	catch (java.lang.RuntimeException $ex_2) {
	    throw $ex_2;
	} catch (java.rmi.RemoteException $ex_3) {
	    throw $ex_3;
	} catch (java.lang.Exception $ex_4) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_4);
	} 
    }
    
    /**
     * Six parameters at slot 41: an int, two strings, a String array, a two-dimensional String
     * array and another int. The two ints are written raw and the other four as objects, in
     * exactly the parameter order.
     */
    public void recordEvent(int $param_int_1, java.lang.String $param_String_2, java.lang.String $param_String_3, java.lang.String[] $param_arrayOf_String_4, java.lang.String[][] $param_arrayOf_arrayOf_String_5, int $param_int_6)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		// Both ints are boxed with new Integer, so each call allocates fresh wrappers; the arrays
		// go in as they are.
		ref.invoke(this, $method_recordEvent_41,
				      new java.lang.Object[] {
					  new java.lang.Integer($param_int_1),
					  $param_String_2,
					  $param_String_3,
					  $param_arrayOf_String_4,
					  $param_arrayOf_arrayOf_String_5,
					  new java.lang.Integer($param_int_6)
				      },
					    7470218877876391521L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 41, interfaceHash);
		try {
		    java.io.ObjectOutput out =
			call.getOutputStream();
		    // Old-path writes mirror the parameter list: writeInt, four writeObject calls, then
		    // writeInt.
		    out.writeInt($param_int_1);
		    out.writeObject($param_String_2);
		    out.writeObject($param_String_3);
		    out.writeObject($param_arrayOf_String_4);
		    out.writeObject($param_arrayOf_arrayOf_String_5);
		    out.writeInt($param_int_6);
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex_1);
		    
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}
	catch (java.lang.RuntimeException $ex_2) {
	    throw $ex_2;
	} catch (java.rmi.RemoteException $ex_3) {
	    throw $ex_3;
	} catch (java.lang.Exception $ex_4) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_4);
	} 
    }
    
    /**
     * No arguments, no reply, slot 42.
     */
    public void refreshHandlers()
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_refreshHandlers_42,
				      null, 4757823179436402138L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 42, interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	}
	catch (java.lang.RuntimeException $ex_1) {
	    throw $ex_1;
	} catch (java.rmi.RemoteException $ex_2) {
	    throw $ex_2;
	} catch (java.lang.Exception $ex_3) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_3);
	} 
    }
    
    /**
     * No arguments, no reply, slot 43.
     */
    public void resetServletPagesToDefault()
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_resetServletPagesToDefault_43,
			       null, -7075703091443067765L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 43, interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	}
	catch (java.lang.RuntimeException $ex_1) {
	    throw $ex_1;
	} catch (java.rmi.RemoteException $ex_2) {
	    throw $ex_2;
	} catch (java.lang.Exception $ex_3) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_3);
	} 
    }
    
    /**
     * One int at slot 44, boxed or written with writeInt depending on the path.
     */
    public void setActivityLevelRem(int $param_int_1)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_setActivityLevelRem_44,
				      new java.lang.Object[] {
					  new java.lang.Integer($param_int_1)
				      },
				      7787518414371926616L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 44, interfaceHash);
		try {
		    java.io.ObjectOutput out =
			call.getOutputStream();
		    out.writeInt($param_int_1);
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex_1);
		    
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}
	catch (java.lang.RuntimeException $ex_2) {
	    throw $ex_2;
	} catch (java.rmi.RemoteException $ex_3) {
	    throw $ex_3;
	} catch (java.lang.Exception $ex_4) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_4);
	} 
    }
    
    /**
     * One string at slot 45.
     */
    public void setAliasRem(java.lang.String $param_String_1)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_setAliasRem_45,
				      new java.lang.Object[] {
					  $param_String_1
				      },
				      8244776865222505151L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 45, interfaceHash);
		try {
		    java.io.ObjectOutput out =
			call.getOutputStream();
		    out.writeObject($param_String_1);
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex_1);
		    
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}
	catch (java.lang.RuntimeException $ex_2) {
	    throw $ex_2;
	} catch (java.rmi.RemoteException $ex_3) {
	    throw $ex_3;
	} catch (java.lang.Exception $ex_4) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_4);
	} 
    }
    
    /**
     * int then string at slot 46, one slot before the String-only overload; the two are told apart
     * only by slot and hash.
     */
    public void setCurrentHtmlPage(int $param_int_1, java.lang.String $param_String_2)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_setCurrentHtmlPage_46,
			       new java.lang.Object[] {
				   new java.lang.Integer($param_int_1),
				   $param_String_2
			       },
					    3612072003929810656L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 46, interfaceHash);
		try {
		    java.io.ObjectOutput out =
			call.getOutputStream();
		    out.writeInt($param_int_1);
		    out.writeObject($param_String_2);
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex_1);
		    
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}
	catch (java.lang.RuntimeException $ex_2) {
	    throw $ex_2;
	} catch (java.rmi.RemoteException $ex_3) {
	    throw $ex_3;
	} catch (java.lang.Exception $ex_4) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_4);
	} 
    }
    
    /**
     * String-only overload at slot 47.
     */
    public void setCurrentHtmlPage(java.lang.String $param_String_1)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_setCurrentHtmlPage_47,
			       new java.lang.Object[] {
				   $param_String_1
			       },
				      8801053140843774791L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 47, interfaceHash);
		try {
		    java.io.ObjectOutput out =
			call.getOutputStream();
		    out.writeObject($param_String_1);
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex_1);
		    
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}
	catch (java.lang.RuntimeException $ex_2) {
	    throw $ex_2;
	} catch (java.rmi.RemoteException $ex_3) {
	    throw $ex_3;
	} catch (java.lang.Exception $ex_4) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_4);
	} 
    }
    
    /**
     * One string at slot 48.
     */
    public void setHostAddressRem(java.lang.String $param_String_1)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_setHostAddressRem_48,
				      new java.lang.Object[] {
					  $param_String_1
				      },
				      5034975923311249880L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 48, interfaceHash);
		try {
		    java.io.ObjectOutput out =
			call.getOutputStream();
		    out.writeObject($param_String_1);
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex_1);
		    
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}
	catch (java.lang.RuntimeException $ex_2) {
	    throw $ex_2;
	} catch (java.rmi.RemoteException $ex_3) {
	    throw $ex_3;
	} catch (java.lang.Exception $ex_4) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_4);
	} 
    }
    
    /**
     * Same three-argument shape as dispatchCommand, a string, a String array and a two-dimensional
     * String array, but at slot 49 and with no reply to read.
     */
    public void setInitialCommandRem(java.lang.String $param_String_1, java.lang.String[] $param_arrayOf_String_2, java.lang.String[][] $param_arrayOf_arrayOf_String_3)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_setInitialCommandRem_49,
			       new java.lang.Object[] {
				   $param_String_1,
				   $param_arrayOf_String_2,
				   $param_arrayOf_arrayOf_String_3
			       },
					    6371747000255921301L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 49, interfaceHash);
		try {
		    java.io.ObjectOutput out =
			call.getOutputStream();
		    out.writeObject($param_String_1);
		    out.writeObject($param_arrayOf_String_2);
		    out.writeObject($param_arrayOf_arrayOf_String_3);
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex_1);
		    
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}
	catch (java.lang.RuntimeException $ex_2) {
	    throw $ex_2;
	} catch (java.rmi.RemoteException $ex_3) {
	    throw $ex_3;
	} catch (java.lang.Exception $ex_4) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_4);
	} 
    }
    
    /**
     * One string at slot 50, the same type getPortRem returns.
     */
    public void setPortRem(java.lang.String $param_String_1)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_setPortRem_50,
				      new java.lang.Object[] {
					  $param_String_1
				      },
				      -8651753911182611025L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 50, interfaceHash);
		try {
		    java.io.ObjectOutput out =
			call.getOutputStream();
		    out.writeObject($param_String_1);
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex_1);
		    
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}
	catch (java.lang.RuntimeException $ex_2) {
	    throw $ex_2;
	} catch (java.rmi.RemoteException $ex_3) {
	    throw $ex_3;
	} catch (java.lang.Exception $ex_4) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_4);
	} 
    }
    
    /**
     * String and Vector at slot 51; the Vector and all its elements are serialized, so the
     * caller's Vector stays untouched by the remote side.
     */
    public void setRegionContent(java.lang.String $param_String_1, java.util.Vector $param_Vector_2)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_setRegionContent_51,
			       new java.lang.Object[] {
				   $param_String_1,
				   $param_Vector_2
			       },
				      8417023769166368771L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 51, interfaceHash);
		try {
		    java.io.ObjectOutput out =
			call.getOutputStream();
		    out.writeObject($param_String_1);
		    out.writeObject($param_Vector_2);
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex_1);
		    
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}
	catch (java.lang.RuntimeException $ex_2) {
	    throw $ex_2;
	} catch (java.rmi.RemoteException $ex_3) {
	    throw $ex_3;
	} catch (java.lang.Exception $ex_4) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_4);
	} 
    }
    
    /**
     * Three-argument overload at slot 52. The boolean is mapped to the shared Boolean.TRUE or
     * Boolean.FALSE constant on the new path and written raw with writeBoolean on the old one; for
     * true the old path sends the byte 1 after the two objects.
     */
    public void setRegionContent(java.lang.String $param_String_1, java.util.Vector $param_Vector_2, boolean $param_boolean_3)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		// Uses the shared constants rather than a new Boolean, so no wrapper is allocated.
		ref.invoke(this, $method_setRegionContent_52,
			       new java.lang.Object[] {
				   $param_String_1,
				   $param_Vector_2,
				   $param_boolean_3 ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE
			       },
					    -2695195619825739865L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 52, interfaceHash);
		try {
		    java.io.ObjectOutput out =
			call.getOutputStream();
		    out.writeObject($param_String_1);
		    out.writeObject($param_Vector_2);
		    // Written after the two objects, as a single byte.
		    out.writeBoolean($param_boolean_3);
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex_1);
		    
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}
	catch (java.lang.RuntimeException $ex_2) {
	    throw $ex_2;
	} catch (java.rmi.RemoteException $ex_3) {
	    throw $ex_3;
	} catch (java.lang.Exception $ex_4) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_4);
	} 
    }
    
    /**
     * One boolean at slot 53, sent as a shared Boolean constant or a single raw byte.
     */
    public void setSignedOn(boolean $param_boolean_1)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_setSignedOn_53,
				      new java.lang.Object[] {
					  $param_boolean_1 ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE
				      },
				      -2261465695403780628L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 53, interfaceHash);
		try {
		    java.io.ObjectOutput out =
			call.getOutputStream();
		    out.writeBoolean($param_boolean_1);
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex_1);
		    
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}
	catch (java.lang.RuntimeException $ex_2) {
	    throw $ex_2;
	} catch (java.rmi.RemoteException $ex_3) {
	    throw $ex_3;
	} catch (java.lang.Exception $ex_4) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_4);
	} 
    }
    
    /**
     * One boolean at slot 54, handled the same way as setSignedOn.
     */
    public void setSsl(boolean $param_boolean_1)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_setSsl_54,
				      new java.lang.Object[] {
					  $param_boolean_1 ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE
				      },
				      -3950420987675928532L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 54, interfaceHash);
		try {
		    java.io.ObjectOutput out =
			call.getOutputStream();
		    out.writeBoolean($param_boolean_1);
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex_1);
		    
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}
	catch (java.lang.RuntimeException $ex_2) {
	    throw $ex_2;
	} catch (java.rmi.RemoteException $ex_3) {
	    throw $ex_3;
	} catch (java.lang.Exception $ex_4) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_4);
	} 
    }
    
    /**
     * No arguments, no reply, slot 55.
     */
    public void setTerminatePendingRem()
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_setTerminatePendingRem_55,
			       null, -6213286997358483661L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 55, interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	}
	catch (java.lang.RuntimeException $ex_1) {
	    throw $ex_1;
	} catch (java.rmi.RemoteException $ex_2) {
	    throw $ex_2;
	} catch (java.lang.Exception $ex_3) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_3);
	} 
    }
    
    /**
     * One int at slot 56; the two-argument overload follows at 57.
     */
    public void setTimeOut(int $param_int_1)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_setTimeOut_56,
				      new java.lang.Object[] {
					  new java.lang.Integer($param_int_1)
				      },
				      -6319489456378049152L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 56, interfaceHash);
		try {
		    java.io.ObjectOutput out =
			call.getOutputStream();
		    out.writeInt($param_int_1);
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex_1);
		    
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}
	catch (java.lang.RuntimeException $ex_2) {
	    throw $ex_2;
	} catch (java.rmi.RemoteException $ex_3) {
	    throw $ex_3;
	} catch (java.lang.Exception $ex_4) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_4);
	} 
    }
    
    /**
     * int then string at slot 57, written in that order on the old path.
     */
    public void setTimeOut(int $param_int_1, java.lang.String $param_String_2)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_setTimeOut_57,
				      new java.lang.Object[] {
					  new java.lang.Integer($param_int_1),
					  $param_String_2
				      },
					    -476757281370580316L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 57, interfaceHash);
		try {
		    java.io.ObjectOutput out =
			call.getOutputStream();
		    out.writeInt($param_int_1);
		    out.writeObject($param_String_2);
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex_1);
		    
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}
	catch (java.lang.RuntimeException $ex_2) {
	    throw $ex_2;
	} catch (java.rmi.RemoteException $ex_3) {
	    throw $ex_3;
	} catch (java.lang.Exception $ex_4) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_4);
	} 
    }
    
    /**
     * Last entry of operations, slot 58, so the table holds 59 descriptors; one string sent with
     * writeObject.
     */
    public void setZoneRem(java.lang.String $param_String_1)
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_setZoneRem_58,
				      new java.lang.Object[] {
					  $param_String_1
				      },
				      -3265710679817184639L);
	    } else {
		java.rmi.server.RemoteCall call =
		    ref.newCall(this, operations, 58, interfaceHash);
		try {
		    java.io.ObjectOutput out =
			call.getOutputStream();
		    out.writeObject($param_String_1);
		} catch (java.io.IOException $ex_1) {
		    throw new java.rmi.MarshalException("error marshalling arguments", $ex_1);
		    
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}
	catch (java.lang.RuntimeException $ex_2) {
	    throw $ex_2;
	} catch (java.rmi.RemoteException $ex_3) {
	    throw $ex_3;
	} catch (java.lang.Exception $ex_4) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $ex_4);
	} 
    }
    
}
