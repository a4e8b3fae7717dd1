package com.galnozo.fpjava.util;

import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.al.DBCfileparent;
import com.galnozo.fpjava.al.FileContext;
import com.galnozo.fpjava.al.fdate;
import com.galnozo.fpjava.al.field;
import com.galnozo.fpjava.al.fieldinfo;
import com.galnozo.fpjava.al.fileparent;

/**
 *	The DateChecker is a small utility that will read a fp file
 *	and display records that have date formatting errors.
 *
 *	To run it, do this:<br>
 *		<blockquote><code>java -classpath %mydir%\fp.jar com.galnozo.fpjava.util.DateChecker {tablename} 
 *          {cfg-file-of-datatable} {setting1=value} {setting2=value}. .. {settingN=value}
 *          </code></blockquote><p>
 *      
 *      Runtime settings can be given on the command line as follows:<p>
 *      
 *		<blockquote><code>java -classpath %mydir%/fp.jar com.galnozo.fpjava.util.DateChecker tbl/coa 
 *          myfscontr/company.cfg userDirectory=. dataDirectory=myfscontr tbl/?=myfscontr/tbl </code></blockquote><p>
 *      
 */
public class DateChecker {

	/**
	 * args[0] is the table and args[1] the cfg file; later arguments of the form key=value become
	 * runtime variables, and arguments without '=' are ignored.
	 */
	public static void main(String[] args) {

		int reccnt=0;
		int lastprt=0;
		try {
			DBCfileparent FAC;
			ALsession session = new ALsession( "dateChecker", null);
			FileContext fctx = new FileContext( "dateChecker" );
			
			session.setFScfg(args[1]);
			FAC = (DBCfileparent)fileparent.factory(args[0], session, fctx);
			System.out.println("Created FAC " + args[0]);
			// Turning the error off lets bad dates be read and reported instead of ending the
			// scan.
			FAC.setDateFormatError(false);		// we don't want the exception
			
			
			int i,k;
			field[] iolist = FAC.getIOList().getfields();
			for (i=2;i<args.length;i++) {
				if ((k=args[i].indexOf('='))!=-1) {
					String key = args[i].substring(0,k);
					String value = args[i].substring(k+1,args[i].length());
					System.out.println("Setting "+key+"="+value);
					// Settings are applied after the file object is created, so they affect only
					// later reads.
					session.setruntimevar(key,value);
				}
			}

			// Reading with -1 is used to step through records until readrandom returns false.
			while (FAC.readrandom(-1)) {
				reccnt++;

				for (i=0;i<iolist.length;i++) {
					if (iolist[i] instanceof fdate) {
						fdate xdate = (fdate)iolist[i];
						if (xdate.formatOk()==false) {
							if (lastprt!=reccnt) {
								System.out.println("Record #"+reccnt);
								lastprt=reccnt;	// Prevent Record from repeating
							}
							fieldinfo fi = xdate.getfieldinfo();
							System.out.println("   "+fi.getname()+"["+xdate.toString()+"] "+fi.getdescription());
						}
					}	// End Instance of Fdate?
				}	 // End For each field in iolist
			}	// End While

		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// Always printed, even after an exception, giving the count of records reached.
		System.out.println(""+reccnt+" records read");
		System.exit(0);

	}
}
