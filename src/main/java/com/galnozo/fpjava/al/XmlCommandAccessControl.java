/*
 * Loads an access-control XML document once and answers two questions: which roles may run a
 * command, and whether a handler needs a context check. Role lookup finds the Application element
 * by logicalName. It then applies the application's rules, the matching Package's rules and the
 * matching Handler's rules, in that order, to one shared role set, with Allow rules applied before
 * Deny rules at each level. Context checks use the Application's CheckContextRequired list and a
 * per-session ContextSecurityAgent created by reflection from the contextAgent attribute. The root
 * element is parsed once in the constructor and never re-read.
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

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/****************************************************************
 * Reads and represents the security filter XML document.      *
 * ------------------------------------------------------------ *
 * For Each Application there will be the following type       *
 * of Entity:                                                   *
 * >          AllowAll                                          *
 * >          AllowCommands                                     *
 * >          AllowDelimitedCommands                            *
 * >          DenyAll                                           *
 * >          DenyCommands                                      *
 * >          DenyDelimitedCommands                             *
 * >                                                            *
 * >          Package / Handler                                 *
 * >              (same Allow / Deny entries)                   *
 * >                                                            *
 * >          CheckContextRequired                              *
 * >              Handler                                       *
 ****************************************************************/
public class XmlCommandAccessControl
{
    /**
     * Root element of the parsed document; each lookup walks its Application children.
     */
    private Element xml;
    /**
     * Used for debug output, exception reports and caching context agents.
     */
    private ALsession session;
    /**************************************************************
     * Construct based on InputStream containing a valid copy of  *
     * the Security Filter                                        *
     *************************************************************/
    public XmlCommandAccessControl(InputStream iStream,
                                   ALsession sess) throws fpException
    {
        session = sess;
        SAXBuilder SAX = new SAXBuilder();
        try
        {
            // Parse errors of any kind are reported on the session and rethrown as fpException, so
            // no instance exists without a parsed root.
            xml = SAX.build(iStream).getRootElement();
        }
        catch (Exception e)
        {
            sess.reportException(e);
            throw new fpException(this,"constructor",e.toString());
        }
    }

    /**
     * Returns an empty array when no Application matches app; every role is upper-case, and their
     * order is unspecified because they come from a HashSet.
     */
    public String[] getCommandRoles(String cmd,
                                    String handler,
                                    String app)
    {
        HashSet rets = new HashSet();
        Element appElm = getAppElement(app);
        if (appElm != null) this.getCommandRoles(appElm,rets,cmd,handler);
        String[] retval = new String[rets.size()];
        Iterator irets = rets.iterator();
        for (int i=0; i<retval.length; i++) retval[i] = (String) irets.next();
        return retval;
    }

    /**
     * Returns the first Application whose logicalName equals app ignoring case, or null.
     */
    private Element getAppElement(String app)
    {
        List apps = xml.getChildren("Application");
        Iterator iapps = apps.iterator();
        while (iapps.hasNext())
        {
            Element appElm = (Element) iapps.next();
            String lname = appElm.getAttributeValue("logicalName");
            if (lname.equalsIgnoreCase(app)) return appElm;
        }
        return null;
    }

    public boolean checkContextRequired(String cmd,
                                        String hdlr,
                                        String apptype) throws fpException
    {
        session.println("checkContextRequired  "+cmd);
        Element appElm = getAppElement(apptype);
        // An unknown application never requires context.
        if(appElm == null) return false;
        return checkContextRequired(appElm,cmd,hdlr,apptype);
    }

