package com.galnozo.fpjava.al;

import com.galnozo.fpjava.DebugLogContributor;
import com.galnozo.fpjava.DebugLogHandle;
import com.galnozo.fpjava.DebugLogToken;
import com.galnozo.fpjava.WorkName;
import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.util.DirectorySweeper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.apache.avalon.framework.logger.ConsoleLogger;
import org.apache.avalon.framework.logger.Logger;
import org.apache.fop.apps.Driver;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.Text;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.InputSource;

/**
 * Base class for generating FOP reports
 */
public abstract class FOPReportWriter implements DebugLogContributor
{
    private SAXBuilder SAX;
    protected ALsession session;
    /**
     * Relative location on disk where generated files should be stored
     */
    protected static String FOPDIR = "fopCache";

    /**
     * The frequency in seconds the temporary files manager should check for work files older than SWEEPAGE
     */
    private static long SWEEPFREQ = 300;

    /**
     * Seconds permitted before work files are deleted by temp files manager (30 mins)
     */
    private static long SWEEPAGE = 30 * 60;

    private static DirectorySweeper sweeper = null;

    private String templateFileName;///< Name of FOP template file to be used
    private double pageWidth = -1;///< Width of the page to be generated
    private double pageHeight = -1;///< Height of the page to be generated
    private double pageMarginTop = -1;///< Top margin for the page
    private double pageMarginBottom = -1;///< Bottom margin for the page
    private double pageMarginLeft = -1;///< Left margin for the page
    private double pageMarginRight = -1;///< Right margin for the page
    private String lengthUnit;///< Unit of measure for the page
    private LinkedList elementsToRemove;
    private LinkedList parentsToRemoveFrom;

    protected Vector reportData;///< Data to be rendered.

    protected Namespace foNs;
    protected XMLOutputter XOUT;
    protected Element template;///< FOP template with variable data
    protected DebugLogHandle dlh;
    protected DebugLogToken dlt;
    private static final String[] dlEvents = null;

    private boolean abort = false;
    private boolean pageSequenceRepeat = false;
    private String pageSequenceFileName;
    private int pageSequenceCount = 1;
    private int pageCount = -1;
    private boolean rerunWithPageCount = false;// to get the used page count
    private boolean parentRemoveLogic = false;

    /**
     * Sole contructor for this base class
     * 
     * @param sess The active session for this report
     * @param templateFileName The full pathname of the template file to be used for this report
     * @throws fpException
     */
    public FOPReportWriter(ALsession sess, String templateFileName) throws fpException
    {
        this.session = sess;
        // Registering supplies dlh and dlt through the setters; build logging relies on them.
        session.getDebugLogHandle().registerContributor(this);
        SAX = new SAXBuilder();
        XOUT = new XMLOutputter();
        this.templateFileName = templateFileName;

        // The sweeper is created once per class and shared by all writers; it deletes files in
        // FOPDIR older than SWEEPAGE, every SWEEPFREQ seconds, so output must be consumed within
        // that time.
        if (sweeper == null)
        {
            File dir = new File(FOPDIR);
            dir.mkdirs();
            sweeper = new DirectorySweeper(FOPDIR, SWEEPFREQ, SWEEPAGE);
            sweeper.start();
        }

        this.reportData = new Vector();
    }

    /**
     * Call this method (from your subclass's init() method) to set up page sequence repeating.
     * 
     * @param pageSequenceFileName The name of a page-sequence XMl file.
     * @param repeatCount How many times the page-sequence should be repeated.
     */
    protected void setPageSequenceRepeat(String pageSequenceFileName, int repeatCount)
    {
        // Enables repeating; buildXMLFile then reads page-sequences from pageSequenceFileName
        // repeatCount times and calls initPage before each repeat.
        this.setPageSequenceRepeat(true);
        this.pageSequenceFileName = pageSequenceFileName;
        this.pageSequenceCount = repeatCount;
    }

