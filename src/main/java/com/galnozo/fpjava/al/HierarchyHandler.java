/*
 * Drives navigation through a tree of HierarchyMember nodes over HTTP. Each request names the
 * member it came from and the child action chosen, and the handler moves to that child, copies the
 * parent's where values into the child's state, and emits the child's command with generated
 * parameters. The first request runs init, which gives every node a generated name and command and
 * indexes the nodes by name. outputMember then builds the parameter list, including hcmd_ links
 * whose caller and action values drive the next request. setRootMember must be called before the
 * first request.
 */
package com.galnozo.fpjava.al;

import com.galnozo.fpjava.WorkName;
import com.galnozo.fpjava.fpnumberformat;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Hashtable;

public class HierarchyHandler extends ALServletHandlerObj {

  protected String commandPrefix;
  protected HierarchyMember rootMember;
  /**
   * Maps each member's generated name to the member, so the caller parameter can find it; built by
   * init.
   */
  protected Hashtable nodes;
  boolean initialized= false;
  boolean firstUse = true;
  boolean debug =true;
  /**
   * Static two-way mapping between window parameter strings and the codes sent in childwin_
   * values, shared by every handler instance.
   */
  private static HashMap winParmsToHash;
  private static HashMap hashToWinParms;
  private static int winParmCounter;



/**
Constructor
*/
  public HierarchyHandler(ALsession sess) throws RemoteException{
    super(sess);
    setDispatchHandler(true);
  }

  protected void setCommandPrefix(String pfx) {
    commandPrefix = pfx;
  }

  public String[] getCommands(){
    // Both commands start with the prefix, so setCommandPrefix must be called first; otherwise
    // they begin with "null".
    String[] retval = {commandPrefix+".nextstep",commandPrefix+".initialize"};
    return retval;
  }

  public void setRootMember(HierarchyMember rt) {
    rootMember = rt;
  }

  public int handleHttp(String command, String pnam[], String[][]pvals) throws RemoteException {
    // Tree setup happens lazily on the first request, so the root and its children must be
    // attached before then; firstUse runs at most once.
    if (!initialized) {
      init();
      onFirstUse();
    }
    preHandleHttp(pnam,pvals);
    String oldTrax = getParmVal("trax",pnam,pvals);

    // An .initialize command seeds the root state from init_ parameters and, when no trax was
    // passed, creates one from the root link.
    if (command.toLowerCase().endsWith(".initialize")) {
      initialize(pnam,pvals);
      if (oldTrax == null) {
        oldTrax = session.setTrax(pnam,pvals,rootMember.link);
      }
    }
    debugParameters(pnam,pvals);
    // Falls back to the root when caller is absent or names no known member.
    HierarchyMember curMember = rootMember;
    String fromMemberName = getParmVal("caller",pnam,pvals);
    if(fromMemberName != null) {
      Object found = nodes.get(fromMemberName);
      if (found != null) {
        curMember = (HierarchyMember)found;
        if (debug) {
          session.println("Got Member "+curMember.realCommand);
        }
      }
    }

    String action = getParmVal("action",pnam,pvals);
    String[][] pnamsPvals = getUnknownParms(pnam,pvals);
    // Without an action, or on a leaf, the current member is shown again with the old trax.
    if(action == null) {
      return outputMember(curMember,pnamsPvals[0],pnamsPvals[1],oldTrax);
    }

    if(curMember.children == null) {
      return outputMember(curMember,pnamsPvals[0],pnamsPvals[1],oldTrax);
    } else {
      String desc = getParmVal("desc",pnam,pvals);
      if(desc == null) {
        desc = "";
      }
      // action is matched against each child's generated command, which outputMember placed into
      // that child's hcmd_ link.
      for(int c =0; c<curMember.children.length; c++) {
        if (action.equals(curMember.children[c].command)) {
          String curWhereWork[] = curMember.getState();
          // Child slots that no parent field or info_ value fills stay null.
          String kidWhereWork[] = new String[curMember.children[c].whereFields.length];
          if (debug) {
            session.println("found child "+curMember.children[c].realCommand);
          }
          // Only a parent that already holds state can pass where values down.
          if (curMember.whereValues != null) {
            String state = getParmVal("state",pnam,pvals);
            if (state != null) {
              curMember.setState(state);
              curWhereWork = curMember.getState();
            }
            // The copy loops over the state selected by the "state" parameter, so a new state id
            // takes effect on this request.
            for (int w=0; w<curWhereWork.length;w++) {
              // Each parent where field fills the child slot whose parent-equivalent name matches;
              // e.g. parent fields {cust,ord} and child equivalents {ord} copy the parent's ord
              // value into child slot 0.
              for (int k=0; k<kidWhereWork.length; k++) {
                if (curMember.whereFields[w].equals(curMember.children[c].whereFieldsParentEquiv[k])) {
                  kidWhereWork[k]=curWhereWork[w];
                  break;
                }
              }
            }
          }
          // Pairs info_0/ival_0, info_1/ival_1 and so on override child slots by parent-equivalent
          // name; the scan stops at the first missing info_n, so the numbering must be contiguous.
          String info=null;
          for(int n=0; (info = getParmVal("info_"+n,pnam,pvals)) != null; n++) {
                String ival = getParmVal("ival_"+n,pnam,pvals);
            session.println("Processing info_"+n+" "+info+" "+ival);
            for(int s=0; s< curMember.children[c].whereFields.length; s++) {
              if (info.equals(curMember.children[c].whereFieldsParentEquiv[s])) {
                kidWhereWork[s] = ival;
                session.println("Slot "+s);
                break;
              }
            }
          }


          // The child's state is recorded, or reselected if already known, before output, so the
          // state id written into its links refers to it.
          String trax = session.setTrax(pnam,pvals,curMember.children[c].link);
          curMember.children[c].setState(kidWhereWork,desc);
          return outputMember(curMember.children[c],pnamsPvals[0],pnamsPvals[1],trax);
        }
      }
      // An action matching no child redisplays the current member with a fresh trax.
      String trax = session.setTrax(pnam,pvals,curMember.link);
      return outputMember(curMember,pnamsPvals[0],pnamsPvals[1],trax);
    }

  }

