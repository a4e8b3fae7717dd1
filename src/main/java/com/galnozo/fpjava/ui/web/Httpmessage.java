/*
 * Copies every line of a messageinfo, in index order, into an HttpUIcontroller through
 * addmessageline when run is called.
 */
package com.galnozo.fpjava.ui.web;

import com.galnozo.fpjava.al.messageinfo;

public class Httpmessage {
    messageinfo info;
    HttpUIcontroller Httpcon;

    public Httpmessage(messageinfo mi,HttpUIcontroller con ) {
        Httpcon = con;
        info = mi;
    }
    public void run() {
        int count = info.getLineCount();
        for(int i = 0; i < count; i++) {
            Httpcon.addmessageline(info.getLine(i));
        }
    }
}