    private void buildXMLFile() throws fpException, RemoteException, FpFOPException
    {
        if (templateFileName == null)
            throw new fpException(this, "buildXMLFile", "FO template filename is null");

        try
        {
            template = SAX.build(new FileInputStream(templateFileName)).getRootElement();
        }
        catch (Exception e)
        {
            session.reportException(e);
            throw new fpException(this, "buildXMLFile", e.toString());
        }

        foNs = template.getNamespace();

        Element layoutset = template.getChild("layout-master-set", foNs);
        Element m = layoutset.getChild("simple-page-master", foNs);
        this.pageWidth = getDimension(m, "page-width");
        this.pageHeight = getDimension(m, "page-height");
        this.pageMarginTop = getDimension(m, "margin-top");
        this.pageMarginBottom = getDimension(m, "margin-bottom");
        this.pageMarginLeft = getDimension(m, "margin-left");
        this.pageMarginRight = getDimension(m, "margin-right");

        for (int repeatIndex = 0; repeatIndex < this.pageSequenceCount; repeatIndex++)
        {
            List pageSequenceList = null;
            if (this.isPageSequenceRepeat())
            {
                this.initPage(repeatIndex);
                pageSequenceList = new LinkedList();

                try
                {
                    // The page-sequence file is parsed again on every repeat, so each repeat adds
                    // fresh elements to the template instead of moving the same ones.
                    Document page = SAX.build(new FileInputStream(this.pageSequenceFileName));
                    Element root = page.getRootElement();
                    List pageSequences = root.getChildren("page-sequence", foNs);

                    for (Iterator it = pageSequences.iterator(); it.hasNext();)
                    {
                        Element pageSequence = (Element) it.next();
                        pageSequenceList.add(pageSequence);
                        // The iterator removal detaches the element from the live children list,
                        // so it can later be re-added under the template without a second parent.
                        it.remove();
                        // Removes the element from the root again by reference, keeping it
                        // parentless before template.addContent adds it.
                        root.removeContent(pageSequence);
                    }
                }
                catch (Exception e)
                {
                    this.dlh.reportException(this.dlt, e);
                    throw new fpException(this, "buildXMLFile", e.toString());
                }
            }
            else
            {
                // Without repeating, the template's own page-sequences are processed in place;
                // pageSequenceCount stays 1 unless setPageSequenceRepeat changed it.
                pageSequenceList = this.template.getChildren("page-sequence", foNs);
            }

            for (int sequenceIndex = 0; sequenceIndex < pageSequenceList.size(); sequenceIndex++)
            {
                // Abort checks sit in each loop so a long build can stop between elements; the
                // template is then left partly filled and runReport returns null.
                if (this.abort)
                {
                    return;
                }
                Element pageSequence = (Element) pageSequenceList.get(sequenceIndex);
                if (this.isPageSequenceRepeat())
                {
                    // Repeated sequences are appended to the template in order, so output pages
                    // follow repeatIndex order.
                    template.addContent(pageSequence);
                }
                this.dlh.writeLog(-1, this.dlt,
                        "Processing page-sequence " + pageSequence.getAttributeValue("id"));

                List staticContentList = pageSequence.getChildren("static-content", foNs);
                boolean regionBefore = false, regionAfter = false, regionStart = false, regionEnd = false;

                for (int contentIndex = 0; contentIndex < staticContentList.size(); contentIndex++)
                {
                    if (this.abort)
                    {
                        return;
                    }
                    Element staticContent = (Element) staticContentList.get(contentIndex);
                    String flowName = staticContent.getAttributeValue("flow-name");

                    // flow-name must be present on every static-content element; the comparison is
                    // made on its value.
                    if (flowName.equals("xsl-region-before"))
                    {
                        processRegionBefore(staticContent, pageSequence);
                        regionBefore = true;
                    }
                    else if (flowName.equals("xsl-region-after"))
                    {
                        processRegionAfter(staticContent, pageSequence);
                        regionAfter = true;
                    }
                    else if (flowName.equals("xsl-region-start"))
                    {
                        processRegionStart(staticContent, pageSequence);
                        regionStart = true;
                    }
                    else if (flowName.equals("xsl-region-end"))
                    {
                        processRegionEnd(staticContent, pageSequence);
                        regionEnd = true;
                    }
                    else
                    {
                        processStaticContent(flowName, staticContent);
                    }
                }

                // Each missing region handler still runs, with null static content, so subclasses
                // can react to a region the template omits.
                if (!regionBefore)
                    processRegionBefore(null, pageSequence);
                if (!regionAfter)
                    processRegionAfter(null, pageSequence);
                if (!regionStart)
                    processRegionStart(null, pageSequence);
                if (!regionEnd)
                    processRegionEnd(null, pageSequence);

                Element flow = pageSequence.getChild("flow", foNs);
                List flowElements = flow.getChildren();

                elementsToRemove = new LinkedList();
                parentsToRemoveFrom = new LinkedList();

                for (int flowIndex = 0; flowIndex < flowElements.size(); flowIndex++)
                {
                    if (this.abort)
                    {
                        return;
                    }
                    this.dlh.writeLog(-1, this.dlt,
                            "Processing flow " + ((Element) flowElements.get(flowIndex)).getAttributeValue("id"));

                    processFlowElement((Element) flowElements.get(flowIndex), repeatIndex);
                }
                // Removal is deferred until every flow element has been walked, because removing
                // while iterating the live child list of flow would shift indexes and skip
                // elements.
                for (int removeIndex = 0; removeIndex < elementsToRemove.size(); removeIndex++)
                {
                    if (this.abort)
                    {
                        return;
                    }
                    Element removeEl = (Element) elementsToRemove.get(removeIndex);
                    // With parent-remove logic, parentsToRemoveFrom holds one parent per entry in
                    // elementsToRemove at the same index, so both lists must always be appended
                    // together.
                    if (this.isParentRemoveLogic())
                    {
                        Element parent = (Element) parentsToRemoveFrom.get(removeIndex);
                        parent.removeContent(removeEl);
                    }
                    else
                    {
                        // Without parent-remove logic only direct children of flow are removed; a
                        // nested element marked for removal is left where it is.
                        flow.removeContent(removeEl);
                    }
                }
                customizeFlowElement(flow);
            }
        }
    }

