package textComponent;

import java.nio.file.Path;

import javax.swing.SwingUtilities;

import textComponent.log.DebugTracer;
import textComponent.log.DefaultTraceImp;

/** Runs test code on the event thread and rethrows what it threw; points the tracer at a folder that exists. */
public final class Edt {

	public interface Work {
		void run() throws Exception;
	}

	public static void traceTo(Path dir) {
		((DefaultTraceImp) DebugTracer.getTraceObj()).setLogFileDirectory(dir.toString());
	}

	public static void run(Work work) throws Exception {
		// One-element array because the lambda cannot assign a local.
		Throwable[] thrown = new Throwable[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				work.run();
			} catch (Throwable t) {
				thrown[0] = t;
			}
		});
		// Errors are rethrown unchanged. Anything else is rethrown as Exception, matching
		// Work.run.
		if (thrown[0] instanceof Error) {
			throw (Error) thrown[0];
		}
		if (thrown[0] != null) {
			throw (Exception) thrown[0];
		}
	}
}
