/*
 * Prints editWithMask output for a number that fits the mask, one with an extra leading group, and
 * one whose surplus digits the mask drops.
 */
package com.galnozo.fpjava;

public class testedit
{
    public static void main(String[] args)
    {
        System.out.println(fpstringformat.editWithMask("5555550123","(AAA)-AAA-AAAA"));
        System.out.println(fpstringformat.editWithMask("15555550123","A-(AAA)-AAA-AAAA"));
        System.out.println(fpstringformat.editWithMask("1235555550123","(AAA)-AAA-AAAA"));
        System.exit(0);
    }
}