    /**
     * Builds the FO template with the data returned by the subclass and writes out the resulting PDF to a file.
     * 
     * @return The PDF file
     * @throws fpException
     * @throws RemoteException
     */
    public File runReport() throws RemoteException, fpException, FpFOPException
    {
        abort = false;
        init();
        buildXMLFile();
        if (this.abort)
            return null;

        // Work files use random names from WorkName so concurrent reports in FOPDIR do not
        // collide.
        String tmpFile = getFOPDIR() + File.separator + WorkName.getWorkName(10);
        OutputStream out = null;
        InputStream in = null;

        try
        {
            Driver driver = new Driver();
            Logger logger = new ConsoleLogger(ConsoleLogger.LEVEL_INFO);

            String outputName = getFOPDIR() + File.separator + WorkName.getWorkName(10) + ".pdf";

            // The FO document is written to a work file and read back as FOP input.
            out = new FileOutputStream(tmpFile);
            XOUT.output(this.template, out);
            out.close();

            driver.reset();
            driver.setLogger(logger);
            driver.setRenderer(Driver.RENDER_PDF);

            out = new FileOutputStream(outputName);
            out = new BufferedOutputStream(out);
            driver.setOutputStream(out);

            in = new FileInputStream(tmpFile);
            driver.setInputSource(new InputSource(in));

            driver.run();

            out.flush();
            out.close();

            // A rerun happens only when rerunWithPageCount is set and no count is known yet;
            // callers can preset a count with setPageCount to skip the extra FOP pass.
            if (this.isRerunWithPageCount() && this.pageCount < 0)
            {
                this.setPageCount(driver.getResults().getPageCount());
                // The count is stored before recursing, so pageCount is no longer negative and the
                // second run returns its own file instead of rerunning again; the first run's PDF
                // and work file stay in FOPDIR for the sweeper.
                return runReport();
            }
            return new File(outputName);
        }
        catch (Exception e)
        {
            session.reportException(e);
            throw new fpException(this, e.toString(), 0);
        }
        finally
        {
            try
            {
                if (in != null)
                    in.close();
                // Closing out again after the close in the try block is harmless and covers the
                // failure path.
                if (out != null)
                    out.close();
                // cleanUp runs after every run, including the inner run of a page-count rerun and
                // failed runs.
                this.cleanUp();
            }
            catch (Throwable t)
            {
                // Failures while closing or cleaning up are reported and swallowed so they never
                // hide the result or the original exception.
                session.reportException(t);
            }
        }
    }

