/*
 * Keeps per-line marks for an editor's buffer. Error, check-error, check-warning and wait-running
 * marks each live in their own QuickAccessMarkCollection, breakpoints and the ten bookmarks share
 * one TimeOrderCollection, and the single execute line is held as a plain int. The constructor
 * takes the buffer from the editor, builds every collection sized to the buffer's current line
 * count, and then registers listeners. Line insertions and pending removals are forwarded to each
 * collection, followed by a notification. Adds and removes are routed to the collection chosen by
 * mark type, and range queries merge the results of all collections.
 */
package textComponent.buffer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import textComponent.component.BookMarkKeyHandler;
import textComponent.component.Editor;
import textComponent.event.BufferListener;
import textComponent.log.DebugTracer;

public class DefaultMarkManager extends MarkManager {

	/**
	 * Each mark type is a distinct single bit of a short.
	 */
	public static final short ERRORMARK = 0x0001;

	public static final short BREAKPOINTMARK = 0x0002;

	public static final short BOOKMARK0 = 0x0004;

	public static final short BOOKMARK1 = 0x0008;

	public static final short BOOKMARK2 = 0x0010;

	public static final short BOOKMARK3 = 0x0020;

	public static final short BOOKMARK4 = 0x0040;

	public static final short BOOKMARK5 = 0x0080;

	public static final short BOOKMARK6 = 0x0100;

	public static final short BOOKMARK7 = 0x0200;

	public static final short BOOKMARK8 = 0x0400;

	public static final short BOOKMARK9 = 0x0800;

	public static final short EXCUTEMARK = 0x1000;

	public static final short CHECK_ERRORMARK = 0x2000;

	public static final short CHECK_WARNINGMARK = 0x4000;

	/**
	 * The cast is needed because 0x8000 exceeds Short.MAX_VALUE, so this constant holds the
	 * negative value -32768.
	 */
	public static final short WAIT_RUNNINGMARK = (short) 0x8000;

	/**
	 * Each icon field starts null and is filled on first request in getIconFromType, then reused.
	 */
	private Icon error_icon;

	private Icon bookmark0_icon;

	private Icon bookmark1_icon;

	private Icon bookmark2_icon;

	private Icon bookmark3_icon;

	private Icon bookmark4_icon;

	private Icon bookmark5_icon;

	private Icon bookmark6_icon;

	private Icon bookmark7_icon;

	private Icon bookmark8_icon;

	private Icon bookmark9_icon;

	private Icon breakpoint_icon;

	private Icon excute_icon;

	private Icon check_error_icon;

	private Icon check_warning_icon;

	private Icon wait_running_icon;

	/**
	 * -1 means no execute mark. This line is kept outside every collection, so
	 * getMarkCollectionFromType returns null for EXCUTEMARK.
	 */
	private int excuteLine = -1;

	private QuickAccessMarkCollection quickAccessMCollection;

	private QuickAccessMarkCollection checkWarningMcollection = null;

	private QuickAccessMarkCollection checkErrorMcollection = null;

	private QuickAccessMarkCollection waitRunningMcollection = null;

	/**
	 * One collection holds BREAKPOINTMARK and all ten bookmark types, so counts and clears on it
	 * are passed the type to act on.
	 */
	private TimeOrderCollection timeOrderCollection;

	private Buffer buffer;

	private Editor editor;

	/**
	 * The buffer must be read before installMarkCollection, which sizes the collections from its
	 * line count. Listeners are installed last so that no event reaches a handler while the
	 * collection fields are still null.
	 */
	public DefaultMarkManager(Editor editor) {

		this.editor = editor;
		buffer = editor.getBuffer();
		installMarkCollection();
		installListeners();
	}

