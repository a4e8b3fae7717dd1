package com.galnozo.fpjava.al;

/**
 * A filter cycling through display states. State i selects column i of whereValues, so
 * whereValues[j][i] is field j's value in state i.
 */
public class STMFilterInfo {

	int state=0;
	int maxState=-1;
	String description;
	String[] displayStrings;
	
	String[] whereFields;
	String[][] whereFieldOperators;
	String[][] whereValues;
	private boolean showDescription=false;
	private boolean doNotApply=false;
	
	STMFilterInfo(String[] disp, String[] wherefld, String[][] whereVs){
		this(disp,wherefld,whereVs,null,null);
	}
	
	STMFilterInfo(String[] disp, String[] wherefld, String[][] whereVs, String desc){
		this(disp,wherefld,whereVs,null,desc);
	}
	
	STMFilterInfo(String[] disp, String[] wherefld, String[][] whereVs, String[][] whereOps){
		this(disp,wherefld,whereVs,whereOps,null);
	}	

	
	STMFilterInfo(String[] disp, String[] wherefld, String[][] whereVs, String[][] whereOps, String desc){
		displayStrings = disp;
		whereFields = wherefld;
		whereValues = whereVs;
		whereFieldOperators = whereOps;
		description = desc;
		if(description == null) {
		  // Without a description, whereFields must be non-empty, and its first field becomes the
		  // description.
		  description = whereFields[0];
		}
		// States run from 0 to the last display index, e.g. three display strings give maxState 2.
		// setDisplayStrings keeps this in step.
		maxState = displayStrings.length - 1;
	}

	/**
	 * Gets the state.
	 * @return Returns a int
	 */
	public int getState() {
		return state;
	}

	/**
	 * Gets the description.
	 * @return Returns a String
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Gets the displayStrings.
	 * @return Returns a String[]
	 */
	public String[] getDisplayStrings() {
		return displayStrings;
	}
	

	/**
	 * Gets the whereFieldOperators.
	 * @return Returns a String[][]
	 */
	public String[][] getWhereFieldOperators() {
		return whereFieldOperators;
	}

	/**
	 * Gets the whereFields.
	 * @return Returns a String[]
	 */
	public String[] getWhereFields() {
		return whereFields;
	}

	/**
	 * Gets the whereValues.
	 * @return Returns a String[][]
	 */
	public String[][] getWhereValues() {
		return whereValues;
	}
	
	/**
	 * Sets the description.
	 * @param description The description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Sets the displayStrings.
	 * @param displayStrings The displayStrings to set
	 */
	public void setDisplayStrings(String[] displayStrings) {
		this.displayStrings = displayStrings;
		maxState = displayStrings.length - 1;
	}
	
	/**
	 * Sets the state.
	 * @param state The state to set
	 */
	public void setState(int state) {
		// The value is stored without checking it against maxState.
		this.state = state;
	}

	/**
	 * Sets the whereFieldOperators.
	 * @param whereFieldOperators The whereFieldOperators to set
	 */
	public void setWhereFieldOperators(String[][] whereFieldOperators) {
		this.whereFieldOperators = whereFieldOperators;
	}

	/**
	 * Sets the whereFields.
	 * @param whereFields The whereFields to set
	 */
	public void setWhereFields(String[] whereFields) {
		this.whereFields = whereFields;
	}

	/**
	 * Sets the whereValues.
	 * @param whereValues The whereValues to set
	 */
	public void setWhereValues(String[][] whereValues) {
		this.whereValues = whereValues;
	}

	/**
	 * Method showDescription.
	 * @return boolean
	 */
	public boolean showDescription() {
		return showDescription;
	}
	
	/**
	 * Sets the showDescription.
	 * @param showDescription The showDescription to set
	 */
	public void setShowDescription(boolean showDescription) {
		this.showDescription = showDescription;
	}

	public void setState(String val) {
	  setState(new String[] {val});
	}
	
  /**
   * Picks the first state whose values equal val[j] for every field j, so val needs at least
   * whereValues.length entries. With no match the state is left unchanged. Example: whereValues
   * {{"A","B"}} and val {"B"} give state 1.
   */
  public void setState(String[] val) {
    for(int i=0;i<whereValues[0].length;i++) {
      boolean match = true;
      for(int j=0;j<whereValues.length;j++) {
        if(!whereValues[j][i].equals(val[j])) {
          match = false;
          break;
        }
      }
      if(match) {
        setState(i);
        return;
      }
    }
  }
	
	public boolean isDoNotApply() {
		return doNotApply;
	}

	public void setDoNotApply(boolean b) {
		doNotApply = b;
	}

	public int getMaxState() {
		return maxState;
	}

}
