package com.galnozo.fpjava.al;

import java.sql.ResultSet;
import java.sql.Statement;

/** polymorphic return of a query
 */
class queryRetval {

	/** base resultset */
	ResultSet rs;

	/** statement */
	Statement stmt;

	/** constructor */
	queryRetval (ResultSet xrs, Statement xstmt) {
		// The statement is kept with its result set so both can be closed together.
		rs = xrs;
		stmt = xstmt;
	}

	}
