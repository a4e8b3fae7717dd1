/*
 * Serves a web admin page's back end: it reads averaged series from the statistics.rrd file as
 * Highcharts-style JSON, and manages jar backups for this webapp under Tomcat. The dropdown markup
 * lists the eight-digit backup folders under WEB-INF/lib, and its script posts the chosen folder
 * back with command=restore. restoreJars then copies that folder into WEB-INF/lib/new. The
 * generated mvjars shell script makes those dated backups and moves jars from new into lib. Every
 * file path is built from getCatalinaBasePath plus the zone field, so the two must agree.
 */
package com.galnozo.fpjava.ui.web;

import com.galnozo.fpjava.DebugLogContributor;
import com.galnozo.fpjava.FileUtil;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Date;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.rrd4j.ConsolFun;
import org.rrd4j.core.FetchData;
import org.rrd4j.core.FetchRequest;
import org.rrd4j.core.RrdDb;
import org.rrd4j.core.Util;

public class UIservlet extends HttpServlet implements fpServlet, DebugLogContributor {

	/**
	 * Relative directory, so it is resolved against the process working directory.
	 */
	static String statLogDir = "logs";
	String port;
	String statusPort;
	/**
	 * Used both as the webapps folder name and as the first segment of the restore URL.
	 */
	String zone = "servlet";
	/**
	 * Servlet path appended after zone in the restore URL.
	 */
	String alias = "UIservlet";

	private String outputHighchartJson(String sChart, int iDays) throws IOException {

		long lEndTime = Util.getTime();
		// RRD times are in seconds, so iDays=7 gives a start 604800 seconds before now.
		long lStartTime = lEndTime - 3600 * (iDays * 24);
		StringBuilder sb = new StringBuilder();
		sb.append("[\n");
		String sLogFilename = statLogDir + "/statistics.rrd";
		// open all RRD datasources in read-only mode
		RrdDb rrdDb = new RrdDb(sLogFilename, true);
		FetchRequest request = rrdDb.createFetchRequest(ConsolFun.AVERAGE, lStartTime, lEndTime);
		// Restricts the fetch to the one datasource named by sChart, the same name read back
		// below.
		request.setFilter(sChart);
		FetchData fetchData = request.fetchData();
		long[] lTimestamps = fetchData.getTimestamps();
		double[] dValues = fetchData.getValues(sChart);
		for (int i1 = 0; i1 < dValues.length; i1++) {
			// replace NaN values with 0
			if (Double.isNaN(dValues[i1])) {
				dValues[i1] = 0;
			}
			// Timestamps are multiplied by 1000 to give milliseconds, producing pairs such as
			// [1700000000000,0.5000].
			sb.append("[").append(lTimestamps[i1] * 1000L).append(",").append(String.format("%.4f", dValues[i1])).append("]");
			// A comma goes after every pair but the last, so the output stays a valid JSON array.
			if (i1 < dValues.length - 1) {
				sb.append(",");
			}
			sb.append("\n");
		}
		// close RRD file
		rrdDb.close();
		sb.append("]\n");
		return sb.toString();
	}

	public boolean restoreJars(String folderName) {

		boolean success = true;
		// "-1" is the placeholder value of the dropdown's first option, meaning no folder was
		// chosen.
		if (folderName.equals("-1")) {
			return false;
		}
		String sZone = zone; // usually the webapp name
		int iSlash = sZone.lastIndexOf('/');
		if (iSlash != -1) {
			// The slash is kept, so a zone of "apps/ui" yields "/ui".
			sZone = sZone.substring(iSlash);
		}
		File libDir = new File(getCatalinaBasePath() + "/webapps/" + sZone + "/WEB-INF/lib/");
		File source = new File(getCatalinaBasePath() + "/webapps/" + sZone + "/WEB-INF/lib/" + folderName + "/");
		try {
			String sLibPath = libDir.getCanonicalPath();
			// Requires the canonical source to lie strictly below lib, so a name such as
			// "../classes" resolves outside it and is rejected.
			if (!source.getCanonicalPath().startsWith(sLibPath + File.separator)) {
				return false;
			}
		} catch (IOException e) {
			return false;
		}
		String[] files = source.list();
		// Jars land in lib/new, where the mvjars script picks them up and moves them into lib.
		File dest = new File(getCatalinaBasePath() + "/webapps/" + sZone + "/WEB-INF/lib/new/");
		try {
			// If source cannot be listed, files is null and this throws inside the try, so the
			// method returns false; a failed copy also stops the loop, leaving earlier copies in
			// place.
			for (int i = 0; i < files.length; i++) {
				File srcFile = new File(source, files[i]);
				File destFile = new File(dest, files[i]);
				FileUtil.copyFile(srcFile, destFile);
				System.err.println(new Date() + " | " + getClass().getName() + " Copied file " + files[i].toString() + " from " + getCatalinaBasePath()
						+ "/webapps/" + sZone + "/WEB-INF/lib/" + folderName + ".");
			}
		} catch (Exception e) {
			success = false;
		}
		return success;
	}