    /**
     * Leaves the decision to the agent named by the Application's contextAgent attribute and
     * answers false when there is no matching Application or no such attribute.
     */
    public boolean checkCurrentContext(String cmd,
                                       String hdlr,
                                       String apptype,
                                       String[] pname,
                                       String[][] pvals) throws fpException
    {
        session.println("checkCurrentContext "+cmd);
        Element appElm = getAppElement(apptype);
        if (appElm == null) return false;

        // ask the agent if context exists
        String agentClass = appElm.getAttributeValue("contextAgent");
        if (agentClass == null) return false;
        // each contextAgent class gets its own agent on the session
        String agentKey = "XmlCommandAccessControlContextAgent." + agentClass;
        Object agentObj = session.getAdvertisedObject(agentKey);
        if (agentObj == null)
        {
            // create a new agent
            try
            {

                Class cagent = Class.forName(agentClass);
                // The agent class needs a public constructor whose single parameter type is
                // exactly the session's runtime class, because getConstructor matches types
                // exactly.
                Class[] parmtypes = {session.getClass()};
                Constructor maker = cagent.getConstructor(parmtypes);
                Object[]  parmvals = {session};
                agentObj = maker.newInstance(parmvals);
            }
            catch (Exception e)
            {
                // Nothing is cached on failure, so a later call tries to create the agent again.
                session.reportException(e);
                throw new fpException(this,"getContextRequired",e.toString());
            }
            session.advertiseObject(agentKey,agentObj);
        }
        // The agent must implement ContextSecurityAgent, or the cast throws ClassCastException.
        ContextSecurityAgent csa = (ContextSecurityAgent) agentObj;
        return csa.checkCurrentContext(cmd,hdlr,apptype,pname,pvals);
    }

    /**************************************************************
     * Return an array of roles that are allowed to access a      *
     * given command in a given Handler in a given Application    *
     *************************************************************/
    private String[] getCommandRoles(Element appXml,
                                     Set rets,
                                     String cmd,
                                     String handler)
    {
        // The levels run from broadest to most specific on the same set, so a later level can
        // re-add a role that an earlier one denied or remove one that it allowed.
        processLevel(appXml,rets,cmd); // processes app level

        // now go to Package Level
        int i = handler.lastIndexOf('.');
        String packageName = handler.substring(0,i);
        List pList = appXml.getChildren("Package");
        Iterator ipacks = pList.iterator();
        while(ipacks.hasNext()) {
            Element pkgElm = (Element) ipacks.next();
            String pkgName = pkgElm.getAttributeValue("name");
            if (pkgName == null) continue;
            // Package names match case-sensitively, while handler class names below ignore case;
            // only the first match at each level is applied.
            if (pkgName.equals(packageName)) {
                session.println("Specific Security for package "+pkgName+" found ");
                processLevel(pkgElm,rets,cmd);
                break;
            }
        }

        // finally get the handler
        List hndlrs = appXml.getChildren("Handler");
        Iterator ihndlrs = hndlrs.iterator();
        while(ihndlrs.hasNext())
        {
            Element hdlrElm = (Element) ihndlrs.next();
            String classname = hdlrElm.getAttributeValue("class");
            if (classname == null) continue;
            if (classname.equalsIgnoreCase(handler))
            {
                session.println("Specific Security for handler "+handler+" found ");
                processLevel(hdlrElm,rets,cmd);
                break;
            }
        }

        // Copies the collected roles into an array and logs them in one debug line.
        Iterator iret = rets.iterator();
        String[] retval = new String[rets.size()];
        String dbg = "Roles Allowed to do Command "+cmd+" in Handler "+handler+" in Application "+appXml.getAttributeValue("logicalName")+" are : ";
        for (i=0;i<retval.length;i++)
        {
            retval[i] = (String) iret.next();
            dbg = dbg + retval[i]+" ";
        }
        session.println(dbg);
        return retval;
    }

