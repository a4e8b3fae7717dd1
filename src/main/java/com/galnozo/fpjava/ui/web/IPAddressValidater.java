/*
 * Allows or blocks dotted four-segment addresses against a list of address/mask pairs read at
 * construction from a file with one "address,mask" pair per line. checkAddress masks the submitted
 * address and each stored address with the stored mask and allows it at the first pair whose
 * masked segments all match. Format problems are logged and the offending line skipped; if no
 * valid line was loaded, every address is blocked.
 */
package com.galnozo.fpjava.ui.web;

import com.galnozo.fpjava.util.SEDIS;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.StringTokenizer;

public class IPAddressValidater {
    /**
     * Parallel arrays where masks[i] belongs to addressMaps[i]; both stay null until a valid line
     * is read.
     */
    short[][] addressMaps;
    short[][] masks;

    public IPAddressValidater(String filename) {
        try {
            BufferedReader reader = new BufferedReader( new InputStreamReader(new SEDIS(filename)));
            String line = null;
            while ((line = reader.readLine()) != null) {
                addLine(line);
            }
        } catch (Exception ioe) {
            ioe.printStackTrace();
            ioe.printStackTrace(System.out);
        }
    }

    private void addLine(String inputLine) {
        // Lines starting with # after leading whitespace are comments; a blank line has zero terms
        // and is logged as an error.
        if (inputLine.trim().startsWith("#")) {
            return;
        }

        StringTokenizer terms = new StringTokenizer(inputLine, ",");
        if (terms.countTokens() != 2) {
            formatError(inputLine, "Incorrect number of terms " + terms.countTokens(), true);
            return;
        }
        StringTokenizer stAddress = new StringTokenizer(terms.nextToken(), ".");
        StringTokenizer stSubnet = new StringTokenizer(terms.nextToken(), ".");
        short addr[] = makeshortArray( inputLine, stAddress, "Address",true );
        if( addr == null ) return;
        short mask[] = makeshortArray( inputLine, stSubnet, "Mask",true );
        if( mask == null ) return;

        // Copies into arrays one longer for each accepted line, keeping file order, which is the
        // order checkAddress tries the pairs.
        if (addressMaps != null) {
            short naddressMaps[][] = new short[addressMaps.length + 1][];
            short nmasks[][] = new short[addressMaps.length + 1][];
            for(int i = 0; i < addressMaps.length; i++) {
                naddressMaps[i] = addressMaps[i];
                nmasks[i] = masks[i];
            }
            addressMaps = naddressMaps;
            masks = nmasks;
        } else {
            addressMaps = new short[1][];
            masks = new short[1][];
        }
        addressMaps[addressMaps.length - 1] = addr;
        masks[addressMaps.length - 1] = mask;
    }

    private short[] makeshortArray( String line, StringTokenizer tokens, String name, boolean iniFile ) {
        // Exactly four dot-separated segments are needed and each must parse as a short after
        // trimming; otherwise the failing segment is logged and null returned.
        if (tokens.countTokens() != 4) {
            formatError(line, name +" has the wrong number of segments " + tokens.countTokens(), iniFile);
            return null;
        }
        short[] retval = new short[4];
        String segment = null; 
        for(int i = 0; i < 4; i++) {
            try {
                segment = tokens.nextToken().trim();
                retval[i] = Short.parseShort(segment);
            } catch (Exception e) {
                formatError(line, name +" segment " + (i + 1) + " is invalid ["+segment+"]", iniFile);
                return null;
            }
        }
        return retval;
    }

    /**
     * The iniFile flag adds the INI File label and the expected-format hint, used for file lines
     * but not for submitted addresses.
     */
    private void formatError(String inputLine, String message, boolean iniFile) {
        String s1 = "";
        if( iniFile ) s1 = " INI File ";
        String line = new Date().toString()+ " | "+getClass().getName()+" | "+s1+" address format error, " + message;
        if( iniFile ) line = line + "\nCorrect format is AddressMap,Mask, example: 192.168.1.0,255.255.255.0";
        System.out.println(line);
        System.err.println(line);
    }

    public boolean checkAddress(String address) {

        // A malformed submitted address is rejected before the list is consulted.
        short addr[] = makeshortArray( "submitted Address : " + address, new StringTokenizer(address,"."), "Submitted", false );
        if( addr == null ) return false;

        if( addressMaps == null ) {
            println(address + " BLOCKED - invalid ini file", true);
            return false;
        }

        short results[][] = new short[2][4];
        for(int i = 0; i < addressMaps.length; i++) {
            ANDshorts(addressMaps[i], masks[i], results[0]);
            ANDshorts(addr,masks[i], results[1]);
            int j = 0;
            for(j = 0; j < 4; j++) {
                if (results[0][j] != results[1][j]) {
                    break;
                }
            }
            if (j == 4) {
                println("Address " + address + " allowed", true);
                return true;
            }
        }
        println("Address " + address + " BLOCKED no match", true);
        return false;
    }

    private void ANDshorts(short[] first, short[] second, short res[]) {
        for(int i = 0; i < 4; i++) {
            res[i] = (short)(first[i] & second[i]);
        }
    }

    /**
     * The first argument is the file; each later argument is checked and its verdict logged.
     */
    public static void main(String args[]) {
        IPAddressValidater ipv = new IPAddressValidater(args[0]);
        for(int i = 1; i < args.length; i++) {
            ipv.checkAddress(args[i]);
        }
    }
    
    /**
     * Writes to standard output, and also to standard error when err is set.
     */
    private void println( String line, boolean err ) {
    	String line2 = new Date().toString()+ " | "+getClass().getName()+" | "+ line;
        System.out.println(line2);
        if( err ) System.err.println(line2);
    }

}