	public String getCatalinaBasePath() {

		// allow the TOMCAT_INSTALL environment variable to override catalina.base
		String ret = System.getenv("TOMCAT_INSTALL");
		// A blank variable counts as unset.
		if (ret == null || ret.trim().isEmpty()) {
			ret = System.getProperty("catalina.base", "/usr/share/tomcat");
		}
		return ret;
	}

	public String getCatalinaHomePath() {

		String ret = System.getProperty("catalina.home", "/usr/share/tomcat");
		return ret;
	}

	public String buildRestoreDropdown() {

		String sZone = zone; // usually the webapp name
		int iSlash = sZone.lastIndexOf('/');
		if (iSlash != -1) {
			sZone = sZone.substring(iSlash);
		}
		StringBuilder sb = new StringBuilder();
		String sBaseDir = getCatalinaBasePath() + "/webapps/" + sZone + "/WEB-INF/lib/";
		File source;
		String[] files;
		try {
			source = new File(sBaseDir);
			files = source.list();
			// If the directory cannot be listed, files is null and sort throws, which lands in the
			// catch below.
			Arrays.sort(files);
		} catch (Exception e) {
			System.out.println("[buildRestoreDropdown] An error occurred processing files in " + sBaseDir);
			sb.append("Error: no backups found.");
			return sb.toString();
		}
		sb.append("<form id=\"restoreFolder\">");
		sb.append("&nbsp;&nbsp;Restore jars from backup: <select id=\"restoreFolderList\">");
		sb.append("<option value=\"" + "" + "-1" + "\">" + "- - -" + "</option>");
		// backup folders are named by date (8 digits), newest first
		for (int i = files.length - 1; i >= 0; i--) {
			File tempFile = new File(sBaseDir + files[i]);
			// Only eight-digit directories, as created by the mvjars script's date command, are
			// offered. Sorting ascending and walking backwards lists them newest first.
			if (tempFile.isDirectory() && files[i].matches("\\d{8}")) {
				sb.append("<option value=\"" + "" + files[i] + "\">" + files[i] + "</option>");
			}
		}
		sb.append("</select>");
		sb.append("&nbsp;<a class=\"gobutton\" href=\"#\" onclick=\"restore();\">GO</a>");
		sb.append("</form>");
		sb.append("<script>");
		sb.append("function restore() {");
		sb.append("var dropDown = document.getElementById(\"restoreFolderList\");");
		sb.append("var folderName = dropDown.options[dropDown.selectedIndex].value;");
		sb.append("if(folderName === \"-1\"){");
		sb.append("alert(\"You must select a folder to restore from!\");");
		sb.append("return;");
		sb.append("}");
		sb.append("var xmlhttp = new XMLHttpRequest();");
		sb.append("var res = confirm(\"Jars will be restored shortly.  Restart Tomcat VM after restoring?\");");
		sb.append("if (res){");
		sb.append("alert(\"Restarting Tomcat... refresh the page in 10-15 seconds.\");");
		sb.append("}");
		sb.append("xmlhttp.open(\"POST\", \"");
		// The request goes to the same servlet path, carrying command, folder and the confirm
		// result as the restart flag.
		sb.append(getHostPath(true) + "/" + zone + "/" + alias);
		sb.append("?command=" + "restore");
		sb.append("&folder=\" + folderName + \"&restart=\" + res, true);");
		sb.append("xmlhttp.onreadystatechange = function() {");
		sb.append("if (xmlhttp.readyState == 4) { ");
		sb.append("if (xmlhttp.status == 200) {");
		sb.append("}");
		sb.append("else{");
		sb.append("alert(\"An error occurred restoring jars.\");");
		sb.append("}");
		sb.append("}");
		sb.append("};");
		sb.append("xmlhttp.send(null);");
		sb.append("}");
		sb.append("</script>");
		return sb.toString();
	}

