/*
 * Prints one line with the current date and time: the formatted date, day and month abbreviations,
 * slices of the date's string form, the time string and the GMT offset; then it exits.
 */
package com.galnozo.fpjava.al;

public class datetest
{
    public static void main(String[] arg)
    {
        fdate test = new fdate();
        time tim = new time();

        test.clock();
        tim.clock();
        System.out.println(test.format() +
                           " " +
                           test.getDOW().substring(0, 3) +
                           test.toString().substring(4, 6) +
                           " " +
                           test.getMonth().substring(0, 3) +
                           " " +
                           test.toString().substring(0, 4) +
                           tim.toString() +
                           " " +
                           test.getGMTOffset());
        System.exit(0);
    }
}
