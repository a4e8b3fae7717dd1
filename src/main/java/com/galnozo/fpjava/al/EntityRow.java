package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.fpstringformat;

/**represents a Row of data from a db view or table
 */
public class EntityRow implements Comparable, Cloneable {
    private String[] originalValues; // these are the original values we downloaded to the client
    private String[] currentValues; // these are the current values, or values currently edited on the client
    private String[] sortValues;  // we want to be able to sort by formatted values, like prices "$20,333.34", we precalculat the sort here
    private String primaryKey;
    private String updateWhereString;
    private Entity owner;
    private fieldlist flds;
    private field[] fieldArray;

    /**
     * populate EntityRow from the values currently held in the entity's fields
     */
    public EntityRow(Entity ent, String pk, String updateWhereString) {
        this.owner = ent;
        flds = this.owner.getFields();
        int size = flds.fieldCount();
        this.fieldArray = flds.getfields();
        
        this.primaryKey = pk;
        this.updateWhereString = updateWhereString;

        originalValues = new String[size];
        currentValues = new String[size];
        sortValues = new String[size];

        for (int i = 0; i < size; i++) {
        	// Original, current and sort values start as the same String object. getSortVal relies
        	// on that identity to detect a sort value that has not been formatted yet.
        	originalValues[i] = flds.getfield(i).toString();
            this.currentValues[i] = this.originalValues[i];
            this.sortValues[i] = this.originalValues[i];
        }
    }

    /**
     * copy constructor, the original values are shared with the parent while the current and sort values are copied
     */
    private EntityRow(EntityRow parent) {
        this.primaryKey = parent.primaryKey;
        this.updateWhereString = parent.updateWhereString;
        // The originals array is shared, so setOrginalValueToCurrentValue on the copy also changes
        // the parent. Owner and fields are not copied and stay null until setOwner is called.
        this.originalValues = parent.originalValues;
        this.currentValues = parent.currentValues.clone();
        this.sortValues = parent.sortValues.clone();
    }
    
    
    @Override
    public int compareTo(Object other) {
        if (other instanceof EntityRow) {
            EntityRow theOther = (EntityRow)other;
            // This dispatches to the typed overload. Any non-EntityRow argument, as well as a null
            // one, fails here.
            return this.compareTo(theOther);
        }
        else {
            throw new ClassCastException("Cannot compare a EntityRow to a " + other.getClass().getName());
        }
    }
    
    /** returns the compare value for this and the other EntityRow<br>
     * if the objects ord'ing is Ascending returns this.getSort() compared with otherRow.getSortVal(), if Desc returns -1 * this.getSort().compare(otherRow.getSortVal())
     * @param otherRow
     * @return this.getSort() compared with otherRow.getSortVal() if Ascending, or -1 * this.getSort().compare(otherRow.getSortVal())
     */
    public int compareTo(EntityRow otherRow) {
        if (this.owner.getAscending()) {
            return getSortVal().compareTo(otherRow.getSortVal());
        }
        else {
            // Descending order negates the comparison of the same concatenated sort key.
            return -1 * getSortVal().compareTo(otherRow.getSortVal());
        }
    }
    
