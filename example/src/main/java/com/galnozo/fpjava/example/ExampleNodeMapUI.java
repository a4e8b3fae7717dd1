package com.galnozo.fpjava.example;

import java.rmi.RemoteException;

import com.galnozo.fpjava.al.fpALfactory;
import com.galnozo.fpjava.ui.UIsession;
import com.galnozo.fpjava.ui.web.SimpleServletHandler;

/**
 * The UI wrapper of ExampleNodeMap, named by option HAND.NODEMAP; the hierarchy and the grid
 * its nodes lead to are subordinate handlers of the same session.
 */
public class ExampleNodeMapUI extends SimpleServletHandler {

	public ExampleNodeMapUI(fpALfactory alf, UIsession sess) throws RemoteException {
		super(alf, sess, "com.galnozo.fpjava.example.ExampleNodeMap");
		// Nodes lead to hier.* and grid.* commands, so the UI wrappers of those handlers must be
		// in the same session.
		addSubordinateHandler("com.galnozo.fpjava.example.ExampleHierarchyUI");
		addSubordinateHandler("com.galnozo.fpjava.example.ExampleGridUI");
	}
}
