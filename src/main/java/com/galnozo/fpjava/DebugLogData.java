/*
 * Bundles parsed log entries, a name-sorted type map, the source file, entry counts and earliest
 * and latest stamps, with no methods.
 */
package com.galnozo.fpjava;

import java.io.File;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

class DebugLogData {
    
    DebugLogEntry[] entries;

    Map<String,DebugDataType> types = new TreeMap<String,DebugDataType>(); 
    
    File logFile;
    
    int totalEntries;    
    int selectedEntries;
    int displayedEntries;
    
    Date earliestEntry;
    Date lastEntry;
}
