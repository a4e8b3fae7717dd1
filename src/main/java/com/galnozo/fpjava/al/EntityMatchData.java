package com.galnozo.fpjava.al;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class EntityMatchData {
    private String tableName;
    private ArrayList<String[]> mismatches; // contains an array of two elements, the first being the entity column, and the second a message
    
    /** Set the table name and look at the metadata for the ResultSet and check it matches with the given entity. */
    public EntityMatchData(Entity ent, ResultSet rs) {
        // Columns are compared in lowercase, so differences only in case are not reported as
        // mismatches.
        tableName = ent.getTableName();
        ent.dlh.writeLog(-2, ent.getDebugLogToken(), "Creating EntityMatchData for " + ent.getClass().getName());
        
        Set<String> entCols = new HashSet<String>();
        field [] flds = ent.getFields().getfields();
        for (int i = 0; i < flds.length; i++) {
            entCols.add(flds[i].getfieldinfo().getSQLName().toLowerCase());
        }
        
        Set<String> rsCols = new HashSet<String>();
        
        try {
            ResultSetMetaData rsm = rs.getMetaData();
            int colNum = rsm.getColumnCount();
            for (int i = 1; i <= colNum; i++) {
                rsCols.add(rsm.getColumnName(i).toLowerCase());
            }
        }
        catch (SQLException sqe) {
            ent.getDebugLogHandle().reportException(ent.getDebugLogToken(), sqe);
        }
        
        // find those cols in the entity but not on the table
        check(entCols, rsCols, "Column is in Entity but not Table");
        
        // find those cols on the table but not in the entity
        check(rsCols, entCols, "Column is in Table but not Entity");
    }
       
    private void check(Set<String> source, Set<String> matchSet, String msg) {
        // find cols in source which are not in matchSet
        Set<String> check = new HashSet<String>();
        check.addAll(source);
        check.removeAll(matchSet);

        Iterator<String> it = check.iterator();
        while (it.hasNext()) {
            addMismatch(it.next(), msg);
        }
    }
    
    public void addMismatch(String col, String message) {
        // The list is created on the first mismatch only, so hasMismatches is a null check, and
        // getMismatches returns null when everything matches.
        if (mismatches == null) {
            mismatches = new ArrayList<String[]>();
        }
        mismatches.add(new String[] {col, message});
    }
    
    public String getTableName() {
        return tableName;
    }
    
    public boolean hasMismatches() {
        if (mismatches == null) {
            return false;
        }
        else {
            return true;
        }
    }
    
    public List<String[]> getMismatches() {
        return mismatches;
    }
}
