package com.galnozo.fpjava.util;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Test;

import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.al.DbcFileTest;
import com.galnozo.fpjava.al.FileContext;
import com.galnozo.fpjava.example.ExampleItemFile;

/** The DB/C command-line tools, run as a user runs them (their mains end with System.exit). */
public class DbcToolsTest {

	/** runs a main class in a new JVM on the test class path; its output */
	static String run(String... classAndArgs) throws Exception {
		String[] cmd = new String[classAndArgs.length + 3];
		cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		System.arraycopy(classAndArgs, 0, cmd, 3, classAndArgs.length);
		Process p = new ProcessBuilder(cmd).directory(Files.createTempDirectory("tool").toFile()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return out;
	}

	@Test
	public void dbcFileInfoListsTheRecordLength() throws Exception {
		File jar = File.createTempFile("classes", ".jar");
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
		DbcFileTest.write(f, "14002", "Beta bolt", "20261345");
		DbcFileTest.write(f, "14003", "Gamma bolt", "20260105");
		f.close();
		String out = run(DateChecker.class.getName(), ExampleItemFile.class.getName(), session.getFScfg());
		assertTrue(out, out.contains("Record #2\n   due_date[20261345] Due Date\n3 records read"));
	}
}
