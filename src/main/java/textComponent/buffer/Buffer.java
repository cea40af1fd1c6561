package textComponent.buffer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.text.Segment;

import textComponent.buffer.foldHandler.DefaultFoldHandler;
import textComponent.buffer.foldHandler.FoldHandler;
import textComponent.event.BufferListener;
import textComponent.painter.CharacterStyle;
import textComponent.util.IntegerArray;

/**
 * 文本缓冲区：文本（gap buffer）、行信息、折叠层次缓存与撤销记录。<br>
 * 行尾位置为'\n'之后的位置，最后一行没有'\n'，其行尾位置为getLength()+1。
 */
public class Buffer {
	private static final int DEFAULT_UNDO_LIMIT = 100;

	private static final int INSERT = 0;

	private static final int PRE_REMOVE = 1;

	private static final int REMOVE = 2;

	// 文本，[gapStart,gapEnd)为空隙
	private char[] text = new char[16];

	private int gapStart = 0;

	private int gapEnd = 16;

	// 行尾位置，行号>=lineGap的实际值为lineEnds[i]+lineDelta
	private int[] lineEnds = new int[] { 1 };

	private int lineCount = 1;

	private int lineGap = 1;

	/**
	 * Pending shift for every line from lineGap up. An edit changes it once instead of rewriting
	 * all later entries.
	 */
	private int lineDelta = 0;

	// 折叠层次缓存，[0,foldValid)有效
	private int[] foldLevels = new int[0];

	private int foldValid = 0;

	private FoldHandler foldHandler;

	private UndoManager undoMgr;

	private boolean isUndoing = false;

	private boolean isIgnoreEdit = false;

	private List listeners = new ArrayList(4);

	private final ReentrantLock lock = new ReentrantLock();

	public Buffer() {
		foldHandler = new DefaultFoldHandler(this);
		undoMgr = new UndoManager(this, DEFAULT_UNDO_LIMIT);
	}

	public int getLength() {
		return text.length - (gapEnd - gapStart);
	}

	public String getText(int offset, int len) {
		Segment seg = new Segment();
		getText(offset, len, seg);
		return new String(seg.array, seg.offset, seg.count);
	}

	public void getText(int offset, int len, Segment seg) {
		// When the span lies wholly on one side of the gap, the segment points into the live array
		// without copying. It is only valid until the next edit. Only a span that straddles the
		// gap is copied.
		if (offset + len <= gapStart) {
			seg.array = text;
			seg.offset = offset;
		} else if (offset >= gapStart) {
			seg.array = text;
			seg.offset = offset + gapEnd - gapStart;
		} else {
			char[] copy = new char[len];
			int before = gapStart - offset;
			System.arraycopy(text, offset, copy, 0, before);
			System.arraycopy(text, gapEnd, copy, before, len - before);
			seg.array = copy;
			seg.offset = 0;
		}
		seg.count = len;
	}

	public int getLineCount() {
		return lineCount;
	}

	public int getLineStartOffset(int line) {
		return line == 0 ? 0 : getLineEndOffset(line - 1);
	}

	public int getLineEndOffset(int line) {
		return line >= lineGap ? lineEnds[line] + lineDelta : lineEnds[line];
	}

	/**
	 * Finds the first line whose end is greater than offset. The offset of a '\n' belongs to the
	 * line it ends, and getLength() maps to the last line.
	 */
	public int getLineOfOffset(int offset) {
		int low = 0;
		int high = lineCount - 1;
		while (low < high) {
			int mid = (low + high) >>> 1;
			if (getLineEndOffset(mid) > offset) {
				high = mid;
			} else {
				low = mid + 1;
			}
		}
		return low;
	}

	/**
	 * @return 行长度，不含'\n'
	 */
	public int getLineLength(int line) {
		// The -1 drops the '\n', or the getLength()+1 end of the last line.
		return getLineEndOffset(line) - getLineStartOffset(line) - 1;
	}

	public void getLineText(int line, Segment seg) {
		getText(getLineStartOffset(line), getLineLength(line), seg);
	}

	public String getLineText(int line) {
		return getText(getLineStartOffset(line), getLineLength(line));
	}

	public void insert(int offset, String str, CharacterStyle style) {
		insertChars(offset, str.toCharArray(), 0, str.length());
	}

	public void insert(int offset, Segment seg, CharacterStyle style) {
		insertChars(offset, seg.array, seg.offset, seg.count);
	}

	public void remove(int offset, int len) {
		if (len <= 0) {
			return;
		}
		try {
			writeLock();
			// Both lines are found before anything changes. numLines is the number of '\n' being
			// removed.
			int startLine = getLineOfOffset(offset);
			int numLines = getLineOfOffset(offset + len) - startLine;
			// Listeners and the undo record read the text while it is still intact.
			fire(PRE_REMOVE, startLine, offset, numLines, len);
			if (!isUndoing) {
				undoMgr.contentRemoved(offset, new Segment(getText(offset, len).toCharArray(), 0, len));
			}
			removeLines(startLine, numLines, offset, len);
			// Removing only widens the gap over the removed chars.
			moveGap(offset);
			gapEnd += len;
			fire(REMOVE, startLine, offset, numLines, len);
		} finally {
			writeUnlock();
		}
	}

