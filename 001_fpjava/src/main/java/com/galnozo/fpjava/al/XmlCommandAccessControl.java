/*
 * Reads an XML access-control document once, at construction, and answers questions about it for
 * each application. Role lookup picks the Application element whose logicalName matches ignoring
 * case. It applies the Allow and Deny rules at application level, then at the first matching
 * Package, then at the first matching Handler, so narrower levels can add roles to the shared set
 * or remove them. Context checks look for a CheckContextRequired entry for the handler. The
 * current-context test is delegated to a ContextSecurityAgent, built by reflection from the
 * application's contextAgent attribute and cached on the session.
 */
package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpException;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class XmlCommandAccessControl
{
    private Element xml;
    private ALsession session;

    /**
     * Parses the whole stream at once and keeps only the root element. A parse failure is reported
     * to the session and rethrown as fpException, so an instance never exists without a document.
     */
    public XmlCommandAccessControl(InputStream iStream, ALsession sess) throws fpException
    {
	session=sess;

	SAXBuilder builder = new SAXBuilder();

	try
	    {
		Document xmlDoc = builder.build( iStream );
		xml=xmlDoc.getRootElement();
	    }
	catch(Exception e)
	    {
		sess.reportException(e);
		throw new fpException(this,"constructor",e.toString());
	    }
    }


    /**
     * Returns the roles in the set's iteration order, which is unspecified. An unknown application
     * gives an empty array rather than null, and duplicate roles collapse in the set.
     */
    public String[] getCommandRoles( String cmd, String handler, String app )
    {
	HashSet rets=new HashSet();

	Element appElm = getAppElement(app);

	if (appElm!=null)
	    getCommandRoles(appElm,rets,cmd,handler);

	String[] retval= new String[rets.size()];

	Iterator irets=rets.iterator();
	for (int idx=0;idx<retval.length;idx++)
	    {
		retval[idx]=(String)irets.next();
	    }

	return retval;
    }


    /**
     * Returns the first Application child whose logicalName equals app ignoring case, or null when
     * none matches.
     */
    private Element getAppElement(String app)
    {
	List apps=xml.getChildren("Application");
	Iterator iapps=apps.iterator();
	Element appElm;
	String logicalName;

	while(iapps.hasNext())
	    {
		appElm=(Element)iapps.next();
		logicalName=appElm.getAttributeValue("logicalName");

		if (logicalName.equalsIgnoreCase(app))
		    return appElm;
	    }

	return null;
    }

    public boolean checkContextRequired( String cmd, String hdlr, String apptype ) throws fpException
    {
	session.println("checkContextRequired  "+cmd);

	Element appElm = getAppElement(apptype);
	// With no matching application, no context is required.
	if (appElm==null) return false;
	return checkContextRequired(appElm,cmd,hdlr,apptype);
    }

    public boolean checkCurrentContext( String cmd, String hdlr, 
					String apptype,
					String[] pnams,
					String[][] pvals )
	throws fpException
    {
	session.println("checkCurrentContext "+cmd);

	Element appElm = getAppElement(apptype);
	if (appElm==null) return false;

	String contextAgentName=appElm.getAttributeValue("contextAgent");
	if (contextAgentName==null) return false;

	// The agent is cached on the session under a name that includes its class, so applications
	// naming different contextAgent classes each get their own agent.
	String agentKey="XmlCommandAccessControlContextAgent."+contextAgentName;
	Object contextAgent=session.getAdvertisedObject(agentKey);

	if (contextAgent==null)
	{
	    // The agent class needs a public constructor whose single parameter type is exactly the
	    // session's runtime class, because getConstructor matches exact parameter types.
	    try
	    {
		Class agentClass = Class.forName(contextAgentName);	       
		Class[] parmtypes={session.getClass()};
		Constructor maker=agentClass.getConstructor(parmtypes);
		Object[] parmvals={session};
		contextAgent=maker.newInstance(parmvals);
	    }
	    catch(Exception e)
	    {
		session.reportException(e);
		throw new fpException(this,"getContextRequired",e.toString());
	    }

	    // The agent is cached only after it is built successfully, so a failed load is tried again
	    // on the next call.
	    session.advertiseObject(agentKey,contextAgent);
	}

	// Throws ClassCastException if the named class does not implement ContextSecurityAgent.
	ContextSecurityAgent csa = (ContextSecurityAgent)contextAgent;

	return csa.checkCurrentContext(cmd,hdlr,apptype,pnams,pvals);

    }

    private String[] getCommandRoles( Element appXml, Set rets,String cmd, String handler )
    {
	// The order matters. Application rules run first, then package, then handler, so a Deny at a
	// narrower level strips a role granted higher up and an Allow there can restore it.
	processLevel(appXml,rets,cmd);

	// The package name is the text before the handler's last dot, e.g. "a.b.Handler" gives "a.b".
	// Package names are compared case-sensitively, but handler class names ignoring case.
	int dotIndex = handler.lastIndexOf('.');
	String packageName = handler.substring(0,dotIndex);

	List packs=appXml.getChildren("Package");
	Iterator ipacks=packs.iterator();
	while(ipacks.hasNext())
	    {
		Element packageElm=(Element)ipacks.next();
		String pkgName=packageElm.getAttributeValue("name");
		if (pkgName!=null)
		    if (pkgName.equals(packageName))
			{
			    session.println("Specific Security for package "+pkgName+" found ");
			    processLevel(packageElm,rets,cmd);
			    break;
			}
	    }
		

	List hndlrs=appXml.getChildren("Handler");
	Iterator ihndlrs=hndlrs.iterator();
	while(ihndlrs.hasNext())
	    {
		Element handlerElm=(Element)ihndlrs.next();
		String classname=handlerElm.getAttributeValue("class");
		if (classname!=null)
		    if (classname.equalsIgnoreCase(handler))
			{
			    session.println("Specific Security for handler "+handler+" found ");
			    processLevel(handlerElm,rets,cmd);
			    break;
			}
	    }

	// Copies the collected roles into an array while building the debug line written to the
	// session log.
	Iterator retIter = rets.iterator();
	String[] retval = new String[rets.size()];

	String dbg="Roles Allowed to do Command "+cmd+
	    " in Handler "+handler+
	    " in Application "+
	    appXml.getAttributeValue("logicalName")+
	    " are : ";

	for (int idx=0;idx<retval.length;idx++)
	    {
		retval[idx]=(String)retIter.next();
		dbg=dbg+retval[idx]+" ";
	    }

	session.println(dbg);

	return retval;
    }

    private boolean checkContextRequired( Element appElm,  String cmd, String hdlr, String apptype )
    {
	session.println("checkContextRequired 2 "+cmd+" "+hdlr);
	// Only the first CheckContextRequired child is examined.
	Element contextReq=appElm.getChild("CheckContextRequired");
	if (contextReq==null) return false;

	session.println("Found CheckContextRequired");

	List hndlrs=contextReq.getChildren("Handler");
	Iterator ihndlrs=hndlrs.iterator();
	while(ihndlrs.hasNext())
	    {
		Element handlerElm=(Element)ihndlrs.next();
		session.println("checking "+handlerElm.getAttributeValue("class"));

		String classname=handlerElm.getAttributeValue("class");
		if (classname!=null)
		    if (classname.equalsIgnoreCase(hdlr))
			{
			    session.println("Specific Security Context for handler "+hdlr+" found ");
			    // The first Handler whose class matches ignoring case decides the result, and any
			    // later duplicates are ignored.
			    return checkContextRequired(handlerElm,cmd);
			}
	    }

	return false;
    }


    /**
     * Context is required only when the handler element carries an "all" attribute, whatever its
     * value. The command does not affect the answer.
     */
    private boolean checkContextRequired(Element e2, String cmd)
    {
	if (e2.getAttribute("all")!=null) return true;
	return false;
    }

    /**
     * Allow runs before Deny at each level, so a role named in both at the same level ends up
     * removed.
     */
    private void processLevel( Element lvl, Set rets,String cmd )
    {
	processLevel(lvl,rets,cmd,"Allow",true);
	processLevel(lvl,rets,cmd,"Deny",false);
    }

   private void processLevel( Element lvl, Set rets,String cmd,
			      String prefix, boolean a )
    {
	// Tag names are built from the prefix, e.g. "Allow" gives AllowAll, AllowCommands and
	// AllowDelimitedCommands.
	Element allElm = lvl.getChild(prefix+"All");

	if (allElm!=null) updRets(a,rets,allElm);

	List elms = lvl.getChildren(prefix+"Commands");
	Iterator elmIter = elms.iterator();

	while(elmIter.hasNext())
	    {
		Element cmdElm = (Element)elmIter.next();

		String cmds = cmdElm.getAttributeValue("commands");

		if (cmds==null) continue;

		// The commands attribute is a comma list, and each token must equal the whole command
		// ignoring case. Tokens are not trimmed, so in "a, b" the second token is " b".
		StringTokenizer tokens = new StringTokenizer(cmds,",");

		while(tokens.hasMoreTokens())
		    {
			String token = tokens.nextToken();

			if (token.equalsIgnoreCase(cmd))
			    {
				updRets(a,rets,cmdElm);
				// One matching token is enough to apply this element's roles once.
				break;
			    }
		    }

	    }

	elms = lvl.getChildren(prefix+"DelimitedCommands");
	elmIter = elms.iterator();

	while(elmIter.hasNext())
	    {
		Element cmdElm = (Element)elmIter.next();

		String delim = cmdElm.getAttributeValue("delimiter");

		if (delim==null) delim=".";

		String suf = cmdElm.getAttributeValue("suffixes");

		if (suf==null) continue;

		StringTokenizer tokens = new StringTokenizer(suf,",");

		while(tokens.hasMoreTokens())
		    {
			String token = tokens.nextToken();

			// The suffix match ignores case and includes the delimiter, e.g. delimiter "." and
			// suffix "save" match "order.SAVE" but not "ordersave".
			String suffixed=delim+token.toUpperCase();

			if (cmd.toUpperCase().endsWith(suffixed))
			    {
				updRets(a,rets,cmdElm);
				break;
			    }
		    }

	    }
    }

    /**
     * Role text is upper-cased before it is added or removed, so Allow and Deny entries match
     * ignoring case. Removing an absent role has no effect.
     */
    private void updRets( boolean add, Set rets, Element elm )
    {
	List roles=elm.getChildren("Role");
	Iterator iroles=roles.iterator();

	while(iroles.hasNext())
	    {
		Element roleElm=(Element)iroles.next();
		
		String roleName=roleElm.getText().toUpperCase();
		
		if (roleName==null) continue;
			
		if (add)
		    rets.add(roleName);
		else
		    rets.remove(roleName);
	    }
    }
}
