package com.galnozo.fpjava.example;

import java.rmi.RemoteException;

import com.galnozo.fpjava.al.fpALfactory;
import com.galnozo.fpjava.ui.UIsession;
import com.galnozo.fpjava.ui.web.SimpleServletHandler;

/** The UI wrapper of ExampleGrid, named by option HAND.GRID. */
public class ExampleGridUI extends SimpleServletHandler {

	public ExampleGridUI(fpALfactory alf, UIsession sess) throws RemoteException {
		// The handler is named as a string, so renaming ExampleGrid means changing this string
		// too.
		super(alf, sess, "com.galnozo.fpjava.example.ExampleGrid");
	}
}
