/*
 * Runs the licence check in a child JVM launched from this test's own Java home and classpath,
 * with its working directory set to a fresh temporary directory. The child's main calls
 * TrialLicense.checkCSIMKey and then prints an acceptance line. runCheck demands exit status 0
 * with no acceptance line, so a refusal has to end the child cleanly before that print. Each test
 * then looks for its own refusal phrase in the merged output.
 */
package com.obvitor.csim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The licence check, run as a trial user's program runs it: in a JVM of its own. */
class TrialLicenseTest {

	/** What the child JVM runs. */
	public static void main(String[] args) {
		TrialLicense.checkCSIMKey();
		System.out.println("licence accepted");
	}

	@TempDir
	Path dir;

	String runCheck() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// The working directory is the temp dir so the check sees only the csimjava.key that a
		// test writes there; merging stderr into stdout captures the refusal message whichever
		// stream it uses.
		java.lang.Process child = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				TrialLicenseTest.class.getName()).directory(dir.toFile()).redirectErrorStream(true).start();
		// Draining the output before waitFor keeps the child from blocking on a full pipe.
		String out = new String(child.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, child.waitFor(), out);
		assertFalse(out.contains("licence accepted"), out);
		return out;
	}

	@Test
	void withoutAKeyFileTheRunIsRefused() throws Exception {
		assertTrue(runCheck().contains("could not be found."), "no refusal");
	}

	@Test
	void aKeyFileOfGarbageIsUnusable() throws Exception {
		Files.writeString(dir.resolve("csimjava.key"), "this is no key\n");
		assertTrue(runCheck().contains("is unusable."), "no refusal");
	}
}
