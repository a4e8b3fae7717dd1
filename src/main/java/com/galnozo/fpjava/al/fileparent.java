package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
*	This class is the superclass of all of the "concrete" file connector classes
* (files that correspond to database tables.)  It provides general methods used
* amongst all file classes, although many of these methods need to be overridden
* with "real" code in the subclass.
*/
public abstract class fileparent {

	public static final int IO_WRITE = 1;
	public static final int IO_UPDATE = 2;

	public static final int SQL      = 1;
	public static final int DBCNATIVE = 2;

	protected String system;
	protected String filecode;

	public fieldlist iolist;
	public fieldlist flds;
	public fieldlist[] key;
	public StringBuffer[] keybuf;

	protected ALsession session;

	protected String defaultView;

	protected int filetype;

	protected fieldlist searchlist;
	protected FileContext fctx;

	/**
	* Constructs a fileparent object and initializes its keys.
	* This constructor is used by subclasses of fileparent.
	*/
	protected fileparent(ALsession sess, FileContext cont) {
		// The session is stored first so a registering FileContext can already reach it through
		// getSession.
		session = sess;
		// Keys start as empty arrays so buildkey() loops zero times and getnumindexes-driven code
		// never sees null before a subclass fills them.
		key = new fieldlist[0];
		keybuf = new StringBuffer[0];

		// A null context is allowed; the file then simply has no fctx and is not registered
		// anywhere.
		if (cont != null) {
			cont.registerFile(this);
			fctx = cont;
		}
	}

	/**
	* used internally
	*/
	protected void setup(fieldlist xio, fieldlist xall) {
		iolist = xio;
		flds = xall;
		// filecode must already be set by the subclass before setup, otherwise flds receives a
		// null file code.
		flds.setfilecode(filecode);
	}

	/**
	* gets the system the file belongs to
    * @return the system
	*/
	public String getsystem() {
		return system;
	}

	/**
	* returns the file code (table) that the file belongs to
   * @return the file code or table
	*/
	public String getfilecode() {
		return filecode;
	}

   /**
    * returns the number of indexes (keys) on this table
    * @return the number of indexes
    */
   public abstract int getnumindexes();

   /**
    * returns the index (key) name given the index number
    * @param index the index number
    * @return the index (key) name
    */
   public abstract String getindexname(int index);

	/**
	* builds a the text version of the key located at <i>index
	*/
	public void buildkey(int indx) {
		// key and keybuf are parallel arrays; indx must be valid in both or this throws
		// ArrayIndexOutOfBoundsException.
		keybuf[indx].setLength(0);
		// toStringx is used rather than toString so each key segment keeps its padded fixed width
		// in the text key.
		keybuf[indx].append(key[indx].toStringx());
	}

	/**
	* builds a ALL keys
	*/
	public void buildkey() {
		// Walks keybuf's length, so a key entry without a matching buffer is never built.
		for (int ii = 0; ii < keybuf.length; ii++) {
			buildkey(ii);
		}
	}

	/**
	* Positions the file using the key at position indx.<br>
	* readks means read (read) key stored.
	* It tries to position it at the key in the buffer location!
	* If this fails the record will
	* be blank, but the position will not be changed.
	*
	* @param	indx	the key number to use.
   * @return true if the read was successful and the record pointer is positioned on a valid record
   * @exception fpException
	*/
	public abstract boolean readks(int indx) throws fpException;

	/**
	* readkp means read key previous
	*
	* @param	indx	the key number to use.
   * @return true if previous record was successful, false if no records read
   * @exception fpException
	*/
	public abstract boolean readkp(int indx) throws fpException;

	/**
	* This is an attempt to make a best guess at the key.
	* it really should do the best it can based on the key type.
	*/
	public abstract boolean readkeysmart(String val) throws fpException;

	/**
	* readkey means to use the key at index to position the file.
	*	it uses the keystr member of that key object to position the file.  This
	*	would not normally be used, but can be called directly by a subclass of this file
	*
	* @param	indx	the key number to use.
	*
	* @return the result of the read
   * @exception fpException
	*/
	public abstract boolean readkey(int indx) throws fpException;


