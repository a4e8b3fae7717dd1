/*
 * Receives remote method calls for an ALServletHandlerObj and runs them on the local object.
 * dispatch turns the caller's method hash or operation number into an index from 0 to 24, reads
 * any arguments from the call's input stream, invokes the matching handler method, and writes the
 * result to the call's result stream. The operations table lists the same 25 method signatures in
 * index order, so table position i describes switch case i. Each case releases the input stream
 * before invoking the handler and asks for the result stream only afterwards, so the arguments are
 * fully read before any reply is started.
 */
package com.galnozo.fpjava.al;

import com.galnozo.fpjava.ui.UIconnection;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;
import java.util.Vector;

/**
 * Keeps no instance fields; every working value is a local of dispatch, so nothing carries over
 * from one call to the next.
 */
public final class ALServletHandlerObj_Skel implements Skeleton
{
    /**
     * Called with the target object, the open call, and either a non-negative method number paired
     * with an interface hash or a negative number paired with a method hash. Throws
     * UnmarshalException for an unknown hash or number and SkeletonMismatchException for a wrong
     * interface hash. Any exception thrown by the handler method itself leaves dispatch unchanged.
     */
    public void dispatch(Remote remote, RemoteCall call, int opnum, long hash) throws Exception {
        // A negative operation number means the method is identified by its hash
        if (opnum < 0) {
            // Each known method hash maps to exactly one index in the operations order; for
            // example, a hash matching this first test yields 24, so the call runs signon. The
            // chain is not sorted, so a new method needs its own branch here, a new case below and
            // an entry in operations at the same index.
            if (hash == -514230426104298602L) opnum = 24;
            else if (hash == -2109859697217411414L) opnum = 21;
            else if (hash == -8754034452216400285L) opnum = 22;
            else if (hash == 2515065778386967331L) opnum = 3;
            else if (hash == 536720904172218718L) opnum = 15;
            else if (hash == 697763418453610565L) opnum = 17;
            else if (hash == 1510893957081346609L) opnum = 14;
            else if (hash == 2011169446056751754L) opnum = 8;
            else if (hash == 3325589444870606838L) opnum = 10;
            else if (hash == 3847735633824796400L) opnum = 0;
            else if (hash == 3874573318902619969L) opnum = 4;
            else if (hash == 4566257294494345699L) opnum = 11;
            else if (hash == 4656312427055676460L) opnum = 20;
            else if (hash == 5202521543550066733L) opnum = 7;
            else if (hash == 5839306788364575701L) opnum = 23;
            else if (hash == 8569318187403488374L) opnum = 19;
            else if (hash == -235917292578181049L) opnum = 2;
            else if (hash == -2922943979055622437L) opnum = 18;
            else if (hash == -4278757478371230217L) opnum = 6;
            else if (hash == -4417908824023971476L) opnum = 12;
            else if (hash == -6064948282921254757L) opnum = 9;
            else if (hash == -7776879166614306934L) opnum = 1;
            else if (hash == -8175172932530737610L) opnum = 13;
            else if (hash == -8267531442979728839L) opnum = 5;
            else if (hash == -8600934659016900160L) opnum = 16;
            else throw new UnmarshalException("invalid method hash");
        }
        else
        {
            // When an explicit number is given, the whole interface is checked instead, against
            // the same value stored in interfaceHash. A caller built for a different method set is
            // refused before any argument is read.
            if (hash != 258463329771618642L)
                throw new SkeletonMismatchException("interface hash mismatch");
        }

        // The cast throws ClassCastException if the skeleton is handed some other remote object,
        // because no check comes before it.
        ALServletHandlerObj handler = (ALServletHandlerObj)remote;
        // These locals are declared once and shared by all the cases. Each case assigns only the
        // ones it needs before reading them.
        String[] names;
        String[][] table;
        String text;
        Vector html;
        boolean flag;
        byte[] data;
        int number;
        UIconnection connection;
        ObjectInput in;
        ObjectOutput out;
        String argString;
        String[] argNames;
        String[][] argValues;
        boolean argFlag1;
        boolean argFlag2;
        // Cases take one of two shapes. No-argument methods release the input at once, while
        // methods with parameters read them inside a try whose finally releases the input even
        // when reading fails.
        switch (opnum)
        {
            case 0:
                call.releaseInputStream();
                handler.clearNext();
                try
                {
                    // getResultStream(true) marks a normal return. For void methods nothing is
                    // written after it, but the call must still be made so the caller receives its
                    // reply.
                    call.getResultStream(true);
                }
                catch (IOException e)
                {
                    // An I/O failure while starting the reply is rethrown as MarshalException with
                    // the cause kept, the same wrapping every case uses for its return value.
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 1:
                call.releaseInputStream();
                handler.closeDataStream();
                try
                {
                    call.getResultStream(true);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 2:
                call.releaseInputStream();
                // Object returns such as this array are written with writeObject, so a null result
                // travels as null and an empty array stays empty.
                names = handler.getAdditionalPayloadFileNames();
                try
                {
                    out = call.getResultStream(true);
                    out.writeObject(names);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 3:
                call.releaseInputStream();
                names = handler.getAnonymousCommands();
                try
                {
                    out = call.getResultStream(true);
                    out.writeObject(names);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 4:
                call.releaseInputStream();
                // A two-dimensional string table is sent as a single object, rows and all, with no
                // check on its shape.
                table = handler.getCommandDescriptions();
                try
                {
                    out = call.getResultStream(true);
                    out.writeObject(table);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 5:
                call.releaseInputStream();
                names = handler.getCommands();
                try
                {
                    out = call.getResultStream(true);
                    out.writeObject(names);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 6:
                call.releaseInputStream();
                text = handler.getContentType();
                try
                {
                    out = call.getResultStream(true);
                    out.writeObject(text);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 7:
                call.releaseInputStream();
                // Vector results also go out through writeObject, so every element must be
                // serializable, or writing fails with an IOException that becomes
                // MarshalException.
                html = handler.getEndHTML();
                try
                {
                    out = call.getResultStream(true);
                    out.writeObject(html);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 8:
                call.releaseInputStream();
                html = handler.getHTML();
                try
                {
                    out = call.getResultStream(true);
                    out.writeObject(html);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 9:
                call.releaseInputStream();
                table = handler.getHttpHeaders();
                try
                {
                    out = call.getResultStream(true);
                    out.writeObject(table);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 10:
                call.releaseInputStream();
                text = handler.getNextCommand();
                try
                {
                    out = call.getResultStream(true);
                    out.writeObject(text);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 11:
                call.releaseInputStream();
                names = handler.getNextParmNames();
                try
                {
                    out = call.getResultStream(true);
                    out.writeObject(names);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 12:
                call.releaseInputStream();
                table = handler.getNextParmValues();
                try
                {
                    out = call.getResultStream(true);
                    out.writeObject(table);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 13:
                call.releaseInputStream();
                flag = handler.getNoCache();
                try
                {
                    out = call.getResultStream(true);
                    // Primitive results use writeBoolean or writeInt rather than writeObject, so
                    // the caller must read back the same primitive type.
                    out.writeBoolean(flag);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 14:
                call.releaseInputStream();
                html = handler.getStartHTML();
                try
                {
                    out = call.getResultStream(true);
                    out.writeObject(html);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 15:
                call.releaseInputStream();
                flag = handler.getUseFilters();
                try
                {
                    out = call.getResultStream(true);
                    out.writeBoolean(flag);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 16:
                try
                {
                    in = call.getInputStream();
                    // Arguments are read in the exact order of the handleHttp_ signature: a
                    // string, a string array, a table, then two booleans. Reading in any other
                    // order would pair values with the wrong parameters or fail.
                    argString = (String)in.readObject();
                    argNames = (String[])in.readObject();
                    argValues = (String[][])in.readObject();
                    argFlag1 = in.readBoolean();
                    argFlag2 = in.readBoolean();
                }
                catch (IOException e)
                {
                    // Both stream errors and unknown classes during reading become
                    // UnmarshalException, so the handler is never invoked with partial arguments.
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                catch (ClassNotFoundException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally
                {
                    // The finally releases the input whether or not reading succeeded, so the
                    // input side is freed on every path out of the try.
                    call.releaseInputStream();
                }
                // handleHttp_ runs only after the input is released, and its int result is the
                // only value in the reply.
                number = handler.handleHttp_(argString, argNames, argValues, argFlag1, argFlag2);
                try
                {
                    out = call.getResultStream(true);
                    out.writeInt(number);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 17:
                call.releaseInputStream();
                flag = handler.isDispatchHandler();
                try
                {
                    out = call.getResultStream(true);
                    out.writeBoolean(flag);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 18:
                call.releaseInputStream();
                // The byte array from readDataStream is written as one object, so the whole array
                // is sent in a single reply.
                data = handler.readDataStream();
                try
                {
                    out = call.getResultStream(true);
                    out.writeObject(data);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 19:
                try
                {
                    in = call.getInputStream();
                    // Only one String is read here. If another type arrives, the cast throws
                    // ClassCastException rather than UnmarshalException; the catches above do not
                    // cover it, so it leaves dispatch unwrapped after the finally runs.
                    argString = (String)in.readObject();
                }
                catch (IOException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                catch (ClassNotFoundException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally
                {
                    call.releaseInputStream();
                }
                handler.setComp(argString);
                try
                {
                    call.getResultStream(true);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 20:
                try
                {
                    in = call.getInputStream();
                    // readBoolean cannot throw ClassNotFoundException, so only IOException is
                    // caught for this argument.
                    argFlag1 = in.readBoolean();
                }
                catch (IOException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally
                {
                    call.releaseInputStream();
                }
                handler.setPreHandler(argFlag1);
                try
                {
                    call.getResultStream(true);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 21:
                try
                {
                    in = call.getInputStream();
                    // The same holds for readInt. The int is passed straight to
                    // setStreamToAdditionalPayload with no range check here.
                    number = in.readInt();
                }
                catch (IOException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally
                {
                    call.releaseInputStream();
                }
                handler.setStreamToAdditionalPayload(number);
                try
                {
                    call.getResultStream(true);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 22:
                try
                {
                    in = call.getInputStream();
                    // Reading the connection object needs its class to be loadable here. A missing
                    // class gives ClassNotFoundException, which is reported as UnmarshalException.
                    connection = (UIconnection)in.readObject();
                }
                catch (IOException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                catch (ClassNotFoundException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally
                {
                    call.releaseInputStream();
                }
                // setUIconnection receives the object exactly as it was read from the stream,
                // including null if the caller sent null.
                handler.setUIconnection(connection);
                try
                {
                    call.getResultStream(true);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 23:
                call.releaseInputStream();
                flag = handler.signedOn();
                try
                {
                    out = call.getResultStream(true);
                    out.writeBoolean(flag);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 24:
                call.releaseInputStream();
                flag = handler.signon();
                try
                {
                    out = call.getResultStream(true);
                    out.writeBoolean(flag);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            default:
                // Reached only for a non-negative number outside 0 to 24, because every hash
                // branch above assigns a value in that range.
                throw new UnmarshalException("invalid method number");
        }
    }

    public Operation[] getOperations()
    {
        // Returns a clone so a caller that reorders or replaces entries in the returned array
        // cannot disturb the shared table. The clone is shallow, so the Operation objects
        // themselves are still shared.
        return ((Operation[])operations.clone());
    }

    /**
     * Entry i describes switch case i; for example, entry 16 is handleHttp_, and case 16 reads its
     * five arguments. Array return types appear with brackets after the parameter list, as in
     * getCommands()[].
     */
    private static final Operation[] operations = { new Operation("void clearNext()"), new Operation("void closeDataStream()"), new Operation("java.lang.String getAdditionalPayloadFileNames()[]"), new Operation("java.lang.String getAnonymousCommands()[]"), new Operation("java.lang.String getCommandDescriptions()[][]"), new Operation("java.lang.String getCommands()[]"), new Operation("java.lang.String getContentType()"), new Operation("java.util.Vector getEndHTML()"), new Operation("java.util.Vector getHTML()"), new Operation("java.lang.String getHttpHeaders()[][]"), new Operation("java.lang.String getNextCommand()"), new Operation("java.lang.String getNextParmNames()[]"), new Operation("java.lang.String getNextParmValues()[][]"), new Operation("boolean getNoCache()"), new Operation("java.util.Vector getStartHTML()"), new Operation("boolean getUseFilters()"), new Operation("int handleHttp_(java.lang.String, java.lang.String[], java.lang.String[][], boolean, boolean)"), new Operation("boolean isDispatchHandler()"), new Operation("byte readDataStream()[]"), new Operation("void setComp(java.lang.String)"), new Operation("void setPreHandler(boolean)"), new Operation("void setStreamToAdditionalPayload(int)"), new Operation("void setUIconnection(com.galnozo.fpjava.ui.UIconnection)"), new Operation("boolean signedOn()"), new Operation("boolean signon()") };
    /**
     * Holds the same value that dispatch compares against when a call arrives with an explicit
     * operation number.
     */
    private static final long interfaceHash = 258463329771618642L;
}