	/**
	 * 以给定的行尾位置替换全部文本，不记录撤销，通知为删除全部旧文本后插入新文本
	 */
	public void loadText(Segment seg, IntegerArray ends, CharacterStyle style) {
		try {
			writeLock();
			int oldLen = getLength();
			// lineCount-1 is the number of '\n' in the old text.
			int oldLines = lineCount - 1;
			fire(PRE_REMOVE, 0, 0, oldLines, oldLen);
			IntegerArray empty = new IntegerArray(1);
			empty.add(1);
			// Emptying first means REMOVE listeners see an empty buffer before the new text
			// appears.
			setContents(new Segment(new char[0], 0, 0), empty);
			// Old undo records hold offsets into the replaced text.
			undoMgr.clearUndo();
			fire(REMOVE, 0, 0, oldLines, oldLen);
			setContents(seg, ends);
			fire(INSERT, 0, 0, lineCount - 1, seg.count);
		} finally {
			writeUnlock();
		}
	}

	/**
	 * ends must use the same convention: one entry per line, and the last one is seg.count+1.
	 * Example: "ab\nc\nd" needs 3,5,7.
	 */
	private void setContents(Segment seg, IntegerArray ends) {
		text = new char[seg.count + 16];
		System.arraycopy(seg.array, seg.offset, text, 0, seg.count);
		gapStart = seg.count;
		gapEnd = text.length;
		lineCount = ends.getSize();
		lineEnds = new int[lineCount + 16];
		for (int i = 0; i < lineCount; i++) {
			lineEnds[i] = ends.get(i);
		}
		// With lineGap at lineCount and lineDelta 0, every stored end is an actual value.
		lineGap = lineCount;
		lineDelta = 0;
		foldValid = 0;
	}

