/*
 * A Vector that also pushes each added element, as an HTML string, to the UI connection, so
 * results appear while they are still being collected.
 */
package com.galnozo.fpjava.al;

import com.galnozo.fpjava.ui.UIconnection;

import java.util.Vector;

public class IncrementalResultVector extends Vector {

  private UIconnection UIcon;
  private ALsession session;

  public IncrementalResultVector(ALsession sess, UIconnection UIconx) {
    session = sess;
    UIcon = UIconx;
  }

  public synchronized void addElement(Object obj) {
    super.addElement(obj);
    // The element stays in the vector even if the push fails; the failure is only reported to the
    // session.
    try {
      UIcon.incrementalHtmlPush((String)obj);
    } catch (Exception e) {
      session.reportException(e);
    }
  }


}
