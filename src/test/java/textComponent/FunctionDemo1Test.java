package textComponent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.MenuSelectionManager;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import textComponent.component.CommandLineMouseHandler;
import textComponent.component.Editor;

class FunctionDemo1Test {

	/**
	 * Static, so one folder serves the whole class and traceTo runs once.
	 */
	@TempDir
	static Path dir;

	private FunctionDemo1 demo;

	private Editor l1;

	private Editor l2;

	@BeforeAll
	static void traceToTempDir() {
		Edt.traceTo(dir);
		// MouseEvent's class set-up takes the AWT lock: done here, before a window shows, it can't deadlock with the X thread
		MouseEvent.getMouseModifiersText(0);
	}

	@BeforeEach
	void start() throws Exception {
		// The demo is built on the event thread. Editors are collected depth-first, and the first
		// two are taken as l1 and l2.
		Edt.run(() -> {
			demo = new FunctionDemo1();
			List<Editor> editors = new ArrayList<>();
			collect(demo.getContentPane(), editors);
			l1 = editors.get(0);
			l2 = editors.get(1);
		});
	}

	@AfterEach
	void close() throws Exception {
		Edt.run(() -> demo.dispose());
	}

	private static void collect(Container c, List<Editor> editors) {
		for (Component child : c.getComponents()) {
			if (child instanceof Editor) {
				editors.add((Editor) child);
			} else if (child instanceof Container) {
				collect((Container) child, editors);
			}
		}
	}

	private static String resource(String name) throws Exception {
		try (InputStream in = FunctionDemo1.class.getResourceAsStream(name)) {
			// Drops '\r' and trailing whitespace, so the comparison does not depend on the file's
			// line endings or final newline.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\r", "").stripTrailing();
		}
	}

	private void showTab(int index) throws Exception {
		Edt.run(() -> {
			// Assumes the tabbed pane is the first child of the content pane.
			JTabbedPane tabs = (JTabbedPane) demo.getContentPane().getComponent(0);
			tabs.setSelectedIndex(index);
			// validate lays out the newly selected tab, so its editor has a size before tests read
			// getWidth.
			demo.validate();
		});
	}

	private static void rightClick(Editor ed) {
		// Dispatched synchronously on the editor, so the popup is showing when this returns.
		ed.dispatchEvent(new MouseEvent(ed, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON3_DOWN_MASK, 20, 20, 1,
				false, MouseEvent.BUTTON3));
	}

	/** clicks the item of the popup menu that is showing */
	private static void choose(String item) {
		// The popup opened by the right click is the first element of the menu selection path.
		JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
		for (Component c : popup.getComponents()) {
			if (c instanceof JMenuItem && item.equals(((JMenuItem) c).getText())) {
				popup.setVisible(false);
				((JMenuItem) c).doClick();
				return;
			}
		}
		throw new AssertionError("no menu item " + item);
	}

	@Test
	void demoStartsWithBothTextsLoaded() throws Exception {
		Edt.run(() -> {
			assertEquals(resource("123.txt"), l1.getText());
			String init = resource("l2Init.txt");
			assertEquals(init, l2.getText());
			assertFalse(l2.isEditable());
			assertFalse(l1.canUndo());
		});
	}

