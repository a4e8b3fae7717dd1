/*
 * Manages one record store held as dbcswc File objects: one index file per key (ifile), a text
 * data file (tfile) and an optional AIM file (afile), all created on one shared Connection and all
 * given the one databuffer array as their record buffer. A subclass calls setup to size the
 * record, then addifile, addtfile, addafile and addAimKey to describe the files. The read and
 * write methods open files on demand through open, opentext and openaim, each of which first lets
 * checkHeal rebuild the File objects if the session has discontinued its connections. Reads fill
 * databuffer and iolist.load parses it into fields; writes render iolist into databuffer before
 * the File call. After a keyed read or write, lastused, lastpos and oldkeys describe the current
 * record, which put and delete require.
 */
package com.galnozo.fpjava.al;

import com.dbcswc.fs.Connection;
import com.dbcswc.fs.File;
import com.dbcswc.fs.FileException;
import com.galnozo.fpjava.DebugLogContributor;
import com.galnozo.fpjava.DebugLogHandle;
import com.galnozo.fpjava.DebugLogToken;
import com.galnozo.fpjava.ProfileEntry;
import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.fpnumberformat;

import java.lang.reflect.Constructor;
import java.util.Date;

/**
 * This class is the base for all of the ALlibrary DBC Btree files.
 */
public class DBCfileparent extends fileparent implements DebugLogContributor {

    /**
     * One File per index, in the order addifile added them; position k here lines up with position
     * k in filename, key, keylength, openflag, keybuf, oldkeys, updkeys, indexnames and namelist,
     * which addifile grows together.
     */
    private File[] ifile;

    /**
     * AIM file, created only by addafile; deleteFile checks it against null to decide whether
     * there is an AIM file to remove.
     */
    private File afile;

    /**
     * Text data file used by readrandom, writerandom, locktfile and write; created by addtfile,
     * either directly or from addifile when a text name is passed there.
     */
    private File tfile;

    /**
     * Index number of the last keyed read or write, or -1 when there is none; AIM and random reads
     * reset it to -1, and put and delete refuse to run while it is -1.
     */
    private int lastused;

    /**
     * Position reported by fposit after the last successful keyed read or write, or -1; every read
     * resets it to -1 before trying, so a failed read leaves no valid position behind.
     */
    private long lastpos;

    /**
     * Index file names as resolved from namelist when each index is opened; an entry holds an
     * empty string until its index is first opened.
     */
    private String[] filename;

    /**
     * AIM file name resolved from anamelist by openaim and used in error messages.
     */
    private String afilename;
    /**
     * Base option value stored by setup; each File is given this value plus its own constants, so
     * setup must run before the add methods.
     */
    private int fileopts;

    /**
     * this variable has the buffer used for comm with file manager
     */
    private char[] databuffer;

    /**
     * this variable is the length of a record
     */
    private int reclen = 0;

    /* this boolean array indicates which indexes have been opened this
     session */
    private boolean[] openflag;

    /* this int array holds key lengths for any keys described for
     file */
    private int[] keylength;

    /**
     * Key strings of the current record per index, rebuilt by buildoldkeys after each keyed read,
     * write and put; put compares against them and delete and changekey use them to find the
     * stored entries.
     */
    private StringBuffer[] oldkeys;

    /**
     * Key strings built from the fields as edited, right before put rewrites the record; an entry
     * differing from oldkeys marks an index whose key must be replaced.
     */
    private StringBuffer[] updkeys;

    /**
     * Per index, a fieldlist whose toString gives the index file name; it is read again at each
     * open, so a name can change between opens.
     */
    private fieldlist[] namelist;

    /**
     * Text file name source; when null, open and openaim use the first index's name as data file
     * instead.
     */
    private fieldlist tnamelist;

    /**
     * AIM index file name source, stored by addafile and resolved by openaim.
     */
    private fieldlist anamelist;

    /**
     * Display name per index, built by addifile from the key's first description plus " Index".
     */
    private String[] indexnames;

    /**
     * True while tfile is open; set by opentext and prep, cleared by close, deleteFile and heal.
     */
    private boolean openflagtext = false;

    /**
     * True while afile is open; set by openaim, cleared by close, deleteFile and heal.
     */
    private boolean aimopenflag = false;

    /**
     * Text file name as resolved by opentext or prep; stays null until one of them runs.
     */
    private String tfilename;

    /**
     * Value returned by singleRecord; changed only through setSingleRecord.
     */
    private boolean singlerec = false;

    /**
     * Set once addafile has run; write and put insert AIM keys only when it is true.
     */
    private boolean aimflag = false;

    /**
     * Connection obtained on the first call to addifile, addtfile or addafile; it is also the
     * monitor that the synchronized blocks of this class lock on.
     */
    private Connection FSCon;

    /**
     * Connection type passed to session.getFSConnection, so it must be set through
     * setFSConnectionType before the first add method runs.
     */
    private String FSContype;

    /**
     * Fields whose values form the AIM keys, in the order addAimKey added them; aimprefix[i]
     * belongs to aimfields[i].
     */
    private field[] aimfields;

    /**
     * Per AIM field, a two-character position followed by the field's type character; see
     * addAimKey.
     */
    private String[] aimprefix;

    /**
     * Key strings handed to afile.readaim; built by buildAimKeys or buildAimKeysForRead, or set
     * directly by setAimkeys, and null until one of them runs.
     */
    private String[] aimkeys;

    /**
     * Set only through setDebugLogHandle; the log and profile calls throughout this class use it.
     */
    protected DebugLogHandle dlh;

    protected DebugLogToken dlt;

    /**
     * Decimal hashCode of FSCon, stored when the connection is obtained and returned by
     * getConnectionHash.
     */
    private String connectionHash;
    
    /**
     * Returned unchanged by getDebugLogEventNames.
     */
    private static final String[] dlEvents = null;

    /**
     * Time in milliseconds when this object's File objects were last built; checkHeal compares it
     * with the session's last connection discontinue.
     */
    private long healedTime = 0;
    
    /**
     * constructor that starts a dbcfile.
     *
     * @param sess reference to ALsession
     * @param cont file context for logging
     */
    public DBCfileparent(ALsession sess, FileContext cont) {
        super(sess, cont);
        // Registers with the session's debug log handle; dlh and dlt themselves are not assigned
        // here but through the setter methods.
        session.getDebugLogHandle().registerContributor(this);
        filetype = 2;
        // No current record yet, so put and delete fail until a keyed read or write sets these.
        lastused = -1;
        lastpos = -1l;
        // Every per-index array starts empty; each addifile call grows all of them by one slot.
        ifile = new File[0];
        filename = new String[0];
        openflag = new boolean[0];
        oldkeys = new StringBuffer[0];
        updkeys = new StringBuffer[0];
        namelist = new fieldlist[0];
        indexnames = new String[0];
        keylength = new int[0];
        aimfields = new field[0];
        aimprefix = new String[0];
        // Stamped at construction, so checkHeal rebuilds only after a connection discontinue that
        // happens later than this.
        healedTime = new java.util.Date().getTime();
    }
    
    /**
     * Calls heal only when the session-wide discontinue time is later than healedTime; for example
     * healedTime 1000 and a discontinue at 1500 trigger heal, which sets healedTime to now, so
     * later calls do nothing until another discontinue. open, openaim, opentext and prep call it
     * first, so they always work on current File objects.
     */
    public void checkHeal()
    throws fpException {
        if (healedTime < ALsession.getLastDiscontinueFSConnections()) {
            heal();
        }
    }
    
