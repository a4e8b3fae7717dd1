/*
 * Runs the example's report commands through the started web server on example_item rows that are
 * reset before every test. The tests decode what comes back: CSV text, an XLS sheet read with POI,
 * PDF page streams inflated to text, and LaTeX source. They also check the report caches on disk.
 * Other tests cover the CSV table loader and DirectorySweeper's deletion by file age.
 */
package com.galnozo.fpjava.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.CookieManager;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.zip.InflaterInputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.galnozo.fpjava.WebAppServer;
import com.galnozo.fpjava.util.DirectorySweeper;

/** The example's report commands (item.queryreport, item.foreport, item.latexreport, item.loadcsv) on example_item rows 11100-11299 (and -11100, the first row). */
public class ExampleReportsTest {

	private CookieManager cookies;

	@BeforeClass
	public static void startServer() throws Exception {
		WebAppServer.start();
	}

	@Before
	public void rowsAndSession() throws Exception {
		// Deleting and reinserting before each test keeps every test on the same two rows,
		// whatever earlier tests loaded.
		sql("delete from example_item where item_id between 11100 and 11299 or item_id = -11100");
		sql("insert into example_item values (11101, 'Report bolt', 2.5, '2026-05-06'), (11102, 'Report nut', 4, null)");
		cookies = new CookieManager();
		// Each test logs in with its own cookies, so sessions never share report state.
		WebAppServer.get("command=LOGIN&type=ITEMS", cookies);
	}

	@Test
	public void queryReportComesAsPdfCsvAndXlsWithTheRows() throws Exception {
		String csv = new String(get("command=item.queryreport&format=csv", null), StandardCharsets.UTF_8);
		assertTrue(csv, csv.startsWith("\"item_id\",\"item_name\",\"quantity\",\"due_date\""));
		// Dates come out as month/day/year, and a whole quantity gets one decimal (4.0).
		assertTrue(csv, csv.contains("\n11101,Report bolt,2.5,05/06/2026"));
		assertTrue(csv, csv.contains("\n11102,Report nut,4.0,"));

		HSSFWorkbook xls = new HSSFWorkbook(new ByteArrayInputStream(get("command=item.queryreport&format=xls", null)));
		StringBuilder rows = new StringBuilder();
		for (Row row : xls.getSheetAt(0)) {
			row.forEach(c -> rows.append(c.toString()).append('|'));
			rows.append('\n');
		}
		// POI prints the numeric id cell as 11101.0.
		assertTrue(rows.toString(), rows.toString().contains("11101.0|Report bolt|2.5|05/06/2026|"));
		assertTrue(rows.toString(), rows.toString().contains("11102.0|Report nut|4.0|"));

		String pdf = pdfText(get("command=item.queryreport&format=pdf", null));
		// In the PDF the id has a thousands separator and the quantity two decimals. The null date
		// leaves nothing after 4.00.
		assertTrue(pdf, pdf.contains("(11,101 Report bolt 2.50 05/06/2026)") && pdf.contains("(11,102 Report nut 4.00)"));
	}

	@Test
	public void foTemplateReportIsWrittenToItsCacheAndServedAgainFromThere() throws Exception {
		String[] disposition = new String[1];
		byte[] first = get("command=item.foreport&key=11101", disposition);
		// The cache tag is the file name in the Content-Disposition header, without the .pdf.
		String tag = disposition[0].replaceAll(".*filename=(\\w+)\\.pdf$", "$1");
		File cached = new File("fopCache", tag + ".pdf");
		assertArrayEquals(Files.readAllBytes(cached.toPath()), first);
		assertTrue(pdfText(first).contains("(Report bolt)"));
		long written = cached.lastModified();

		assertArrayEquals(first, get("command=item.foreport&tag=" + tag, disposition));
		// Asking by tag returns the same bytes, and the cache file's modified time is unchanged,
		// so the file was served, not written again.
		assertEquals(written, cached.lastModified());
	}

	@Test
	public void latexReportWritesTexHoldingTheData() throws Exception {
		sql("insert into example_item values (-11100, 'Report first', 1, null)");
		String[] disposition = new String[1];
		String tex = new String(get("command=item.latexreport", disposition), StandardCharsets.UTF_8);
		assertTrue(tex, tex.contains("11101 & Report bolt & 2.50 & 05/06/26 \\\\"));
		// The row with id -11100 sorts first and follows the opening "{%". Its null date leaves an
		// empty cell.
		assertTrue(tex, tex.contains("{%\n-11100 & Report first & 1.00 &  \\\\"));
		assertTrue(tex, tex.contains("\\include{" + new File("example/reports/itemlist").getAbsolutePath() + "}"));
		String name = disposition[0].replaceAll(".*filename=", "");
		// The response must match the file of the same name in LaTexCache byte for byte.
		assertEquals(tex, Files.readString(new File("LaTexCache", name).toPath()));
	}

