/*
 * Tests SafeUtil's handling of OutOfMemoryError thrown inside an editor call, which must report
 * failure and show the error dialog registered by class name. It also tests KeyWordSet's overlap
 * and ordering rules.
 */
package textComponent.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import textComponent.Edt;
import textComponent.buffer.Buffer;
import textComponent.component.Editor;
import textComponent.component.dialog.MessageDialog;
import textComponent.painter.KeyWord;

class SafeUtilTest {

	@TempDir
	static Path dir;

	/**
	 * This list is static so that dialog instances, created from the class name rather than by the
	 * test, can record their calls here.
	 */
	static final List<String> shown = new ArrayList<>();

	/** the error dialog an editor registers by class name */
	public static class RecordingDialog implements MessageDialog {
		public void init() {
			shown.add("init");
		}

		public void setTitle(String title) {
			shown.add(title);
		}

		public void setCaption(String caption) {
			shown.add(caption);
		}

		public void setDetailMessage(String message) {
			shown.add(message);
		}

		public void showDialog() {
			shown.add("show");
		}
	}

	@BeforeAll
	static void traceToTempDir() {
		Edt.traceTo(dir);
	}

	@Test
	void outOfMemoryShowsTheRegisteredDialogAndReportsFailure() throws Exception {
		Edt.run(() -> {
			Editor ed = new Editor(new Buffer()) {
				@Override
				public void insertString(String data, textComponent.painter.CharacterStyle style) {
					throw new OutOfMemoryError("test");
				}
			};
			ed.registerErrorDialog(RecordingDialog.class.getName());
			assertEquals(0, SafeUtil.undo(ed));
			// Only the overridden insertString throws. It must return -1 and drive the dialog
			// once, in the order init, title, caption, detail message, show.
			assertEquals(-1, SafeUtil.insertString(ed, "x", null));
			assertEquals(List.of("init", SafeUtil.res.getString("title"), SafeUtil.res.getString("caption"),
					SafeUtil.res.getString("detailMsg"), "show"), shown);
		});
	}

	@Test
	void keyWordSetRejectsOverlapsAndKeepsOrder() {
		KeyWordSet set = new KeyWordSet();
		set.add(new KeyWord(5, 2, null));
		set.add(new KeyWord(0, 3, null));
		set.add(new KeyWord(3, 2, null));
		// Read as start and length, 4..5 overlaps both 3..4 and 5..6.
		assertThrows(IllegalArgumentException.class, () -> set.add(new KeyWord(4, 2, null)));
		assertThrows(IllegalArgumentException.class, () -> set.add(null));
		// Although added with starts 5, 0 and 3, the array comes back sorted by start.
		KeyWord[] keys = set.toArray();
		assertEquals(3, keys.length);
		assertEquals(0, keys[0].getStt());
		assertEquals(5, keys[2].getStt());
	}
}
