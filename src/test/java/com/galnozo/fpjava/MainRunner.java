package com.galnozo.fpjava;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs a program's main in its own JVM on the test class path, as a user runs it (most mains end with System.exit). */
public class MainRunner {

	/**
	 * Starts mainClass with the JVM options and arguments in dir (null: this working directory); its
	 * output and errors go to the file output, or, with null, to the process's input stream.
	 */
	public static Process start(File dir, File output, List<String> jvmOptions, String mainClass, String... args) throws IOException {
		// The test JVM's own java binary and class path, so the main finds the same classes.
		List<String> cmd = new ArrayList<>(Arrays.asList(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path")));
		cmd.addAll(jvmOptions);
		cmd.add(mainClass);
		cmd.addAll(Arrays.asList(args));
		// Errors are merged into the output, so one file or stream holds both.
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
		if (output != null) pb.redirectOutput(output);
		return pb.start();
	}

	/** Runs it in dir to its end; what it printed */
	public static String run(File dir, List<String> jvmOptions, String mainClass, String... args) throws Exception {
		Process p = start(dir, null, jvmOptions, mainClass, args);
		// Reading to the end first keeps a process with much output from blocking on a full pipe.
		String out = new String(p.getInputStream().readAllBytes());
		// Waits at most 60 seconds more; the output is returned whether or not it has exited.
		p.waitFor(60, TimeUnit.SECONDS);
		return out;
	}

	/** Runs it in this working directory with no JVM options; what it printed */
	public static String run(String mainClass, String... args) throws Exception {
		return run(null, List.of(), mainClass, args);
	}
}
