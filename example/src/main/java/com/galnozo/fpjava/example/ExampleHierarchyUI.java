package com.galnozo.fpjava.example;

import java.rmi.RemoteException;

import com.galnozo.fpjava.al.fpALfactory;
import com.galnozo.fpjava.ui.UIsession;
import com.galnozo.fpjava.ui.web.SimpleServletHandler;

/** The UI wrapper of ExampleHierarchy, named by option HAND.HIER. */
public class ExampleHierarchyUI extends SimpleServletHandler {

	public ExampleHierarchyUI(fpALfactory alf, UIsession sess) throws RemoteException {
		// The handler is named as a string, so renaming ExampleHierarchy means changing this
		// string too.
		super(alf, sess, "com.galnozo.fpjava.example.ExampleHierarchy");
	}
}
