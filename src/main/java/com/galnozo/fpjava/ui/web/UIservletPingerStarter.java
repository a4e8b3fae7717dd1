package com.galnozo.fpjava.ui.web;

/**
 *  Wrapper thread that starts the pingers from an ini file.
 */
public class UIservletPingerStarter extends Thread {
	private String iniFileName;
	private static final String defaultIni="uiping.ini";
	
	public UIservletPingerStarter() { this(defaultIni); }
	public UIservletPingerStarter(String inif) { iniFileName=inif; }
	
	public static void main(String[] args) {
		UIservletPingerStarter ups = new UIservletPingerStarter();
		ups.start();
	}
	
	/**
	 * Runs the pingers on this thread, reading uiping.ini unless another ini file name was given.
	 */
	public void run() {
		Pinger.startPingers(iniFileName);
	}
}
