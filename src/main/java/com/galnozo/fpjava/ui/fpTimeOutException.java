/*
 * A checked exception that keeps a violation message and prints it after "Timed Out : ".
 */
package com.galnozo.fpjava.ui;

public class fpTimeOutException extends Exception
{

    private String violation;

   	public fpTimeOutException(String vio)
    {
       	violation=vio;
    }
    public String toString() {return "Timed Out : "+violation;}
}
