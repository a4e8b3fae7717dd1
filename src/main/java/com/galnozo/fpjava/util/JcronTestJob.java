/*
 * Runs as a thread that prints a timestamped line on creation, then on run prints a start line,
 * sleeps ten seconds and prints a completion line tagged with its name.
 */
package com.galnozo.fpjava.util;

import com.galnozo.fpjava.al.systemClock;

// A JcronTestJob simulates a long running Job
public class JcronTestJob extends Thread{
	String name;
	public JcronTestJob(String nm){
		name=nm;
    println("Object Created");
	}
	public void run(){
    println("Run method started["+name+"]");
    // An interrupt ends the sleep early and still reaches the completion line.
    try{sleep(10000);}catch(InterruptedException ie){}
    println("Run Complete["+name+"]");
	}
  private void println(String line){
    System.out.println(systemClock.dateFormatted()+" "+systemClock.longTime()+" | "+line);
  }
}
