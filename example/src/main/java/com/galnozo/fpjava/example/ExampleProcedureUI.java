package com.galnozo.fpjava.example;

import java.rmi.RemoteException;

import com.galnozo.fpjava.al.fpALfactory;
import com.galnozo.fpjava.ui.UIsession;
import com.galnozo.fpjava.ui.web.SimpleServletHandler;

/** The UI wrapper of ExampleProcedure, named by option HAND.PROC. */
public class ExampleProcedureUI extends SimpleServletHandler {

	public ExampleProcedureUI(fpALfactory alf, UIsession sess) throws RemoteException {
		// The handler is named as a string, so renaming ExampleProcedure means changing this
		// string too.
		super(alf, sess, "com.galnozo.fpjava.example.ExampleProcedure");
	}
}
