/*
 * Holds user options in a Properties object loaded through SEDIS, including any files named by
 * INCLUDE. keys. Lookups first try a key suffixed with the operator from the session's CAOPER
 * variable and then fall back to the shared key. Values may contain {name} tokens that are
 * resolved from META.name entries. setUserOpt rewrites the whole file sorted, through SEDOS when
 * the loaded file was encrypted.
 */
package com.galnozo.fpjava.al;

import com.galnozo.fpjava.DebugLogContributor;
import com.galnozo.fpjava.DebugLogHandle;
import com.galnozo.fpjava.DebugLogToken;
import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.util.PropertiesUtil;
import com.galnozo.fpjava.util.SEDIS;
import com.galnozo.fpjava.util.SEDOS;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

public class DefaultOptionManager implements OptionManager, DebugLogContributor {
 
	
	Properties userOptions;
	String optionFile;
	ALsession session;
	boolean encrypted=false;
	/**
	 * dlh and dlt are assigned only through their setters and are used by setOptionFile and
	 * getUserOpt for logging.
	 */
	private DebugLogHandle dlh;
	private DebugLogToken dlt;
	
	
	public DefaultOptionManager(ALsession sess) {
		session=sess;
		sess.getDebugLogHandle().registerContributor(this);
	}

	/**
	 * Requires the options to be loaded already; unlike getUserOpt it does not load them. Example:
	 * group "PRINT", code "COPIES" and operator "op1 " give the key "PRINT.COPIES|op1".
	 */
	public void setUserOpt(String optCode,String optGroup, String optval) throws fpException, fpSecurityException {
		String tackon="";
		String user=session.getruntimevar("CAOPER");
		// if user session then attach operator ID to group and override any group settings
		if(!user.equals("")) tackon="|" + user.trim();
		userOptions.setProperty(optGroup + "." + optCode + tackon,optval);
		try {
			OutputStream prop=null;
			if(!encrypted)
				prop=new FileOutputStream(optionFile);
			else prop=new SEDOS(optionFile);
			PropertiesUtil.outputPropertiesSorted(userOptions,prop);
			prop.close();
		}
		catch(IOException e) {
			session.reportException(e);
			throw new fpException(this,"setUserOpt","Saving file [" + optionFile + "] " + e.toString());
		}
	}

	/**
	 * Loads the options on first use from the session's option file; it returns null when there is
	 * no file or the load failed.
	 */
	public String getUserOpt(String optgroup, String optcode) throws fpException, fpSecurityException {
		String retval;
		if(userOptions==null) {
			String optFile=session.getOptionFile();
			if(optFile!=null) {
				setOptionFile(optFile);
				if(userOptions==null) return null;
			}
			else {
				dlh.writeLog(-1,dlt," Unable to retrieve options, null properties object");
				System.out.println(this.getClass().getName() + " Unable to retrieve options, null properties object");
				System.err.println(this.getClass().getName() + " Unable to retrieve options, null properties object");
				return null;
			}
		}
		String tackon="";
		// If we have an operator code, then attempt to retrieve with code tacked on
		String user=session.getruntimevar("CAOPER");
		if(!user.equals("")) tackon="|" + user.trim();
		retval=userOptions.getProperty(optcode + "." + optgroup + tackon);
		if(retval!=null) return processMeta(retval);
		// will return null if not found
		retval=userOptions.getProperty(optcode + "." + optgroup);
		retval=processMeta(retval);
        return(retval);
	}

	/**
	 * Replaces each {name} whose META.name entry exists; unknown tokens stay as written, and an
	 * unclosed brace ends the scan. Example: "{HOME}/x" with META.HOME=/opt gives "/opt/x".
	 */
	private String processMeta(String value) {
		if(value==null) { return null; }
		int start=-1,end=-1,pos=0;
		// Make sure we consume the whole string checking for embedded tokens
		while(true) {
			start=value.indexOf('{',pos);
			// no more brackets found
			if(start > -1) {
				end=value.indexOf('}',start+1);
				if(end==-1) break;
				String metaName=value.substring(start + 1,end);
				String metaVal=userOptions.getProperty("META." + metaName);
				// resolve meta variable
				if(metaVal!=null) {
					if(end!=value.length())
						value=value.substring(0,start) + metaVal + value.substring(end + 1);
					else value=value.substring(0,start) + metaVal;
				}
			}
			else break;
			// Scanning resumes just after the last opening brace, so text substituted there is
			// scanned too.
			pos=start+1;
		} // end of while loop
		return value;
	}

	
	/**
	 * On any failure userOptions is set back to null, which makes getUserOpt return null.
	 * optionFile and encrypted are set only after a successful load.
	 */
	public void setOptionFile(String filename) {
		dlh.writeLog(-1,dlt,"Setting properties file to " + filename);
		if(filename==null) return;
		userOptions=new Properties();
		try {
			InputStream inprop=new SEDIS(filename);
			userOptions.load(inprop);
			inprop.close();
			optionFile=filename;
			encrypted=((SEDIS)inprop).isEncrypted();
			// After first property file is processed, any nested files will be processed
			// and their contents added to the final Properties object
			processNestedPropertyFiles(userOptions);
		}
		catch(Exception e) {
			userOptions=null;
			session.reportException(e);
		}
	}


	/**
	 * Include names are gathered before loading, so the key set is not changed while it is
	 * iterated. Their tokens are resolved against the main userOptions. Each include is expanded
	 * recursively, and its keys then overwrite same-named keys in inprops.
	 */
	private void processNestedPropertyFiles(Properties inprops) throws IOException, fpException {
		String key,capKey,filename;
		Iterator keys=inprops.keySet().iterator();
		ArrayList<String> includes=new ArrayList<String>();
		while(keys.hasNext()) {
			key=(String)keys.next();
			capKey=key.toUpperCase();
			if(capKey.startsWith("INCLUDE.")) {
				filename=processMeta(inprops.getProperty(key));
				includes.add(filename);
			}
		}
		keys=includes.iterator();
		while(keys.hasNext()) {
			filename=(String)keys.next();
			dlh.writeLog(-1,dlt,"Loading nested properties file " + filename);
			Properties addProps=new Properties();
			addProps.load(new SEDIS(filename));
			processNestedPropertyFiles(addProps);
			Iterator addKeys=addProps.keySet().iterator(); String akey;
			while(addKeys.hasNext()) {
				akey=(String)addKeys.next();
				inprops.setProperty(akey,addProps.getProperty(akey));
			}
		}
	}

	public String[] getDebugLogEventNames() {
		return null;
	}

	public DebugLogHandle getDebugLogHandle() {
		return dlh;
	}

	public void setDebugLogHandle(DebugLogHandle dlh) {
		this.dlh=dlh;
	}

	public void setDebugLogToken(DebugLogToken dlt) {
		this.dlt=dlt;
	}

	

}
