/*
 * Sends mouse events to an editor and its gutters through dispatchEvent. It checks hyperlink
 * events over underlined text from a custom render, drag selection and copying with
 * CommandLineMouseHandler, and fold tips in both a MarkComponent and a FoldComponent shown in a
 * real window. The fold tip test needs a display, because it opens a JFrame and waits on timed tip
 * pop-ups.
 */
package textComponent.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import textComponent.Edt;
import textComponent.buffer.Buffer;
import textComponent.buffer.DefaultMarkManager;
import textComponent.event.HyperlinkEvent;
import textComponent.painter.CharacterStyle;
import textComponent.painter.KeyWord;
import textComponent.util.KeyWordSet;

class MouseHandlersTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void traceToTempDir() {
		Edt.traceTo(dir);
	}

	private static Editor sized(Editor ed) {
		ed.setSize(300, 100);
		return ed;
	}

	private static void mouse(Component c, int id, int x, int y, int modifiers) {
		// Button 1 is reported only when modifiers are given. dispatchEvent runs the handlers
		// before it returns.
		c.dispatchEvent(new MouseEvent(c, id, 0, modifiers, x, y, 1, false,
				modifiers == 0 ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1));
	}

	@Test
	void hyperlinkEventsFollowTheMouseOverUnderlinedWords() throws Exception {
		Editor[] ed = new Editor[1];
		List<String> events = new ArrayList<>();
		Edt.run(() -> {
			ed[0] = sized(new Editor(new Buffer()));
			ed[0].setText("linklink plain");
			KeyWordSet set = new KeyWordSet();
			CharacterStyle underline = new CharacterStyle(null, true, null, null);
			// The render underlines chars 0 to 3 of every line. It reuses one set, cleared on each
			// call.
			ed[0].setRender((seg, line) -> {
				set.clear();
				set.add(new KeyWord(0, 4, underline));
				return set;
			});
			ed[0].addHyperlinkListener(e -> events.add(e.getEventType() + e.getUrl()));
		});
		Edt.run(() -> {
			int y = ed[0].getLineHeight() / 2;
			// The first move enters the link, and the second move stays on the same word, so no
			// second ENTERED is sent. The event's URL is the underlined text, "link".
			mouse(ed[0], MouseEvent.MOUSE_MOVED, 2, y, 0);
			mouse(ed[0], MouseEvent.MOUSE_MOVED, 3, y, 0);
			mouse(ed[0], MouseEvent.MOUSE_CLICKED, 3, y, InputEvent.BUTTON1_DOWN_MASK);
			// At x 280, past the end of the text, the pointer leaves the link. A click there sends
			// nothing.
			mouse(ed[0], MouseEvent.MOUSE_MOVED, 280, y, 0);
			mouse(ed[0], MouseEvent.MOUSE_CLICKED, 280, y, InputEvent.BUTTON1_DOWN_MASK);
			assertEquals(List.of(HyperlinkEvent.ENTERED + "link", HyperlinkEvent.ACTIVATED + "link",
					HyperlinkEvent.EXITED + "link"), events);
		});
	}

	@Test
	void commandLineHandlerDragHighlightsAndCopiesTheHighlight() throws Exception {
		Editor[] ed = new Editor[1];
		Edt.run(() -> {
			ed[0] = sized(new Editor(new Buffer()));
			ed[0].setText("first line\nsecond line");
			ed[0].setMouseHandler(new CommandLineMouseHandler(ed[0]));
		});
		Edt.run(() -> {
			CommandLineMouseHandler h = (CommandLineMouseHandler) ed[0].getMouseHandler();
			assertFalse(h.hasSelection());
			assertNull(h.getSelectText());
			int lh = ed[0].getLineHeight();
			mouse(ed[0], MouseEvent.MOUSE_PRESSED, 0, lh / 2, InputEvent.BUTTON1_DOWN_MASK);
			mouse(ed[0], MouseEvent.MOUSE_DRAGGED, 290, lh + lh / 2, InputEvent.BUTTON1_DOWN_MASK);
			mouse(ed[0], MouseEvent.MOUSE_RELEASED, 290, lh + lh / 2, InputEvent.BUTTON1_DOWN_MASK);
			assertTrue(h.hasSelection());
			assertEquals("first line\nsecond line", h.getSelectText());
			// copy puts the selection on the system clipboard as plain text.
			h.copy();
			assertEquals("first line\nsecond line",
					Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
			// A new press clears the earlier selection.
			mouse(ed[0], MouseEvent.MOUSE_PRESSED, 5, lh / 2, InputEvent.BUTTON1_DOWN_MASK);
			assertFalse(h.hasSelection());
		});
	}

	/** counts the editors showing in any window other than the main one: the fold tips */
	private static int tips(Container c, Editor main) {
		// Fold tips are counted as editors other than main that are showing.
		int n = c instanceof Editor && c != main && c.isShowing() ? 1 : 0;
		for (Component child : c.getComponents()) {
			n += child instanceof Container ? tips((Container) child, main) : 0;
		}
		return n;
	}

	private static int tips(Editor main) {
		int n = 0;
		// getWindows also returns hidden and disposed windows, which the isShowing check skips.
		for (Window w : Window.getWindows()) {
			n += tips(w, main);
		}
		return n;
	}

	@Test
	void foldTipHidesWhenThePointerMovesToAnOpenFoldOrTheFoldIsOpened() throws Exception {
		// The same steps run once with a FoldComponent gutter (kind 0) and once with a
		// MarkComponent whose fold range and tips are on (kind 1).
		for (int kind = 0; kind < 2; kind++) {
			boolean markGutter = kind == 1;
			Editor[] ed = new Editor[1];
			JComponent[] gutter = new JComponent[1];
			JFrame[] frame = new JFrame[1];
			Edt.run(() -> {
				ed[0] = new Editor(new Buffer());
				ed[0].setText("a {\n b\n}\nc {\n d\n}\ne");
				if (markGutter) {
					MarkComponent mc = new MarkComponent(new DefaultMarkManager(ed[0]), ed[0]);
					mc.setFoldRangeEnable(true);
					mc.setFoldTipEnable(true);
					gutter[0] = mc;
				} else {
					gutter[0] = new FoldComponent(ed[0]);
				}
				frame[0] = new JFrame();
				frame[0].add(gutter[0], BorderLayout.WEST);
				frame[0].add(ed[0]);
				frame[0].setSize(300, 200);
				frame[0].setVisible(true);
				// Only the first fold is collapsed. On screen, row 0 is that closed fold and row 1
				// is the still open fold at "c {".
				ed[0].getDisMgr().collapseFold(0);
			});
			// y0 falls in screen row 0 and y1 in screen row 1.
			int y0 = 2;
			int y1 = ed[0].getLineHeight() + 2;
			try {
				Edt.run(() -> mouse(gutter[0], MouseEvent.MOUSE_MOVED, 5, y0, 0));
				// Waits long enough for the delayed tip to appear.
				Thread.sleep(800);
				Edt.run(() -> {
					assertEquals(1, tips(ed[0]), "tip over the closed fold");
					mouse(gutter[0], MouseEvent.MOUSE_MOVED, 5, y1, 0);
					// Moving onto an open fold hides the tip at once, without waiting.
					assertEquals(0, tips(ed[0]), "tip after moving to the open fold");
					mouse(gutter[0], MouseEvent.MOUSE_MOVED, 5, y0, 0);
				});
				Thread.sleep(800);
				Edt.run(() -> {
					assertEquals(1, tips(ed[0]));
					// Pressing on the closed fold's row opens it, which also hides the tip.
					mouse(gutter[0], MouseEvent.MOUSE_PRESSED, 5, y0, InputEvent.BUTTON1_DOWN_MASK);
					assertTrue(ed[0].getDisMgr().isVisibleLine(1));
					assertEquals(0, tips(ed[0]), "tip after opening the fold");
				});
			} finally {
				// The frame is disposed even when a check fails, so the next pass and other tests
				// start with no stray window.
				Edt.run(() -> frame[0].dispose());
			}
		}
	}
}
