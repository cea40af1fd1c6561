/*
 * Runs Editor, ScrollPane and MarkComponent on the event thread through Edt.run. Input is sent
 * straight into processKeyEvent as synthetic key events. The checks cover typing and undo keys,
 * selection, bad offsets, file load and save, folding, painting, gutter width and repaint,
 * highlights, line marks, bookmarks and scrolling. Tests that build components in one Edt.run and
 * check them in a later one let anything the first call queued on the event thread run before the
 * checks.
 */
package textComponent.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.RepaintManager;
import javax.swing.text.BadLocationException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import textComponent.Edt;
import textComponent.bean.Highlight;
import textComponent.buffer.Buffer;
import textComponent.buffer.DefaultMarkManager;
import textComponent.buffer.DisaplayManager;
import textComponent.buffer.HighlightManager;
import textComponent.buffer.MarkInfo;
import textComponent.event.FoldChangeEvent;
import textComponent.event.FoldChangeListener;

class EditorTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void traceToTempDir() {
		Edt.traceTo(dir);
	}

	static void onEdt(Edt.Work work) throws Exception {
		Edt.run(work);
	}

	/**
	 * Typed events need VK_UNDEFINED and carry the char, so '\n' types a line break.
	 */
	static void type(Editor ed, String text) {
		for (char ch : text.toCharArray()) {
			ed.processKeyEvent(new KeyEvent(ed, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ch));
		}
	}

	/**
	 * Sends a pressed and released pair with no char, as a real key stroke would.
	 */
	static void press(Editor ed, int code, int modifiers) {
		ed.processKeyEvent(new KeyEvent(ed, KeyEvent.KEY_PRESSED, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED));
		ed.processKeyEvent(new KeyEvent(ed, KeyEvent.KEY_RELEASED, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED));
	}

	@Test
	void typingBackspaceAndUndoThroughKeyHandler() throws Exception {
		onEdt(() -> {
			Editor ed = new Editor(new Buffer());
			type(ed, "ab\ncd");
			assertEquals("ab\ncd", ed.getText());
			assertEquals(2, ed.getLineCount());
			assertEquals(5, ed.getCaretPosition());
			// Backspace removes 'd', Left puts the caret before 'c', and "X" lands at 3. Each
			// Ctrl+Z then undoes one of the two edits, and the second restores the caret to 5.
			press(ed, KeyEvent.VK_BACK_SPACE, 0);
			press(ed, KeyEvent.VK_LEFT, 0);
			type(ed, "X");
			assertEquals("ab\nXc", ed.getText());
			press(ed, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
			assertEquals("ab\nc", ed.getText());
			press(ed, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
			assertEquals("ab\ncd", ed.getText());
			assertEquals(5, ed.getCaretPosition());
		});
	}

	@Test
	void selectionIsReplacedByTypingAndFollowsWordAndLineClicks() throws Exception {
		onEdt(() -> {
			Editor ed = new Editor(new Buffer());
			ed.setText("hello world\nlast");
			ed.select(6, 11);
			assertEquals("world", ed.getSelectedText());
			type(ed, "X");
			assertEquals("hello X\nlast", ed.getText());
			assertNull(ed.getSelectedText());
			ed.setCaretPosition(2);
			// A double-click at caret 2 selects the word there. A triple-click selects the whole
			// line with its newline, but the last line has no newline to include.
			ed.doubleClickSelection();
			assertEquals("hello", ed.getSelectedText());
			ed.threeClickSelection();
			assertEquals("hello X\n", ed.getSelectedText());
			ed.setCaretPosition(10);
			ed.threeClickSelection();
			assertEquals("last", ed.getSelectedText());
			// Shift+Left pulls the selection's end back by one char.
			press(ed, KeyEvent.VK_LEFT, InputEvent.SHIFT_DOWN_MASK);
			assertEquals("las", ed.getSelectedText());
			ed.selectAll();
			assertEquals(ed.getText(), ed.getSelectedText());
			// The out-of-range start leaves the caret at the text end with no selection.
			ed.select(99, 2);
			assertEquals(ed.getText().length(), ed.getCaretPosition());
			assertNull(ed.getSelectedText());
		});
	}

	@Test
	void badLinesAndOffsetsThrowBadLocation() throws Exception {
		onEdt(() -> {
			Editor ed = new Editor(new Buffer());
			ed.setText("ab\ncd");
			assertEquals(1, ed.getLineOfOffset(5));
			assertEquals(3, ed.getLineStartOffset(1));
			assertEquals(6, ed.getLineEndOffset(1));
			assertThrows(BadLocationException.class, () -> ed.getLineOfOffset(6));
			assertThrows(BadLocationException.class, () -> ed.getLineOfOffset(-1));
			assertThrows(BadLocationException.class, () -> ed.getLineStartOffset(2));
			assertThrows(BadLocationException.class, () -> ed.getLineEndOffset(-1));
			assertThrows(BadLocationException.class, () -> ed.getText(4, 2));
			// remove rejects a bad range with IllegalArgumentException rather than
			// BadLocationException.
			assertThrows(IllegalArgumentException.class, () -> ed.remove(4, 2));
		});
	}

	/**
	 * The text is lines rows of "line i" plus a trailing empty line. setSize and doLayout give the
	 * editor a real size without a window.
	 */
	static ScrollPane paneWithLines(int lines) {
		Editor ed = new Editor(new Buffer());
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lines; i++) {
			sb.append("line ").append(i).append('\n');
		}
		ed.setText(sb.toString());
		ScrollPane pane = new ScrollPane(ed);
		pane.setSize(300, 200);
		pane.doLayout();
		return pane;
	}

	@Test
	void loadFileUnifiesLineEndsAndSaveFileWritesThemBack() throws Exception {
		Path in = dir.resolve("in.txt");
		Path out = dir.resolve("out.txt");
		// Mixes CR, LF and CRLF line ends in one file.
		Files.write(in, "a\rb\nc\r\nd\n".getBytes(StandardCharsets.UTF_8));
		// A one-element array carries the pane out of the lambda, which can only capture
		// effectively final locals.
		ScrollPane[] pane = new ScrollPane[1];
		onEdt(() -> {
			pane[0] = paneWithLines(40);
			// Index 0 is the editor, because the ScrollPane constructor adds it first.
			Editor ed = (Editor) pane[0].getComponent(0);
			pane[0].addMarkComponent(new MarkComponent(new DefaultMarkManager(ed), ed));
			pane[0].getMarkComponent().setLineNumberEnable(true);
		});
		onEdt(() -> {
			Editor ed = (Editor) pane[0].getComponent(0);
			// The caret is moved to the end first, to show that loading puts it back at 0.
			ed.setCaretPosition(ed.getText().length());
			ed.loadFile(in.toString(), null);
			assertEquals("a\nb\nc\nd\n", ed.getText());
			assertEquals(5, ed.getLineCount());
			assertEquals("c", ed.getLineText(2));
			assertEquals(0, ed.getCaretPosition());
			// Five lines are counted, including the empty one after the last newline.
			assertEquals(5, ed.getScreenLineCount());
			ed.saveFile(out.toString(), "UTF-8");
			assertThrows(IllegalArgumentException.class, () -> ed.saveFile(out.toString(), "no-such-charset"));
			ed.clearContents();
			assertEquals("", ed.getText());
			assertEquals(1, ed.getLineCount());
		});
		String sep = System.lineSeparator();
		// Each line is written back followed by the platform line separator.
		assertEquals("a" + sep + "b" + sep + "c" + sep + "d" + sep, Files.readString(out));
	}

	@Test
	void collapseAndExpandHideLinesAndFireFoldEvents() throws Exception {
		onEdt(() -> {
			Editor ed = new Editor(new Buffer());
			ed.setText("a {\n b\n c\n}\nz");
			List<String> events = new ArrayList<>();
			ed.addFoldChangeListener(new FoldChangeListener() {
				public void foldChanged(FoldChangeEvent e) {
					events.add(e.getType() + ":" + e.getStart() + "-" + e.getEnd());
				}

				public void foldStructureChanged() {
					events.add("structure");
				}
			});
			DisaplayManager dm = ed.getDisMgr();
			ed.setCaretPosition(6);
			dm.collapseFold(0);
			assertFalse(dm.isVisibleLine(1));
			assertFalse(dm.isVisibleLine(3));
			assertTrue(dm.isVisibleLine(4));
			assertEquals(2, ed.getScreenLineCount());
			// Collapsing moves the caret from the hidden line onto the fold's first line.
			assertEquals(0, ed.getCaretLine());
			assertEquals(4, dm.getNextVisibleLine(0));
			dm.expandFold(0);
			assertTrue(dm.isVisibleLine(2));
			assertEquals(5, ed.getScreenLineCount());
			dm.collapseFolds(1);
			assertEquals(2, ed.getScreenLineCount());
			ed.setCaretPosition(5);
			assertTrue(dm.isVisibleLine(1));
			assertEquals(List.of("0:1-3", "1:1-3", "structure", "1:1-3"), events);
		});
	}

	/**
	 * Paints offscreen into an image the size of the component, with the clip set to all of it.
	 */
	private static BufferedImage paint(JComponent c) {
		BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setClip(0, 0, c.getWidth(), c.getHeight());
		c.paint(g);
		g.dispose();
		return img;
	}

	@Test
	void foldIconOfACollapsedLineIsPaintedOnThatLineInASmallFont() throws Exception {
		Editor[] small = new Editor[1];
		onEdt(() -> {
			small[0] = new Editor(new Buffer());
			// A 4-point font keeps the line height small enough for a line-by-line pixel scan.
			small[0].setFont(new Font(Font.DIALOG, Font.PLAIN, 4));
			small[0].setText("\nb {\n c\n}\nz");
			small[0].setSize(200, 100);
		});
		onEdt(() -> {
			Editor ed = small[0];
			ed.getDisMgr().collapseFold(1);
			int lh = ed.getLineHeight();
			assertTrue(lh <= 10, "line height " + lh);
			BufferedImage img = paint(ed);
			int lineOne = 0;
			for (int x = 0; x < 200; x++) {
				for (int y = 0; y < lh; y++) {
					assertEquals(ed.getBackground().getRGB(), img.getRGB(x, y), "empty line 0 at " + x + "," + y);
					lineOne += img.getRGB(x, lh + y) != ed.getBackground().getRGB() ? 1 : 0;
				}
			}
			assertTrue(lineOne > 0);
		});
	}

	@Test
	void gutterFitsTheFourDigitNumberAndRepaintsForANewMarkManager() throws Exception {
		ScrollPane[] pane = new ScrollPane[1];
		MarkComponent[] mc = new MarkComponent[1];
		onEdt(() -> {
			pane[0] = paneWithLines(999);
			Editor ed = (Editor) pane[0].getComponent(0);
			mc[0] = new MarkComponent(new DefaultMarkManager(ed), ed);
			pane[0].addMarkComponent(mc[0]);
			mc[0].setLineNumberEnable(true);
		});
		onEdt(() -> {
			Editor ed = (Editor) pane[0].getComponent(0);
			ed.moveToTxtEnd(false);
			// 999 text lines plus the trailing empty one end at index 999.
			assertEquals(999, ed.getCache().getLastPhyLine());
			mc[0].setSize(100, ed.getHeight());
			paint(mc[0]);
			// With 1000 lines, the gutter is the width of "1000" plus 5 px.
			assertEquals(mc[0].getFontMetrics(mc[0].getFont()).stringWidth("1000") + 5, mc[0].getPreferredSize().width);

			DefaultMarkManager next = new DefaultMarkManager(ed);
			mc[0].setMarkManager(next);
			mc[0].setMarkEnable(true);
			List<Object> dirty = new ArrayList<>();
			// This manager records which components ask for a repaint. The finally block below
			// always puts a default manager back.
			RepaintManager.setCurrentManager(new RepaintManager() {
				public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
					dirty.add(c);
				}
			});
			try {
				next.addMark(new MarkInfo(998, DefaultMarkManager.ERRORMARK), true);
			} finally {
				RepaintManager.setCurrentManager(null);
			}
			// A mark added to the new manager repaints the gutter, which shows the gutter now
			// listens to that manager.
			assertTrue(dirty.contains(mc[0]));
		});
	}

	@Test
	void highlightsMoveWithEditsAndAreDroppedWhenEmptied() throws Exception {
		onEdt(() -> {
			Editor ed = new Editor(new Buffer());
			ed.setText("0123456789");
			HighlightManager hm = ed.getHighlightManager();
			hm.addHighlight(new Highlight(2, 5));
			hm.addHighlight(new Highlight(7, 9));
			// Starting from [2,5) and [7,9), inserting "ab" at 0 gives [4,7) and [9,11). The "X"
			// at 5 falls inside the first range and stretches it to [4,8), while it shifts the
			// second to [10,12).
			ed.insert(0, "ab");
			ed.insert(5, "X");
			assertEquals(4, hm.getHighlightForIndex(0).getStt());
			assertEquals(8, hm.getHighlightForIndex(0).getEnd());
			assertEquals(10, hm.getHighlightForIndex(1).getStt());
			// Removing [3,6) pulls the first start into the gap (4 to 3) and its end back (8 to
			// 5), and moves the second to [7,9).
			ed.remove(3, 3);
			assertEquals(3, hm.getHighlightForIndex(0).getStt());
			assertEquals(5, hm.getHighlightForIndex(0).getEnd());
			// Removing [2,6) collapses the first range to [2,2), so it is dropped. The second
			// becomes [3,5).
			ed.remove(2, 4);
			assertEquals(1, hm.getHighlightCount());
			assertEquals(3, hm.getHighlightForIndex(0).getStt());
			// An end past the text length is rejected.
			assertThrows(IllegalArgumentException.class, () -> hm.addHighlight(new Highlight(0, 99)));
		});
	}

	private static boolean hasMark(DefaultMarkManager mgr, int line, short type) {
		return mgr.isMarkExist(new MarkInfo(line, type));
	}

	@Test
	void marksOfEveryKindFollowInsertedAndRemovedLines() throws Exception {
		onEdt(() -> {
			Editor ed = new Editor(new Buffer());
			DefaultMarkManager mgr = new DefaultMarkManager(ed);
			ed.setText("l0\nl1\nl2\nl3\nl4\nl5");
			short[] types = { DefaultMarkManager.ERRORMARK, DefaultMarkManager.CHECK_ERRORMARK,
					DefaultMarkManager.CHECK_WARNINGMARK, DefaultMarkManager.WAIT_RUNNINGMARK,
					DefaultMarkManager.BREAKPOINTMARK };
			for (short type : types) {
				mgr.addMark(new MarkInfo(3, type), true);
			}
			ed.insert(0, "x\ny\n");
			for (short type : types) {
				assertTrue(hasMark(mgr, 5, type), "inserted, type " + type);
				assertFalse(hasMark(mgr, 3, type));
			}
			ed.remove(0, 4);
			ed.remove(ed.getLineStartOffset(1), 6);
			for (short type : types) {
				assertTrue(hasMark(mgr, 1, type), "removed, type " + type);
			}
			// This removes "l3\n", the marked line itself, so its marks go with it.
			ed.remove(ed.getLineStartOffset(1), 3);
			for (short type : types) {
				assertFalse(hasMark(mgr, 1, type), "line removed, type " + type);
				mgr.addMark(new MarkInfo(0, type), true);
			}
			mgr.clearAllMarks();
			for (short type : types) {
				assertFalse(hasMark(mgr, 0, type), "cleared, type " + type);
			}
		});
	}

	@Test
	void bookmarkSetWithCtrlDigitAndJumpedToWithAltDigit() throws Exception {
		onEdt(() -> {
			Editor ed = new Editor(new Buffer());
			DefaultMarkManager mgr = new DefaultMarkManager(ed);
			ed.setText("a\nb\nc\nd");
			ed.setCaretPosition(4);
			press(ed, KeyEvent.VK_1, InputEvent.CTRL_DOWN_MASK);
			assertEquals(2, mgr.getBookMarkLine(DefaultMarkManager.BOOKMARK1));
			ed.insert(0, "new\n");
			assertEquals(3, mgr.getBookMarkLine(DefaultMarkManager.BOOKMARK1));
			ed.setCaretPosition(0);
			press(ed, KeyEvent.VK_1, InputEvent.ALT_DOWN_MASK);
			assertEquals(3, ed.getCaretLine());
			// Pressing Ctrl+1 on the line that already holds bookmark 1 clears it, so the lookup
			// gives -1.
			press(ed, KeyEvent.VK_1, InputEvent.CTRL_DOWN_MASK);
			assertEquals(-1, mgr.getBookMarkLine(DefaultMarkManager.BOOKMARK1));
		});
	}

	@Test
	void scrollBarMovesTheEditorsFirstLine() throws Exception {
		ScrollPane[] pane = new ScrollPane[1];
		onEdt(() -> pane[0] = paneWithLines(60));
		onEdt(() -> {
			JScrollBar bar = null;
			// The vertical bar is found by its orientation rather than by a child index.
			for (int i = 0; i < pane[0].getComponentCount(); i++) {
				if (pane[0].getComponent(i) instanceof JScrollBar
						&& ((JScrollBar) pane[0].getComponent(i)).getOrientation() == JScrollBar.VERTICAL) {
					bar = (JScrollBar) pane[0].getComponent(i);
				}
			}
			Editor ed = (Editor) pane[0].getComponent(0);
			assertEquals(ed.getTextHeight(), bar.getMaximum());
			bar.setValue(ed.getLineHeight() * 10);
			assertEquals(10, ed.getFirstPhyLine());
		});
	}
}
