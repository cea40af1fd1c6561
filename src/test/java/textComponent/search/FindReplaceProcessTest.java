package textComponent.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import textComponent.Edt;
import textComponent.buffer.Buffer;
import textComponent.component.Editor;

class FindReplaceProcessTest {

	@TempDir
	static Path dir;

	/**
	 * "Foo" is at 0, "foo" at 4, "food" at 8, "xfoo" at 13 with its foo at 14, and "foo" at 18, 22
	 * chars in all.
	 */
	private static final String TEXT = "Foo foo food\nxfoo foo.";

	@BeforeAll
	static void traceToTempDir() {
		Edt.traceTo(dir);
	}

	private static Editor editor() {
		Editor ed = new Editor(new Buffer());
		ed.setText(TEXT);
		ed.setCaretPosition(0);
		return ed;
	}

	@Test
	void findDownAndUpHonourCaseWholeWordAndRegex() throws Exception {
		Edt.run(() -> {
			Editor ed = editor();
			FindReplaceProcess p = new FindReplaceProcess(new EditorSearchImp(ed));
			// Without match case, "Foo" at 0 is found, and findNext keeps going down from the
			// selection.
			assertEquals(0, p.find(new FindCondition("foo", true, false, false)));
			assertEquals("Foo", ed.getSelectedText());
			assertEquals(4, p.findNext());
			assertEquals(8, p.findNext());
			ed.setCaretPosition(0);
			// With match case the search starts at 4. Whole words then skip "food" and "xfoo" and
			// stop at 18, and nothing follows going down.
			assertEquals(4, p.find(new FindCondition("foo", true, true, false)));
			assertEquals(18, p.find(new FindCondition("foo", true, true, true)));
			assertEquals(FindReplaceProcess.NOT_FOUND, p.findNext());
			ed.setCaretPosition(0);
			// The regex ignores case here, and "Foo" has no d after it, so the first hit is "food"
			// at 8.
			assertEquals(8, p.find(new FindCondition("fo+d", true, false, false, true, false, -1)));
			ed.setCaretPosition(ed.getText().length());
			// Searching up from the end with whole words and no match case finds 18, then 4, then
			// "Foo" at 0.
			FindCondition up = new FindCondition("foo", false, false, true);
			assertEquals(18, p.find(up));
			assertEquals(4, p.findNext());
			assertEquals(0, p.findNext());
			assertEquals(FindReplaceProcess.NOT_FOUND, p.findNext());
			assertEquals("foo", new EditorSearchImp(ed).getText(4, 3));
		});
	}

	@Test
	void regexIgnoresCaseWhenAskedAndSkipsEmptyMatches() throws Exception {
		Edt.run(() -> {
			Editor ed = editor();
			FindReplaceProcess p = new FindReplaceProcess(new EditorSearchImp(ed));
			assertEquals(0, p.find(new FindCondition("FO+", true, false, false, true, false, -1)));
			assertEquals(4, p.findNext());
			ed.setCaretPosition(0);
			assertEquals(FindReplaceProcess.NOT_FOUND, p.find(new FindCondition("FO+", true, true, false, true, false, -1)));
			ed.setCaretPosition(0);
			// "o*" matches empty at every offset. Those matches are skipped, so the hits are the
			// "oo" runs at 1 and 5, and going up from the end, 19 then 15.
			assertEquals(1, p.find(new FindCondition("o*", true, true, false, true, false, -1)));
			assertEquals(5, p.findNext());
			ed.setCaretPosition(ed.getText().length());
			assertEquals(19, p.find(new FindCondition("o*", false, true, false, true, false, -1)));
			assertEquals(15, p.findNext());
		});
	}

	@Test
	void conditionsMadeWithoutArgumentsCompareAndHash() {
		// Conditions built without arguments must be equal and hash alike; the replace string
		// takes part in equality.
		assertEquals(new ReplaceCondition(), new ReplaceCondition());
		assertEquals(new ReplaceCondition().hashCode(), new ReplaceCondition().hashCode());
		ReplaceCondition withReplace = new ReplaceCondition();
		withReplace.setReplaceString("x");
		assertNotEquals(withReplace, new ReplaceCondition());
	}

	@Test
	void loopSearchWrapsToTheStartUpToTheLoopPort() throws Exception {
		Edt.run(() -> {
			Editor ed = editor();
			FindReplaceProcess p = new FindReplaceProcess(new EditorSearchImp(ed));
			ed.setCaretPosition(10);
			// The loop port is the caret, 10. After 18 the search wraps to the start, finds 4, and
			// stops at 10 instead of returning 18 again.
			p.setLoopPort();
			FindCondition loop = new FindCondition("foo", true, true, true, false, true, 10);
			assertEquals(18, p.find(loop));
			assertEquals(4, p.findNext());
			assertEquals(FindReplaceProcess.NOT_FOUND, p.findNext());
		});
	}

	@Test
	void replaceIsOneUndoStep() throws Exception {
		Edt.run(() -> {
			Editor ed = editor();
			FindReplaceProcess p = new FindReplaceProcess(new EditorSearchImp(ed));
			ReplaceCondition c = new ReplaceCondition("foo", "barbaz", false, true, true, true);
			// The first replace only finds and selects the match at 4. The second replaces that
			// selection and selects the next "foo".
			assertEquals(FindReplaceProcess.FOUND, p.replace(c));
			assertEquals(TEXT, ed.getText());
			assertEquals(FindReplaceProcess.REPLACE | FindReplaceProcess.FOUND, p.replace(c));
			assertEquals("Foo barbaz food\nxfoo foo.", ed.getText());
			assertEquals("foo", ed.getSelectedText());
			assertEquals(2, ed.getLineCount());
			// The replace undoes in one step, and the next undo takes back setText itself.
			ed.undo();
			assertEquals(TEXT, ed.getText());
			ed.undo();
			assertEquals("", ed.getText());
		});
	}

	@Test
	void replaceAllInSelectionLeavesTheRestAloneAndCountsEachReplacement() throws Exception {
		Edt.run(() -> {
			Editor ed = editor();
			FindReplaceProcess p = new FindReplaceProcess(new EditorSearchImp(ed));
			// The selection [4,17) holds foo, food and xfoo. All three are replaced since whole
			// words are off, and "Foo" at 0 stays outside.
			ed.select(4, 17);
			ReplaceCondition c = new ReplaceCondition("foo", "X", true, true, false, false);
			assertEquals(3, p.replaceAll(c));
			assertEquals("Foo X Xd\nxX foo.", ed.getText());
			ed.undo();
			assertEquals(TEXT, ed.getText());
			ed.setCaretPosition(0);
			// Whole words from the caret match "Foo" at 0, "foo" at 4 and "foo" at 18, leaving
			// "food" and "xfoo" alone.
			assertEquals(3, p.replaceAll(new ReplaceCondition("foo", "X", false, true, false, true)));
			assertEquals("X X food\nxfoo X.", ed.getText());
			ed.undo();
			ed.setCaretPosition(0);
			// An empty replacement deletes all five matches in one pass.
			assertEquals(5, p.replaceAll(new ReplaceCondition("foo", "", false, true, false, false)));
			assertEquals("  d\nx .", ed.getText());
			assertFalse(ed.getText().contains("foo"));
		});
	}
}
