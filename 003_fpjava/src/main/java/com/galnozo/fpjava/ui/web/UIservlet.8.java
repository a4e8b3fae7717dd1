/*
 * Builds the pieces of an HTML status page for a servlet: it reads host facts (OS release, load
 * averages, server version), emits self-links and log-viewer controls, and writes whole responses
 * for a thread dump and a JVM exit. Every generated link has the form getHostPath(true) + "/" +
 * zone + "/" + alias + "?command=...", so changing zone or alias moves every link together. Static
 * state (the failed-handler map and the out-of-memory flag) is shared by all instances in the JVM.
 * threadDump and shutdown log through dlh and dlt, so both must be set before either is called.
 */
package com.galnozo.fpjava.ui.web;

import com.galnozo.fpjava.DebugLogContributor;
import com.galnozo.fpjava.DebugLogHandle;
import com.galnozo.fpjava.DebugLogToken;
import com.galnozo.fpjava.al.systemClock;
import com.galnozo.fpjava.fpstringformat;
import com.galnozo.fpjava.ui.UIsession;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.TreeMap;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletResponse;

public class UIservlet extends HttpServlet implements fpServlet, DebugLogContributor {

    /**
     * Stays null until the first addFailedHandler call creates it. Maps a class name to the stack
     * trace text of its first recorded failure, and a TreeMap keeps the keys in sorted order.
     */
    private static TreeMap<String, String> failedHandlers = null;
    /**
     * Set only by setOutOfMemoryError and never cleared here, so once true it stays true for the
     * life of the JVM.
     */
    private static boolean OOMErrors = false;

    DebugLogHandle dlh = null;
    DebugLogToken dlt = null;
    String hostname = null;
    /**
     * Appended after getHostPath(false) to form the stylesheet URL in threadDump.
     */
    String relativeToRoot = "";
    /**
     * zone and alias are the two path segments after the host in every link this class writes.
     */
    String zone = "servlet";
    String alias = "UIservlet";
    /**
     * Only tested against null, in shutdown.
     */
    String statusPassWord = null;

    DebugLogStatusAgent dbgAgent = null;

    private static boolean oldStatus = true;

    private static String servletRoot = "";

    /**
     * Runs lsb_release -ds and reads its first line, strips quotes and shortens the name, e.g.
     * "\"Red Hat Enterprise Linux Server release N\"" becomes "RHEL release N". If the command
     * fails, the result stays "Unknown". If it prints nothing, readLine gives null, the first
     * replace throws and the method returns null.
     */
    private String getOSVersion() {
        String sVersion = "Unknown";
        try {
            Process process = Runtime.getRuntime().exec("/usr/bin/lsb_release -ds");
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            sVersion = br.readLine();
            sVersion = sVersion.replace("\"", "");
            sVersion = sVersion.replace("Red Hat Enterprise Linux Server", "RHEL");
            sVersion = sVersion.replace("Linux ", "");
            br.close();
        } catch (Exception e) {
        }
        return sVersion;
    }

    /**
     * Keeps the first three fields of /proc/loadavg, e.g. "0.52 0.48 0.45 1/123 4567" gives "0.52
     * 0.48 0.45". If the line has fewer than three fields, the index error is caught after
     * sLoadInfo already holds the raw line, so the raw line is returned. Any earlier failure
     * returns "".
     */
    public String getServerLoad() {
        // this only works on Linux
        String sLoadInfo = "";
        try {
            Process process = Runtime.getRuntime().exec("cat /proc/loadavg");
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            sLoadInfo = br.readLine();
            String saValues[] = sLoadInfo.split("\\s+");
            sLoadInfo = saValues[0] + " " + saValues[1] + " " + saValues[2];
            br.close();
        } catch (Exception e) {
        }
        return sLoadInfo;
    }

    /**
     * Strips the product words and the leading slash from the container's server info, e.g.
     * "Apache Tomcat/N.N" becomes "/N.N" after trimming and "N.N" after the slash check.
     */
    private String getTomcatVersion() {
        String sTomcat = getServletContext().getServerInfo();
        sTomcat = sTomcat.replace("Apache", "");
        sTomcat = sTomcat.replace("Tomcat", "");
        sTomcat = sTomcat.trim();
        if (sTomcat.charAt(0) == '/') {
            sTomcat = sTomcat.substring(1);
        }
        return sTomcat;
    }

