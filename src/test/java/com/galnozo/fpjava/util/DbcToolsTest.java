/*
 * Runs three DB/C tools by their mains in separate JVMs and checks what they print. DbcFileInfo
 * reads a jar holding one compiled file class. DateChecker reads three written records, one with
 * an impossible date. EntityGenerator reads a DBD file, and the Java source it writes is checked
 * as well. The session's FS config path is handed to the tools that open files, so they see the
 * same data the test wrote.
 */
package com.galnozo.fpjava.util;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Test;

import com.galnozo.fpjava.MainRunner;
import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.al.DbcFileTest;
import com.galnozo.fpjava.al.FileContext;
import com.galnozo.fpjava.example.ExampleItemFile;

/** The DB/C command-line tools, run as a user runs them (their mains end with System.exit). */
public class DbcToolsTest {

	/** runs a main class in a new JVM on the test class path; its output */
	static String run(String... classAndArgs) throws Exception {
		// The first vararg is the main class and the rest are its arguments. Each call gets a new
		// temporary directory.
		return MainRunner.run(Files.createTempDirectory("tool").toFile(), List.of(), classAndArgs[0],
				Arrays.copyOfRange(classAndArgs, 1, classAndArgs.length));
	}

	@Test
	public void dbcFileInfoListsTheRecordLength() throws Exception {
		File jar = File.createTempFile("classes", ".jar");
		// The resource path of the class file, such as
		// com/galnozo/fpjava/example/ExampleItemFile.class, becomes the jar entry name. The jar
		// then holds exactly one class for the tool to report on.
		String entry = ExampleItemFile.class.getName().replace('.', '/') + ".class";
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
				InputStream in = ExampleItemFile.class.getResourceAsStream("/" + entry)) {
			out.putNextEntry(new JarEntry(entry));
			in.transferTo(out);
		}
		String out = run(DbcFileInfo.class.getName(), jar.getPath(), DbcFileTest.session().getFScfg());
		assertTrue(out, out.contains("Class Name: " + ExampleItemFile.class.getName() + " Length: 59"));
	}

	@Test
	public void dateCheckerReportsTheOneBadDate() throws Exception {
		ALsession session = DbcFileTest.session();
		ExampleItemFile f = new ExampleItemFile(session, new FileContext("dateCheckerTest"));
		f.prep();
		DbcFileTest.write(f, "14001", "Alpha nut", "20260103");
		// 20261345 has month 13 and day 45, so it is the only bad date. It is the second of the
		// three records, which is why the output expects Record #2 followed by 3 records read.
		DbcFileTest.write(f, "14002", "Beta bolt", "20261345");
		DbcFileTest.write(f, "14003", "Gamma bolt", "20260105");
		f.close();
		String out = run(DateChecker.class.getName(), ExampleItemFile.class.getName(), session.getFScfg());
		assertTrue(out, out.contains("Record #2\n   due_date[20261345] Due Date\n3 records read"));
	}

	@Test
	public void entityGeneratorWritesAnEntityFromADbdFile() throws Exception {
		File dir = Files.createTempDirectory("entity").toFile();
		// Arguments are key=value pairs. filepath ends with a slash because the expected Created:
		// line joins it directly with the file name.
		String out = run(EntityGenerator.class.getName(), "packagename=com.galnozo.fpjava.example",
				"extendsclass=com.galnozo.fpjava.al.Entity", "dbd=" + new File("example/dbc/exitem.dbd").getAbsolutePath(),
				"table=exitem", "javafile=ExitemEntity", "filepath=" + dir + "/");
		assertTrue(out, out.contains("Created: " + dir + "/ExitemEntity.java"));
		String java = new String(Files.readAllBytes(new File(dir, "ExitemEntity.java").toPath()));
		assertTrue(java, java.contains("public class ExitemEntity extends com.galnozo.fpjava.al.Entity {"));
		// Each DBD column becomes a tab-indented field assignment in the generated constructor,
		// with no spaces after the commas.
		assertTrue(java, java.contains("\titem_id = new fnumber(10,0,\"item_id\",\"Item Id\");\n"
				+ "\titem_name = new fstring(30,\"item_name\",\"Item Name\");\n"
				+ "\tquantity = new fnumber(12,2,\"quantity\",\"Quantity\");\n"
				+ "\tdue_date = new fstring(8,\"due_date\",\"Due Date\");\n"));
	}
}
