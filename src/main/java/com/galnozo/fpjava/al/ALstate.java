package com.galnozo.fpjava.al;

/**
 * The saved state of a record: the field values as they are now and as they
 * were when the state was filled, a flag per field telling whether it was
 * changed, and the record's first key (see fieldlist and fileparent
 * loadstate/updatestate/fillstate).
 */
public class ALstate {
	public String[] values;
	public String[] originalvalues;
	public boolean[] updateflag;
	public boolean changeflag;
	public String key;

	/**
	 * Marks field <i>indx</i> as changed or unchanged.
	 * @param indx position of the field in the list
	 * @param val true if the field was changed
	 */
	public void setupdate(int indx, boolean val) {
		// indx must fall within updateflag, which has to be allocated beforehand; an index outside
		// it throws.
		updateflag[indx] = val;
	}
}