	/**
	* sets the keybuffer <i>indx</i> using <i>val</i> and reads it.
	*/
	public abstract boolean readkey(int indx, String val) throws fpException;

	/**
	* a locking read key
	*/
	public abstract int readkeylock(int indx) throws fpException;

	/**
	* Positions the file using the key at position indx.
	*/
	public abstract boolean readtest(int indx) throws fpException;

	/**
	* reads the file randomly using key[indx]'s value.
   * @return true if the record exists, false if the record does not
   * @param the index number
   * @exception fpException
	*/
	public abstract boolean readrandom(int indx) throws fpException;

	/**
	* reads the file randomly using key[indx]'s value and locks the file.
	*/
	public abstract int readrandomlock(int indx) throws fpException;

	/**
	* closes the file
	*/
	public abstract void close() throws fpException;

	public abstract void select() throws fpException;

	/**
	* writes a new record
	*/
	public abstract void write() throws fpException;

	public abstract void writerandom(int indx) throws fpException;

	public abstract void put() throws fpException;

	/**
	* the abstract delete interface
	*/
	public abstract void delete() throws fpException;

	/**
	* can this file be traversed?
	*/
	public abstract boolean traversable();

	/**
	* can this file have more than one record returned by a search?
	*/
	public abstract boolean singleRecord();

	/**
	* can this file be searched?
	*/
	public abstract boolean searchable();

	/**
	* return file status after an operation
	* @return A string representation of the status
	*/
	public abstract String getStatus();

	/**
	* If the underlying datasource has some runtime set of records this method
	* will return true. For example, a java Collection.
	*
	* @return a <b>true</true> value means hasRecords can return the actual records
	*/
	public boolean hasRecords() {
		return false;
	}

	/**
	* @return records that the file has as a comma delimited String.
	* It returns null if hasRecords()==false
	*/
	public String advertiseRecords() {
		return null;
	}

	/**
	* A call to this method will allow the file to use a static set of
	* record values instead of cycling through keys and doing next reads.
	*/
	public boolean useRecords(String name) {
		return false;
	}

	/**
	* updateselection is the method that runs the selection.
	*/
	public abstract void updateselection() throws fpException;

	/**
	*	Gets the <i>fieldinfo</i> for the field named by the parameter <b>xfld</b>.
	* The fieldinfo contains all of the attributes of the field described by
	* the fileparent template. Fieldinfo:  length, lengthmax, display format if
	* any, configured window title and trailer, any field options that were coded.
	*
	* @param	xfld	The name of the desired field.
	* @return		A <i>fieldinfo</i> object representing the template from the configurator.
	*/
	public fieldinfo getfieldinfo(String xfld) throws fpException {
		return flds.getfieldinfo(xfld);
	}

	/**
	*	Clears this file object's values.
	*/
	public void clear() {
		flds.clear();
	}

	public fieldinfo[] getkeyinfo(int indx) {
		// Index -1 selects the search list instead of a table key; any other negative index fails
		// on the array.
		if (indx == -1) {
			return searchlist.getfieldinfo();
		}
		else {
			return key[indx].getfieldinfo();
		}
	}

	public field[] getkeyfields(int indx) {
		if (indx == -1) {
			return searchlist.getfields();
		}
		else {
			return key[indx].getfields();
		}
	}
	/**
	*	Gets the current key at indx in string form.
	*
	* @param		indx		The index number of the desired key.
	* @return		A string representation of the key.
	*/
	public String getkey(int indx) {
		// Returns whatever was last built or set; it does not rebuild from the key fields.
		return keybuf[indx].toString();
	}

	public String getfieldvalue(String name) throws fpException {
		return getfieldvalue(name,false);
	}

	/**
	 * With checkExists true an unknown field yields null instead of throwing; callers must then
	 * check for null.
	 */
	public String getfieldvalue(String name, boolean checkExists) throws fpException {
		String retval = null;
		try {
			retval = flds.getfieldvalue(name);
		} catch (fpException e) {
			if (!checkExists) {
				throw e;
			}
		}
		return retval;
	}

