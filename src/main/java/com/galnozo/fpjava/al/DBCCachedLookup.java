/*
 * Looks up a value and its description in a DBC file class by reading on a chosen key, and keeps
 * one shared instance for each combination of file class, value field, description field,
 * predicate pairs and the two predicate flags. getInstance builds a key string and either reuses
 * or creates an instance under a lock on the shared map. lookup tries an exact keyed read, then
 * scans forward in key order until checkRecord accepts a record. lookupMatches collects up to
 * searchMaxListSize accepted records the same way. Each lookup opens its own FileContext and
 * closes it in a finally block.
 */
package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DBCCachedLookup extends CachedLookup {
  /**
   * Maps the key string built in getInstance to its instance; every read and insert here holds the
   * map's own lock, and this class only adds entries.
   */
  protected static HashMap currentInstances = new HashMap();

  protected String faClassName;
  protected int dbcKeyIndex;
  protected String valueField;
  protected String descriptionField;
  /**
   * When true, predicate values are written into the key fields before the first keyed read, so
   * the read starts at the predicate's position in the file.
   */
  private boolean usePredicatesToDoPositioningRead;
  /**
   * When true, the forward scan stops at the first record whose predicate columns differ from the
   * predicate values, instead of running on to the end of the file.
   */
  private boolean usePredicatesToDetermineLoopBreak;

  public static DBCCachedLookup getInstance(ALsession session, String faClass, int fileKey, String vFld, String dFld, fieldinfo inf) {
    return getInstance(session, faClass, fileKey, vFld, dFld, inf, null, null);
  }

  public static DBCCachedLookup getInstance(ALsession session, String faClass, int fileKey, String vFld, String dFld, fieldinfo inf, String[] predColNames, String[] predFieldNm) {
    return getInstance(session, faClass, fileKey, vFld, dFld, inf, predColNames, predFieldNm, null, "-unknown-", false, false);
  }

  public static DBCCachedLookup getInstance(ALsession session, String faClass, int fileKey, String vFld, String dFld, fieldinfo inf, String[] predColNames, String[] predFieldNm, String[] tagAlongFldNames) {
    return getInstance(session, faClass, fileKey, vFld, dFld, inf, predColNames, predFieldNm, tagAlongFldNames, "-unknown-", false, false);
  }

  public static DBCCachedLookup getInstance(ALsession session, String faClass, int fileKey, String vFld, String dFld, fieldinfo inf, String[] predColNames, String[] predFieldNm, String[] tagAlongFldNames, boolean usePredToPos,
      boolean usePredToBreak) {
    return getInstance(session, faClass, fileKey, vFld, dFld, inf, predColNames, predFieldNm, tagAlongFldNames, "-unknown-", usePredToPos, usePredToBreak);
  }

  /**
   * The key leaves out fileKey, inf, tagAlongFldNames and unknownDescr, so a later call that
   * differs only in those gets the first instance with its original settings. predFieldNm must be
   * at least as long as predColNames. Example: columns {A,B} and fields {x,y} give preds
   * "|A=x|B=y|" and the key "CLS~VAL~DESC~|A=x|B=y|.true.false".
   */
  public static DBCCachedLookup getInstance(ALsession session, String faClass, int fileKey, String vFld, String dFld, fieldinfo inf, String[] predColNames, String[] predFieldNm, String[] tagAlongFldNames, String unknownDescr,
      boolean usePredicatesToDoPositioningRead, boolean usePredicatesToDetermineLoopBreak) {
    // create an hashkey for this usage of DBCCAchedLookup
    String preds = "";
    if (predColNames != null) {
      StringBuffer predBuilder = new StringBuffer();
      predBuilder.append("|");
      for (int index = 0; index < predColNames.length; index++) {
        predBuilder.append(predColNames[index] + "=" + predFieldNm[index] + "|");
      }
      preds = predBuilder.toString();
    }
    String hkey = faClass + "~" + vFld + "~" + dFld + "~" + preds + "." + usePredicatesToDoPositioningRead + "." + usePredicatesToDetermineLoopBreak;
    DBCCachedLookup retval = null;
    synchronized (currentInstances) {
      retval = (DBCCachedLookup) currentInstances.get(hkey);
      if (retval == null) {
        retval = new DBCCachedLookup(session, faClass, fileKey, vFld, dFld, inf, predColNames, predFieldNm, tagAlongFldNames, unknownDescr, usePredicatesToDoPositioningRead, usePredicatesToDetermineLoopBreak);
        currentInstances.put(hkey, retval);
      }
    }
    return retval;
  }

  /**
   * Binds a copy of inf, not the caller's fieldinfo, to this lookup through setCachedLookup; the
   * constructor does not register itself in currentInstances, only getInstance does.
   */
  public DBCCachedLookup(ALsession session, String faClass, int fileKey, String vFld, String dFld, fieldinfo inf, String[] predColNames, String[] predFieldNm, String[] tagAlongColNames, String unknownDescr,
      boolean usePredicatesToDoPositioningRead, boolean usePredicatesToDetermineLoopBreak) {

    this.faClassName = faClass;
    this.dbcKeyIndex = fileKey;
    this.valueField = vFld;
    this.descriptionField = dFld;
    this.info = (fieldinfo) inf.clone();
    this.info.setCachedLookup(this);
    this.predicateColumnNames = predColNames;
    this.predicateFieldNames = predFieldNm;
    this.tagAlongColumnNames = tagAlongColNames;
    this.unknownDescription = unknownDescr;
    this.usePredicatesToDetermineLoopBreak = usePredicatesToDetermineLoopBreak;
    this.usePredicatesToDoPositioningRead = usePredicatesToDoPositioningRead;
    session.writeLog(-2, new Date() + " Created " + getClass() + " for file = " + faClassName + " val fld = " + valueField + " desc fld = " + descriptionField);
  }

  /**
   * lookup value for a given value. If value is not found return null.
   */
  @Override
  protected CachedLookupValue lookup(ALsession session, String val, String[] predicateValues) throws fpException {

    FileContext fctx = null;
    try {
      fctx = new FileContext(this);
      // Builds the file object for faClassName through the factory, tied to the context that is
      // closed in the finally block.
      DBCfileparent dbcFile = (DBCfileparent) fileparent.factory(faClassName, session, fctx);
      dbcFile.clear();
      // The value is trimmed before keying; checkRecord compares the trimmed stored field to the
      // trimmed val.
      dbcFile.setfieldvalue(valueField, val.trim());
      // if we are using predicate to position to read, then set predicates
      if (usePredicatesToDoPositioningRead) {
        // Predicate values are matched to columns by position, so predicateColumnNames must hold
        // at least as many entries as predicateValues.
        if (predicateValues != null && predicateValues.length > 0) {
          for (int index = 0; index < predicateValues.length; index++) {
            dbcFile.setfieldvalue(predicateColumnNames[index], predicateValues[index]);
          }
        }
      }
      // The key is built from whatever fields are set at this point: the trimmed value and, if the
      // flag is on, the predicates.
      dbcFile.buildkey(dbcKeyIndex);
      session.getDebugLogHandle().writeLog(-1, session.getDebugLogToken(), "DBC Lookup key [" + dbcFile.key[dbcKeyIndex].toString() + "]");
      // A failed exact read, or a record that checkRecord rejects, falls through to the forward
      // scan with readks on the same key index.
      if (dbcFile.readkey(dbcKeyIndex) && checkRecord(session, dbcFile, val, predicateValues)) {
        CachedLookupValue result = new CachedLookupValue();
        result.value = dbcFile.getfieldvalue(valueField);
        result.description = dbcFile.getfieldvalue(descriptionField);
        return result;
      } else {
        while (dbcFile.readks(dbcKeyIndex)) {
          // if usePredicatesToDetermineLoopBreak is set then stop looking when the current record does not match
          // the predicates
          if (usePredicatesToDetermineLoopBreak) {
            if (predicateValues != null && predicateValues.length > 0) {
              boolean predicateBreak = false;
              for (int index = 0; index < predicateValues.length; index++) {
                // Unlike checkRecord, a blank predicate value is not a wildcard here: a record
                // whose column is not blank ends the scan.
                if (!(dbcFile.getfieldvalue(predicateColumnNames[index]).trim().equals(predicateValues[index].trim()))) {
                  // break from the loop to stop looking for records
                  predicateBreak = true;
                  break;
                }
              }
              if (predicateBreak) {
                break;
              }
            }
          }

          if (checkRecord(session, dbcFile, val, predicateValues)) {
            CachedLookupValue result = new CachedLookupValue();
            result.value = dbcFile.getfieldvalue(valueField);
            result.description = dbcFile.getfieldvalue(descriptionField);
            return result;
          }
        }
      }
    } catch (Throwable t) {
      // Any failure, including an unchecked error, is reported to the session and rethrown wrapped
      // in fpException.
      session.reportException(t);
      throw new fpException(t);
    } finally {
      try {
        fctx.close();
      } catch (Exception e) {
        session.reportException(e);
      }
    }
    // Reached only when neither the keyed read nor the scan found a record that checkRecord
    // accepts.
    return null;
  }

  /**
   * lookup value for a given value. return a list from found descriptions
   */
  @Override
  protected CachedLookupValue[] lookupMatches(ALsession session, String val, String[] predicateValues, boolean limit) throws fpException {

    FileContext fctx = null;
    int count = 0;

    ArrayList vals = new ArrayList();
    ArrayList descs = new ArrayList();
    CachedLookupValue[] values;
    // preds is used only to build the debug log line.
    String preds = "";
    if (predicateValues != null) {
      preds = " Predicates:";
      for (int index = 0; index < predicateColumnNames.length; index++) {
        preds = preds + "[" + predicateColumnNames[index] + "=" + predicateValues[index] + "]";
      }
    }
    session.getDebugLogHandle().writeLog(-1, session.getDebugLogToken(), "DBC Cached Lookup LockupMatches: val=[" + val.trim() + "] " + preds);
    // val is trimmed once here, so the "*" test and checkRecord both see the trimmed text.
    val = val.trim();
    try {

      fctx = new FileContext(this);
      DBCfileparent dbcFile = (DBCfileparent) fileparent.factory(faClassName, session, fctx);
      dbcFile.clear();

      // Positioning read on predicates to start reading records, if positioning read is set
      if (usePredicatesToDoPositioningRead) {
        if (predicateValues != null && predicateValues.length > 0) {
          for (int index = 0; index < predicateValues.length; index++) {
            dbcFile.setfieldvalue(predicateColumnNames[index], predicateValues[index]);
          }
        }
      }

      // a value of * reads all records on the file
      if (!val.equals("*")) {
        dbcFile.setfieldvalue(valueField, val);
      }

      dbcFile.buildkey(dbcKeyIndex);
      // A hit on the exact read counts toward the limit, just like a record found in the scan.
      if (dbcFile.readkey(dbcKeyIndex) && checkRecord(session, dbcFile, val, predicateValues)) {
        vals.add(dbcFile.getfieldvalue(valueField));
        descs.add(dbcFile.getfieldvalue(descriptionField));
        count++;
      }
      // readks runs before the count test, so when the limit is reached one more record is read
      // and then dropped. The limit argument is not consulted; searchMaxListSize always applies.
      while (dbcFile.readks(dbcKeyIndex) && count < searchMaxListSize) {
        // if usePredicatesToDetermineLoopBreak is set then stop looking when the current record does not match
        // the predicates
        if (usePredicatesToDetermineLoopBreak) {
          if (predicateValues != null && predicateValues.length > 0) {
            boolean predicateBreak = false;
            for (int index = 0; index < predicateValues.length; index++) {
              if (!(dbcFile.getfieldvalue(predicateColumnNames[index]).trim().equals(predicateValues[index].trim()))) {
                // break from the loop to stop looking for records
                predicateBreak = true;
                break;
              }
            }
            if (predicateBreak) {
              break;
            }
          }
        }

        if (checkRecord(session, dbcFile, val, predicateValues)) {
          vals.add(dbcFile.getfieldvalue(valueField));
          descs.add(dbcFile.getfieldvalue(descriptionField));
          count++;
        }
      }
      session.getDebugLogHandle().writeLog(-1, session.getDebugLogToken(), "DBC Cached Lookup LockupMatches: values = " + vals.size());
      // The parallel value and description lists become one array; when nothing matched, an empty
      // array is returned, not null.
      if (vals.size() > 0) {
        values = new CachedLookupValue[vals.size()];
        for (int index = 0; index < vals.size(); index++) {
          values[index] = new CachedLookupValue();
          values[index].value = (String) vals.get(index);
          values[index].description = (String) descs.get(index);
        }
      } else {
        values = new CachedLookupValue[0];
      }
    } catch (Throwable t) {
      session.reportException(t);
      throw new fpException(t);
    } finally {
      try {
        fctx.close();
      } catch (Exception e) {
        session.reportException(e);
      }
    }
    return values;
  }

  /**
   * Values are compared with both sides trimmed, so " 12 " matches a stored "12  ". A value of "*"
   * matches any record, and a blank predicate value matches any column content. Otherwise every
   * non-blank predicate must equal its column after trimming.
   */
  protected boolean checkRecord(ALsession session, DBCfileparent dbcFile, String val, String[] predicateValues) throws fpException {
    if (!val.trim().equals("*") && !dbcFile.getfieldvalue(valueField).trim().equals(val.trim())) {
      return false;
    }
    if (predicateValues != null){
      for (int index = 0; index < predicateValues.length; index++) {
        if (!predicateValues[index].trim().equals("")){
          if (!dbcFile.getfieldvalue(predicateColumnNames[index]).trim().equals(predicateValues[index].trim())) {
            return false;
          }
        }
      }
    }
    return true;
  }
}
