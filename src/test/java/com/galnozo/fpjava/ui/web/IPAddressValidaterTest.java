/*
 * Writes address,mask rules to a temporary file and checks which addresses pass. Lines starting
 * with # are ignored, and malformed lines are skipped without spoiling the rest of the file.
 */
package com.galnozo.fpjava.ui.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The address,mask rules of the IP validater file. */
public class IPAddressValidaterTest {

	private static IPAddressValidater validater(String lines) throws Exception {
		File file = File.createTempFile("ipvalidater", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), lines.getBytes());
		return new IPAddressValidater(file.getPath());
	}

	@Test
	public void addressMatchesWhereItsMaskSaysSo() throws Exception {
		IPAddressValidater v = validater("# office\n10.1.0.0,255.255.0.0\n192.168.1.7,255.255.255.255\n");
		assertTrue(v.checkAddress("10.1.200.3"));
		assertFalse(v.checkAddress("10.2.0.1"));
		assertTrue(v.checkAddress("192.168.1.7"));
		assertFalse(v.checkAddress("192.168.1.8"));
		assertFalse(v.checkAddress("0:0:0:0:0:0:0:1"));
		assertFalse(v.checkAddress("10.1.x.3"));
	}

	@Test
	public void badLinesAreSkippedAndNoGoodLineBlocksAll() throws Exception {
		// The first line has no mask and the second has a three-part address. Only the third line
		// is usable, and it alone admits 127.9.9.9.
		assertTrue(validater("10.1.0.0\n1.2.3,255.0.0.0\n127.0.0.0,255.0.0.0\n").checkAddress("127.9.9.9"));
		assertFalse(validater("10.1.0.0\n1.2.3,255.0.0.0\n").checkAddress("10.1.0.0"));
		// A path that cannot be read leaves no rules, so every address is refused.
		assertFalse(new IPAddressValidater("no/such/file").checkAddress("127.0.0.1"));
	}
}