	@Test
	void clickingTheExample1LinkLoadsThatPage() throws Exception {
		showTab(1);
		Edt.run(() -> {
			int lh = l2.getLineHeight();
			// The number of '\n' before "example1" gives its line.
			int line = l2.getText().substring(0, l2.getText().indexOf("example1")).split("\n", -1).length - 1;
			// Aims at the vertical middle of that line.
			int y = line * lh + lh / 2;
			// Steps 2 px at a time until the cursor turns to a hand, which finds the link without
			// knowing its column.
			for (int x = 0; x < l2.getWidth() && l2.getCursor().getType() != Cursor.HAND_CURSOR; x += 2) {
				l2.dispatchEvent(new MouseEvent(l2, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
			}
			assertEquals(Cursor.HAND_CURSOR, l2.getCursor().getType());
			l2.dispatchEvent(new MouseEvent(l2, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_DOWN_MASK, 10, y, 1,
					false, MouseEvent.BUTTON1));
			assertEquals(resource("l2Example1.txt"), l2.getText());
			assertTrue(l2.isEditable());
		});
	}

	@Test
	void selectAllFromThePerformancePopupHighlightsAllText() throws Exception {
		Edt.run(() -> {
			rightClick(l1);
			choose("全选");
			CommandLineMouseHandler handler = (CommandLineMouseHandler) l1.getMouseHandler();
			assertTrue(handler.hasSelection());
			assertEquals(l1.getText(), handler.getSelectText());
		});
	}

	/** answers each input or file dialog that shows with the value, counting the dialogs */
	private static Timer answerEachDialog(String value, int[] asked) {
		// The timer runs on the event thread. It still fires while a modal dialog blocks the
		// action, because the dialog pumps events. Each showing dialog is counted when it is
		// answered.
		return new Timer(50, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					asked[0]++;
					Component c = ((JDialog) w).getContentPane().getComponent(0);
					if (c instanceof JFileChooser) {
						((JFileChooser) c).setSelectedFile(new File(value));
						((JFileChooser) c).approveSelection();
						continue;
					}
					JOptionPane pane = (JOptionPane) c;
					pane.setInputValue(value);
					// Setting the value closes the option pane's dialog, and the input value
					// becomes the dialog's result.
					pane.setValue(JOptionPane.OK_OPTION);
				}
			}
		});
	}

	@Test
	void collapseByLevelFromThePerformancePopupAsksOnceAndFoldsTheMethods() throws Exception {
		int[] asked = new int[1];
		Timer answer = answerEachDialog("2", asked);
		Edt.run(() -> {
			answer.start();
			rightClick(l1);
			choose("折叠（Level）");
			answer.stop();
			// Exactly one dialog means the level was asked for once and no message followed.
			assertEquals(1, asked[0]);
			// The line numbers depend on the contents of 123.txt.
			assertFalse(l1.getDisMgr().isVisibleLine(13));
			assertTrue(l1.getDisMgr().isVisibleLine(12));
		});
	}

	@Test
	void aLevelThatIsNoNumberIsToldAndFoldsNothing() throws Exception {
		int[] asked = new int[1];
		Timer answer = answerEachDialog("abc", asked);
		Edt.run(() -> {
			answer.start();
			rightClick(l1);
			choose("折叠（Level）");
			answer.stop();
			// The input dialog plus one message dialog about the invalid value.
			assertEquals(2, asked[0]);
			assertTrue(l1.getDisMgr().isVisibleLine(13));
		});
	}

	private static JButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof JButton && text.equals(((JButton) child).getText())) {
				return (JButton) child;
			}
			// Depth-first search; the first matching button wins.
			JButton found = child instanceof Container ? button((Container) child, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	void aFileThatCannotBeReadIsToldAndTheTextStays() throws Exception {
		int[] asked = new int[1];
		Timer answer = answerEachDialog(dir.resolve("missing.txt").toString(), asked);
		Edt.run(() -> {
			String before = l1.getText();
			answer.start();
			button(demo.getContentPane(), "选择文件").doClick();
			answer.stop();
			// The file chooser plus one message dialog about the unreadable file.
			assertEquals(2, asked[0]);
			assertEquals(before, l1.getText());
		});
	}

	@Test
	void findFromTheFunctionPopupHighlightsEachHit() throws Exception {
		showTab(1);
		Timer answer = answerEachDialog("example", new int[1]);
		Edt.run(() -> {
			l2.setCaretPosition(0);
			answer.start();
			rightClick(l2);
			choose("查找");
			answer.stop();
			String text = l2.getText();
			int first = text.indexOf("example");
			int second = text.indexOf("example", first + 1);
			assertEquals(2, l2.getHighlightManager().getHighlightCount());
			assertEquals(first, l2.getHighlightManager().getHighlightForIndex(0).getStt());
			// "example" has 7 chars, and end is exclusive.
			assertEquals(second + 7, l2.getHighlightManager().getHighlightForIndex(1).getEnd());
			assertEquals("findStyle", l2.getHighlightManager().getHighlightForIndex(1).getStyleName());
		});
	}
}
