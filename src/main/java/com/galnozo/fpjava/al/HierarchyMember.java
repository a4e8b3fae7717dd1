/*
 * A node in the navigation tree: it holds the command and link to show, its where field names and
 * how they map to its parent's fields, and a growing list of where-value states with descriptions,
 * one of which is current. addChild links the tree in both directions. setState either reselects a
 * matching state or appends a new one, and getStateId exposes the index used in request
 * parameters.
 */
package com.galnozo.fpjava.al;

public class HierarchyMember {

  //To set by caller;

  String realCommand;
  String command;
  String link;
  boolean viewType=true;
  boolean childWindow = false;
  /**
   * Used when no window parameters are set, and as the fallback in
   * HierarchyHandler.getWindowParms.
   */
  private static String defaultWindowParameters = "width=600,height=600,scrollbars=yes,resizable=yes";
  String childWindowParameters = defaultWindowParameters;
  String[] whereFields;
  String[] whereFieldsParentEquiv;
  /**
   * Each row is one recorded state; stateDesc runs parallel to it, and curState indexes both and
   * stays -1 until the first state is set.
   */
  String[][] whereValues;
  String[] stateDesc;

  /*
  childWindow - indicates whether the link to this child will be displayed in a child window
                when the attribute is true.

  */


  // for internal use
  HierarchyMember[] children;
  HierarchyMember parent;
  String name;
  int curState = -1;

  public HierarchyMember( String rc,
                          String lk,
                          String[] wf) {
    realCommand = rc;
    link = lk;
    whereFields = wf;
    // By default a child's fields are matched to parent fields of the same names; both fields then
    // share one array.
    whereFieldsParentEquiv = wf;

  }


  public void setWhereFieldsParentEquivalent(String[] wfpq) {
    whereFieldsParentEquiv = wfpq;
  }

  public void addChild(HierarchyMember kid) {
    // Grows the array by one on each call, keeping insertion order.
    if (children != null) {
      HierarchyMember nkids[] = new HierarchyMember[children.length+1];
      for (int i=0; i<children.length;i++) {
        nkids[i]=children[i];
      }
      children = nkids;
    } else {
      children = new HierarchyMember[1];
    }
    children[children.length-1] = kid;
    kid.parent = this;
  }


  public void setState(String[] wvals) {
   setState(wvals,"");
  }

  /**
   * An identical existing state (same length, equal values) becomes current and keeps its first
   * description; any other array is appended. E.g. with [[a,1]], setting [a,1] selects state 0,
   * while [b,2] appends state 1.
   */
  public void setState(String[] wvals, String desc) {
    if (whereValues == null){
      whereValues = new String[1][];
      whereValues[0] = wvals;
      curState = 0;
      stateDesc = new String[1];
      stateDesc[0] = desc;
      return;
    }
    for (int i=0; i<whereValues.length; i++) {
      if (whereValues[i].length == wvals.length) {
        int j;
        for (j=0; j<wvals.length; j++) {
          if(!wvals[j].equals(whereValues[i][j])) {
            break;
          }
        }
        if (j==wvals.length) {
          curState = i;
          return;
        }
      }
    }
    String nwv[][] = new String[whereValues.length+1][];
    for (int i=0; i< whereValues.length; i++) {
      nwv[i] = whereValues[i];
    }
    nwv[whereValues.length] = wvals;
    whereValues = nwv;
    curState = whereValues.length-1;
    String ndesc[] = new String[stateDesc.length+1];
    for(int i=0; i<stateDesc.length; i++) {
      ndesc[i] = stateDesc[i];
    }
    ndesc[stateDesc.length] = desc;
    stateDesc = ndesc;
  }

  public String getDescription() {
    return stateDesc[curState];
  }

  /**
   * Selects a state by the numeric id sent in the state parameter; a non-number leaves the current
   * state unchanged.
   */
  public void setState (String numb) {
    try {
      int i;
      i = Integer.parseInt(numb);
      curState = i;
    } catch (NumberFormatException e) {
    }
  }


  /**
   * Returns an empty array when no state was ever set, so callers can iterate without a null
   * check.
   */
  public String[] getState() {
    if(whereValues == null) {
      return new String[0];
    }
    return whereValues[curState];
  }

  public int getStateId() {
    return curState;
  }

  public boolean isChildWindow() {
    return childWindow;
  }


  public String getChildWindowParameters() {
    return childWindowParameters;
  }


  public void setChildWindow(boolean childWindow) {
    this.childWindow = childWindow;
  }


  public void setChildWindowParameters(String childWindowParameters) {
    this.childWindowParameters = childWindowParameters;
  }


  public static String getDefaultWindowParameters() {
    return defaultWindowParameters;
  }

}
