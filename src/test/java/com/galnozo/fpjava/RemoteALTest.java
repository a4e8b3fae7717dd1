/*
 * Runs the application layer server in a second JVM and drives it through a UIsession with no
 * browser. The first test starts fpALcontrol on a free port and waits for the startup line that
 * names defALserver. It then checks that the session's factory is a proxy that carries runtime
 * fields and user options across, runs a page handler remotely, and stops the server with
 * terminate(0). The second test points a session at a port with no listener.
 */
package com.galnozo.fpjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.rmi.Naming;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.galnozo.fpjava.al.ALServletHandler;
import com.galnozo.fpjava.al.fpALcontrolRMI;
import com.galnozo.fpjava.al.fpALfactory;
import com.galnozo.fpjava.ui.UIsession;

/** The remote application layer: the AL server in a second JVM, driven by a headless UIsession. */
public class RemoteALTest {

	private static int freePort() throws Exception {
		// Binding port 0 lets the system pick a free port, which is returned once the socket
		// closes.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	public void headlessSessionRunsHandlerInServerJvmUntilTerminated() throws Exception {
		int port = freePort();
		Process server = MainRunner.start(null, null, List.of(), "com.galnozo.fpjava.al.fpALcontrol", String.valueOf(port));
		try {
			BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
			// Waiting for this line means the server is bound before the client looks it up.
			assertTrue(out.readLine().contains("/defALserver"));
			String name = "//localhost:" + port;
			// The fourth argument is the RMI address of the server.
			UIsession ui = new UIsession(new String[] { "conf/options.properties", null, "conf/jdbc.cfg", name });
			fpALfactory factory = ui.getALfactory();
			assertTrue(factory instanceof java.lang.reflect.Proxy);
			ui.setruntimefield("CACOMP", "remote");
			assertEquals("remote", factory.getruntimefield("CACOMP"));
			// Values set in the session's runtime fields and options are read back through the
			// remote factory.
			assertEquals("com.galnozo.fpjava.ui.web.ServletPageServer", factory.getUserOpt("WEB", "HAND"));

			ALServletHandler pages = factory.ALServletHandlerFactory("com.galnozo.fpjava.al.PageServerAL");
			pages.setUIconnection(ui);
			pages.handleHttp_("getpage", new String[] { "page" }, new String[][] { { "second" } }, false, false);
			assertTrue(pages.getHTML().toString(), pages.getHTML().toString().contains("fpjava second page"));

			((fpALcontrolRMI) Naming.lookup(name + "/defALserver")).terminate(0);
			// terminate(0) ends the server JVM, which must exit with code 0 within twenty seconds.
			assertTrue(server.waitFor(20, TimeUnit.SECONDS));
			assertEquals(0, server.exitValue());
		} finally {
			// Kills the process if an assert failed before terminate.
			server.destroyForcibly();
		}
	}

	@Test
	public void noServerListeningLeavesSessionWithoutFactory() throws Exception {
		// With nothing listening, the session is built without a factory instead of throwing.
		UIsession ui = new UIsession(new String[] { "conf/options.properties", null, null, "//localhost:" + freePort() });
		assertNull(ui.getALfactory());
	}
}
