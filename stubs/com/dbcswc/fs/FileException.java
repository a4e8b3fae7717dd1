// Stand-in for the DB/C FS client, written for this project: it does the work on local files.
package com.dbcswc.fs;

/**
 * Error of a file operation. The number given by geterror() is what callers test: 101 record
 * locked by another File, 601 file not found, 1701 any other local input/output failure.
 */
public class FileException extends Exception {

    private final int error;

    FileException(int error, String text) {
        super("error " + error + ": " + text);
        this.error = error;
    }

    public int geterror() {
        return error;
    }
}
