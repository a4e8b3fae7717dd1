/*
 * Tests Jcron's private runCheck through reflection for each cycle: interval minutes, once at
 * start, on demand, daily windows, business days, run-day masks, month end and month begin, and
 * exclusive groups. Each test builds a Jcron from a rules file holding only a name line. Local
 * time is pinned by making the default zone a fixed offset under which the current instant reads
 * as a chosen wall-clock time. The zone found in setUp is put back after every test.
 */
package com.galnozo.fpjava.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Jcron's rules for when a job is due (runCheck), called directly. Jcron reads the time from the
 * default time zone's calendar, so a zone whose offset puts "now" at a chosen local time fixes the clock.
 */
public class JcronScheduleTest {
	private TimeZone zone;
	/**
	 * Set by clockAt, in milliseconds. at() subtracts it to turn a local time back into the
	 * instant it names on the fixed clock.
	 */
	private int offset;
	private Jcron jc;

	@Before
	public void setUp() throws Exception {
		zone = TimeZone.getDefault();
		File dir = new File("target/jcron-rules-" + System.nanoTime());
		dir.mkdirs();
		Files.write(new File(dir, "rules.jcron").toPath(), Collections.singletonList("name rules"));
		jc = new Jcron(new File(dir, "rules").getPath(), null);
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** local "now" becomes t */
	private void clockAt(LocalDateTime t) {
		// If the real time is 09:00 UTC and t is 10:30 on the same date, the offset is 90 minutes,
		// or 5,400,000 ms.
		offset = (int) (t.toInstant(ZoneOffset.UTC).toEpochMilli() - System.currentTimeMillis());
		TimeZone.setDefault(new SimpleTimeZone(offset, "fixed"));
	}

	/** millis of local time t on the fixed clock */
	private long at(LocalDateTime t) {
		return t.toInstant(ZoneOffset.UTC).toEpochMilli() - offset;
	}

	/** the day nearest today that matches, at the given hour and minute */
	private static LocalDateTime near(Predicate<LocalDate> day, int hour, int minute) {
		LocalDate today = LocalDate.now(ZoneOffset.UTC);
		// Checks d days ahead before d days back, starting with today. The loop ends only when
		// some date matches.
		for (int d = 0; ; d++) {
			if (day.test(today.plusDays(d))) return today.plusDays(d).atTime(hour, minute);
			if (day.test(today.minusDays(d))) return today.minusDays(d).atTime(hour, minute);
		}
	}

	private static JcronJob job(String cycle) {
		JcronJob job = new JcronJob();
		job.setName("j" + cycle);
		job.setClassname("com.galnozo.fpjava.util.RunGC");
		job.setCycle(cycle);
		return job;
	}

	private boolean due(JcronJob job) throws Exception {
		return due(job, new HashSet<String>());
	}

	private boolean due(JcronJob job, Set<String> groups) throws Exception {
		// Besides the job, runCheck takes the set of exclusive group names that are busy, and
		// returns whether the job should start now.
		Method runCheck = Jcron.class.getDeclaredMethod("runCheck", JcronJob.class, Set.class);
		runCheck.setAccessible(true);
		return (Boolean) runCheck.invoke(jc, job, groups);
	}

	@Test
	public void continuousRunsWhenItsIntervalHasPassed() throws Exception {
		JcronJob job = job("C");
		job.setMinutes("1");
		assertTrue(due(job));
		job.setLasttime(System.currentTimeMillis() - 30000);
		assertFalse(due(job));
		// 61 seconds exceeds the one-minute interval, while 30 seconds does not.
		job.setLasttime(System.currentTimeMillis() - 61000);
		assertTrue(due(job));
	}

	@Test
	public void onceAtStartRunsOnceAndOnDemandNever() throws Exception {
		JcronJob init = job("I");
		assertTrue(due(init));
		// The second check of the same job is false, so the first check itself records the
		// start-up run.
		assertFalse(due(init));
		assertFalse(due(job("O")));
	}

	@Test
	public void dailyRunsOncePerDayInsideItsWindow() throws Exception {
		LocalDateTime now = near(d -> true, 10, 30);
		clockAt(now);
		JcronJob daily = job("D");
		daily.setWindow("8", "17");
		daily.setLasttime(at(now.minusDays(1).withHour(9)));
		assertTrue(due(daily));
		daily.setLasttime(at(now.withHour(8).withMinute(15)));
		assertFalse(due(daily));
		// A run at 07:00 today was before the 8 to 17 window opened, so it does not count as
		// today's run.
		daily.setLasttime(at(now.withHour(7)));
		assertTrue(due(daily));
		clockAt(now.withHour(18));
		daily.setLasttime(at(now.minusDays(1).withHour(9)));
		assertFalse(due(daily));

		JcronJob night = job("D");
		// The window 22 to 3 wraps past midnight: 23:00 is inside it and 12:00 is outside.
		night.setWindow("22", "3");
		clockAt(now.withHour(23));
		night.setLasttime(at(now.minusDays(1).withHour(23)));
		assertTrue(due(night));
		clockAt(now.withHour(12));
		assertFalse(due(night));
	}

	@Test
	public void businessDaysAndRunDays() throws Exception {
		JcronJob business = job("B");
		business.setWindow("0", "23");
		JcronJob daily = job("D");
		daily.setWindow("0", "23");

		clockAt(near(d -> d.getDayOfWeek() == DayOfWeek.SATURDAY, 10, 30));
		assertFalse(due(business));
		assertTrue(due(daily));
		// YYYYYYN stops the Saturday run and YNYYYYY stops the Monday run, so the seven flags
		// start on Sunday.
		daily.setDays("YYYYYYN");
		assertFalse(due(daily));

		clockAt(near(d -> d.getDayOfWeek() == DayOfWeek.MONDAY, 10, 30));
		assertTrue(due(business));
		assertTrue(due(daily));
		business.setDays("YNYYYYY");
		assertFalse(due(business));
	}

	@Test
	public void monthEndAndMonthBegin() throws Exception {
		LocalDateTime end = near(d -> d.getDayOfMonth() == d.lengthOfMonth(), 10, 0);
		clockAt(end);
		JcronJob monthEnd = job("M");
		JcronJob monthBegin = job("N");
		assertTrue(due(monthEnd));
		assertFalse(due(monthBegin));
		monthEnd.setLasttime(at(end.withHour(1)));
		assertFalse(due(monthEnd));

		clockAt(end.plusDays(1));
		assertTrue(due(monthBegin));
		assertFalse(due(monthEnd));
		clockAt(end.plusDays(2));
		assertFalse(due(monthBegin));
	}

	@Test
	public void exclusiveGroupHoldsBackJobsWhileOneRuns() throws Exception {
		JcronJob first = job("O");
		first.setName("first");
		first.setClassname("com.galnozo.fpjava.util.JcronTestJob");
		first.addParm("first");
		first.setExclusiveGroupName("g");
		jc.run(first);

		Method manage = Jcron.class.getDeclaredMethod("manageRunningJobs");
		manage.setAccessible(true);
		@SuppressWarnings("unchecked")
		Set<String> groups = (Set<String>) manage.invoke(jc);
		assertEquals(Collections.singleton("g"), groups);

		JcronJob same = job("C");
		same.setMinutes("1");
		same.setExclusiveGroupName("g");
		JcronJob other = job("C");
		other.setMinutes("1");
		other.setExclusiveGroupName("h");
		assertFalse(due(same, groups));
		assertTrue(due(other, groups));

		jc.getRunningJobs().get(0).getJobThread().interrupt();
	}
}