    /**
     * Rebuilds the file objects by constructing a new instance of the runtime subclass, through
     * reflection, with this session and context, and taking over its File objects and connection.
     * The subclass must have a public constructor whose parameter types are exactly the runtime
     * classes of session and fctx, otherwise getConstructor fails and the failure is rethrown as
     * fpException. Only tfile, ifile, afile, FSCon and the record buffer those File objects were
     * given are taken over; the names and keys of this instance stay as they are.
     */
    public void heal()
    throws fpException {
        Class cls = this.getClass();
        try {
            Constructor maker = cls.getConstructor(new Class[] { session.getClass(), fctx.getClass() });
            // The successor runs the full constructor, including registering itself with the debug
            // log handle; only its File objects, connection and buffer are kept.
            DBCfileparent successor = (DBCfileparent) maker.newInstance(new Object[] { session, fctx });
            tfile = successor.tfile;
            ifile = successor.ifile;
            afile = successor.afile;
            FSCon = successor.FSCon;
            // The taken-over File objects were given the successor's buffer, so databuffer must
            // switch to that array for iolist.load and the writes to see the same chars the files
            // use.
            databuffer = successor.databuffer;
            // The new File objects are not open yet, so every open flag is cleared and the next
            // read reopens each file through its lazy-open check.
            openflagtext = false;
            aimopenflag = false;
            for (int i = 0; i < openflag.length; i++) { 
                openflag[i] = false;
            }
            // Restamped so checkHeal does not heal again for the same discontinue.
            healedTime = new java.util.Date().getTime();
            dlh.writeLog(-2, dlt, "Healed File Objects");
        } catch (Exception ex) {
            // Any failure, including a missing constructor, is logged and rethrown as fpException.
            dlh.reportException(dlt, ex);
            throw new fpException(ex);
        }
    }

    /**
     * sets up the database record info via a generic fieldlist element
     *
     * @param xio
     */
    protected void setup(fieldlist xio, fieldlist xall, int xfileopts) {
        super.setup(xio, xall);
        fileopts = xfileopts;
        // A zero reclen means setrecordlength was not called before setup, so the record length is
        // taken from the field list; calling setrecordlength after setup changes reclen but not
        // databuffer.
        if (reclen == 0) {
            reclen = iolist.getlength();
        } else {
            // An explicit length longer than the fields is padded with a filler field so iolist
            // covers the whole record; for example reclen 120 with fields of 100 appends a
            // 20-character fstring. A shorter explicit length adds nothing.
            if (reclen > iolist.getlength()) {
                fstring filler;
                filler = new fstring(reclen - iolist.getlength());
                iolist.append(filler);
            }
        }
        // The buffer every File shares for record transfer; the add methods pass this array and
        // its length to their File, so setup must run before them.
        databuffer = new char[reclen];

    }

    /**
     * add an aim alternate key to file
     *
     * @param xnamelist the AIM file name as a fieldlist
     */
    protected void addafile(fieldlist xnamelist, fieldlist xtnamelist) throws fpException {
        // Obtains the shared connection on first use; any add method may be first, so each carries
        // the same check.
        if (FSCon == null) {
            FSCon = session.getFSConnection(FSContype);
            connectionHash = Integer.toString(FSCon.hashCode());
        }
        afile = new File(FSCon);
        afile.setoptions(fileopts + 4194304);
        // Shares databuffer so AIM reads land in the same array that iolist.load parses.
        afile.setrecordbuffer(databuffer);
        afile.setrecsize(databuffer.length);
        anamelist = xnamelist;
        // A text name already given through addtfile or addifile is kept; xtnamelist is used only
        // when none was set.
        if (tnamelist == null) {
            tnamelist = xtnamelist;
        }
        aimflag = true;
    }

    /**
     * adds a index file descriptor to the dbc file.
     *
     * @param newkey a structured fieldlist representation of the key
     * @param xnamelist a fieldlist structure containing the file name
     * description
     */
    protected void addifile(fieldlist newkey, fieldlist xnamelist) throws fpException {
        // Adds an index without a text file name; open then falls back to the first index's name
        // for the data file unless a text name is set elsewhere.
        addifile(newkey, xnamelist, null);
    }

    /**
     * Grows every per-index array by one slot, copying the old entries, and fills the new last
     * slot with a File configured for this key. Indexes keep the order in which they were added,
     * so the first call defines index 0, the index write and delete treat as the primary one.
     */
    protected void addifile(fieldlist newkey, fieldlist xnamelist, fieldlist xtname)
    throws fpException {

        // initialize the File pointer if necessary
        if (FSCon == null) {
            FSCon = session.getFSConnection(FSContype);
            connectionHash = Integer.toString(FSCon.hashCode());
        }

        // Creates the text file only once; a text name passed on a later call is ignored when
        // tfile already exists.
        if (xtname != null && tfile == null) {
            addtfile(xtname);
        }

        File[] newifile = new File[ifile.length + 1];
        for (int k = 0; k < ifile.length; k++) {
            newifile[k] = ifile[k];
        }
        ifile = newifile;

        String[] newnamelist = new String[filename.length + 1];
        for (int k = 0; k < filename.length; k++) {
            newnamelist[k] = filename[k];
        }
        filename = newnamelist;

        //
        // add key descriptor to keyset
        //
        fieldlist[] xkey = new fieldlist[key.length + 1];
        int k;
        for (k = 0; k < key.length; k++) {
            xkey[k] = key[k];
        }
        key = xkey;

        int[] xkl = new int[keylength.length + 1];
        for (k = 0; k < keylength.length; k++) {
            xkl[k] = keylength[k];
        }
        keylength = xkl;

        // add a open indicator to opens
        boolean[] xopn = new boolean[openflag.length + 1];

        for (k = 0; k < openflag.length; k++) {
            xopn[k] = openflag[k];
        }
        openflag = xopn;

        //
        // add key definition to buffer set
        //
        StringBuffer nkb[] = new StringBuffer[keybuf.length + 1];
        for (k = 0; k < keybuf.length; k++) {
            nkb[k] = keybuf[k];
        }
        keybuf = nkb;

        //
        // add another field list element to old key locations
        //
        StringBuffer nok[] = new StringBuffer[oldkeys.length + 1];
        for (k = 0; k < oldkeys.length; k++) {
            nok[k] = oldkeys[k];
        }
        oldkeys = nok;

        StringBuffer nuk[] = new StringBuffer[updkeys.length + 1];
        for (k = 0; k < updkeys.length; k++) {
            nuk[k] = updkeys[k];
        }
        updkeys = nuk;

        String nin[] = new String[indexnames.length + 1];
        for (k = 0; k < indexnames.length; k++) {
            nin[k] = indexnames[k];
        }
        indexnames = nin;

        fieldlist nfn[] = new fieldlist[namelist.length + 1];
        for (k = 0; k < namelist.length; k++) {
            nfn[k] = namelist[k];
        }
        namelist = nfn;

        // After growing, the new slot is the last one; with two indexes already present, k becomes
        // 2.
        k = ifile.length - 1;
        ifile[k] = new File(FSCon);
        ifile[k].setoptions(fileopts + 2097152 + 32768);
        ifile[k].setrecordbuffer(databuffer);
        ifile[k].setrecsize(databuffer.length);
        // The real name is resolved from namelist when the index is opened, so the file name can
        // still change until then.
        filename[k] = "";
        key[k] = newkey;
        // readkey trims keys to this length before reading, and the File is told the same size.
        keylength[k] = newkey.getlength();
        ifile[k].setkeysize(keylength[k]);
        openflag[k] = false;
        // Sized to the key length as a starting capacity; the buffers still grow if longer text is
        // appended.
        keybuf[k] = new StringBuffer(newkey.getlength());
        oldkeys[k] = new StringBuffer(newkey.getlength());
        updkeys[k] = new StringBuffer(newkey.getlength());
        namelist[k] = xnamelist;
        // Builds the display name, for example a description of "Customer" gives "Customer Index".
        indexnames[k] = key[k].getdescription(0) + " Index";

    }

