/*
 * Adds no behavior of its own; it only names RedirectorHandlerAL as the handler class for the base
 * SimpleServletHandler.
 */
package com.galnozo.fpjava.example;

import java.rmi.RemoteException;

import com.galnozo.fpjava.al.fpALfactory;
import com.galnozo.fpjava.ui.UIsession;
import com.galnozo.fpjava.ui.web.SimpleServletHandler;

/** The UI wrapper of RedirectorHandlerAL, named by option HAND.REDIRECT. */
public class ExampleRedirectorUI extends SimpleServletHandler {

	public ExampleRedirectorUI(fpALfactory alf, UIsession sess) throws RemoteException {
		super(alf, sess, "com.galnozo.fpjava.al.RedirectorHandlerAL");
	}
}
