// Stand-in for the DB/C FS client, written for this project: it does the work on local files.
package com.dbcswc.fs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * A connection to the file server. Here the host names a local directory (absolute, or relative
 * to the working directory) under which all file names are resolved; nothing goes over a network.
 */
public class Connection {

    private final String host;

    /** the directory the host names */
    final java.io.File dir;

    /** files opened through this connection and not yet closed */
    final Set<File> open = new HashSet<File>();

    /**
     * The ports, user, password, extra parameter, encryption flag and last argument are kept only
     * for the signature of the real client; a local directory needs none of them.
     */
    public Connection(String host, int port, int port2, String user, String password, String extra,
                      boolean encrypted, Object options) {
        this.host = host;
        this.dir = new java.io.File(host).getAbsoluteFile();
    }

    public static String getgreeting(String server) {
        return "DB/C FS stand-in on local directory " + new java.io.File(server).getAbsolutePath();
    }

    public static String getgreeting(String server, int port, boolean encrypted, Object options) {
        return getgreeting(server);
    }

    public String getserver() {
        return host;
    }

    /**
     * Closes every file still open through this connection.
     */
    public void disconnect() {
        ArrayList<File> files;
        synchronized (File.G) {
            files = new ArrayList<File>(open);
        }
        for (File f : files) {
            try {
                f.close();
            } catch (FileException e) {
            }
        }
    }
}
