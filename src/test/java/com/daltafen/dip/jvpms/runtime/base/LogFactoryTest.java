/*
 * Checks that LogFactory, set to FileLog, writes plain messages to the file given to init. It also
 * checks that a FileLog whose file cannot be opened still accepts calls without throwing.
 */
package com.daltafen.dip.jvpms.runtime.base;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;

public class LogFactoryTest {

	@Test
	public void fileLogWritesToTheInitialisedFile() throws Exception {
		File file = File.createTempFile("jvpms", ".log");
		// The factory is global, so it is put back in finally for the other tests.
		ILogFactory before = LogFactory.getLogFactory();
		try {
			LogFactory.setLogFactoryClassName(FileLog.class.getName());
			LogFactory.init(file.getPath());
			LogFactory.get(LogFactoryTest.class).info("hello log");
			// The file holds only the message: one line with no prefix.
			assertEquals(Collections.singletonList("hello log"), Files.readAllLines(file.toPath()));
		} finally {
			LogFactory.setLogFactory(before);
			file.delete();
		}
	}

	@Test
	public void fileLogThatCannotOpenItsFileKeepsGoing() {
		FileLog log = new FileLog();
		log.init(new File("no-such-folder", "jvpms.log").getPath());
		log.info("lost");
		log.error("lost", new Exception());
	}
}
