/*
 * Stops the mailer when its Quit button is pressed by setting the owner's terminate flag, which
 * run checks between scans and each waiting second.
 */
package com.galnozo.fpjava.mail;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
  Listener for the quit button.
*/
  class amActionListener implements ActionListener{
    QueMailer owner;
    public amActionListener(QueMailer par){
      owner = par;
    }
    public void actionPerformed(ActionEvent evt){
      Object src = evt.getSource();
      if( src == owner.quitButton ){
        owner.terminate = true;
      }
    }
  }