    protected void addtfile(final fieldlist xnamelist)
    throws fpException {
        if (FSCon == null) {
            FSCon = session.getFSConnection(FSContype);
            connectionHash = Integer.toString(FSCon.hashCode());
        }
        // Created on the shared connection and given the shared record buffer, like the index and
        // AIM files.
        tfile = new File(FSCon);
        tfile.setoptions(fileopts + 1048576 + 32768);
        tfile.setrecordbuffer(databuffer);
        tfile.setrecsize(databuffer.length);
        tnamelist = xnamelist;
    }

    /**
     * Appends one AIM key field and its prefix; the prefix position is the count of AIM fields
     * after adding, so the first field gets 1 and the third gets 3.
     */
    protected void addAimKey(field keyfld, char atype) {
        field[] nak = new field[aimfields.length + 1];
        for (int i = 0; i < aimfields.length; i++) {
            nak[i] = aimfields[i];
        }
        aimfields = nak;
        aimfields[aimfields.length - 1] = keyfld;

        String[] nap = new String[aimprefix.length + 1];
        for (int i = 0; i < aimprefix.length; i++) {
            nap[i] = aimprefix[i];
        }
        aimprefix = nap;
        // Formats the position to width 2 and turns any spaces into zeros, then appends atype, so
        // the key text of each AIM field starts with its position and type.
        aimprefix[aimprefix.length - 1] = new String(
            fpnumberformat.toString(aimprefix.length, 2).replace(' ', '0') + atype);
    }

    /**
     * default sets the record length to length of fields added via setup()
     *
     * @param len the explicit record length
     */
    protected void setrecordlength(int len) {
        // Takes effect only if called before setup, which reads reclen when sizing the buffer.
        reclen = len;
    }

    /**
     * returns the length of the records in the dbcfile.
     */
    public int getrecordlength() {
        return reclen;
    }

    /**
     * returns number of indexes.
     */
    @Override
    public int getnumindexes() {
        // Counts added indexes; valid idx values for the other per-index methods run from 0 to
        // this value minus one.
        return ifile.length;
    }

    /**
     * returns index name.
     *
     * @param idx index number from 0 - getnumindexes()
     */
    @Override
    public String getindexname(int idx) {
        return indexnames[idx];
    }

    /**
     * Sets or clears opt in tfile's options without touching other bits; isOn is true when any bit
     * of opt is already set. When the state already matches onOff it returns early, so the add or
     * subtract below only runs on a bit that is known to be off or on. Example: options 5, opt 4,
     * onOff false gives 1. Requires tfile to exist.
     */
    public void changeTextOption(final int opt, final boolean onOff) {
        int curopt = tfile.getoptions();
        boolean isOn = false;
        if ((curopt & opt) != 0) {
            isOn = true;
        }
        if (isOn == onOff) {
            return;
        }
        if (isOn) {
            curopt = curopt - opt;
        } else {
            curopt = curopt + opt;
        }
        tfile.setoptions(curopt);
    }

    /**
     * Same as changeTextOption but for the File of index indx; for example options 1, opt 2, onOff
     * true gives 3.
     */
    public void changeIfileOption(final int indx, final int opt, final boolean onOff) {
        int curopt = ifile[indx].getoptions();
        boolean isOn = false;
        if ((curopt & opt) != 0) {
            isOn = true;
        }
        if (isOn == onOff) {
            return;
        }
        if (isOn) {
            curopt -= opt;
        } else {
            curopt += opt;
        }
        ifile[indx].setoptions(curopt);
    }

    /**
     * delete file
     *
     */
    public void deleteFile() throws fpException {
        // Holds the name of the file being worked on, so the error message tells which one failed.
        String info = "init";
        try {
            // Every file to be removed is opened first, outside the FSCon lock, because removal
            // goes through closedelete on the open File objects.
            if (ifile.length != 0) {
                for (int i = 0; i < ifile.length; i++) {
                    open(i);
                }
            } else {
                opentext();
            }

            if (afile != null) {
                openaim();
            }
            synchronized (FSCon) {
                // With indexes present only the index files and the AIM file are removed here;
                // tfile is removed only when there are no indexes.
                if (ifile.length != 0) {
                    for (int i = 0; i < ifile.length; i++) {
                        info = filename[i];
                        ifile[i].closedelete();
                        fctx.logClose(this, "IFILE[" + i + "]");
                        openflag[i] = false;
                    }
                } else {
                    info = tfilename;
                    tfile.closedelete();
                    fctx.logClose(this, "TEXT");
                    openflagtext = false;
                }

                if (afile != null) {
                    info = afilename;
                    afile.closedelete();
                    fctx.logClose(this, "AIM");
                    aimopenflag = false;
                }
            }

        } catch (FileException e) {
            // The message includes the file name, the library error number and the record length;
            // the error number also becomes the fpException code.
            throw new fpException(this, " deleteFile() " + info + " " + e.geterror() + " record len= " + reclen, e.geterror());
        } catch (NullPointerException npe) {
            dlh.reportException(dlt, npe);
            // A missing File or name object surfaces as NullPointerException and is reported with
            // code 699.
            throw new fpException(this, " deleteFile() ", 699);
        }
    }

    /**
     * opens an index (called internally) and sets its open flags, etc.
     *
     * @param indx index of key to be openned
     */
    public void open(int indx
    ) throws fpException {
        try {
            // Heals before touching ifile[indx], so a rebuilt File is the one that gets opened.
            checkHeal();
            // The name is resolved at every open, so a changed namelist entry takes effect on the
            // next open.
            filename[indx] = namelist[indx].toString();
            ifile[indx].setindexfile(filename[indx]);
            String tname;
            // Without a text name, the data file is the first index's file name, which also
            // resolves filename[0] as a side effect.
            if (tnamelist != null) {
                tname = tnamelist.toString();
            } else {
                filename[0] = namelist[0].toString();
                tname = filename[0];
            }
            ifile[indx].setdatafile(tname);
            dlh.writeLog(-1, dlt, "(Method)open index file[" + filename[indx] + "]");
            synchronized (FSCon) {
                ifile[indx].open();
            }
            fctx.logOpen(this, "IFILE[" + indx + "]", filename[indx]);
        } catch (FileException e) {

            // Builds the message from filename[indx], so a failed open still reports the name that
            // was tried.
            throw new fpException(this, "open[" + filename[indx] + "]", e.geterror() + " record len=" + reclen);
        } catch (NullPointerException npe) {
            dlh.reportException(dlt, npe);
            throw new fpException(this, "open", 699);
        }
        // Set only after a successful open, so a failed open leaves the index closed and the next
        // read retries it.
        openflag[indx] = true;
        // Reopening the index of the current record drops the saved position, so put and delete
        // need a new read first.
        if (indx == lastused) {
            lastpos = -1l;
        }
    }

    /**
     * opens the aim file (used internally)
     *
     */
    public void openaim()
    throws fpException {
        try {
            checkHeal();
            // Resolved at each open from anamelist, which addafile must have set; otherwise the
            // NullPointerException becomes code 699.
            afilename = anamelist.toString();
            afile.setindexfile(afilename);
            String tname;
            if (tnamelist != null) {
                tname = tnamelist.toString();
            } else {
                filename[0] = namelist[0].toString();
                tname = filename[0];
            }
            // The AIM file's data file follows the same rule as an index: the text name, or the
            // first index's name when there is none.
            afile.setdatafile(tname);
            dlh.writeLog(-1, dlt, "(Method)open  aim file[" + afilename + "]");
            synchronized (FSCon) {
                afile.open();
            }
            fctx.logOpen(this, "AIM", afilename);
        } catch (FileException e) {

            throw new fpException(this, "openaim[" + afilename + "]", e.geterror() + " record len= " + reclen);
        } catch (NullPointerException npe) {
            dlh.reportException(dlt, npe);
            throw new fpException(this, "openaim", 699);
        }
        // Set only after a successful open, so a failed open is retried by the next AIM read.
        aimopenflag = true;
    }

