/*
 * Holds one monitored FS connection type: the session it connects through, its label, and the
 * counters, timestamps, greeting and last error that each status check updates.
 */
package com.galnozo.fpjava.ui.web;

import com.dbcswc.fs.File;
import com.galnozo.fpjava.al.ALsession;

import java.util.Date;

class ConnectionType {
    ALsession session;
    String conType;
    Date lastFailure;
    Date lastReconnect;
    String lastError="-none-";
    String greeting;
    int goodPings;
    int reconnects;
    int failedPings;
    
    File testFile;

    ConnectionType(ALsession sess,String conT) {
        session=sess;
        conType=conT;
    }
}