    /**
     * Places the contents of reportData into a CSV output file.
     * 
     * @return The output file
     * @throws fpException
     * @throws RemoteException
     */
    public File generateCSV() throws RemoteException, fpException, FpFOPException
    {
        abort = false;
        init();
        StringBuffer sb = new StringBuffer();

        File output = new File(getFOPDIR() + File.separator + WorkName.getWorkName(10));
        PrintWriter pw = null;

        // CSV output passes null here because no FO tree is built; subclasses must accept a null
        // flow element.
        customizeFlowElement(null);
        if (this.abort)
            return null;

        try
        {
            pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(output)));

            String[] row;

            for (int i = 0; i < reportData.size(); i++)
            {
                // Each row of reportData must be a String array; one row becomes one line.
                row = (String[]) reportData.get(i);
                for (int j = 0; j < row.length; j++)
                {
                    if (j > 0)
                        sb.append(",");
                    // A null cell adds nothing between its commas, so column positions are kept.
                    if (row[j] == null)
                    {
                        row[j] = "";
                    }
                    else
                    {
                        // Commas inside values are replaced with spaces because values are not
                        // quoted; "1,000" becomes "1 000".
                        sb.append(row[j].replaceAll(",", " "));
                    }
                }
                pw.println(sb.toString());
                sb = new StringBuffer();
            }
            pw.flush();
            pw.close();