    /**
     * opens the text file (used internally)
     *
     */
    public void opentext()
    throws fpException {
        try {
            checkHeal();
            // Without a text name, tnamelist.toString throws NullPointerException, which becomes
            // fpException code 699.
            tfilename = tnamelist.toString();
            dlh.writeLog(-1, dlt, "(Method)opentext[" + tfilename + "]");
            tfile.setdatafile(tfilename);
            // Unlike the index and AIM opens, this open runs without taking the FSCon lock itself;
            // write and the random reads call it from inside their own locked blocks.
            tfile.open();
            fctx.logOpen(this, "TEXT", tfilename);
        } catch (FileException e) {

            throw new fpException(this, "opentext [" + tfilename + "]", e.geterror() + " record len= " + reclen);
        } catch (NullPointerException npe) {
            dlh.reportException(dlt, npe);
            throw new fpException(this, "opentext", 699);
        }
        openflagtext = true;
    }

    /**
     * Opens the files with option value 65536 added once and then reopens them normally. For
     * indexes, each one is opened with the extra value, the value is removed again and close()
     * shuts every open file of this object, so after the first loop nothing is open; the second
     * loop then opens all indexes with their normal options.
     */
    public void prep()
    throws fpException {
        try {
            checkHeal();
            synchronized (FSCon) {
                if (ifile.length != 0) {
                    for (int i = 0; i < ifile.length; i++) {
                        ifile[i].setoptions(ifile[i].getoptions() + 65536);
                        dlh.writeLog(-1, dlt, "open for prep " + i);
                        open(i);
                        // The extra value is removed right after the open, so later opens of this
                        // index use the plain options again.
                        ifile[i].setoptions(ifile[i].getoptions() - 65536);
                        close();
                    }
                    for (int i = 0; i < ifile.length; i++) {
                        dlh.writeLog(-1, dlt, "open for open " + i);
                        open(i);
                    }
                } else {
                    // With no indexes, only the text file is prepared and it stays open
                    // afterwards.
                    tfilename = tnamelist.toString();
                    dlh.writeLog(-1, dlt, "(Method)prep[" + tfilename + "]");
                    tfile.setdatafile(tfilename);
                    tfile.setoptions(tfile.getoptions() + 65536);
                    tfile.open();
                    fctx.logOpen(this, "TEXT", tfilename);
                    // The extra value is removed after the open succeeds; if the open throws, it
                    // stays added to tfile's options.
                    tfile.setoptions(tfile.getoptions() - 65536);
                    openflagtext = true;
                }
            }
        } catch (FileException e) {

            // Reports tfilename for both branches, so for indexed files the message may show a
            // null or earlier text name.
            throw new fpException(this, "prep [" + tfilename + "]", e.geterror() + " record len= " + reclen);
        } catch (NullPointerException npe) {
            dlh.reportException(dlt, npe);
            throw new fpException(this, "prep", 699);
        }
    }

    /**
     * build old keys at current file position (used internally)
     */
    private void buildoldkeys() {
        // Captures each index's key as rendered from the current field values; callers run it
        // right after a record is loaded or written, so the entries match the keys stored in the
        // index files.
        for (int k = 0; k < oldkeys.length; k++) {
            oldkeys[k].setLength(0);
            oldkeys[k].append(key[k].toStringx());
        }
    }

    /**
     * build possibly new keys for current record (used internally)
     */
    private void buildupdkeys() {
        // Captures each key from the fields as the caller has edited them; put compares these with
        // oldkeys to find the indexes whose key changed.
        for (int k = 0; k < updkeys.length; k++) {
            updkeys[k].setLength(0);
            updkeys[k].append(key[k].toStringx());
        }
    }
    /**
     * Builds one key per AIM field, prefix followed by the field's chopped value, including fields
     * whose value chops to nothing.
     */
    public void buildAimKeys() {
        aimkeys = new String[aimfields.length];
        for (int i = 0; i < aimfields.length; i++) {
            aimkeys[i] = aimprefix[i] + aimfields[i].chop();
        }
    }

    /**
     * Builds keys only for the fields that carry a search value: an fnumber holding 0 and a field
     * whose chopped text is empty are skipped. Example: three AIM fields where the second is an
     * fnumber at 0 and the third chops to empty give a single key, aimprefix[0] followed by the
     * first field's text.
     */
    public void buildAimKeysForRead() {
        aimkeys = new String[0];
        for (int i = 0; i < aimfields.length; i++) {
            if (aimfields[i] instanceof fnumber && aimfields[i].toDouble() == 0) {
                continue;
            }
            String ak = aimfields[i].chop();
            if (ak.length() != 0) {
                String[] naimkeys = new String[aimkeys.length + 1];
                for (int j = 0; j < aimkeys.length; j++) {
                    naimkeys[j] = aimkeys[j];
                }
                naimkeys[aimkeys.length] = aimprefix[i] + ak;
                aimkeys = naimkeys;
            }
        }
    }

    /**
     * read aim key record. Returns boolean to indicate success.
     *
     * @return boolean, true = success false = EOF hit
     */

    public boolean readaim()
    throws fpException {
        // The keys are joined with a bar only for the profile entry and error message. aimkeys
        // must have been set, since a null array fails here before the try block.
        String aimkeysText = "";
        for (int i = 0; i < aimkeys.length; i++) {
            if (i > 0) {
                aimkeysText += "|";
            }
            aimkeysText += aimkeys[i];
        }
        ProfileEntry profile = dlh.beginProfile("DBCFS",
        getClass().getName() + " " + "read-aim", "AIMKEY=[" + aimkeysText + "]");
        synchronized (FSCon) {
            // Opens the AIM file on first use and again after close or heal.
            if (!aimopenflag) {
                openaim();
            }
            // Fields are cleared before reading, so a failed read leaves them empty rather than
            // holding the previous record.
            iolist.clear();
            // AIM reads leave no current index, so put and delete cannot directly follow them.
            lastused = -1;
            lastpos = -1l;
            int nchrs;
            try {
                // Returns the number of chars placed in databuffer; below 1 means no record
                // matched the keys.
                nchrs = afile.readaim(aimkeys);
                profile.endEvent();
                if (nchrs < 1) {
                    return (false);
                }
            } catch (FileException e) {
                throw new fpException(this, "readaim [" + afilename + "]", e.geterror() + "AIMKEY=[" + aimkeysText + "] record len= " + reclen);
            } catch (NullPointerException npe) {
                dlh.reportException(dlt, npe);
                throw new fpException(this, "readaim", 699);
            }
            int k;
            // load returns a negative value on a format error; -k-1 is the failing field's
            // position, so k = -3 points at field 2.
            k = iolist.load(databuffer, nchrs);
            if (k < 0) {
                throw new fpException(this, "readaim-format [" + afilename + ":" + iolist.getfieldinfo(0 - k - 1).getname() + "]", k);
            }
            return (true);
        }
    }

    /**
     * traverse aim key
     *
     * @return boolean, true = successful read false = EOF
     */

    public boolean readkg()
    throws fpException {
        // Moves to the next record in the AIM file after a readaim; the load and error handling
        // match readaim.
        ProfileEntry profile = dlh.beginProfile("DBCFS",
        getClass().getName() + " " + "read-kg", "");
        synchronized (FSCon) {
            if (!aimopenflag) {
                openaim();
            }
            iolist.clear();
            lastused = -1;
            lastpos = -1l;
            int nchrs;
            try {
                nchrs = afile.readkeynext();
                profile.endEvent();
                if (nchrs < 1) {
                    return (false);
                }
            } catch (FileException e) {
                throw new fpException(this, "readkg [" + afilename + "]", e.geterror() + " record len= " + reclen);
            } catch (NullPointerException npe) {
                dlh.reportException(dlt, npe);
                throw new fpException(this, "readkg", 699);
            }
            int k;
            k = iolist.load(databuffer, nchrs);
            if (k < 0) {
                throw new fpException(this, "readkg-format [" + afilename + ":" + iolist.getfieldinfo(0 - k - 1).getname() + "]", k);
            }
            return (true);
        }
    }

