package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpException;

import java.rmi.RemoteException;

/**
 * This is a Command handler that allows user to choose a date from a calendar.
 * The control that opens the calendar tells it, via the "retfield" parameter,
 * which field on the opener's form receives the chosen value.
 */
public class CalendarHandler extends ALServletHandlerObj implements dispatchable {
    private boolean debug = true;

    private FormProcessor form;
    private String[] cmds;
    private String popUpName;
    protected field[] showFields;
    protected field[] formFields;
    private String retFieldControl;

    //Fields
    private vstring year = new vstring("year", "Year");
    private vstring month = new vstring("month", "Month");

    private int beginMonth;
    private int endMonth;
    private int beginYear;
    private int endYear;


    /**
     * The constructor requires an ALSession and takes a popUpName parameter, which is
     * then used as the base for any  command associated by this object, for example.
     * If popUpName = 'popuptest', popUpName.create is a command name for creating the
     * pop up. popUpName submit is the command that handles the form submit action.
     * 
     * @param sess	session associated 
     * @param name	name of pop up usually specified at once when popUp is initalized
     * @throws RemoteException if a remote exception occurs
     */
    public CalendarHandler(ALsession sess, String name) throws RemoteException {
        super(sess);

        popUpName = name;

        String[] tempCmds = {popUpName + ".create", popUpName + ".submit"};
        cmds = tempCmds;

        field[] tempFormFields = {year, month};
        formFields = tempFormFields;
    }

    /**
     * Implement of  dispatchable
     * 
     * @throws RemoteException if a remote exception occurs
     */
    @Override
    public String[] getCommands() throws RemoteException {
        return cmds;
    }

    /**
     * Handles the http requests for our calendar command.
     * 
     * @param cmd command to be handled by this method
     * @param pnames parameter names
     * @param pvals parameter values
     * @throws RemoteException if a remote exception occurs
     * @return see applyHeaderAndTrailer
     */
    @Override
    public int handleHttp(String cmd, String[] pnames, String[][] pvals) throws RemoteException {
        // Output is gathered per request, so text from an earlier command must be cleared before
        // either branch runs.
        html.removeAllElements();
        int retval = -1;
        try {
            // Command names are matched without regard to case; a command matching neither name
            // leaves retval at -1, which becomes 0 below.
            if (cmd.equalsIgnoreCase(cmds[0])) {
                retval = create(pnames, pvals);
            }
            if (cmd.equalsIgnoreCase(cmds[1])) {
                retval = submit(pnames, pvals);
            }
        } catch (Exception e) {
            // Checked failures are reported to the session, then rethrown as RemoteException
            // carrying only the message text.
            session.reportException(e);
            throw new RemoteException(e.toString());
        } catch (Throwable e) {
            throw e;
        }
        if (retval == -1) {
            retval = 0;
        }

        retval = applyHeaderAndTrailer(retval);

        return retval;
    }

