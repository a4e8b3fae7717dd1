package com.galnozo.fpjava.al;

import com.galnozo.fpjava.DebugLogContributor;
import com.galnozo.fpjava.DebugLogHandle;
import com.galnozo.fpjava.DebugLogToken;
import com.galnozo.fpjava.ProfileEntry;
import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.fpdateformat;
import com.galnozo.fpjava.fpnumberformat;
import com.galnozo.fpjava.fpstringformat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.rmi.RemoteException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * An entity maps roughly onto a database table.
 */
public abstract class Entity implements DebugLogContributor {
	/* logging */

	protected DebugLogHandle dlh; // Debug log handle
	protected DebugLogToken dlt; // Debug log token

	private boolean debug = false;
	// used for SQL Queries
	protected String queryString;
	protected String updateString;
	private boolean checkSequencesOnInsert = false;
	/**
	 * Does this entity have encrypted fields? Only if it has encrypted fields
	 * are we going to have to split out post processing wheres for like
	 * clauses...
	 */
	private boolean hasEncryptedFields = false;
	protected String[] encLikeFields = null;
	protected String[] encLikeVals = null;

	/** List of fields that correspond to SQL columns in this entity. */
	protected fieldlist fields;

	/**
	 * defaults to all fields but can be set to only fields relevant to viewing
	 * this entity.
	 */
	protected fieldlist viewFields;

	/**
	 * typically used when generating user selectable download fields.
	 * Defaults to fields.
	 */
	protected fieldlist downloadFields;
	/** Fields to be totalled when paginating */
	protected fieldlist totalFields;
	/** Fields that accumulate total values as pages are selected. */
	protected fieldlist totalAccumulators;

	protected fieldlist primaryKey; // Fields that make up the primary key.
	protected fieldlist searchFields; // Fields used in where clauses
	// when building select statements.

	protected fieldlist deleteWhereFields; // where clause for delete use only.
	public String tableName; // what table does this entity reference?
	protected ALsession session;
	/* internal fields */
	protected boolean newFlag = true;

	@SuppressWarnings("unchecked")
	protected Set selectedRows;

	@SuppressWarnings("unchecked")
	protected Set hideCheckBoxRows;
	protected EntityRow[] rows; // Current selection of rows.
	protected int cursor; // cursor that represents the row the user is
	// currently looking at.

	protected boolean strictCountsOnRead = true; // raise exception if read gets
	// multiple rows returned.
	protected String selectFields = "*"; // fields to return on select.
	protected String defaultWhereClause = ""; // what to place in the where
	// clause by default
	private boolean ascending = true; // sort order
	// used to store sort information so on a first pass this gets refreshed
	private boolean orderByChanged = true;
	// end internal fields

	protected String[] selectWhereFieldNames;
	protected String[] selectWhereFieldValues;
	protected String[] selectWhereFieldOperators;
	public static final String equalOperator = " = ";

	public static final String notEqualOperator = " <> ";

	public static final String greaterThanOperator = " > ";

	public static final String lessThanOperator = " < ";

	public static final String lessThanOrEqualOperator = " <= ";

	public static final String greaterThanOrEqualOperator = " >= ";

	public static final String likeOperator = " like ";
	protected String[] orderByColumns; // used for sort, can be more then one.

	/**
	 * The following items are only used by the rebuild order by routine. If
	 * orderByChanged=true then they will be regenerated.
	 */
	protected int[] orderByIndexes;
	protected int[] orderByLengths;
	protected int[] sqlTypes;
	protected boolean[] orderByFormat;

	/**
	 * The type of database server, -1 until it is determined from the
	 * connection.
	 * 
	 * @see ConnectionFlavor
	 */
	private int connectionFlavor = -1; // Unknown
	/**
	 * If the trimmed insert data or query data is an empty string set the value
	 * of the field to null.
	 */
	private boolean emptyStringIsNull = false;

	private boolean noPrimaryKey = false; // If set to true -> there is no
	// primary key on this entity. This
	// does influence some update statements

	private int limit = -1; // maximum number of rows a select returns, -1 for no limit.

	private String AND_OR = "AND"; // connector between where conditions
	// connector between like conditions
	private String LIKE_AND_OR = "AND";
	private boolean useDatabaseToOrderBy = false;
	protected static final int SQL_TRACE = 0;
	private static final String[] dlEvents = { "SQL-TRACE" };
	public static final String ENTITY_QUERY = "Entity-Query";
	public static final String ENTITY_UPDATE = "Entity-Update";
	public static final String ENTITY_QUERY_COMMAND = "Entity-Query/Command";
	public static final String ENTITY_UPDATE_COMMAND = "Entity-Update/Command";

	/**
	 * Put each Entity instance as it's first select query in a list. This is
	 * used to later verify that Entities are properly mapping onto their
	 * database tables
	 */
	private boolean firstSelect = true;

	private static boolean entityMismatchesFound = false;

	private static Map<String, EntityMatchData> entityVerification = new TreeMap<String, EntityMatchData>();

	/**
	 * Set to a positive value for queries to be placed in a query cache for
	 * <code>queryCacheSeconds</code> seconds.
	 */
	private int queryCacheSeconds = -1;

	private CachedEntityQueryResultCollection queryCache;

	/**
	 * @param sess
	 *            ALsession Active al session that will be used to log.
	 * @param tablenm
	 *            String The database table corresponding to this entity.
	 */
	public Entity( ALsession sess, String tablenm ) {
		// dlh is only ever assigned in setDebugLogHandle, so the log call below depends on
		// registerContributor having supplied the handle. session must therefore be set before
		// registering.
		this.session = sess;
		session.getDebugLogHandle().registerContributor( this );
		dlh.writeLog( -2, dlt,
				getClass().getName() + " Created" );
		this.tableName = tablenm;
	}

	public ALsession getSession() {
		return session;
	}

	/**
	 * An optional value to limit the amount of data returned by the SQL query.
	 * 
	 * @param limit
	 *            The data limit value.
	 */
	public void setLimit( int limit ) {
		this.limit = limit;
	}

	/**
	 * Set the fields used by this entity.
	 * 
	 * @param fieldArray
	 *            The fields this entity has and their attributes.
	 */
	public void setFields( field[] fieldArray ) {
		this.setFields( fieldArray, null );
	}

	/**
	 * Set the fields used by this entity, specifically which fields should be
	 * available for users to view in grids or forms.
	 * 
	 * @param fieldArray
	 *            The fields this entity has and their attributes.
	 * @param viewFieldArray
	 *            Subset of fields that could be displayed to a user.
	 */
	public void setFields( field[] fieldArray, field[] viewFieldArray ) {
		// When viewFieldArray is null, viewFields is the very same fieldlist instance as fields.
		// appendToViewFields tests that identity before it appends, so keep the sharing if that
		// method is kept.
		this.fields = new fieldlist( fieldArray );

		if ( viewFieldArray == null ) {
			this.viewFields = this.fields;

		} else {
			this.viewFields = new fieldlist( viewFieldArray );
		}

		// Does this have a field with a sequence that should be loaded on
		// insert?
		for ( int i = 0; i < fieldArray.length; i++ ) {
			// Both flags are only ever raised here, never cleared. A later setFields call with no
			// sequence or encrypted fields leaves an earlier true in place.
			if ( fieldArray[i].getfieldinfo().getSqlSequenceName() != null ) {
				this.checkSequencesOnInsert = true;
			}

			if ( fieldArray[i].getfieldinfo().getEncrypted() ) {
				hasEncryptedFields = true;
			}

		}
	}

	/**
	 * Set the subset of fields that could be displayed to a user.
	 * 
	 * @param fieldArray
	 *            Subset of fields that could be displayed to a user.
	 */
	public void setViewFields( field[] fieldArray ) {
		this.viewFields = new fieldlist( fieldArray );
	}

	/**
	 * Set the fields used for searching.
	 * 
	 * @param fieldArray
	 */
	public void setSearchFields( field[] fieldArray ) {
		this.searchFields = new fieldlist( fieldArray );
	}

	/**
	 * Set the fields offered for download.
	 * 
	 * @param fieldArray
	 */
	public void setDownloadFields( field[] fieldArray ) {
		downloadFields = new fieldlist( fieldArray );
	}

	/**
	 * Returns the search fields, or the view fields if none were set.
	 */
	public fieldlist getSearchFields() {
		if ( searchFields != null ) {
			return searchFields;
		}
		return viewFields;
	}

	/**
	 * Set which fields combine to make a unique primary key for each row in the
	 * select result set of this entity.
	 * 
	 * @param pk
	 *            The fields that make up the key.
	 */
	public void setPrimaryKey( field[] pk ) {
		this.primaryKey = new fieldlist( pk );
	}

	/**
	 * Return the primary key as a string.
	 * 
	 * @return The primary key value as a string.
	 */
	public String getPrimaryKey() {
		return this.primaryKey.toStringx();
	}

	/**
	 * Return the primary key as a fieldlist.
	 * 
	 * @return The primary key as a fieldlist.
	 */
	public fieldlist getPrimaryKeyFieldList() {
		return primaryKey;
	}

	/**
	 * Return the table name for sql operations.
	 * 
	 * @return The table name handled by this entity.
	 */
	public String getTableName() {
		return this.tableName;
	}

	/**
	 * Set the fields that should be used when doing deletes using this entity.
	 * 
	 * @param dwf
	 *            Fields that should be used when generating delete where
	 *            statements. If delete where has not been set the primary key
	 *            of this entity is used.
	 */
	public void setDeleteWhereFields( field[] dwf ) {
		this.deleteWhereFields = new fieldlist( dwf );

	}

	/**
	 * Get all the rows in the result set of this entity's query.
	 * 
	 * @param con
	 *            The JDBC connection object.
	 * @throws fpException
	 *             Wrapper exception for a JDBC Exception.
	 */
	public int selectAll( Connection con) throws fpException {
		return this.select( con, null, null, null, null, null, null, true );
	}

	// Start select methods
	/**
	 * Using the value of a singular key field get the result set query of this
	 * entity applied to where clause defined by the field name and value.
	 * 
	 * @param con
	 *            The JDBC connection object.
	 * @param wheref
	 *            The field name for the sql where statement.
	 * @param wherev
	 *            The field value for the sql where statement.
	 * @throws fpException
	 *             Wrapper exception for a JDBC Exception.
	 */
	public int select( Connection con, String wheref, String wherev ) throws fpException {
		String[] whereFields = { wheref };
		String[] whereVals = { wherev };
		return select( con, whereFields, whereVals );
	}

	/**
	 * Attempt to read a single row from the database where the unique primary
	 * key can be used to fetch a single corresponding row. If a single row is
	 * not found false is returned. If more then one row is returned an exeception
	 * is thrown.
	 * 
	 * @param con
	 *            The JDBC connection object.
	 * @param wheref
	 *            The field name for the sql where statement.
	 * @param wherev
	 *            The field value for the sql where statement.
	 * @throws fpException
	 *             Wrapper exception for a JDBC Exception.
	 * @see #strictCountsOnRead
	 */
	public boolean read( Connection con, String wheref, String wherev )
			throws fpException {
		String[] whereFields = { wheref };
		String[] whereVals = { wherev };
		return read( con, whereFields, whereVals );
	}

	/**
	 * Attempt to read a single row from the database where the unique primary
	 * key can be used to fetch a single corresponding row. If a single row is
	 * not found false is returned. If more then one row is returned an exeception
	 * is thrown.
	 * 
	 * @param con
	 *            The JDBC connection object.
	 * @param primaryKeyValue
	 *            The value of the primary key.
	 * @throws fpException
	 *             Wrapper exception for a JDBC Exception.
	 * @see #strictCountsOnRead
	 */
	public boolean read( Connection con, String primaryKeyValue ) throws fpException {
		// The key value is loaded into the primary key fields, and the where clause is then built
		// from those same fields.
		primaryKey.load( primaryKeyValue );
		return read( con, primaryKey.getFieldNames(), primaryKey.getFieldValues() );
	}

	/**
	 * Attempt to read a single row from the database where the selects fields
	 * can be used to locate a unique corresponding row (typically a primary key
	 * or equivalent). If a single row is not found false is returned. If more
	 * then one row is returned an exeception is thrown.
	 * 
	 * @param con
	 *            The JDBC connection object.
	 * @param whereFieldNames
	 *            The field names for the sql where statement.
	 * @param whereFieldValues
	 *            The field values for the sql where statement.
	 * @throws fpException
	 *             Wrapper exception for a JDBC Exception.
	 * @see #strictCountsOnRead
	 */
	public boolean read( Connection con, String[] whereFieldNames, String[] whereFieldValues )
			throws fpException {
		return read( con, whereFieldNames, whereFieldValues, null );
	}

	/**
	 * Attempt to read a single row from the database where the unique primary
	 * key can be used to fetch a single corresponding row. If a single row is
	 * not found false is returned. If more then one row is returned an exeception
	 * is thrown.
	 * 
	 * @param con
	 *            The JDBC connection object.
	 * @param whereFieldNames
	 *            The field names for the sql where statement.
	 * @param whereFieldValues
	 *            The field values for the sql where statement.
	 * @param whereFieldOperators
	 *            The operators between the field names and values.
	 * @throws fpException
	 *             Wrapper exception for a JDBC Exception.
	 * @see #strictCountsOnRead
	 */
	public boolean read( Connection con, String[] whereFieldNames,
			String[] whereFieldValues, String[] whereFieldOperators ) throws fpException {
		preRead(); // allow subclasses to perform custom initialization prior to
		// select
		int irows;
		// All sort and like arguments are null here, so only the where fields, defaultWhereClause
		// and limit shape the query.
		irows = this.select( con, whereFieldNames, whereFieldValues, whereFieldOperators,
				null, null, null, true );
		if ( irows == 1 ) {
			return true;
		}
		if ( irows == 0 ) {
			return false;
		}
		// With strictCountsOnRead off, a multi-row result still returns true. The current row is
		// then the first one kept, because sqlQuery positions the cursor at 0.
		if ( strictCountsOnRead ) {
			throw new fpException( this, "read", "read returned multiple rows ("
					+ irows + ") " + this.queryString );
		}
		dlh
				.writeLog(
						-3,
						dlt,
						"read returned multiple rows (" + irows + ") "
								+ this.queryString );
		return true;

	}

