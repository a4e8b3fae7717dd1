package com.galnozo.fpjava.al;

import com.galnozo.fpjava.DebugLogContributor;
import com.galnozo.fpjava.DebugLogHandle;
import com.galnozo.fpjava.DebugLogToken;
import com.galnozo.fpjava.fpException;

import java.sql.Connection;
import java.util.Vector;

/**
 * Filter form for a table-maintenance handler. createForm builds the form once, posting to the
 * owner's filterCommand, and later calls do nothing. updateForm copies request values into the
 * form and its fields, and outputForm renders the form. The subclass turns the entered values into
 * a SQL fragment through getFormWhereClause. The constructor registers the filter with the
 * session's debug log handle, which supplies the token and handle through the setters.
 */
public abstract class STMCustomFilter implements DebugLogContributor {

	private FormProcessor form;
	private SqlTableMaintenanceHandler owner;
	private ALsession session;
	
	private DebugLogToken dlt;
	private DebugLogHandle dlh;
	
	public STMCustomFilter(ALsession sess, SqlTableMaintenanceHandler own) {
		session = sess;
		owner = own;
		session.getDebugLogHandle().registerContributor(this);
	}
	
	public void createForm(field[] flds, String templateFile) 
		throws fpException {

		if(form != null) {
			return;
		}
		form = new FormProcessor(null,
			null,
			templateFile,
			owner.filterCommand,
			session,
			flds);
		form.setShowErrorIndicator(false);
	}
	
	/**
	 * createForm must have run first, since form is otherwise null.
	 */
	public void updateForm(String[] pnams, String[][] pvals) throws fpException {
		form.updateForm(pnams,pvals);
		form.updateFields();
	}
	
	/**
	 * The connection is not used here; it is available to overriding subclasses.
	 */
	public void outputForm(Vector html, Connection con) throws fpException {
		form.outputForm(html);
	}
	
	public abstract String getFormWhereClause();
	
  public void setDebugLogToken(DebugLogToken dlt) {
    this.dlt = dlt;
  }
	
  public void setDebugLogHandle(DebugLogHandle dlh) {
    this.dlh = dlh;
  }
	
  public String[] getDebugLogEventNames() {
  	return null;
  }
    
  public DebugLogHandle getDebugLogHandle() {
    return dlh;
  }
	
}
