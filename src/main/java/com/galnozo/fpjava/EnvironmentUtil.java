/*
 * Looks up a string in the JNDI java:comp/env context, returning the default when the context or
 * entry is null or any lookup or cast fails.
 */
package com.galnozo.fpjava;

import javax.naming.Context;
import javax.naming.InitialContext;

public class EnvironmentUtil {
	
	public static String getEnvEntry(String key, String defaultVal) {
		try {
			
		    Context jndiContext = (Context) new InitialContext().lookup("java:comp/env");
		    if (jndiContext == null) {
		    	return defaultVal;
		    }
		    String retval = (String) jndiContext.lookup(key);
		    if (retval == null) {
		    	return defaultVal;
		    }
		    return retval;
		    
		}catch (Exception x) {
			x.printStackTrace();
		}
		return defaultVal;
	}

}