	/**
	 * Method that makes the call to select that retrieves a result set of data
	 * for this entity. Sort and like clauses are not used by this method.
	 * 
	 * @param con
	 *            The JDBC connection object.
	 * @param selectWhereFieldNames
	 *            The field names for the where statement for selecting data from
	 *            the database.
	 * @param selectWhereFieldValues
	 *            The values for the where statement for selecting data from the
	 *            database.
	 * @throws fpException
	 *             Wrapper exception for a JDBC Exception.
	 */
	public int select( Connection con, String[] selectWhereFieldNames,
			String[] selectWhereFieldValues ) throws fpException {
		return select( con, selectWhereFieldNames, selectWhereFieldValues, null,
				null, null, null, true );
	}

	/**
	 * Method that makes the call to select that retrieves a result set of data
	 * for this entity. Sort and like clauses are not used by this method.
	 * 
	 * @param con
	 *            The JDBC connection object.
	 * @param selectWhereFieldNames
	 *            The field names for the where statement for selecting data from
	 *            the database.
	 * @param selectWhereFieldValues
	 *            The values for the where statement for selecting data from the
	 *            database.
	 * @param selectWhereFieldOperators
	 *            The operators between the field names and values, such as
	 *            <code>gt</code>, <code>ge</code>, <code>le</code> and
	 *            <code>lt</code>.
	 * @throws fpException
	 *             Wrapper exception for a JDBC Exception.
	 */
	public int select( Connection con, String[] selectWhereFieldNames,
			String[] selectWhereFieldValues, String[] selectWhereFieldOperators )
			throws fpException {
		return select( con, selectWhereFieldNames, selectWhereFieldValues,
				selectWhereFieldOperators, null, null, null, true );
	}

	/**
	 * Method that makes the call to select that retrieves a result set of data
	 * for this entity.
	 * 
	 * @param con
	 *            The JDBC connection object.
	 * @param selectWhereFieldNames
	 *            The field names for the where statement for selecting data from
	 *            the database.
	 * @param selectWhereFieldValues
	 *            The values for the where statement for selecting data from the
	 *            database.
	 * @param orderBy
	 *            Fields that are used to order the resulting dataset.
	 * @param onlyLikeFieldNames
	 *            Field names to apply like comparisons on, useful for doing
	 *            wildcard using the text entered in where clauses in a grid for
	 *            each field name.
	 * @param onlyLikeValues
	 *            Values to make like comparisons for each field name.
	 * @param ascending
	 *            Is sort in ascending order? false means descending.
	 * @throws fpException
	 *             Wrapper exception for a JDBC Exception.
	 */
	public int select( Connection con, String[] selectWhereFieldNames,
			String[] selectWhereFieldValues, String[] selectWhereFieldOperators,
			String[] orderBy, String[] onlyLikeFieldNames, String[] onlyLikeValues,
			boolean ascending ) throws fpException {
		return select( con, selectWhereFieldNames, selectWhereFieldValues,
				selectWhereFieldOperators, null, orderBy, onlyLikeFieldNames,
				onlyLikeValues, ascending );

	}

	/**
	 * Method that makes the call to select that retrieves a result set of data
	 * for this entity.
	 * 
	 * @param con
	 *            The JDBC connection object.
	 * @param selectWhereFieldNames
	 *            The field names for the where statement for selecting data from
	 *            the database.
	 * @param selectWhereFieldValues
	 *            The values for the where statement for selecting data from the
	 *            database.
	 * @param selectWhereFieldOperators
	 *            The operators between the field names and values
	 * @param customWhere
	 *            A special where clause that doesn't equate a field name to a
	 *            value.
	 * @param orderBy
	 *            Fields that are used to order the resulting dataset.
	 * @param onlyLikeFieldNames
	 *            Field names to apply like comparisons on, useful for doing
	 *            wildcard using the text entered in where clauses in a grid for
	 *            each field name.
	 * @param onlyLikeValues
	 *            Values to make like comparisons for each field name.
	 * @param ascending
	 *            Is sort in ascending order? false means descending.
	 * @throws fpException
	 *             Wrapper exception for a JDBC Exception.
	 */
	public int select( Connection con, String[] selectWhereFieldNames,
			String[] selectWhereFieldValues, String[] selectWhereFieldOperators,
			String customWhere, String[] orderBy, String[] onlyLikeFieldNames,
			String[] onlyLikeValues, boolean ascending ) throws fpException {
		try {
			// A failed detection is only logged and connectionFlavor stays -1. Every later flavor
			// test then treats the connection as neither MSSQL nor FS, so a semicolon and LIMIT
			// are used.
			if ( connectionFlavor == -1 ) {
				this.connectionFlavor = ConnectionFlavor.getFlavor( con );
				connectionFlavorExit();
			}
		} catch ( Exception e ) {
			this.dlh.reportException( dlt, e );
		}
		if ( debug ) {
			paramDebug( selectWhereFieldNames, selectWhereFieldValues,
					selectWhereFieldOperators, orderBy, onlyLikeFieldNames,
					onlyLikeValues );
		}
		StringBuffer sb = new StringBuffer();
		// This overwrites any value given to setAscending on every select.
		this.ascending = ascending;
		// preSelect runs after these fields are stored, so a subclass can inspect the where arrays
		// through them.
		setSelectWheres( selectWhereFieldNames, selectWhereFieldValues,
				selectWhereFieldOperators );
		// allow subclasses to perform custom initialization prior to select
		preSelect();
		// select section create select string
		sb.append( this.buildSelect() );
		// The test below reads the stored selectWhereFieldNames, while buildWhere is handed the
		// method arguments. The two agree unless preSelect replaces the stored arrays.
		boolean whereInserted = false;
		// where section
		if ( ( this.selectWhereFieldNames != null && this.selectWhereFieldNames.length > 0 )
				|| ( ( this.defaultWhereClause != null && this.defaultWhereClause
						.length() > 0 ) ) ) {
			whereInserted = true;
			sb.append( buildWhere( selectWhereFieldNames, selectWhereFieldValues,
					selectWhereFieldOperators ) );
		}
		// These are reset on every select so that the post-select filter of an earlier call cannot
		// carry over.
		encLikeFields = null;
		encLikeVals = null;
		// like clauses on encrypted fields are checked after the select
		if ( onlyLikeFieldNames != null ) {
			// If any one like field is encrypted, all the like fields and values move to the
			// post-select filter and none of them reach SQL.
			if ( buildEncLike( onlyLikeFieldNames, onlyLikeValues ) ) {
				onlyLikeFieldNames = null;
			}
		}
		if ( onlyLikeFieldNames != null ) {
			String like = buildLike( con, onlyLikeFieldNames, onlyLikeValues,
					whereInserted );
			sb.append( like );
			// buildLike returns an empty string when it writes no condition. whereInserted is
			// therefore raised only when text was actually appended.
			whereInserted = whereInserted || like.length() > 0;

		}
		// custom where clause
		if ( customWhere != null ) {
			if ( !whereInserted ) {
				sb.append( " where " );
				whereInserted = true;
			} else {
				sb.append( " and " );
			}
			sb.append( customWhere + " " );
		}
		// order by section
		if ( this.useDatabaseToOrderBy ) {
			// With database ordering, desc is added only when orderBy is given. The limit still
			// follows the order by, and on MSSQL it has already gone into TOP in buildSelect.
			if ( orderBy != null ) {
				sb.append( " order by " );
				for ( int i = 0; i < orderBy.length; i++ ) {
					if ( i != 0 ) {
						sb.append( "," );
					}
					sb.append( orderBy[i] );
				}
				sb.append( " " );
				if ( !this.ascending ) {
					sb.append( " desc " );
				}
			}
		} else { // remember the sort so the rows are sorted in memory
			if ( orderBy != null ) {
				this.orderByColumns = orderBy;
			}
			// If orderBy is null, the previous orderByColumns stay in place, so sqlQuery sorts by
			// the earlier columns again.
			this.orderByChanged = true;
		}
		// limit section

		sb.append( buildLimit() );
		sb.append( getSemi() );

		// actual select return int
		return sqlQuery( con, sb.toString(), this.encLikeFields, this.encLikeVals );

	}

	/**
	 * Select rows by distinct values on a set of fields. If the distinct fields
	 * parameter equals <code>month_txn,txndate</code> that produces a sql
	 * select like <code>select distinct on (month_txn,txndate) * from journal</code>.
	 * As an option a <code>distinctWhere</code> clause further limits the
	 * results of the select.
	 * 
	 * @param conn
	 *            DB connection.
	 * @param distinctFields
	 *            list of distinct fields.
	 * @param distinctWhere
	 *            sql where clause to add to the final result set
	 * @param likeFields
	 *            fields used in like queries
	 * @param likeValues
	 *            values for like queries
	 * @param orderBy
	 *            order by statement for result set.
	 * @return number of rows returned
	 * @throws fpException
	 */
	public int selectDistinct( Connection conn, String[] distinctFields,
			String distinctWhere, String[] likeFields, String[] likeValues,
			String[] orderBy ) throws fpException {
		try {
			if ( connectionFlavor == -1 ) {
				connectionFlavor = ConnectionFlavor.getFlavor( conn );
				connectionFlavorExit();
			}
		} catch ( Exception e ) {
			dlh.reportException( dlt, e );
			// Unlike select, a detection failure is rethrown here, because the distinct syntax
			// below depends on the flavor.
			throw new fpException( e );
		}
		StringBuffer distinctQuery = new StringBuffer();
		// Other flavors get "distinct on (a,b) *", which returns whole rows. MSSQL gets "distinct
		// a,b", which returns only the listed columns.
		if ( connectionFlavor != ConnectionFlavor.MSSQL ) {
			// distinct on string first
			distinctQuery.append( "Select distinct on (" );
		} else {
			distinctQuery.append( "Select distinct " );
		}
		for ( int i = 0; i < distinctFields.length; i++ ) {
			// Append loop
			if ( i > 0 ) {
				distinctQuery.append( ", " );
			}
			distinctQuery.append( distinctFields[i] );
		}
		if ( connectionFlavor != ConnectionFlavor.MSSQL ) {
			distinctQuery.append( ") * from " + tableName );
		} else {
			distinctQuery.append( " from " + tableName );
		}
		// defaultWhereClause, limit and ascending are not applied in this query.
		boolean whereInserted = false;
		if ( distinctWhere != null ) {
			distinctQuery.append( " where " + distinctWhere );
			whereInserted = true;
		}
		// do like
		if ( likeFields != null ) {
			distinctQuery.append( buildLike( conn, likeFields, likeValues,
					whereInserted ) );
		}
		if ( orderBy != null ) {
			distinctQuery.append( buildOrderBy( orderBy ) );
		}
		distinctQuery.append( getSemi() );
		// No like arrays are passed, so like fields, encrypted or not, go straight into the SQL
		// here.
		return sqlQuery( conn, distinctQuery.toString() );
	}

	/**
	 * Return the count of rows using a select statement
	 * 
	 * @param conn
	 *            JDBC connection
	 * @param whereFieldNames
	 *            where field names
	 * @param whereFieldValues
	 *            where field values
	 * @param whereFieldOperators
	 *            where operators
	 * @return number of rows returned.
	 * @throws fpException
	 * @throws SQLException
	 */
	public int selectCount( Connection conn, String[] whereFieldNames,
			String[] whereFieldValues, String[] whereFieldOperators )
			throws fpException, SQLException {
		try {
			if ( connectionFlavor == -1 ) {
				connectionFlavor = ConnectionFlavor.getFlavor( conn );
				connectionFlavorExit();
			}
		} catch ( Exception e ) {
			dlh.reportException( dlt, e );
		}
		this.setSelectWheres( whereFieldNames, whereFieldValues,
				whereFieldOperators );
		preSelect(); // allow subclasses to perform custom initialization prior to
		// select
		int count = 0;
		StringBuffer sb = new StringBuffer();
		sb.append( "Select count(*) from " + tableName );
		// whereFieldNames must be non-null. A non-null operators array must be at least as long as
		// it.
		for ( int i = 0; i < whereFieldNames.length; i++ ) {
			if ( i == 0 ) {
				sb.append( " where " );
			} else {
				sb.append( " AND " );
			}
			String operator = equalOperator;
			if ( whereFieldOperators != null ) {
				operator = getWhereFieldOperator( whereFieldOperators[i] );
			}
			// An unknown field name raises fpException out of this method; buildWhere logs and
			// skips it instead. Conditions here are always joined by AND, whatever AND_OR is set
			// to.
			field wrkf = fields.getfield( whereFieldNames[i] );
			// Loading the value overwrites the entity's own field, so the current row's value for
			// this field is replaced by the where value.
			wrkf.load( whereFieldValues[i] );
			sb.append( whereFieldNames[i] + " " + operator + " "
					+ ConnectionFlavor.formatSql( connectionFlavor, wrkf.formatSql() ) );
		}

		if ( connectionFlavor != ConnectionFlavor.FS ) {
			sb.append( ";" );
		}

		queryRetval qrv = query( conn, sb.toString() );
		// beforeFirst is allowed because query creates a scrollable statement. Closing the
		// statement below also closes this result set.
		qrv.rs.beforeFirst();
		if ( qrv.rs.next() ) {
			count = qrv.rs.getInt( 1 );
		}
		qrv.stmt.close();
		return count;
	}

