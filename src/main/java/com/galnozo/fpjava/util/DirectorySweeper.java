package com.galnozo.fpjava.util;

import java.io.File;

/**
 * Daemon thread that, every freqSecs seconds, deletes the files in a directory that were last
 * modified more than maxAgeSecs seconds ago. When recursive is set the files in its
 * subdirectories are swept too; directories themselves are never deleted.
 */
public class DirectorySweeper extends Thread
{
    private String dir;
    private long freqSecs;
    private long maxAgeSecs;
    private boolean recursive;

    /**
     * Sweeps only the files directly in dir.
     */
    public DirectorySweeper(String dir, long freqSecs, long maxAgeSecs)
    {
        this(dir, freqSecs, maxAgeSecs, false);
    }

    /**
     * @param dir directory to sweep
     * @param freqSecs seconds between sweeps
     * @param maxAgeSecs files older than this many seconds are deleted
     * @param recursive true to sweep the subdirectories as well
     */
    public DirectorySweeper(String dir, long freqSecs, long maxAgeSecs, boolean recursive)
    {
        super("DirectorySweeper " + dir);
        this.dir = dir;
        this.freqSecs = freqSecs;
        this.maxAgeSecs = maxAgeSecs;
        this.recursive = recursive;
        // As a daemon, the sweeper never keeps the JVM running on its own.
        setDaemon(true);
    }

    public void run()
    {
        while (true)
        {
            // The cutoff is fixed once per pass; with maxAgeSecs 3600, files last modified over an
            // hour before the pass started are deleted.
            sweep(new File(dir), System.currentTimeMillis() - maxAgeSecs * 1000);
            try
            {
                // The first sweep runs at once on start, before the first sleep.
                sleep(freqSecs * 1000);
            }
            catch (InterruptedException e)
            {
                // An interrupt during the sleep ends the thread.
                return;
            }
        }
    }

    private void sweep(File folder, long cutoff)
    {
        File[] files = folder.listFiles();
        // listFiles returns null when folder is not a directory or cannot be read; such a folder
        // is skipped.
        if (files == null)
        {
            return;
        }
        for (int i = 0; i < files.length; i++)
        {
            if (files[i].isDirectory())
            {
                if (recursive)
                {
                    sweep(files[i], cutoff);
                }
            }
            else if (files[i].lastModified() < cutoff)
            {
                if (!files[i].delete())
                {
                    // A file that cannot be deleted is only reported, and is tried again on the
                    // next pass.
                    System.err.println("DirectorySweeper cannot delete " + files[i].getAbsolutePath());
                }
            }
        }
    }
}
