/*
 * Checked exception that records the class, the method and a parameter or message text, and prints
 * them through toString. Its constructors that take an object use that object's class name. One of
 * them also closes file connections on error 699.
 */
package com.galnozo.fpjava;

import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.al.DBCfileparent;

public class fpException extends Exception {
    private static final long serialVersionUID = 2633292362438202949L;
    private String throwclass;
    private String throwmethod;
    private String throwparm; // the method parameters or an error message

    public fpException(String message) {
        throwparm = message;
    }

    public fpException(Throwable cause) {
        // Only the cause's text is kept; the cause is not attached as this exception's cause.
        throwparm = cause.toString();
    }

    public fpException(Object tc, String tm, int err) {
        this(tc.getClass().getName(), tm, err);

        // When error 699 comes from a DBCfileparent, building the exception has a side effect:
        // ALsession drops the current connections for that file's connection hash.
        if (err == 699) {
            if (tc instanceof DBCfileparent) {
                DBCfileparent dfp = (DBCfileparent) tc;
                ALsession.discontinueCurrentFSConnections(dfp
                        .getConnectionHash());
            }
        }
    }

    //
    // Formats the error code err into throwparm
    public fpException(String tc, String tm, int err) {
        throwclass = tc;
        throwmethod = tm;
        throwparm = "error[" + err + "]";
    }

    public fpException(Object tc, String tm, String tp) {
        this(tc.getClass().getName(), tm, tp);
    }

    public fpException(String tc, String tm, String tp) {
        throwclass = tc;
        throwmethod = tm;
        throwparm = tp;
    }

    @Override
    public String toString() {
        // The message-only and cause constructors leave throwclass null, so they get the short
        // "fpException <text>" form.
        if (throwclass != null) {
            return "fpException in " + throwclass + "@" + throwmethod + " "
                    + throwparm;
        } else {
            return "fpException " + throwparm;
        }
    }
}