	/**
	 * Return the maximum of a field
	 * 
	 * @param conn
	 *            JDBC connection
	 * @param max
	 *            the name of the field to max
	 * @param whereFieldNames
	 *            where field names
	 * @param whereFieldValues
	 *            where field values
	 * @param whereFieldOperators
	 *            where operators
	 * @return max
	 * @throws fpException
	 * @throws SQLException
	 */
	public int selectMax( Connection conn, String max, String[] whereFieldNames,
			String[] whereFieldValues, String[] whereFieldOperators )
			throws fpException, SQLException {
		int count = 0;
		StringBuffer sb = new StringBuffer();
		// A null max becomes max(*).
		if ( max == null ) {
			max = "*";
		}

		try {
			if ( connectionFlavor == -1 ) {
				connectionFlavor = ConnectionFlavor.getFlavor( conn );
				connectionFlavorExit();
			}
		} catch ( Exception e ) {
			dlh.reportException( dlt, e );
		}
		this.setSelectWheres( whereFieldNames, whereFieldValues,
				whereFieldOperators );
		preSelect(); // allow subclasses to perform custom initialization prior to
		// select
		sb.append( "Select max(" + max + ")" + " from " + tableName );
		for ( int i = 0; i < whereFieldNames.length; i++ ) {
			if ( i == 0 ) {
				sb.append( " where " );
			} else {
				sb.append( " AND " );
			}
			String operator = equalOperator;
			if ( whereFieldOperators != null ) {
				operator = getWhereFieldOperator( whereFieldOperators[i] );
			}
			field wrkf = this.fields.getfield( whereFieldNames[i] );
			wrkf.load( whereFieldValues[i] );
			sb.append( whereFieldNames[i] + " " + operator + " "
					+ ConnectionFlavor.formatSql( connectionFlavor, wrkf.formatSql() ) );
		}

		if ( connectionFlavor != ConnectionFlavor.FS ) {
			sb.append( ";" );
		}

		queryRetval qrv = query( conn, sb.toString() );
		qrv.rs.beforeFirst();
		if ( qrv.rs.next() ) {
			// With no matching rows, max yields SQL NULL and getInt reads that as 0. So 0 stands
			// both for no rows and for a real maximum of 0.
			count = qrv.rs.getInt( 1 );
		}
		qrv.stmt.close();
		return count;
	}

	/**
	 * Determines the SQL column types of this entity's fields by running an
	 * empty query against the table. The types are used when building like
	 * clauses.
	 * 
	 * @param con
	 */
	private void initializeSqlTypes( Connection con ) {
		String probeQuery = null;
		// The array is assigned before the probe runs, so buildLike never calls this a second
		// time. Entries that are never filled stay 0, which is java.sql.Types.NULL.
		this.sqlTypes = new int[this.fields.getfieldcount()];
		dlh.writeLog( -1, dlt, "Initialize Sql Types" );
		try {
			// Without a primary key no probe is made, and every field keeps type 0.
			if ( this.primaryKey != null && this.primaryKey.getfieldcount() > 0 ) {
				String pkf = this.primaryKey.getfield( 0 ).getfieldinfo().getSQLName();
				// Comparing with "= null" is never true in SQL. The probe therefore returns no
				// rows and only its column metadata is read.
				probeQuery = "select * from " + this.tableName + " where " + pkf
						+ " = null";
				queryRetval qrv = query( con, probeQuery );
				ResultSet rs = qrv.rs;
				ResultSetMetaData rsm = rs.getMetaData();
				int cols = rsm.getColumnCount();
				for ( int i = 0; i < cols; i++ ) {
					try {
						// A failure on one column, such as a column with no matching field, is
						// logged and the remaining columns are still mapped.
						this.sqlTypes[this.fields
								.getFieldIndex( rsm.getColumnName( i + 1 ) )] = rsm
								.getColumnType( i + 1 );
					} catch ( Exception columnEx ) {
						dlh.reportException( dlt, columnEx );
					}
				}
				for ( int i = 0; i < this.sqlTypes.length; i++ ) {
					dlh.writeLog( -1, dlt, "field:" + fields.getfieldinfo( i ).getname()
							+ " type=" + this.sqlTypes[i] + " "
							+ this.displaySqlNames( this.sqlTypes[i] ) );
				}
				qrv.stmt.close();
			} else {
				dlh.writeLog( 0, dlt, "Unable to determine column types - no primary key" );
			}
		} catch ( Exception e ) {
			dlh.reportException( dlt, e, "Query was : " + probeQuery );
			return;
		}
	}

	/**
	 * Display a Sql Type String on the basis of a SQL Type ID
	 * 
	 * @param type
	 * @return
	 */
	private String displaySqlNames( int type ) {
		// Used only to make the type log readable. Types not listed here show as "unknown".
		String retval = "unknown";
		switch ( type ) {
			case java.sql.Types.ARRAY:
				retval = "Array";
				break;
			case java.sql.Types.BIGINT:
				retval = "BigInt";
				break;
			case java.sql.Types.BINARY:
				retval = "Binary";
				break;
			case java.sql.Types.BIT:
				retval = "Bit";
				break;
			case java.sql.Types.BLOB:
				retval = "Blob";
				break;
			case java.sql.Types.CHAR:
				retval = "Char";
				break;
			case java.sql.Types.CLOB:
				retval = "Clob";
				break;
			case java.sql.Types.DATE:
				retval = "Date";
				break;
			case java.sql.Types.DECIMAL:
				retval = "Decimal";
				break;
			case java.sql.Types.DISTINCT:
				retval = "Distinct";
				break;
			case java.sql.Types.FLOAT:
				retval = "Float";
				break;
			case java.sql.Types.INTEGER:
				retval = "Integer";
				break;
			case java.sql.Types.JAVA_OBJECT:
				retval = "Java Object";
				break;
			case java.sql.Types.LONGVARBINARY:
				retval = "Long var binary";
				break;
			case java.sql.Types.LONGVARCHAR:
				retval = "Long var char";
				break;
			case java.sql.Types.NULL:
				retval = "Null";
				break;
			case java.sql.Types.NUMERIC:
				retval = "Numeric";
				break;
			case java.sql.Types.OTHER:
				retval = "Other";
				break;
			case java.sql.Types.REAL:
				retval = "Real";
				break;
			case java.sql.Types.REF:
				retval = "Ref";
				break;
			case java.sql.Types.SMALLINT:
				retval = "Small Int";
				break;
			case java.sql.Types.STRUCT:
				retval = "Struct";
				break;
			case java.sql.Types.TIME:
				retval = "Time";
				break;
			case java.sql.Types.TIMESTAMP:
				retval = "TimeStamp";
				break;
			case java.sql.Types.TINYINT:
				retval = "Tiny Int";
				break;
			case java.sql.Types.VARBINARY:
				retval = "Var Binary";
				break;
			case java.sql.Types.VARCHAR:
				retval = "Var Char";
				break;
		}
		return retval;
	}

	/**
	 * Enables the user to run custom queries that accommodate joins and other
	 * special needs not easily solved by the Entity select call.
	 * 
	 * @param con
	 *            The JDBC connection object.
	 * @param qstring
	 *            The sql query string.
	 */
	public int sqlQuery( Connection con, String qstring ) throws fpException {
		return sqlQuery( con, qstring, null, null );
	}

	public int sqlSP( Connection con, String qstring ) throws fpException {
		return sqlSP( con, qstring, null, null );
	}

	/**
	 * Enables the user to run custom queries that accommodate joins and other
	 * special needs not easily solved by the Entity select call.
	 * 
	 * @param con
	 *            The JDBC connection object.
	 * @param qstring
	 *            The sql query string.
	 */
	protected int sqlQuery( Connection con, String qstring, String[] likeFields,
			String[] likeValues ) throws fpException {
		// rows is cleared first so that a cache miss, or no cache at all, falls through to the
		// database.
		rows = null;
		if (queryCache !=null) {
			rows = queryCache.select( qstring, queryCacheSeconds);
			if (rows!=null) { // If we got anything back from the query cache, reset owner though as this is unique to the entity.
				for (int i=0;i<rows.length;i++) {
					rows[i].setOwner(this);
				}
			}
		}

		// On a cache hit none of the hooks below run. Totals, the entity check, newFlag and the
		// empty-result reset are skipped as well; only sorting, positioning and postSelect still
		// happen.
		if (rows==null) { //Typical case or select cache miss.

			try {
				this.preQuery(); // allow subclasses to override
				// The cache lookup above used the string from before this exit, while addToCache
				// below stores the string from after it. The two keys match only when the exit
				// leaves the query unchanged.
				qstring = queryStringExit( con, qstring );
				queryRetval qrv = query( con, qstring );
				// reset accumulators here if they exist
				if ( totalAccumulators != null ) {
					// Accumulators are zeroed, not rebuilt, so their layout from initAccumulators
					// is kept across queries.
					this.totalAccumulators.clear();
				}

				ResultSet rs = qrv.rs;

				// The default selectFields "*" gives "Select * from t", which contains " * ".
				// Queries that name their columns do not use up firstSelect.
				if ( this.firstSelect && qstring.indexOf( " * " ) != -1 ) { // If the
					// query
					// string
					// has a *
					this.firstSelect = false;
					// The map is static and shared by all entities, hence the lock. Only the first
					// instance of each class to run a qualifying query records its match data.
					synchronized ( entityVerification ) {
						if ( entityVerification.get( this.getClass().getName() ) == null ) {
							EntityMatchData emd = new EntityMatchData( this, rs );
							entityVerification
									.put( this.getClass().getName(), emd );
							if ( emd.hasMismatches() ) {
								entityMismatchesFound = true;
							}
						}
					}
				}
	
				// last() moves the cursor itself, so nothing depends on where EntityMatchData left
				// the result set. getRow() is 0 when there are no rows.
				rs.last();
				int recordcount = rs.getRow();
	
				if ( recordcount > 0 ) {
					this.newFlag = false;
					int actualCount = 0;
					// The array is sized for every row returned and is trimmed after filtering.
					this.rows = new EntityRow[recordcount];
					rs.beforeFirst();
					for ( int i = 0; i < rows.length; i++ ) {
						rs.next();
						// Every row, including one rejected below, is first loaded into the
						// entity's fields and passed to postLoadRS. setCurrentPosition(0)
						// afterwards reloads fields from the first kept row.
						fields.load( rs ); // note if you allow the caller to change
						// the field names that this very loadRS will
						// fail!!!!
	
						// allow subclasses to process data retrieved via sql
						this.postLoadRS( con );
	
						// allow subclasses must yield true for exit
						if ( !this.selectExit() || !this.selectExit( con ) ) {
							// The no-argument selectExit runs first. When it returns false,
							// selectExit(con) is not called.
							continue;
						}
	
						// if there are post selection like clauses check to make sure
						// they pass
						if ( likeFields != null
								&& !checkPostSelectLike( likeFields, likeValues ) ) {
							continue;
						}
	
						// The key text and where text are taken while fields still hold this row.
						actualCount++;
						rows[actualCount - 1] = new EntityRow( this,
								this.primaryKey.toStringx(),
								this.primaryKey
										.formatSqlWhere( this.connectionFlavor ) );
	
						// If we are paging continue counting totals
						if ( this.totalFields != null ) {
							// Totals count only rows that passed selectExit and the post-select
							// like filter.
							accumulateTotals();
						}
					}
					// Trim rows down to actual number of rows retrieved.
					if ( actualCount != recordcount ) {
						// For example, 10 rows read with 7 kept gives an array of 7.
						EntityRow xrows[] = new EntityRow[actualCount];
						for ( int i = 0; i < actualCount; i++ )
							xrows[i] = rows[i];
						rows = xrows;
					}
				} else {
					rows = new EntityRow[0];
				}
				// This also applies when every row was filtered out. newFlag true makes a
				// following write insert rather than update.
				if ( this.rows.length == 0 ) {
					this.newFlag = true;
					this.fields.clear();
					this.cursor = -1;
				}
				// The statement is closed only on the success path.
				qrv.stmt.close();

				if (queryCache!=null) {
					// The cache holds the filtered rows, stored under the rewritten query string.
					queryCache.addToCache( qstring, rows);
				}
			} catch ( SQLException e ) {
				dlh.reportException( dlt, e, "query was : " + qstring );
				throw new fpException( this, "select", e.toString() );
			}
		} // rows!=null above
		// Sorting happens whenever orderByColumns is set. That includes columns left over from
		// sort or setOrderByColumns while useDatabaseToOrderBy is on, so an in-memory sort can
		// reorder the database order.
		if ( this.orderByColumns != null ) {
			this.dlh
					.writeLog(
							0,
							dlt,
							"Sorting result set by : "
									+ convertStringArrayToDelimitedList( this.orderByColumns ) );
			// Arrays.sort on objects is stable, so rows that compare equal keep their query order.
			Arrays.sort( rows );
		}
		if ( rows.length >= 1 ) {
			// Positioning at 0 loads the first row into fields before postSelect runs.
			this.setCurrentPosition( 0 );
		}
		this.postSelect();
		this.dlh.writeLog( 0, dlt, "Selected : " + rows.length + " Rows" );
		return rows.length;
	}

	protected void accumulateTotals() {
		if ( this.totalFields == null ) {
			return;
		}
		// initAccumulators builds the accumulators only once. After that, accumulator i lines up
		// with field i of fields.
		this.initAccumulators();
		for ( int i = 0; i < this.fields.getfieldcount(); i++ ) {
			field total = this.totalAccumulators.getfield( i );
			if ( total instanceof fnumber ) {
				// non numeric fields count rows
				field addfld = this.fields.getfield( i );
				if ( addfld instanceof fnumber ) {
					total.add( addfld );
				} else {
					total.add( 1 );
				}
			}
		}
	}

	protected void initAccumulators() {
		if ( this.totalAccumulators != null ) {
			return;
		}
		field[] tmp = new field[this.fields.getfieldcount()];
		for ( int i = 0; i < tmp.length; i++ ) {
			try {
				// A field that is not in totalFields is expected to raise fpException. It is then
				// given a one-character fstring placeholder, which keeps the indexes aligned and
				// is skipped by accumulateTotals.
				field totalField = this.totalFields.getfield( this.fields.getfield( i )
						.getname() );
				if ( totalField instanceof fnumber ) {
					// Three extra integer digits give the sum headroom. A 5-digit field sums up to
					// 99,999,000 in 8 digits, which is 1000 rows at the maximum value.
					tmp[i] = new fnumber( totalField.getfieldinfo().getIntDigits() + 3,
							totalField.getfieldinfo().getdecdigits(), totalField
									.getname(), totalField.getdescription() );
				} else {
					// A totalled field that is not numeric counts rows, up to 99,999,999.
					tmp[i] = new fnumber( 8, 0, totalField.getname(), totalField
							.getdescription() );
				}

			} catch ( fpException fpe ) {
				tmp[i] = new fstring( 1, "dummy" + i );
			}
		}
		this.totalAccumulators = new fieldlist( tmp );
	}

