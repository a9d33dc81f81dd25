/*
 * Checks printf-style formatting and padding helpers against exact strings, and that Setfile opens
 * a writable stream on a path.
 */
package com.obvitor.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FormatTest {

	@Test
	void formatFillsFieldsInOrder() {
		Object[] args = {"facility", Integer.valueOf(42), Double.valueOf(3.14159), Integer.valueOf(255)};
		// "facility" is cut and left-aligned to five characters, 42 is padded to width 5, 3.14159
		// is rounded to 3.14 with a literal percent sign after it, and 255 prints in hex as ff.
		assertEquals("facil|   42|3.14%|ff", Format.format("%-5.5s|%5d|%.2f%%|%x", args));
		// Centring "ab" in four columns puts one space on each side.
		assertEquals("ab   |  ab| ab ", Align.left("ab", 5) + "|" + Align.right("ab", 4) + "|" + Align.center("ab", 4));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Format.printf(new PrintStream(out, true), "%-4s%6.1f", new Object[] {"x", Double.valueOf(2.25)});
		// "x" is padded to four columns, then 2.25 with one decimal fills six columns as "   2.2".
		assertEquals("x      2.2", out.toString());
	}

	@Test
	void setfileOpensAStreamOnTheFile(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("report.txt");
		PrintStream s = com.obvitor.csim.file.Files.Setfile(file.toString());
		s.println("FACILITY SUMMARY");
		s.close();
		assertEquals("FACILITY SUMMARY\n", Files.readString(file));
		// A path whose parent directory does not exist must make Setfile throw.
		assertThrows(RuntimeException.class, () -> com.obvitor.csim.file.Files.Setfile(dir.resolve("no/report.txt").toString()));
	}
}
