/*
 * Checks that JDOCS and JIFOS each turn the same XML into PDF bytes from a string, from a File and
 * from an input/output path pair. It also checks that the path form reports false and writes
 * nothing when the input file is empty.
 */
package com.daltafen.dip.docs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.daltafen.dip.ifos.JIFOS;

public class PdfStandInTest {

	private static final String XML = "<doc>\n  <p>Hello (PDF)</p>\n</doc>";

	private static void assertPdf(byte[] pdf) throws Exception {
		// ISO-8859-1 maps each byte to exactly one character, so binary PDF bytes cannot break the
		// text checks.
		String text = new String(pdf, "ISO-8859-1");
		assertTrue(text, text.startsWith("%PDF"));
		// The parentheses in the XML text appear backslash-escaped, as PDF string literals
		// require.
		assertTrue(text, text.contains("<p>Hello \\(PDF\\)</p>"));
	}

	@Test
	public void docsAndIfosRenderStringsAndFiles() throws Exception {
		File in = File.createTempFile("pdf-in", ".xml");
		File empty = File.createTempFile("pdf-empty", ".xml");
		File out = new File(in.getPath() + ".pdf");
		File none = new File(empty.getPath() + ".pdf");
		Files.write(in.toPath(), XML.getBytes("UTF-8"));
		try {
			JDOCS docs = new JDOCS();
			JIFOS ifos = new JIFOS(true, true);
			assertPdf(docs.generatePDF(XML));
			assertPdf(ifos.generatePDF(XML));
			assertPdf(docs.generatePDF(in));
			assertPdf(ifos.generatePDF(in));
			assertTrue(docs.generatePDF(in.getPath(), out.getPath()));
			// The written file must match the string output byte for byte, so JDOCS output is the
			// same on each call; the JIFOS file is only checked for shape.
			assertArrayEquals(docs.generatePDF(XML), Files.readAllBytes(out.toPath()));
			assertTrue(ifos.generatePDF(in.getPath(), out.getPath()));
			assertPdf(Files.readAllBytes(out.toPath()));
			assertFalse(docs.generatePDF(empty.getPath(), none.getPath()));
			assertFalse(ifos.generatePDF(empty.getPath(), none.getPath()));
			assertFalse(none.exists());
		} finally {
			in.delete();
			empty.delete();
			out.delete();
		}
	}
}