	/**
	 * Run a query using a stored procedure call.
	 * 
	 * @param con
	 * @param qstring
	 * @param likeFields
	 * @param likeValues
	 * @return
	 * @throws fpException
	 */
	protected int sqlSP( Connection con, String qstring, String[] likeFields,
			String[] likeValues ) throws fpException {
		// Compared with sqlQuery, there is no cache, preQuery, queryStringExit, selectExit(con),
		// totals or entity check. executesp also opens its own profile entries, so each call is
		// recorded twice under ENTITY_QUERY.
		try {
			ProfileEntry entityProfile = this.dlh.beginProfile( ENTITY_QUERY, this
					.getClass().getName(), qstring );
			ProfileEntry commandProfile = null;
			String command = this.session.getCurrentCommand();
			if ( command != null ) {
				commandProfile = this.dlh.beginProfile( ENTITY_QUERY_COMMAND, this
						.getClass().getName()
						+ "<>" + command, qstring );
			}
			queryRetval qrv = executesp( con, qstring );
			entityProfile.endEvent();
			if ( commandProfile != null ) {
				commandProfile.endEvent();
			}
			ResultSet rs = qrv.rs;
			rs.last();
			int recordcount = rs.getRow();
			if ( recordcount > 0 ) {
				this.newFlag = false;
				int actualCount = 0;
				this.rows = new EntityRow[recordcount];
				rs.beforeFirst();
				for ( int i = 0; i < rows.length; i++ ) {
					rs.next();
					fields.load( rs ); // note if you allow the caller to change
					// the field names that this very loadRS will
					// fail!!!!
					this.postLoadRS( con ); // allow subclasses to process data
					// retrieved via sql
					if ( !this.selectExit() ) { // allow subclasses to hook out here
						continue;
					}
					// if there are post selection like clauses check to make sure
					// they pass
					if ( likeFields != null && !checkPostSelectLike( likeFields, likeValues ) ) {
						continue;
					}
					actualCount++;
					rows[actualCount - 1] = new EntityRow( this, this.primaryKey
							.toStringx(), this.primaryKey
							.formatSqlWhere( this.connectionFlavor ) );
				}
				// Trim rows down to actual number of rows retrieved.
				if ( actualCount != recordcount ) {
					EntityRow xrows[] = new EntityRow[actualCount];
					for ( int i = 0; i < actualCount; i++ )
						xrows[i] = rows[i];
					rows = xrows;
				}
			} else {
				rows = new EntityRow[0];
			}
			if ( this.rows.length == 0 ) {
				this.newFlag = true;
				this.fields.clear();
				this.cursor = -1;
			}
			qrv.stmt.close();
		} catch ( SQLException e ) {
			dlh.reportException( dlt, e, "sqlSP:  query was : " + qstring );
			throw new fpException( this, "select", e.toString() );
		}
		if ( this.orderByColumns != null ) {
			this.dlh.writeLog( 0, dlt, "sqlSP:  Sorting result set by : "
					+ convertStringArrayToDelimitedList( this.orderByColumns ) );
			Arrays.sort( rows );
		}
		if ( rows.length >= 1 ) {
			this.setCurrentPosition( 0 );
		}
		this.postSelect();
		this.dlh.writeLog( 0, dlt, "sqlSP:  Selected : " + rows.length + " Rows" );
		return rows.length;

	}

	private String convertStringArrayToDelimitedList( String[] sa ) {
		StringBuffer sb = new StringBuffer();
		for ( int i = 0; i < sa.length; i++ ) {
			if ( i != 0 ) {
				sb.append( "," );
			}
			sb.append( sa[i] );
		}
		return sb.toString();
	}

	/**
	 * Searches the data in order to restrict the range of results to match the
	 * like clauses to the selected row. Fields in post selection like use
	 * encrypted fields that prevent the SQL filtering from taking place on the
	 * basis of an encrypted field.
	 * 
	 * @return true if any token of any like value is found in the formatted
	 *         field value.
	 */
	private boolean checkPostSelectLike( String[] likeFields, String[] likeValues )
			throws fpException {
		// Any single token of any like field matching keeps the row; LIKE_AND_OR is not consulted.
		// Matching is a case-insensitive substring search on the formatted value.
		if ( likeFields == null ) {
			return true;
		}
		for ( int i = 0; i < likeFields.length; i++ ) {
			field fld = this.fields.getfield( likeFields[i] );
			String fmt = fld.format().toLowerCase();
			// likeValues must run parallel to likeFields. StringTokenizer splits on whitespace, so
			// a blank value contributes no tokens.
			StringTokenizer st = new StringTokenizer( likeValues[i].toLowerCase() );
			while ( st.hasMoreTokens() ) {
				String token = st.nextToken();
				if ( fmt.indexOf( token ) != -1 ) {
					return true;
				}
			}
		}
		// When every like value is blank, no token exists and every row is rejected.
		return false;
	}

	private void debugArray( String name, String[] data ) {
		if ( data == null ) {
			dlh.writeLog( -1, dlt, "Select Debug: " + name + " null " );
			return;
		}
		dlh.writeLog( -1, dlt, "Select Debug: " + name + " " + data.length
				+ " elements " );
		for ( int i = 0; i < data.length; i++ ) {
			dlh.writeLog( -1, dlt, "(" + i + ")[" + data[i]
					+ "]" );
		}
	}

	/**
	 * Lookup a row by it's primary key value, this is usually applied after
	 * selecting all rows in a table. The resultant row is then available via the
	 * entity's fieldlist.
	 * 
	 * @param key
	 *            Primary key value.
	 * @return true of the key was found in the result set.
	 */
	public boolean lookup( String key ) {
		if ( key == null ) {
			return false;
		}
		if ( this.rows == null ) {
			return false;
		}
		// Both keys are trimmed, so "12 " matches "12". The current row is checked first to avoid
		// a scan.
		if ( cursor > -1 && cursor < rows.length
				&& key.trim().equals( rows[cursor].getPrimaryKey().trim() ) ) {
			return true; // Cursor is already on the row
		}
		for ( int ptr = 0; ptr < rows.length; ptr++ ) {
			if ( key.trim().equals( rows[ptr].getPrimaryKey().trim() ) ) {
				this.setCurrentPosition( ptr );
				return true;
			}
		}
		// if we got here we didn't find it
		this.afterLast();
		// afterLast has already put the cursor at rows.length and cleared fields, so a failed
		// lookup leaves no current row.
		return false;
	}

	/**
	 * Method that actually executes the select statement.
	 * 
	 * @param con
	 *            The JDBC connection.
	 * @param qstring
	 *            The query select string.
	 * @exception java.sql.SQLException
	 *                JDBC Exception
	 * @return The result set and statement of the given query.
	 */
	protected queryRetval query( Connection con, String qstring )
			throws SQLException {
		// This is stored before execution, so getQueryString shows the last attempted query even
		// if it fails.
		this.queryString = qstring;
		
		// scrollable so the row count can be found with last()
		Statement stmt = con.createStatement(
				ResultSet.TYPE_SCROLL_INSENSITIVE,
				ResultSet.CONCUR_READ_ONLY );
		dlh.writeLog( 0, dlt, "|" + con.hashCode()
				+ "|" + queryString );
		ProfileEntry entityProfile = dlh.beginProfile( ENTITY_QUERY, this.getClass()
				.getName(), qstring );
		ProfileEntry commandProfile = null;
		String command = session.getCurrentCommand();
		if ( command != null ) {
			commandProfile = dlh.beginProfile( ENTITY_QUERY_COMMAND, this
					.getClass().getName()
					+ "<>" + command, qstring );
		}

		// Unlike update(Connection, String), the text is sent without ConnectionFlavor.formatSql.
		ResultSet retval = stmt.executeQuery( queryString );
		entityProfile.endEvent();
		if ( commandProfile != null ) {
			commandProfile.endEvent();
		}
		// The caller owns the statement and must close qrv.stmt; closing it also releases the
		// result set.
		return new queryRetval( retval, stmt );
	}

	protected queryRetval executesp( Connection con, String qstring )
			throws SQLException {
		this.queryString = qstring;
		// No parameters are bound, so the call text must carry its arguments inline.
		CallableStatement stmt = con.prepareCall(
				queryString,
				ResultSet.TYPE_SCROLL_INSENSITIVE,
				ResultSet.CONCUR_READ_ONLY );
		dlh.writeLog( 0, dlt, "|" + con.hashCode()
				+ "|" + queryString );
		ProfileEntry entityProfile = dlh.beginProfile( ENTITY_QUERY, this.getClass()
				.getName(), qstring );
		ProfileEntry commandProfile = null;
		String command = session.getCurrentCommand();
		if ( command != null ) {
			commandProfile = dlh.beginProfile( ENTITY_QUERY_COMMAND, this
					.getClass().getName()
					+ "<>" + command, qstring );
		}

		ResultSet retval = stmt.executeQuery();
		entityProfile.endEvent();
		if ( commandProfile != null ) {
			commandProfile.endEvent();
		}
		return new queryRetval( retval, stmt );
	}

	/**
	 * Run an SQL Query that returns nothing. (i.e. An update call)
	 * 
	 * @param con
	 *            The JDBC connection.
	 * @param ustring
	 *            The query string.
	 * @exception java.sql.SQLException
	 *                JDBC Exception
	 * @return the number of rows affected
	 */
	public int update( Connection con, String ustring ) throws SQLException {
		try {
			if ( connectionFlavor == -1 ) {
				this.connectionFlavor = ConnectionFlavor.getFlavor( con );
				connectionFlavorExit();
			}
		} catch ( Exception e ) {
			this.dlh.reportException( dlt, e );
		}
		// updateString keeps the text from before formatting, while the formatted text is what
		// gets executed. delete, insert and update(Connection) pass parts through formatSql before
		// they reach this call.
		this.updateString = ustring;
		Statement stmt = con.createStatement();
		dlh.writeLog( 0, dlt, "|" + con.hashCode()
				+ "|" + this.updateString );
		ProfileEntry updateProfile = this.dlh.beginProfile( ENTITY_UPDATE, this
				.getClass().getName(), this.updateString );
		String currentCommand = this.session.getCurrentCommand();
		ProfileEntry commandProfile = null;
		if ( currentCommand != null ) {
			commandProfile = this.dlh.beginProfile( ENTITY_UPDATE_COMMAND, this
					.getClass().getName()
					+ "<>" + currentCommand, this.updateString );
		}

		// The local rows shadows the field, so the selection is untouched.
		int rows = stmt.executeUpdate( ConnectionFlavor.formatSql(
				this.connectionFlavor, this.updateString ) );
		updateProfile.endEvent();
		if ( commandProfile != null ) {
			commandProfile.endEvent();
		}
		stmt.close();
		// The statement has already run. An updateExit failure is only logged and the row count is
		// still returned.
		try {
			updateExit( con );
		} catch ( Exception e ) {
			dlh.reportException( dlt, e );
		}
		return rows;
	}

	/**
	 * Delete the current entity from the database by constructing a delete string
	 * based on the primary key field values or the delete where fields if they
	 * have been set for this entity.
	 * 
	 * @param con
	 *            The JDBC connection object.
	 * @exception fpException
	 *                Wrapper exception for a JDBC Exception.
	 */
	public void delete( Connection con ) throws fpException, RemoteException {
		try {
			if ( connectionFlavor == -1 ) {
				connectionFlavor = ConnectionFlavor.getFlavor( con );
				connectionFlavorExit();
			}
		} catch ( Exception e ) {
			dlh.reportException( dlt, e );
		}
		String delete = null;
		try {
			preDelete();
			// The where clause comes from the current values of these fields, so the row to delete
			// must be loaded into fields first. Any exception, including one from a missing key
			// list, is reported and wrapped in fpException.
			fieldlist wf = this.primaryKey;
			if ( deleteWhereFields != null ) {
				wf = this.deleteWhereFields;
			}

			delete = "DELETE from " + tableName + " where "
					+ ConnectionFlavor.formatSql( connectionFlavor, wf
							.formatSqlWhere( connectionFlavor ) );
			update( con, delete );
		} catch ( Exception e ) {
			dlh.reportException( dlt, e, "delete string was : " + delete );
			throw new fpException( this, "delete", e.toString() );
		}
	}

	/**
	 * Delete all rows that meet the current selection criteria.
	 * 
	 * @param con
	 *            The JDBC connection object.
	 * @exception fpException
	 *                Wrapper exception for a JDBC Exception.
	 */
	public void deleteCurrentSelection( Connection con ) throws fpException, RemoteException {
		if ( this.rows == null ) {
			return;
		}
		// Each row gets its own DELETE and rows is left as it was. A failure stops the loop, and
		// the earlier deletes remain.
		for ( int i = 0; i < this.rows.length; i++ ) {
			this.setCurrentPosition( i );
			delete( con );
		}
	}

	/**
	 * Delete all entries in this table regardless of the current selection
	 * criteria.
	 * 
	 * @param con
	 *            The JDBC connection object.
	 * @exception fpException
	 *                Wrapper exception for a JDBC Exception.
	 */
	public void deleteAllRows( Connection con ) throws fpException, RemoteException {
		String delete = null;
		try {

			// preDelete and defaultWhereClause are not used, so every row of the table is removed.
			delete = "DELETE from " + tableName;
			update( con, delete );
		} catch ( Exception e ) {
			dlh.reportException( dlt, e );
			throw new fpException( this, "delete", e.toString() );
		}
	}

	/**
	 * Allows for eliminating individual rows from the table without resorting to
	 * an SQL delete statement, typically invoked in combination with a delete
	 * call (i.e. <code>setCurrentPosition(n); delete(c); removeCurrentFromList();</code>)
	 */
	public void removeCurrentFromList() {
		// The cursor is not moved and fields still hold the removed row. With 4 rows and cursor 1,
		// the result is rows 0, 2 and 3. With the cursor at -1 or at rows.length, the last row is
		// the one dropped.
		EntityRow xrows[] = new EntityRow[rows.length - 1];
		int offs = 0;
		for ( int i = 0; i < xrows.length; i++ ) {
			if ( i == cursor ) {
				offs++;
			}
			xrows[i] = rows[i + offs];
		}
		rows = xrows;
		dlh.writeLog( -1, dlt, "removeCurrent from list -> result rows = "
				+ rows.length );
	}

