package com.galnozo.fpjava.al;

import java.sql.Timestamp;
import java.util.Date;

/**
* Timestamp field 
* <br>
* Eg <code> SqlTimeStamp myfield = new SqlTimeStamp ("myField") </code>
* <P>
* String values are returned in the format yyyy-mm-dd hh:mm:ss.fffffffff
*/

public class SqlTimeStamp extends field
{
        Timestamp value;    
        

/**
* SqlTimeStamp  constructor
* @param fldname	The field name to assign this field.
*/

        public SqlTimeStamp (String fldname) {
        	this (fldname, null);
        }

        
/**
* SqlTimeStamp  constructor
* @param fldname	The field name to assign this field.
* @param desc The more descriptive label, such as for a customer name.
*/

        public SqlTimeStamp (String fldname, String desc) {
        	super ();

        	// Length 25 is enough for the yyyy-mm-dd hh:mm:ss.fffffffff text form.
        	info  =  new  fieldinfo  (25, fldname, desc);
        	info.setfieldtype  ( 4 );
        	// An empty timestamp is left out of SQL inserts, so the column is not written as
        	// blank.
        	info.setNoSqlInsertIfBlank(true);
        }


        public  long  getTime (){
        	if  (value  !=  null ){
	        	return   ( value.getTime());
        	}

        	// -1 means no value, and it can't be told apart from a real timestamp one millisecond
        	// before the epoch.
        	return  ( -1 );
        }



	/*
	 *  Override super method
	 */

        public  int  load (String ldstr){
        	// Null or blank input clears the value and returns 0 rather than 1.
        	if  ((ldstr  ==  null) || (ldstr.trim().equals("") )){
        		value  =  null;
        		return  (0);
        	}

        	// Strip a trailing '-' suffix that comes after the time part.
        	int  ptr   =   ldstr.lastIndexOf(':');
        	// With no colon, any dash counts as past the time part, so the date's own dashes would
        	// be cut unless one is found.
        	if  (ptr  ==  -1){
        		ptr  =  0;
        	}
        	int  dash  =   ldstr.lastIndexOf('-');
        	if  (dash  !=  -1){
        		// Example: "2007-04-25 06:20:59-05" becomes "2007-04-25 06:20:59"; the dashes in
        		// the date sit before the colon and are kept.
        		if  (dash  >  ptr){
        			ldstr  =  ldstr.substring(0, dash);
        		}
        	}
		try {
        		value  =  Timestamp.valueOf(ldstr);
       	}
       	catch  (IllegalArgumentException  ilae){
       		// The rethrown message carries the trimmed input so a bad value can be seen in the
       		// logs.
       		throw  new  IllegalArgumentException (ilae.toString()  + " Value was [" + ldstr + "]");
       	}
        	return  (1);
        }






/**
* Load  a Timestamp
* @param	newval The new value for this field.
* @return  1 
*/  

        public  int  load (Timestamp newval){
        	value  =  newval;
        	return  (1);
        }		




/**
* Load  a long  The argument is presumed to be a long that represents
* milliseconds since the epoch.
* @param	newval The new value for this field.
* @return  1
*/  

        public  int  load (long newval){
        	value  =   new Timestamp (newval);
        	return  (1);
        }		




/**
* Load  another one of these
* @return  1
*/  

        public  int  load  (SqlTimeStamp newval){
        	// Both fields then share the same Timestamp object, so changing it through one also
        	// changes the other.
        	value  =  newval.value;
        	return  (1);
        }		






/**
* Load  a date
* @return  1 
*/  

        public  int  load (Date newval){
        	// A null Date throws NullPointerException; it doesn't clear the value.
        	value   =   new  Timestamp (newval.getTime());
        	return  (1);
        }		




/**
* Get date
* @return Get as a Date
*/  

        public  Date  getDate (){
        	if  (value  ==  null){
        		return  (null);
        	}
        	return  ( new  Date (getTime()));
        }



/**
* Get millis
* @return Get as a long.
*/  

        public   long  getMillis  (){
        	if  (value  !=  null){
        		return  (value.getTime());
        	}
        	return  ( -1);
        }



/**
* Get long
* @return Get value as milliseconds since the epoch
*/  

        public   long  toLong  (){
        	return  (getMillis());
        }






/**
* Get String
* @return Get value as String
*/  

        public  String  toString  (){
        	if  (value  ==  null){
        		return   ( "");
        	}
        	return  (value.toString());
        }


/**
* load this field with today's date and time
*/

        public   void  clock   (){
        	value   =     new   Timestamp  ( (  new   Date()).getTime   ());
        }


	public   static  void  main  (String[] args){
        	SqlTimeStamp  Test  =     new   SqlTimeStamp  ("test"); 


        	Test.load ("2007-04-25 06:20:59.93");
        	System.out.println ("loaded : " + Test.toString());

        	String testValue = Test.toString();
        	Test.load(testValue);
        	System.out.println ("reloaded : " + Test.toString());


        	System.out.println ("format : " + Test.format());
        	System.out.println ("format SQL Where : " + Test.formatSql());

        	Test.clock ();
        	System.out.println ("Clocked : " + Test.toString());

	}




        public  boolean  isEmpty  (){
        	if  (value  ==  null){
        		return  (true);
        	}
               	return  (false);
        }


        public  void  clear(){
        	value  =  null;
        }


}
