/*
 * Client-side proxy that forwards each ALServletHandler call over Java RMI to a remote object
 * through the inherited RemoteRef. A static initializer picks one of two wire paths once per class
 * load. The reflective path passes a cached Method, an argument array and a method hash to
 * RemoteRef.invoke. The fallback path opens a RemoteCall by operation index, writes the arguments,
 * invokes, reads any result and then releases the call with done. Each method wraps failures the
 * same way, so checked failures reach callers only as RemoteException or one of its subclasses.
 */
package com.galnozo.fpjava.al;

import com.galnozo.fpjava.ui.UIconnection;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Vector;

/**
 * Implements both ALServletHandler and Remote, so RMI treats instances as remote references.
 * RemoteStub supplies the ref field that every method below sends its call through.
 */
public final class ALServletHandlerObj_Stub
  extends RemoteStub
  implements ALServletHandler, Remote
{
  /**
   * Operation descriptors for the fallback path. The position of each entry is the operation
   * number its method passes to newCall, running from 0 for clearNext to 24 for signon.
   * Reordering, inserting or removing an entry would make the remote side dispatch to a different
   * method than the one the caller asked for.
   */
  private static final Operation[] operations = { new Operation("void clearNext()"), new Operation("void closeDataStream()"), new Operation("java.lang.String getAdditionalPayloadFileNames()[]"), new Operation("java.lang.String getAnonymousCommands()[]"), new Operation("java.lang.String getCommandDescriptions()[][]"), new Operation("java.lang.String getCommands()[]"), new Operation("java.lang.String getContentType()"), new Operation("java.util.Vector getEndHTML()"), new Operation("java.util.Vector getHTML()"), new Operation("java.lang.String getHttpHeaders()[][]"), new Operation("java.lang.String getNextCommand()"), new Operation("java.lang.String getNextParmNames()[]"), new Operation("java.lang.String getNextParmValues()[][]"), new Operation("boolean getNoCache()"), new Operation("java.util.Vector getStartHTML()"), new Operation("boolean getUseFilters()"), new Operation("int handleHttp_(java.lang.String, java.lang.String[], java.lang.String[][], boolean, boolean)"), new Operation("boolean isDispatchHandler()"), new Operation("byte readDataStream()[]"), new Operation("void setComp(java.lang.String)"), new Operation("void setPreHandler(boolean)"), new Operation("void setStreamToAdditionalPayload(int)"), new Operation("void setUIconnection(com.galnozo.fpjava.ui.UIconnection)"), new Operation("boolean signedOn()"), new Operation("boolean signon()") };
  /**
   * Holds the same value as the literal sent with every newCall in this class. The remote side
   * compares it against its own interface hash before running an operation-number call.
   */
  private static final long interfaceHash = 258463329771618642L;
  /**
   * Keep fixed: a serialized stub can be read back only by a class with the same serialVersionUID.
   */
  private static final long serialVersionUID = 2L;
  /**
   * True only when RemoteRef offers invoke(Remote, Method, Object[], long) and all 25 Method
   * lookups succeeded. False selects the operation-number path in every method.
   */
  private static boolean useNewInvoke;
  /**
   * Method objects looked up on ALServletHandler by the static initializer and handed to the
   * reflective invoke. Each numeric suffix matches the operation index of the same method, and the
   * fields are read only when useNewInvoke is true.
   */
  private static Method $method_clearNext_0;
  private static Method $method_closeDataStream_1;
  private static Method $method_getAdditionalPayloadFileNames_2;
  private static Method $method_getAnonymousCommands_3;
  private static Method $method_getCommandDescriptions_4;
  private static Method $method_getCommands_5;
  private static Method $method_getContentType_6;
  private static Method $method_getEndHTML_7;
  private static Method $method_getHTML_8;
  private static Method $method_getHttpHeaders_9;
  private static Method $method_getNextCommand_10;
  private static Method $method_getNextParmNames_11;
  private static Method $method_getNextParmValues_12;
  private static Method $method_getNoCache_13;
  private static Method $method_getStartHTML_14;
  private static Method $method_getUseFilters_15;
  private static Method $method_handleHttp__16;
  private static Method $method_isDispatchHandler_17;
  private static Method $method_readDataStream_18;
  private static Method $method_setComp_19;
  private static Method $method_setPreHandler_20;
  private static Method $method_setStreamToAdditionalPayload_21;
  private static Method $method_setUIconnection_22;
  private static Method $method_signedOn_23;
  private static Method $method_signon_24;
  /**
   * Lazily filled Class caches. Each one is loaded through class$ the first time the initializer
   * needs it and reused afterwards, so the same name is not resolved twice.
   */
  static Class class$java$rmi$server$RemoteRef;
  static Class class$java$rmi$Remote;
  static Class class$java$lang$reflect$Method;
  static Class array$Ljava$lang$Object;
  static Class class$com$swc$fpjava$al$ALServletHandler;
  static Class class$java$lang$String;
  static Class array$Ljava$lang$String;
  static Class array$$Ljava$lang$String;
  static Class class$com$swc$fpjava$ui$UIconnection;
  
  /**
   * Runs once, when the class is initialized and before any stub method can run, so every call
   * sees a settled useNewInvoke flag.
   */
  static
  {
    try
    {
      // Uses the method-based invoke if RemoteRef provides it, otherwise falls back to the operation-number protocol
      (class$java$rmi$server$RemoteRef == null ? (class$java$rmi$server$RemoteRef = class$("java.rmi.server.RemoteRef")) : class$java$rmi$server$RemoteRef).getMethod("invoke", new Class[] { class$java$rmi$Remote == null ? (class$java$rmi$Remote = class$("java.rmi.Remote")) : class$java$rmi$Remote, class$java$lang$reflect$Method == null ? (class$java$lang$reflect$Method = class$("java.lang.reflect.Method")) : class$java$lang$reflect$Method, array$Ljava$lang$Object == null ? (
      
        array$Ljava$lang$Object = class$("[Ljava.lang.Object;")) : array$Ljava$lang$Object, Long.TYPE });
      
      // Set before the Method lookups, so a NoSuchMethodException from any lookup below still
      // lands in the catch and turns the flag back to false. Method fields filled before such a
      // failure keep their values, but no method reads them once the flag is false.
      useNewInvoke = true;
      // No-argument lookups pass an empty Class array. A ClassNotFoundException inside class$
      // surfaces as NoClassDefFoundError, which this try does not catch. A missing class therefore
      // fails class initialization rather than selecting the fallback path.
      $method_clearNext_0 = (class$com$swc$fpjava$al$ALServletHandler == null ? (class$com$swc$fpjava$al$ALServletHandler = class$("com.galnozo.fpjava.al.ALServletHandler")) : class$com$swc$fpjava$al$ALServletHandler).getMethod("clearNext", new Class[0]);
      $method_closeDataStream_1 = (class$com$swc$fpjava$al$ALServletHandler == null ? (class$com$swc$fpjava$al$ALServletHandler = class$("com.galnozo.fpjava.al.ALServletHandler")) : class$com$swc$fpjava$al$ALServletHandler).getMethod("closeDataStream", new Class[0]);
      $method_getAdditionalPayloadFileNames_2 = (class$com$swc$fpjava$al$ALServletHandler == null ? (class$com$swc$fpjava$al$ALServletHandler = class$("com.galnozo.fpjava.al.ALServletHandler")) : class$com$swc$fpjava$al$ALServletHandler).getMethod("getAdditionalPayloadFileNames", new Class[0]);
      
      $method_getAnonymousCommands_3 = (class$com$swc$fpjava$al$ALServletHandler == null ? (class$com$swc$fpjava$al$ALServletHandler = class$("com.galnozo.fpjava.al.ALServletHandler")) : class$com$swc$fpjava$al$ALServletHandler).getMethod("getAnonymousCommands", new Class[0]);
      $method_getCommandDescriptions_4 = (class$com$swc$fpjava$al$ALServletHandler == null ? (class$com$swc$fpjava$al$ALServletHandler = class$("com.galnozo.fpjava.al.ALServletHandler")) : class$com$swc$fpjava$al$ALServletHandler).getMethod("getCommandDescriptions", new Class[0]);
      $method_getCommands_5 = (class$com$swc$fpjava$al$ALServletHandler == null ? (class$com$swc$fpjava$al$ALServletHandler = class$("com.galnozo.fpjava.al.ALServletHandler")) : class$com$swc$fpjava$al$ALServletHandler).getMethod("getCommands", new Class[0]);
      $method_getContentType_6 = (class$com$swc$fpjava$al$ALServletHandler == null ? (class$com$swc$fpjava$al$ALServletHandler = class$("com.galnozo.fpjava.al.ALServletHandler")) : class$com$swc$fpjava$al$ALServletHandler).getMethod("getContentType", new Class[0]);
      
      $method_getEndHTML_7 = (class$com$swc$fpjava$al$ALServletHandler == null ? (class$com$swc$fpjava$al$ALServletHandler = class$("com.galnozo.fpjava.al.ALServletHandler")) : class$com$swc$fpjava$al$ALServletHandler).getMethod("getEndHTML", new Class[0]);
      $method_getHTML_8 = (class$com$swc$fpjava$al$ALServletHandler == null ? (class$com$swc$fpjava$al$ALServletHandler = class$("com.galnozo.fpjava.al.ALServletHandler")) : class$com$swc$fpjava$al$ALServletHandler).getMethod("getHTML", new Class[0]);
      $method_getHttpHeaders_9 = (class$com$swc$fpjava$al$ALServletHandler == null ? (class$com$swc$fpjava$al$ALServletHandler = class$("com.galnozo.fpjava.al.ALServletHandler")) : class$com$swc$fpjava$al$ALServletHandler).getMethod("getHttpHeaders", new Class[0]);
      
      $method_getNextCommand_10 = (class$com$swc$fpjava$al$ALServletHandler == null ? (class$com$swc$fpjava$al$ALServletHandler = class$("com.galnozo.fpjava.al.ALServletHandler")) : class$com$swc$fpjava$al$ALServletHandler).getMethod("getNextCommand", new Class[0]);
      $method_getNextParmNames_11 = (class$com$swc$fpjava$al$ALServletHandler == null ? (class$com$swc$fpjava$al$ALServletHandler = class$("com.galnozo.fpjava.al.ALServletHandler")) : class$com$swc$fpjava$al$ALServletHandler).getMethod("getNextParmNames", new Class[0]);
      $method_getNextParmValues_12 = (class$com$swc$fpjava$al$ALServletHandler == null ? (class$com$swc$fpjava$al$ALServletHandler = class$("com.galnozo.fpjava.al.ALServletHandler")) : class$com$swc$fpjava$al$ALServletHandler).getMethod("getNextParmValues", new Class[0]);
      
      $method_getNoCache_13 = (class$com$swc$fpjava$al$ALServletHandler == null ? (class$com$swc$fpjava$al$ALServletHandler = class$("com.galnozo.fpjava.al.ALServletHandler")) : class$com$swc$fpjava$al$ALServletHandler).getMethod("getNoCache", new Class[0]);
      $method_getStartHTML_14 = (class$com$swc$fpjava$al$ALServletHandler == null ? (class$com$swc$fpjava$al$ALServletHandler = class$("com.galnozo.fpjava.al.ALServletHandler")) : class$com$swc$fpjava$al$ALServletHandler).getMethod("getStartHTML", new Class[0]);
      $method_getUseFilters_15 = (class$com$swc$fpjava$al$ALServletHandler == null ? (class$com$swc$fpjava$al$ALServletHandler = class$("com.galnozo.fpjava.al.ALServletHandler")) : class$com$swc$fpjava$al$ALServletHandler).getMethod("getUseFilters", new Class[0]);
      
      // The parameter types must match handleHttp_ exactly. That means the primitive Boolean.TYPE
      // for both flags and the one- and two-dimensional String array classes named by their binary
      // descriptors. Using Boolean.class here would make getMethod throw and push the whole class
      // onto the fallback path.
      $method_handleHttp__16 = (class$com$swc$fpjava$al$ALServletHandler == null ? (class$com$swc$fpjava$al$ALServletHandler = class$("com.galnozo.fpjava.al.ALServletHandler")) : class$com$swc$fpjava$al$ALServletHandler).getMethod("handleHttp_", new Class[] { class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String, array$Ljava$lang$String == null ? (array$Ljava$lang$String = class$("[Ljava.lang.String;")) : array$Ljava$lang$String, array$$Ljava$lang$String == null ? (
      
        array$$Ljava$lang$String = class$("[[Ljava.lang.String;")) : array$$Ljava$lang$String, Boolean.TYPE, Boolean.TYPE });
      
      $method_isDispatchHandler_17 = (class$com$swc$fpjava$al$ALServletHandler == null ? (class$com$swc$fpjava$al$ALServletHandler = class$("com.galnozo.fpjava.al.ALServletHandler")) : class$com$swc$fpjava$al$ALServletHandler).getMethod("isDispatchHandler", new Class[0]);
      $method_readDataStream_18 = (class$com$swc$fpjava$al$ALServletHandler == null ? (class$com$swc$fpjava$al$ALServletHandler = class$("com.galnozo.fpjava.al.ALServletHandler")) : class$com$swc$fpjava$al$ALServletHandler).getMethod("readDataStream", new Class[0]);
      $method_setComp_19 = (class$com$swc$fpjava$al$ALServletHandler == null ? (class$com$swc$fpjava$al$ALServletHandler = class$("com.galnozo.fpjava.al.ALServletHandler")) : class$com$swc$fpjava$al$ALServletHandler).getMethod(
      
        "setComp", new Class[] { class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String });
      $method_setPreHandler_20 = (class$com$swc$fpjava$al$ALServletHandler == null ? (class$com$swc$fpjava$al$ALServletHandler = class$("com.galnozo.fpjava.al.ALServletHandler")) : class$com$swc$fpjava$al$ALServletHandler).getMethod("setPreHandler", new Class[] { Boolean.TYPE });
      
      $method_setStreamToAdditionalPayload_21 = (class$com$swc$fpjava$al$ALServletHandler == null ? (class$com$swc$fpjava$al$ALServletHandler = class$("com.galnozo.fpjava.al.ALServletHandler")) : class$com$swc$fpjava$al$ALServletHandler).getMethod("setStreamToAdditionalPayload", new Class[] { Integer.TYPE });
      
      // The single parameter type is the UIconnection class, resolved and cached the same way as
      // the other classes.
      $method_setUIconnection_22 = (class$com$swc$fpjava$al$ALServletHandler == null ? (class$com$swc$fpjava$al$ALServletHandler = class$("com.galnozo.fpjava.al.ALServletHandler")) : class$com$swc$fpjava$al$ALServletHandler).getMethod("setUIconnection", new Class[] { class$com$swc$fpjava$ui$UIconnection == null ? (class$com$swc$fpjava$ui$UIconnection = class$("com.galnozo.fpjava.ui.UIconnection")) : class$com$swc$fpjava$ui$UIconnection });
      
      $method_signedOn_23 = (class$com$swc$fpjava$al$ALServletHandler == null ? (class$com$swc$fpjava$al$ALServletHandler = class$("com.galnozo.fpjava.al.ALServletHandler")) : class$com$swc$fpjava$al$ALServletHandler).getMethod("signedOn", new Class[0]);
      $method_signon_24 = (class$com$swc$fpjava$al$ALServletHandler == null ? (class$com$swc$fpjava$al$ALServletHandler = class$("com.galnozo.fpjava.al.ALServletHandler")) : class$com$swc$fpjava$al$ALServletHandler).getMethod("signon", new Class[0]);
    }
    catch (NoSuchMethodException e)
    {
      // Reached when any method is missing, whether on RemoteRef or on ALServletHandler. It
      // selects the operation-number path for the whole class.
      useNewInvoke = false;
    }
  }
  
  /**
   * Leaves the inherited ref unset, so the stub can make calls only once a RemoteRef has been
   * supplied, for instance when RemoteObject deserialization restores it.
   */
  public ALServletHandlerObj_Stub() {}
  
  /**
   * Normal construction path. The given reference carries the endpoint and object identity used by
   * every call below.
   */
  public ALServletHandlerObj_Stub(RemoteRef remoteRef)
  {
    super(remoteRef);
  }
  
  /**
   * Sends the call and waits for it to complete. No result is returned, so neither path opens a
   * result stream.
   */
  public void clearNext()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke)
      {
        // The long is the hash that identifies this method to the remote side under the
        // RemoteRef.invoke contract, and null stands for no arguments. The hash must stay paired
        // with this Method field.
        this.ref.invoke(this, $method_clearNext_0, null, 3847735633824796400L);
      }
      else
      {
        // Operation index 0 is the clearNext entry in operations, and the interface hash is sent
        // with it.
        RemoteCall call = this.ref.newCall(this, operations, 0, 258463329771618642L);
        this.ref.invoke(call);
        // done releases the call. It is reached only when invoke returns normally, because it is
        // not inside a finally block.
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      // Runtime exceptions pass through unchanged, including those the remote method threw and RMI
      // rethrew locally.
      throw e;
    }
    catch (RemoteException e)
    {
      // RemoteException has to be caught ahead of the general Exception clause. Otherwise
      // connection failures, MarshalException and UnmarshalException would be wrapped a second
      // time.
      throw e;
    }
    catch (Exception e)
    {
      // RemoteRef.invoke declares Exception, so any other checked exception lands here. It becomes
      // UnexpectedException, itself a RemoteException, which keeps the method within its throws
      // clause.
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Same shape as clearNext, addressed as operation 1 on the fallback path.
   */
  public void closeDataStream()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke)
      {
        // The closeDataStream hash. Pasting another method's value here would reach a different
        // remote method or none.
        this.ref.invoke(this, $method_closeDataStream_1, null, -7776879166614306934L);
      }
      else
      {
        RemoteCall call = this.ref.newCall(this, operations, 1, 258463329771618642L);
        this.ref.invoke(call);
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Returns the remote String array. The reflective path casts the Object returned by invoke,
   * while the fallback reads one serialized object from the result stream.
   */
  public String[] getAdditionalPayloadFileNames()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        return (String[])this.ref.invoke(this, $method_getAdditionalPayloadFileNames_2, null, -235917292578181049L);
      }
      // Operation 2. No arguments are written, so invoke follows newCall directly.
      RemoteCall call = this.ref.newCall(this, operations, 2, 258463329771618642L);
      this.ref.invoke(call);
      try
      {
        ObjectInput input = call.getInputStream();
        // readObject can throw ClassNotFoundException when the result's class cannot be loaded
        // locally. Both that and I/O failures are reported as UnmarshalException.
        return (String[])input.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        // Placed in finally, so the call is released after the read whether the read succeeded or
        // threw.
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 3, with the same flow as getAdditionalPayloadFileNames: the String array comes back
   * as one serialized object.
   */
  public String[] getAnonymousCommands()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        return (String[])this.ref.invoke(this, $method_getAnonymousCommands_3, null, 2515065778386967331L);
      }
      RemoteCall call = this.ref.newCall(this, operations, 3, 258463329771618642L);
      this.ref.invoke(call);
      try
      {
        ObjectInput input = call.getInputStream();
        return (String[])input.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * The two-dimensional array arrives as a single serialized object. If the server sends another
   * type, the cast on either path throws ClassCastException, which leaves through the
   * RuntimeException clause unchanged.
   */
  public String[][] getCommandDescriptions()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        return (String[][])this.ref.invoke(this, $method_getCommandDescriptions_4, null, 3874573318902619969L);
      }
      RemoteCall call = this.ref.newCall(this, operations, 4, 258463329771618642L);
      this.ref.invoke(call);
      try
      {
        ObjectInput input = call.getInputStream();
        return (String[][])input.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 5. The String array result is read as one object on the fallback path.
   */
  public String[] getCommands()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        return (String[])this.ref.invoke(this, $method_getCommands_5, null, -8267531442979728839L);
      }
      RemoteCall call = this.ref.newCall(this, operations, 5, 258463329771618642L);
      this.ref.invoke(call);
      try
      {
        ObjectInput input = call.getInputStream();
        return (String[])input.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 6. A null String from the server comes back as null on both paths, since
   * writeObject(null) reads back as null and a null cast succeeds.
   */
  public String getContentType()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        return (String)this.ref.invoke(this, $method_getContentType_6, null, -4278757478371230217L);
      }
      RemoteCall call = this.ref.newCall(this, operations, 6, 258463329771618642L);
      this.ref.invoke(call);
      try
      {
        ObjectInput input = call.getInputStream();
        return (String)input.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 7, returning a raw Vector. Every element's class must be loadable here, or
   * readObject fails and the failure is reported as UnmarshalException.
   */
  public Vector getEndHTML()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        return (Vector)this.ref.invoke(this, $method_getEndHTML_7, null, 5202521543550066733L);
      }
      RemoteCall call = this.ref.newCall(this, operations, 7, 258463329771618642L);
      this.ref.invoke(call);
      try
      {
        ObjectInput input = call.getInputStream();
        return (Vector)input.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 8. The Vector is read exactly like getEndHTML's result.
   */
  public Vector getHTML()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        return (Vector)this.ref.invoke(this, $method_getHTML_8, null, 2011169446056751754L);
      }
      RemoteCall call = this.ref.newCall(this, operations, 8, 258463329771618642L);
      this.ref.invoke(call);
      try
      {
        ObjectInput input = call.getInputStream();
        return (Vector)input.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 9, returning a two-dimensional String array that travels as one object.
   */
  public String[][] getHttpHeaders()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        return (String[][])this.ref.invoke(this, $method_getHttpHeaders_9, null, -6064948282921254757L);
      }
      RemoteCall call = this.ref.newCall(this, operations, 9, 258463329771618642L);
      this.ref.invoke(call);
      try
      {
        ObjectInput input = call.getInputStream();
        return (String[][])input.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 10. A single String result is read with readObject.
   */
  public String getNextCommand()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        return (String)this.ref.invoke(this, $method_getNextCommand_10, null, 3325589444870606838L);
      }
      RemoteCall call = this.ref.newCall(this, operations, 10, 258463329771618642L);
      this.ref.invoke(call);
      try
      {
        ObjectInput input = call.getInputStream();
        return (String)input.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 11. A String array result is read with readObject.
   */
  public String[] getNextParmNames()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        return (String[])this.ref.invoke(this, $method_getNextParmNames_11, null, 4566257294494345699L);
      }
      RemoteCall call = this.ref.newCall(this, operations, 11, 258463329771618642L);
      this.ref.invoke(call);
      try
      {
        ObjectInput input = call.getInputStream();
        return (String[])input.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 12. A two-dimensional String array result is read with readObject.
   */
  public String[][] getNextParmValues()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        return (String[][])this.ref.invoke(this, $method_getNextParmValues_12, null, -4417908824023971476L);
      }
      RemoteCall call = this.ref.newCall(this, operations, 12, 258463329771618642L);
      this.ref.invoke(call);
      try
      {
        ObjectInput input = call.getInputStream();
        return (String[][])input.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * For a boolean result, the reflective path gets a boxed Boolean and unwraps it with
   * booleanValue. The fallback path reads a raw boolean, which cannot throw
   * ClassNotFoundException, so only IOException is caught around the read.
   */
  public boolean getNoCache()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        return ((Boolean)this.ref.invoke(this, $method_getNoCache_13, null, -8175172932530737610L)).booleanValue();
      }
      RemoteCall call = this.ref.newCall(this, operations, 13, 258463329771618642L);
      this.ref.invoke(call);
      try
      {
        ObjectInput input = call.getInputStream();
        return input.readBoolean();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 14. A Vector result is read with readObject.
   */
  public Vector getStartHTML()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        return (Vector)this.ref.invoke(this, $method_getStartHTML_14, null, 1510893957081346609L);
      }
      RemoteCall call = this.ref.newCall(this, operations, 14, 258463329771618642L);
      this.ref.invoke(call);
      try
      {
        ObjectInput input = call.getInputStream();
        return (Vector)input.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 15, a boolean result read raw on the fallback path.
   */
  public boolean getUseFilters()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        return ((Boolean)this.ref.invoke(this, $method_getUseFilters_15, null, 536720904172218718L)).booleanValue();
      }
      RemoteCall call = this.ref.newCall(this, operations, 15, 258463329771618642L);
      this.ref.invoke(call);
      try
      {
        ObjectInput input = call.getInputStream();
        return input.readBoolean();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * The only call here that sends several arguments. Both paths must use the order command,
   * parmNames, parmValues, flag1, flag2, because the remote side reads them back in that sequence.
   */
  public int handleHttp_(String command, String[] parmNames, String[][] parmValues, boolean flag1, boolean flag2)
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        // The primitive flags are boxed to the shared Boolean constants because invoke takes an
        // Object array. The int result comes back boxed as an Integer and is unwrapped.
        return ((Integer)this.ref.invoke(this, $method_handleHttp__16, new Object[] { command, parmNames, parmValues, flag1 ? Boolean.TRUE : Boolean.FALSE, flag2 ? Boolean.TRUE : Boolean.FALSE }, -8600934659016900160L)).intValue();
      }
      // Operation 16. The arguments are written to the call's output stream before invoke sends
      // it.
      RemoteCall call = this.ref.newCall(this, operations, 16, 258463329771618642L);
      try
      {
        ObjectOutput output = call.getOutputStream();
        output.writeObject(command);
        output.writeObject(parmNames);
        output.writeObject(parmValues);
        output.writeBoolean(flag1);
        output.writeBoolean(flag2);
      }
      catch (IOException e)
      {
        // A failure while writing arguments is reported as MarshalException, and invoke is not
        // reached.
        throw new MarshalException("error marshalling arguments", e);
      }
      // Sends the written arguments and waits for the reply. The result stream is opened only
      // after this returns.
      this.ref.invoke(call);
      try
      {
        ObjectInput input = call.getInputStream();
        // Read as a raw int to match the primitive return type.
        return input.readInt();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 17. A boolean result is read raw.
   */
  public boolean isDispatchHandler()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        return ((Boolean)this.ref.invoke(this, $method_isDispatchHandler_17, null, 697763418453610565L)).booleanValue();
      }
      RemoteCall call = this.ref.newCall(this, operations, 17, 258463329771618642L);
      this.ref.invoke(call);
      try
      {
        ObjectInput input = call.getInputStream();
        return input.readBoolean();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 18. The byte array travels as one serialized object that carries its own length, so
   * an empty array arrives empty.
   */
  public byte[] readDataStream()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        return (byte[])this.ref.invoke(this, $method_readDataStream_18, null, -2922943979055622437L);
      }
      RemoteCall call = this.ref.newCall(this, operations, 18, 258463329771618642L);
      this.ref.invoke(call);
      try
      {
        ObjectInput input = call.getInputStream();
        return (byte[])input.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Takes a single String argument. On the reflective path it is wrapped in a one-element Object
   * array; on the fallback path it is written with writeObject before invoke.
   */
  public void setComp(String comp)
    throws RemoteException
  {
    try
    {
      if (useNewInvoke)
      {
        // The setComp hash, paired with its Method field.
        this.ref.invoke(this, $method_setComp_19, new Object[] { comp }, 8569318187403488374L);
      }
      else
      {
        // Operation 19. The argument is written before invoke.
        RemoteCall call = this.ref.newCall(this, operations, 19, 258463329771618642L);
        try
        {
          ObjectOutput output = call.getOutputStream();
          output.writeObject(comp);
        }
        catch (IOException e)
        {
          throw new MarshalException("error marshalling arguments", e);
        }
        this.ref.invoke(call);
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * The flag is boxed for the reflective path but written raw with writeBoolean on the fallback
   * path. Both carry the same value.
   */
  public void setPreHandler(boolean preHandler)
    throws RemoteException
  {
    try
    {
      if (useNewInvoke)
      {
        this.ref.invoke(this, $method_setPreHandler_20, new Object[] { preHandler ? Boolean.TRUE : Boolean.FALSE }, 4656312427055676460L);
      }
      else
      {
        // Operation 20.
        RemoteCall call = this.ref.newCall(this, operations, 20, 258463329771618642L);
        try
        {
          ObjectOutput output = call.getOutputStream();
          output.writeBoolean(preHandler);
        }
        catch (IOException e)
        {
          throw new MarshalException("error marshalling arguments", e);
        }
        this.ref.invoke(call);
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * The index is boxed with new Integer for the reflective path and written with writeInt on the
   * fallback path. Any int, including negative values, is sent as given; the stub applies no range
   * check.
   */
  public void setStreamToAdditionalPayload(int payloadIndex)
    throws RemoteException
  {
    try
    {
      if (useNewInvoke)
      {
        this.ref.invoke(this, $method_setStreamToAdditionalPayload_21, new Object[] { new Integer(payloadIndex) }, -2109859697217411414L);
      }
      else
      {
        // Operation 21.
        RemoteCall call = this.ref.newCall(this, operations, 21, 258463329771618642L);
        try
        {
          ObjectOutput output = call.getOutputStream();
          output.writeInt(payloadIndex);
        }
        catch (IOException e)
        {
          throw new MarshalException("error marshalling arguments", e);
        }
        this.ref.invoke(call);
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * The connection is written with writeObject. Marshalling therefore succeeds only if it is
   * serializable or an exported remote object that RMI replaces with its stub; otherwise
   * MarshalException results.
   */
  public void setUIconnection(UIconnection connection)
    throws RemoteException
  {
    try
    {
      if (useNewInvoke)
      {
        this.ref.invoke(this, $method_setUIconnection_22, new Object[] { connection }, -8754034452216400285L);
      }
      else
      {
        // Operation 22. The UIconnection argument is written to the call's output stream.
        RemoteCall call = this.ref.newCall(this, operations, 22, 258463329771618642L);
        try
        {
          ObjectOutput output = call.getOutputStream();
          output.writeObject(connection);
        }
        catch (IOException e)
        {
          throw new MarshalException("error marshalling arguments", e);
        }
        this.ref.invoke(call);
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 23. A boolean result is read raw.
   */
  public boolean signedOn()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        return ((Boolean)this.ref.invoke(this, $method_signedOn_23, null, 5839306788364575701L)).booleanValue();
      }
      RemoteCall call = this.ref.newCall(this, operations, 23, 258463329771618642L);
      this.ref.invoke(call);
      try
      {
        ObjectInput input = call.getInputStream();
        return input.readBoolean();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Operation 24, the last entry in operations. A boolean result is read raw.
   */
  public boolean signon()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        return ((Boolean)this.ref.invoke(this, $method_signon_24, null, -514230426104298602L)).booleanValue();
      }
      RemoteCall call = this.ref.newCall(this, operations, 24, 258463329771618642L);
      this.ref.invoke(call);
      try
      {
        ObjectInput input = call.getInputStream();
        return input.readBoolean();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Resolves a class by binary name through Class.forName. Array descriptors such as the String
   * array names above are accepted too. ClassNotFoundException becomes NoClassDefFoundError with
   * the same message, so the static initializer's NoSuchMethodException catch never sees it.
   */
  static Class class$(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