	/**
	 * Removes rows specified by the array passed in.
	 * 
	 * @param lines
	 *            remove these entries from the entity.
	 */
	public void removeEntriesFromList( int[] lines ) {
		// The indexes must be distinct and within 0 to rows.length-1. The result is sized
		// rows.length - lines.length, so a duplicate or out-of-range index leaves more kept rows
		// than slots and the copy throws. For example, 5 rows minus {1,3} leaves rows 0, 2 and 4.
		EntityRow xrows[] = new EntityRow[rows.length - lines.length];
		int ptr = 0;
		for ( int i = 0; i < rows.length; i++ ) {
			boolean drop = false;
			for ( int j = 0; j < lines.length; j++ ) {
				if ( lines[j] == i ) {
					drop = true;
					break;
				}
			}
			if ( !drop ) {
				xrows[ptr] = rows[i];
				ptr++;
			}
		}
		rows = xrows;
		dlh.writeLog( -1, dlt, "removeEntries from list -> result rows = "
				+ rows.length );

	}

	/**
	 * Allows garbage collecting of current data.
	 */
	public void releaseSelection() {
		this.rows = null;
		this.cursor = -1;
	}

	/**
	 * Write the current entity to the database using update or insert depending
	 * on it's current state. New entities (new flag = true) are inserted,
	 * existing entities are updated.
	 * 
	 * @param con
	 *            The JDBC connection.
	 */
	public void write( Connection con ) throws fpException, RemoteException {
		// newFlag is false after a select that kept rows, and true after an empty select, clear or
		// setNewFlag(true).
		if ( newFlag ) {
			insert( con );
			newFlag = false;
		} else {
			update( con );
		}
	}

	/**
	 * Determines if the current entity is the table. It does this by building a
	 * where clause from the primary key fields.
	 * 
	 * @param con
	 *            The JDBC connection.
	 * @throws fpException
	 *             Wrapped SQL Exception.
	 * @return this row exists in the database table
	 */
	public boolean isInTable( Connection con ) throws fpException {
		field[] keyflds = this.primaryKey.getfields();
		if ( keyflds.length == 0 ) {
			return false; // if the table has no unique key we must assume
			// this is new
		}
		for ( int i = 0; i < keyflds.length; i++ ) {
			if ( keyflds[i].getfieldinfo().getSqlSequenceName() != null ) {
				return false; // Key is filled from a sequence -> must be new row.
			}
		}
		Statement stmt = null;
		// connectionFlavor is not detected here; it keeps whatever an earlier call set, or -1.
		String probeSql = "select * from "
				+ this.tableName
				+ " where "
				+ ConnectionFlavor.formatSql( this.connectionFlavor, this.primaryKey
						.formatSqlWhere( this.connectionFlavor ) );
		try {
			dlh
					.writeLog( 0, dlt, "|"
							+ con.hashCode() + "|" + probeSql );
			stmt = con.createStatement();

			ResultSet retval = stmt.executeQuery( probeSql );
			if ( retval.next() ) {
				dlh.writeLog( 0, dlt, "|" + con.hashCode()
						+ "| Row(s) found" );
				return true;
			}
			dlh.writeLog( 0, dlt, "|" + con.hashCode()
					+ "| no existing row" );
		} catch ( SQLException sqle ) {
			dlh.reportException( dlt, sqle, "Query was : " + probeSql );
			throw new fpException( this, "isInTable", sqle.toString() );
		} finally {
			if ( stmt != null ) {
				try {
					stmt.close();
				} catch ( SQLException closeEx ) {
					dlh.reportException( dlt, closeEx );
					throw new fpException( closeEx );
				}
			}
		}
		return false;
	}

	/**
	 * Insert the current row into the table. Fields filled from a sequence are
	 * loaded with the generated value afterwards.
	 * 
	 * @param con
	 * @throws fpException
	 * @throws RemoteException
	 */
	public void insert( Connection con ) throws fpException, RemoteException {
		try {
			if ( connectionFlavor == -1 ) {
				this.connectionFlavor = ConnectionFlavor.getFlavor( con );
				connectionFlavorExit();
			}
		} catch ( Exception e ) {
			dlh.reportException( dlt, e );
		}

		String insert = null;
		try {
			preInsert();
			insert = "INSERT INTO " + tableName
					+ " "
					+ ConnectionFlavor.formatSql( this.connectionFlavor, fields
							.formatSqlInsert( connectionFlavor ) );
			// Every '' in the statement becomes null; for example, VALUES ('a','') becomes VALUES
			// ('a',null).
			if ( this.emptyStringIsNull ) {
				insert = fpstringformat.replace( insert, "''", "null" );
			}
			update( con, insert );
		} catch ( Exception e ) {
			// An exception whose text contains this phrase is treated as success, and sequence
			// loading below still runs.
			if ( e.toString().toLowerCase().indexOf(
					"no results were returned by the query" ) >= 0 ) {
				// the driver reports that the insert returned no results; ignored
			} else {
				dlh.reportException( dlt, e, "Query was : " + insert );
				throw new fpException( this, "insert", e.toString() );
			}
		}
		if ( checkSequencesOnInsert ) { // are there sequences to load
			field[] fieldArray = this.fields.getfields();
			for ( int i = 0; i < fieldArray.length; i++ ) {
				String seqname = fieldArray[i].getfieldinfo().getSqlSequenceName();
				if ( seqname != null ) {
					String seqQuery;
					// These identity queries report the last value generated on this connection,
					// so they must run right after the insert on the same connection. On MSSQL and
					// MySQL every sequence field receives that same value.
					if ( connectionFlavor == ConnectionFlavor.MSSQL ) {
						seqQuery = "SELECT @@IDENTITY as _identity;";
					} else if ( connectionFlavor == ConnectionFlavor.MYSQL ) {
						seqQuery = "select LAST_INSERT_ID();";
					} else {
						seqQuery = "SELECT currval('" + seqname + "');";
					}
					try {
						queryRetval qrv = query( con, seqQuery );
						ResultSet rs = qrv.rs;
						if ( rs.next() ) {
							fieldArray[i].load( rs.getString( 1 ).trim() );
							this.dlh.writeLog( 0, dlt, "Sequence Field "
									+ fieldArray[i].getfieldinfo().getname() + " set to "
									+ fieldArray[i].toString() );
						}
						qrv.stmt.close();
					} catch ( SQLException seqEx ) {
						this.dlh.reportException( dlt, seqEx, "Query was : " + seqQuery );
						throw new fpException( this, "insert", seqEx.toString() );
					}

				}
			}
		}
		// The inserted row is not added to rows.
		postInsert();
		newFlag = false;
	}

	public void updateRowData() {
		rows[this.cursor].loadRowData();
	}

	/**
	 * Take the field list attached to this entity and use them to flush changes
	 * to the underlying database table using an SQL update operation.
	 * 
	 * @param con
	 *            The JDBC connection.
	 * @throws fpException
	 *             Wrapped SQL Exception.
	 * @throws RemoteException
	 */
	public void update( Connection con ) throws fpException, RemoteException {
		try {
			if ( connectionFlavor == -1 ) {
				this.connectionFlavor = ConnectionFlavor.getFlavor( con );
				connectionFlavorExit();
			}
		} catch ( Exception e ) {
			dlh.reportException( dlt, e );
		}
		String update = null;

		try {
			preUpdate();
			// With rows present and the cursor at -1, this step is skipped, but the where clause
			// below indexes rows[-1] and fails.
			if ( rows != null && cursor != -1 ) {
				rows[cursor].loadRowData();
			}
			// force resort on next access
			this.orderByChanged = true;
			// FS is passed nullable=false for the SET list.
			boolean nullable = true;
			if ( connectionFlavor == ConnectionFlavor.FS ) {
				nullable = false;
			}
			update = "UPDATE "
					+ tableName
					+ " SET "
					+ ConnectionFlavor.formatSql( this.connectionFlavor, this.fields
							.formatSqlUpdate( this.connectionFlavor, nullable ) );
			// With noPrimaryKey set, no where clause is added and the statement updates every row
			// of the table.
			if ( !this.noPrimaryKey ) { // the where clause needs a primary key
				// With a selection, the current row supplies the where text. Without one, the
				// primary key fields' present values are used.
				if ( this.rows != null ) {
					update = update
							+ " where "
							+ ConnectionFlavor.formatSql( this.connectionFlavor,
									this.rows[cursor]
											.getUpdateWhereString() );
				} else {
					update = update
							+ " where "
							+ ConnectionFlavor.formatSql( this.connectionFlavor, this.primaryKey
									.formatSqlWhere( this.connectionFlavor ) );
				}
			}

			if ( this.emptyStringIsNull ) {
				// Only "=''" written with no space is replaced; for example, name='' becomes name
				// =null.
				update = fpstringformat.replace( update, "=''", " =null" );
			}
			update( con, update );
			postUpdate();
		} catch ( Exception e ) {
			dlh.reportException( dlt, e, "Update was : " + update );
			throw new fpException( this, "update", e.toString() );
		}
	}

	/**
	 * Reset the current entity.
	 */
	public void clear() {
		// rows and the cursor are kept; only the field values and newFlag are reset.
		newFlag = true;
		fields.clear();
	}

	/**
	 * @return number of rows meeting the current select statement.
	 */
	public int getCurrentSelectionCount() {
		if ( rows == null ) {
			return 0;
		}
		return rows.length;
	}

	/**
	 * What is the total number of selected rows. Note this only really applies to
	 * rows that are part of a multi-select list.
	 */
	public int getSelectedCount() {
		int retval = 0;
		if ( this.selectedRows != null ) {
			retval = selectedRows.size();
		}
		return retval;
	}

	/**
	 * Is the current row selected (only applies to multiselect)
	 */
	public boolean isCurrentRowSelected() {
		if ( this.selectedRows == null ) {
			return false;
		}
		if ( rows == null ) {
			return false;
		}
		return this.selectedRows.contains( this.rows[cursor].getPrimaryKey() );
	}

	/**
	 * Replaces the current rows with the rows selected in a multi-select list,
	 * reading each of them again from the database.
	 */
	@SuppressWarnings("unchecked")
	public void getSelectedOnly( Connection con ) throws fpException {
		int size = 0;
		if ( this.selectedRows != null ) {
			size = this.selectedRows.size();
		}
		// The result replaces rows even when it is empty. If a query fails partway, the entries
		// after the failing one stay null.
		this.rows = new EntityRow[size];
		if ( size == 0 ) {
			return;
		}
		Iterator it = this.selectedRows.iterator();
		String pk;
		for ( int i = 0; i < size; i++ ) {
			pk = (String) it.next();
			// selectedRows holds primary key strings, which are loaded back into the key fields to
			// build each where clause.
			this.primaryKey.load( pk );
			String sel = "Select * from " + this.tableName + " where "
					+ ConnectionFlavor.formatSql( this.connectionFlavor, this.primaryKey
							.formatSqlWhere( this.connectionFlavor ) );
			ResultSet rs = null;
			try {
				queryRetval qrv = query( con, sel );
				rs = qrv.rs;
				rs.last();
				// A key that no longer matches any row also ends here, with getRow() equal to 0.
				if ( rs.getRow() != 1 ) {
					throw new fpException( this, "getSelectedOnly",
							"Primary key Select [" + sel + " ] returned multiple rows ("
									+ rs.getRow() + ")" );
				}
				// After last() the cursor sits on the single row, so load reads that row.
				fields.load( rs );
				this.postLoadRS( con );
				this.rows[i] = new EntityRow( this, pk, this.primaryKey
						.formatSqlWhere( this.connectionFlavor ) );
				qrv.stmt.close();
			} catch ( SQLException e ) {
				dlh.reportException( dlt, e, "query was : " + sel );
				throw new fpException( this, "getSelectedOnly", e.toString() );
			}
		}
		// HashSet order is arbitrary; sorting gives a stable order. The cursor is not set, and
		// fields hold the last row read.
		Arrays.sort( this.rows );
	}

	public void clearSelection() {
		this.selectedRows = null; // clears the list of selected rows for
		// multi-row operations
		this.hideCheckBoxRows = null;
	}

	/**
	 * Make the record at position pos of the current selection the current
	 * entity. This will, in subclasses populate screen fields with the record's
	 * information.
	 * 
	 * @param pos
	 *            the position to make active.
	 */
	public void setCurrentPosition( int pos ) {
		// pos is not checked and must be within 0 to rows.length-1.
		cursor = pos;
		if ( this.rows[this.cursor].getOwner() == null ) { // make sure the
															// current row
															// belongs to
															// this entity
			this.rows[this.cursor].setOwner( this );
		}
		// copies the old string list
		rows[cursor].loadFields();
	}

	public void setCurrentPosition( String key ) throws fpException {
		if ( rows == null ) {
			throw new fpException( this, "setCurrentPosition",
					"No rows are currently Selected" );
		}
		// Keys are compared trimmed. A null key throws NullPointerException.
		for ( int i = 0; i < rows.length; i++ ) {
			if ( rows[i].getPrimaryKey().trim().equals( key.trim() ) ) {
				setCurrentPosition( i );
				return;
			}
		}
		throw new fpException( this, "setCurrentPosition", "Could not locate key ["
				+ key + "]" );
	}

	/**
	 * Position the selection list cursor before the first entry in the list of
	 * selected rows.
	 */
	public void beforeFirst() {
		cursor = -1;
		fields.clear();
	}

	/**
	 * Position the selection list cursor after the last entry in the list of
	 * selected rows.
	 */
	public void afterLast() {
		cursor = rows.length;
		fields.clear();
	}

	/**
	 * Move forward to the next row in the selection. If there is not another row
	 * false is returned, otherwise the next row's information is written on the
	 * subclass's display.
	 * 
	 * @return true if there is another row that was moved to
	 */
	public boolean next() {
		if ( rows == null ) {
			return false;
		}
		// At rows.length, which is also where afterLast leaves it, the cursor does not move
		// further. From -1, the next call lands on row 0.
		if ( cursor >= rows.length ) {
			return false;
		}

		cursor++;

		// After the last row, the cursor rests at rows.length, the same state afterLast produces.
		if ( cursor == rows.length ) {
			// we're at the end of this array
			fields.clear();
			return false;
		}
		// copies the old string list
		rows[cursor].loadFields();
		return true;
	}

	/**
	 * Move back to the previous row in the selection. If there is not another row
	 * false is returned, otherwise the previous row's information is written on
	 * the subclass's display.
	 * 
	 * @return true if there is another row that was moved to
	 */
	public boolean previous() {
		if ( rows == null ) {
			return false;
		}
		// From rows.length, the next call lands on the last row.
		if ( cursor < 0 ) {
			return false;
		}

		cursor--;

		if ( cursor == -1 ) {
			// we're before the start of the array
			fields.clear();
			return false;
		}
		// copies the old string list
		rows[cursor].loadFields();
		return true;
	}