	public String parseLine(String line) {

		// keep the last 8 characters of the line
		line = line.substring(line.length() - 8);
		return line;
	}

	public String getMVjarsPath() {

		// look for the scripts directory under catalina.home, falling back to
		// the directory above catalina.base
		String sPath = getCatalinaHomePath() + "/scripts/";
		File depDir = new File(sPath);
		// The fallback is taken without checking that it exists.
		if (depDir.exists() == false) {
			sPath = getCatalinaBasePath() + "/../scripts/";
		}
		sPath = sPath + "mvjars";
		return sPath;
	}

	public boolean copyNewMVJars() {

		boolean copied = false;
		BufferedWriter out;
		String sMVjarsPath = getMVjarsPath();
		try {
			// Passing false truncates any existing script instead of appending to it.
			out = new BufferedWriter(new FileWriter(sMVjarsPath, false));
		} catch (Exception e) {
			return copied;
		}
		try {
			out.write("#!/bin/bash\n");
			out.write("# NOTE: This script was auto-generated by UIservlet.java!\n");
			out.write("for webApp in ${TOMCAT_INSTALL}/webapps/*\n");
			out.write("do\n");
			out.write("if [ -d \"$webApp/WEB-INF/lib/new\" ]; then\n");
			out.write("# Check if new jars are found\n");
			out.write("if [ \"$(ls -A $webApp/WEB-INF/lib/new/)\" ]; then\n");
			out.write("# Backup old jars\n");
			out.write("date=`date +%Y%m%d`\n");
			out.write("mkdir $webApp/WEB-INF/lib/$date 2>/dev/null\n");
			out.write("chmod ug+rwx $webApp/WEB-INF/lib/$date 2>/dev/null\n");
			// Tests the exit status of chmod, so old jars are copied into the dated folder only
			// when chmod succeeded.
			out.write("if [[ $? -eq 0 ]]; then\n");
			out.write("cp -p $webApp/WEB-INF/lib/*.jar $webApp/WEB-INF/lib/$date\n");
			out.write("fi\n");
			out.write("# Move new jars into place\n");
			out.write("mv $webApp/WEB-INF/lib/new/*.jar $webApp/WEB-INF/lib\n");
			out.write("# Remove backup directories older than 360 days\n");
			// Matches folders with all-digit names, which covers the dated backups.
			out.write("find $webApp/WEB-INF/lib -regex '^.*/[0-9]+' -type d -mtime +360|xargs /bin/rm -rf\n");
			out.write("fi\n");
			out.write("fi\n");
			out.write("done\n");
			out.close();
			copied = true;
		} catch (Exception e) {
			copied = false;
		}
		return copied;
	}

	private String getStatusPort() {

		// A configured statusPort takes precedence; otherwise the general port is used.
		if (statusPort != null) {
			return statusPort;
		}
		return port;
	}

	/**
	 * Checks to see if the mvjars script is setup to back up old jars before
	 * new jars are used. If it is not, the script is regenerated.
	 * 
	 * Returns: 1 if mvjars backs up old jars or was regenerated, 0 if not,
	 * -1 if the mvjars script could not be read
	 * 
	 */
	public int getJarsStatus() {

		int iRetVal = 0;
		String sMVjarsPath = getMVjarsPath();
		try {
			String line;
			BufferedReader br = new BufferedReader(new FileReader(sMVjarsPath));
			line = br.readLine();
			while (line != null) {
				// Either marker shows that the script already backs up jars before moving new ones
				// in.
				if (line.contains("mkdir") || line.contains("Backup")) {
					br.close();
					iRetVal = 1;
					break;
				}
				line = br.readLine();
			}
			br.close();
		} catch (Exception e) {
			iRetVal = -1;
		}
		// Regeneration is attempted only when the file was read without finding a marker. A read
		// failure keeps -1 and does not regenerate.
		if (iRetVal == 0) {
			if (copyNewMVJars()) {
				iRetVal = 1;
			}
		}
		return iRetVal;
	}

	public PrintWriter getStatusHeader(HttpServletRequest req, HttpServletResponse res) throws IOException {
		// Delegates with an empty string as the third argument.
		return getStatusHeader(req, res, "");
	}
}
