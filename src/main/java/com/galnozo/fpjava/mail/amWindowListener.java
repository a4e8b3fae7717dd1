/*
 * Closing the console window stops the mailer like Quit, by setting its terminate flag.
 */
package com.galnozo.fpjava.mail;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

  class amWindowListener extends WindowAdapter{
    private QueMailer owner;
    amWindowListener(QueMailer ow){ owner = ow;}
    public void windowClosing(WindowEvent e){ owner.terminate = true; }
  }
