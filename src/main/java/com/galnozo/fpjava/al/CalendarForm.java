package com.galnozo.fpjava.al;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

//Class that constructs a month calendar in form of an html table 
//with the date of each day featured as a form
public class CalendarForm {
    private GregorianCalendar calendar;
    private String beginHtmlTag, endHtmlTag;
    private int day, dayOfWeek, month, year;
    /**
     * Index 0 is blank because Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the
     * day number indexes this array directly.
     */
    private final String[] daysOfTheWeek = 
    {"", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    private final String[] monthsOfTheYear =
    {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    private final int[] daysInMonth =
    {31,28,31,30,31,30,31,31,30,31,30,31};
    //initialize data 
    public CalendarForm(int yr, int mth, String beginTag, String endTag) {
        // mth is zero-based as in Calendar, so January is 0.
        calendar = new GregorianCalendar(yr, mth, 1);
        day = 1;
        month = mth;
        year = yr;
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        beginHtmlTag = beginTag;
        endHtmlTag = endTag;
	}
    //build calendar and add parts to vector
	public void outputCalendar(Vector html) {  
        html.addElement("<h3>" + monthsOfTheYear[month] + "</h3>");
        html.addElement("<table width=\"420\" height=\"290\" border=\"2\" cellpadding=\"4\" cellspacing=\"0\">");
        html.addElement("<tr bgcolor=\"#66CCEE\">"); //light blue
        for(int i = 1; i < 8; i++) {
            html.addElement("<th width=\"60\" height=\"25\">" + daysOfTheWeek[i] + "</th>");
        }
        html.addElement("</tr>");
        if(dayOfWeek > 1) {
            int numLastMonth = 0;
            int lastDayLastMonth = 0;
            // Adding 11 wraps January (0) to December (11) without a negative remainder.
            int lastMonth = (month + 11) % 12;
            html.addElement("<tr valign=\"top\" align=\"right\">");
            for(int i = 1; i < dayOfWeek; i++) {
                numLastMonth += 1;
	}
            // The previous month is February only when this month is March, so both months share
            // the same year.
            if(calendar.isLeapYear(year) && lastMonth == 1)
                lastDayLastMonth = 29;
            else
                lastDayLastMonth = daysInMonth[lastMonth];
            // If the month starts on Wednesday (4), numLastMonth is 3 and a 31-day previous month
            // shows 29, 30, 31.
            for(int i = lastDayLastMonth - numLastMonth + 1; i <= lastDayLastMonth; i++) {
                html.addElement("<td bgcolor=\"#BFBFBF\">" + i + "</td>"); //light grey
            }
        }
        int lastDayThisMonth = 0;
        if(calendar.isLeapYear(year) && month == 1)
            lastDayThisMonth = 29;
        else
            lastDayThisMonth = daysInMonth[month];
        boolean stillThisMonth = true;
        // After the last day, increment has already moved the calendar to the next month's first
        // day, which the padding loop below continues from.
        while(day <= lastDayThisMonth && stillThisMonth) { //using increment
            if(dayOfWeek == 1)
                html.addElement("<tr valign=\"top\" align=\"right\">");
                // This cell is written for every day, not only when a row opens.
                html.addElement("<td>" + insertDate(beginHtmlTag) + day + endHtmlTag + "</td>");
            if(dayOfWeek == 7)
                html.addElement("</tr>"); 
            stillThisMonth = this.increment();
        }
        // If the month ends on Saturday, dayOfWeek is already 1 and no padding is added.
        while(dayOfWeek != 1) {
            html.addElement("<td bgcolor=\"#BFBFBF\">" + day + "</td>"); //light grey
            if(dayOfWeek == 7)
                html.addElement("</tr>");
            increment();
        }
        html.addElement("</table>");
	}
    //advances the calendar by one day; returns true while still in the same month
	public boolean increment() {
        int saveMonth = month;
        calendar.add(Calendar.DAY_OF_MONTH, 1); //move to the next day
        day = calendar.get(Calendar.DAY_OF_MONTH);
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        if(month == saveMonth)
            return true;
        else
            return false;
	}
    /** Replaces every [value] in html with the current date (MMddyy)
    *   and returns the resulting html. If there is no embedded value tag,
    *   it simply returns the html. */
	private String insertDate(String html) {
        // Keeps the last two digits of a four-digit year, so 2024 gives "24".
        String yr = String.valueOf(year).substring(2);
        String mth = String.valueOf(month + 1);
        String dy = String.valueOf(day);
        String returnValue = html;
        if(month + 1 < 10) 
            mth = "0" + mth;
        if(day < 10) 
            dy = "0" + dy;
        // March 5, 2024 gives "030524".
        String date = mth + dy + yr;
        while(returnValue.indexOf("[value]") > -1) 
            returnValue = returnValue.substring(0,returnValue.indexOf("[value]"))
            + date + returnValue.substring(returnValue.indexOf("[value]") + 7);
        return returnValue;
    }
}
