/*
 * Reads where criteria from the request parameters whereField_N, whereVal_N and whereOp_N,
 * numbered from 0. Scanning stops at the first missing whereField index. parseWebParms keeps only
 * the fields that the entity resolves through getField and packs them into row arrays.
 */
package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpException;

public class
WhereUtility {
 public static String[][] 
 parseWebParms(Entity ent, String[] parmNames, String[][] parmVals) {
  String[][] retval = null;
  int count = 0;
  int trueCount = 0;
  String fieldParm;

  // The first pass counts valid fields to size the arrays, and the second pass must apply the same
  // getField test.
  while (true) {
   fieldParm = ALServletHandlerObj.getParmVal("whereField_"+count,parmNames,parmVals);
   if(fieldParm == null) break;
   count++;
   try {
    ent.getField(fieldParm);
    trueCount++;
   } catch (fpException e) {}
  }

  if(trueCount == 0) return(null);

  retval = new String[3][];
  retval[0] = new String[trueCount];
  retval[1] = new String[trueCount];
  trueCount = 0;
  for(int i=0;i<count;i++) {
   fieldParm  = ALServletHandlerObj.getParmVal("whereField_"+i,parmNames,parmVals);
   String valParm   = ALServletHandlerObj.getParmVal("whereVal_"+i,parmNames,parmVals);
   String opParm    = ALServletHandlerObj.getParmVal("whereOp_"+i,parmNames,parmVals);
   // verify it is a real field //
   try {
    ent.getField(fieldParm);
    retval[0][trueCount] = fieldParm;
    retval[1][trueCount] = valParm;
    if(opParm != null) {
     // The operator row is created only when some operator is present, so retval[2] may be null
     // and rows without an operator hold null.
     if(retval[2] == null) retval[2] = new String[retval[0].length];
     retval[2][trueCount] = opParm;
    }
   } catch (fpException e) {
    ent.getSession().println("WARNING! WhereUtility cannot find "+
                             "field '"+
                             fieldParm+
                             "' in entity : "+
                             ent.getClass().getName());
    // Skipping the increment compacts the rows, so the fields name, bogus and city yield {name,
    // city}.
    continue;
   }
   trueCount++;
  }

  return(retval);
 }

 public static String getWhereValue(String fieldName, String[] parmNames, String[][]parmVals) {
  int index = 0;
  while (true) {
   String name = ALServletHandlerObj.getParmVal("whereField_"+index,parmNames,parmVals);
   if(name == null) {
    return(null);
   }
   // The match is case-sensitive and the first matching index wins.
   if(name.equals(fieldName)) {
    return ALServletHandlerObj.getParmVal("whereVal_"+index,parmNames,parmVals);
   }
   index++;
  }
 }

 public static String
 getValueFromWhereFields(String fldName, String[] vals, field[] flds) {
  field temp;
  for(int i=0;i<flds.length;i++) {
   temp = flds[i];
   // Names are trimmed and compared ignoring case; vals must line up with flds by index.
   if(temp.getname().trim().equalsIgnoreCase(fldName)) {
    return(vals[i]);
   }
  }
  return(null);
 }

}