	/* ----------- Mutators and Accessors for Fields */
	public void setDebug( boolean val ) {
		this.debug = val;
	}

	/**
	 * @return Which row in the selection list is the cursor pointing to.
	 */
	public int getCurrentPosition() {
		return cursor;
	}

	/* ----------- Screen Field handlers */
	/**
	 * Used to toggle the state of a selection for a multi-delete etc.
	 * 
	 * @param val
	 *            should the current row be toggled to selected or not.
	 */
	@SuppressWarnings("unchecked")
	public void setCurrentSelected( boolean val ) {
		if ( this.selectedRows == null ) {
			this.selectedRows = new HashSet();
		}
		if ( val ) {
			// Selection is keyed by primary key text, so rows sharing a key share their selected
			// state.
			this.selectedRows.add( rows[cursor].getPrimaryKey() );
		} else {
			this.selectedRows.remove( rows[cursor].getPrimaryKey() );
		}
	}

	/**
	 * Marks every row of the current selection as selected.
	 */
	@SuppressWarnings("unchecked")
	public void setAllSelected() {
		// With no rows, or an empty array, selectedRows stays null rather than becoming an empty
		// set.
		this.selectedRows = null;
		if ( rows == null ) {
			return;
		}
		for ( EntityRow er : this.rows ) {
			if ( this.selectedRows == null ) {
				this.selectedRows = new HashSet();
			}
			this.selectedRows.add( er.getPrimaryKey() );
		}
	}

	/**
	 * Is the current row's multi-select checkbox still displayed.
	 * 
	 * @param val
	 *            show or hide the multi select box.
	 */
	@SuppressWarnings("unchecked")
	public void setCurrentHideCheckbox( boolean val ) {
		if ( this.hideCheckBoxRows == null ) {
			this.hideCheckBoxRows = new HashSet();
		}
		if ( val ) {
			hideCheckBoxRows.add( rows[cursor].getPrimaryKey() );
		} else {
			hideCheckBoxRows.remove( rows[cursor].getPrimaryKey() );
		}
	}

	/**
	 * Get the selected status of a row based on it's primary key value.
	 * 
	 * @param key
	 *            The key to evaluate.
	 * @return true if the row is selected.
	 */
	public boolean getSelected( String key ) {
		if ( selectedRows == null ) {
			return false;
		}
		return selectedRows.contains( key );
	}

	/**
	 * Get the selected status of a row based on the current position in the
	 * selection.
	 * 
	 * @return true if the row is selected.
	 */
	public boolean getCurrentSelected() {
		if ( this.selectedRows == null ) {
			return false;
		}
		return this.selectedRows.contains( rows[cursor].getPrimaryKey() );
	}

	/**
	 * Is the current row's multi-select checkbox displayed.
	 * 
	 * @return show the multi select box.
	 */
	public boolean showSelectCheckBox() {
		if ( this.hideCheckBoxRows == null ) {
			return true;
		}
		return !this.hideCheckBoxRows.contains( rows[cursor].getPrimaryKey() );
	}

	public field getField( String name ) throws fpException {
		return fields.getfield( name );
	}

	public field getField( int index ) throws fpException {
		return fields.getfield( index );
	}

	public fieldlist getFields() {
		return this.fields;
	}

	public void load( fieldlist fl ) {
		this.fields.load( fl );
	}

	public fieldlist getViewFields() {
		return this.viewFields;
	}

	public fieldlist getDownloadFields() {
		if ( downloadFields == null ) {
			return this.fields;
		}
		return this.downloadFields;
	}

	public field getViewField( String name ) throws fpException {
		return this.viewFields.getfield( name );
	}

	public field getViewField( int index ) throws fpException {
		return this.viewFields.getfield( index );
	}

	public void setDisplayOnly() {
		setDisplayOnly( true );
	}

	public void setDisplayOnly( boolean bool ) {
		field[] fieldArray = fields.getfields();
		for ( int i = 0; i < fieldArray.length; i++ )
			fieldArray[i].getfieldinfo().setdisplayonly( bool );
	}

	/* ----------- Sort and Order By routines */

	public void reSort( String[] columns, boolean ascending ) {
		orderByColumns = columns;
		this.ascending = ascending;
		this.orderByChanged = true;
		if ( rows != null ) {
			Arrays.sort( rows );
		}
	}

	public void sort( String[] sa ) {
		// if sa is not a subset of the sort fields, then asc=true
		// else asc= !asc

		if ( this.orderByColumns != null ) {
			// dups counts the requested columns already present in the current order.
			int dups = 0;
			for ( int i = 0; i < sa.length; i++ ) {
				for ( int j = 0; j < this.orderByColumns.length; j++ ) {
					if ( sa[i].equals( this.orderByColumns[j] ) ) {
						dups++;
						break;
					}
				}
			}
			String[] nobc = new String[sa.length + this.orderByColumns.length
					- dups];

			for ( int i = 0; i < sa.length; i++ ) {
				nobc[i] = sa[i];
			}
			if ( this.orderByColumns.length > dups ) { // probably sorting on
														// several columns ...
														// combine them
				int pos = sa.length;
				for ( int i = 0; i < this.orderByColumns.length; i++ ) {
					boolean use = true;
					for ( int j = 0; j < sa.length; j++ ) {
						if ( sa[j].equals( this.orderByColumns[i] ) ) {
							use = false;
							break;
						}
					}
					if ( use ) {
						nobc[pos] = this.orderByColumns[i];
						pos++;
					}
					if ( pos == nobc.length ) {
						break;
					}
				}
			}
			// Example with current order {b,c}. Asking for {a} gives {a,b,c} ascending. Asking for
			// {b} gives {b,c} and toggles the direction. Asking for {c} gives {c,b} ascending.
			if ( nobc.length == this.orderByColumns.length ) {
				int i;
				for ( i = 0; i < nobc.length; i++ ) {
					if ( nobc[i].equals( this.orderByColumns[i] ) ) {
						continue;
					}
					break;
				}
				if ( i == nobc.length ) {
					this.ascending = !this.ascending;
				} else {
					this.ascending = true;
				}

			} else {
				this.ascending = true;
			}
			this.orderByColumns = nobc;
		} else {
			this.orderByColumns = sa;
			this.ascending = true;
		}
		this.orderByChanged = true;
		if ( rows != null ) {
			Arrays.sort( rows );
		}
	}

	public String[] getOrderBy() {
		if ( this.orderByColumns == null ) {
			return this.primaryKey.getFieldNames(); // if not field are specified
			// return primary key order
		}
		return this.orderByColumns;
	}

	public int[] getOrderByIndexes() {
		if ( this.orderByChanged ) { // This is a flag that indicates that the
			// order by related variables need to be
			// rebuilt.
			rebuildOrderByInfo();
		}
		return this.orderByIndexes;
	}

	public int[] getOrderByLengths() {
		if ( this.orderByChanged ) {
			rebuildOrderByInfo();
		}
		return this.orderByLengths;
	}

	public void setOrderByColumns( fieldlist flst ) {
		setOrderByColumns( flst.getfields() );
	}

	public void setOrderByColumns( field[] cols ) {
		this.orderByColumns = new String[cols.length];
		for ( int i = 0; i < cols.length; i++ ) {
			this.orderByColumns[i] = cols[i].getfieldinfo().getname();
		}
		this.orderByChanged = true;
	}

	public void setOrderByColumns( String[] cols ) {
		this.orderByColumns = cols;
		this.orderByChanged = true;
	}

	public void clearOrderByColumns() {
		this.orderByColumns = null;
		this.orderByChanged = true;
	}

	public boolean[] getFormatSorts() {
		// This array is not refreshed here. After a change, call getOrderByIndexes or
		// getOrderByLengths first, or it stays null or stale.
		return this.orderByFormat;
	}

	public boolean getAscending() {
		return this.ascending;
	}

	/**
	 * Recalculates the index, length and format flag of each order by field.
	 */
	private void rebuildOrderByInfo() {
		String[] flds = this.getOrderBy();
		this.orderByIndexes = new int[flds.length];
		this.orderByLengths = new int[flds.length];
		this.orderByFormat = new boolean[flds.length];
		try {
			for ( int i = 0; i < flds.length; i++ ) {
				// $$SELECTED$$ is not a field; it gets index -1 and length 1, and its format flag
				// stays false.
				if ( flds[i].equals( "$$SELECTED$$" ) ) {
					this.orderByIndexes[i] = -1;
					this.orderByLengths[i] = 1;
				} else {
					this.orderByIndexes[i] = this.fields.getFieldIndex( flds[i] );
					fieldinfo fi = this.fields.getfield( this.orderByIndexes[i] )
							.getfieldinfo();
					this.orderByLengths[i] = fi.getlength();
					this.orderByFormat[i] = fi.getSortOnFormat();
				}
			}
			// Only a complete rebuild clears the flag, so a failure is retried on the next call.
			this.orderByChanged = false;

		} catch ( fpException e ) {
			this.dlh.reportException( dlt, e );
			// orderByFormat is not reset and keeps the partly filled array.
			this.orderByIndexes = new int[0];
			this.orderByLengths = new int[0];
		}
	}

	/* ----------- Misc public routines */

	/**
	 * Return the result set rows.
	 * 
	 * @return the rows belonging to this result set of this entity.
	 */
	public EntityRow[] getRows() {
		return rows;
	}

	/**
	 * @param nrow
	 *            array of entity rows, copied into this entity
	 */
	public void setRows( EntityRow[] nrow ) {
		EntityRow[] xrow = new EntityRow[nrow.length];
		for ( int i = 0; i < xrow.length; i++ ) {
			try {
				// Rows are cloned before setOwner, so the rows passed in keep their own owner.
				xrow[i] = (EntityRow) nrow[i].clone();
			} catch ( CloneNotSupportedException cnse ) {
				cnse.printStackTrace();
				dlh.reportException( dlt, cnse );
			}
			xrow[i].setOwner( this );
		}
		this.rows = xrow;
	}

	/**
	 * Generates a complete dump of all selected rows to the debug log handle.
	 */
	public void debug() {
		if ( rows == null ) {
			dlh.writeLog( -1, dlt, " Debug() -> no rows Selected" );
			return;
		}
		// This walks the cursor through every row, and it ends on the last row with fields holding
		// that row.
		for ( int i = 0; i < rows.length; i++ ) {
			setCurrentPosition( i );
			dlh.writeLog( -1, dlt, " Debug() -> Row " + i );
			for ( int j = 0; j < fields.fieldCount(); j++ ) {
				dlh.writeLog( -1, dlt, " Debug() -> "
						+ fields.getfield( j ).getname() + " value="
						+ fields.getfield( j ).toString() );
			}
		}
	}

	public void setNewFlag( boolean nw ) {
		this.newFlag = nw;
	}

	public boolean getNewFLag() {
		return newFlag;
	}

	/* ----------- EVENT TRIGGERS */

	/**
	 * To Override if the SQL result set needs any processing after fields are
	 * populated.
	 * 
	 * @param con
	 * @throws fpException
	 */
	protected void postLoadRS( Connection con ) throws fpException {
	}

	/**
	 * Called by read, the point of this method is to allow sub classes to
	 * initialize or clear values prior to a SQL Select Operation.
	 */
	protected void preRead() throws fpException {
	}

	/**
	 * Called by select, one of possibly several related methods in this class,
	 * their point is to allow sub classes to initialize or clear values prior to
	 * a SQL Select Operation.
	 */
	protected void preSelect() throws fpException {
	}

	/**
	 * Called before sqlQuery
	 * 
	 * @throws fpException
	 */
	protected void preQuery() throws fpException {
	}

	/**
	 * Called from sqlQuery, allowing the sql query string to be changed to
	 * accommodate special needs of a subclass of entity.
	 * 
	 * @param qString
	 *            the value of the query string
	 * @return an alternative query string
	 */
	protected String queryStringExit( Connection con, String qString )
			throws fpException {
		return qString;
	}

	/**
	 * Called after the rows of a select have been loaded and the first row
	 * has been made current.
	 */
	protected void postSelect() throws fpException {
	}

	/**
	 * Called just before insert to create a insert statement to give subclass an
	 * opportunity to change values of fields and so forth on the basis of special
	 * conditions
	 */
	protected void preInsert() throws fpException {
	}

	/**
	 * Called after an insert, once sequence fields have been loaded.
	 */
	protected void postInsert() throws fpException {
	}

	/**
	 * Called just before an update statement is built.
	 */
	protected void preUpdate() throws fpException {
	}

	/**
	 * Called at the end of an update operation
	 */
	protected void updateExit( Connection con ) throws fpException {
	}

	protected void postUpdate() throws fpException {
	}

	protected void preDelete() throws fpException {
	}

	protected boolean selectExit() throws fpException {
		return true;
	}

	/**
	 * Your last chance to stop a record from being returned.
	 * 
	 * @param con
	 * @return false to leave the record out of the selection
	 * @throws fpException
	 */
	protected boolean selectExit( Connection con ) throws fpException {
		return true;
	}

	/**
	 * If the trimmed insert or update data is an empty string, set the value of
	 * the field to null before committing to SQL. By default this value is set to
	 * false.
	 */
	public boolean getEmptyStringIsNull() {
		return emptyStringIsNull;
	}

	/**
	 * If the trimmed insert or update data is an empty string, set the value of
	 * the field to null before committing to SQL. By default this value is set to
	 * false
	 * 
	 * @param emptyStringIsNull
	 */
	public void setEmptyStringIsNull( boolean emptyStringIsNull ) {
		this.emptyStringIsNull = emptyStringIsNull;
	}

	/**
	 * Called just after the connectionFlavor member is initialized but just prior
	 * to the execution of the first derived SQL command.
	 */
	public void connectionFlavorExit() {
	}

	/**
	 * A configuration option regarding behvaior of a jdbc read command when the
	 * select returns multiple rows for what should be a primary key field list.
	 * 
	 * @return true to raise an exception when multiple rows are selected or false
	 *         to allow the multi-value read to return the first row.
	 */
	public boolean getStrictCountsOnRead() {
		return strictCountsOnRead;
	}