	public void addBufferListener(BufferListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	public FoldHandler getFoldHandler() {
		return foldHandler;
	}

	/**
	 * 折叠层次，自第一个未知行向下逐行计算并缓存
	 */
	public int getFoldLevel(int line) {
		if (line >= foldValid) {
			// Leaves 256 spare entries, so lines added later do not reallocate at once. Only the
			// valid prefix is copied.
			if (foldLevels.length < lineCount) {
				int[] tmp = new int[lineCount + 256];
				System.arraycopy(foldLevels, 0, tmp, 0, foldValid);
				foldLevels = tmp;
			}
			for (int i = foldValid; i <= line; i++) {
				foldLevels[i] = foldHandler.getFoldLevel(i);
				// foldValid advances per line, so lines already computed stay cached even if a
				// later call fails.
				foldValid = i + 1;
			}
		}
		return foldLevels[line];
	}

	public boolean isFoldStart(int line) {
		// The last line is never a fold start.
		return line < lineCount - 1 && getFoldLevel(line) < getFoldLevel(line + 1);
	}

	public int undo() {
		return replay(true);
	}

	public int redo() {
		return replay(false);
	}

	private int replay(boolean isUndo) {
		// isUndoing stops replayed edits from being recorded again. The previous value is restored
		// rather than cleared.
		boolean old = isUndoing;
		isUndoing = true;
		try {
			return isUndo ? undoMgr.undo() : undoMgr.redo();
		} finally {
			isUndoing = old;
		}
	}

	public boolean canUndo() {
		return undoMgr.canUndo();
	}

	public boolean canRedo() {
		return undoMgr.canRedo();
	}

	public void setUndoLimit(int limit) {
		undoMgr.setUndoLimit(limit);
	}

	public int getUndoLimit() {
		return undoMgr.getUndoLimit();
	}

	public void clearUndo() {
		undoMgr.clearUndo();
	}

	public void compoundEditBegin() {
		undoMgr.compoundEditBegin();
	}

	public void compoundEditEnd() {
		undoMgr.compoundEditEnd();
	}

	/**
	 * 为true时编辑照常进行，但不通知BufferListener
	 */
	public void setIgnoreEdit(boolean isIgnoreEdit) {
		this.isIgnoreEdit = isIgnoreEdit;
	}

	/**
	 * Listeners are notified while this lock is held. ReentrantLock lets the same thread lock
	 * again.
	 */
	public void writeLock() {
		lock.lock();
	}

	public void writeUnlock() {
		lock.unlock();
	}

	private void insertChars(int offset, char[] chars, int start, int len) {
		if (len <= 0) {
			return;
		}
		try {
			writeLock();
			int startLine = getLineOfOffset(offset);
			moveGap(offset);
			if (gapEnd - gapStart < len) {
				// The new gap fits len and at least doubles the array. Example: a full 16-char
				// array and len 5 give a gap of 32 and length 48. The tail is copied to the end so
				// the gap stays at offset.
				int gap = Math.max(len, text.length) + 16;
				char[] tmp = new char[text.length + gap];
				System.arraycopy(text, 0, tmp, 0, gapStart);
				int tail = text.length - gapEnd;
				System.arraycopy(text, gapEnd, tmp, tmp.length - tail, tail);
				text = tmp;
				gapEnd = tmp.length - tail;
			}
			System.arraycopy(chars, start, text, gapStart, len);
			gapStart += len;
			int numLines = insertLines(startLine, offset, chars, start, len);
			if (!isUndoing) {
				// Copied because a Segment's array may belong to the caller and change later.
				char[] copy = new char[len];
				System.arraycopy(chars, start, copy, 0, len);
				undoMgr.contentInserted(offset, new Segment(copy, 0, len));
			}
			fire(INSERT, startLine, offset, numLines, len);
		} finally {
			writeUnlock();
		}
	}

	/**
	 * 通知BufferListener，长度为0或setIgnoreEdit(true)期间不通知
	 */
	private void fire(int type, int startLine, int offset, int numLines, int len) {
		// insertChars and remove already return on zero length. This check also skips the events
		// of loadText when the old or new text is empty.
		if (isIgnoreEdit || len <= 0) {
			return;
		}
		for (int i = 0; i < listeners.size(); i++) {
			BufferListener l = (BufferListener) listeners.get(i);
			if (type == INSERT) {
				l.contentInserted(startLine, offset, numLines, len);
			} else if (type == PRE_REMOVE) {
				l.preContentRemoved(startLine, offset, numLines, len);
			} else {
				l.contentRemoved(startLine, offset, numLines, len);
			}
		}
	}

	/**
	 * Shifts the chars between offset and the gap across it, so gapStart == offset. Cost grows
	 * with the distance moved.
	 */
	private void moveGap(int offset) {
		if (offset < gapStart) {
			int n = gapStart - offset;
			System.arraycopy(text, offset, text, gapEnd - n, n);
			gapStart -= n;
			gapEnd -= n;
		} else if (offset > gapStart) {
			int n = offset - gapStart;
			System.arraycopy(text, gapEnd, text, gapStart, n);
			gapStart += n;
			gapEnd += n;
		}
	}

	/**
	 * 移动行尾位置的偏移空隙，使[line,lineCount)的实际值为lineEnds[i]+lineDelta
	 */
	private void moveLineGap(int line) {
		for (int i = line; i < lineGap; i++) {
			lineEnds[i] -= lineDelta;
		}
		for (int i = lineGap; i < line; i++) {
			lineEnds[i] += lineDelta;
		}
		lineGap = line;
	}

	private int insertLines(int startLine, int offset, char[] chars, int start, int len) {
		int numLines = 0;
		for (int i = start; i < start + len; i++) {
			if (chars[i] == '\n') {
				numLines++;
			}
		}
		// This makes startLine an actual value and every later line carry lineDelta. New ends are
		// written as actual values and stay below lineGap.
		moveLineGap(startLine + 1);
		if (numLines > 0) {
			if (lineCount + numLines > lineEnds.length) {
				int[] tmp = new int[(lineCount + numLines) * 2];
				System.arraycopy(lineEnds, 0, tmp, 0, lineCount);
				lineEnds = tmp;
			}
			// Worked example: "one\ntwo" with ends [4,8], then insert "X\nY\nZ" at 5. The new ends
			// are 7 and 9. The old end 8 moves to index 3 and gains 5, giving [4,7,9,13].
			System.arraycopy(lineEnds, startLine, lineEnds, startLine + numLines, lineCount - startLine);
			int line = startLine;
			for (int i = start; i < start + len; i++) {
				if (chars[i] == '\n') {
					lineEnds[line++] = offset + (i - start) + 1;
				}
			}
			lineCount += numLines;
			lineGap += numLines;
		}
		// The line that held offset now ends len later. Lines after it shift through lineDelta.
		lineEnds[startLine + numLines] += len;
		lineDelta += len;
		// Fold levels from startLine on may have changed.
		foldValid = Math.min(foldValid, startLine);
		return numLines;
	}

	private void removeLines(int startLine, int numLines, int offset, int len) {
		int endLine = startLine + numLines;
		// Makes endLine an actual value. Lines from startLine+1 to endLine are merged into
		// startLine.
		moveLineGap(endLine + 1);
		// Example: ends [4,7,9,13], remove(2,6) gives startLine 0 and endLine 2. The merged line
		// ends at 9-6=3, as in "on\nZwo".
		int end = lineEnds[endLine] - len;
		System.arraycopy(lineEnds, endLine, lineEnds, startLine, lineCount - endLine);
		lineEnds[startLine] = end;
		lineCount -= numLines;
		lineGap -= numLines;
		lineDelta -= len;
		foldValid = Math.min(foldValid, startLine);
	}
}