  /**
   * Collects the parameters the hierarchy protocol does not consume, so they can be passed through
   * on every generated link; row 0 holds names and row 1 the first value of each. The second pass
   * counts down, so the order is reversed: names a,b give {b,a}.
   */
  private String [][] getUnknownParms(String pnam[],String pvals[][]) {
    int count =0;
    for(int i=0;i<pnam.length;i++) {
      if(UnknownParm(pnam[i])) {
        count++;
      }
    }
    String retval[][] = new String[2][count];
    for(int i=0; i<pnam.length; i++) {
      if(UnknownParm(pnam[i])) {
        count--;
        retval[0][count] = pnam[i];
        retval[1][count] = pvals[i][0];
      }
    }

    return retval;
  }

  /**
   * Reserved names are action, state, desc, trax and command, plus any name starting with info,
   * ival or init_; because of the prefix tests, a name like infoText is also treated as reserved.
   */
  private boolean UnknownParm(String pnam) {
    if (pnam.equals("action")) {
      return false;
    }
    if (pnam.equals("state")) {
      return false;
    }
    if (pnam.startsWith("info")) {
      return false;
    }
    if (pnam.startsWith("ival")) {
      return false;
    }
    if (pnam.equals("desc")) {
      return false;
    }
    if (pnam.equals("trax")) {
      return false;
    }
    if (pnam.equals("command")) {
      return false;
    }
    if (pnam.startsWith("init_")) {
      return false;
    }
    return true;
  }

  private void initialize(String[] pnam, String[][] pvals) {
    int i,cnt;

    // Counts contiguous init_0, init_1, ... parameters; a gap ends the count.
    for (cnt=0; getParmVal("init_"+cnt,pnam,pvals)!= null; cnt++) {
    };
    String[] intvals = new String[cnt];
    for (i=0; i<cnt; i++) {
      intvals[i] = getParmVal("init_"+i,pnam,pvals);
    }
    // The values become a root state; an identical existing state is reselected instead of added.
    rootMember.setState(intvals);
  }

