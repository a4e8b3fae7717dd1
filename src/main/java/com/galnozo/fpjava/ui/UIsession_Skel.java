/*
 * Receives remote calls for a UIsession object, reads each call's arguments from its input stream,
 * runs the chosen method on the target, and writes any return value to the result stream. dispatch
 * first works out which method is meant. If the caller sends a negative operation number, it
 * matches a per-method hash; otherwise it checks one interface hash. Every switch case then does
 * the same steps in order: read arguments, release the input stream, invoke the server, open the
 * result stream, and write the result if there is one. The operations table, the hash-to-number
 * chain and the switch cases share one numbering.
 */
package com.galnozo.fpjava.ui;

import com.galnozo.fpjava.al.ALServletHandler;
import com.galnozo.fpjava.al.HandlerResult;
import com.galnozo.fpjava.al.messageinfo;

import java.util.Locale;
import java.util.Vector;

/**
 * Implements java.rmi.server.Skeleton, whose two methods are getOperations and dispatch. It has
 * only static final fields and no instance fields, so every value one call uses lives in the
 * locals of a single dispatch run.
 */
public final class UIsession_Skel implements java.rmi.server.Skeleton
{
    /**
     * Method signatures indexed by operation number. Entry 0 is addAnonymousCommand and entry 58
     * is setZoneRem, matching case 0 and case 58 in dispatch. Overloads take separate slots: the
     * four recordEvent forms are 38 to 41. Inserting an entry shifts every later number, so the
     * hash chain and the switch cases must shift with it.
     */
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("void addAnonymousCommand(com.galnozo.fpjava.al.ALServletHandler, java.lang.String)"),
	new java.rmi.server.Operation("void addCommand(com.galnozo.fpjava.al.ALServletHandler, java.lang.String)"),
	new java.rmi.server.Operation("java.lang.String applyHtmlFilters(java.lang.String)"),
	new java.rmi.server.Operation("java.util.Vector applyHtmlFilters(java.util.Vector)"),
	new java.rmi.server.Operation("boolean checkAccess(java.lang.String)"),
	new java.rmi.server.Operation("void clearAllRegions()"),
	new java.rmi.server.Operation("void clearRegion(java.lang.String)"),
	new java.rmi.server.Operation("com.galnozo.fpjava.al.HandlerResult dispatchCommand(java.lang.String, java.lang.String[], java.lang.String[][])"),
	new java.rmi.server.Operation("int getActivityLevelRem()"),
	new java.rmi.server.Operation("java.lang.String getAliasRem()"),
	new java.rmi.server.Operation("java.lang.String getCookieValue(java.lang.String)"),
	new java.rmi.server.Operation("java.lang.String getCurrentCommand()"),
	new java.rmi.server.Operation("java.lang.String getCurrentServletPageName(int)"),
	new java.rmi.server.Operation("java.util.Vector getHTML()[]"),
	new java.rmi.server.Operation("java.util.Vector getHTML(int)[]"),
	new java.rmi.server.Operation("java.lang.String getHostAddressRem()"),
	new java.rmi.server.Operation("java.lang.String getInitialCommand_rem()"),
	new java.rmi.server.Operation("java.lang.String getInitialParameterNames_rem()[]"),
	new java.rmi.server.Operation("java.lang.String getInitialParameterValues_rem()[][]"),
	new java.rmi.server.Operation("java.lang.String getLoginType_rem()"),
	new java.rmi.server.Operation("java.lang.String getPortRem()"),
	new java.rmi.server.Operation("java.util.Locale getRequestLocale()"),
	new java.rmi.server.Operation("java.lang.String getServletPageDirectory_rem()"),
	new java.rmi.server.Operation("java.lang.String getSupportedCommands()[]"),
	new java.rmi.server.Operation("int getTimeOut()"),
	new java.rmi.server.Operation("java.lang.String getZoneRem()"),
	new java.rmi.server.Operation("java.lang.String getname()"),
	new java.rmi.server.Operation("boolean hasInitialCommandRem()"),
	new java.rmi.server.Operation("void incErrorCounter(java.lang.String)"),
	new java.rmi.server.Operation("void incrementalHtmlPush(java.lang.String)"),
	new java.rmi.server.Operation("void initializeIncrementalPageWithVector()"),
	new java.rmi.server.Operation("void insertCssFile(java.lang.String)"),
	new java.rmi.server.Operation("void insertJavaScriptCode(java.lang.String)"),
	new java.rmi.server.Operation("void insertJavaScriptFile(java.lang.String)"),
	new java.rmi.server.Operation("boolean isTerminatedREM()"),
	new java.rmi.server.Operation("void message(com.galnozo.fpjava.al.messageinfo)"),
	new java.rmi.server.Operation("void putCatalystCookie(java.lang.String)"),
	new java.rmi.server.Operation("void putCookie(java.lang.String, java.lang.String, java.lang.String, java.lang.String, int)"),
	new java.rmi.server.Operation("void recordEvent(int)"),
	new java.rmi.server.Operation("void recordEvent(int, java.lang.String)"),
	new java.rmi.server.Operation("void recordEvent(int, java.lang.String, java.lang.String)"),
	new java.rmi.server.Operation("void recordEvent(int, java.lang.String, java.lang.String, java.lang.String[], java.lang.String[][], int)"),
	new java.rmi.server.Operation("void refreshHandlers()"),
	new java.rmi.server.Operation("void resetServletPagesToDefault()"),
	new java.rmi.server.Operation("void setActivityLevelRem(int)"),
	new java.rmi.server.Operation("void setAliasRem(java.lang.String)"),
	new java.rmi.server.Operation("void setCurrentHtmlPage(int, java.lang.String)"),
	new java.rmi.server.Operation("void setCurrentHtmlPage(java.lang.String)"),
	new java.rmi.server.Operation("void setHostAddressRem(java.lang.String)"),
	new java.rmi.server.Operation("void setInitialCommandRem(java.lang.String, java.lang.String[], java.lang.String[][])"),
	new java.rmi.server.Operation("void setPortRem(java.lang.String)"),
	new java.rmi.server.Operation("void setRegionContent(java.lang.String, java.util.Vector)"),
	new java.rmi.server.Operation("void setRegionContent(java.lang.String, java.util.Vector, boolean)"),
	new java.rmi.server.Operation("void setSignedOn(boolean)"),
	new java.rmi.server.Operation("void setSsl(boolean)"),
	new java.rmi.server.Operation("void setTerminatePendingRem()"),
	new java.rmi.server.Operation("void setTimeOut(int)"),
	new java.rmi.server.Operation("void setTimeOut(int, java.lang.String)"),
	new java.rmi.server.Operation("void setZoneRem(java.lang.String)") };
    
    /**
     * Checked only when the caller supplies a non-negative operation number. A mismatch makes
     * dispatch refuse the call before any argument is read, so the caller's numbering is never
     * applied to a different interface layout.
     */
    private static final long interfaceHash = 4081029611248150670L;
    
    /**
     * Returns a copy of the table, so a caller that edits the returned array cannot change the
     * static entries every instance shares.
     */
    public java.rmi.server.Operation[] getOperations() {
	return operations.clone();
    }
    
    /**
     * Runs one remote call from start to finish, taking opnum and hash from the call. Exceptions
     * from unmarshalling, from the cast of obj, or from the invoked server method leave this
     * method before any result stream is opened. They are left to the RMI runtime to handle.
     * Exceptions raised while opening or writing the result stream are turned into
     * MarshalException.
     */
    public void dispatch(java.rmi.Remote obj,
			 java.rmi.server.RemoteCall call,
			 int opnum,
			 long hash)
	throws Exception {
	// A negative opnum means the caller names the method only by its hash. The number has to be
	// recovered here before the switch can use it.
	if (opnum < 0) {
	    // Each hash maps to the index of the matching entry in operations. For example, a negative
	    // opnum arriving with the hash tested third leaves this chain as opnum 2 and is served by
	    // case 2, applyHtmlFilters(String). A hash not listed reaches the final else, which throws
	    // UnmarshalException before the input stream is touched.
	    if (hash == -1241540015921032447L)
		opnum = 0;
	    else if (hash == 542199866016809429L)
		opnum = 1;
	    else if (hash == -7036926842282689693L)
		opnum = 2;
	    else if (hash == -5615157658665072753L)
		opnum = 3;
	    else if (hash == -5009398793252853055L)
		opnum = 4;
	    else if (hash == 1199608975375791648L)
		opnum = 5;
	    else if (hash == -4623406262481656054L)
		opnum = 6;
	    else if (hash == -4052820875762875007L)
		opnum = 7;
	    else if (hash == 1640999349663429622L)
		opnum = 8;
	    else if (hash == 258110022795008904L)
		opnum = 9;
	    else if (hash == -8138214965242590271L)
		opnum = 10;
	    else if (hash == 5038021233861221822L)
		opnum = 11;
	    else if (hash == 5095851478209038207L)
		opnum = 12;
	    else if (hash == 6157581904150319500L)
		opnum = 13;
	    else if (hash == 1594510393463443414L)
		opnum = 14;
	    else if (hash == 7905194430544367661L)
		opnum = 15;
	    else if (hash == -7949164146431758200L)
		opnum = 16;
	    else if (hash == -397399738107141775L)
		opnum = 17;
	    else if (hash == -6409726821587898385L)
		opnum = 18;
	    else if (hash == -2078547986967861115L)
		opnum = 19;
	    else if (hash == 4187877189358639154L)
		opnum = 20;
	    else if (hash == -3605873978494050931L)
		opnum = 21;
	    else if (hash == -5719364052456842083L)
		opnum = 22;
	    else if (hash == -1819206523155942637L)
		opnum = 23;
	    else if (hash == -7095081147810706012L)
		opnum = 24;
	    else if (hash == -8673778105128448554L)
		opnum = 25;
	    else if (hash == -6566035170370921603L)
		opnum = 26;
	    else if (hash == -2874103005209106069L)
		opnum = 27;
	    else if (hash == -3040562187126660921L)
		opnum = 28;
	    else if (hash == -7453146986542214548L)
		opnum = 29;
	    else if (hash == 817646566759683281L)
		opnum = 30;
	    else if (hash == 5494325936043360608L)
		opnum = 31;
	    else if (hash == 4876368340448798279L)
		opnum = 32;
	    else if (hash == -7253878828422229915L)
		opnum = 33;
	    else if (hash == 1873063909911422317L)
		opnum = 34;
	    else if (hash == -4314793999987278314L)
		opnum = 35;
	    else if (hash == 433387175080689465L)
		opnum = 36;
	    else if (hash == -1431305005082834196L)
		opnum = 37;
	    else if (hash == 8408357085339153882L)
		opnum = 38;
	    else if (hash == 7946527740297245173L)
		opnum = 39;
	    else if (hash == -4599676978638831611L)
		opnum = 40;
	    else if (hash == 7470218877876391521L)
		opnum = 41;
	    else if (hash == 4757823179436402138L)
		opnum = 42;
	    else if (hash == -7075703091443067765L)
		opnum = 43;
	    else if (hash == 7787518414371926616L)
		opnum = 44;
	    else if (hash == 8244776865222505151L)
		opnum = 45;
	    else if (hash == 3612072003929810656L)
		opnum = 46;
	    else if (hash == 8801053140843774791L)
		opnum = 47;
	    else if (hash == 5034975923311249880L)
		opnum = 48;
	    else if (hash == 6371747000255921301L)
		opnum = 49;
	    else if (hash == -8651753911182611025L)
		opnum = 50;
	    else if (hash == 8417023769166368771L)
		opnum = 51;
	    else if (hash == -2695195619825739865L)
		opnum = 52;
	    else if (hash == -2261465695403780628L)
		opnum = 53;
	    else if (hash == -3950420987675928532L)
		opnum = 54;
	    else if (hash == -6213286997358483661L)
		opnum = 55;
	    else if (hash == -6319489456378049152L)
		opnum = 56;
	    else if (hash == -476757281370580316L)
		opnum = 57;
	    else if (hash == -3265710679817184639L)
		opnum = 58;
	    else
		throw new java.rmi.UnmarshalException("invalid method hash");
	} else {
	    // A non-negative opnum is used as given, guarded only by the interface hash. A number
	    // outside 0 to 58 still passes this test and is rejected by the default branch of the
	    // switch.
	    if (hash != interfaceHash)
		throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
	}
	// Fails with ClassCastException if the object passed in is not a UIsession. This happens after
	// the opnum is settled but before any argument is read.
	UIsession server = (UIsession) obj;
	// Every case keeps the same order: read the arguments, release the input stream in finally,
	// call the server, then open the result stream with true to mark a normal return. The result
	// stream is opened even for void methods, because opening it is what reports a normal
	// completion to the caller.
	switch (opnum) {
	    // The handler object is read first and the String second, the order of the declared
	    // parameters. The caller writes them in that order, so swapping the reads would apply the
	    // casts to the wrong objects and throw ClassCastException, which is not caught here.
	    case 0: {
		// addAnonymousCommand(ALServletHandler, String)
		ALServletHandler $param_ALServletHandler_1;
		String $param_String_2;
		
		// IOException and ClassNotFoundException both become UnmarshalException with the cause
		// attached. The caller then sees a failure reading arguments rather than a failure inside
		// addAnonymousCommand.
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_ALServletHandler_1
			= ((ALServletHandler)
			   in.readObject());
		    $param_String_2 = (String) in.readObject();
		} catch (java.io.IOException ie) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", ie);
		} catch (java.lang.ClassNotFoundException cnf) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", cnf);
		} finally {
		    // The finally block releases the input stream whether reading succeeded or failed, so
		    // a bad argument does not leave it held.
		    call.releaseInputStream();
		}
		// Reached only after both arguments were read. An exception thrown by the server method
		// leaves dispatch before the result stream below is opened.
		server.addAnonymousCommand($param_ALServletHandler_1,
					   $param_String_2);
		try {
		    // Nothing is written because addAnonymousCommand returns void. Opening the stream with
		    // true is itself the signal of a normal return.
		    call.getResultStream(true);
		} catch (java.io.IOException ioe) {
		    // Only an IOException from opening the result stream becomes MarshalException. That
		    // marks a failure after the server method has already run, so its effects stand.
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // Same reading steps as case 0; only the server method that receives the handler and the
	    // String differs.
	    case 1: {
		// addCommand(ALServletHandler, String)
		ALServletHandler $param_ALServletHandler_1;
		String $param_String_2;
		
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_ALServletHandler_1
			= ((ALServletHandler)
			   in.readObject());
		    $param_String_2 = (String) in.readObject();
		} catch (java.io.IOException ie) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", ie);
		} catch (java.lang.ClassNotFoundException cnf) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", cnf);
		} finally {
		    call.releaseInputStream();
		}
		server.addCommand($param_ALServletHandler_1, $param_String_2);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // Shares its name with case 3. The two overloads are told apart only by opnum or method
	    // hash, not by inspecting the argument.
	    case 2: {
		// applyHtmlFilters(String)
		String $param_String_1;
		
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		} catch (java.io.IOException ie) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", ie);
		} catch (java.lang.ClassNotFoundException cnf) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", cnf);
		} finally {
		    call.releaseInputStream();
		}
		// The filtered String is written with writeObject, so a null result reaches the caller as
		// null.
		String $result = server.applyHtmlFilters($param_String_1);
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // The Vector is read as a single object, so the whole Vector and its elements are
	    // deserialized before the server method sees it. Element classes missing here give
	    // ClassNotFoundException, reported as UnmarshalException.
	    case 3: {
		// applyHtmlFilters(Vector)
		Vector $param_Vector_1;
		
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_Vector_1 = (Vector) in.readObject();
		} catch (java.io.IOException ie) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", ie);
		} catch (java.lang.ClassNotFoundException cnf) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", cnf);
		} finally {
		    call.releaseInputStream();
		}
		// The Vector returned by the server is written as one object graph on the result stream.
		Vector $result = server.applyHtmlFilters($param_Vector_1);
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // One String in and a primitive boolean out; the other return types in this switch are
	    // ints or objects.
	    case 4: {
		// checkAccess(String)
		String $param_String_1;
		
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		} catch (java.io.IOException ie) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", ie);
		} catch (java.lang.ClassNotFoundException cnf) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", cnf);
		} finally {
		    call.releaseInputStream();
		}
		boolean $result = server.checkAccess($param_String_1);
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    // writeBoolean writes the raw value with no object header, so the caller must read it
		    // back with readBoolean, not readObject.
		    out.writeBoolean($result);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // Takes no arguments, so the input stream is released at once without a try block: there
	    // is nothing to read and no ClassNotFoundException to convert.
	    case 5: {
		// clearAllRegions()
		call.releaseInputStream();
		server.clearAllRegions();
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // The single String argument goes straight to clearRegion; the method returns void, so
	    // only the empty result stream is sent.
	    case 6: {
		// clearRegion(String)
		String $param_String_1;
		
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		} catch (java.io.IOException ie) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", ie);
		} catch (java.lang.ClassNotFoundException cnf) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", cnf);
		} finally {
		    call.releaseInputStream();
		}
		server.clearRegion($param_String_1);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // Reads three arguments in parameter order: a String, a String array and a two-dimensional
	    // String array. The caller must send them in that order, or the casts below fail.
	    case 7: {
		// dispatchCommand(String, String[], String[][])
		String $param_String_1;
		String[] $param_arrayOf_String_2;
		String[][] $param_arrayOf_arrayOf_String_3;
		
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		    // An array cast checks the runtime array type. If a String[][] arrived in this slot,
		    // the cast would throw ClassCastException, which passes out of dispatch unwrapped
		    // because only IOException and ClassNotFoundException are caught.
		    $param_arrayOf_String_2 = (String[]) in.readObject();
		    $param_arrayOf_arrayOf_String_3
			= ((String[][])
			   in.readObject());
		} catch (java.io.IOException ie) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", ie);
		} catch (java.lang.ClassNotFoundException cnf) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", cnf);
		} finally {
		    call.releaseInputStream();
		}
		// The HandlerResult is written with writeObject, so every object it reaches must be
		// serializable. Otherwise the write throws an IOException, which becomes MarshalException.
		HandlerResult $result
		    = server.dispatchCommand($param_String_1,
					     $param_arrayOf_String_2,
					     $param_arrayOf_arrayOf_String_3);
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // No arguments. The int result is written with writeInt, four bytes and no object header.
	    case 8: {
		// getActivityLevelRem()
		call.releaseInputStream();
		int $result = server.getActivityLevelRem();
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeInt($result);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // No arguments; the alias String is returned with writeObject.
	    case 9: {
		// getAliasRem()
		call.releaseInputStream();
		String $result = server.getAliasRem();
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // The cookie name is the only argument and the value comes back as a String. A null return
	    // is written as a null reference.
	    case 10: {
		// getCookieValue(String)
		String $param_String_1;
		
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		} catch (java.io.IOException ie) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", ie);
		} catch (java.lang.ClassNotFoundException cnf) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", cnf);
		} finally {
		    call.releaseInputStream();
		}
		String $result = server.getCookieValue($param_String_1);
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // No arguments; the current command String is written as an object.
	    case 11: {
		// getCurrentCommand()
		call.releaseInputStream();
		String $result = server.getCurrentCommand();
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // The int argument is read with readInt, which cannot raise ClassNotFoundException, so
	    // this try has only the IOException handler.
	    case 12: {
		// getCurrentServletPageName(int)
		int $param_int_1;
		
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_int_1 = in.readInt();
		} catch (java.io.IOException ie) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", ie);
		} finally {
		    call.releaseInputStream();
		}
		String $result = server.getCurrentServletPageName($param_int_1);
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // The result is an array of Vectors written as one object. The entry "java.util.Vector
	    // getHTML()[]" in operations describes this array return type.
	    case 13: {
		// getHTML()
		call.releaseInputStream();
		Vector[] $result = server.getHTML();
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // The overload of case 13 taking one int. As in case 12, an int-only read needs no
	    // ClassNotFoundException handler.
	    case 14: {
		// getHTML(int)
		int $param_int_1;
		
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_int_1 = in.readInt();
		} catch (java.io.IOException ie) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", ie);
		} finally {
		    call.releaseInputStream();
		}
		Vector[] $result = server.getHTML($param_int_1);
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // No arguments; the host address travels back as a String object.
	    case 15: {
		// getHostAddressRem()
		call.releaseInputStream();
		String $result = server.getHostAddressRem();
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // No arguments. The String result pairs with the arrays returned by cases 17 and 18 and
	    // with the argument layout of case 49.
	    case 16: {
		// getInitialCommand_rem()
		call.releaseInputStream();
		String $result = server.getInitialCommand_rem();
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // No arguments; the returned String array is written as a single object.
	    case 17: {
		// getInitialParameterNames_rem()
		call.releaseInputStream();
		String[] $result = server.getInitialParameterNames_rem();
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // No arguments; the two-dimensional String array is written as one object, inner arrays
	    // included.
	    case 18: {
		// getInitialParameterValues_rem()
		call.releaseInputStream();
		String[][] $result = server.getInitialParameterValues_rem();
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // No arguments; returns a String.
	    case 19: {
		// getLoginType_rem()
		call.releaseInputStream();
		String $result = server.getLoginType_rem();
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // No arguments. The port is returned as a String, not an int, matching the String taken by
	    // setPortRem in case 50.
	    case 20: {
		// getPortRem()
		call.releaseInputStream();
		String $result = server.getPortRem();
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // No arguments; the java.util.Locale result is written with writeObject.
	    case 21: {
		// getRequestLocale()
		call.releaseInputStream();
		Locale $result = server.getRequestLocale();
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // No arguments; the directory value is a String.
	    case 22: {
		// getServletPageDirectory_rem()
		call.releaseInputStream();
		String $result = server.getServletPageDirectory_rem();
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // No arguments; the String array result is written as a single object.
	    case 23: {
		// getSupportedCommands()
		call.releaseInputStream();
		String[] $result = server.getSupportedCommands();
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // No arguments. The int result uses writeInt, as in case 8, so the caller reads it with
	    // readInt.
	    case 24: {
		// getTimeOut()
		call.releaseInputStream();
		int $result = server.getTimeOut();
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeInt($result);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // No arguments; the zone value is written as a String object.
	    case 25: {
		// getZoneRem()
		call.releaseInputStream();
		String $result = server.getZoneRem();
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // The lowercase name matches entry 26 of operations exactly. Renaming the server method
	    // would change the signature and its hash.
	    case 26: {
		// getname()
		call.releaseInputStream();
		String $result = server.getname();
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // No arguments; the boolean result uses writeBoolean, as in case 4.
	    case 27: {
		// hasInitialCommandRem()
		call.releaseInputStream();
		boolean $result = server.hasInitialCommandRem();
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeBoolean($result);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // One String argument and a void return, so only the empty result stream follows the call.
	    case 28: {
		// incErrorCounter(String)
		String $param_String_1;
		
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		} catch (java.io.IOException ie) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", ie);
		} catch (java.lang.ClassNotFoundException cnf) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", cnf);
		} finally {
		    call.releaseInputStream();
		}
		server.incErrorCounter($param_String_1);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // One String argument. Each call makes its own round trip, and the caller waits for the
	    // empty result stream before its next push.
	    case 29: {
		// incrementalHtmlPush(String)
		String $param_String_1;
		
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		} catch (java.io.IOException ie) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", ie);
		} catch (java.lang.ClassNotFoundException cnf) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", cnf);
		} finally {
		    call.releaseInputStream();
		}
		server.incrementalHtmlPush($param_String_1);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // No arguments and a void return; the input stream is released without a try block, as in
	    // case 5.
	    case 30: {
		// initializeIncrementalPageWithVector()
		call.releaseInputStream();
		server.initializeIncrementalPageWithVector();
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // One String argument, read with readObject and cast to String.
	    case 31: {
		// insertCssFile(String)
		String $param_String_1;
		
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		} catch (java.io.IOException ie) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", ie);
		} catch (java.lang.ClassNotFoundException cnf) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", cnf);
		} finally {
		    call.releaseInputStream();
		}
		server.insertCssFile($param_String_1);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // One String argument; same read and reply steps as case 31.
	    case 32: {
		// insertJavaScriptCode(String)
		String $param_String_1;
		
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		} catch (java.io.IOException ie) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", ie);
		} catch (java.lang.ClassNotFoundException cnf) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", cnf);
		} finally {
		    call.releaseInputStream();
		}
		server.insertJavaScriptCode($param_String_1);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // One String argument; same read and reply steps as case 31.
	    case 33: {
		// insertJavaScriptFile(String)
		String $param_String_1;
		
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		} catch (java.io.IOException ie) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", ie);
		} catch (java.lang.ClassNotFoundException cnf) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", cnf);
		} finally {
		    call.releaseInputStream();
		}
		server.insertJavaScriptFile($param_String_1);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // No arguments; the boolean result uses writeBoolean.
	    case 34: {
		// isTerminatedREM()
		call.releaseInputStream();
		boolean $result = server.isTerminatedREM();
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeBoolean($result);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // The messageinfo class must be loadable on this side. If it is not, readObject throws
	    // ClassNotFoundException, which the handler below reports as UnmarshalException.
	    case 35: {
		// message(messageinfo)
		messageinfo $param_messageinfo_1;
		
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_messageinfo_1 = (messageinfo) in.readObject();
		} catch (java.io.IOException ie) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", ie);
		} catch (java.lang.ClassNotFoundException cnf) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", cnf);
		} finally {
		    call.releaseInputStream();
		}
		server.message($param_messageinfo_1);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // One String argument and a void return.
	    case 36: {
		// putCatalystCookie(String)
		String $param_String_1;
		
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		} catch (java.io.IOException ie) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", ie);
		} catch (java.lang.ClassNotFoundException cnf) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", cnf);
		} finally {
		    call.releaseInputStream();
		}
		server.putCatalystCookie($param_String_1);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // Reads four Strings and then an int, the order of the declared parameters. The int uses
	    // readInt after the object reads, so changing the parameter order on either side misreads
	    // the stream.
	    case 37: {
		// putCookie(String, String, String, String, int)
		String $param_String_1;
		String $param_String_2;
		String $param_String_3;
		String $param_String_4;
		int $param_int_5;
		
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		    $param_String_2 = (String) in.readObject();
		    $param_String_3 = (String) in.readObject();
		    $param_String_4 = (String) in.readObject();
		    $param_int_5 = in.readInt();
		} catch (java.io.IOException ie) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", ie);
		} catch (java.lang.ClassNotFoundException cnf) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", cnf);
		} finally {
		    call.releaseInputStream();
		}
		server.putCookie($param_String_1, $param_String_2, $param_String_3,
				 $param_String_4, $param_int_5);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // First of four recordEvent overloads (38 to 41). With only an int to read, the
	    // ClassNotFoundException handler is absent.
	    case 38: {
		// recordEvent(int)
		int $param_int_1;
		
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_int_1 = in.readInt();
		} catch (java.io.IOException ie) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", ie);
		} finally {
		    call.releaseInputStream();
		}
		server.recordEvent($param_int_1);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // The int is read first with readInt, then the String with readObject, matching the
	    // parameter order.
	    case 39: {
		// recordEvent(int, String)
		int $param_int_1;
		String $param_String_2;
		
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_int_1 = in.readInt();
		    $param_String_2 = (String) in.readObject();
		} catch (java.io.IOException ie) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", ie);
		} catch (java.lang.ClassNotFoundException cnf) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", cnf);
		} finally {
		    call.releaseInputStream();
		}
		server.recordEvent($param_int_1, $param_String_2);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // Reads the int and then two Strings, in the order of the declared parameters.
	    case 40: {
		// recordEvent(int, String, String)
		int $param_int_1;
		String $param_String_2;
		String $param_String_3;
		
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_int_1 = in.readInt();
		    $param_String_2 = (String) in.readObject();
		    $param_String_3 = (String) in.readObject();
		} catch (java.io.IOException ie) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", ie);
		} catch (java.lang.ClassNotFoundException cnf) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", cnf);
		} finally {
		    call.releaseInputStream();
		}
		server.recordEvent($param_int_1, $param_String_2, $param_String_3);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // The widest overload, with six arguments read in declaration order: int, two Strings, a
	    // String array, a two-dimensional String array, and a trailing int.
	    case 41: {
		// recordEvent(int, String, String, String[], String[][], int)
		int $param_int_1;
		String $param_String_2;
		String $param_String_3;
		String[] $param_arrayOf_String_4;
		String[][] $param_arrayOf_arrayOf_String_5;
		int $param_int_6;
		
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_int_1 = in.readInt();
		    $param_String_2 = (String) in.readObject();
		    $param_String_3 = (String) in.readObject();
		    $param_arrayOf_String_4 = (String[]) in.readObject();
		    $param_arrayOf_arrayOf_String_5
			= ((String[][])
			   in.readObject());
		    // The trailing int is read last with readInt, after the arrays; reading it earlier
		    // would take bytes that belong to the object reads.
		    $param_int_6 = in.readInt();
		} catch (java.io.IOException ie) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", ie);
		} catch (java.lang.ClassNotFoundException cnf) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", cnf);
		} finally {
		    call.releaseInputStream();
		}
		server.recordEvent($param_int_1, $param_String_2, $param_String_3,
				   $param_arrayOf_String_4,
				   $param_arrayOf_arrayOf_String_5, $param_int_6);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // No arguments and a void return.
	    case 42: {
		// refreshHandlers()
		call.releaseInputStream();
		server.refreshHandlers();
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // No arguments and a void return.
	    case 43: {
		// resetServletPagesToDefault()
		call.releaseInputStream();
		server.resetServletPagesToDefault();
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // The int argument uses readInt, so only IOException can occur and the handler list omits
	    // ClassNotFoundException.
	    case 44: {
		// setActivityLevelRem(int)
		int $param_int_1;
		
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_int_1 = in.readInt();
		} catch (java.io.IOException ie) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", ie);
		} finally {
		    call.releaseInputStream();
		}
		server.setActivityLevelRem($param_int_1);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // One String argument, the counterpart of the value returned in case 9.
	    case 45: {
		// setAliasRem(String)
		String $param_String_1;
		
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		} catch (java.io.IOException ie) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", ie);
		} catch (java.lang.ClassNotFoundException cnf) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", cnf);
		} finally {
		    call.releaseInputStream();
		}
		server.setAliasRem($param_String_1);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // Overload taking an int before the String. It is selected by opnum 46, not by counting
	    // arguments.
	    case 46: {
		// setCurrentHtmlPage(int, String)
		int $param_int_1;
		String $param_String_2;
		
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_int_1 = in.readInt();
		    $param_String_2 = (String) in.readObject();
		} catch (java.io.IOException ie) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", ie);
		} catch (java.lang.ClassNotFoundException cnf) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", cnf);
		} finally {
		    call.releaseInputStream();
		}
		server.setCurrentHtmlPage($param_int_1, $param_String_2);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // Single-String overload of case 46; reached through opnum 47 or its own hash.
	    case 47: {
		// setCurrentHtmlPage(String)
		String $param_String_1;
		
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		} catch (java.io.IOException ie) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", ie);
		} catch (java.lang.ClassNotFoundException cnf) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", cnf);
		} finally {
		    call.releaseInputStream();
		}
		server.setCurrentHtmlPage($param_String_1);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // One String argument, the counterpart of case 15.
	    case 48: {
		// setHostAddressRem(String)
		String $param_String_1;
		
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		} catch (java.io.IOException ie) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", ie);
		} catch (java.lang.ClassNotFoundException cnf) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", cnf);
		} finally {
		    call.releaseInputStream();
		}
		server.setHostAddressRem($param_String_1);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // Same argument layout as case 7, a String, a String array and a two-dimensional String
	    // array, but the server method returns void. The three reads must keep this order.
	    case 49: {
		// setInitialCommandRem(String, String[], String[][])
		String $param_String_1;
		String[] $param_arrayOf_String_2;
		String[][] $param_arrayOf_arrayOf_String_3;
		
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		    $param_arrayOf_String_2 = (String[]) in.readObject();
		    $param_arrayOf_arrayOf_String_3
			= ((String[][])
			   in.readObject());
		} catch (java.io.IOException ie) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", ie);
		} catch (java.lang.ClassNotFoundException cnf) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", cnf);
		} finally {
		    call.releaseInputStream();
		}
		server.setInitialCommandRem($param_String_1, $param_arrayOf_String_2,
					    $param_arrayOf_arrayOf_String_3);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // The port arrives as a String, matching the String returned by case 20.
	    case 50: {
		// setPortRem(String)
		String $param_String_1;
		
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		} catch (java.io.IOException ie) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", ie);
		} catch (java.lang.ClassNotFoundException cnf) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", cnf);
		} finally {
		    call.releaseInputStream();
		}
		server.setPortRem($param_String_1);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // Reads a String and a Vector; the Vector and its elements are deserialized in full before
	    // the server call.
	    case 51: {
		// setRegionContent(String, Vector)
		String $param_String_1;
		Vector $param_Vector_2;
		
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		    $param_Vector_2 = (Vector) in.readObject();
		} catch (java.io.IOException ie) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", ie);
		} catch (java.lang.ClassNotFoundException cnf) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", cnf);
		} finally {
		    call.releaseInputStream();
		}
		server.setRegionContent($param_String_1, $param_Vector_2);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // Reads the same first two arguments as case 51, then a boolean with readBoolean last. The
	    // caller must write that boolean last as a raw primitive.
	    case 52: {
		// setRegionContent(String, Vector, boolean)
		String $param_String_1;
		Vector $param_Vector_2;
		boolean $param_boolean_3;
		
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		    $param_Vector_2 = (Vector) in.readObject();
		    $param_boolean_3 = in.readBoolean();
		} catch (java.io.IOException ie) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", ie);
		} catch (java.lang.ClassNotFoundException cnf) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", cnf);
		} finally {
		    call.releaseInputStream();
		}
		server.setRegionContent($param_String_1, $param_Vector_2, $param_boolean_3);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // The only argument is a primitive boolean, so only IOException can occur while reading.
	    case 53: {
		// setSignedOn(boolean)
		boolean $param_boolean_1;
		
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_boolean_1 = in.readBoolean();
		} catch (java.io.IOException ie) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", ie);
		} finally {
		    call.releaseInputStream();
		}
		server.setSignedOn($param_boolean_1);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // Same single-boolean read as case 53.
	    case 54: {
		// setSsl(boolean)
		boolean $param_boolean_1;
		
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_boolean_1 = in.readBoolean();
		} catch (java.io.IOException ie) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", ie);
		} finally {
		    call.releaseInputStream();
		}
		server.setSsl($param_boolean_1);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // No arguments and a void return.
	    case 55: {
		// setTerminatePendingRem()
		call.releaseInputStream();
		server.setTerminatePendingRem();
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // One int argument and a void return; the counterpart of case 24.
	    case 56: {
		// setTimeOut(int)
		int $param_int_1;
		
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_int_1 = in.readInt();
		} catch (java.io.IOException ie) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", ie);
		} finally {
		    call.releaseInputStream();
		}
		server.setTimeOut($param_int_1);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // Overload of case 56 adding a String after the int. It is chosen only by opnum 57 or its
	    // hash.
	    case 57: {
		// setTimeOut(int, String)
		int $param_int_1;
		String $param_String_2;
		
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_int_1 = in.readInt();
		    $param_String_2 = (String) in.readObject();
		} catch (java.io.IOException ie) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", ie);
		} catch (java.lang.ClassNotFoundException cnf) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", cnf);
		} finally {
		    call.releaseInputStream();
		}
		server.setTimeOut($param_int_1, $param_String_2);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // Highest operation number, 58, the last entry in operations; a larger opnum falls through
	    // to the default branch.
	    case 58: {
		// setZoneRem(String)
		String $param_String_1;
		
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		} catch (java.io.IOException ie) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", ie);
		} catch (java.lang.ClassNotFoundException cnf) {
		    throw new java.rmi.UnmarshalException
			      ("error unmarshalling arguments", cnf);
		} finally {
		    call.releaseInputStream();
		}
		server.setZoneRem($param_String_1);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ioe) {
		    throw new java.rmi.MarshalException
			      ("error marshalling return", ioe);
		}
		break;
	    }
	    // Reached only for a non-negative opnum above 58 that passed the interface hash check,
	    // since the hash chain yields only 0 to 58. It throws UnmarshalException before any
	    // argument is read.
	    default:
		throw new java.rmi.UnmarshalException("invalid method number");
	}
    }
}
