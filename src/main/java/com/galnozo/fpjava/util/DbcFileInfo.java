/*
 * Prints the record length of every class in a jar that descends from DBCfileparent. argv[0] names
 * the jar and argv[1] the config file given to the session. Each .class entry is turned into a
 * class name and loaded, and its superclass chain is walked. Matching classes are built through
 * fileparent.factory with the shared session and FileContext.
 */
package com.galnozo.fpjava.util;

import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.al.DBCfileparent;
import com.galnozo.fpjava.al.FileContext;
import com.galnozo.fpjava.al.fileparent;
import com.galnozo.fpjava.fpException;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class DbcFileInfo
{
	public static void main(String argv[]) throws fpException, RemoteException, IOException
	{
		ALsession session = new ALsession( "fileInfo", null);
		FileContext fctx = new FileContext( session );
		
		session.setFScfg( argv[1] );
		
		JarFile jar = new JarFile( argv[0] );
		Enumeration entries = jar.entries();
		JarEntry jentry = null;
		String nextentry = null;
		Class iclass = null;
		Class parent = null;
		while (entries.hasMoreElements()) {
			jentry = (JarEntry)entries.nextElement();
			nextentry = jentry.getName();
			iclass = null;
			if (nextentry.endsWith(".class")==true) {
				// Example: entry com/x/Y.class becomes com.x.Y.class, then com.x.Y once the suffix
				// is cut.
				int idx = nextentry.indexOf("/");
				while ( idx != -1 ) {
					nextentry = nextentry.substring( 0, idx ) + "." + nextentry.substring( idx + 1, nextentry.length() );
					idx=nextentry.indexOf("/");
				}
				nextentry=nextentry.substring(0,nextentry.indexOf(".class"));
				try {
					iclass = Class.forName( nextentry );
				}
				catch (Throwable e) {
					 System.out.println("ERROR for class [" + nextentry + "] " + e.toString());
					 continue;
				}
				parent = iclass.getSuperclass();
				boolean isdbcparent = false;
				Class loopclass = iclass;
				// The walk starts at the direct superclass, so only ancestors are tested, and any
				// ancestor whose name contains DBCfileparent counts as a match.
				while ( loopclass.getSuperclass() != null ) {
					parent = loopclass.getSuperclass();
					if ( parent.getName().indexOf("DBCfileparent") != -1 ) {
						isdbcparent = true;
						break;
					}
					loopclass = loopclass.getSuperclass();
				 }
				 if ( isdbcparent == true ) {
							DBCfileparent dbcparent = ( DBCfileparent ) fileparent.factory( iclass.getName(), session, fctx );
							// An instance without an IO list is reported and skipped.
							if ( dbcparent.getIOList() == null ) {
								System.out.println("DBCfileparent IO list is null");
								continue;
								}
							System.out.println("Class Name: " + iclass.getName() + " Length: " + dbcparent.getrecordlength());
				 }
			}
		}
		
		System.exit(0);
	}
}