	/**
	 * Sets where the read method is to raise an exception when it returns
	 * multiple rows for a single key field list.
	 * 
	 * @param strictCountsOnRead
	 */
	public void setStrictCountsOnRead( boolean strictCountsOnRead ) {
		this.strictCountsOnRead = strictCountsOnRead;
	}

	public void useAndString( boolean and ) {
		AND_OR = "AND";
	}

	public void useOrString( boolean orStr ) {
		AND_OR = "OR";
	}

	// For like statements
	public void useLikeAndString( boolean and ) {
		LIKE_AND_OR = "AND";
	}

	public void useLikeOrString( boolean orStr ) {
		LIKE_AND_OR = "OR";
	}

	/**
	 * Constructs the select clause of a JDBC statement. A subclass can override
	 * this to alter the statement prior to query execution.
	 * 
	 * @return The select part of a JDBC statement.
	 */
	public String buildSelect() {
		String retval = null;
		// Only -1 disables the limit, and 0 yields no rows. On MSSQL the limit goes here as TOP;
		// elsewhere buildLimit adds LIMIT. A flavor still at -1 takes the LIMIT path.
		if ( this.limit != -1
				&& this.connectionFlavor == ConnectionFlavor.MSSQL ) {
			retval = "Select TOP " + this.limit + " " + this.selectFields
					+ " from " + tableName;
		} else {
			retval = "Select " + this.selectFields + " from " + tableName;
		}
		return retval;
	}

	/**
	 * Sets the command executed selects.
	 * 
	 * @param whereFieldNames
	 *            incoming where field names
	 * @param whereFieldValues
	 *            incoming where field values
	 * @param whereFieldOperators
	 *            incoming where field operators
	 */
	public void setSelectWheres( String[] whereFieldNames,
			String[] whereFieldValues, String[] whereFieldOperators ) {
		selectWhereFieldNames = whereFieldNames;
		selectWhereFieldValues = whereFieldValues;
		selectWhereFieldOperators = whereFieldOperators;
	}

	/**
	 * Builds the wheres clause for a select statement, using param names of field
	 * to find datatype associated with field.
	 * 
	 * @param whereFieldNames
	 *            The where field names corrisponding to a statement that looks
	 *            like:
	 *            <code>[select * from table where] whereFieldnames[0] = whereFieldValues[0]</code>.
	 * @param whereFieldValues
	 *            Values corrisponding to fields being evaluated in a where
	 *            statement.
	 * @param whereFieldOperators
	 *            Operators to use in an sql statement.
	 * @return A wheres clause for the statement's specified fields and values.
	 */
	public String buildWhere( String[] whereFieldNames,
			String[] whereFieldValues, String[] whereFieldOperators ) {
		StringBuffer sb = new StringBuffer();
		// defaultWhereClause is not parenthesised. With default "active = 1", AND_OR set to OR and
		// a = 1, the result is " where active = 1 OR a = 1".
		sb.append( " where " );
		boolean useAnd = false;
		String operator = equalOperator;
		if ( this.defaultWhereClause != null
				&& this.defaultWhereClause.length() > 0 ) {
			useAnd = true;
			sb.append( this.defaultWhereClause );
		}

		for ( int i = 0; whereFieldNames != null && i < whereFieldNames.length; i++ ) {
			try {
				field wrkf = this.fields.getfield( whereFieldNames[i] );
				// The where value is loaded into the entity's own field to format it, which
				// overwrites that field's current value.
				wrkf.load( whereFieldValues[i] );

				// The connector is written only after the field lookup succeeds, so a skipped
				// unknown field leaves no dangling AND or OR.
				if ( useAnd ) {
					sb.append( " " + AND_OR + " " );
				} else {
					useAnd = true;
				}
				if ( whereFieldOperators != null ) {
					operator = getWhereFieldOperator( whereFieldOperators[i] );
				}
				String preEscape = "";
				String postEscape = "";
				if ( wrkf.getfieldinfo().getSqlEscapeColumnName() ) {
					preEscape = ConnectionFlavor
							.getLeadingEscapeChar( this.connectionFlavor ); 
					postEscape = ConnectionFlavor
							.getTrailingEscapeChar( this.connectionFlavor );
				}
				// The operator constants carry their own spaces, for example "a = 'x'".
				sb.append( preEscape + whereFieldNames[i] + postEscape + operator
						+ ConnectionFlavor.formatSql( this.connectionFlavor, wrkf
								.formatSql() ) );
			} catch ( fpException e ) {
				this.dlh.writeLog( -3, dlt, "Tried to use undefined Where field ["
						+ whereFieldNames[i]
						+ "] in select method of "
						+ this.getClass().getName() );
			}
		}
		return sb.toString();
	}