    /**
     * Writes one table row. The log name prefixes the two select ids and the generated JavaScript
     * function name, so it must be a valid script identifier and unique on the page.
     * avail_log_updates is read in step with avail_logs and must be at least as long.
     */
    private void createLogControl(PrintWriter html, String log, String displayName, String avail_logs[], String avail_log_updates[]) {
        html.println("<tr><td><strong>" + displayName + "</strong></td>");
        if (avail_logs == null || avail_logs.length == 0) {
            html.println("<td colspan=\"2\">Log not found</td>");
        } else {
            html.println("<td><select id=\"" + log + "_lines\" name=\"" + log + "_lines\">");
            html.println("<option value=\"lines=100\">Last 100 Lines</option>");
            html.println("<option value=\"lines=1000\">Last 1000 Lines</option>");
            html.println("<option value=\"lines=10000\">Last 10000 Lines</option>");
            html.println("<option value=\"download=yes\">DOWNLOAD</option>");
            html.println("</select></td>");
            html.println("<td><select id=\"" + log + "_file\" name=\"" + log + "_file\">");
            // An empty value stands for the current file, which leaves an empty segment in the
            // built URL.
            html.println("<option value=\"\">Current</option>");
            for (int i = 0; i < avail_logs.length; i++) {
                html.println("<option value=\"suffix=" + avail_logs[i] + "\">" + "Log ending " + avail_log_updates[i] + "</option>");
            }
            html.println("</select>");
            html.println("<a class=\"gobutton\" href=\"#\" onclick=\"" + log + "_fetchlog()\">GO</a></td></tr>");

            html.println("<script>");
            html.println("function " + log + "_fetchlog() {");
            html.println("var lines = \"rec\";");
            html.println("var file = \"rec\";");
            html.println("var opts = document.getElementById(\"" + log + "_file\").options;");
            html.println("var ptr = document.getElementById(\"" + log + "_file\").selectedIndex;");
            html.println("file = opts[ptr].value;");
            html.println("opts = document.getElementById(\"" + log + "_lines\").options;");
            html.println("ptr = document.getElementById(\"" + log + "_lines\").selectedIndex;");
            html.println("lines = opts[ptr].value;");
            // Joins both selections into the query, e.g. choosing a suffix of 1 with 100 lines
            // gives "...?command=status&statuscommand=LOG&suffix=1&lines=100". With "Current" it
            // gives "...&statuscommand=LOG&&lines=100".
            html.println("window.location=\"" + getHostPath(true) + "/" + zone + "/" + alias + "?command=status&statuscommand=" + log + "&\" + file + \"&\" + lines;");
            html.println("}");
            html.println("</script>");
        }
    }

    /**
     * For example, statusLink("Threads", "threaddump") links to
     * ".../zone/alias?command=status&statuscommand=threaddump".
     */
    private String statusLink(String text, String statCmd) {
        return "<a href=\"" + getHostPath(true) + "/" + zone
                + "/" + alias + "?command=status&statuscommand=" + statCmd
                + "\">" + text + "</a>";
    }

    private String commandLink(String text, String cmd) {
        return "<a href=\"" + getHostPath(true) + "/" + zone
                + "/" + alias + "?command=" + cmd
                + "\">" + text + "</a>";
    }

    /**
     * Puts a red cross mark floated left before the message. The red class comes from the page's
     * stylesheet.
     */
    private String formatWarning(String msg) {
        return "<div style=\"float:left\" class=\"red\">&#x2718;</div>" + "&nbsp;" + msg;
    }

    /**
     * Same layout as formatWarning but with a green check mark.
     */
    private String formatGood(String msg) {
        return "<div style=\"float:left\" class=\"green\">&#10003;</div>" + "&nbsp;" + msg;
    }

