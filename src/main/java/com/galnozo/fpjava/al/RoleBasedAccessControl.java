/*
 * Decides whether the session user may run a command. A supervisor is always allowed. Otherwise
 * the user's roles must match one of the command's roles, ignoring case, and the command must then
 * pass an optional context check. The roles for each command and the context-required flag are
 * looked up through abstract methods. Their results are cached in two Hashtables that are shared
 * through the ALsession object cache, so every instance reads and fills the same tables.
 */
package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpException;

import java.util.Hashtable;

public abstract class RoleBasedAccessControl {

	protected static final int TIME_OUT = 3600;
	String[] roles;
	boolean supervisor;
	
	private Hashtable cachedRoles;
	private Hashtable cachedContextReq;
	private static Object syncer;
	protected ALsession session;
	
	private boolean initFlag = false;
	
	public RoleBasedAccessControl(ALsession sess) throws fpException {
		session = sess;
		if(syncer == null) {
			syncer = new Object();
		}
		// The lookup and creation of the shared tables are serialized, so concurrent constructors
		// do not each install their own table.
		synchronized(syncer) {
			cachedRoles = (Hashtable) ALsession.getCachedObject("RoleBasedAccess");
			if(cachedRoles == null) {
				cachedRoles = new Hashtable();
				ALsession.putCachedObject("RoleBasedAccess",cachedRoles,TIME_OUT);				
			}
			cachedContextReq = (Hashtable) ALsession.getCachedObject("ContextBasedAccess");	
			if(cachedContextReq == null) {
				cachedContextReq = new Hashtable();
				ALsession.putCachedObject("ContextBasedAccess",cachedContextReq,TIME_OUT);	
			}							
		}		
	}
	
	/**
	 * Clears the shared tables in place and stores them again, which also restarts their cache
	 * timeout.
	 */
	protected void invalidateCache() {
		synchronized(syncer) {
			cachedRoles.clear();
			cachedContextReq.clear();
			ALsession.putCachedObject("RoleBasedAccess",cachedRoles,TIME_OUT);				
			ALsession.putCachedObject("ContextBasedAccess",cachedContextReq,TIME_OUT);	
		}
	}
	
	private void init() throws fpException {
		initFlag = true;
		supervisor = getSuperUser();
	}
	
	public boolean checkAccess(String cmd, String hdlr,String appType,String[] pnams,String[][] pvals) 
				throws fpException {
		// Superuser status is computed once per instance, on first use.
		if(!initFlag) {
			init();
		}
		if(supervisor) {
			return true;
		}
		if(roles == null) {
			roles = getRoles();
		}
		// Cache key, for example "web/orders/delete" for appType "web", hdlr "orders" and cmd
		// "delete".
		String chk = appType + "/" + hdlr + "/" + cmd;
		String[] cmdRoles = null;
		Object cachedValue = cachedRoles.get(chk);
		if(cachedValue != null) {
			cmdRoles = (String[]) cachedValue;
		} else {
			cmdRoles = getCommandRoles(cmd,hdlr,appType);
			cachedRoles.put(chk,cmdRoles);
		}
		for(int i=0;i<cmdRoles.length;i++) {
			for(int j=0;j<roles.length;j++) {
				if(roles[j].equalsIgnoreCase(cmdRoles[i])) {
					// The first matching role decides: the result is then whatever the context
					// check returns.
					return checkContext(cmd,hdlr,appType,pnams,pvals);
				}
			}
		}
		return false;
	}
	
	protected boolean checkContext(String cmd, String hdlr,String appType,String[] pnams,String[][] pvals)
			throws fpException {
		String chk = appType + "/" + hdlr + "/" + cmd;
		Object cachedValue = cachedContextReq.get(chk);
		if(cachedValue != null) {
			Boolean required = (Boolean) cachedValue;
			if(required.booleanValue()) {
				session.println("Command : "+cmd+" must have context check");
				return checkCurrentContext(cmd,hdlr,appType,pnams,pvals);
			} else {
				return true;
			}
		}
		Boolean checkReq = new Boolean(checkContextRequired(cmd,hdlr,appType));
		cachedContextReq.put(chk,checkReq);
		if(checkReq.booleanValue()) {
			session.println("Command : "+cmd+" must have context check");
			// On the first lookup, a required check with no parameters is denied.
			if(pnams != null) {
				return checkCurrentContext(cmd,hdlr,appType,pnams,pvals);
			} else {
				return false;
			}
		} else {
			return true;
		}			
	}
	
	public abstract boolean getSuperUser() throws fpException;
	
	public abstract String[] getRoles() throws fpException;
	
	public abstract String[] getCommandRoles(String cmd, String hdlr,String appType) throws fpException;
	
	public abstract boolean checkContextRequired(String cmd, String hdlr,String appType) throws fpException;
	
	public abstract boolean checkCurrentContext(String cmd, String hdlr,String appType,String[] pnams,String[][] pvals) throws fpException;
	
}
