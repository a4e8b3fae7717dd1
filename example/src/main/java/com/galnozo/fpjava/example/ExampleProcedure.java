package com.galnozo.fpjava.example;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.al.ProcedureHandler;
import com.galnozo.fpjava.al.SqlCachedLookup;
import com.galnozo.fpjava.al.field;
import com.galnozo.fpjava.al.fstring;
import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.fpstringformat;

/**
 * The example's procedure (prefix proc): counts the example_item rows of the item name typed,
 * which autocompletes from a cached lookup of the item names. Once its form is shown, its
 * calendar pop-up ExampleCalendar answers cal.create and cal.submit.
 */
public class ExampleProcedure extends ProcedureHandler {
	private field name = new fstring(30, "item_name", "Item Name");

	public ExampleProcedure(ALsession sess) throws RemoteException {
		super(sess, "proc", "Example Item Count");
		setSignOn(true);
		setAnonymous();
	}

	protected void initForm() throws fpException {
		// The autocomplete values are the item_name column of example_item over connection pg.
		name.setCachedLookup(session, SqlCachedLookup.getInstance(session, "example_item",
				"item_name", "item_name", "pg", name.getfieldinfo()));
		setPrompts(new field[] {name});
		try {
			// The calendar is added when the form is built, so cal.create and cal.submit work only
			// after the form has been shown.
			addDispatchable(new ExampleCalendar(session, "cal"), "cal");
		} catch (RemoteException e) {
			throw new fpException(e);
		}
	}

	public int runProcedure(String pnams[], String pvals[][]) throws Exception {
		Connection con = session.getDBconnection("pg");
		try {
			PreparedStatement ps = con.prepareStatement(
					"select count(*), coalesce(sum(quantity),0) from example_item where item_name = ?");
			// The trimmed name is bound as a parameter, so quotes in it cannot change the query.
			ps.setString(1, name.trim());
			ResultSet rs = ps.executeQuery();
			rs.next();
			html.addElement("<p>Items named '" + fpstringformat.fixForHtml(name.trim()) + "': " + rs.getInt(1)
					+ ", total quantity " + rs.getBigDecimal(2) + "</p>");
			rs.close();
			ps.close();
		} finally {
			// The connection is released even if preparing or running the query throws.
			session.releaseDBconnection(con);
		}
		return 1;
	}

	protected void doFinally() {}
}