    private String pagerTest() {
        // Sends a message stamped with the current date and time through
        // UIsession.dispatchErrorMessages and appends " Test Pages Sent" to whatever string that
        // returns.
        return UIsession.dispatchErrorMessages("Pager Test " + systemClock.dateFormatted() + " " + systemClock.longTime()) + " Test Pages Sent";
    }

    /**
     * Logs at level -3, then writes a complete HTML page to the response. Any exception during
     * writing is swallowed, so the client may get a partial page.
     */
    private void threadDump(HttpServletResponse res) {
        dlh.writeLog(-3, dlt, "Thread dump ordered via status");
        try {
            res.setContentType("text/html");
            PrintWriter writer = res.getWriter();
            writer.println("<!DOCTYPE html>");
            writer.println("<html>");
            writer.println("<head>");

            writer.println("<title>" + hostname + " " + zone + " " + alias + "</title>\n");
            writer.println("<style type=\"text/css\">");
            writer.println("body { padding: 20px; font-size: 10pt; } ");
            writer.println(".threadname { color: red; font-weight: bold;} ");
            writer.println(".threadstate { color: orange; font-weight: bold;} ");
            writer.println(".threadstack { color: #999999; }");
            writer.println("</style>\n");
            writer.println("<link href=\"" + getHostPath(false) + relativeToRoot + "/cat2/css/catalyst.css" + "\" rel=\"stylesheet\" type=\"text/css\" />\n");
            writer.println("</head><body>");

            writer.println("<h1>Thread Dump</h1>\n");
            ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
            // Passing a depth of 50 caps each stack at 50 frames.
            ThreadInfo[] threadInfos = threadMXBean.getThreadInfo(threadMXBean.getAllThreadIds(), 50);
            // Threads are numbered from 0 in the order the thread bean returns them.
            int threadNumber = 0;
            for (ThreadInfo threadInfo : threadInfos) {
                writer.println(threadNumber++ + "&nbsp;<span class=\"threadname\">" + threadInfo.getThreadName() + "</span>&nbsp;");
                writer.println("java.lang.Thread.State: <span class=\"threadstate\">" + threadInfo.getThreadState() + "</span><br>");
                StackTraceElement[] stackTraceElements = threadInfo.getStackTrace();
                writer.println("<span class=\"threadstack\">");
                for (StackTraceElement stackTraceElement : stackTraceElements) {
                    writer.println("&nbsp;&nbsp;&nbsp;&nbsp; at " + stackTraceElement + "<br>");
                }
                writer.println("</span><br>");
            }
            writer.println("</body></html>");
        } catch (Exception e) {
        }
    }