    /**
     * traverse aim key in reverse
     *
     * @return boolean, true = successful read false = EOF
     */

    public boolean readkgp()
    throws fpException {
        // Moves to the previous record in the AIM file; otherwise the same as readkg.
        ProfileEntry profile = dlh.beginProfile("DBCFS",
        getClass().getName() + " " + "read-kgp", "");
        synchronized (FSCon) {
            if (!aimopenflag) {
                openaim();
            }
            iolist.clear();
            lastused = -1;
            lastpos = -1l;
            int nchrs;
            try {
                nchrs = afile.readkeyprev();
                profile.endEvent();
                if (nchrs < 1) {
                    return (false);
                }
            } catch (FileException e) {
                throw new fpException(this, "readkgp [" + afilename + "]", e.geterror() + " record len= " + reclen);
            } catch (NullPointerException npe) {
                dlh.reportException(dlt, npe);
                throw new fpException(this, "readkgp", 699);
            }
            int k;
            k = iolist.load(databuffer, nchrs);
            if (k < 0) {
                throw new fpException(this, "readkgp-format [" + afilename + ":" + iolist.getfieldinfo(0 - k - 1).getname() + "]", k);
            }
            return (true);
        }
    }

    /**
     * traversal mechanism reads next sequential order record for key
     *
     * @param indx index number to read record from
     * @return boolean, true = successful read false = EOF
     */

    @Override
    public boolean readks(int indx)
    throws fpException {
        // Reads the next record in the order of index indx, continuing from that index's current
        // position.
        ProfileEntry profile = dlh.beginProfile("DBCFS",
        getClass().getName() + " " + "read-ks", "");
        synchronized (FSCon) {
            if (!openflag[indx]) {
                open(indx);
            }
            iolist.clear();
            // Set before the read so a failed or EOF read still records which index was used, with
            // no valid position.
            lastused = indx;
            lastpos = -1l;
            int nchrs;
            try {
                nchrs = ifile[indx].readkeynext();
                profile.endEvent();
                if (nchrs < 1) {
                    return (false);
                }
                // Saves the position only after a successful read; put and delete depend on it.
                lastpos = ifile[indx].fposit();
            } catch (FileException e) {
                throw new fpException(this, "readks [" + filename[indx] + "]", e.geterror() + " record len= " + reclen);
            } catch (NullPointerException npe) {
                dlh.reportException(dlt, npe);
                throw new fpException(this, "readks", 699);
            }
            int k;
            k = iolist.load(databuffer, nchrs);
            if (k < 0) {
                throw new fpException(this, "readks-format [" + filename[indx] + ":" + iolist.getfieldinfo(0 - k - 1).getname() + "]", k);
            }
            // The loaded record's keys become the reference for a following put or delete.
            buildoldkeys();
            return (true);
        }
    }

    /**
     * traversal mechanism reads next last order record for key
     *
     * @param indx index number to read record from
     * @return boolean, true = successful read false = EOF
     */

    @Override
    public boolean readkp(int indx)
    throws fpException {
        // Reads the previous record in the order of index indx; otherwise the same as readks.
        ProfileEntry profile = dlh.beginProfile("DBCFS",
        getClass().getName() + " " + "read-kp", "");
        synchronized (FSCon) {
            if (!openflag[indx]) {
                open(indx);
            }
            lastused = indx;
            lastpos = -1l;
            iolist.clear();
            int nchrs;
            try {
                nchrs = ifile[indx].readkeyprev();
                profile.endEvent();
                if (nchrs < 1) {
                    return (false);
                }
                lastpos = ifile[indx].fposit();
            } catch (FileException e) {
                throw new fpException(this, "readkp [" + filename[indx] + "]", e.geterror() + " record len= " + reclen);
            } catch (NullPointerException npe) {
                dlh.reportException(dlt, npe);
                throw new fpException(this, "readkp", 699);
            }
            int k;
            k = iolist.load(databuffer, nchrs);
            if (k < 0) {
                throw new fpException(this, "readkp-format [" + filename[indx] + ":" + iolist.getfieldinfo(0 - k - 1).getname() + "]", k);
            }
            buildoldkeys();
            return (true);
        }
    }

    /**
     * like readkey() but just tests current file position against current
     * records key to determine read.
     *
     * @param xkey key value to read on index 0
     * @return boolean @see readkey()
     */
    @Override
    public boolean readkeysmart(String xkey)
    throws fpException {
        // oldkeys[0] holds the index-0 key of the last loaded or written record. If xkey equals it
        // and a position is still held, the read is skipped and true is returned, leaving the
        // fields as they are; otherwise xkey goes into keybuf[0] and index 0 is read. Example:
        // after reading "A100", readkeysmart("A100") reads nothing, readkeysmart("A200") reads.
        String curkey = oldkeys[0].toString();

        if (curkey.equals(xkey) && lastpos != -1l) {
            return (true);
        }
        keybuf[0].setLength(0);
        keybuf[0].append(xkey);
        return readkey(0);

    }

    /**
     * directed positioning of file begins reading from given index at initial
     * value found in keybuf[indx]
     *
     * @param indx key number 0 - n
     * @return boolean, true = successful read false = no such key
     */
    @Override
    public boolean readkey(int indx)
    throws fpException {
        // Reads index indx using the key text the caller placed in keybuf[indx].
        return readkey(indx,
        keybuf[indx].toString());
    }

    /**
     * directed positioning of file begins reading from given index at initial
     * value of xkey
     *
     * @param indx key number 0 - n
     * @param xkey key value
     * @return boolean, true = successful read false = no such key
     */
    @Override
    public boolean readkey(int indx, String xkey)
    throws fpException {
        ProfileEntry profile = dlh.beginProfile("DBCFS",
        getClass().getName() + " " + "read-key", "key=[" + xkey + "]");
        synchronized (FSCon) {
            if (!openflag[indx]) {
                open(indx);
            }
            lastused = indx;
            lastpos = -1l;
            iolist.clear();

            // Keys longer than the index key length are cut; with keylength 8, "ABCDEFGHIJ"
            // becomes "ABCDEFGH". Shorter keys are passed as they are.
            if (xkey.length() > keylength[indx]) {
                xkey = xkey.substring(0, keylength[indx]);
            }

            int nchrs;
            try {
                // A count below 1 means the key was not found; the fields stay cleared and no
                // position is kept.
                nchrs = ifile[indx].readkey(xkey);
                profile.endEvent();
                if (nchrs < 1) {
                    return (false);
                }
                lastpos = ifile[indx].fposit();
            } catch (FileException e) {
                dlh.reportException(dlt, e);
                // Unlike the other reads, a library error here is also reported to the debug log
                // before being rethrown.
                throw new fpException(this, "readkey [" + filename[indx] + "]", e.geterror() + " record len= " + reclen);
            } catch (NullPointerException npe) {
                dlh.reportException(dlt, npe);
                throw new fpException(this, "readkey", 699);
            }
            int k;
            k = iolist.load(databuffer, nchrs);
            if (k < 0) {
                throw new fpException(this, "readkey-format [" + filename[indx] + ":" + iolist.getfieldinfo(0 - k - 1).getname() + "]", k);
            }
            buildoldkeys();
            return (true);
        }
    }

