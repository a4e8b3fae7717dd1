// Stand-in for the DB/C FS client, written for this project: it does the work on local files.
package com.dbcswc.fs;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * One data file opened through a Connection: alone (text file), with a keyed index file (option
 * 2097152) or with an AIM file (option 4194304).
 * <p>
 * The data file holds fixed-length records of recsize chars, each followed by a newline, one byte
 * per char (ISO-8859-1); a deleted record is filled with DEL (0x7F) chars. With option 64 the file
 * is plain chars without record separators, read and written in blocks of up to recsize chars.
 * Option 65536 creates the data file (and index file) empty on open.
 * <p>
 * An index file has one line per key: the key padded to the key size, then the record number in
 * 12 digits; keys may repeat. An AIM file lists the key fields of the record as 1-based column
 * ranges, such as "1-10,21-40"; the n-th range is key number n of the readaim criteria. Each
 * criterion is the two-digit key number, a type letter and the value: X the field equals the
 * value, L starts with it, R ends with it, any other letter contains it (blanks around both are
 * ignored, case is not). AIM reads scan the data file, so there are no AIM keys to store.
 * <p>
 * Names are resolved under the connection's directory, "name:VOL" as VOL/name there. Locks are
 * held in this process only.
 */
public class File {

    private static final int AIM = 4194304;
    private static final int INDEX = 2097152;
    private static final int CREATE = 65536;
    private static final int STREAM = 64;

    private static final int LOCKED = 101;
    private static final int NOTFOUND = 601;
    private static final int IOERROR = 1701;

    private static final Charset CS = StandardCharsets.ISO_8859_1;

    /** monitor of all file work, also waited on for file locks */
    static final Object G = new Object();

    /** owner of each lock: the file path for file locks, path#offset for record locks */
    private static final Map<String, File> locks = new HashMap<String, File>();

    /** offset of the record last read or written in each data file, by any File */
    private static final Map<String, Long> last = new HashMap<String, Long>();

    /** index files by path, reloaded when the file on disk has changed */
    private static final Map<String, Index> indexes = new HashMap<String, Index>();

    private static class Index {
        TreeSet<String> keys = new TreeSet<String>();
        long stamp;
        long size;
    }

    private final Connection con;
    private int options;
    private int recsize;
    private int keysize;
    private char[] buffer;
    private String datafile;
    private String indexfile;

    private RandomAccessFile raf;
    private String dpath;
    private String ipath;
    private int[][] aimfields;
    private String[] criteria;
    /** offset of the current record, -1 when there is none */
    private long pos = -1;
    /** offset where readrandom(-1) reads */
    private long next;
    /** index entry of the current record, or the key a failed readkey looked for */
    private String cur;
    /** the record lock this File holds */
    private String reclock;

    public File(Connection con) {
        this.con = con;
    }

    public void setoptions(int options) {
        this.options = options;
    }

    public int getoptions() {
        return options;
    }

    public void setrecsize(int recsize) {
        this.recsize = recsize;
    }

    public void setrecordbuffer(char[] buffer) {
        this.buffer = buffer;
    }

    public void setkeysize(int keysize) {
        this.keysize = keysize;
    }

    public void setdatafile(String name) {
        datafile = name;
    }

    public void setindexfile(String name) throws FileException {
        indexfile = name;
    }

    public void open() throws FileException {
        synchronized (G) {
            if (raf != null) {
                close();
            }
            if (!con.dir.isDirectory()) {
                throw new FileException(IOERROR, "no directory " + con.dir);
            }
            java.io.File d = path(datafile);
            java.io.File i = (options & (INDEX | AIM)) != 0 ? path(indexfile) : null;
            boolean create = (options & CREATE) != 0;
            if (!create && !d.isFile()) {
                throw new FileException(NOTFOUND, "file not found " + d);
            }
            if (i != null && !i.isFile() && (!create || (options & AIM) != 0)) {
                throw new FileException(NOTFOUND, "file not found " + i);
            }
            try {
                dpath = d.getPath();
                ipath = i == null ? null : i.getPath();
                aimfields = (options & AIM) != 0 ? aimspec(i) : null;
                raf = new RandomAccessFile(d, "rw");
                if (create) {
                    raf.setLength(0);
                    if ((options & INDEX) != 0) {
                        indexes.put(ipath, new Index());
                        save();
                    }
                }
            } catch (IOException e) {
                throw error(e);
            }
            con.open.add(this);
            pos = -1;
            next = 0;
            cur = null;
        }
    }

