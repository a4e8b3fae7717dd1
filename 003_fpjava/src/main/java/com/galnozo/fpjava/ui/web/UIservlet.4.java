/*
 * Records server health figures into a round-robin database file and lists recent servlet
 * container logs. Static counters for hits, errors and sessions build up between calls to
 * flushLogs, which writes them as one sample and then zeroes them; the statisticalLogs flag gates
 * the whole write. flushLogs first creates the database with its data sources and archives if the
 * file is absent, then opens it, fills a sample, updates and closes it. Garbage collector and
 * memory pool source names are derived the same way at creation and at sampling, so those two
 * pairs of loops must stay in step.
 */
package com.galnozo.fpjava.ui.web;

import com.galnozo.fpjava.DebugLogContributor;
import com.galnozo.fpjava.ui.UIcontroller;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import javax.servlet.http.HttpServlet;
import org.rrd4j.DsType;
import org.rrd4j.core.RrdDb;
import org.rrd4j.core.RrdDef;
import org.rrd4j.core.Sample;

public class UIservlet extends HttpServlet implements fpServlet, DebugLogContributor {
	static int sessioncnt_nl = 0;
	static int sessionmax_nl = 0;
	/**
	 * 999999 acts as a "not yet seeded" marker that flushLogs tests before its first sample.
	 */
	static int sessionmin_nl = 999999;
	static int majorErrors_nl = 0;
	static int hitCount_nl = 0;

	/**
	 * While false, flushLogs returns at once and leaves every counter untouched.
	 */
	static boolean statisticalLogs = false;

