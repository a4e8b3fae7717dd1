/*
 * Builds an HTML page of resource graphs from an RRD statistics file, and keeps a static registry
 * of UI sessions that can be ended by HTTP session id. outputStatistics reads the requested span
 * in days and turns it into a start and end time in seconds. For each metric it builds an
 * RrdGraphDef, generates a PNG under statLogDir, and writes an img tag whose URL calls back into
 * this servlet with command=status and statuscommand=getstatpng. The session set is shared by
 * every instance, and terminateSession walks it under UIServletLOCK. The debug-log setters only
 * store what they are given.
 */
package com.galnozo.fpjava.ui.web;

import com.galnozo.fpjava.DebugLogContributor;
import com.galnozo.fpjava.DebugLogHandle;
import com.galnozo.fpjava.DebugLogToken;
import com.galnozo.fpjava.ui.SessionInfo;
import com.galnozo.fpjava.ui.UIsession;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.rrd4j.ConsolFun;
import org.rrd4j.core.Util;
import org.rrd4j.graph.RrdGraph;
import org.rrd4j.graph.RrdGraphDef;

/**
 * Servlet that also acts as a debug-log contributor; the statistics page relies on getStatusHeader
 * for the PrintWriter it writes to and on getHostPath for the base of its image URLs.
 */
public class UIservlet extends HttpServlet implements fpServlet, DebugLogContributor {
	
	/**
	 * Static, so every instance sees the same set; terminateSession iterates it only while holding
	 * UIServletLOCK, and a change made without that lock during the walk can make the HashSet
	 * iterator throw ConcurrentModificationException.
	 */
	private static Set<UIsession> currentSessions = new HashSet<UIsession>();
	/**
	 * Starts false; isInitiated only reports the current value.
	 */
	private static boolean initiated = false;
	public static boolean isInitiated() {
		return initiated;
	}
	/**
	 * Relative directory holding statistics.rrd and the generated PNG files; as a relative path it
	 * resolves against the process working directory.
	 */
	static String statLogDir="logs";
	/**
	 * Returned unchanged by getJdbcLog.
	 */
	static String jdbcLog="default";
	DebugLogHandle dlh;
	DebugLogToken dlt;
	
	/**
	 * zone and alias form the path of the image URL (host/zone/alias), and zone also appears in
	 * most graph titles.
	 */
	String zone="servlet";
	String alias="UIservlet";
	
	/**
	 * Monitor object, shared by all instances, guarding the walk over currentSessions.
	 */
	private static Object UIServletLOCK = new Object();