	@Test
	public void tableLoaderInsertsThreeRowsThenUpdatesOne() throws Exception {
		load("11201,Loaded bolt,1,20260101\n11202,Loaded nut,2.5,20260202\n11203,Loaded pin,3,20260303\n");
		assertEquals("11201 Loaded bolt 1.00 2026-01-01;11202 Loaded nut 2.50 2026-02-02;11203 Loaded pin 3.00 2026-03-03;",
				rows(11201, 11203));
		// Loading a line with an existing id updates that row in place: 11202's quantity becomes
		// 7.00 and the other rows stay.
		load("11202,Loaded nut,7,20260202\n");
		assertEquals("11201 Loaded bolt 1.00 2026-01-01;11202 Loaded nut 7.00 2026-02-02;11203 Loaded pin 3.00 2026-03-03;",
				rows(11201, 11203));
	}

	@Test
	public void csvLineWithBadDateStopsTheLoadThere() throws Exception {
		String page = load("11211,Kept row,1,20260101\n11212,Bad date,1,20261345\n11213,After row,1,20260101\n");
		// The month 13 in the second line stops the load. The response is still a normal Table
		// Maintenance page, and only the line before the bad one was stored.
		assertTrue(page, page.startsWith("200") && page.contains("Table Maintenance"));
		assertEquals("11211 Kept row 1.00 2026-01-01;", rows(11211, 11213));
	}

	@Test
	public void directorySweeperDeletesOnlyFilesPastTheirAge() throws Exception {
		File dir = Files.createTempDirectory("sweep11").toFile();
		File old = new File(dir, "old.pdf");
		File young = new File(dir, "young.pdf");
		dir.deleteOnExit();
		young.deleteOnExit();
		Files.writeString(old.toPath(), "o");
		Files.writeString(young.toPath(), "y");
		// old is backdated 120 seconds, and young keeps its fresh time.
		old.setLastModified(System.currentTimeMillis() - 120000);
		new DirectorySweeper(dir.getPath(), 1, 60).start();
		// The sweeper runs on its own thread, so the test polls for up to 50 × 100 ms = 5 s before
		// checking.
		for (int i = 0; i < 50 && old.exists(); i++) Thread.sleep(100);
		assertFalse(old.exists());
		assertTrue(young.exists());
	}

	private byte[] get(String query, String[] disposition) throws Exception {
		// A caller passing null gets a throwaway array, because getBytes always needs one to store
		// the header in.
		return WebAppServer.getBytes(query, cookies, disposition == null ? new String[1] : disposition);
	}

	private String load(String csv) throws Exception {
		File f = File.createTempFile("load11", ".csv");
		f.deleteOnExit();
		// The command takes the file's absolute path, so the server reads the CSV from disk.
		Files.writeString(f.toPath(), csv);
		return WebAppServer.get("command=item.loadcsv&file=" + f.getAbsolutePath(), cookies);
	}

	/** the text of a FOP PDF: its (Flate-compressed) page streams inflated, the words of a TJ line joined by one space */
	private static String pdfText(byte[] pdf) throws Exception {
		String raw = new String(pdf, StandardCharsets.ISO_8859_1);
		StringBuilder text = new StringBuilder();
		// Each "stream\n" starts a body 7 characters later that runs up to "endstream". After each
		// body, at moves past "endstream" (9 characters).
		for (int at = raw.indexOf("stream\n"); at >= 0; at = raw.indexOf("stream\n", at + 1)) {
			int end = raw.indexOf("endstream", at);
			byte[] body = raw.substring(at + 7, end).getBytes(StandardCharsets.ISO_8859_1);
			try {
				text.append(new String(new InflaterInputStream(new ByteArrayInputStream(body)).readAllBytes(), StandardCharsets.ISO_8859_1));
			} catch (java.io.IOException notFlate) {
				text.append(raw, at, end);
			}
			at = end + 9;
		}
		// A kerning number between TJ strings, such as ") -250 (", becomes one space, so "(Report)
		// -250 (bolt)" reads "(Report bolt)".
		return text.toString().replaceAll("\\) -?[0-9.]+ \\(", " ");
	}

	private static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
	}

	private static void sql(String sql) throws Exception {
		try (Connection c = db(); Statement s = c.createStatement()) {
			s.executeUpdate(sql);
		}
	}

	private static String rows(int from, int to) throws Exception {
		StringBuilder sb = new StringBuilder();
		try (Connection c = db(); PreparedStatement ps = c.prepareStatement(
				"select item_id, item_name, quantity, due_date from example_item where item_id between ? and ? order by item_id")) {
			ps.setInt(1, from);
			ps.setInt(2, to);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				// Each row becomes "id name quantity date;" with the database's own text for
				// numeric and date values.
				sb.append(rs.getInt(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4) + ";");
			}
		}
		return sb.toString();
	}
}