    /**
     * Initializes the year and month fields and constructs the main form.
     * 
     * @throws fpException if a fp exception occurs
     */
    private void init() throws fpException {
        // The form is built only once per handler, so the year list reflects the bounds set before
        // the first create call; later setter calls do not rebuild it.
        if (form != null) {
            return;
        }
        // Year choices run from beginYear to endYear inclusive, e.g. 2020..2024 gives 5 entries;
        // if endYear is below beginYear the length is negative and the array allocation throws.
        int yearLength = endYear-beginYear+1;
        String[] yearValidVals = new String[yearLength];
        String[] yearValidDescs = new String[yearLength];
        for (int i=0; i < yearLength; i++) {
            yearValidVals[i] = String.valueOf(beginYear+i);
            yearValidDescs[i] = String.valueOf(beginYear+i);
        }
        year.getfieldinfo().setValidValues(yearValidVals);
        year.getfieldinfo().setValidValueDescriptions(yearValidDescs);

        // Month values are zero-based to match java.util.Calendar, where January is 0.
        String[] monthValidVals = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11"};
        String[] monthValidDescs = {"January","February","March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
        month.getfieldinfo().setValidValues(monthValidVals);
        month.getfieldinfo().setValidValueDescriptions(monthValidDescs);

        form = new FormProcessor(popUpName, null, cmds[1], session, formFields);
    }

    /**
     * Outputs the month and year form and the calendar of the chosen month,
     * with links to the previous and next months.
     * 
     * @param pnames parameters names received from client
     * @param pvals parameters values received from client
     * @throws RemoteException if a remote exception occurs
     * @throws fpException if a fp exception occurs
     * @return see Handler
     */
    private int create(String[] pnames, String[][] pvals) throws RemoteException, fpException {
        // A retfield parameter marks a fresh opening of the popup: the target control is
        // remembered and the view resets to the end month and year. Navigation links omit it, so
        // the stored target is kept.
        String tmp = getParmVal("retfield", pnames, pvals);
        if (tmp != null) {
            retFieldControl = tmp;
            retFieldControl = tmp;
            year.load(String.valueOf(endYear));
            month.load(String.valueOf(endMonth));
        }

        init();

        // Both fields must hold integer text here; on the first call without retfield they have
        // not been loaded and parsing may fail.
        int yearInt = Integer.parseInt(year.toString());
        int monthInt = Integer.parseInt(month.toString());

        //Check which arrow is pressed
        String cal = getParmVal("calendar", pnames, pvals);
        if (cal != null) {
            if (cal.equals("previous")) {
                // Adding 11 before the modulo steps back one month without going negative: 0
                // (January) becomes 11, and the year drops by one.
                monthInt = (monthInt + 11) % 12; //Java January is 0
                if (monthInt == 11)  //If it is December
                    yearInt--;
            }
            if (cal.equals("next")) {
                // Adding 13 is the same as adding 1 modulo 12: 11 (December) becomes 0, and the
                // year rises by one.
                monthInt = (monthInt + 13) % 12; //Java January is 0
                if (monthInt == 0)  //If it is January
                    yearInt++;
            }
        }

        //See if we are out of bound
        if (outOfRange(yearInt, monthInt)) {
            html.addElement("<p>Chosen month and year were out of range.</p>");
            year.load(String.valueOf(endYear));
            month.load(String.valueOf(endMonth));
            yearInt = endYear;
            monthInt = endMonth;
        } else {
            year.load(String.valueOf(yearInt));
            month.load(String.valueOf(monthInt));
        }

        //Output the month and year form
        form.refreshForm();
        form.outputForm(html);
        insertScript();

        //Output Calendar of specified month
        String beginTag = "<a href=\"#\" onClick=\"returnValue('[value]')\">";
        String endTag = "</a>";
        CalendarForm cf = new CalendarForm(yearInt, monthInt, beginTag, endTag);
        cf.outputCalendar(html);

        //Output Next and Previous
        html.addElement("<br>");
        // These links go back through the create command carrying only "calendar", so the current
        // month comes from the field state kept on this handler.
        html.addElement("<a href=\"" + session.getURL() + "?command=" + cmds[0] + "&calendar=previous\"><< Previous</a> | ");
        html.addElement("<a href=\"" + session.getURL() + "?command=" + cmds[0] + "&calendar=next\">Next >></a>");

        return 1;
    }

    /**
     * Handles the form submit and continues with the create command.
     * 
     * @throws RemoteException if a remote exception occurs
     * @throws fpException if a fp exception occurs
     * @return see Handler
     */
    private int submit(String[] pnames, String[][] pvals) throws RemoteException, fpException {
        form.updateForm(pnames, pvals); // get posted values
        form.updateFields();
        // Status 3, with nextCommand, chains into create so the newly posted month and year are
        // redrawn.
        nextCommand = cmds[0];
        return 3;
    }

    /**
     * The script walks window.opener along the path named by retFieldControl, split on dots,
     * brackets and quotes, and sets the value of the final element; a null target becomes the text
     * "null".
     */
    private void insertScript() {
        html.addElement("<script language=\"JavaScript\">\n"
                + "function returnValue(val) {\n"
                + "var target=window.opener;\n"
                + "var path=" + toJsString(String.valueOf(retFieldControl)) + ".split(/[.\\[\\]'\"]+/);\n"
                + "for (var i=0; i<path.length; i++) {\n"
                + "if (path[i] != '') target=target[path[i]];\n"
                + "}\n"
                + "target.value=val;\n"
                + "window.close();\n"
                + "}"
                + "</script>\n");
    }

    private static String toJsString(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>'
                    || c == '&' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
        return sb.toString();
    }

    private boolean outOfRange(int year, int month) {
        int beginDate = getDateInt(beginYear, beginMonth);
        int endDate = getDateInt(endYear, endMonth);
        // A month outside 0..11 (e.g. a posted 13 or -1) is out of range whatever its yyyymm number;
        // it is checked before getDateInt, which cannot build a number from a negative month.
        if (month >= 0 && month <= 11 && getDateInt(year, month) >= beginDate && getDateInt(year, month) <= endDate) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Builds a sortable yyyymm number, e.g. 2023 and 4 give 202304; month is zero-based and only
     * 0..11 keeps the order correct.
     */
    private int getDateInt(int year, int month) {
        String yearStr = String.valueOf(year);
        String monthStr = String.valueOf(month);
        if (month < 10) {
            monthStr = "0" + monthStr;
        }
        return Integer.parseInt(yearStr + monthStr);
    }

    protected void setBeginMonth(int month) {
        beginMonth = month;
    }

    protected void setEndMonth(int month) {
        endMonth = month;
    }

    protected void setBeginYear(int year) {
        beginYear = year;
    }

    protected void setEndYear(int year) {
        endYear = year;
    }
}