	/**
	 * Stores the token as given, replacing any earlier one; a null argument is stored as well.
	 */
	@Override
	public void setDebugLogToken(DebugLogToken dltx) {
		
		this.dlt=dltx;
		
	}
	// Renders the resource statistics page: one RRD graph per metric
	private void outputStatistics(HttpServletRequest req, HttpServletResponse res) throws IOException {
		// Every graph below follows one pattern: a 500x220 definition over the same span, a PNG
		// named statLogDir/<Metric><imgno>.png, an RrdGraph built from it, a render onto a 600x300
		// BufferedImage, and an img tag whose filename parameter is that same <Metric><imgno>.png.
		// The two names must change together, or the page links to a file that was never
		// generated.
		PrintWriter html = getStatusHeader(req, res);
		// Every datasource call reads from this one RRD file and names a data source inside it.
		String sLogFilename = statLogDir + "/statistics.rrd";
		String sImageUrl;
		long lEndTime;
		long lStartTime;
		int days = 1;
		int imgno = 1;
		RrdGraphDef graphDef;
		RrdGraph graph;
		String sTimeFrame;
		BufferedImage bi;
		// Only the first days value is used if the parameter repeats.
		String[] saDays = req.getParameterValues("days");
		
		try {
			// A missing, non-numeric or otherwise unparsable days value is swallowed by the empty
			// catch and leaves days at 1, so the page falls back to the last day.
			if (saDays != null)
				days = Integer.parseInt(saDays[0]);
		} catch (Exception ex) {
		}

		// Util.getTime returns the current time in whole seconds, matching the RRD timestamps.
		lEndTime = Util.getTime();
		// The span is days times 86400 seconds back from now; days=7 gives 604800. The product is
		// int arithmetic, so days above 24855 wraps around. days=0 gives an empty span, and a
		// negative value puts the start after the end.
		lStartTime = lEndTime - (3600 * (24 * days));
		sImageUrl = getHostPath(true) + "/" + zone + "/" + alias + "?command=status";
		// time carries the end timestamp in seconds, so the URL differs for requests made in
		// different seconds.
		sImageUrl = sImageUrl + "&statuscommand=getstatpng&time=" + lEndTime + "&filename=";
		// imgno picks the PNG suffix. The four named spans keep their own file set, for example
		// days=31 writes Hits31.png. Any other span, such as days=3, is titled "3 Days" and writes
		// the ...1.png files, the same names the one-day view uses.
		imgno = days;
		if (days == 1) {
			sTimeFrame = "Day";
		} else if (days == 7) {
			sTimeFrame = "Week";
		} else if (days == 31) {
			sTimeFrame = "Month";
		} else if (days == 366) {
			sTimeFrame = "Year";
		} else {
			sTimeFrame = days + " Days";
			imgno = 1;
		}

		html.println("<h1>Resource Graph Results Last " + sTimeFrame + "</h1>");
		// Errors
		graphDef = new RrdGraphDef();
		// The error graph uses MAX consolidation and a red line with no legend label, and unlike
		// most graphs here it prints no min, avg or max figures.
		graphDef.setTitle("Catalyst Errors for " + zone);
		graphDef.setTextAntiAliasing(true);
		graphDef.setImageFormat("png");
		graphDef.setWidth(500);
		graphDef.setHeight(220);
		graphDef.setVerticalLabel("");
		graphDef.setTimeSpan(lStartTime, lEndTime);
		graphDef.datasource("Errors", sLogFilename, "Errors", ConsolFun.MAX);
		// An exponent of 0 keeps the axis values unscaled instead of showing them with k or M
		// prefixes.
		graphDef.setUnitsExponent(0);
		graphDef.line("Errors", new Color(255, 0, 0), null, 2);
		graphDef.setFilename(statLogDir + "/Errors" + imgno + ".png");
		graph = new RrdGraph(graphDef);
		bi = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);
		graph.render(bi.getGraphics());
		html.println("<img src=\"" + sImageUrl + "Errors" + imgno + ".png\" border=\"0\">");
		html.println("<p>&nbsp;</p>");
		// Hits
		graphDef = new RrdGraphDef();
		graphDef.setTitle("Hits for " + zone);
		graphDef.setTextAntiAliasing(true);
		graphDef.setImageFormat("png");
		graphDef.setWidth(500);
		graphDef.setHeight(220);
		graphDef.setVerticalLabel("");
		graphDef.setTimeSpan(lStartTime, lEndTime);
		graphDef.datasource("Hits", sLogFilename, "Hits", ConsolFun.MAX);
		graphDef.setUnitsExponent(0);
		// The gprint rows add the minimum, average and maximum of the MAX-consolidated Hits series
		// over the span to the legend.
		graphDef.gprint("Hits", ConsolFun.MIN, "Min: %.2f%s");
		graphDef.gprint("Hits", ConsolFun.AVERAGE, "Avg: %.2f%s");
		graphDef.gprint("Hits", ConsolFun.MAX, "Max: %.2f%s");
		graphDef.line("Hits", new Color(0, 0, 255), null, 2);
		graphDef.setFilename(statLogDir + "/Hits" + imgno + ".png");
		graph = new RrdGraph(graphDef);
		bi = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);
		graph.render(bi.getGraphics());
		html.println("<img src=\"" + sImageUrl + "Hits" + imgno + ".png\" border=\"0\">");
		html.println("<p>&nbsp;</p>");
		// Load average
		graphDef = new RrdGraphDef();
		graphDef.setTitle("System Load Average");
		graphDef.setTextAntiAliasing(true);
		graphDef.setImageFormat("png");
		graphDef.setWidth(500);
		graphDef.setHeight(220);
		graphDef.setVerticalLabel("");
		graphDef.setTimeSpan(lStartTime, lEndTime);
		// Load average is AVERAGE-consolidated, whereas Errors, Hits and Sessions take the MAX of
		// each step.
		graphDef.datasource("LoadAverage", sLogFilename, "LoadAverage", ConsolFun.AVERAGE);
		graphDef.setUnitsExponent(0);
		graphDef.gprint("LoadAverage", ConsolFun.MIN, "Min: %.2f%s");
		graphDef.gprint("LoadAverage", ConsolFun.AVERAGE, "Avg: %.2f%s");
		graphDef.gprint("LoadAverage", ConsolFun.MAX, "Max: %.2f%s");
		graphDef.line("LoadAverage", new Color(0, 0, 255), null, 2);
		graphDef.setFilename(statLogDir + "/LoadAverage" + imgno + ".png");
		graph = new RrdGraph(graphDef);
		bi = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);
		graph.render(bi.getGraphics());
		html.println("<img src=\"" + sImageUrl + "LoadAverage" + imgno + ".png\" border=\"0\">");
		html.println("<p>&nbsp;</p>");
		// Sessions
		graphDef = new RrdGraphDef();
		graphDef.setTitle("Tomcat Sessions for " + zone);
		graphDef.setTextAntiAliasing(true);
		graphDef.setImageFormat("png");
		graphDef.setWidth(500);
		graphDef.setHeight(220);
		graphDef.setVerticalLabel("");
		graphDef.setTimeSpan(lStartTime, lEndTime);
		graphDef.datasource("Sessions", sLogFilename, "Sessions", ConsolFun.MAX);
		graphDef.setUnitsExponent(0);
		graphDef.gprint("Sessions", ConsolFun.MIN, "Min: %.2f%s");
		graphDef.gprint("Sessions", ConsolFun.AVERAGE, "Avg: %.2f%s");
		graphDef.gprint("Sessions", ConsolFun.MAX, "Max: %.2f%s");
		graphDef.line("Sessions", new Color(0, 0, 255), null, 2);
		graphDef.setFilename(statLogDir + "/Sessions" + imgno + ".png");
		graph = new RrdGraph(graphDef);
		bi = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);
		graph.render(bi.getGraphics());
		html.println("<img src=\"" + sImageUrl + "Sessions" + imgno + ".png\" border=\"0\">");
		html.println("<p>&nbsp;</p>");
		// Apdex score
		graphDef = new RrdGraphDef();
		graphDef.setTitle("Apdex Score for " + zone);
		graphDef.setTextAntiAliasing(true);
		graphDef.setImageFormat("png");
		graphDef.setWidth(500);
		graphDef.setHeight(220);
		graphDef.setVerticalLabel("");
		graphDef.setTimeSpan(lStartTime, lEndTime);
		graphDef.datasource("ApdexScore", sLogFilename, "ApdexScore", ConsolFun.AVERAGE);
		graphDef.setUnitsExponent(0);
		// score bands
		graphDef.hspan(0.8, 1, new Color(0, 255, 0, 64), "Good");
		graphDef.hspan(0.6, 0.8, new Color(255, 255, 0, 64), "Fair");
		graphDef.hspan(0.4, 0.6, new Color(255, 127, 0, 64), "Poor");
		graphDef.hspan(0, 0.4, new Color(255, 0, 0, 64), "Unacceptable");
		graphDef.line("ApdexScore", new Color(0, 0, 255), null, 2);
		graphDef.setFilename(statLogDir + "/ApdexScore" + imgno + ".png");
		graphDef.gprint("ApdexScore", ConsolFun.MIN, "Min: %.2f%S");
		graphDef.gprint("ApdexScore", ConsolFun.AVERAGE, "Avg: %.2f%S");
		graphDef.gprint("ApdexScore", ConsolFun.MAX, "Max: %.2f%S");
		graph = new RrdGraph(graphDef);
		bi = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);
		graph.render(bi.getGraphics());
		html.println("<img src=\"" + sImageUrl + "ApdexScore" + imgno + ".png\" border=\"0\">");
		html.println("<p>&nbsp;</p>");
		// Average response time
		graphDef = new RrdGraphDef();
		graphDef.setTitle("Average Request Response Time for " + zone);
		graphDef.setTextAntiAliasing(true);
		graphDef.setImageFormat("png");
		graphDef.setWidth(500);
		graphDef.setHeight(220);
		graphDef.setVerticalLabel("time");
		graphDef.setTimeSpan(lStartTime, lEndTime);
		// The same string serves as the graph label, the RRD data source name and the PNG name
		// here and in the img tag, so renaming one means renaming all of them together with the
		// data source in the file.
		graphDef.datasource("AverageResonseTime", sLogFilename, "AverageResonseTime", ConsolFun.AVERAGE);
		graphDef.setUnitsExponent(0);
		graphDef.line("AverageResonseTime", new Color(0, 0, 255), null, 2);
		graphDef.setFilename(statLogDir + "/AverageResonseTime" + imgno + ".png");
		graphDef.gprint("AverageResonseTime", ConsolFun.MIN, "Min: %.2f%S");
		graphDef.gprint("AverageResonseTime", ConsolFun.AVERAGE, "Avg: %.2f%S");
		graphDef.gprint("AverageResonseTime", ConsolFun.MAX, "Max: %.2f%S");
		graph = new RrdGraph(graphDef);
		bi = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);
		graph.render(bi.getGraphics());
		html.println("<img src=\"" + sImageUrl + "AverageResonseTime" + imgno + ".png\" border=\"0\">");
		html.println("<p>&nbsp;</p>");
		// Thread count
		graphDef = new RrdGraphDef();
		graphDef.setTitle("Java Thread Count for " + zone);
		graphDef.setTextAntiAliasing(true);
		graphDef.setImageFormat("png");
		graphDef.setWidth(500);
		graphDef.setHeight(220);
		graphDef.setVerticalLabel("");
		graphDef.setTimeSpan(lStartTime, lEndTime);
		graphDef.datasource("JVMThreadCount", sLogFilename, "JVMThreadCount", ConsolFun.AVERAGE);
		// The count is drawn as a filled area; the later setVerticalLabel("threads") replaces the
		// empty label set above, because the last call wins.
		graphDef.area("JVMThreadCount", new Color(0, 255, 0));
		graphDef.setVerticalLabel("threads");
		graphDef.setUnitsExponent(0);
		graphDef.gprint("JVMThreadCount", ConsolFun.MIN, "Min: %.2f%s");
		graphDef.gprint("JVMThreadCount", ConsolFun.AVERAGE, "Avg: %.2f%s");
		graphDef.gprint("JVMThreadCount", ConsolFun.MAX, "Max: %.2f%s");
		graphDef.setFilename(statLogDir + "/JVMThreadCount" + imgno + ".png");
		graph = new RrdGraph(graphDef);
		bi = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);
		graph.render(bi.getGraphics());
		html.println("<img src=\"" + sImageUrl + "JVMThreadCount" + imgno + ".png\" border=\"0\">");
		html.println("<p>&nbsp;</p>");
		// Thread CPU and user time
		graphDef = new RrdGraphDef();
		graphDef.setTitle("Java Thread Time for " + zone);
		graphDef.setTextAntiAliasing(true);
		graphDef.setImageFormat("png");
		graphDef.setWidth(500);
		graphDef.setHeight(220);
		graphDef.setVerticalLabel("");
		graphDef.setTimeSpan(lStartTime, lEndTime);
		graphDef.datasource("JVMCurThreadCPUTime", sLogFilename, "JVMCurThreadCPUTime", ConsolFun.AVERAGE);
		graphDef.datasource("JVMCurThreadUserTime", sLogFilename, "JVMCurThreadUserTime", ConsolFun.AVERAGE);
		graphDef.setVerticalLabel("time");
		 // Two series share one chart; the Java string "\\l" becomes \l, which ends the CPU legend
		 // row left-aligned so the user-time figures start on a new row.
		 graphDef.line("JVMCurThreadCPUTime", new Color(0, 255, 0), "CPU Time",2);
		 graphDef.gprint("JVMCurThreadCPUTime", ConsolFun.MIN, "Min: %.2f%s");
		 graphDef.gprint("JVMCurThreadCPUTime", ConsolFun.AVERAGE, "Avg: %.2f%s");
		 graphDef.gprint("JVMCurThreadCPUTime", ConsolFun.MAX, "Max: %.2f%s\\l");
		 graphDef.line("JVMCurThreadUserTime", new Color(0, 0, 255), "User Time",2);
		 graphDef.gprint("JVMCurThreadUserTime", ConsolFun.MIN, "Min: %.2f%s");
		 graphDef.gprint("JVMCurThreadUserTime", ConsolFun.AVERAGE, "Avg: %.2f%s");
		 graphDef.gprint("JVMCurThreadUserTime", ConsolFun.MAX, "Max: %.2f%s");
		graphDef.setFilename(statLogDir + "/JVMCurThreadCPUTime" + imgno + ".png");
		graph = new RrdGraph(graphDef);
		bi = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);
		graph.render(bi.getGraphics());
		html.println("<img src=\"" + sImageUrl + "JVMCurThreadCPUTime" + imgno + ".png\" border=\"0\">");
		html.println("<p>&nbsp;</p>");
		// Class loading
		graphDef = new RrdGraphDef();
		graphDef.setTitle("Loaded Class Count for " + zone);
		graphDef.setTextAntiAliasing(true);
		graphDef.setImageFormat("png");
		graphDef.setWidth(500);
		graphDef.setHeight(220);
		graphDef.setVerticalLabel("");
		graphDef.setTimeSpan(lStartTime, lEndTime);
		graphDef.datasource("JVMLoadedClassCount", sLogFilename, "JVMLoadedClassCount", ConsolFun.AVERAGE);
		// Only the current class count is drawn, as an area; the total loaded and unloaded counts,
		// both MAX-consolidated, appear only as legend figures.
		graphDef.datasource("JVMTotLoadedClassCnt", sLogFilename, "JVMTotLoadedClassCnt", ConsolFun.MAX);
		graphDef.datasource("JVMUnloadedClassCnt", sLogFilename, "JVMUnloadedClassCnt", ConsolFun.MAX);
		graphDef.setUnitsExponent(0);
		graphDef.gprint("JVMLoadedClassCount", ConsolFun.MIN, "Min: %.2f%s");
		graphDef.gprint("JVMLoadedClassCount", ConsolFun.AVERAGE, "Avg: %.2f%s");
		graphDef.gprint("JVMLoadedClassCount", ConsolFun.MAX, "Max: %.2f%s\\l");
		graphDef.gprint("JVMTotLoadedClassCnt", ConsolFun.MAX, "Total loaded: %.2f%S\\l");
		graphDef.gprint("JVMUnloadedClassCnt", ConsolFun.MAX, "Total unloaded: %.2f%S\\l");
		graphDef.area("JVMLoadedClassCount", new Color(254, 189, 0));
		graphDef.setFilename(statLogDir + "/JVMLoadedClassCount" + imgno + ".png");
		graph = new RrdGraph(graphDef);
		bi = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);
		graph.render(bi.getGraphics());
		html.println("<img src=\"" + sImageUrl + "JVMLoadedClassCount" + imgno + ".png\" border=\"0\">");
		html.println("<p>&nbsp;</p>");
		// Pending object finalizations
		graphDef = new RrdGraphDef();
		graphDef.setTitle("Pending Object Finalizations for " + zone);
		graphDef.setTextAntiAliasing(true);
		graphDef.setImageFormat("png");
		graphDef.setWidth(500);
		graphDef.setHeight(220);
		graphDef.setVerticalLabel("");
		graphDef.setTimeSpan(lStartTime, lEndTime);
		graphDef.datasource("JVMPendingObjFinal", sLogFilename, "JVMPendingObjFinal", ConsolFun.AVERAGE);
		graphDef.setUnitsExponent(0);
		graphDef.gprint("JVMPendingObjFinal", ConsolFun.MIN, "Min: %.2f%s");
		graphDef.gprint("JVMPendingObjFinal", ConsolFun.AVERAGE, "Avg: %.2f%s");
		graphDef.gprint("JVMPendingObjFinal", ConsolFun.MAX, "Max: %.2f%s");
		// With no width given, the library's default line width applies.
		graphDef.line("JVMPendingObjFinal", new Color(254, 189, 0));
		graphDef.setFilename(statLogDir + "/JVMPendingObjFinal" + imgno + ".png");
		graph = new RrdGraph(graphDef);
		bi = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);
		graph.render(bi.getGraphics());
		html.println("<img src=\"" + sImageUrl + "JVMPendingObjFinal" + imgno + ".png\" border=\"0\">");
		html.println("<p>&nbsp;</p>");
		// GC collection count, one line per collector
		try {
			graphDef = new RrdGraphDef();
			graphDef.setTitle("Garbage Collection Count for " + zone);
			graphDef.setTextAntiAliasing(true);
			graphDef.setImageFormat("png");
			graphDef.setWidth(500);
			graphDef.setHeight(220);
			graphDef.setVerticalLabel("gc count");
			graphDef.setTimeSpan(lStartTime, lEndTime);
			// The collectors come from the running JVM, not from the RRD file. Each data source
			// name is "C" plus the collector name, so a collector named "Copy" needs a "CCopy"
			// source in statistics.rrd.
			Iterator<GarbageCollectorMXBean> beans = ManagementFactory.getGarbageCollectorMXBeans().iterator();
			Color lineColor;
			GarbageCollectorMXBean bean;
			int beanIndex = 0;
			String sName;
			while (beans.hasNext()) {
				bean = beans.next();
				sName = "C" + bean.getName();
				graphDef.datasource(sName, sLogFilename, sName, ConsolFun.AVERAGE);
				// beanIndex picks the line colour: the first four collectors get blue, green, red
				// and cyan, and a fifth or later one reuses the first blue.
				switch (beanIndex++) {
				case 0:
					lineColor = new Color(0, 0, 255);
					break;
				case 1:
					lineColor = new Color(0, 249, 0);
					break;
				case 2:
					lineColor = new Color(255, 48, 0);
					break;
				case 3:
					lineColor = new Color(0, 253, 255);
					break;
				default:
					lineColor = new Color(0, 0, 255);
					break;
				}
				// substring(1) drops the "C" prefix, so the legend shows the collector's own name.
				graphDef.line(sName, lineColor, sName.substring(1), 2.0f);
				graphDef.gprint(sName, ConsolFun.MIN, "Min: %.2f%S");
				graphDef.gprint(sName, ConsolFun.AVERAGE, "Avg: %.2f%S");
				graphDef.gprint(sName, ConsolFun.MAX, "Max: %.2f%S\\l");
			}

			// If the JVM reports no collectors, the loop adds nothing and the graph is built with
			// no data sources.
			graphDef.setFilename(statLogDir + "/JVMGCCollectCnt" + imgno + ".png");
			graph = new RrdGraph(graphDef);
			bi = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);
			graph.render(bi.getGraphics());
			html.println("<img src=\"" + sImageUrl + "JVMGCCollectCnt" + imgno + ".png\" border=\"0\">");
			html.println("<p>&nbsp;</p>");
		} catch (Exception ex) {
			html.println(
					"<h2 class=\"error\">Encountered problem generating resource graph</h2><br>" + ex.getMessage());
		}
		// GC collection time, one line per collector
		try {
			graphDef = new RrdGraphDef();
			graphDef.setTitle("Garbage Collection Time for " + zone);
			graphDef.setTextAntiAliasing(true);
			graphDef.setImageFormat("png");
			graphDef.setWidth(500);
			graphDef.setHeight(220);
			graphDef.setVerticalLabel("gc time");
			graphDef.setTimeSpan(lStartTime, lEndTime);
			Iterator<GarbageCollectorMXBean> beans = ManagementFactory.getGarbageCollectorMXBeans().iterator();
			Color lineColor;
			GarbageCollectorMXBean bean;
			int beanIndex = 0;
			String sName;
			while (beans.hasNext()) {
				bean = beans.next();
				// Same walk as the count graph but with a "T" prefix, so collector "Copy" is read
				// from "TCopy".
				sName = "T" + bean.getName();
				graphDef.datasource(sName, sLogFilename, sName, ConsolFun.AVERAGE);
				switch (beanIndex++) {
				case 0:
					lineColor = new Color(0, 0, 255);
					break;
				case 1:
					lineColor = new Color(0, 249, 0);
					break;
				case 2:
					lineColor = new Color(255, 48, 0);
					break;
				case 3:
					lineColor = new Color(0, 253, 255);
					break;
				default:
					lineColor = new Color(0, 0, 255);
					break;
				}
				graphDef.line(sName, lineColor, sName.substring(1), 2.0f);
				graphDef.gprint(sName, ConsolFun.MIN, "Min: %.2f%S");
				graphDef.gprint(sName, ConsolFun.AVERAGE, "Avg: %.2f%S");
				graphDef.gprint(sName, ConsolFun.MAX, "Max: %.2f%S\\l");
			}

			graphDef.setFilename(statLogDir + "/JVMGCCollectTime" + imgno + ".png");
			graph = new RrdGraph(graphDef);
			bi = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);
			graph.render(bi.getGraphics());
			html.println("<img src=\"" + sImageUrl + "JVMGCCollectTime" + imgno + ".png\" border=\"0\">");
			html.println("<p>&nbsp;</p>");
		} catch (Exception ex) {
			html.println(
					"<h2 class=\"error\">Encountered problem generating resource graph</h2><br>" + ex.getMessage());
		}
		// Memory pools
		try {
			graphDef = new RrdGraphDef();
			graphDef.setTitle("Tomcat Memory Pool for " + zone);
			graphDef.setTextAntiAliasing(true);
			graphDef.setImageFormat("png");
			graphDef.setWidth(500);
			graphDef.setHeight(220);
			graphDef.setTimeSpan(lStartTime, lEndTime);
			graphDef.setVerticalLabel("bytes");
			// lValues records every data source declared in the loop, so the drawing steps below
			// only reference sources that were defined.
			List<String> lValues = new ArrayList<String>();
			String sBeanName;
			Iterator<MemoryPoolMXBean> beans = ManagementFactory.getMemoryPoolMXBeans().iterator();

			while (beans.hasNext()) {
				MemoryPoolMXBean bean = beans.next();
				// name of the RRD datasource
				sBeanName = bean.getName().replaceAll(" ", "") + "Used";
				// This exact-match check happens before truncation, so compressed class space is
				// never declared or drawn.
				if (sBeanName.equals("CompressedClassSpaceUsed"))
					continue;
				// cut as the statistics file's data source names are
				sBeanName = sBeanName.substring(0, Math.min(16, sBeanName.length() - 4)) + "Used";
				graphDef.datasource(sBeanName, sLogFilename, sBeanName, ConsolFun.AVERAGE);
				// remember which datasources exist
				lValues.add(sBeanName);
			}
			// Only the five exact names checked below are drawn; a pool whose derived name
			// differs, such as "PSEdenSpaceUsed", is declared but not plotted. bFirst makes the
			// first pool found an area and stacks every later one on top of it, across heap and
			// non-heap alike: with Eden and Code Cache present, Code Cache sits on top of Eden.
			boolean bFirst = true;
			// comment writes legend-only text, and \l ends the row left-aligned, giving the
			// section heading its own line.
			graphDef.comment("Heap Area\\l");
			if (lValues.contains("EdenSpaceUsed")) {
				graphDef.area("EdenSpaceUsed", new Color(3, 61, 223), "Eden Space");
				graphDef.gprint("EdenSpaceUsed", ConsolFun.MIN, "Min: %.2f%S");
				graphDef.gprint("EdenSpaceUsed", ConsolFun.AVERAGE, "Avg: %.2f%S");
				graphDef.gprint("EdenSpaceUsed", ConsolFun.MAX, "Max: %.2f%S\\l");
				// following pools are stacked
				bFirst = false;
			}
			if (lValues.contains("SurvivorSpaceUsed")) {
				if (bFirst) {
					graphDef.area("SurvivorSpaceUsed", new Color(0, 249, 0), "Survivor Space");
				} else {
					graphDef.stack("SurvivorSpaceUsed", new Color(0, 249, 0), "Survivor Space");
				}
				graphDef.gprint("SurvivorSpaceUsed", ConsolFun.MIN, "Min: %.2f%S");
				graphDef.gprint("SurvivorSpaceUsed", ConsolFun.AVERAGE, "Avg: %.2f%S");
				graphDef.gprint("SurvivorSpaceUsed", ConsolFun.MAX, "Max: %.2f%S\\l");
				bFirst = false;
			}
			if (lValues.contains("CMSOldGenUsed")) {
				if (bFirst) {
					graphDef.area("CMSOldGenUsed", new Color(255, 48, 0), "Old Gen");
				} else {
					graphDef.stack("CMSOldGenUsed", new Color(255, 48, 0), "Old Gen");
				}
				graphDef.gprint("CMSOldGenUsed", ConsolFun.MIN, "Min: %.2f%S");
				graphDef.gprint("CMSOldGenUsed", ConsolFun.AVERAGE, "Avg: %.2f%S");
				graphDef.gprint("CMSOldGenUsed", ConsolFun.MAX, "Max: %.2f%S\\l");
				bFirst = false;
			}
			// An otherwise empty legend row separates the heap and non-heap sections.
			graphDef.comment("\\l");
			graphDef.comment("Non Heap Area\\l");
			if (lValues.contains("CodeCacheUsed")) {
				if (bFirst) {
					graphDef.area("CodeCacheUsed", new Color(0, 253, 255), "Code Cache");
				} else {
					graphDef.stack("CodeCacheUsed", new Color(0, 253, 255), "Code Cache");
				}
				graphDef.gprint("CodeCacheUsed", ConsolFun.MIN, "Min: %.2f%S");
				graphDef.gprint("CodeCacheUsed", ConsolFun.AVERAGE, "Avg: %.2f%S");
				graphDef.gprint("CodeCacheUsed", ConsolFun.MAX, "Max: %.2f%S\\l");
				bFirst = false;
			}
			if (lValues.contains("CMSPermGenUsed")) {
				if (bFirst) {
					graphDef.area("CMSPermGenUsed", new Color(254, 189, 0), "Perm Gen");
				} else {
					graphDef.stack("CMSPermGenUsed", new Color(254, 189, 0), "Perm Gen");
				}
				graphDef.gprint("CMSPermGenUsed", ConsolFun.MIN, "Min: %.2f%S");
				graphDef.gprint("CMSPermGenUsed", ConsolFun.AVERAGE, "Avg: %.2f%S");
				graphDef.gprint("CMSPermGenUsed", ConsolFun.MAX, "Max: %.2f%S\\l");
				bFirst = false;
			}
			graphDef.setFilename(statLogDir + "/JVMMemoryPool" + imgno + ".png");
			graph = new RrdGraph(graphDef);
			bi = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);
			graph.render(bi.getGraphics());
			html.println("<img src=\"" + sImageUrl + "JVMMemoryPool" + imgno + ".png\" border=\"0\">");
		} catch (Exception ex) {
			html.println(
					"<h2 class=\"error\">Encountered problem generating resource graph</h2><br>" + ex.getMessage());
		}
		// This spacer is printed even when the memory-pool graph failed, because it sits outside
		// that try.
		html.println("<p>&nbsp;</p>");
		// Java VM memory
		graphDef = new RrdGraphDef();
		graphDef.setTitle("Java VM Memory");
		graphDef.setTextAntiAliasing(true);
		graphDef.setImageFormat("png");
		graphDef.setWidth(500);
		graphDef.setHeight(220);
		graphDef.setVerticalLabel("");
		graphDef.setTimeSpan(lStartTime, lEndTime);
		graphDef.datasource("InUseMemory", sLogFilename, "InUseMemory", ConsolFun.AVERAGE);
		graphDef.datasource("TotalMemory", sLogFilename, "TotalMemory", ConsolFun.AVERAGE);
		// Drawing order matters: the TotalMemory area is painted first and InUseMemory over it, so
		// used memory shows in front; swapping the two calls would hide it behind the total.
		graphDef.area("TotalMemory", new Color(0, 249, 0), "Total Memory");
		graphDef.area("InUseMemory", new Color(3, 61, 223), "Used Memory");
		graphDef.setFilename(statLogDir + "/InUseMemory" + imgno + ".png");
		graphDef.gprint("InUseMemory", ConsolFun.MIN, "Min: %.2f%S");
		graphDef.gprint("InUseMemory", ConsolFun.AVERAGE, "Avg: %.2f%S");
		graphDef.gprint("InUseMemory", ConsolFun.MAX, "Max: %.2f%S");

		graph = new RrdGraph(graphDef);
		bi = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);
		graph.render(bi.getGraphics());
		html.println("<img src=\"" + sImageUrl + "InUseMemory" + imgno + ".png\" border=\"0\">");
		html.println("<p>&nbsp;</p>");
		// Disk usage
		try {
			// Only IllegalArgumentException is caught here; any other exception from this graph
			// leaves the method.
			graphDef = new RrdGraphDef();
			graphDef.setTitle("Disk Space Usage");
			graphDef.setTextAntiAliasing(true);
			graphDef.setImageFormat("png");
			graphDef.setWidth(500);
			graphDef.setHeight(220);
			graphDef.setVerticalLabel("");
			graphDef.setTimeSpan(lStartTime, lEndTime);
			graphDef.datasource("VarDiskUsage", sLogFilename, "VarDiskUsage", ConsolFun.AVERAGE);
			graphDef.datasource("DiskUsage", sLogFilename, "DiskUsage", ConsolFun.AVERAGE);
			graphDef.setVerticalLabel("Disk Usage");
			graphDef.setUnitsExponent(0);
			// This line uses the library's default width, while the root-disk line below is drawn
			// 2 wide.
			graphDef.line("VarDiskUsage", new Color(0, 249, 0), "/var Disk Usage");
			graphDef.gprint("VarDiskUsage", ConsolFun.MIN, "Min: %.2f%s");
			graphDef.gprint("VarDiskUsage", ConsolFun.AVERAGE, "Avg: %.2f%s");
			graphDef.gprint("VarDiskUsage", ConsolFun.MAX, "Max: %.2f%s\\l");
			graphDef.line("DiskUsage", new Color(0, 0, 255), "/ Disk Usage", 2);
			graphDef.gprint("DiskUsage", ConsolFun.MIN, "Min: %.2f%s");
			graphDef.gprint("DiskUsage", ConsolFun.AVERAGE, "Avg: %.2f%s");
			graphDef.gprint("DiskUsage", ConsolFun.MAX, "Max: %.2f%s");
			graphDef.setFilename(statLogDir + "/DiskSpace" + imgno + ".png");
			graph = new RrdGraph(graphDef);
			bi = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);
			graph.render(bi.getGraphics());
			html.println("<img src=\"" + sImageUrl + "DiskSpace" + imgno + ".png\" border=\"0\">");
			html.println("<p>&nbsp;</p>");
		} catch (IllegalArgumentException ignored) {
			// the disk usage graph is optional
		}

	}

	/**
	 * Stores the handle as given, replacing any earlier one.
	 */
	@Override
	public void setDebugLogHandle(DebugLogHandle dlhx) {
		
		this.dlh=dlhx;
		
	}

	/**
	 * Holds the same array object as UIsession.customEvents, not a copy, so getDebugLogEventNames
	 * hands out that shared array, and a caller writing into it changes what UIsession sees too.
	 */
	protected static final String[] customEvents=UIsession.customEvents;

	@Override
	public String[] getDebugLogEventNames() {

		return customEvents;
	}
	/**
	 * Returns the static jdbcLog, which starts as "default".
	 */
	public static String getJdbcLog() {
	
		return jdbcLog;
	}
	/**
	 * Terminates the first session whose HTTP session id equals sessInf's session id and returns
	 * true. It returns false when the set is empty, nothing matches, or sessInf's id is null. The
	 * matched session is not removed from currentSessions here. sessInf is dereferenced only once
	 * a session with a non-null id is reached, so a null sessInf returns false on an empty set but
	 * throws NullPointerException otherwise.
	 */
	public static boolean terminateSession (SessionInfo sessInf) {
		synchronized (UIServletLOCK) {
			Iterator<UIsession> it1=currentSessions.iterator();
			UIsession sess;
			while (it1.hasNext()) {
				sess=it1.next();
				if (sess!=null && sess.getHttpSessionId()!=null && sessInf.getSessionId()!=null) { 
					if (sess.getHttpSessionId().equals(sessInf.getSessionId())) {
						// terminate runs while UIServletLOCK is still held, and the early return
						// releases the lock as it leaves the synchronized block.
						sess.terminate();
						return true;
					} 
				}
			}
		}
		return false;
	}
	
	}
