package com.galnozo.fpjava.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Helpers for java.util.Properties.
 */
public class PropertiesUtil
{
    /**
     * Writes props to out in the Properties file format (as Properties.store does: a date
     * comment line, then one escaped key=value line per entry), with the entries sorted by key.
     * The stream is flushed, not closed.
     *
     * @param props properties to write
     * @param out stream to write to
     * @exception IOException if writing fails
     */
    public static void outputPropertiesSorted(Properties props, OutputStream out) throws IOException
    {
        // The header line uses the platform line separator and ISO-8859-1, the encoding that store
        // writes.
        out.write(("#" + new Date().toString() + System.lineSeparator()).getBytes("ISO-8859-1"));
        // TreeSet sorts keys by natural order, so all keys must be mutually comparable. Mixed key
        // types throw ClassCastException.
        Iterator keys = new TreeSet(props.keySet()).iterator();
        while (keys.hasNext())
        {
            Object key = keys.next();
            // store a single entry to get its escaped line, then drop the date line store adds
            Properties one = new Properties();
            one.put(key, props.get(key));
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            one.store(line, null);
            String text = line.toString("ISO-8859-1");
            // Everything through the first '\n' is the date comment. For example, "#date\na=b\n"
            // leaves "a=b\n", escaped by store as usual.
            out.write(text.substring(text.indexOf('\n') + 1).getBytes("ISO-8859-1"));
        }
        out.flush();
    }
}