    /**
     * special read key read to require placement of conditional lock.
     *
     * @param indx index to read
     * @return int, 0 = no such key, 1 = read with lock, 2 = lock not placed, plain read done
     */
    @Override
    public int readkeylock(int indx)
    throws fpException {
        ProfileEntry profile = dlh.beginProfile("DBCFS",
        getClass().getName() + " " + "read-key_lock", "KEY=[" + keybuf[indx].toString() + "]");
        synchronized (FSCon) {
            if (!openflag[indx]) {
                open(indx);
            }
            lastused = indx;
            lastpos = -1l;
            iolist.clear();
            int nchrs;
            try {
                // The library result selects the outcome: -1 gives 0 (no such key), -2 means the
                // lock was not placed.
                nchrs = ifile[indx].readkeylock(keybuf[indx].toString());
                profile.endEvent();
                if (nchrs == -1) {
                    return (0);
                }
                if (nchrs == -2) {
                    // The record is then read again without a lock through readkey, and 2 is
                    // returned after it.
                    readkey(indx);
                    return (2);
                }
                // Any other result is a char count: the position is saved, the record loaded and 1
                // returned.
                lastpos = ifile[indx].fposit();
            } catch (FileException e) {
                throw new fpException(this, "readkeylock [" + filename[indx] + "]", e.geterror() + " record len= " + reclen);
            } catch (NullPointerException npe) {
                dlh.reportException(dlt, npe);
                throw new fpException(this, "readkeylock", 699);
            }
            int k;
            k = iolist.load(databuffer, nchrs);
            if (k < 0) {
                throw new fpException(this, "readkeylock-format [" + filename[indx] + ":" + iolist.getfieldinfo(0 - k - 1).getname() + "]", k);
            }
            buildoldkeys();
            return (1);
        }
    }

    /**
     * boolean read to see if key exists
     * @param indx index to read
     * @return boolean @see readkey()
     */
    @Override
    public boolean readtest(int indx)
    throws fpException {
        // Checks a key in keybuf[indx] without loading it: iolist is neither cleared nor loaded
        // and oldkeys is not rebuilt, while lastused and lastpos move to the found entry.
        ProfileEntry profile = dlh.beginProfile("DBCFS",
        getClass().getName() + " " + "read-test", "KEY=[" + keybuf[indx].toString() + "]");
        synchronized (FSCon) {
            if (!openflag[indx]) {
                open(indx);
            }
            lastused = indx;
            lastpos = -1l;
            int nchrs;
            try {
                nchrs = ifile[indx].readkey(keybuf[indx].toString());
                profile.endEvent();
                if (nchrs < 1) {
                    return (false);
                }
                lastpos = ifile[indx].fposit();
                return (true);
            } catch (FileException e) {
                throw new fpException(this, "readtest [" + filename[indx] + "]", e.geterror() + " record len=" + reclen);
            } catch (NullPointerException npe) {
                dlh.reportException(dlt, npe);
                throw new fpException(this, "readtest", 699);
            }
        }
    }

    /**
     * read from text file (database content).
     *
     * @param recnum int number of record 0-n
     * @return boolean, true = successful read; false = no such rec no
     */
    @Override
    public boolean readrandom(int recnum)
    throws fpException {
        synchronized (FSCon) {
            if (!openflagtext) {
                opentext();
            }
            // Fields are cleared and the current-record state reset before the read, so put and
            // delete are refused afterwards.
            iolist.clear();
            lastused = -1;
            lastpos = -1l;
            int nchrs;
            try {
                // recnum is a record number in the text file, starting at 0, and is independent of
                // any index; no current record is left for put() or delete().
                nchrs = tfile.readrandom(recnum);
                if (nchrs < 1) {
                    return (false);
                }
            } catch (FileException e) {
                throw new fpException(this, "readrandom [" + tfilename + "]", e.geterror() + " record len=" + reclen);
            } catch (NullPointerException npe) {
                dlh.reportException(dlt, npe);
                throw new fpException(this, "readrandom", 699);
            }
            int k;
            k = iolist.load(databuffer, nchrs);
            if (k < 0) {
                throw new fpException(this, "readrandom-format [" + tfilename + ":" + iolist.getfieldinfo(0 - k - 1).getname() + "]", k);
            }
            return (true);
        }
    }

    /**
     * read from text file for locking.
     *
     * @param recnum int number of record 0-n
     * @return int, 1 = successful read; 0 = no such rec no; 2 = file error 101
     */
    @Override
    public int readrandomlock(int recnum)
    throws fpException {
        synchronized (FSCon) {
            if (!openflagtext) {
                opentext();
            }
            iolist.clear();
            lastused = -1;
            lastpos = -1l;
            int nchrs;
            try {
                nchrs = tfile.readrandomlock(recnum);
                if (nchrs < 1) {
                    return (0);
                }
            } catch (FileException e) {
                // Library error 101 is returned as 2 instead of thrown, as the method's contract
                // states; every other error is rethrown without the record length.
                if (e.geterror() == 101) {
                    return (2);
                }
                throw new fpException(this, "readrandomlock [" + tfilename + "]", e.geterror());
            } catch (NullPointerException npe) {
                dlh.reportException(dlt, npe);
                throw new fpException(this, "readrandomlock", 699);
            }
            int k;
            k = iolist.load(databuffer, nchrs);
            if (k < 0) {
                throw new fpException(this, "readrandomlock-format [" + tfilename + ":" + iolist.getfieldinfo(0 - k - 1).getname() + "]", k);
            }
            return (1);
        }
    }

    /**
     * updates the current record
     */
    private void update(int indx)
    throws fpException {
        ProfileEntry profile = dlh.beginProfile("DBCFS",
        getClass().getName() + " " + "update", "");
        synchronized (FSCon) {
            // Renders the fields for an update and copies databuffer.length chars into the shared
            // buffer; the rendered text must be at least reclen chars long, or charAt throws.
            String tmp = iolist.toStringx(IO_UPDATE);
            for (int i = 0; i < databuffer.length; i++) {
                databuffer[i] = tmp.charAt(i);
            }
            try {
                // Rewrites reclen chars through index indx at that index's current position, which
                // put ensures by requiring a prior keyed read.
                ifile[indx].update(reclen);
                profile.endEvent();
            } catch (FileException e) {
                throw new fpException(this, "update [" + filename[indx] + "]", e.geterror());
            } catch (NullPointerException npe) {
                dlh.reportException(dlt, npe);
                throw new fpException(this, "update", 699);
            }
        }
    }

    /**
     * locks the index file
     */
    public void lockifile(int indx)
    throws fpException {
        try {
            synchronized (FSCon) {
                // Locks the whole index file; write calls this for every index before inserting
                // any key.
                ifile[indx].filelock();
            }
        } catch (FileException e) {
            // The name is only for the message; a null entry is replaced in the array itself.
            if (filename[indx] == null) {
                filename[indx] = "no filename!!";
            }
            throw new fpException(this, "lockifile [" + filename[indx] + "]", e.geterror());
        } catch (NullPointerException npe) {
            dlh.reportException(dlt, npe);
            throw new fpException(this, "lockifile", 699);
        }
    }

    /**
     * locks the text file, opening it first if needed
     */
    public void locktfile()
    throws fpException {
        try {
            // Opens the text file first because a lock needs an open file; this method does not
            // take the FSCon lock itself.
            if (!openflagtext) {
                opentext();
            }
            tfile.filelock();
        } catch (FileException e) {
            if (tfilename == null) {
                tfilename = "no filename!!";
            }
            throw new fpException(this, "locktfile [" + tfilename + "]", e.geterror());
        } catch (NullPointerException npe) {
            dlh.reportException(dlt, npe);
            throw new fpException(this, "locktfile", 699);
        }
    }

    /**
     * Uses unlock on the index File, a separate call from the fileunlock used by unlockifile.
     */
    public void unreclockifile(int indx)
    throws fpException {
        synchronized (FSCon) {
            try {
                ifile[indx].unlock();
            } catch (FileException e) {
                if (filename[indx] == null) {
                    filename[indx] = "no filename!!";
                }
                throw new fpException(this, "unreclockifile [" + filename[indx] + "]", e.geterror());
            } catch (NullPointerException npe) {
                dlh.reportException(dlt, npe);
                throw new fpException(this, "unreclockifile", 699);
            }
        }
    }

