package com.galnozo.fpjava.example;

import java.rmi.RemoteException;

import com.galnozo.fpjava.al.fpALfactory;
import com.galnozo.fpjava.ui.UIsession;
import com.galnozo.fpjava.ui.web.SimpleServletHandler;

/** The UI wrapper of ExampleItemParameters, named by option HAND.ITEMPARMS. */
public class ExampleItemParametersUI extends SimpleServletHandler {

	public ExampleItemParametersUI(fpALfactory alf, UIsession sess) throws RemoteException {
		super(alf, sess, "com.galnozo.fpjava.example.ExampleItemParameters");
	}
}
