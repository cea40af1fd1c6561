/*
 * Tests Buffer and ExtBuffer directly, without any UI. The checks cover that the line index
 * matches the text after each edit, the order and arguments of listener callbacks, loadText, undo
 * and redo, compound and ignored edits, brace-based fold levels, and character style runs. Before
 * all tests the debug tracer is pointed at a temporary folder.
 */
package textComponent.buffer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.text.Segment;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import textComponent.Edt;
import textComponent.event.BufferListener;
import textComponent.painter.CharacterStyle;
import textComponent.util.IntegerArray;

class BufferTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void traceToTempDir() {
		Edt.traceTo(dir);
	}

	/** records each call as "name startLine,offset,numLines,length[text]" */
	static final class Recorder implements BufferListener {
		final List<String> calls = new ArrayList<>();
		final Buffer buffer;

		Recorder(Buffer buffer) {
			this.buffer = buffer;
			// It registers itself, so it records only the events that happen after it is created.
			buffer.addBufferListener(this);
		}

		public void contentInserted(int startLine, int offset, int numLines, int length) {
			calls.add("ins " + startLine + "," + offset + "," + numLines + "," + length + "[" + text() + "]");
		}

		public void contentRemoved(int startLine, int offset, int numLines, int length) {
			calls.add("rem " + startLine + "," + offset + "," + numLines + "," + length + "[" + text() + "]");
		}

		public void preContentRemoved(int startLine, int offset, int numLines, int length) {
			calls.add("pre " + startLine + "," + offset + "," + numLines + "," + length + "[" + text() + "]");
		}

		/**
		 * Each record snapshots the whole text at the moment of the callback. This shows whether
		 * the call came before or after the change.
		 */
		private String text() {
			return buffer.getText(0, buffer.getLength());
		}
	}

	private static void assertLinesMatch(String expected, Buffer b) {
		assertEquals(expected, b.getText(0, b.getLength()));
		// The -1 limit keeps trailing empty pieces, so text ending in a newline counts a final
		// empty line: "a\n" gives 2 lines.
		String[] lines = expected.split("\n", -1);
		assertEquals(lines.length, b.getLineCount());
		int stt = 0;
		for (int i = 0; i < lines.length; i++) {
			assertEquals(stt, b.getLineStartOffset(i), "start of line " + i);
			assertEquals(stt + lines[i].length() + 1, b.getLineEndOffset(i), "end of line " + i);
			assertEquals(lines[i], b.getLineText(i));
			// The offset of a line's newline, or the end of the text, still maps to that line.
			assertEquals(i, b.getLineOfOffset(stt + lines[i].length()));
			stt += lines[i].length() + 1;
		}
	}

	@Test
	void newBufferHoldsOneEmptyLine() {
		Buffer b = new Buffer();
		assertEquals(0, b.getLength());
		assertLinesMatch("", b);
	}

	@Test
	void editsKeepLineOffsetsInStepWithText() {
		Buffer b = new Buffer();
		StringBuilder model = new StringBuilder();
		String[] pieces = { "ab\ncd", "\n", "x", "\n\n12345\n", "tail" };
		long seed = 7;
		for (int step = 0; step < 300; step++) {
			seed = seed * 6364136223846793005L + 1442695040888963407L;
			// Takes high bits of the seed, masked to be non-negative.
			int r = (int) ((seed >>> 33) & 0x7fffffff);
			if (model.length() > 0 && r % 3 == 0) {
				int off = r % model.length();
				// Removes 1 to 7 chars, clipped to the text after off.
				int len = Math.min(model.length() - off, 1 + r % 7);
				b.remove(off, len);
				model.delete(off, off + len);
			} else {
				// off may equal the length, which appends.
				int off = model.length() == 0 ? 0 : r % (model.length() + 1);
				String s = pieces[r % pieces.length];
				// Alternates between the String and Segment insert overloads, so both are covered.
				if (r % 2 == 0) {
					b.insert(off, s, null);
				} else {
					b.insert(off, new Segment(s.toCharArray(), 0, s.length()), null);
				}
				model.insert(off, s);
			}
			assertLinesMatch(model.toString(), b);
		}
		Segment seg = new Segment();
		// Reads everything but the first and last char into a caller-given Segment.
		b.getText(1, model.length() - 2, seg);
		assertEquals(model.substring(1, model.length() - 1), seg.toString());
	}

	@Test
	void multiLineInsertAndRemoveNotifyListenersInOrder() {
		Buffer b = new Buffer();
		b.insert(0, "one\ntwo", null);
		Recorder first = new Recorder(b);
		Recorder second = new Recorder(b);
		b.insert(5, "X\nY\nZ", null);
		b.remove(2, 6);
		b.insert(0, "", null);
		b.remove(0, 0);
		List<String> expected = List.of("ins 1,5,2,5[one\ntX\nY\nZwo]", "pre 0,2,2,6[one\ntX\nY\nZwo]",
				"rem 0,2,2,6[on\nZwo]");
		assertEquals(expected, first.calls);
		assertEquals(expected, second.calls);
	}

	@Test
	void loadTextReplacesAllAsRemoveThenInsertAndIsNotUndone() {
		Buffer b = new Buffer();
		b.insert(0, "old\ntext", null);
		Recorder r = new Recorder(b);
		// The line end offsets of "ab\nc\nd": one past each newline, then length+1 = 7 for the
		// last line.
		IntegerArray ends = new IntegerArray(1);
		ends.add(3);
		ends.add(5);
		ends.add(7);
		b.loadText(new Segment("ab\nc\nd".toCharArray(), 0, 6), ends, null);
		assertLinesMatch("ab\nc\nd", b);
		// The old 8 chars are removed and the 6 new ones inserted as separate events. Nothing goes
		// to history, so undo returns -1.
		assertEquals(List.of("pre 0,0,1,8[old\ntext]", "rem 0,0,1,8[]", "ins 0,0,2,6[ab\nc\nd]"), r.calls);
		assertFalse(b.canUndo());
		assertEquals(-1, b.undo());
	}

	@Test
	void undoRedoReplayEditsWithoutRecordingThemAgain() {
		Buffer b = new Buffer();
		b.insert(0, "hello", null);
		b.insert(5, " world", null);
		b.remove(0, 1);
		// Undo and redo return the offset just past the restored change: 1 after putting back the
		// removed first char, 5 after taking " world" out again, 11 after inserting it once more.
		assertEquals(1, b.undo());
		assertEquals("hello world", b.getText(0, b.getLength()));
		assertEquals(5, b.undo());
		assertEquals("hello", b.getText(0, b.getLength()));
		assertTrue(b.canRedo());
		assertEquals(11, b.redo());
		assertEquals("hello world", b.getText(0, b.getLength()));
		b.undo();
		b.undo();
		assertEquals("", b.getText(0, b.getLength()));
		assertFalse(b.canUndo());
		b.insert(0, "new", null);
		// A fresh edit drops the redo history.
		assertFalse(b.canRedo());
	}

	@Test
	void compoundEditIsOneUndoStepAndLimitDropsOldest() {
		Buffer b = new Buffer();
		b.insert(0, "abc", null);
		// Everything between begin and end undoes and redoes as one step.
		b.compoundEditBegin();
		b.remove(0, 1);
		b.insert(0, "XY", null);
		b.compoundEditEnd();
		assertEquals("XYbc", b.getText(0, b.getLength()));
		b.undo();
		assertEquals("abc", b.getText(0, b.getLength()));
		b.redo();
		assertEquals("XYbc", b.getText(0, b.getLength()));

		assertEquals(100, new Buffer().getUndoLimit());
		b.clearUndo();
		// With a limit of 2, three inserts keep only the last two, so two undos remove "3" and "2"
		// and leave "1XYbc".
		b.setUndoLimit(2);
		b.insert(0, "1", null);
		b.insert(0, "2", null);
		b.insert(0, "3", null);
		b.undo();
		b.undo();
		assertFalse(b.canUndo());
		assertEquals("1XYbc", b.getText(0, b.getLength()));
	}

	@Test
	void ignoreEditChangesTextAndUndoButSilencesListeners() {
		Buffer b = new Buffer();
		b.insert(0, "a\nb", null);
		Recorder r = new Recorder(b);
		b.setIgnoreEdit(true);
		b.insert(3, "\nc", null);
		b.remove(0, 2);
		b.setIgnoreEdit(false);
		// While ignoreEdit is set the text and undo history still change, but listeners hear
		// nothing. The undo made later sends exactly one event.
		assertTrue(r.calls.isEmpty());
		assertLinesMatch("b\nc", b);
		b.undo();
		assertLinesMatch("a\nb\nc", b);
		assertEquals(1, r.calls.size());
	}

	@Test
	void foldLevelsFollowBracesAndEdits() {
		Buffer b = new Buffer();
		b.insert(0, "class A {\n  void f() {\n    x();\n  }\n}\nend", null);
		int[] levels = { 0, 1, 2, 2, 1, 0 };
		for (int i = 0; i < levels.length; i++) {
			assertEquals(levels[i], b.getFoldLevel(i), "line " + i);
		}
		assertTrue(b.isFoldStart(0));
		assertTrue(b.isFoldStart(1));
		assertFalse(b.isFoldStart(2));
		assertFalse(b.isFoldStart(5));
		b.remove(b.getLineStartOffset(1) + 11, 1); // the '{' of f()
		assertEquals(1, b.getFoldLevel(2));
		assertFalse(b.isFoldStart(1));
		assertEquals(0, b.getFoldLevel(4));
		assertEquals(0, b.getFoldLevel(5));
	}

	@Test
	void foldLevelOfLastLineOfHugeTextDoesNotOverflow() {
		Buffer b = new Buffer();
		StringBuilder sb = new StringBuilder("{\n");
		for (int i = 0; i < 100000; i++) {
			sb.append("x\n");
		}
		b.insert(0, sb.toString(), null);
		// 100001 newlines give 100002 lines, the last one empty yet still inside the open brace.
		assertEquals(100002, b.getLineCount());
		assertEquals(1, b.getFoldLevel(100001));
		assertTrue(b.isFoldStart(0));
	}

	@Test
	void extBufferStylesFollowEditsAndNotifyListeners() {
		ExtBuffer b = new ExtBuffer();
		CharacterStyle red = new CharacterStyle(Color.RED, false, null, null);
		b.insert(0, "abcdef", null);
		List<String> changes = new ArrayList<>();
		// The listener gets the offset and length of each styled range.
		b.addCharacterStyleListener((offset, len, style) -> changes.add(offset + "," + len));
		b.setStyle(2, 2, red);
		assertEquals(List.of("2,2"), changes);
		b.insert(0, "XY", null);
		List styles = new ArrayList();
		b.getStyle(0, b.getLength(), styles);
		assertEquals(3, styles.size());
		// getEOffset is the inclusive last offset. After inserting "XY" the runs are [0,4) plain,
		// [4,6) red and [6,8) plain, giving 3, 5 and 7.
		assertEquals(3, ((LineStyleInfo) styles.get(0)).getEOffset());
		assertEquals(5, ((LineStyleInfo) styles.get(1)).getEOffset());
		assertEquals(red, ((LineStyleInfo) styles.get(1)).getStyle());
		// Styles built from equal arguments are equal and hash alike.
		assertTrue(new HashSet<>(List.of(red)).contains(new CharacterStyle(Color.RED, false, null, null)));
		assertEquals(7, ((LineStyleInfo) styles.get(2)).getEOffset());
		b.undo();
		styles.clear();
		b.getStyle(0, b.getLength(), styles);
		// Undoing the insert moves the red run back to [2,4), so it ends at 3.
		assertEquals(3, ((LineStyleInfo) styles.get(1)).getEOffset());
		// The ranges rejected are one past the length (4+3 > 6), a negative offset and a zero
		// length.
		assertThrows(IllegalArgumentException.class, () -> b.setStyle(4, 3, red));
		assertThrows(IllegalArgumentException.class, () -> b.setStyle(-1, 1, red));
		assertThrows(IllegalArgumentException.class, () -> b.setStyle(0, 0, red));
	}
}