	/**
	*	Set the value of the field in the <i>flds</i> list identified by <b>name for the provided <b>value</b>
	*
	* @param		name		The name of the desired field.
	* @param		value		The String representation of the value.
	*/
	public void setfieldvalue(String name, String value) throws fpException {
		flds.setfieldvalue(name, value);
	}

	/**
	*	Sets the specified key to the value provided as a parameter.
	*
	* @param		keyval	The key value.
	* @param		indx		The index.
	*/
	public void setkey(String keyval, int indx) {
		keybuf[indx].setLength(0);
		keybuf[indx].append(keyval);
	}

	/**
	*	Sets the file values to those of <b>xstate</b>.
	*
	*/
	public void loadstate(ALstate xstate) {
		flds.loadstate(xstate);
	}

	/**
	*	Uses <i>xstate</i> to set the file object values to current ones.
	*/
	public void fillstate(ALstate xstate) {
		flds.fillstate(xstate);
		// Only the first key is stored in the state, and only when the table has at least one
		// index.
		if (getnumindexes() > 0) {
			buildkey(0);
			xstate.key = key[0].toStringx();
		}
	}

	public int getfieldindex(String fieldname) throws fpException {
		return flds.getfieldindex(fieldname);
	}

	/**
	 * name must be a fully qualified class with a public (ALsession, FileContext) constructor; a
	 * protected one is not found by getConstructor.
	 */
	public static fileparent factory(String name, ALsession sess, FileContext cont) throws fpException {
		try {
			Class filepar = Class.forName(name);
			Class[] args = new Class[2];
			Object[] makerargs = new Object[2];

			args[0] = Class.forName("com.galnozo.fpjava.al.ALsession");
			args[1] = Class.forName("com.galnozo.fpjava.al.FileContext");

			makerargs[0] = sess;
			makerargs[1] = cont;

			Constructor maker = filepar.getConstructor(args);
			return (fileparent)maker.newInstance(makerargs);
		} catch (InvocationTargetException ex) {
			// Unwraps the constructor's own exception so the fpException text names the real
			// cause, not the reflection wrapper.
			Throwable target = ex.getTargetException();
			target.printStackTrace();
			throw new fpException("com.galnozo.fpjava.fileparent", "factory", target.toString());
		} catch (Exception e) {
			throw new fpException("com.galnozo.fpjava.fileparent", "factory", e.toString());
		}

	}

	public field getfield(String name) throws fpException {
		return getfield(name, false);
	}

	public field getfield(String name, boolean checkExists) throws fpException {
		field retval =  null;
		try {
			retval = flds.getfield(name);
		} catch (fpException e) {
			if (!checkExists) {
				throw e;
			}
		}
		return retval;
	}

	/**
	*	This method will load the IO fields of this file with the values of the
	* fields of the passed in file that have the same names.
	*
	*/
	public void load(fileparent record) {
		load(record.getIOList());
	}

	public void load(fieldlist list)	{
		// This local array shadows the flds member; it holds the source list's fields, not this
		// file's.
		field[] flds = list.getfields();

		// Fields are matched by name into iolist only; names absent here throw and are skipped
		// silently, so a partial copy is normal.
		for (int i=0; i<flds.length; i++) {
			try {
				field moveto = iolist.getfield( flds[i].getname() );
				moveto.load(flds[i]);
			} catch (fpException e) {
			}
		}
	}

	public String getdefaultView() {
		return defaultView;
	}

	/**
	*
	* @param xview a comma-delimited string of field names in the order presented.
	*
	*/
	protected void setdefaultView(String xview) {
		defaultView = xview;
	}

	public ALsession getSession() {
		return session;
	}

	public fieldlist getIOList() {
		return iolist;
	}
   
   
   //	Get a string representation of this instance.
   
   public String toCommaDelimited()
   {
      // Only the IO field list is serialized, not every field in flds.
      return iolist.toCommaDelimited();
   }
   
   
   // Load this instance given a comma delimited string.
   
   public int loadCommaDelimited(String line) {
      // The return code comes straight from the IO list's parser.
      return iolist.loadCommaDelimited(line);
   }
}