	private void installListeners() {
		buffer.addBufferListener(new BufferChangeHandler());
		// "caretLine" is forwarded with both old and new lines, and "vOffset" with only its new
		// value. Both casts require the event values to be Integer.
		editor.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals("caretLine")) {
					int oldLine = ((Integer) evt.getOldValue()).intValue();
					int newLine = ((Integer) evt.getNewValue()).intValue();
					fireCaretLineChanged(oldLine, newLine);
				} else if (evt.getPropertyName().equals("vOffset")) {
					fireViewPortAdjust(((Integer) evt.getNewValue())
							.intValue());
				}
			}
		});
		// The key handler is given this manager.
		editor.addKeyListener(new BookMarkKeyHandler(this));
	}

	/**
	 * Each quick-access collection is sized to the line count at construction time and told the
	 * single type it stores.
	 */
	private void installMarkCollection() {
		quickAccessMCollection = new QuickAccessMarkCollection(buffer
				.getLineCount(),
				DefaultMarkManager.ERRORMARK);
		waitRunningMcollection = new QuickAccessMarkCollection(buffer
				.getLineCount(),
				DefaultMarkManager.WAIT_RUNNINGMARK);
		timeOrderCollection = new TimeOrderCollection();
		checkWarningMcollection = new QuickAccessMarkCollection(buffer
				.getLineCount(),
				DefaultMarkManager.CHECK_WARNINGMARK);
		checkErrorMcollection = new QuickAccessMarkCollection(buffer
				.getLineCount(),
				DefaultMarkManager.CHECK_ERRORMARK);

	}

	private final class BufferChangeHandler implements BufferListener {
		public void contentInserted(int startLine, int startOffset,
				int lineCount, int length) {
			// An insertion within one line (lineCount 0) moves no line numbers, so no collection
			// is touched and no event fires.
			if (lineCount > 0) {
				quickAccessMCollection
						.contentInserted(startLine, lineCount);

				waitRunningMcollection.contentInserted(startLine,
						lineCount);
				checkErrorMcollection.contentInserted(startLine, lineCount);
				checkWarningMcollection.contentInserted(startLine, lineCount);
				timeOrderCollection.contentInserted(startLine, lineCount);
				fireMarkCollectionInserted(startLine);
			}
		}

		/**
		 * Left empty; the removal bookkeeping happens in preContentRemoved, where isLineDel
		 * queries the buffer's line offsets.
		 */
		public void contentRemoved(int startLine, int startOffset, int lineCount,
				int length) {
		}

		public void preContentRemoved(int startLine, int startOffset,
				int lineCount, int length) {

			if (lineCount == 0 && isLineDel(startLine, startOffset, length)) {
				// whole single line removed: both head and tail are empty
				short mode = MarkCollection.FIRST_REMOVE | MarkCollection.LAST_REMOVE;
				timeOrderCollection.contentRemoved(startLine, lineCount,
						mode);
				quickAccessMCollection.contentRemoved(startLine, lineCount,
						mode);
				checkErrorMcollection.contentRemoved(startLine, lineCount, mode);
				checkWarningMcollection.contentRemoved(startLine, lineCount, mode);
				waitRunningMcollection.contentRemoved(startLine, lineCount, mode);

				fireMarkCollectionRemoved(startLine);
			} else if (lineCount > 0) {

				// bit 1: first line fully removed, bit 2: last line fully removed
				short mode = isLineDel(startLine, startOffset, length) ? MarkCollection.FIRST_REMOVE
						: 0;
				mode |= isLineDel(startLine + lineCount, startOffset, length) ? MarkCollection.LAST_REMOVE
						: 0;

				// The same mode is handed to all five collections, so their line bookkeeping stays
				// in step.
				timeOrderCollection.contentRemoved(startLine, lineCount,
						mode);
				quickAccessMCollection.contentRemoved(startLine,
						lineCount, mode);
				checkErrorMcollection.contentRemoved(startLine, lineCount, mode);
				checkWarningMcollection.contentRemoved(startLine, lineCount, mode);
				waitRunningMcollection.contentRemoved(startLine, lineCount, mode);
				fireMarkCollectionRemoved(startLine);
			}
		}

	}

	/**
	 * Returns true when the line's start through its end offset minus one lies within [offset,
	 * offset+len]. For example, if the line spans 10..19 (getLineEndOffset 20), offset 10 with len
	 * 9 gives 19<=19, which is true. Offset 10 with len 8 gives 19<=18, which is false.
	 */
	private boolean isLineDel(int line, int offset, int len) {
		int stt = buffer.getLineStartOffset(line);
		int end = buffer.getLineEndOffset(line) - 1;
		if (stt >= offset && end <= offset + len) {
			return true;
		}
		return false;
	}

	public int getMarkCollectionCount() {
		return 2;
	}

	/**
	 * @brief get specified type mark collection
	 * @param type
	 *            -mark type
	 * @return -specified mark collection
	 */
	public MarkCollection getMarkCollectionFromType(short type) {
		// EXCUTEMARK and any unknown type fall through with null. getMarkCount, isMarkExist and
		// clearMarks check for null. removeMark instead relies on validation and on excluding
		// EXCUTEMARK.
		MarkCollection mc = null;
		switch (type) {
		case ERRORMARK:
			mc = quickAccessMCollection;
			break;
		case CHECK_ERRORMARK:
			mc = checkErrorMcollection;
			break;
		case CHECK_WARNINGMARK:
			mc = checkWarningMcollection;
			break;
		case WAIT_RUNNINGMARK:
			mc = waitRunningMcollection;
			break;
		case BREAKPOINTMARK:
		case BOOKMARK0:
		case BOOKMARK1:
		case BOOKMARK2:
		case BOOKMARK3:
		case BOOKMARK4:
		case BOOKMARK5:
		case BOOKMARK6:
		case BOOKMARK7:
		case BOOKMARK8:
		case BOOKMARK9:
			mc = timeOrderCollection;
			break;
		}
		return mc;
	}

	/**
	 * @brief get specified type icon
	 * @param type
	 * -specified type
	 * @return -icon
	 */
	public Icon getIconFromType(short type) {
		// Images are loaded with DefaultMarkManager.class.getResource, so the paths resolve
		// relative to this class's package. An unknown type returns null.
		switch (type) {
		case ERRORMARK:
			if (error_icon == null) {
				error_icon = new ImageIcon(DefaultMarkManager.class
						.getResource("image/error.gif"));
			}
			return error_icon;
		case BREAKPOINTMARK:
			if (breakpoint_icon == null) {
				breakpoint_icon = new ImageIcon(DefaultMarkManager.class
						.getResource("image/breakpoint.gif"));
			}
			return breakpoint_icon;
		case EXCUTEMARK:
			if (excute_icon == null) {
				excute_icon = new ImageIcon(DefaultMarkManager.class
						.getResource("image/currentLine.gif"));
			}
			return excute_icon;
		case BOOKMARK0:
			if (bookmark0_icon == null) {
				bookmark0_icon = new ImageIcon(DefaultMarkManager.class
						.getResource("image/zero.gif"));
			}
			return bookmark0_icon;
		case BOOKMARK1:
			if (bookmark1_icon == null) {
				bookmark1_icon = new ImageIcon(DefaultMarkManager.class
						.getResource("image/one.gif"));
			}
			return bookmark1_icon;
		case BOOKMARK2:
			if (bookmark2_icon == null) {
				bookmark2_icon = new ImageIcon(DefaultMarkManager.class
						.getResource("image/tow.gif"));
			}
			return bookmark2_icon;
		case BOOKMARK3:
			if (bookmark3_icon == null) {
				bookmark3_icon = new ImageIcon(DefaultMarkManager.class
						.getResource("image/three.gif"));
			}
			return bookmark3_icon;
		case BOOKMARK4:
			if (bookmark4_icon == null) {
				bookmark4_icon = new ImageIcon(DefaultMarkManager.class
						.getResource("image/four.gif"));
			}
			return bookmark4_icon;
		case BOOKMARK5:
			if (bookmark5_icon == null) {
				bookmark5_icon = new ImageIcon(DefaultMarkManager.class
						.getResource("image/five.gif"));
			}
			return bookmark5_icon;
		case BOOKMARK6:
			if (bookmark6_icon == null) {
				bookmark6_icon = new ImageIcon(DefaultMarkManager.class
						.getResource("image/six.gif"));
			}
			return bookmark6_icon;
		case BOOKMARK7:
			if (bookmark7_icon == null) {
				bookmark7_icon = new ImageIcon(DefaultMarkManager.class
						.getResource("image/seven.gif"));
			}
			return bookmark7_icon;
		case BOOKMARK8:
			if (bookmark8_icon == null) {
				bookmark8_icon = new ImageIcon(DefaultMarkManager.class
						.getResource("image/eight.gif"));
			}
			return bookmark8_icon;
		case BOOKMARK9:
			if (bookmark9_icon == null) {
				bookmark9_icon = new ImageIcon(DefaultMarkManager.class
						.getResource("image/nine.gif"));
			}
			return bookmark9_icon;
		case CHECK_ERRORMARK:
			if (check_error_icon == null) {
				check_error_icon = new ImageIcon(DefaultMarkManager.class
						.getResource("image/checkerror.gif"));
			}
			return check_error_icon;
		case CHECK_WARNINGMARK:
			if (check_warning_icon == null) {
				check_warning_icon = new ImageIcon(DefaultMarkManager.class
						.getResource("image/checkwarning.gif"));
			}
			return check_warning_icon;
		case WAIT_RUNNINGMARK:
			if (wait_running_icon == null) {
				wait_running_icon = new ImageIcon(DefaultMarkManager.class
						.getResource("image/wait.gif"));
			}
			return wait_running_icon;
		default:
			return null;
		}
	}

	/**
	 * @param startLine
	 * -start line of query range
	 * @param endLine
	 * -end line of query range
	 * @return -all marks of specified line range
	 */
	public List getMarkLineInRange(int startLine, int endLine) {

		// endLine is clamped to the last line; for example, with 10 lines a range of 5..20 becomes
		// 5..9. A negative or inverted start returns null rather than an empty list. An empty
		// buffer clamps endLine to -1, so start 0 returns null.
		if (endLine >= buffer.getLineCount()) {
			endLine = buffer.getLineCount() - 1;
		}
		if (startLine < 0 || startLine > endLine) {
			return null;
		}
		List ret;
		List fList;

		// Results are appended in a fixed order: time-ordered marks, errors, check errors, check
		// warnings, wait-running marks, then an execute MarkInfo built on the fly when excuteLine
		// falls in the range.
		ret = new ArrayList();
		fList = timeOrderCollection.getMarkLineInRange(startLine,
				endLine);
		if (fList != null && !fList.isEmpty()) {
			ret.addAll(fList);
		}

		fList = quickAccessMCollection.getMarkLineInRange(startLine,
				endLine);

		if (fList != null && !fList.isEmpty()) {
			ret.addAll(fList);
		}

		fList = checkErrorMcollection.getMarkLineInRange(startLine,
				endLine);
		if (fList != null && !fList.isEmpty()) {
			ret.addAll(fList);
		}

		fList = checkWarningMcollection.getMarkLineInRange(startLine,
				endLine);
		if (fList != null && !fList.isEmpty()) {
			ret.addAll(fList);
		}

		fList = waitRunningMcollection.getMarkLineInRange(startLine,
				endLine);
		if (fList != null && !fList.isEmpty()) {
			ret.addAll(fList);
		}

		if (excuteLine >= startLine && excuteLine <= endLine) {
			ret.add(new MarkInfo(excuteLine, EXCUTEMARK));
		}

		return ret;
	}

	/**
	 * @param info
	 * -mark info
	 * @param isSmart
	 * -not used
	 */
	public void addMark(MarkInfo info, boolean isSmart) {
		// A null info, a line outside the buffer, or an unknown type is dropped silently, with no
		// event.
		if (!isMarkValid(info)) {
			return;
		}
		short type = info.getType();

		if (type == ERRORMARK) {
			quickAccessMCollection.addMark(info);
			fireMarkAdded(info.getLine());
		} else if (type == BREAKPOINTMARK) {
			// Adding a breakpoint that already exists removes it instead, so repeated adds toggle
			// it.
			if (timeOrderCollection.isMarkExist(info)) {
				timeOrderCollection.removeMark(info);
				fireMarkRemoved(info.getLine());
			} else {
				timeOrderCollection.addMark(info);
				fireMarkAdded(info.getLine());
			}
		} else if (type == EXCUTEMARK) {
			// The execute mark moves rather than accumulates. The old line's removal fires before
			// the new line's addition, and setting the same line again fires nothing.
			if (excuteLine != info.getLine()) {
				if (excuteLine >= 0) {
					fireMarkRemoved(excuteLine);
				}
				excuteLine = info.getLine();
				fireMarkAdded(excuteLine);
			}
		} else if (type == CHECK_ERRORMARK) {

			checkErrorMcollection.addMark(info);
			fireMarkAdded(info.getLine());

		} else if (type == CHECK_WARNINGMARK) {

			checkWarningMcollection.addMark(info);
			fireMarkAdded(info.getLine());

		} else if (type == WAIT_RUNNINGMARK) {

			waitRunningMcollection.addMark(info);
			fireMarkAdded(info.getLine());

		} else {
			MarkInfo m;
			boolean isSameLine = false;
			m = timeOrderCollection.searchFromType(info.getType());
			if (m != null) {
				isSameLine = m.getLine() == info.getLine();
				timeOrderCollection.removeMark(m);
				fireMarkRemoved(m.getLine());
			}
			if (!isSameLine) {
				timeOrderCollection.addMark(info);
				fireMarkAdded(info.getLine());
			}
		}
	}

	/**
	 * @brief remove mark
	 * @param info
	 * - which mark to remove
	 */
	public void removeMark(MarkInfo info) {
		if (!isMarkValid(info)) {
			return;
		}

		// For EXCUTEMARK the info's line is ignored and the stored line is cleared. The removal
		// event then carries the old excuteLine, which is -1 when none was set.
		int line = -1;
		if (info.getType() != EXCUTEMARK) {
			line = info.getLine();
			MarkCollection mc = getMarkCollectionFromType(
					info.getType());
			mc.removeMark(info);
		} else {
			line = excuteLine;
			excuteLine = -1;
		}

		fireMarkRemoved(line);
	}

	/**
	 * A valid line moves the caret to that line's first offset. Otherwise the exception is traced
	 * and then thrown.
	 */
	public void setCaretToLine(int line) {
		if (line >= 0 && line < buffer.getLineCount()) {
			editor.setCaretPosition(buffer.getLineStartOffset(line));
		} else {
			RuntimeException e = new IllegalArgumentException(
					"line out of range");
			DebugTracer.trace(e);
			throw e;
		}
	}

	/**
	 * A type that is not a bookmark throws IllegalArgumentException. An unset bookmark yields -1.
	 */
	public int getBookMarkLine(short type) {
		MarkInfo m;
		DefaultMarkManager.validateBookType(type);
		m = timeOrderCollection.searchFromType(type);
		if (m != null) {
			return m.getLine();
		}
		return -1;
	}

	public Editor getEditor() {
		return editor;
	}

	public int getLineCount() {
		return buffer.getLineCount();
	}

	/**
	 * Types without a collection, including EXCUTEMARK even when an execute line is set, report 0.
	 */
	public int getMarkCount(short type) {
		MarkCollection mc = getMarkCollectionFromType(type);
		if (mc != null) {
			return mc.getMarkCount(type);
		}
		return 0;
	}

	public boolean isMarkExist(MarkInfo info) {
		boolean ret = false;
		if (info != null) {
			MarkCollection mc = getMarkCollectionFromType(info
					.getType());
			if (mc != null) {
				ret = mc.isMarkExist(info);
			}
		}
		return ret;
	}

	/**
	 * Clearing clears only the given type, even in the shared time-order collection. EXCUTEMARK
	 * maps to no collection, so it clears nothing and fires no event.
	 */
	public void clearMarks(short type) {
		MarkCollection mc = getMarkCollectionFromType(type);
		if (mc != null) {
			mc.clearMarks(type);
			fireMarkCleared(type);
		}
	}

	/**
	 * Empties all five collections but fires no notification and leaves excuteLine as it is.
	 */
	public void clearAllMarks() {

		timeOrderCollection.clearAllMarks();

		quickAccessMCollection.clearAllMarks();

		checkErrorMcollection.clearAllMarks();

		checkWarningMcollection.clearAllMarks();

		waitRunningMcollection.clearAllMarks();
	}

	/**
	 * get excute line
	 */
	public int getExcuteLine() {
		return excuteLine;
	}

	/**
	 * The line bound uses the buffer's current line count, so a mark is valid only on an existing
	 * line.
	 */
	private boolean isMarkValid(MarkInfo info) {
		return (info != null && info.getLine() >= 0
				&& info.getLine() < buffer
						.getLineCount()
				&& isTypeValid(info.getType()));
	}

	private boolean isTypeValid(short type) {
		switch (type) {
		case ERRORMARK:
		case BREAKPOINTMARK:
		case BOOKMARK0:
		case BOOKMARK1:
		case BOOKMARK2:
		case BOOKMARK3:
		case BOOKMARK4:
		case BOOKMARK5:
		case BOOKMARK6:
		case BOOKMARK7:
		case BOOKMARK8:
		case BOOKMARK9:
		case CHECK_ERRORMARK:
		case CHECK_WARNINGMARK:
		case EXCUTEMARK:
		case WAIT_RUNNINGMARK:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Accepts only BOOKMARK0..BOOKMARK9; any other type is traced and then thrown as
	 * IllegalArgumentException.
	 */
	private static void validateBookType(short type) {
		switch (type) {
		case BOOKMARK0:
		case BOOKMARK1:
		case BOOKMARK2:
		case BOOKMARK3:
		case BOOKMARK4:
		case BOOKMARK5:
		case BOOKMARK6:
		case BOOKMARK7:
		case BOOKMARK8:
		case BOOKMARK9:
			break;
		default:
			RuntimeException e = new IllegalArgumentException(
					"argument is not bookMark");
			DebugTracer.trace(e);
			throw e;
		}
	}
}