    public void close() throws FileException {
        synchronized (G) {
            fileunlock();
            unlock();
            con.open.remove(this);
            pos = -1;
            cur = null;
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    throw error(e);
                } finally {
                    raf = null;
                }
            }
        }
    }

    /**
     * Closes and deletes the data file, and the index or AIM file if there is one.
     */
    public void closedelete() throws FileException {
        synchronized (G) {
            close();
            new java.io.File(dpath).delete();
            if (ipath != null) {
                new java.io.File(ipath).delete();
                indexes.remove(ipath);
            }
        }
    }

    /**
     * Waits until no other File holds the lock on this file (the index or AIM file if there is
     * one, otherwise the data file), then holds it.
     */
    public void filelock() throws FileException {
        synchronized (G) {
            String name = ipath != null ? ipath : dpath;
            while (locks.get(name) != null && locks.get(name) != this) {
                try {
                    G.wait();
                } catch (InterruptedException e) {
                    throw new FileException(IOERROR, "interrupted waiting for lock on " + name);
                }
            }
            locks.put(name, this);
        }
    }

    public void fileunlock() throws FileException {
        synchronized (G) {
            String name = ipath != null ? ipath : dpath;
            if (locks.get(name) == this) {
                locks.remove(name);
                G.notifyAll();
            }
        }
    }

    /**
     * Releases the record lock placed by readkeylock or readrandomlock.
     */
    public void unlock() throws FileException {
        synchronized (G) {
            if (reclock != null && locks.get(reclock) == this) {
                locks.remove(reclock);
            }
            reclock = null;
        }
    }

    public int readkey(String key) throws FileException {
        return key(key, false);
    }

    /**
     * As readkey, but also locks the record; -2 when another File holds its lock.
     */
    public int readkeylock(String key) throws FileException {
        return key(key, true);
    }

    public int readkeynext() throws FileException {
        return step(true);
    }

    public int readkeyprev() throws FileException {
        return step(false);
    }

    public int readaim(String[] criteria) throws FileException {
        synchronized (G) {
            this.criteria = criteria;
            pos = -1;
            try {
                return aim(0, true);
            } catch (IOException e) {
                throw error(e);
            }
        }
    }

    /**
     * Reads record recnum (0 = first), or with -1 the next record that is not deleted.
     */
    public int readrandom(int recnum) throws FileException {
        return random(recnum, false);
    }

    /**
     * As readrandom, but also locks the record; error 101 when another File holds its lock.
     */
    public int readrandomlock(int recnum) throws FileException {
        return random(recnum, true);
    }

    public long fposit() throws FileException {
        return pos;
    }

    public long reposit(long offset) throws FileException {
        synchronized (G) {
            pos = offset;
            next = offset;
            return offset;
        }
    }

    /**
     * Appends the record and adds key for it to the index.
     */
    public void writekey(int len, String key) throws FileException {
        synchronized (G) {
            try {
                put(raf.length(), len);
                cur = pad(key) + num(pos);
                keys().add(cur);
                save();
            } catch (IOException e) {
                throw error(e);
            }
        }
    }

    /**
     * Adds key for the record last read or written in the data file, through any File.
     */
    public void insertkey(String key) throws FileException {
        synchronized (G) {
            try {
                keys().add(pad(key) + num(last.get(dpath)));
                save();
            } catch (IOException e) {
                throw error(e);
            }
        }
    }

    /**
     * AIM reads scan the records themselves, so there are no keys to add.
     */
    public void insertkeys(int len) throws FileException {
    }

    /**
     * Writes len chars of the buffer as record recnum, or with -1 at the end of the file.
     */
    public void writerandom(int len, int recnum) throws FileException {
        synchronized (G) {
            try {
                put(recnum < 0 ? raf.length() : recnum * disk(), len);
            } catch (IOException e) {
                throw error(e);
            }
        }
    }

    /**
     * Rewrites the current record.
     */
    public void update(int len) throws FileException {
        synchronized (G) {
            try {
                put(pos, len);
            } catch (IOException e) {
                throw error(e);
            }
        }
    }

    /**
     * Removes key from the index and deletes its record.
     */
    public void delete(String key) throws FileException {
        synchronized (G) {
            try {
                String e = entry(key);
                if (e != null) {
                    deletekey(key);
                    byte[] b = new byte[recsize + 1];
                    Arrays.fill(b, (byte) 0x7F);
                    b[recsize] = '\n';
                    raf.seek(recof(e));
                    raf.write(b);
                }
            } catch (IOException e) {
                throw error(e);
            }
        }
    }

    /**
     * Removes key from the index only.
     */
    public void deletekey(String key) throws FileException {
        synchronized (G) {
            try {
                String e = entry(key);
                if (e != null) {
                    keys().remove(e);
                    save();
                }
            } catch (IOException e) {
                throw error(e);
            }
        }
    }

    private int key(String key, boolean lock) throws FileException {
        synchronized (G) {
            try {
                cur = pad(key);
                String e = keys().higher(cur);
                if (e == null || !keyof(e).equals(cur)) {
                    return -1;
                }
                if (lock && !lock(recof(e))) {
                    return -2;
                }
                cur = e;
                return at(recof(e));
            } catch (IOException e) {
                throw error(e);
            }
        }
    }

    private int step(boolean forward) throws FileException {
        synchronized (G) {
            try {
                if (aimfields != null) {
                    if (pos >= 0) {
                        return aim(pos + (forward ? disk() : -disk()), forward);
                    }
                    return aim(forward ? 0 : (raf.length() - 1) / disk() * disk(), forward);
                }
                TreeSet<String> keys = keys();
                String e;
                if (forward) {
                    e = cur == null ? keys.ceiling("") : keys.higher(cur);
                } else {
                    e = cur == null ? (keys.isEmpty() ? null : keys.last()) : keys.lower(cur);
                }
                if (e == null) {
                    return -1;
                }
                cur = e;
                return at(recof(e));
            } catch (IOException e) {
                throw error(e);
            }
        }
    }

    private int random(int recnum, boolean lock) throws FileException {
        synchronized (G) {
            try {
                long off = recnum < 0 ? next : recnum * disk();
                int n;
                while ((n = get(off)) > 0 && deleted()) {
                    if (recnum >= 0) {
                        return -1;
                    }
                    off += disk();
                }
                if (n > 0) {
                    if (lock && !lock(off)) {
                        throw new FileException(LOCKED, "record locked " + dpath + " at " + off);
                    }
                    found(off, n);
                }
                return n;
            } catch (IOException e) {
                throw error(e);
            }
        }
    }

    /**
     * Reads the next record matching the criteria, from off on, forward or backward.
     */
    private int aim(long off, boolean forward) throws IOException {
        for (; off >= 0; off += forward ? disk() : -disk()) {
            int n = get(off);
            if (n < 1) {
                return -1;
            }
            if (!deleted() && matches(n)) {
                found(off, n);
                return n;
            }
        }
        return -1;
    }

    private boolean matches(int n) {
        String rec = new String(buffer, 0, n).toUpperCase();
        for (int i = 0; i < criteria.length; i++) {
            String c = criteria[i];
            int[] f = aimfields[Integer.parseInt(c.substring(0, 2)) - 1];
            String v = rec.substring(Math.min(f[0] - 1, n), Math.min(f[1], n)).trim();
            String want = c.substring(3).trim().toUpperCase();
            boolean ok;
            switch (c.charAt(2)) {
                case 'X':
                    ok = v.equals(want);
                    break;
                case 'L':
                    ok = v.startsWith(want);
                    break;
                case 'R':
                    ok = v.endsWith(want);
                    break;
                default:
                    ok = v.contains(want);
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    private int[][] aimspec(java.io.File f) throws IOException {
        List<int[]> fields = new ArrayList<int[]>();
        for (String r : new String(Files.readAllBytes(f.toPath()), CS).split("[,\\s]+")) {
            if (r.length() != 0) {
                int d = r.indexOf('-');
                int from = Integer.parseInt(d < 0 ? r : r.substring(0, d));
                fields.add(new int[] { from, d < 0 ? from : Integer.parseInt(r.substring(d + 1)) });
            }
        }
        return fields.toArray(new int[0][]);
    }

    /**
     * Reads up to recsize chars at off into the buffer; -1 at the end of the file.
     */
    private int get(long off) throws IOException {
        byte[] b = new byte[recsize];
        raf.seek(off);
        int n = raf.read(b);
        for (int k = 0; k < n; k++) {
            buffer[k] = (char) (b[k] & 0xff);
        }
        return n;
    }

    private int at(long off) throws IOException {
        int n = get(off);
        if (n > 0) {
            found(off, n);
        }
        return n;
    }

    private void found(long off, int n) {
        pos = off;
        next = off + ((options & STREAM) != 0 ? n : disk());
        last.put(dpath, off);
    }

    /**
     * Writes len chars of the buffer at off: as a record padded with blanks, or plain in stream
     * mode.
     */
    private void put(long off, int len) throws IOException {
        boolean stream = (options & STREAM) != 0;
        byte[] b = new byte[stream ? len : recsize + 1];
        for (int k = 0; k < b.length; k++) {
            b[k] = (byte) (k < len ? buffer[k] : ' ');
        }
        if (!stream) {
            b[recsize] = '\n';
        }
        raf.seek(off);
        raf.write(b);
        pos = off;
        next = off + b.length;
        last.put(dpath, off);
    }

    private boolean deleted() {
        return (options & STREAM) == 0 && buffer[0] == 0x7F;
    }

    /** bytes of one record on disk */
    private long disk() {
        return (options & STREAM) != 0 ? recsize : recsize + 1;
    }

    private boolean lock(long off) throws FileException {
        String name = dpath + "#" + off;
        File owner = locks.get(name);
        if (owner != null && owner != this) {
            return false;
        }
        unlock();
        locks.put(name, this);
        reclock = name;
        return true;
    }

    /** the index entry of key, preferring the current record's */
    private String entry(String key) throws IOException {
        String k = pad(key);
        TreeSet<String> keys = keys();
        if (pos >= 0 && keys.contains(k + num(pos))) {
            return k + num(pos);
        }
        String e = keys.higher(k);
        return e != null && keyof(e).equals(k) ? e : null;
    }

    private TreeSet<String> keys() throws IOException {
        java.io.File f = new java.io.File(ipath);
        Index x = indexes.get(ipath);
        if (x == null || x.stamp != f.lastModified() || x.size != f.length()) {
            x = new Index();
            for (String line : Files.readAllLines(f.toPath(), CS)) {
                if (line.length() != 0) {
                    x.keys.add(line);
                }
            }
            x.stamp = f.lastModified();
            x.size = f.length();
            indexes.put(ipath, x);
        }
        return x.keys;
    }

    private void save() throws IOException {
        java.io.File f = new java.io.File(ipath);
        Index x = indexes.get(ipath);
        Files.write(f.toPath(), x.keys, CS);
        x.stamp = f.lastModified();
        x.size = f.length();
    }

    private String pad(String key) {
        if (key.length() > keysize) {
            return key.substring(0, keysize);
        }
        StringBuilder b = new StringBuilder(key);
        while (b.length() < keysize) {
            b.append(' ');
        }
        return b.toString();
    }

    private String num(long off) {
        return String.format("%012d", off / disk());
    }

    private long recof(String entry) {
        return Long.parseLong(entry.substring(entry.length() - 12)) * disk();
    }

    private static String keyof(String entry) {
        return entry.substring(0, entry.length() - 12);
    }

    private java.io.File path(String name) {
        name = name.trim();
        int c = name.lastIndexOf(':');
        if (c > 0) {
            return new java.io.File(new java.io.File(con.dir, name.substring(c + 1)), name.substring(0, c));
        }
        return new java.io.File(con.dir, name);
    }

    private static FileException error(IOException e) {
        return new FileException(IOERROR, e.toString());
    }
}
