package com.galnozo.fpjava.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Constructor;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Builds pagers from text. A pager spec is the pager class name followed by the arguments of
 * its constructor, separated by blanks or commas, e.g.
 * "TMobilePager 5551234567 ops@example.com" or "com.galnozo.fpjava.util.NextelPager,5551234567".
 * A class name without a package is taken from com.galnozo.fpjava.util. The class must have a
 * constructor taking that many Strings. Every method returns null when no pager can be built.
 */
public class PagerFactory
{
    /**
     * Blanks, tabs and commas all split tokens, so no argument can contain one of them. Runs of
     * delimiters never give empty tokens.
     */
    private static final String DELIMS = " \t,";

    /**
     * @param spec pager class name followed by its constructor arguments
     * @return the pager, or null
     */
    public static Pager createPager(String spec)
    {
        if (spec == null)
        {
            return null;
        }
        return createPager(new StringTokenizer(spec, DELIMS));
    }

    /**
     * Takes the pager class name and then all remaining tokens as constructor arguments.
     *
     * @param tokens tokens positioned at the pager class name
     * @return the pager, or null
     */
    public static Pager createPager(StringTokenizer tokens)
    {
        try
        {
            // An empty or all-delimiter spec has no tokens, so this throws and the method returns
            // null after printing the trace.
            String className = tokens.nextToken();
            Vector args = new Vector();
            while (tokens.hasMoreTokens())
            {
                args.addElement(tokens.nextToken());
            }
            String[] argArray = new String[args.size()];
            args.copyInto(argArray);
            return newPager(className, argArray);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @param className pager class name
     * @param parm constructor arguments, separated by blanks or commas (or null for none)
     * @return the pager, or null
     */
    public static Pager createPager(String className, String parm)
    {
        try
        {
            // A null or all-delimiter parm gives zero arguments, which selects the no-argument
            // constructor.
            String[] args = new String[0];
            if (parm != null)
            {
                StringTokenizer tokens = new StringTokenizer(parm, DELIMS);
                args = new String[tokens.countTokens()];
                for (int i = 0; i < args.length; i++)
                {
                    args[i] = tokens.nextToken();
                }
            }
            return newPager(className, args);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads one pager spec per line; blank lines and lines starting with '#' are skipped, and
     * lines that give no pager are reported and skipped.
     *
     * @param fileName file of pager specs
     * @return the pagers, or null when the file cannot be read
     */
    public static Pager[] createPagers(String fileName)
    {
        Vector pagers = new Vector();
        try
        {
            BufferedReader rdr = new BufferedReader(new FileReader(fileName));
            String line;
            while ((line = rdr.readLine()) != null)
            {
                // Trimming first lets indented '#' lines and whitespace-only lines be skipped too.
                line = line.trim();
                if (line.equals("") || line.startsWith("#"))
                {
                    continue;
                }
                Pager pgr = createPager(line);
                if (pgr != null)
                {
                    pagers.addElement(pgr);
                }
                else
                {
                    System.err.println("Failed to Create Pager [" + line + "] from " + fileName);
                }
            }
            rdr.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // A read failure part way drops the pagers already built and returns null rather than
            // a partial array.
            return null;
        }
        Pager[] retval = new Pager[pagers.size()];
        pagers.copyInto(retval);
        return retval;
    }

    private static Pager newPager(String className, String[] args) throws Exception
    {
        // Any dot marks a full name. A bare name gets the package prefix, e.g. "NextelPager"
        // becomes "com.galnozo.fpjava.util.NextelPager".
        if (className.indexOf('.') == -1)
        {
            className = "com.galnozo.fpjava.util." + className;
        }
        // The constructor is chosen by argument count alone, with every parameter a String. Two
        // arguments need a (String, String) constructor, else getConstructor throws
        // NoSuchMethodException and the callers return null.
        Class[] types = new Class[args.length];
        for (int i = 0; i < types.length; i++)
        {
            types[i] = String.class;
        }
        Constructor maker = Class.forName(className).getConstructor(types);
        // The class must implement Pager or the cast throws. The Object[] cast passes args as the
        // whole argument array, one String per parameter.
        return (Pager) maker.newInstance((Object[]) args);
    }
}
