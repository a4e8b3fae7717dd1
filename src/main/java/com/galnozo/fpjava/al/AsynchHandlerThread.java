package com.galnozo.fpjava.al;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Runs the work method of an asynchronous ALServletHandlerObj command,
 * <code>run(String[] pnams, String[][] pvals)</code>, in its own thread.
 * A newer thread of the same session waits for the one it replaces, which is
 * aborted; the work method sees the abort through checkAbort().
 */
public class AsynchHandlerThread extends Thread {

	private static final ThreadGroup group = new ThreadGroup("AsynchHandlerThread");
	private static int created = 0;
	private static int started = 0;
	private static int finished = 0;

	public ALServletHandlerObj handler;
	private Method runMethod;
	private String[] pnams;
	private String[][] pvals;
	private AsynchHandlerThread waitFor;
	/**
	 * Volatile so that an abort() from another thread is seen by checkAbort and run without
	 * locking.
	 */
	private volatile boolean aborted = false;

	public AsynchHandlerThread(ALServletHandlerObj handler, Method runMethod, String[] pnams, String[][] pvals) {
		super(group, "AsynchHandlerThread|" + handler.getClass().getName());
		this.handler = handler;
		this.runMethod = runMethod;
		this.pnams = pnams;
		this.pvals = pvals;
		synchronized (group) { created++; }
	}

	public void run() {
		synchronized (group) { started++; }
		try {
			// Joining the replaced thread first keeps one session's work in order; if this thread
			// is aborted during the wait, its work is skipped entirely.
			if (waitFor != null)
				waitFor.join();
			if (!aborted)
				runMethod.invoke(handler, new Object[]{pnams, pvals});
		} catch (InvocationTargetException e) {
			// An abort thrown inside the work method ends it quietly; any other failure is
			// reported through its cause, not the reflection wrapper.
			if (!(e.getCause() instanceof AsyncHandlerThreadAbortedException) && handler.dlh != null)
				handler.dlh.reportException(handler.dlt, e.getCause());
		} catch (Exception e) {
			if (handler.dlh != null)
				handler.dlh.reportException(handler.dlt, e);
		} finally {
			// Counted for every run, including aborted and failed ones, so created minus finished
			// is threads not yet done.
			synchronized (group) { finished++; }
		}
	}

	/** the thread this one must wait for before its work starts */
	public void setWaitFor(AsynchHandlerThread waitFor) {
		this.waitFor = waitFor;
	}

	public void abort() {
		aborted = true;
	}

	public void checkAbort() throws AsyncHandlerThreadAbortedException {
		if (aborted)
			throw new AsyncHandlerThreadAbortedException(getName() + " aborted");
	}

	public static ThreadGroup getGroup() {
		return group;
	}

	public static int getAsyncThreads_created() {
		synchronized (group) { return created; }
	}

	public static int getAsyncThreads_started() {
		synchronized (group) { return started; }
	}

	public static int getAsyncThreads_finished() {
		synchronized (group) { return finished; }
	}
}