    /**
     * unlock the current place in text file
     */
    public void unreclocktfile()
    throws fpException {
        try {
            // Calls unlock on tfile, distinct from the fileunlock that unlocktfile uses.
            tfile.unlock();
        } catch (FileException e) {
            if (tfilename == null) {
                tfilename = "no filename!!";
            }
            throw new fpException(this, "unreclocktfile [" + tfilename + "]", e.geterror());
        } catch (NullPointerException npe) {
            dlh.reportException(dlt, npe);
            throw new fpException(this, "unreclocktfile", 699);
        }
    }

    /**
     * unlock the index file
     */
    public void unlockifile(int indx)
    throws fpException {
        synchronized (FSCon) {
            try {
                // Releases the whole-file lock taken by lockifile.
                ifile[indx].fileunlock();
            } catch (FileException e) {
                if (filename[indx] == null) {
                    filename[indx] = "no filename!!";
                }
                throw new fpException(this, "unlockifile [" + filename[indx] + "]", e.geterror());
            } catch (NullPointerException npe) {
                dlh.reportException(dlt, npe);
                throw new fpException(this, "unlockifile", 699);
            }
        }
    }

    /**
     * unlock the text file
     */
    public void unlocktfile()
    throws fpException {
        try {
            // Releases the whole-file lock taken by locktfile; not synchronized itself, but write
            // and releaseWriteLocks call it while already holding FSCon.
            tfile.fileunlock();
        } catch (FileException e) {
            if (tfilename == null) {
                tfilename = "no filename!!";
            }
            throw new fpException(this, "unlocktfile [" + tfilename + "]", e.geterror());
        } catch (NullPointerException npe) {
            dlh.reportException(dlt, npe);
            throw new fpException(this, "unlocktfile", 699);
        }
    }

    /**
     * attempt to write current record of fields to all appropriate keys. THIS
     * METHOD WILL CHANGE THE VALUES IN THE CORE BASED ON UNVALIDATED FIELDS
     * beware calling this routine till unvalidated fields have been filtered
     *
     * @see filterOutHigh
     *
     * @throws fpException method specific exception that includes what index
     * (if any) that caused the problem.
     */
    @Override
    public void write()
    throws fpException {

        //
        // translate fields into buffer
        //
        String tmp = iolist.toStringx(IO_WRITE);

        // Remember the key and file being worked on, so the error message names what failed.
        String keyLast = null;
        String currentFile = null;
        ProfileEntry profile = dlh.beginProfile("DBCFS",
        getClass().getName() + " " + "write", "KEY=[" + keybuf[0].toString() + "]");
        synchronized (FSCon) {

            int k;
            // Track which locks are held: tlocked for the text file and ilocked for how many
            // indexes, from 0 upward, are locked. Example: if locking index 2 fails after 0 and 1
            // succeeded, ilocked is 2 and finally releases the text file and indexes 0 and 1.
            boolean tlocked = false;
            int ilocked = 0;
            // Requires the rendered record to be at least databuffer.length chars, or charAt
            // throws before any lock is taken.
            for (k = 0; k < databuffer.length; k++) {
                databuffer[k] = tmp.charAt(k);
            }
            try {
                if (!openflagtext) {
                    opentext();
                }
                // The text file and every index are locked before any key is written, so no index
                // is changed while another is still unlocked.
                locktfile();
                tlocked = true;
                for (int i = 0; i < ifile.length; i++) {
                    if (!openflag[i]) {
                        currentFile = namelist[i].toString();
                        open(i);
                    }
                    lockifile(i);
                    ilocked = i + 1;
                }
                for (k = 0; k < ifile.length; k++) {
                    currentFile = filename[k];
                    if (!openflag[k]) {
                        open(k);
                    }
                    keyLast = keybuf[k].toString();
                    // Index 0 writes the record itself with its key; every other index only gets
                    // insertkey with its own key.
                    if (k == 0) {
                        ifile[0].writekey(reclen, keyLast);
                    } else {
                        ifile[k].insertkey(keyLast);
                    }
                }
                profile.endEvent();
                if (aimflag) {
                    currentFile = anamelist.toString();
                    if (!aimopenflag) {
                        openaim();
                    }
                    // AIM keys are inserted for the record now in databuffer, only when an AIM
                    // file was added.
                    afile.insertkeys(databuffer.length);
                }
                // The written record becomes the current record on index 0, so put or delete can
                // follow directly.
                lastpos = ifile[0].fposit();
                lastused = 0;
                currentFile = tfilename;
                // Unlocks the text file first, then each index in order. When a write fails, the
                // finally below releases the locks still held instead.
                unlocktfile();
                tlocked = false;
                for (int i = 0; i < ifile.length; i++) {
                    currentFile = filename[i];
                    unlockifile(i);
                }
                // Both lock markers are back at none after the normal unlock, so the finally block
                // has nothing left to release.
                ilocked = 0;
            } catch (FileException e) {
                session.reportException(e);
                // fpException thrown by open or a lock call is not caught here and passes straight
                // out, after finally releases the locks held.
                throw new fpException(this, "write [" + currentFile + "] " + "key=[" + keyLast + "]", e.geterror());
            } catch (NullPointerException npe) {
                dlh.reportException(dlt, npe);
                throw new fpException(this, "write", 699);
            } finally {
                releaseWriteLocks(tlocked, ilocked);
            }
        }//synch
        // Runs only when the write succeeded, so oldkeys then match the keys just stored.
        buildoldkeys();
    }

    /**
     * Releases the file locks that write() still holds when it stops early.
     */
    private void releaseWriteLocks(boolean tlocked, int ilocked) {
        // Each unlock failure is swallowed so one failing unlock neither stops the rest nor
        // replaces the exception that ended the write.
        if (tlocked) {
            try {
                unlocktfile();
            } catch (fpException e) {
            }
        }
        for (int i = 0; i < ilocked; i++) {
            try {
                unlockifile(i);
            } catch (fpException e) {
            }
        }
    }

    /**
     * attempt to write current record of fields directly to text file.
     *
     * @param recnum int number of record in text file 0-n
     * @throws fpException
     */
    @Override
    public void writerandom(int recnum)
    throws fpException {
        synchronized (FSCon) {
            int i;
            // Renders the record and copies only its own length into databuffer, then writes that
            // many chars as record recnum; the rendered text must not be longer than databuffer.
            // lastused and lastpos are left unchanged.
            String tmp = iolist.toStringx(IO_WRITE);
            if (!openflagtext) {
                opentext();
            }
            int tlen = tmp.length();
            for (i = 0; i < tlen; i++) {
                databuffer[i] = tmp.charAt(i);
            }

            try {
                tfile.writerandom(tlen, recnum);
            } catch (FileException e) {
                throw new fpException(this, "writerandom [" + tfilename + "]", e.geterror());
            } catch (NullPointerException npe) {
                dlh.reportException(dlt, npe);
                throw new fpException(this, "writerandom", 699);
            }
        }
    }

