/*
 * Tests DefaultTraceImp's log files: level filtering, folder creation and validation, recovery
 * after the folder disappears, flushing when screen mode is switched on, and size-based rollover.
 * Each test writes under a JUnit temporary directory. The second test changes the shared tracer
 * from DebugTracer, so it calls Edt.traceTo(dir) in a finally block whether or not its assertions
 * pass.
 */
package textComponent.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import textComponent.Edt;

class DefaultTraceImpTest {

	@TempDir
	Path dir;

	@Test
	void levelFilterAndLogFolder() throws Exception {
		Edt.traceTo(dir);
		DefaultTraceImp trace = new DefaultTraceImp();
		// The folder does not exist yet; listing it after closing shows the tracer created it.
		Path logs = dir.resolve("c:\\demologs");
		trace.setLogFileDirectory(logs.toString());
		// At WARNING, the DEBUG line and the info line are filtered out. trace(Throwable) is
		// logged at ERROR, with blank fields where the class and method would be.
		trace.setTraceLevel(DefaultTraceImp.WARNING_LEVEL);
		trace.trace(DefaultTraceImp.DEBUG_LEVEL, "A", "m", "dropped");
		trace.traceInfo("dropped too");
		trace.trace(DefaultTraceImp.WARNING_LEVEL, "A", "m", "kept");
		trace.trace(new IllegalStateException("boom"));
		trace.closeOutputWriter();
		File[] files = logs.toFile().listFiles();
		assertEquals(1, files.length);
		String log = Files.readString(files[0].toPath());
		assertTrue(log.contains("|WARNING|A|m|kept"));
		assertTrue(log.contains("|ERROR| | |boom"));
		assertTrue(log.contains("java.lang.IllegalStateException: boom"));
		assertFalse(log.contains("dropped"));

		Path file = Files.writeString(dir.resolve("plain"), "x");
		// A path below a regular file can never become a folder, so setting it must throw.
		assertThrows(IllegalArgumentException.class, () -> trace.setLogFileDirectory(file.resolve("sub").toString()));
	}

	@Test
	void aLogFolderThatCannotBeWrittenNeitherRecursesNorKeepsTheLostLine() throws Exception {
		DefaultTraceImp global = (DefaultTraceImp) DebugTracer.getTraceObj();
		Path gone = dir.resolve("gone");
		global.setLogFileDirectory(gone.toString());
		global.closeOutputWriter();
		// With the folder deleted, the next writes fail; they must be dropped without throwing,
		// and must not show up after the folder is set again.
		Files.delete(gone);
		try {
			global.traceWarning("lost");
			global.trace(new IllegalStateException("lost too"));
			global.setLogFileDirectory(gone.toString());
			global.traceWarning("kept");
			global.closeOutputWriter();
			String log = Files.readString(gone.toFile().listFiles()[0].toPath());
			assertTrue(log.contains("|WARNING| | |kept"));
			assertFalse(log.contains("lost"));
		} finally {
			Edt.traceTo(dir);
		}
	}

	@Test
	void screenModeClosesTheLogFileWithItsBufferedLines() throws Exception {
		DefaultTraceImp trace = new DefaultTraceImp();
		trace.setLogFileDirectory(dir.toString());
		// With auto-flush off, the line stays buffered until switching to screen mode closes the
		// file.
		trace.setAutoFlush(false);
		trace.traceWarning("buffered");
		trace.setScreenMode(true);
		assertTrue(Files.readString(dir.toFile().listFiles()[0].toPath()).contains("|WARNING| | |buffered"));
	}

	@Test
	void stackTracesCountTowardsTheFileSizeLimit() throws Exception {
		DefaultTraceImp trace = new DefaultTraceImp();
		trace.setLogFileDirectory(dir.toString());
		Throwable deep = new IllegalStateException("deep");
		// In the standard stack trace form, each frame prints as about 18 bytes, so one trace is
		// roughly 1.8 MB. Two traces fit under the 5 MB limit and a third would not, so four
		// traces give exactly two files.
		StackTraceElement[] frames = new StackTraceElement[100000];
		Arrays.fill(frames, new StackTraceElement("A", "m", "A.java", 1));
		deep.setStackTrace(frames);
		for (int i = 0; i < 4; i++) {
			trace.trace(deep);
		}
		trace.closeOutputWriter();
		File[] files = dir.toFile().listFiles();
		assertEquals(2, files.length);
		for (File f : files) {
			assertTrue(f.length() <= 5 * 1024 * 1024, f.length() + " bytes");
		}
	}
}