    // need to know the details of the sort fields, offsets and lengths
    /**
     * @return the current sort value as a string, constructed from lengths of sort fields
     * <br>if field is not to be sorted, then nnnnn, 0 is for selected rows and 1 is for not.  this way all the not selected rows
     * will sink to the bottom of the sort
     */
    public String getSortVal() {
        int [] idx = owner.getOrderByIndexes();
        int [] len = owner.getOrderByLengths();
        boolean [] checkFmt = owner.getFormatSorts();
        StringBuffer sb = new StringBuffer();
        // The key is each order-by field padded to its length and joined in order, e.g. "ab" with
        // length 4 followed by "x" gives "ab  x".
        for (int i = 0; i < idx.length; i++) {
            // An index of -1 is not a field. It contributes 0 for selected rows and 1 for others,
            // so selected rows sort ahead when ascending.
            if (idx[i] != -1) {
                try {
                    field fld = owner.getField(idx[i]);
                    String srt = fld.getSortValue(this.currentValues[idx[i]]);
                    // if the field returns a sort value use it
                    if (srt != null) {
                        sortValues[idx[i]] = srt;
                    }
                    // set sort value to formatted currentValue of field
                    else if (checkFmt[i]) {
                        // Reference comparison is intended: the value is formatted only while the
                        // sort value is still the untouched current value, so it is not formatted
                        // twice.
                        if (sortValues[idx[i]] == currentValues[idx[i]]) {
                            sortValues[idx[i]] = fld.format(currentValues[idx[i]], 2);
                        }
                    }
                    else {
                        // For field type 1 with a positive value, padding spaces become zeros so
                        // that the string comparison follows numeric order. Unparsable text throws
                        // NumberFormatException.
                        if (fld.getfieldinfo().getfieldtype() == fieldinfo.FT_NUMBER) {
                            if (Double.parseDouble(sortValues[idx[i]].trim()) > 0) {
                                sortValues[idx[i]] = sortValues[idx[i]].replace(' ', '0');
                            }
                        }
                    }
                }
                catch (fpException e) {
                    owner.getSession().reportException(e);
                }
                sb.append(this.pad(sortValues[idx[i]], len[i]));
            }
            else {
                if (owner.getSelected(this.primaryKey)) {
                    sb.append("0");
                }
                else {
                    sb.append("1");
                }
            }
        }
        return sb.toString();
    }
    
    /** returns true if the field value has changed */
    protected boolean isFieldChanged(String fldName) throws fpException {
    	int idx = flds.getfieldindex(fldName);
    	// Compares the live field, not currentValues, against the downloaded original, with both
    	// sides chopped.
    	if (!this.fieldArray[idx].chop().equals(fpstringformat.chop(originalValues[idx]))) {
    		return true;
    	}
    	else {
    		return false;
    	}
    }
    
    public String getFieldOriginalVal(String fldName) throws fpException {
    	int idx = flds.getfieldindex(fldName);
    	return originalValues[idx];
    }
    
    public void setOrginalValueToCurrentValue(String fldName) throws fpException {
    	int idx = flds.getfieldindex(fldName);
    	originalValues[idx] = this.flds.getfield(idx).toString();
    }
    
    /**
     * Right-pads with spaces to len, e.g. pad("ab", 4) gives "ab  ". Longer input is returned
     * unchanged, so it is never truncated.
     */
    private String pad(String inst, int len) {
        int ilen = inst.length();
        if (ilen == len) {
            return inst;
        }
        else if (ilen > len) {
            return inst;
        }
        else {
            char [] src = inst.toCharArray();
            char [] dst = new char[len];
            // set the dst array
            for (int i = 0; i < len; i++) {
                if (i < ilen) {
                    dst[i] = src[i];
                }
                else {
                    dst[i] = ' ';
                }
            }
            return new String(dst);
        }
    }    
    
    /** load all values into the server fields */
    public void loadFields() {
    	for (int i = 0; i < fieldArray.length; i++) {
    		fieldArray[i].load(this.currentValues[i]);
    	}
    }

    /** populate this EntityRow with data from the fields */
    public void loadRowData() {
    	for (int i = 0; i < fieldArray.length; i++) {
    	    // store the raw value into entity row
    		this.currentValues[i] = fieldArray[i].toString();
    		// Resetting the sort value to the same object as the current value re-enables
    		// formatting in getSortVal.
    		this.sortValues[i] = this.currentValues[i];
    	}
    }

    public String getPrimaryKey() {
        return this.primaryKey;
    }

    public String getUpdateWhereString() {
        return updateWhereString;
    }

    public fieldlist getFields() {
        return flds;
    }

    public void setFields(fieldlist flds) {
        this.flds = flds;
    }
    
    /** shouldn't be used, only used internally */
    @Override
    protected Object clone() throws CloneNotSupportedException {
    	return new EntityRow(this);
    }
    
    

    protected Entity getOwner() {
        return owner;
    }

    protected void setOwner(Entity owner) {
        this.owner = owner;
        // need to refresh these critcal objects
        flds = this.owner.getFields();
        fieldArray = flds.getfields();
        
    }
}