            return output;
        }
        catch (Exception e)
        {
            session.reportException(e);
            throw new fpException(this, e.toString(), 0);
        }
        finally
        {
            try
            {
                if (pw != null)
                    pw.close();
                this.cleanUp();
            }
            catch (Throwable t)
            {
                session.reportException(t);
            }
        }
    }

    /**
     * Called by buildXMLFile when the region-before token is encountered in the FOP XML file, or with null when it is
     * absent. Override this to create a customization.
     */
    protected void processRegionBefore(Element staticContent, Element pageSequence) throws fpException, RemoteException
    {}

    /**
     * Called by buildXMLFile when the region-after token is encountered in the FOP XML file, or with null when it is
     * absent. Override this to create a customization.
     */
    protected void processRegionAfter(Element staticContent, Element pageSequence) throws fpException, RemoteException
    {}

    /**
     * Called by buildXMLFile when the region-start token is encountered in the FOP XML file, or with null when it is
     * absent. Override this to create a customization.
     */
    protected void processRegionStart(Element staticContent, Element pageSequence) throws fpException, RemoteException
    {}

    /**
     * Called by buildXMLFile when the region-end token is encountered in the FOP XML file, or with null when it is
     * absent. Override this to create a customization.
     */
    protected void processRegionEnd(Element staticContent, Element pageSequence) throws fpException, RemoteException
    {}

    /**
     * Called by buildXMLFile when the a static content token (other than those handled by the procssRegion methods) is
     * encountered in the FOP XML file. Override this to create a customization.
     */
    protected void processStaticContent(String flowName, Element staticContent) throws fpException, RemoteException
    {}

    /**
     * Used for non-repeating flow elements
     * 
     * @param flowEl
     * @throws fpException
     * @throws RemoteException
     */
    protected void processFlowElement(Element flowEl) throws fpException, RemoteException
    {
        this.processFlowElement(flowEl, 0);
    }

    /**
     * Called by buildXMLFile when the a flow element is encountered. Children are processed first. If the element has
     * an id it calls the subclass's processElement method; if that returns false, block text is replaced and tables
     * are passed to processTable. For repeat-page-sequences, the id is suffixed with the repeat index.
     * 
     * @param flowEl The flow element to be processed
     * @param repeatIndex The index of this execution of this page sequence, starting from zero (0)
     * @throws fpException
     * @throws RemoteException
     */
    protected void processFlowElement(Element flowEl, int repeatIndex) throws fpException, RemoteException
    {
        String id = flowEl.getAttributeValue("id");
        String name = flowEl.getName();
        List children = flowEl.getChildren();

        // Elements without an id are only walked for their children; they are never changed or
        // removed.
        if (id != null)
            preProcessFlowElement(id, flowEl, repeatIndex);

        if (children != null)
        {
            for (int childIndex = 0; childIndex < children.size(); childIndex++)
            {
                // Children are processed before the parent's own handlers, so a parent sees
                // content its children already set or marked for removal.
                processFlowElement((Element) children.get(childIndex), repeatIndex);
            }
        }

        boolean processed = true;
        if (id != null)
        {
            if (!processElement(id, flowEl))
            {
                if (name.equals("block"))
                {
                    if (includeBlock(id))
                    {
                        String text = getBlockText(id);
                        // A null text leaves the block unchanged; the default empty string clears
                        // it.
                        if (text != null)
                        {
                            // "@original" keeps the block's existing text, and a missing text
                            // becomes an empty string.
                            if (text.equals("@original"))
                            {
                                String tmp = flowEl.getText();
                                if (tmp == null)
                                    tmp = "";
                                text = tmp;
                            }
                            flowEl.setText(text);
                        }
                    }
                    else
                    // block has no content for this one
                    {
                        processed = false;
                    }
                }
                else if (name.equals("table"))
                {
                    // A table that processTable does not handle is removed from the output.
                    processed = processTable(id, flowEl);
                }
            }

            // ids must stay unique across repeated page sequences
            if (isPageSequenceRepeat())
                flowEl.setAttribute("id", id + "_" + repeatIndex);

            if (!processed)// the element is removed from its parent afterwards
            {
                if (this.isParentRemoveLogic())
                    parentsToRemoveFrom.add(flowEl.getParent());
                elementsToRemove.add(flowEl);
            }
        }
    }

    /**
     * Called by processFlowElement when an element with an id is found. It returns false by default.
     * 
     * @param id The id of the element
     * @param el The element itself
     * @return True if the element has been handled, false otherwise.
     * @throws fpException
     * @throws RemoteException
     */
    public boolean processElement(String id, Element el) throws fpException, RemoteException
    {
        return false;
    }

    /**
     * @param id The id of the element being processed
     * @return The text that will be used to replace the found text
     */
    public String getReportText(String id) throws fpException, RemoteException
    {
        return getBlockText(id);
    }

    /**
     * Called by processFlowElement when a block has been found. It returns an empty string by default.
     * 
     * @param id The id of the block
     * @return The text that should be used to replace the text of the block tag
     * @throws fpException
     * @throws RemoteException
     */
    public String getBlockText(String id) throws fpException, RemoteException
    {
        return "";
    }

    /**
     * Called by processFlowElement when a block has been found.
     * 
     * @param id
     * @return true to include, false to ignore block entirely
     */
    public boolean includeBlock(String id) throws fpException, RemoteException
    {
        return true;
    }

    /**
     * Called by processFlowElement when a table has been found. It returns false by default.
     * 
     * @param id The id of the table
     * @param table The table element
     * @return True if the table has been handled, false otherwise.
     * @throws fpException
     * @throws RemoteException
     */
    public boolean processTable(String id, Element table) throws fpException, RemoteException
    {
        return false;
    }

    /**
     * @param elm Expects that this will be a simple-page-master element
     * @param property
     * @return The Double value of an element property
     */
    private double getDimension(Element elm, String property)
    {
        double value = -1d;
        String valString = elm.getAttributeValue(property);
        if (valString != null)
        {
            // The unit is found by position of "in" or "cm"; a value like "8.5in" gives 8.5. If
            // both appear, the "cm" result is taken; any other unit leaves -1.
            int unitIndex = valString.indexOf("in");
            if (unitIndex > -1)
            {
                value = getDouble(valString, unitIndex);
                // Only the first unit found is kept, so mixed units across attributes report the
                // first one's unit.
                setLengthUnit("in");
            }
            unitIndex = valString.indexOf("cm");
            if (unitIndex > -1)
            {
                value = getDouble(valString, unitIndex);
                setLengthUnit("cm");
            }
        }
        return value;
    }

    /**
     * Top-level initialisation routine. Called by runReport and generateCSV before the report is built.
     * 
     * @throws fpException
     * @throws RemoteException
     * @throws FpFOPException
     */
    public abstract void init() throws fpException, RemoteException, FpFOPException;

    /**
     * Called by buildXMLFile before each repeat of the page sequence. Override this to prepare per-page data.
     * 
     * @param repeatIndex The index of this repeat, starting from zero (0)
     * @throws fpException
     * @throws RemoteException
     * @throws FpFOPException
     */
    protected void initPage(int repeatIndex) throws fpException, RemoteException, FpFOPException
    {}

    /**
     * Called by runReport and generateCSV when they finish. Subclass instantiators implement to tidy up as necessary.
     * 
     * @throws fpException
     * @throws RemoteException
     */
    public abstract void cleanUp() throws fpException, RemoteException;

    public void setDebugLogHandle(DebugLogHandle dlh)
    {
        this.dlh = dlh;
    }

    public void setDebugLogToken(DebugLogToken dlt)
    {
        this.dlt = dlt;
    }

    public String[] getDebugLogEventNames()
    {
        return dlEvents;
    }

    protected void setBlockText(Element block, String text)
    {
        block.addContent(new Text(text));
        // Each text set this way is logged as the block's serialized XML.
        this.dlh.writeLog(-1, this.dlt, XOUT.outputString(block));
    }

    /**
     * @param propVal
     * @return a double value of property ending in a unit of measure (in, cm)
     */
    protected double getDouble(String propVal, int unitIndex)
    {
        return Double.parseDouble(propVal.substring(0, unitIndex));
    }

    /**
     * Adds a table row to the given table body element.
     * 
     * @return The table-row element
     */
    protected Element addTableRow(Element body)
    {
        Element tableRow = getNewTableRow();
        body.addContent(tableRow);
        return tableRow;
    }

    protected Element getNewTableRow()
    {
        return new Element("table-row", foNs);
    }

    /**
     * Adds a table cell to the given table row element.
     * 
     * @return The table-cell element
     */
    protected Element addTableCell(Element rowElm, String value, String align, boolean border, boolean header)
    {
        Element tableCell = getNewTableCell(value, align, border, header);
        rowElm.addContent(tableCell);
        return tableCell;
    }

    protected Element addTableCell(Element rowElm, String value, String align)
    {
        return addTableCell(rowElm, value, align, true, false);
    }

    /*
     * Adds a cell holding one block per value.
     */
    protected Element addTableCell(Element rowElm, String[] value, String align)
    {
        Element block;
        // The first value goes into the block made by getNewTableCell; later values each get a new
        // block with the same alignment.
        Element tableCell = getNewTableCell(value[0], align, true, false);
        for (int i = 1; i < value.length; i++)
        {
            block = new Element("block", foNs);
            tableCell.addContent(block);
            block.setText(value[i]);
            block.setAttribute("text-align", align);
        }
        rowElm.addContent(tableCell);
        return tableCell;
    }

    protected Element addTableCell(Element rowElm, String value)
    {
        return this.addTableCell(rowElm, new String[] { value }, null, null);
    }

    /**
     * @param cellattrs Optional attributes, they are added to the table-cell
     */
    protected Element addTableCell(Element rowElm, String value, Attribute[] cellattrs)
    {
        return this.addTableCell(rowElm, new String[] { value }, cellattrs, null);
    }

    protected Element addTableCell(Element rowElm, String[] value, Attribute[] cellattrs, Attribute[] blockattrs)
    {
        Element cell = new Element("table-cell", foNs);
        Element block = null;
        if (cellattrs != null)
        {
            for (int i = 0; i < cellattrs.length; i++)
            {
                // Attributes are cloned because a JDOM attribute can belong to only one element.
                cell.setAttribute((Attribute) cellattrs[i].clone());
            }
        }
        if (value != null)
        {
            for (int i = 0; i < value.length; i++)
            {
                block = new Element("block", foNs);
                cell.addContent(block);
                block.setText(value[i]);
                if (blockattrs != null)
                {
                    for (int j = 0; j < blockattrs.length; j++)
                    {
                        block.setAttribute((Attribute) blockattrs[j].clone());
                    }
                }
            }
        }
        rowElm.addContent(cell);
        return cell;
    }

    /**
     * @param value The value to put in the table cell
     * @param align The alignment of the value
     * @param border If true, draw the cell border
     * @param header If true, set font-weight to bold
     * @return The table-cell element
     */
    protected Element getNewTableCell(String value, String align, boolean border, boolean header)
    {
        Element cell = new Element("table-cell", foNs);
        if (border)
        {
            cell.setAttribute("border-width", "0.2pt");
            cell.setAttribute("border-style", "solid");
        }
        cell.setAttribute("padding-top", "2pt");
        cell.setAttribute("padding-bottom", "2pt");
        cell.setAttribute("padding-start", "2pt");
        cell.setAttribute("padding-end", "2pt");
        if (header)
        {
            cell.setAttribute("font-weight", "bold");
        }
        Element block = new Element("block", foNs);
        cell.addContent(block);
        block.setText(value);
        block.setAttribute("text-align", align);
        return cell;
    }

    /**
     * @return Page height in LengthUnit
     */
    public double getPageHeight()
    {
        return pageHeight;
    }

    /**
     * @return Page width in LengthUnit
     */
    public double getPageWidth()
    {
        return pageWidth;
    }

    /**
     * @return Bottom margin of page in LengthUnit
     */
    public double getPageMarginBottom()
    {
        return pageMarginBottom;
    }

    /**
     * @return Left margin of page in LengthUnit
     */
    public double getPageMarginLeft()
    {
        return pageMarginLeft;
    }

    /**
     * Called by buildXMLFile after each flow is processed, and by generateCSV with null; subclass implements this to
     * hold any/all custom code.
     * 
     * @param flowElement
     * @throws fpException
     * @throws RemoteException
     */
    public void customizeFlowElement(Element flowElement) throws fpException, RemoteException
    {}

    /**
     * @return Right margin of page in LengthUnit
     */
    public double getPageMarginRight()
    {
        return pageMarginRight;
    }

    /**
     * @return Getter for top margin of page in LengthUnit
     */
    public double getPageMarginTop()
    {
        return pageMarginTop;
    }

    /**
     * @return Getter for the FO lengthUnit
     */
    public String getLengthUnit()
    {
        return lengthUnit;
    }

    /**
     * Sets lengthUnit to in or cm when buildXMLFile is called, unless it is already set
     * 
     * @param The lengthUnit
     */
    private void setLengthUnit(String lengthUnit)
    {
        if (this.lengthUnit == null)
        {
            this.lengthUnit = lengthUnit;
        }
    }

    /**
     * Adds a new block to the given cell element.
     * 
     * @param cell The table cell to add the block to
     * @param text The block contents
     */
    protected void addBlock(Element cell, String text)
    {
        Element block = new Element("block", foNs);
        block.setText(text);
        cell.addContent(block);
    }

    /**
     * @param cell
     * @param text
     * @param atttributes Attributes copied onto the new block
     */
    protected void addBlock(Element cell, String text, Attribute[] atttributes)
    {
        Element block = new Element("block", foNs);
        block.setText(text);
        // atttributes must not be null here.
        for (int i = 0; i < atttributes.length; i++)
        {
            block.setAttribute((Attribute) atttributes[i].clone());
        }
        cell.addContent(block);
    }

    protected void addImageBlock(Element cell, String imageSrc)
    {
        Element block = new Element("block", foNs);
        Element extgr = new Element("external-graphic", foNs);
        extgr.setAttribute("src", imageSrc);
        block.addContent(extgr);
        cell.addContent(block);
    }

    protected void setRowText(Element tableRow, String[] vals)
    {
        // Wraps each value as a one-block cell so both forms share one path.
        String[][] vals2 = new String[vals.length][1];
        for (int i = 0; i < vals.length; i++)
            vals2[i][0] = vals[i];
        this.setRowText(tableRow, vals2);
    }

    /**
     * @param tableRow A table row element
     * @param vals Must match tableRow
     */
    protected void setRowText(Element tableRow, String[][] vals)
    {
        // vals must not have more entries than the row has table-cell children, or next() fails;
        // extra cells are left unchanged.
        Iterator cells = tableRow.getChildren("table-cell", foNs).iterator();
        Element cell, block;
        for (int i = 0; i < vals.length; i++)
        {
            cell = (Element) cells.next();
            for (int j = 0; j < vals[i].length; j++)
            {
                block = new Element("block", foNs);
                block.setText(vals[i][j]);
                cell.addContent(block);
            }
        }
    }

    /**
     * @param tableBody
     * @param textVals One cell with one block per value
     */
    protected void insertTableRow(Element tableBody, String[] textVals)
    {
        this.insertTableRow(tableBody, textVals, null, null);
    }

    /**
     * @param tableBody
     * @param textVals One cell with one block per value
     * @param blkAttrs Attributes for the block of each cell, one array per element of textVals
     */
    protected void insertTableRow(Element tableBody, String[] textVals, Attribute[][] blkAttrs)
    {
        this.insertTableRow(tableBody, textVals, blkAttrs, null);
    }

    /**
     * @param tableBody
     * @param textVals One cell with one block per value
     * @param blkAttrs Attributes for the block of each cell, one array per element of textVals
     * @param cellAttrs Attributes for each created table cell, one array per element of textVals
     */
    protected void insertTableRow(Element tableBody, String[] textVals, Attribute[][] blkAttrs, Attribute[][] cellAttrs)
    {
        Element row = this.getNewTableRow();
        tableBody.addContent(row);
        Element tcell, block;
        for (int i = 0; i < textVals.length; i++)
        {
            tcell = new Element("table-cell", foNs);
            row.addContent(tcell);
            // Attribute arrays may be shorter than textVals or hold nulls; such cells get no extra
            // attributes.
            if (cellAttrs != null && cellAttrs.length > i && cellAttrs[i] != null)
            {
                for (int j = 0; j < cellAttrs[i].length; j++)
                    tcell.setAttribute((Attribute) cellAttrs[i][j].clone());
            }
            block = new Element("block", foNs);
            tcell.addContent(block);

            block.setText(textVals[i]);

            if (blkAttrs != null && blkAttrs.length > i && blkAttrs[i] != null)
            {
                for (int j = 0; j < blkAttrs[i].length; j++)
                    block.setAttribute((Attribute) blkAttrs[i][j].clone());
            }
        }
    }

    /**
     * Called by processFlowElement before any children are processed. Not called if the element has no id.
     * 
     * @param id Element id
     * @param flowEl The Element itself
     * @param repeatIndex
     * @throws fpException
     * @throws RemoteException
     */
    protected void preProcessFlowElement(String id, Element flowEl, int repeatIndex) throws fpException,
            RemoteException
    {}

    public String getStatus()
    {
        return "";
    }

    public void abort()
    {
        this.abort = true;
    }

    public boolean isAborted()
    {
        return this.abort;
    }

    public boolean isPageSequenceRepeat()
    {
        return pageSequenceRepeat;
    }

    private void setPageSequenceRepeat(boolean fixedPageRepeat)
    {
        this.pageSequenceRepeat = fixedPageRepeat;
    }

    public int getPageCount()
    {
        return this.pageCount;
    }

    public void setPageCount(int pageCount)
    {
        this.pageCount = pageCount;
    }

    public boolean isRerunWithPageCount()
    {
        return this.rerunWithPageCount;
    }

    public void setRerunWithPageCount(boolean rerunWithPageCount)
    {
        this.rerunWithPageCount = rerunWithPageCount;
    }

    public boolean isParentRemoveLogic()
    {
        return parentRemoveLogic;
    }

    public void setParentRemoveLogic(boolean parentRemoveLogic)
    {
        this.parentRemoveLogic = parentRemoveLogic;
    }

    public static String getFOPDIR()
    {
        return FOPDIR;
    }

    public DebugLogHandle getDebugLogHandle()
    {
        return dlh;
    }
}