    /**
     * update the current record
     *
     * @throws fpException
     */
    @Override
    public void put()
    throws fpException {
        ProfileEntry profile = dlh.beginProfile("DBCFS",
        getClass().getName() + " " + "put", "KEY=[" + keybuf[0].toString() + "]");
        synchronized (FSCon) {
            // A keyed read or write must have set a current index and position; otherwise put
            // refuses with an "invalid put" error.
            if (lastused == -1 || lastpos == -1l) {
                throw new fpException(this, "put [" + filename[0] + "]", "invalid put");
            }
            // New keys are captured from the edited fields before the record is rewritten, while
            // oldkeys still hold the keys stored in the indexes.
            buildupdkeys();

            // The record is rewritten through the index used for the last keyed read.
            update(lastused);

            // Only indexes whose key text changed are touched; for example if index 1 held "B01"
            // and the field now gives "B02", changekey replaces that entry and leaves the others.
            for (int i = 0; i < key.length; i++) {
                if (!updkeys[i].toString().equals(oldkeys[i].toString())) {
                    changekey(i);
                }
            }
            if (aimflag) {
                if (!aimopenflag) {
                    openaim();
                }
                try {
                    // AIM keys are inserted for the updated record; a library error here is
                    // rethrown as "aim put error" without its error number.
                    afile.insertkeys(databuffer.length);
                } catch (FileException e) {
                    throw new fpException(this, "put [" + afilename + "]", "aim put error");
                } catch (NullPointerException npe) {
                    dlh.reportException(dlt, npe);
                    throw new fpException(this, "put", 699);
                }
            }
            // The stored keys now equal the edited ones, so they become the reference for the next
            // put or delete.
            buildoldkeys();
        }// synch
        profile.endEvent();
    }

    /**
     * action method for writes. method changes index whenever a change is found
     *
     * @throws fpException
     */
    private void changekey(int indx)
    throws fpException {
        // Opens the index outside the FSCon lock, then finds the old key; if it is not in the
        // index, the method returns without changing anything.
        if (!openflag[indx]) {
            open(indx);
        }
        synchronized (FSCon) {
            try {
                int nchrs = ifile[indx].readkey(oldkeys[indx].toString());
                if (nchrs < 1) {
                    return;
                }
            } catch (FileException e) {
                throw new fpException(this, "changekey [" + filename[indx] + "]", e.geterror());
            } catch (NullPointerException npe) {
                dlh.reportException(dlt, npe);
                throw new fpException(this, "changekey", 699);
            }
            try {
                // The old entry is removed before the new one is inserted, so the index holds
                // exactly one entry for the record afterwards.
                ifile[indx].deletekey(oldkeys[indx].toString());
                ifile[indx].insertkey(updkeys[indx].toString());
            } catch (FileException e) {
                throw new fpException(this, "changekey [" + filename[indx] + "]", e.geterror());
            } catch (NullPointerException npe) {
                dlh.reportException(dlt, npe);
                throw new fpException(this, "changekey", 699);
            }
        }// synch
    }

    /**
     * delete the current record
     *
     * method assumes current record is a record that has been read. Further
     * this method expects a previous read call to have placed the current
     * read position and establish the current index
     *
     */
    @Override
    public void delete()
    throws fpException {
        int i = 0;
        ProfileEntry profile = dlh.beginProfile("DBCFS",
        getClass().getName() + " " + "delete", "KEY=[" + keybuf[0].toString() + "]");
        synchronized (FSCon) {
            // Needs a current record from a keyed read or write, like put; the message shows both
            // markers to tell which was missing.
            if (lastused == -1 || lastpos == -1l) {
                throw new fpException(this, "delete [" + filename[0] + "(" + lastused + ")" + "(" + lastpos + ")]", "invalid delete");
            }
            try {
                // Walks every index using the keys captured when the record was read; index 0
                // deletes the record with its key and the others only remove their key entries. i
                // names the failing index in the error message.
                for (i = 0; i < key.length; i++) {
                    if (!openflag[i]) {
                        open(i);
                    }
                    if (i == 0) {
                        ifile[i].delete(oldkeys[i].toString());
                    } else {
                        ifile[i].deletekey(oldkeys[i].toString());
                    }
                }
                profile.endEvent();
            } catch (FileException e) {
                session.reportException(e);
                dlh.reportException(dlt, e);
                throw new fpException(this, "delete [" + filename[i] + "][" + oldkeys[i] + "][" + e.toString() + "]", e.geterror());
            } catch (NullPointerException npe) {
                dlh.reportException(dlt, npe);
                throw new fpException(this, "delete", 699);
            }
        }// synch
    }

    /**
     * close the file (all opened indexes) no throw if files were opened
     */
    @Override
    public void close()
    throws fpException {
        synchronized (FSCon) {
            // Closes only files marked open; a library error on close is ignored and the flag is
            // cleared anyway, so the object always ends up marked closed.
            for (int i = 0; i < ifile.length; i++) {
                if (openflag[i]) {
                    try {
                        ifile[i].close();
                        fctx.logClose(this, "IFILE[" + i + "]");
                    } catch (FileException e) {
                    } catch (NullPointerException npe) {
                        dlh.reportException(dlt, npe);
                        throw new fpException(this, "close", 699);
                    }
                    openflag[i] = false;
                }
            }
            if (openflagtext) {
                try {
                    tfile.close();
                    fctx.logClose(this, "TEXT");
                } catch (FileException e) {
                }
                openflagtext = false;
            }
            if (aimopenflag) {
                try {
                    afile.close();
                    fctx.logClose(this, "AIM");
                } catch (FileException e) {
                }
                aimopenflag = false;
            }
        }// synch
    }

    public void setAimkeys(String[] xx) {
        // Stores the given array itself as the AIM read keys; each entry must already carry its
        // prefix.
        aimkeys = xx;
    }

    public void setAimkeys(String xx) {
        // Replaces the AIM read keys with one key; the caller supplies the complete key text,
        // prefix included.
        aimkeys = new String[1];
        aimkeys[0] = xx;
    }

    /**
     * test if file has elements in it that can be iterated thru.
     *
     * @return true if you can do a traverse
     */
    @Override
    public boolean traversable() {
        // Traversal needs at least one index, since the sequential reads go through index files.
        if (ifile.length > 0) {
            return (true);
        }
        return (false);
    }

    public void setSingleRecord(boolean val) {
        singlerec = val;
    }

    @Override
    public boolean singleRecord() {
        return (singlerec);
    }

    @Override
    public boolean searchable() {
        return (false);
    }

    public void setFSConnectionType(String fst) {
        FSContype = fst;
    }

    @Override
    public void select() throws fpException {
    }

    @Override
    public void updateselection() throws fpException {
    }

    @Override
    public String getStatus() {
        return "";
    }

    public void filterOutHigh() {
        iolist.filterOutHigh();
    }

    public void setDateFormatError(boolean val) {
        iolist.setDateFormatError(val);
    }

    public String getIFileName(int indx) {
        // Resolves the name from namelist now, so it can differ from the name used at the last
        // open if the entry was replaced since.
        return (namelist[indx].toString());
    }

    public field[] getAimkeys() {
        return (aimfields);
    }

    @Override
    public void setDebugLogHandle(final DebugLogHandle dlh) {
        this.dlh = dlh;
    }

    @Override
    public void setDebugLogToken(final DebugLogToken dlt) {
        this.dlt = dlt;
    }

    @Override
    public DebugLogHandle getDebugLogHandle() {
        return dlh;
    }

    @Override
    public String[] getDebugLogEventNames() {
        return dlEvents;
    }

    /**
     * Any Throwable from getfield counts as a missing field; the miss is logged at level -1 and
     * false is returned.
     */
    public boolean existsField(final String fieldName) {
        try {
            getfield(fieldName);
            return true;
        } catch (Throwable t) {
            dlh.writeLog(-1, dlt, 
            "[existsField()] " + getClass().getName() + "." + fieldName + " does not exist.");
            return false;
        }
    }

    public String getConnectionHash() {
        // Null until one of the add methods has obtained the connection.
        return connectionHash;
    }

    public String getTfilename() {
        return tfilename;
    }

    public void setIFileName(final int idx, final fieldlist fl1) {
        // Replaces the name source for index idx; the new name is used from the next open of that
        // index, an open file is not reopened.
        namelist[idx] = fl1;
    }

    public void setTFileName(final fieldlist fl1) {
        // Replaces the text name source; it is read at the next opentext, prep, open or openaim,
        // so an already open file keeps its name.
        tnamelist = fl1;
    }
}