    /**
     * Writes a page showing a ten-second countdown bar and a timed redirect back to the status
     * page, closes the response, then ends the whole JVM with System.exit(0), not just this
     * servlet.
     */
    private void shutdown(HttpServletResponse res) {
        dlh.writeLog(-3, dlt, "RESTART ordered via status");
        try {
            res.setContentType("text/html");
            PrintWriter writer = res.getWriter();
            writer.println("<!DOCTYPE html>");
            writer.println("<html>");
            writer.println("<head>");
            writer.println("<title>" + hostname + " " + zone + " " + alias + "</title>");

            // js for progress bar
            writer.println("<script src=\"https://ajax.googleapis.com/ajax/libs/jquery/3.1.1/jquery.min.js\"></script>");
            writer.println("<style type=\"text/css\">");
            writer.println("#progressBar{width:500px;margin:10px auto;height:22px;background-color:#ddd;float:left}");
            writer.println("#progressBar div{height:100%;text-align:right;padding:0 10px;line-height:22px;width:500px;background-color:red;box-sizing:border-box}");
            writer.println("</style>");
            writer.println("<script>");
            // Called as progress(10, 10, bar), so the width steps from 500px down by 50px each
            // second (500, 450, ... 0), which is eleven calls in all.
            writer.println("function progress(timeleft, timetotal, $element) {");
            writer.println("    var progressBarWidth = timeleft * $element.width() / timetotal;");
            writer.println("    $element.find('div').animate({ width: progressBarWidth }, 500).html('');");
            writer.println("    if (timeleft > 0) {");
            writer.println("        setTimeout(function() {");
            writer.println("            progress(timeleft - 1, timetotal, $element);");
            writer.println("        }, 1000);");
            writer.println("    }");
            writer.println("};");

            // js POST link (if necessary)
            writer.println("function postLink(stat, zone, alias, pass, extras) {");
            writer.println("\tvar postForm = document.createElement('form'),");
            writer.println("\t\tpostPass = document.createElement('input'),");
            writer.println("\t\tpostExtras = document.createElement('input');");
            writer.println("\tpostForm.method = 'POST';");
            writer.println("\tpostForm.classList = 'hidden';");
            writer.println("\tpostForm.id = 'postLinkForm';");
            writer.println("\tpostForm.action = `${stat}/${zone}/${alias}?command=status.login.submit`;");
            writer.println("\tpostPass.type = 'password';");
            writer.println("\tpostPass.value = pass;");
            writer.println("\tpostPass.name = 'login-password';");
            writer.println("\tpostForm.appendChild(postPass);");
            writer.println("\tif (extras) {");
            writer.println("\t\tpostExtras.value = extras;");
            writer.println("\t\tpostExtras.name = 'login-extras';");
            writer.println("\t\tpostForm.appendChild(postExtras);");
            writer.println("\t}");
            writer.println("\tdocument.body.appendChild(postForm);");
            writer.println("\tpostForm.submit();");
            writer.println("\tpostForm.remove();");
            writer.println("}");

            // The 10000 ms delay matches the ten one-second steps of the progress bar.
            writer.println("setTimeout(() => {");
            if (statusPassWord == null) {
                writer.println("\tlocation.assign('" + getHostPath(true) + "/" + zone + "/" + alias
                        + "?command=status');");
            } else {
                writer.println("\tlocation.assign('" + getHostPath(true) + "/" + zone + "/" + alias
                        + "?command=status');");
            }
            writer.println("}, 10000);");

            writer.println("</script>");
            writer.println("</head>");

            writer.println("<body><h1>" + hostname + " " + zone + " " + alias + "<br>UIservlet Status</h1>");
            writer.println("Instance: " + this.toString() + "<br>");
            writer.println("Java Version: " + System.getProperty("java.version") + "<br>");

            writer.println("<p>");
            writer.println("<h1>Restarting...</h1>");
            writer.println("<div id=\"progressBar\"><div></div></div>");
            writer.println("<script>progress(10, 10, $('#progressBar'));</script>");

            writer.println("</body></html>");

            // Closing here flushes the page to the client before the exit thread is started.
            writer.close();

            Thread dieThread = new Thread(){
                            public void run(){
                                    try {
                                            // The one-second pause gives the closed response time
                                            // to leave the JVM before System.exit ends the
                                            // process.
                                            Thread.sleep(1000l);
                                            System.exit(0);
                                    } catch (Exception e) {
                                    }
                            }
            };
            dieThread.start();
        } catch (Exception e) {
        }
    }

    /**
     * @return the oldStatus
     */
    public static boolean isOldStatus() {
        return oldStatus;
    }

    /**
     * @return the servletRoot
     */
    public static String getServletRoot() {
        return servletRoot;
    }

    public DebugLogStatusAgent getDebugLogStatusAgent() {
        // initDbgAgent runs on every call, so callers get the agent in whatever state that method
        // leaves it.
        initDbgAgent();
        return (dbgAgent);
    }

    public DebugLogHandle getDebugLogHandle() {
        return (dlh);
    }

    /**
     * Records only the first failure for each class name; later calls for the same name are
     * ignored. The map is locked while it is checked and written.
     */
    public static void addFailedHandler(String className, Throwable throwable) {
        if (failedHandlers == null) {
            failedHandlers = new TreeMap<String, String>();
        }
        synchronized (failedHandlers) {
            if (!failedHandlers.containsKey(className)) {
                failedHandlers.put(className, fpstringformat.getStackTrace(throwable));
            }
        }
    }

    public static void setOutOfMemoryError() {
        // A plain static write with no lock, and no code here resets it.
        OOMErrors = true;
    }

}
