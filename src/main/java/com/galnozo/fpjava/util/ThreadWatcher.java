/*
 * Runs a background thread that repeatedly samples another thread's stack and writes it to a debug
 * log. By default it watches the thread that constructs it. run sleeps milliBetweenChecks before
 * each sample and stops after numberOfChecks samples, or earlier once stopWatching sets terminate.
 * The constructor registers the watcher with the session's debug log handle. run writes through
 * dlh and dlt, which are supplied through setDebugLogHandle and setDebugLogToken. Every watcher
 * thread belongs to one shared static ThreadGroup.
 */
package com.galnozo.fpjava.util;

import com.galnozo.fpjava.DebugLogContributor;
import com.galnozo.fpjava.DebugLogHandle;
import com.galnozo.fpjava.DebugLogToken;
import com.galnozo.fpjava.al.ALsession;

import java.util.Date;

public class ThreadWatcher extends Thread implements DebugLogContributor
{
    private DebugLogHandle dlh;

    private DebugLogToken dlt;

    private ALsession session;

    private Thread otherThread;

    private int milliBetweenChecks;

    private int numberOfChecks;

    /**
     * Set by stopWatching and checked before each sleep, so a stop takes effect after the current
     * sleep and log write at most.
     */
    private boolean terminate;

    private static final ThreadGroup group = new ThreadGroup("ThreadWatcher");

    public ThreadWatcher(final ALsession sess, final int milliBetweenChecks, final int numberOfChecks)
    {
        // Watches the caller of the constructor, not the watcher thread itself.
        this(sess, milliBetweenChecks, numberOfChecks, Thread.currentThread());
    }

    public ThreadWatcher(final ALsession sess, final int milliBetweenChecks, final int numberOfChecks,
            final Thread threadToWatch)
    {
        // The thread name combines the session name with the creation time.
        super(group, new StringBuilder("ThreadWathcer|").append(sess.getname()).append("|").append(new Date().toString())
                .toString());
        this.session = sess;
        session.getDebugLogHandle().registerContributor(this);
        this.otherThread = threadToWatch;
        this.milliBetweenChecks = milliBetweenChecks;
        this.numberOfChecks = numberOfChecks;
    }

    @Override
    public void run()
    {
        try
        {
            // With 1000 ms and 5 checks, the stack is sampled at about 1, 2, 3, 4 and 5 seconds,
            // and then the thread ends.
            for (int checkIndex = 0; checkIndex < numberOfChecks && !terminate; checkIndex++)
            {
                sleep(milliBetweenChecks);
                StackTraceElement[] elements = otherThread.getStackTrace();
                StringBuffer sb = new StringBuffer();
                boolean first = true;
                // The first frame is prefixed with "Thread watch : " and later frames follow on
                // new lines. A watched thread with an empty stack produces an empty message.
                for (int elementIndex = 0; elementIndex < elements.length; elementIndex++)
                {
                    if (first)
                    {
                        first = false;
                        sb.append("Thread watch : ");
                    }
                    else
                    {
                        sb.append("\n");
                    }
                    sb.append(elements[elementIndex].toString());
                }
                dlh.writeLog(-3, dlt, sb.toString());
            }
        }
        catch (Throwable t)
        {
            // Any throwable ends the sampling loop and is reported through the debug log,
            // including an interrupt during sleep.
            dlh.reportException(dlt, t);
        }
    }

    public void stopWatching()
    {
        terminate = true;
    }

    public String[] getDebugLogEventNames()
    {
        // The watcher declares no named log events.
        return null;
    }

    public DebugLogHandle getDebugLogHandle()
    {
        return dlh;
    }

    public void setDebugLogHandle(DebugLogHandle dlh)
    {
        this.dlh = dlh;
    }

    public void setDebugLogToken(DebugLogToken dlt)
    {
        this.dlt = dlt;
    }

    public static ThreadGroup getGroup()
    {
        return group;
    }
}