  /**
   * Builds a member's output parameters, sets nextCommand to its realCommand and returns 3.
   * Layout: where field names, then where values, then three groups of kidcount child entries,
   * then pass-through parameters, then two optional parent slots, then four fixed slots. E.g. 2
   * where values, 1 child, a parent and 1 extra give 4+3+1+2+4 = 14 entries, with parentMember at
   * index 8 and trax at 10.
   */
  private int outputMember (HierarchyMember node, String[] addPnams, String[] addPvals, String trax) throws RemoteException {
    String[] wherevals = node.getState();
    int kidcount = 0;
    if(node.children!= null) {
      kidcount = node.children.length;
    }
    int parentCount;
    if(node.parent != null) {
      parentCount = 2;
    } else
      parentCount = 0;

    String[] pnames = new String[wherevals.length*2+kidcount*3+parentCount+4+addPnams.length];
    String[][] pvals = new String [pnames.length][1];
    String additional = null;
    StringBuffer sb = new StringBuffer();
    int i;
    // The pass-through parameters are also appended as a query-string suffix to each child link.
    for (i=0; i<addPnams.length; i++) {
      sb.append("&"+addPnams[i]+"="+addPvals[i]);
    }
    additional = sb.toString();
    for(i=0; i<wherevals.length; i++) {
      pnames[i] = "whereField_"+i;
      pnames[i+wherevals.length] = "whereVal_"+i;
      pvals[i][0] = node.whereFields[i];
      pvals[i+wherevals.length][0] = wherevals[i];
    }
    if(kidcount > 0) {
      // Each hcmd_ value routes back to this handler with the caller, the state id and the child's
      // action, so the next request can rebuild this step.
      for(i=0; i<kidcount; i++) {
        pnames[i+wherevals.length*2] = "hcmd_"+i;
        pnames[i+wherevals.length*2+kidcount] = "hlink_"+i;
        pnames[i+wherevals.length*2+kidcount*2] = "childwin_"+i;
        pvals[i+wherevals.length*2][0] = commandPrefix+".nextstep"
              +"&caller="+node.name+"&state="+node.getStateId()+"&action="+node.children[i].command
              +"&trax="+trax+additional;
        pvals[i+wherevals.length*2+kidcount][0] = node.children[i].link;
        // childwin_ carries a window-parameter code for child-window children and "no" for all
        // others.
        if(node.children[i].isChildWindow()) {
          pvals[i+wherevals.length*2+kidcount*2][0] = getWindowParameterHash(node.children[i].getChildWindowParameters());
        } else {
          pvals[i+wherevals.length*2+kidcount*2][0] = "no";
        }
      }
    }
    for(i=0; i<addPnams.length; i++) {
      pnames[i+wherevals.length*2+kidcount*3] = addPnams[i];
      pvals[i+wherevals.length*2+kidcount*3][0] = addPvals[i];
    }
    // Without a parent these two slots are not allocated, so the fixed slots still land at the end
    // of the array.
    if (node.parent != null) {
      pnames[pnames.length-6] = "parentMember";
      pnames[pnames.length-5] = "parentState";
      pvals[pnames.length-6][0] = node.parent.name;
      pvals[pnames.length-5][0] = (new Integer(node.parent.getStateId())).toString();
    }

    if(trax == null) trax="";
    pnames[pnames.length-4] = "trax";
    pnames[pnames.length-3] = "node";
    pnames[pnames.length-2] = "state";
    pnames[pnames.length-1] = "parentCommand";
    pvals[pnames.length-4][0] = trax;
    pvals[pnames.length-3][0] = node.name;
    pvals[pnames.length-2][0] = (new Integer(node.getStateId())).toString();
    pvals[pnames.length-1][0] = commandPrefix+".nextstep";
    nextCommand = node.realCommand;
    initNextParms(pnames,pvals);
    return 3;
  }


  /**
   * Returns the existing code for a parameter string already seen. Otherwise it takes the next
   * counter value, formatted by fpnumberformat with spaces turned into zeros, and records the pair
   * in both maps.
   */
  private static String getWindowParameterHash(String winParms) {
    if (winParmsToHash == null) {
      winParmsToHash = new HashMap();
      hashToWinParms = new HashMap();
    }
    String retval = (String)winParmsToHash.get(winParms);
    if (retval != null) {
      return retval;
    }
    winParmCounter++;
    retval = fpnumberformat.toString(winParmCounter,4).replace(' ','0');
    winParmsToHash.put(winParms,retval);
    hashToWinParms.put(retval,winParms);

    return retval;
  }

  /**
   * Reverses getWindowParameterHash; an unknown code, or a lookup before any code exists, yields
   * the default parameters.
   */
  public static String getWindowParms(String hash) {
    String retval = null;
    if (hashToWinParms != null) {
      retval = (String)hashToWinParms.get(hash);
    }
    if (retval == null) {
      retval = HierarchyMember.getDefaultWindowParameters();
    }
    return retval;
  }

  private void init() {
    preInit();
    initialized= true;
    nodes = new Hashtable();
    setupMember(rootMember);
  }

  protected void onFirstUse() throws RemoteException {
    if (firstUse) {
      firstUse();
    }
    firstUse = false;
  }

  public void firstUse() {}

  public void preHandleHttp(String pnam[], String[][] pvals) throws RemoteException
  {}

  public void preInit() {
  }

  /**
   * Recursively names every node of the subtree, taking both name and command from
   * WorkName.getWorkName(10), and indexes each node by its name.
   */
  private void setupMember(HierarchyMember node) {
    node.name = WorkName.getWorkName(10);
    node.command= WorkName.getWorkName(10);
    nodes.put(node.name,node);
    if (node.children != null) {
      for (int i=0; i< node.children.length; i++) {
        setupMember(node.children[i]);
      }
    }
  }

}