	/**
	 * Row 0 holds each file name minus "catalina" and one following character, and row 1 holds its
	 * modification time as Date.toString; each row has length 10 only when ten files exist,
	 * otherwise exactly as many as were found.
	 */
	private	 static String[][] getAvailCatalinaLogs(String fname) {

		String[][] retval = new String[2][10];
		int foundcnt = 0;

		// Only the parent directory's bare name is kept, so for "/srv/tomcat/logs/x.log" the
		// listing is of "logs" resolved against the working directory.
		File dir = new File(new File(fname).getParentFile().getName());
		File []files = dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if (name.startsWith("catalina") && (name.endsWith(".log") || name.endsWith(".out")))
				return true;
				return false;
			}
		});

		// newest first
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File o1, File o2) {
				return Long.valueOf(o2.lastModified()).compareTo(o1.lastModified());
			}
		});

		for (int i = 0; i < 10 && i < files.length; ++i) {
			// "catalina.out" becomes "out" and "catalina.log" becomes "log".
			retval[0][i] = files[i].getName().substring("catalina".length() + 1);
			retval[1][i] = new Date(files[i].lastModified()).toString();
			foundcnt++;
		}
		if (foundcnt == 10)
			return retval;
		// Entries were filled from index 0 without gaps, so the copy keeps the first foundcnt
		// slots in their newest-first order.
		String[][] nretval = new String[2][foundcnt];
		int kept = 0;
		for (int i = 0; i < 10; ++i) {
			if (retval[0][i] != null) {
				nretval[0][kept] = retval[0][i];
				nretval[1][kept] = retval[1][i];
				kept++;
			}
		}

		return nretval;
	}

	/**
	 * Write the accumulated statistics out to the RRD file, creating the file
	 * if it's not already there, and reset the counters.
	 *
	 * @throws IOException if there is an error.
	 */
	public static void flushLogs(String logDir)
		throws IOException
	{
		if (!statisticalLogs)
			return;
		String sLogFilename = logDir + "/statistics.rrd";

		File statsFile = new File(sLogFilename);
		if (!statsFile.exists()) {
			// A 60-second step with a 60-second heartbeat on every gauge means a source goes
			// unknown if no update arrives within a minute; NaN bounds leave values unlimited.
			RrdDef rrdDef = new RrdDef(sLogFilename, 60L);
			rrdDef.addDatasource("Errors", DsType.GAUGE, 60, Double.NaN, Double.NaN);
			rrdDef.addDatasource("Hits", DsType.GAUGE, 60, Double.NaN, Double.NaN);
			rrdDef.addDatasource("LoadAverage", DsType.GAUGE, 60, Double.NaN, Double.NaN);
			rrdDef.addDatasource("JVMStartedThreadCnt", DsType.GAUGE, 60, Double.NaN, Double.NaN);
			rrdDef.addDatasource("JVMThreadCount", DsType.GAUGE, 60, Double.NaN, Double.NaN);
			rrdDef.addDatasource("JVMCurThreadCPUTime", DsType.GAUGE, 60, Double.NaN, Double.NaN);
			rrdDef.addDatasource("JVMCurThreadUserTime", DsType.GAUGE, 60, Double.NaN, Double.NaN);
			rrdDef.addDatasource("JVMPeakThreadCount", DsType.GAUGE, 60, Double.NaN, Double.NaN);
			rrdDef.addDatasource("JVMLoadedClassCount", DsType.GAUGE, 60, Double.NaN, Double.NaN);
			rrdDef.addDatasource("JVMTotLoadedClassCnt", DsType.GAUGE, 60, Double.NaN, Double.NaN);
			rrdDef.addDatasource("JVMUnloadedClassCnt", DsType.GAUGE, 60, Double.NaN, Double.NaN);
			rrdDef.addDatasource("JVMPendingObjFinal", DsType.GAUGE, 60, Double.NaN, Double.NaN);
			rrdDef.addDatasource("Sessions", DsType.GAUGE, 60, Double.NaN, Double.NaN);
			rrdDef.addDatasource("InUseMemory", DsType.GAUGE, 60, Double.NaN, Double.NaN);
			rrdDef.addDatasource("TotalMemory", DsType.GAUGE, 60, Double.NaN, Double.NaN);
			rrdDef.addDatasource("ApdexScore", DsType.GAUGE, 60, Double.NaN, Double.NaN);
			rrdDef.addDatasource("AverageResonseTime", DsType.GAUGE, 60, Double.NaN, Double.NaN);
			rrdDef.addDatasource("VarDiskUsage", DsType.GAUGE, 60, Double.NaN, Double.NaN);
			rrdDef.addDatasource("DiskUsage", DsType.GAUGE, 60, Double.NaN, Double.NaN);

			// Each collector gets a "C" source for its count and a "T" source for its time, named
			// after the bean.
			Iterator<GarbageCollectorMXBean> beans = ManagementFactory.getGarbageCollectorMXBeans().iterator();
			while (beans.hasNext()) {
				GarbageCollectorMXBean bean = beans.next();
				rrdDef.addDatasource("C" + bean.getName(), DsType.GAUGE, 60, Double.NaN, Double.NaN);
				rrdDef.addDatasource("T" + bean.getName(), DsType.GAUGE, 60, Double.NaN, Double.NaN);
			}

			Iterator<MemoryPoolMXBean> memories = ManagementFactory.getMemoryPoolMXBeans().iterator();
			while (memories.hasNext()) {
				MemoryPoolMXBean bean = memories.next();
				// Spaces are dropped and the name is cut to 16 characters, so "CodeHeap
				// 'non-profiled nmethods'" becomes "CodeHeap'non-pro".
				String sBeanName = bean.getName().replaceAll(" ", "");
				if (!sBeanName.equals("CompressedClassSpace")) {
					// a data source name holds at most 20 characters, "Used" and "Free" included
					sBeanName = sBeanName.substring(0, Math.min(16, sBeanName.length()));
					rrdDef.addDatasource(sBeanName + "Used", DsType.GAUGE, 60, Double.NaN, Double.NaN);
					rrdDef.addDatasource(sBeanName + "Free", DsType.GAUGE, 60, Double.NaN, Double.NaN);
				}
			}

			// Each archive string is consolidation function, xff, steps and rows; 1 step of 60 s
			// times 720 rows gives 12 hours, while 1440 steps make one row per day.
			rrdDef.addArchive("RRA:AVERAGE:0.5:1:720");			// 12 hours data every minute
			rrdDef.addArchive("RRA:AVERAGE:0.25:5:288"); 		// 1 day data every 5 minutes 
			rrdDef.addArchive("RRA:MIN:0.25:5:288"); 
			rrdDef.addArchive("RRA:MAX:0.25:5:288"); 
			rrdDef.addArchive("RRA:AVERAGE:0.25:20:504");		// 7 days data every 20 minutes
			rrdDef.addArchive("RRA:MIN:0.25:20:504");	
			rrdDef.addArchive("RRA:MAX:0.25:20:504");	
			rrdDef.addArchive("RRA:AVERAGE:0.25:60:744");		// 31 days data every hour
			rrdDef.addArchive("RRA:MIN:0.25:60:744");	
			rrdDef.addArchive("RRA:MAX:0.25:60:744");	
			rrdDef.addArchive("RRA:AVERAGE:0.25:1440:366");		// 366 days data every day
			rrdDef.addArchive("RRA:MIN:0.25:1440:366");	
			rrdDef.addArchive("RRA:MAX:0.25:1440:366");	

			// Constructing the database writes the new file; it is closed at once because it is
			// reopened by path below.
			RrdDb rrdDb = new RrdDb(rrdDef);
			rrdDb.close();
		}

		// On the first flush the session minimum and maximum are both seeded from the current
		// session count.
		if (sessionmin_nl == 999999) {
			sessionmax_nl = getCurrentSessionCount();
			sessionmin_nl = sessionmax_nl;
		}

		long tmem = Runtime.getRuntime().totalMemory();
		long fmem = Runtime.getRuntime().freeMemory();
		// Used heap is total minus free; for 512 MB total and 200 MB free this records 312 MB.
		long umem = tmem - fmem;

		RrdDb rrdDb = new RrdDb(sLogFilename);
		// The finally block closes the database even when a value or the update fails.
		try {
		Sample sample = rrdDb.createSample();
		sample.setValue("Errors", majorErrors_nl);
		sample.setValue("Hits", hitCount_nl);
		sample.setValue("LoadAverage", ManagementFactory.getOperatingSystemMXBean().getSystemLoadAverage());
		sample.setValue("JVMStartedThreadCnt", ManagementFactory.getThreadMXBean().getTotalStartedThreadCount());
		sample.setValue("JVMThreadCount", ManagementFactory.getThreadMXBean().getThreadCount());
		sample.setValue("JVMCurThreadCPUTime", ManagementFactory.getThreadMXBean().getCurrentThreadCpuTime());
		sample.setValue("JVMCurThreadUserTime", ManagementFactory.getThreadMXBean().getCurrentThreadUserTime());
		sample.setValue("JVMPeakThreadCount", ManagementFactory.getThreadMXBean().getPeakThreadCount());
		sample.setValue("JVMLoadedClassCount", ManagementFactory.getClassLoadingMXBean().getLoadedClassCount());
		sample.setValue("JVMTotLoadedClassCnt", ManagementFactory.getClassLoadingMXBean().getTotalLoadedClassCount());
		sample.setValue("JVMUnloadedClassCnt", ManagementFactory.getClassLoadingMXBean().getUnloadedClassCount());
		sample.setValue("JVMPendingObjFinal", ManagementFactory.getMemoryMXBean().getObjectPendingFinalizationCount());
		sample.setValue("Sessions", getCurrentSessionCount());
		sample.setValue("InUseMemory", umem);
		sample.setValue("TotalMemory", tmem);
		sample.setValue("ApdexScore", UIcontroller.getRequestApdexScore());
		sample.setValue("AverageResonseTime", UIcontroller.getRequestAverageTime());
		// An IllegalArgumentException here leaves the disk sources unset for this sample, and if
		// "/var" throws then "/" is not tried.
		try {
			sample.setValue("VarDiskUsage", DiskSpaceAlert.getCurrentUsage("/var"));
			sample.setValue("DiskUsage", DiskSpaceAlert.getCurrentUsage("/"));
		} catch (IllegalArgumentException e) {
		}
		// Resetting after reading the Apdex score and average time makes the next sample cover
		// only the following interval.
		UIcontroller.resetRequestTracker();
		
		Iterator<GarbageCollectorMXBean> beans = ManagementFactory.getGarbageCollectorMXBeans().iterator();
		while (beans.hasNext()) {
			GarbageCollectorMXBean bean = beans.next();
			// Collection counts and times are running totals since JVM start, stored as gauges
			// without differencing.
			sample.setValue("C" + bean.getName(), bean.getCollectionCount());
			sample.setValue("T" + bean.getName(), bean.getCollectionTime());
		}

		Iterator<MemoryPoolMXBean> memories = ManagementFactory.getMemoryPoolMXBeans().iterator();
		while (memories.hasNext()) {
			MemoryPoolMXBean bean = memories.next();
			String sBeanName = bean.getName().replaceAll(" ", "");
			if (!sBeanName.equals("CompressedClassSpace")) {
				// a data source name holds at most 20 characters, "Used" and "Free" included
				sBeanName = sBeanName.substring(0, Math.min(16, sBeanName.length()));
				sample.setValue(sBeanName + "Used", bean.getUsage().getUsed());
				// The "Free" source receives the pool's committed size.
				sample.setValue(sBeanName + "Free", bean.getUsage().getCommitted());
			}
		}

		// Writes the sample with the current time as its timestamp.
		sample.update();
		} finally {
			rrdDb.close();
		}
		// The counters are cleared only after a successful write, so a failure above leaves them
		// to accumulate into the next flush.
		hitCount_nl = 0;
		sessioncnt_nl = 0;
		majorErrors_nl = 0;
	}
}