    private boolean checkContextRequired(Element appElm,
                                         String cmd,
                                         String hdlr,
                                         String apptype)
    {
        session.println("checkContextRequired 2 "+cmd+" "+hdlr);
        // Only the first CheckContextRequired child is consulted, and within it the first Handler
        // whose class matches hdlr ignoring case decides.
        Element ContReq = appElm.getChild("CheckContextRequired");
        if (ContReq == null) return false;
        session.println("Found CheckContextRequired");
        // now look through the Handler List to see if the Handler is Covered //
        List hndlrs = ContReq.getChildren("Handler");
        Iterator ihndlrs = hndlrs.iterator();
        while(ihndlrs.hasNext())
        {
            Element hdlrElm = (Element) ihndlrs.next();
            session.println("checking "+hdlrElm.getAttributeValue("class"));
            String classname = hdlrElm.getAttributeValue("class");
            if (classname == null) continue;
            if (classname.equalsIgnoreCase(hdlr))
            {
                session.println("Specific Security Context for handler "+hdlr+" found ");
                return checkContextRequired(hdlrElm,cmd);
            }

        }

        return false;
    }

    /**
     * Returns true when the handler entry carries an all attribute, whatever its value; the
     * command is not examined.
     */
    private boolean checkContextRequired(Element elm, String cmd)
    {
        // support simple case - NO COMMAND LEVEL //
        if (elm.getAttribute("all") != null) return true;
        return false;
    }

    /**
     * Deny runs after Allow, so a role both allowed and denied at one level ends up removed: Allow
     * ADMIN,USER then Deny USER leaves ADMIN.
     */
    private void processLevel(Element lvl,Set rets,String cmd)
    {
        // handle all "allow" rules
        processLevel(lvl,rets,cmd,"Allow",true);
        // now handle all "deny" rules
        processLevel(lvl,rets,cmd,"Deny",false);
    }

    /**
     * prefix builds the element names, so Allow gives AllowAll, AllowCommands and
     * AllowDelimitedCommands; addIn chooses whether their roles are added or removed.
     */
    private void processLevel(Element lvl,Set rets,String cmd,String prefix,boolean addIn)
    {
        // Only the first AllowAll or DenyAll child is applied, and its roles apply to every
        // command.
        Element all = lvl.getChild(prefix+"All");
        if (all!=null) updRets(addIn,rets,all);

        // commands //
        List list = lvl.getChildren(prefix+"Commands");
        Iterator it = list.iterator();
        while(it.hasNext())
        {
            Element elm = (Element) it.next();
            String cmds = elm.getAttributeValue("commands");
            if (cmds == null) continue;
            // parse it into a string tokenizer //
            StringTokenizer tokens = new StringTokenizer(cmds,",");
            while(tokens.hasMoreTokens()) {
                String token = tokens.nextToken();
                if(token.equalsIgnoreCase(cmd)) {
                    updRets(addIn,rets,elm);
                    break;
                }
            }
        }

        // delimited commands //
        list = lvl.getChildren(prefix+"DelimitedCommands");
        it = list.iterator();
        while(it.hasNext())
        {
            Element elm = (Element) it.next();
            String delim = elm.getAttributeValue("delimiter");
            // With no delimiter attribute, a dot is used.
            if (delim == null) delim = ".";
            String suf = elm.getAttributeValue("suffixes");
            if (suf == null) continue;
            // parse it into a string tokenizer //
            StringTokenizer tokens = new StringTokenizer(suf,",");
            while(tokens.hasMoreTokens()) {
                // The suffix test ignores case: the delimiter "." and the suffixes "LIST,view"
                // match the cmd order.View through ".VIEW".
                String token = delim + tokens.nextToken().toUpperCase();
                if(cmd.toUpperCase().endsWith(token)) {
                    updRets(addIn,rets,elm);
                    break;
                }
            }
        }
    }

    private void updRets(boolean add, Set rets, Element elm)
    {
        // Role texts are upper-cased before being added or removed, so role names from different
        // levels compare without regard to case.
        List roles = elm.getChildren("Role");
        Iterator iroles = roles.iterator();
        while(iroles.hasNext())
        {
            Element roleElm = (Element) iroles.next();
            String s = roleElm.getText().toUpperCase();
            if (s != null)
            {
                if (add) rets.add(s); else rets.remove(s);
            }
        }
    }


}
