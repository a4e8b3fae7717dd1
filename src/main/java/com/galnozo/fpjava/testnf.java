/*
 * Prints commaFormat results in brackets for right-aligned inputs with and without fractions,
 * signs or leading blanks, so changes in width show.
 */
package com.galnozo.fpjava;

public class testnf
{
    public static void main(String[] args)
    {
        System.out.println("["+fpnumberformat.commaFormat("    100")+"]");
        System.out.println("["+fpnumberformat.commaFormat(" 911100")+"]");
        System.out.println("["+fpnumberformat.commaFormat("1911100")+"]");
        System.out.println("["+fpnumberformat.commaFormat("   31118732.121")+"]");
        System.out.println("["+fpnumberformat.commaFormat("  -12345678.121")+"]");
        // Eleven integer digits and no leading blanks, so three commas are inserted, giving
        // 99,912,345,678.121, which is longer than the input.
        System.out.println("["+fpnumberformat.commaFormat("99912345678.121")+"]");
        System.out.println("["+fpnumberformat.commaFormat("          8.121")+"]");
        System.out.println("["+fpnumberformat.commaFormat("       -108.121")+"]");
    }
}
