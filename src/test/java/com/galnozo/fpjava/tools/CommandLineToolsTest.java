/*
 * Runs the utilities by class name through MainRunner against a local PostgreSQL database named
 * test, then checks the files they write or the text they print. Setup gives tool_part two fixed
 * rows and makes sure tool_kinds exists, with one column per SQL type for the generators. Most
 * programs take their connection settings from conf/jdbc.cfg under the prefix pg.
 */
package com.galnozo.fpjava.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.galnozo.fpjava.MainRunner;

/** The command-line programs, each run through its own main as a user runs it. */
public class CommandLineToolsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void tables() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
				Statement s = c.createStatement()) {
			// Created if missing, then emptied and refilled, so tool_part holds exactly these two
			// rows however often the class runs.
			s.execute("create table if not exists tool_part(part_no integer primary key, part_name varchar(20), price numeric(7,2))");
			s.execute("delete from tool_part");
			s.execute("insert into tool_part values (1,'bolt',0.25),(2,'nut',0.10)");
			// Only created, never filled; the generators read its column types.
			s.execute("create table if not exists tool_kinds(k_id serial primary key, k_name varchar(20), k_text text,"
					+ " k_small smallint, k_big bigint, k_num numeric(9,3), k_date date, k_ts timestamp, k_time time,"
					+ " k_flag boolean, k_real double precision)");
		}
	}

	private File write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	private String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void jdbcQueryWritesFixedWidthRows() throws Exception {
		File query = write("q.sql", "select part_no, part_name, price from tool_part order by part_no");
		File out = new File(tmp.getRoot(), "out.txt");
		// The arguments are config file, connection prefix, query file and output file.
		MainRunner.run("com.galnozo.fpjava.util.JdbcQuery", "conf/jdbc.cfg", "pg", query.getPath(), out.getPath());
		// Each column is padded to its size: 10 for part_no, 20 for the varchar(20) name and 7 for
		// numeric(7,2), matching the sizes the summary expects (INT4 10, VARCHAR 20, NUMERIC 7).
		assertEquals("1         bolt                0.25   \n2         nut                 0.10   \n", read(out));
	}

	@Test
	public void summarizeDatabaseDescribesTablesColumnsAndKeys() throws Exception {
		File out = new File(tmp.getRoot(), "summary.txt");
		// Here the output file comes first, before the config and the prefix.
		MainRunner.run("com.galnozo.fpjava.util.SummarizeDatabase", out.getPath(), "conf/jdbc.cfg", "pg");
		String summary = read(out);
		// Each table lists its columns, indented, as name: [TYPE : size], followed by its primary
		// key.
		assertTrue(summary, summary.contains("tool_part\n     part_no: [INT4 : 10]\n     part_name: [VARCHAR : 20]\n"
				+ "     price: [NUMERIC : 7]\n   PRIMARY KEY (part_no)"));
		assertTrue(summary, summary.contains("     k_text: [TEXT"));
		assertTrue(summary, summary.contains("PRIMARY KEY (k_id)"));
	}

	@Test
	public void entityGeneratorsWriteClassesThatCompile() throws Exception {
		// Each generator is paired with the text it must write for k_num numeric(9,3): width 12
		// from one and 6 from the other, both with 3 decimals.
		String[][] generators = { { "EntityGenerator", "new fnumber(12,3,\"k_num\"" }, { "NewEntityGenerator", "new fnumber(6,3,\"k_num\"" } };
		for (String[] g : generators) {
			String generator = g[0];
			File dir = tmp.newFolder(generator);
			MainRunner.run("com.galnozo.fpjava.util." + generator, "packagename=gen", "extendsclass=com.galnozo.fpjava.al.Entity",
					"jdbccfg=conf/jdbc.cfg", "jdbcprefix=pg", "table=tool_kinds", "javafile=ToolKinds",
					"filepath=" + dir.getPath() + "/", "logfile=" + dir.getPath() + "/gen.log", "primaryfields=k_id");
			File source = new File(dir, "ToolKinds.java");
			assertTrue(generator, source.isFile());
			assertTrue(read(source), read(source).contains(g[1]));
			// Compiles the generated source against the test class path into the same folder; 0
			// means it compiled.
			int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"),
					"-d", dir.getPath(), source.getPath());
			assertEquals(generator, 0, rc);
		}
	}

	@Test
	public void newEntityGeneratorKeepsTheCustomCodeOfAFileWithIndentedMarkers() throws Exception {
		File dir = tmp.newFolder("indented");
		String[] args = { "packagename=gen", "extendsclass=com.galnozo.fpjava.al.Entity", "jdbccfg=conf/jdbc.cfg", "jdbcprefix=pg",
				"table=tool_kinds", "javafile=ToolKinds", "filepath=" + dir.getPath() + "/", "logfile=" + dir.getPath() + "/gen.log",
				"primaryfields=k_id" };
		MainRunner.run("com.galnozo.fpjava.util.NewEntityGenerator", args);
		File source = new File(dir, "ToolKinds.java");
		// Adds a method between a CUSTOM-CODE marker and AUTO-END-CODE, then indents with a tab
		// each marker that begins a line. The second run must keep the method while still
		// regenerating the k_num field.
		Files.write(source.toPath(), read(source).replace("//****//AUTO-END-CODE",
				"//****//CUSTOM-CODE\npublic int answer() { return 42; }\n//****//AUTO-END-CODE").replace("\n//****//", "\n\t//****//").getBytes());
		MainRunner.run("com.galnozo.fpjava.util.NewEntityGenerator", args);
		assertTrue(read(source), read(source).contains("public int answer()") && read(source).contains("new fnumber(6,3,\"k_num\""));
	}

	@Test
	public void sqlTriggerGeneratorWritesTriggerFileFromItsArguments() throws Exception {
		File dir = tmp.newFolder("triggers");
		// Options are key=value pairs; textfile names the .sql file written for the table.
		MainRunner.run("com.galnozo.fpjava.util.SQLTriggerGenerator", "jdbccfg=conf/jdbc.cfg", "jdbcprefix=pg",
				"table=tool_part", "textfile=tg_tool_part", "filepath=" + dir.getPath(), "logfile=" + dir.getPath() + "/log");
		String sql = read(new File(dir.getPath() + "\\tg_tool_part.sql"));
		// The script drops and recreates a clone table, and adds insert, update and delete
		// triggers that list each column of the changed row, such as ins.part_name.
		assertTrue(sql, sql.contains("DROP TABLE clone_tool_part"));
		assertTrue(sql, sql.contains("CREATE TRIGGER tg_ins_clone_tool_part\nON tool_part\nFOR INSERT AS"));
		assertTrue(sql, sql.contains("FOR UPDATE AS") && sql.contains("FOR DELETE AS"));
		assertTrue(sql, sql.contains("\tins.part_name,\n"));
	}

	@Test
	public void sedosEncryptsConfigThatThePoolReadsThroughSedis() throws Exception {
		File plain = write("plain.cfg", read(new File("conf/jdbc.cfg")));
		File target = new File(tmp.getRoot(), "jdbc.cfg");
		// SEDOS writes target.ses encrypted and leaves target itself absent; the word postgresql
		// from the connection URL must not appear in it.
		MainRunner.run("com.galnozo.fpjava.util.SEDOS", plain.getPath(), target.getPath());
		File ses = new File(target.getPath() + ".ses");
		assertTrue(ses.isFile() && !target.exists());
		assertTrue(!read(ses).contains("postgresql"));
		File back = new File(tmp.getRoot(), "back.cfg");
		// SEDIS, given the same target name, turns the .ses file back into the original text.
		MainRunner.run("com.galnozo.fpjava.util.SEDIS", target.getPath(), back.getPath());
		assertEquals(read(plain), read(back));
		File query = write("q.sql", "select part_name from tool_part where part_no = 2");
		File out = new File(tmp.getRoot(), "out.txt");
		// JdbcQuery gets the target name, which exists only as .ses, and still returns the row, so
		// it reads the encrypted form.
		MainRunner.run("com.galnozo.fpjava.util.JdbcQuery", target.getPath(), "pg", query.getPath(), out.getPath());
		// Only part_name is selected, padded to 20.
		assertEquals("nut                 \n", read(out));
	}

	@Test
	public void ipAddressValidaterMatchesAddressesAgainstMaskedLines() throws Exception {
		// A # line is a comment; each other line is an address,mask pair.
		File rules = write("ip.txt", "# loopback and one class C\n127.0.0.0,255.0.0.0\n192.168.5.0,255.255.255.0\n");
		String out = MainRunner.run("com.galnozo.fpjava.ui.web.IPAddressValidater", rules.getPath(),
				"127.9.8.7", "192.168.5.77", "192.168.6.77", "10.0.0.1");
		assertTrue(out, out.contains("Address 127.9.8.7 allowed"));
		assertTrue(out, out.contains("Address 192.168.5.77 allowed"));
		assertTrue(out, out.contains("Address 192.168.6.77 BLOCKED"));
		assertTrue(out, out.contains("Address 10.0.0.1 BLOCKED"));
	}

	@Test
	public void consoleProgramsPrintWhatTheyCompute() throws Exception {
		assertTrue(MainRunner.run("com.galnozo.fpjava.testnf").contains("[1,911,100]"));
		assertTrue(MainRunner.run("com.galnozo.fpjava.testedit").contains("1-(555)-555-0123"));
		assertTrue(MainRunner.run("com.galnozo.fpjava.PackageTracking").contains("InquiryNumber1=1Z61057X0102573203"));
		// The dm1 line must show six digits with 01 in the middle.
		assertTrue(MainRunner.run("com.galnozo.fpjava.RelativeDateMetaData").matches("(?s).*\ndm1 -> \\d\\d01\\d\\d\n.*"));
		assertTrue(MainRunner.run("com.galnozo.fpjava.al.fnumber").contains("IN [(123,122.00)] retval[0] toString [ -123122.00]"));
		assertTrue(MainRunner.run("com.galnozo.fpjava.al.datetest").length() > 0);
		// Validater's main leaves its ALsession exported (the JVM stays up), so it runs here
		java.io.PrintStream stdout = System.out;
		java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
		// Captures Validater's printing in this JVM; the finally restores System.out even when
		// main throws.
		System.setOut(new java.io.PrintStream(printed, true));
		try {
			com.galnozo.fpjava.ui.Validater.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		assertTrue(printed.toString(), printed.toString().contains("100 -> 000100\ntest -> TEST"));
	}

	@Test
	public void missingArgumentsPrintTheUsageText() throws Exception {
		// Run without arguments, each program prints its usage text.
		assertTrue(MainRunner.run("com.galnozo.fpjava.util.SummarizeDatabase").startsWith("Usage: SummarizeDatabase"));
		assertTrue(MainRunner.run("com.galnozo.fpjava.util.NewEntityGenerator").startsWith("Usage: java EntityGenerator"));
		assertTrue(MainRunner.run("com.galnozo.fpjava.al.SkipjackString").startsWith("format: java com.galnozo.fpjava.al.SkipjackString key data"));
	}
}