	/**
	 * Remembers the like fields and values for filtering after the select if
	 * the current entity has encrypted fields and one of the specified like
	 * fields is encrypted.
	 * 
	 * @param likeFieldNames
	 *            current list of like fieldnames.
	 * @param likeValues
	 *            current list of like values
	 * @return true if an encrypted like field was found, otherwise false.
	 */
	public boolean buildEncLike( String[] likeFieldNames, String[] likeValues )
			throws fpException {
		if ( this.hasEncryptedFields ) {
			for ( int i = 0; i < likeFieldNames.length; i++ ) {
				// An unknown like field raises fpException out of this method, whereas buildLike
				// logs it and skips it.
				fieldinfo fi = this.fields.getfield( likeFieldNames[i] )
						.getfieldinfo();
				if ( fi.getEncrypted() ) {
					// The whole arrays are kept, not only the encrypted entry.
					this.encLikeFields = likeFieldNames;
					this.encLikeVals = likeValues;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Build Like clause, each like value is broken up into space delim words
	 * and wild cards are added before and after each word.
	 * 
	 * @param likeFieldNames
	 *            The wild card fields.
	 * @param likeValues
	 *            the criteria for each field
	 * @return An sql fragment describing a range of field wild card statements
	 */
	public String buildLike( Connection con, String[] likeFieldNames,
			String[] likeValues, boolean whereInserted ) throws fpException {
		StringBuffer sb = new StringBuffer();
		fieldinfo fi;
		boolean useParen = false;
		boolean likeInit = false;
		boolean firstField = true; 
		for ( int i = 0; i < likeFieldNames.length; i++ ) {
			try {
				fi = this.fields.getfield( likeFieldNames[i] ).getfieldinfo();
			} catch ( fpException fpe ) {
				this.dlh.writeLog( -3, this.dlt,
						"Build like field look error [" + likeFieldNames[i] + "]"
								+ fpstringformat.getStackTrace( fpe ) );
				// Here and in the switch below, continue skips the whole field, not just the
				// switch.
				continue;
			}
			// The column types decide how each field is compared
			if ( this.sqlTypes == null ) {
				// Column types are fetched lazily, once per entity, on the first like clause.
				initializeSqlTypes( con );
			}
			int SQLType = this.sqlTypes[this.fields.getFieldIndex( fi.getname() )];
			if ( SQLType == java.sql.Types.TIME
				|| SQLType == java.sql.Types.BIT ) {
				continue;
			}
			// The paren is opened at the first usable field. A field skipped later by the switch
			// therefore leaves it open with nothing written, which the check at the end handles.
			if ( !likeInit ) {
				likeInit = true;
				if ( !whereInserted ) {
					sb.append( " where (" );
					useParen = true;
					whereInserted = true;
				} else {
					sb.append( " AND ( " );
					useParen = true;
				}
			}
			
			StringBuffer fieldfmt = new StringBuffer();
			boolean ft_date = false;
			boolean numberEquals = false;
			
			// escape characters around the column name where required
			String preEscape = "";
			String postEscape = "";
			if ( fi.getSqlEscapeColumnName() ) {
				preEscape = ConnectionFlavor
						.getLeadingEscapeChar( this.connectionFlavor );
				postEscape = ConnectionFlavor
						.getTrailingEscapeChar( this.connectionFlavor );
			}
			
			// Type dependent conversion of the column
			switch ( fi.getfieldtype() ) {
				case fieldinfo.FT_NUMBER:
					if ( this.connectionFlavor == ConnectionFlavor.FS ) {
						continue;
					}
					// Numeric columns are compared with =, so only tokens accepted by
					// fpnumberformat.checkformat are used.
					if ( connectionFlavor == ConnectionFlavor.POSTGRES ) { 
						// compare by equality with numeric tokens
						numberEquals = true;

						fieldfmt.append( preEscape + fi.getname().trim() + postEscape ); 

					} else {
						fieldfmt.append( "CAST (" + preEscape + fi.getname().trim() + postEscape
									+ " AS CHAR)" ); 
					}
					break;
				case fieldinfo.FT_DATE:
					if ( this.connectionFlavor == ConnectionFlavor.FS ) {
						continue;
					} else {
						ft_date = true;
						boolean done = false; 
						switch ( SQLType ) {
							case java.sql.Types.DATE:
									// A date column is cast to text for pattern matching: VARCHAR
									// on POSTGRES and MSSQL, TIMESTAMP on other flavors.
									switch ( this.connectionFlavor ) {
										case ConnectionFlavor.POSTGRES:
										case ConnectionFlavor.MSSQL:
											fieldfmt.append( "CAST (" + preEscape + fi.getname().trim() + postEscape
													+ " AS VARCHAR)" );	
											done = true;
											break;							
										default:
											fieldfmt.append( "CAST (" + preEscape + fi.getname().trim() + postEscape
													+ " AS TIMESTAMP)" );
											done = true;
											break;
									}
							break;
							default:
							break;
						}
						if ( done ) {
							break;
						}
					} 
					// falls through when the column is not a date
				default:
						// A length above 0 wraps the column in LOWER so matching ignores case. A
						// date field whose column is not a DATE also lands here, still with
						// ft_date set.
						if ( fi.getlength() > 0 ) {
							fieldfmt.append( "LOWER(" + preEscape + fi.getname().trim() + postEscape + ")" ); 
						} else {
							fieldfmt.append( preEscape + fi.getname().trim() + postEscape); 
						}
						break;
				case fieldinfo.FT_SQLTIMESTAMP: 
					// Outside POSTGRES, timestamp fields are left out of the like clause.
					if ( connectionFlavor != ConnectionFlavor.POSTGRES ) {
						continue;
					}
					ft_date = true;
					fieldfmt.append( "CAST (" + preEscape + fi.getname().trim() + postEscape
								+ " AS VARCHAR)" ); 
					break;
				}
			
			String fieldfmtText = fieldfmt.toString();
			
			
			// Tokens of one field are joined by LIKE_AND_OR and fields are joined by OR. With
			// LIKE_AND_OR set to AND, name "ann lee" and city "oslo" give (name~ann AND name~lee)
			// OR city~oslo, since AND binds tighter.
			String[] tokens = fpstringformat.tokenizeSearchTerms( likeValues[i] );
			int tokcnt = tokens.length;

			if ( tokcnt != 0 ) {
				for ( int j = 0; j < tokcnt; j++ ) {
					String tok = tokens[j];
					
					if ( numberEquals && !(fpnumberformat.checkformat( tok.trim(), 20, 20 ))) {
						continue; // only numeric tokens can be compared by equality
					}
					if ( !firstField ) {
						// tokens of one field are joined by LIKE_AND_OR,
						// fields are joined by OR
						if ( j != 0 ) {
							sb.append( " " + this.LIKE_AND_OR + " " );
						} else {
							sb.append( " OR " );
						}
					}
					firstField = false; // Identifies that some text can start
										// getting injected into the statement.
							
					// Dates are searched with '-' separators
					if (ft_date) {
						// For example, 12/31 becomes 12-31.
						tok = tok.replace( '/', '-' );
					} 
					tok = ConnectionFlavor.formatSql(
							this.connectionFlavor, fpstringformat
									.formatSql( tok, false ) );
					
					if ( numberEquals ) { 
						sb.append( fieldfmtText + " = "
								+ tok );
					} else {
						sb.append( fieldfmtText + " like LOWER('%" + tok + "%') " );
					}
				}
			} else {
				// empty search value
				if ( !firstField ) {
					sb.append( " OR " );
				} else {
					firstField = false; // Identifies that some text can start
										// getting injected into the statement.
				}
				// A pattern with no wildcard matches only empty strings, so a blank search value
				// limits the field to empty values.
				sb.append( fieldfmtText + " like LOWER('') " );
			}

		}
		if ( useParen ) {
			// The "where (" or "AND (" already written is discarded along with everything else.
			if ( firstField ) {
				// no condition was written, so no like clause is added
				return "";
			}
			sb.append( ")" );
		}
		return sb.toString();
	}

	/**
	 * Build orderBy clause
	 * 
	 * @param orderBy
	 *            Fields user to build the order by string
	 * @return An sql fragment describing the order by clause.
	 */
	public String buildOrderBy( String[] orderBy ) {
		StringBuffer sb = new StringBuffer();
		// No direction is written, and an empty array yields an empty string.
		for ( int i = 0; i < orderBy.length; i++ ) {
			if ( i == 0 ) {
				sb.append( " order by " );
			} else {
				sb.append( "," );
			}
			sb.append( orderBy[i] );
		}
		return sb.toString();
	}

	/**
	 * Build the limit clause based on the value of the limit member.
	 * 
	 * @return An sql fragment indicating how many rows should be returned by a
	 *         select.
	 */
	public String buildLimit() {
		String retval = "";
		if ( this.limit != -1
				&& this.connectionFlavor != ConnectionFlavor.MSSQL ) {
			retval = " LIMIT " + this.limit; 
		}
		return retval;
	}

	/**
	 * Get the query fragment that represents how sql statements should
	 * terminate. All connection types except flavor 4 use a semi-colon.
	 * 
	 * @return A SQL fragment representing end of statement notification.
	 */
	public String getSemi() {
		String retval = "";
		if ( this.connectionFlavor != ConnectionFlavor.FS ) {
			retval = ";";
		}
		return retval;
	}

	public boolean isFieldChanged( String fldName ) throws fpException {
		return this.rows[this.cursor].isFieldChanged( fldName );

	}
	
	public boolean isRowChanged() throws fpException {
		field f[] = this.fields.getfields();
		for (int i=0;i<f.length;i++) {
			if (this.isFieldChanged( f[i].getname() )) {
				return true;
			}
		}
		return false;

	}

	public String getFieldOriginalVal( String fldName ) throws fpException {
		return this.rows[this.cursor].getFieldOriginalVal( fldName );
	}

	public void setOrginalValueToCurrentValue( String fldName )
			throws fpException {
		this.rows[this.cursor].setOrginalValueToCurrentValue( fldName );
	}

	public String buildQuery( Connection con, String[] selectWhereFieldNames,
			String[] selectWhereFieldValues, String[] selectWhereFieldOperators,
			String[] onlyLikeFieldNames, String[] onlyLikeValues, String[] orderBy )
			throws fpException {
		// This mirrors select but only returns the text. It skips preSelect, customWhere and desc,
		// and always orders in SQL. It still stores the where arrays, resets the encrypted like
		// state and loads where values into fields.
		try {
			if ( connectionFlavor == -1 ) {
				this.connectionFlavor = ConnectionFlavor.getFlavor( con );
				connectionFlavorExit();
			}
		} catch ( Exception e ) {
			this.dlh.reportException( dlt, e );
		}
		if ( debug ) {
			paramDebug( selectWhereFieldNames, selectWhereFieldValues,
					selectWhereFieldOperators, orderBy, onlyLikeFieldNames,
					onlyLikeValues );
		}
		StringBuffer sb = new StringBuffer();
		this.setSelectWheres( selectWhereFieldNames, selectWhereFieldValues,
				selectWhereFieldOperators );
		// select section create select string
		sb.append( this.buildSelect() );
		boolean whereInserted = false;
		// where section
		if ( ( this.selectWhereFieldNames != null && this.selectWhereFieldNames.length > 0 )
				|| ( ( this.defaultWhereClause != null && this.defaultWhereClause
						.length() > 0 ) ) ) {
			whereInserted = true;
			sb.append( this.buildWhere( selectWhereFieldNames,
					selectWhereFieldValues, selectWhereFieldOperators ) );
		}

		encLikeFields = null;
		encLikeVals = null;
		// like clauses on encrypted fields are checked after the select
		if ( onlyLikeFieldNames != null ) {
			if ( buildEncLike( onlyLikeFieldNames, onlyLikeValues ) ) {
				onlyLikeFieldNames = null;
			}
		}
		if ( onlyLikeFieldNames != null ) {
			sb
					.append( this.buildLike( con, onlyLikeFieldNames,
							onlyLikeValues, whereInserted ) );
		}
		if ( orderBy != null ) {
			sb.append( this.buildOrderBy( orderBy ) );
		}
		sb.append( this.buildLimit() );
		sb.append( this.getSemi() );
		return sb.toString();
	}

	private void paramDebug( String[] selectWhereFieldNames,
			String[] selectWhereFieldValues, String[] selectWhereFieldOperators,
			String[] orderBy, String[] onlyLikeFieldNames, String[] onlyLikeValues ) {
		this.debugArray( "Where Field Names", selectWhereFieldNames );
		this.debugArray( "Where Field Values", selectWhereFieldValues );
		this.debugArray( "Where Field Operators", selectWhereFieldOperators );
		this.debugArray( "Order By", orderBy );
		this.debugArray( "Like Fields", onlyLikeFieldNames );
		this.debugArray( "Like Values", onlyLikeValues );
	}

	/**
	 * Attach a DebugLogHandle used inside of this class.
	 */
	@Override
	public void setDebugLogHandle( DebugLogHandle dlh ) {
		this.dlh = dlh;
	}

	/**
	 * Attach a DebugLogToken used inside of this class.
	 */
	@Override
	public void setDebugLogToken( DebugLogToken dlt ) {
		this.dlt = dlt;
	}

	/**
	 * @return The debugging events this class supports.
	 */
	@Override
	public String[] getDebugLogEventNames() {
		return dlEvents;
	}

	/**
	 * Set the display mode for all date fields (fdate) with days in their
	 * format to use a calendar popup for selecting dates.
	 * 
	 * @param val
	 */
	public void setCalendarPopup( boolean val ) {
		field[] fieldArray = fields.getfields();
		for ( int i = 0; i < fieldArray.length; i++ ) {
			if ( fieldArray[i] instanceof fdate
					&& fpdateformat
							.hasDays( fieldArray[i].getfieldinfo().getFormat() ) ) {
				fieldArray[i].getfieldinfo().setCalendarPopup( true );
			}
		}
	}

	/**
	 * Set the display mode for all date fields (fdate) with days in their
	 * format to use a relative date assistant for populating date values.
	 * 
	 * @param val
	 */
	public void setRelativeDateAssistantPopup( boolean val ) {
		field[] fieldArray = fields.getfields();
		for ( int i = 0; i < fieldArray.length; i++ ) {
			if ( fieldArray[i] instanceof fdate
					&& fpdateformat
							.hasDays( fieldArray[i].getfieldinfo().getFormat() ) ) {
				fieldArray[i].getfieldinfo().setRelativeDateAssistantPopup( true );
			}
		}
	}

	/* Getter Setter Methods */

	public boolean isNoPrimaryKey() {
		return noPrimaryKey;
	}

	public void setNoPrimaryKey( boolean b ) {
		this.noPrimaryKey = b;
	}

	/**
	 * Note if you call select, read or any method that causes a call to
	 * <code>select</code> this value is reset.
	 * 
	 * @param b
	 */
	public void setAscending( boolean b ) {
		this.ascending = b;
	}

	public boolean isOrderByChanged() {
		return this.orderByChanged;
	}

	/**
	 * More often then not you will not be using this method as this value is set
	 * each time a method in this class calls select.
	 * 
	 * @param orderByChanged
	 */
	public void setOrderByChanged( boolean orderByChanged ) {
		this.orderByChanged = orderByChanged;
	}

	/**
	 * @return A static representation of the underlying connection type.
	 * @see ConnectionFlavor
	 */
	public int getConnectionFlavor() {
		return connectionFlavor;
	}

	/**
	 * Sets the underlying connection type. Otherwise it is determined from the
	 * connection the first time a method requiring one is called.
	 * 
	 * @param connectionFlavor
	 * @see ConnectionFlavor
	 */
	public void setConnectionFlavor( int connectionFlavor ) {
		this.connectionFlavor = connectionFlavor;
	}

	public void appendToViewFields( field appendee ) {
		// calling setViewFields after appendToViewFields replaces the appended field
		if (fields == this.viewFields) {
			// Copy first so that the append does not also add the field to fields.
			viewFields = new fieldlist( fields.getfields() );
		}
		// searchFields gets its own fieldlist built before the append.
		if (this.searchFields==null || this.searchFields==this.viewFields) {
			this.searchFields = new fieldlist( viewFields.getfields()); 
		}
		
		this.viewFields.append( appendee );
	}

	public String getQueryString() {
		return queryString;
	}

	public String getUpdateString() {
		return updateString;
	}

	public void load( Entity otherEnt ) {
		this.fields.load( otherEnt.getFields() );
	}

	public void setFormatSqlDateWithDash( boolean val ) {
		field[] flds = this.fields.getfields();
		for ( int i = 0; i < flds.length; i++ ) {
			if ( flds[i] instanceof fdate ) {
				flds[i].getfieldinfo().setFormatSqlDateWithDash( val );
			}
		}
	}
	
	@Override
	public DebugLogHandle getDebugLogHandle() {
		return this.dlh;
	}

	public DebugLogToken getDebugLogToken() {
		return this.dlt;
	}

	/**
	 * Imports a CSV file into the in memory structure.
	 * 
	 * @param iStream
	 * @param headerRow
	 *            does the CSV file have a header Row that describes fields. If
	 *            true, this row is ignored.
	 * @return number of lines in file
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	public int importCSV( InputStream iStream, boolean headerRow )
			throws IOException {
		// No charset is given, so the platform default decodes the stream.
		BufferedReader reader = new BufferedReader( new InputStreamReader( iStream ) );
		String line = null;
		boolean first = true;
		int lineCnt = 0;
		ArrayList lines = new ArrayList();
		while ( ( line = reader.readLine() ) != null ) {
			// Only the very first line can be skipped as a header. Blank lines still become rows.
			if ( first ) {
				first = false;
				if ( headerRow ) {
					continue;
				}
			}
			lineCnt++;
			lines.add( line );
		}
		reader.close();
		// The count excludes the header; a 101-line file with a header yields 100 rows. The cursor
		// is not set, and fields hold the last line.
		this.rows = new EntityRow[lineCnt];
		for ( int i = 0; i < lineCnt; i++ ) {
			line = (String) lines.get( i );

			// Each line is loaded into fields, and its row is then built from that state.
			this.fields.loadCommaDelimited( line );
			this.rows[i] = new EntityRow( this, this.primaryKey.toStringx(),
					this.primaryKey.formatSqlWhere( this.connectionFlavor ) );
		}
		return lineCnt;
	}

	public String getSelectFields() {
		return selectFields;
	}

	public void setSelectFields( String selectFields ) {
		this.selectFields = selectFields;
	}

	public String getDefaultWhereClause() {
		return defaultWhereClause;
	}

	public void setDefaultWhereClause( String defaultWhereClause ) {
		this.defaultWhereClause = defaultWhereClause;
	}
	

	private String getWhereFieldOperator( String whereFieldOperator ) {
		String operator = equalOperator;
		// The match is exact apart from case, so "GE" and " >= " both give greater-or-equal. ">="
		// written without spaces matches nothing and falls back to equal.
		if ( whereFieldOperator != null ) {
			if ( whereFieldOperator.equalsIgnoreCase( "eq" ) || whereFieldOperator.equalsIgnoreCase( equalOperator ) ) {
				operator = equalOperator;
			} else if ( whereFieldOperator.equalsIgnoreCase( "ne" ) || whereFieldOperator.equalsIgnoreCase( notEqualOperator ) ) {
				operator = notEqualOperator;
			} else if ( whereFieldOperator.equalsIgnoreCase( "lt" ) || whereFieldOperator.equalsIgnoreCase( lessThanOperator ) ) {
				operator = lessThanOperator;
			} else if ( whereFieldOperator.equalsIgnoreCase( "gt" )  || whereFieldOperator.equalsIgnoreCase( greaterThanOperator ) ) {
				operator = greaterThanOperator;
			} else if ( whereFieldOperator.equalsIgnoreCase( "ge" )  || whereFieldOperator.equalsIgnoreCase( greaterThanOrEqualOperator ) ) {
				operator = greaterThanOrEqualOperator;
			} else if ( whereFieldOperator.equalsIgnoreCase( "le" ) || whereFieldOperator.equalsIgnoreCase( lessThanOrEqualOperator ) ) {
				operator = lessThanOrEqualOperator;
			} else if ( whereFieldOperator.equalsIgnoreCase( "like" )|| whereFieldOperator.equalsIgnoreCase( likeOperator ) ) {
				operator = likeOperator;
			} else {
				operator = equalOperator;
			}
		} else {
			operator = equalOperator;
		}
		return operator;
	}

	public void setTableName( String tableName ) {
		this.tableName = tableName;
	}

	public boolean isUseDatabaseToOrderBy() {
		return this.useDatabaseToOrderBy;
	}

	public void setUseDatabaseToOrderBy( boolean useDatabaseToOrderBy ) {
		this.useDatabaseToOrderBy = useDatabaseToOrderBy;
	}

	public static boolean isEntityMismatchesFound() {
		return entityMismatchesFound;
	}

	public static Map<String, EntityMatchData> getEntityVerification() {
		// This is the same live map that sqlQuery locks when it writes; it is not a copy.
		return entityVerification;
	}

	/**
	 * Shuffles the rows of the current selection into a random order.
	 */
	public void randomizeSelectedRowOrder() {
		if ( rows == null ) {
			return;
		}
		// The seed is the current time in milliseconds.
		Random rnd = new Random( new Date().getTime() );
		// Neither the cursor nor fields are changed, so the current position may now name a
		// different row.
		for ( int i = 0; i < rows.length; i++ ) {
			int newLoc = rnd.nextInt( rows.length );
			EntityRow tmp = rows[newLoc];
			rows[newLoc] = rows[i];
			rows[i] = tmp;
		}
	}

	/**
	 * Similar to insert on a db table except that the row is stored in memory and
	 * made the current row. The rows array is then updated to include the new
	 * row.
	 */
	public void makeNewRowInMemory() {
		// The new row takes its key from the current primary key fields and gets a null update
		// where string. newFlag is left unchanged.
		EntityRow newRow = new EntityRow( this, this.getPrimaryKey(), null );
		if ( rows != null ) {
			EntityRow replaceRows[] = new EntityRow[rows.length + 1];
			for ( int i = 0; i < rows.length; i++ ) {
				replaceRows[i] = rows[i];
			}
			replaceRows[rows.length] = newRow;
			rows = replaceRows;
			setCurrentPosition( rows.length - 1 );
		} else {
			rows = new EntityRow[] { newRow };
			setCurrentPosition( 0 );
		}
	}

	/**
	 * Query results are kept in a cache for the number of specified seconds. Set
	 * to -1 (default value) for queries to not be cached.
	 * 
	 * @see #setQueryCacheSeconds(int)
	 */
	public int getQueryCacheSeconds() {
		return queryCacheSeconds;
	}

	/**
	 * Sets how many seconds query results are cached and sets up the caching
	 * for this entity.
	 * 
	 * @param queryCacheSeconds
	 */
	public void setQueryCacheSeconds( int queryCacheSeconds ) {
		this.queryCacheSeconds = queryCacheSeconds;
		CachedEntityQueryResultCollection.setupCaching( this, queryCacheSeconds );
	}

	public CachedEntityQueryResultCollection getQueryCache() {
		return queryCache;
	}

	/**
	 * Sets the cache holding the query results of this entity.
	 * 
	 * @param queryCache
	 */
	protected void setQueryCache( CachedEntityQueryResultCollection queryCache ) {
		this.queryCache = queryCache;
	}

	/**
	 * User created fields that accumulate totals. These fields are usually only
	 * useful in a paging environment.
	 */
	public fieldlist getTotalAccumulators() {
		return totalAccumulators;
	}

	public fieldlist getTotalFields() {
		return totalFields;
	}

	public void setTotalFields( fieldlist totalFields ) {
		this.totalFields = totalFields;
	}

	public void setTotalFields( field[] totalFields ) {
		this.totalFields = new fieldlist( totalFields );
	}

}
