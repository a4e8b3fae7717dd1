package com.galnozo.fpjava.al;

import java.rmi.RemoteException;

/**
 * A field bound to a session runtime field of the same name: load() sets the
 * runtime field and toString() reads it back, through the session's
 * fpALfactory get/setruntimefield. The field keeps no value of its own.
 */
public class ALruntimefield extends field {

	/**
	 * Always the session passed to the constructor. The value lives in that session's runtime
	 * variables, so any other code using the same name reads and changes it too.
	 */
	private fpALfactory factory;

	/**
	 * @param fieldname name of the runtime field (also the field's name)
	 * @param sess the session that holds the runtime field
	 */
	public ALruntimefield(String fieldname, ALsession sess) {
		info = new fieldinfo(0, fieldname, fieldname);
		info.setfieldtype(fieldinfo.FT_RUNTIME);
		factory = sess;
	}

	public int load(String ldstr) {
		try {
			factory.setruntimefield(info.getname(), ldstr);
		} catch (RemoteException e) {
			throw new UnsupportedOperationException("Error setting runtime field [" + info.getname() + "]: " + e.toString());
		}
		// Always 0. A remote failure surfaces as the unchecked exception above, never through this
		// return value.
		return 0;
	}

	public String toString() {
		try {
			return factory.getruntimefield(info.getname());
		} catch (RemoteException e) {
			throw new UnsupportedOperationException("Error getting runtime field [" + info.getname() + "]: " + e.toString());
		}
	}
}
