/*
 * Swing component that edits or displays text held in a Buffer and draws only the screen lines
 * inside the clip, using cached line chunks, a blinking caret, a selection, fold markers and
 * hyperlink events. Every caret change goes through _moveCaretPosition. It checks the offset,
 * expands a folded caret line, scrolls the view to keep the caret in sight and updates the
 * selection anchor, then invalidates the cache and repaints. The viewport is the display manager's
 * first line, moved either by physical line (setFirstPhyLine) or by screen line
 * (setFirstScreenLine), and each move scrolls or resets the chunk cache to match. Text comes in
 * through loadFile, which normalizes line breaks and records line end offsets, and goes out
 * through saveFile's charset-encoding writer. No state is synchronized, so all calls belong on the
 * event dispatch thread.
 */
package textComponent.component;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.font.FontRenderContext;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Segment;

import textComponent.buffer.Buffer;
import textComponent.buffer.DisaplayManager;
import textComponent.buffer.HighlightManager;
import textComponent.event.FoldChangeEvent;
import textComponent.event.FoldChangeListener;
import textComponent.event.HyperlinkEvent;
import textComponent.event.HyperlinkListener;
import textComponent.log.DebugTracer;
import textComponent.painter.CharacterStyle;
import textComponent.painter.Chunk;
import textComponent.painter.ChunkCache;
import textComponent.painter.KeyWordsRender;
import textComponent.painter.PainterInfo;
import textComponent.util.IntegerArray;
import textComponent.util.SearchUtil;
import textComponent.util.SegmentBuffer;

/**
 * 可<b>编辑</b>、<b>只读</b>文本编辑框。<br>
 * <br>
 * 特性：<br>
 * <ul>
 * <li>撤销（undo）、重做（redo）</li>
 * <li>复制、剪切、粘贴</li>
 * <li>光标移动（上、下、左、右，翻页，词尾、词头，行首、行尾，文本结尾、头）</li>
 * <li>选择（双击选择词、三击选择行、全选）</li>
 * <li>超链接（监听）</li>
 * <li>行折叠</li>
 * </ul>
 */
@SuppressWarnings( { "serial" })
public class Editor extends JComponent implements ClipboardOwner {
	// caret、selection引用编辑区文本
	// 文本非线程安全，所以没有前后台线程之分。
	// 全部工作在event dispatch thread
	private Selection selection;

	// Caret offset and its cached line; only _moveCaretPosition moves it, and it also keeps the
	// selection anchored to it.
	private Caret caret;

	private DisaplayManager disMgr; // 折叠信息管理器

	private HighlightManager hlMgr; // 高亮信息管理器

	// Tab width in spaces applied by init; calculateTabWidth turns it into pixels as the width of
	// that many spaces.
	private static final int DEFAULTTABSIZE = 10;

	private int tabSize;

	private Buffer buffer;

	private Color selectionColor;

	private Color selectedTextColor;

	private Color disabledTextColor;

	private Color caretColor;

	// Horizontal scroll in pixels. It is subtracted from text x when painting and added back when
	// mapping a mouse x to text, and updateScrollBar clamps it at each paint.
	private int hOffset = 0;

	// Vertical scroll in pixels, derived at paint time as first screen line times line height; it
	// is only reported through VOFFSET_P, while real scrolling goes through setFirstScreenLine.
	private int vOffset = 0;

	// Pixel height of one screen line, taken from the font metrics; every y-to-line conversion
	// divides by it.
	private int lineHeight;

	private int ascent = 0;

	// Whole lines that fit, height / lineHeight, so 250 px at 16 px lines gives 15 and a partly
	// visible last row is not counted.
	private int visibleLines = 0; // 可视行数

	// Reused paint parameter holder; paintComponent refills its x, y, graphics, height, ascent and
	// chunk for each line instead of allocating a new one.
	private PainterInfo info;

	// 行渲染信息缓存
	private ChunkCache cache;

	private KeyHandler keyHandler;

	private MouseHandler mouseHandler;

	private HyperLinkEventBuilder builder;

	private CharacterStyle defaultStyle;

	private String errorDialogClassName;

	// 光标移动关联
	public static final short UP = 1 << 0;

	public static final short DOWN = 1 << 2;

	public static final short LEFT = 1 << 3;

	public static final short RIGHT = 1 << 4;

	public static final short CENTER = 1 << 5;

	public static final short blinkTime = 500; // 光标闪烁时间

	// 总是同event dispatch thread事件工作，不用线程同步
	private boolean isBlink = true;

	// Set once the first paint has handed the real Graphics2D render context to the cache,
	// replacing the placeholder built in init.
	private boolean isPaintInit = false;

	// When false, caret moves no longer scroll the view or change hOffset; see
	// setViewportTrackCaretChange.
	private boolean isTrack = true;

	private boolean isEditable = true;

	private Timer caretTimer;

	// Remembered caret x in pixels within its line. Horizontal moves refresh it; vertical and page
	// moves reuse it, so the column survives passing through short lines.
	private float caretWidth = 0;

	// Marker drawn after the text of a line whose fold is collapsed; loaded from image/fold.png
	// next to this class.
	private Icon foldIcon;

	// Property

	public static final String		SCROLL_P			= "scroll";

	// Fired with null values after a resize has recomputed visible lines and realigned the view.
	public static final String		RESIZE_P			= "resize";

	public static final String		WIDTH_P				= "width";

	// setHOffset fires this with -1 as the old value, which never equals a clamped offset, so each
	// real change reaches listeners.
	public static final String		HOFFSET_P			= "hOffset";

	public static final String		VOFFSET_P			= "vOffset";

	// Caret.setPos fires CARET_LINE_P and CARET_POS_P only when the line or the offset actually
	// changes.
	public static final String		CARET_LINE_P			= "caretLine";

	public static final String		CARET_POS_P			= "caretPos";

	// buffer must be set before the Caret, whose constructor asks it for the line of offset 0.
	// enableEvents makes the process*Event overrides receive focus, key, mouse, motion and wheel
	// events even with no listeners registered, so the key and mouse handlers see them first.
	public Editor(Buffer buffer) {
		this.buffer = buffer;
		caret = new Caret(0);
		selection = new Selection(0, 0);
		init();
		keyHandler = new DefaultKeyHandler(this);
		mouseHandler = new DefaultMouseHandler(this);
		setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		initCaretTimer();
		// 开启焦点、鼠标、键盘事件
		enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK
				| AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
	}

	public KeyHandler getKeyHandler() {
		return keyHandler;
	}

	public void setKeyHandler(KeyHandler keyHandler) {
		this.keyHandler = keyHandler;
	}

	// Zero or negative sizes are traced and thrown. The cache must already exist, which is why
	// init calls this only after creating the ChunkCache; e.g. 4 spaces of a 7 px font give a 28
	// px tab.
	public void setTabSize(int tabSize) {
		if (tabSize <= 0) {
			IllegalArgumentException e = new IllegalArgumentException("tabSize invalid: " + tabSize);
			DebugTracer.trace(e);
			throw e;
		}
		this.tabSize = tabSize;
		cache.setTabWidth(calculateTabWidth(tabSize));
	}

	public int getTabSize() {
		return tabSize;
	}

	// Order matters here: defaultStyle must exist before setFont and setForeground write into it,
	// and setFont runs before the cache exists, which recalculateVisibleLines tolerates with its
	// null check. The managers and cache come next, then the tab width and a placeholder render
	// context.
	private void init() {
		defaultStyle = new CharacterStyle();
		setFont(UIManager.getFont("TextArea.font"));

		setBackground(UIManager.getColor("TextArea.background"));
		setCaretColor(UIManager.getColor("TextArea.caretForeground"));
		setSelectionColor(UIManager.getColor("TextArea.selectionBackground"));
		setSelectedTextColor(UIManager.getColor("TextArea.selectionForeground"));
		setDisabledTextColor(UIManager.getColor("TextArea.inactiveForeground"));

		// text
		setForeground(UIManager.getColor("TextArea.foreground"));

		// line height & ascent
		FontMetrics m = getFontMetrics(getFont());
		setLineHeight(m.getHeight());
		ascent = m.getAscent();
		foldIcon = new ImageIcon(Editor.class.getResource("image/fold.png"));

		hlMgr = new HighlightManager(this);
		disMgr = new DisaplayManager(this);
		cache = new ChunkCache(this);
		setTabSize(DEFAULTTABSIZE);
		// Identity transform, no antialiasing and no fractional metrics; paintInit replaces it
		// with the real context from the Graphics2D at the first paint.
		setFontRenderContext(new FontRenderContext(null, false, false));
		info = new PainterInfo(0, 0, 0, 0, null, null);
		installListeners();
	}

	private void installListeners() {
		addFocusListener(new FocusHandler());
		addComponentListener(new ComponentAdapter() {

			// Visible lines are recomputed first, because adjustViewForResize and the cache both
			// depend on the new count.
			@Override
			public void componentResized(ComponentEvent e) {
				recalculateVisibleLines();
				adjustViewForResize();
				firePropertyChange(RESIZE_P, null, null);
				invalidAll();
			}

		});
	}

	private void paintInit(Graphics2D gfx) {
		setFontRenderContext(gfx.getFontRenderContext());
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D gfx = (Graphics2D) g;
		if (!isPaintInit) {
			paintInit(gfx);
			isPaintInit = true;
		}

		// Clamps hOffset before any x is computed, so text cannot stay scrolled past its widest
		// line after a change; a widest line of 800 px in a 300 px view allows at most 500.
		updateScrollBar();// 更新滚动条

		// clip
		Rectangle rec = gfx.getClipBounds();
		// Only rows touched by the clip are painted: with 16 px lines and a clip from y 20 of
		// height 40, rows 1 through 3 are drawn, since (20 + 40 - 1) / 16 is 3.
		int startLine = rec.y / lineHeight;
		int endLine = (rec.y + rec.height - 1) / lineHeight;

		// 绘制背景
		gfx.setColor(getBackground());
		gfx.fillRect(rec.x, rec.y, rec.width, rec.height);

		info.setXStt(hOffset);
		info.setGfx(gfx);
		info.setLineHeight(lineHeight);
		info.setAscent(ascent);

		for (int i = startLine; i <= endLine; i++) {
			ChunkCache.LineInfo lineInfo = cache.getLineInfo(i);
			// A phyLine of -1 marks screen rows below the end of the text; they keep only the
			// background fill.
			if (lineInfo.phyLine != -1) {
				info.setYStt(i * lineHeight);
				info.setChunk(lineInfo.chunk);
				Chunk.paintChunkText(info);
				// The icon goes right after the text end of a collapsed fold line, and only when
				// that end lies before the right edge of the view. With 20 px lines and a 12 px
				// icon it is centred at the row top plus 4; a taller icon starts at the row top.
				if (isHideStart(lineInfo.phyLine) && (hOffset + getWidth() > lineInfo.width)) {
					int iconX = (int) (lineInfo.width - hOffset);
					int iconY = info.getYStt();
					if (lineHeight > foldIcon.getIconHeight()) {
						iconY = info.getYStt() + ((lineHeight - foldIcon.getIconHeight()) / 2);
					}

					foldIcon.paintIcon(this, gfx, iconX, iconY);
				}
			}
		}

		// draw caret
		if (isFocusOwner() && isBlink) {
			// getScreenLine gives -1 when the caret line is off screen, and then no caret is
			// drawn.
			int line = cache.getScreenLine(caret.getLine());
			if (line != -1) {
				gfx.setColor(getCaretColor());
				int cx = (int) (offsetToX(caret.getLine(), caret.getPos()) - hOffset);
				int cy = lineHeight * line;
				// the caret is one pixel
				gfx.drawLine(cx, cy, cx, cy + lineHeight - 1);
			}
		}
		// ajust vOffset
		updateVerticalOffset(getFirstScreenLine() * getLineHeight());
		firePropertyChange("paint", null, null);
	}

	// The key handler sees the event first; normal listener dispatch in super runs only if the
	// handler left the event unconsumed.
	@Override
	protected void processKeyEvent(KeyEvent e) {
		// 优先处理keyEvent
		keyHandler.processKeyEvent(e);
		// 没有被处理完全，则下发
		if (!e.isConsumed()) {
			super.processKeyEvent(e);
		}
	}

	// While the editor is disabled, mouse button events are dropped before reaching the handler or
	// any registered listener, including the hyperlink builder.
	@Override
	protected void processMouseEvent(MouseEvent e) {
		if (isEnabled()) {
			mouseHandler.processMouseEvent(e);
			if (!e.isConsumed()) {
				super.processMouseEvent(e);
			}
		}

	}

	@Override
	protected void processMouseMotionEvent(MouseEvent e) {
		if (isEnabled()) {
			mouseHandler.processMouseMotionEvent(e);
			if (!e.isConsumed()) {
				super.processMouseMotionEvent(e);
			}
		}
	}

	// Wheel events are not gated on isEnabled, unlike the other mouse events.
	@Override
	// 鼠标滚轮
	protected void processMouseWheelEvent(MouseWheelEvent e) {
		mouseHandler.processMouseWheelEvent(e);
		if (!e.isConsumed()) {
			super.processMouseWheelEvent(e);
		}
	}

	// Places the caret at 0 without a selection, then extends to the text end, so 0 becomes the
	// anchor and the caret ends at the end.
	public void selectAll() {
		_moveCaretPosition(0, false);
		_moveCaretPosition(buffer.getLength(), true);
	}

	// Inside a line this steps one char back. At the line start, and only when isSmart is set, it
	// jumps to the position before the newline of the previous visible line, skipping folded
	// lines; on the first visible line nothing moves.
	public void moveLeft(boolean isSmart, boolean isSelect) {
		int stt = buffer.getLineStartOffset(caret.getLine());
		if (caret.getPos() > stt) {
			_moveCaretPosition(caret.getPos() - 1, isSelect);
		} else if (isSmart) {
			int pre = disMgr.getPreviousVisibleLine(caret.getLine());
			if (pre != -1) {
				_moveCaretPosition(buffer.getLineEndOffset(pre) - 1, isSelect);
			}
		}
	}

	// end is the position just before the line's newline (line end offset minus one); from there,
	// smart mode jumps to the start of the next visible line.
	public void moveRight(boolean isSmart, boolean isSelect) {
		int end = buffer.getLineEndOffset(caret.getLine()) - 1;
		if (caret.getPos() < end) {
			_moveCaretPosition(caret.getPos() + 1, isSelect);
		} else if (isSmart) {
			int next = disMgr.getNextVisibleLine(caret.getLine());
			if (next != -1) {
				_moveCaretPosition(buffer.getLineStartOffset(next), isSelect);
			}
		}
	}

	// Passing isWidth false keeps caretWidth: moving from x 80 through a short line and then onto
	// a long one reuses x 80. On the first visible line the caret goes to the line start instead.
	public void moveUp(boolean isSmart, boolean isSelect) {
		if (caret.getLine() > disMgr.getFirstVisibleLine()) {
			int pre = disMgr.getPreviousVisibleLine(caret.getLine());
			// 向上移动，看到的应该都是可见行
			int pos = xToOffset(pre, caretWidth);// 按照caret字宽最小化误差积累
			_moveCaretPosition(pos, isSelect, false);
		} else {
			_moveCaretPosition(buffer.getLineStartOffset(caret.getLine()), isSelect, false);
		}
	}

	// On the last visible line the caret goes to that line's end, before its newline.
	public void moveDown(boolean isSmart, boolean isSelect) {
		if (caret.getLine() < disMgr.getLastVisibleLine()) {
			int next = disMgr.getNextVisibleLine(caret.getLine());
			int pos = xToOffset(next, caretWidth);
			_moveCaretPosition(pos, isSelect, false);
		} else {
			_moveCaretPosition(buffer.getLineEndOffset(caret.getLine()) - 1, isSelect, false);
		}
	}

	// Any direction other than UP pages down.
	public void movePage(short direction, boolean isSelect) {
		if (direction == UP) {
			movePageUp(isSelect);
		} else {
			movePageDown(isSelect);
		}

	}

	/**
	 * 向上翻页，调整光标行以及首屏行
	 * 
	 * @param isSelect
	 */
	private void movePageUp(boolean isSelect) {
		// 调整光标行、以及首屏行
		int amount = Math.max(1, visibleLines - 1); // 按照屏幕滚动几行
		// Pages by one line less than the screen, at least one: with 20 visible lines the caret
		// moves up 19 visible lines, or fewer if the top is reached first.
		int caretLine = scrollUp(caret.getLine(), amount);
		int old = cache.getScreenLine(caret.getLine());
		// If the caret was on screen, the view shifts by the same amount so the caret keeps its
		// screen row; otherwise the view is placed around the new caret line.
		if (old != -1) { // 屏幕可见
			setFirstScreenLine(getFirstScreenLine() - amount); // 光标位置不变，只调整首屏行
		} else { // 屏幕不可见
			if (caret.getLine() < getFirstPhyLine()) { // 光标行成为第一可见物理行
				setFirstPhyLine(caretLine);
			} else { // caret在首可见物理行下面
				// 光标行显示在屏幕最后一行
				int num = Math.max(0, visibleLines - 1);
				int first = scrollUp(caretLine, num);
				setFirstPhyLine(first);
			}
		}

		// The column comes from the remembered caretWidth, and isWidth false keeps it for the next
		// page move.
		int pos = xToOffset(caretLine, caretWidth);
		_moveCaretPosition(pos, isSelect, false);
	}

	// Mirrors movePageUp using scrollDown; setFirstScreenLine clamps the shifted first line, so
	// the last page does not scroll past the text end.
	private void movePageDown(boolean isSelect) {
		// 调整光标行、以及首屏行
		int amount = Math.max(1, visibleLines - 1);
		int caretLine = scrollDown(caret.getLine(), amount); // 光标向下移动
		// 如果光标在屏幕中，则调整首屏行即可
		int old = cache.getScreenLine(caret.getLine());
		if (old != -1) { // 屏幕可见
			setFirstScreenLine(getFirstScreenLine() + amount); // 光标位置不变，只调整首屏行
		} else { // 屏幕不可见
			if (caret.getLine() < getFirstPhyLine()) { // 光标行成为第一可见物理行
				setFirstPhyLine(caretLine);
			} else { // caret在首可见物理行下面
				// 光标行显示在屏幕最后一行
				int num = Math.max(0, visibleLines - 1);
				int first = scrollUp(caretLine, num);
				setFirstPhyLine(first);
			}
		}

		int pos = xToOffset(caretLine, caretWidth);
		_moveCaretPosition(pos, isSelect, false);
	}

	// Line end offsets include the newline, so minus one lands before it. On the last line it
	// lands at the text end, because loadFile records that line's end as length plus one.
	public void moveToLineEnd(boolean isSelect) {
		int pos = buffer.getLineEndOffset(caret.getLine()) - 1;
		_moveCaretPosition(pos, isSelect);
	}

	public void moveToLineStart(boolean isSelect) {
		int pos = buffer.getLineStartOffset(caret.getLine());
		_moveCaretPosition(pos, isSelect);
	}

	// Targets the end of the line disMgr reports as last visible, not the raw text length.
	public void moveToTxtEnd(boolean isSelect) {
		int pos = buffer.getLineEndOffset(disMgr.getLastVisibleLine()) - 1;
		_moveCaretPosition(pos, isSelect);
	}

	public void moveToTxtStart(boolean isSelect) {
		int pos = buffer.getLineStartOffset(disMgr.getFirstVisibleLine());
		_moveCaretPosition(pos, isSelect);
	}

	// Reads the whole file through FileReader with the platform default charset into one
	// SegmentBuffer. Each \r\n, lone \r and \n becomes a single \n, and integerArray records the
	// offset just past each newline as that line's end. The Buffer is replaced afterwards:
	// directly when already on the event thread, otherwise queued with runnable behind it.
	public void loadFile(String fileName, Runnable runnable) throws IOException {

		BufferedReader reader = null;
		File file = new File(fileName);
		IntegerArray integerArray = null;
		SegmentBuffer seg = null;
		try {
			// A missing file is traced and thrown before any buffers are allocated.
			if (!file.exists()) {
				FileNotFoundException e = new FileNotFoundException();
				DebugTracer.trace(e);
				throw e;
			}
			int bufSize = 32 << 10;
			long fileLen = file.length();
			integerArray = new IntegerArray(Math.max(1, (int) (fileLen / 50)));
			seg = new SegmentBuffer((int) fileLen + 1);
			reader = new BufferedReader(new FileReader(fileName));
			// buffer
			boolean lastWasCR = false;
			char[] buf = new char[bufSize];// 32k
			int len = 0;
			// lastWasCR survives across reads, so a \r that ends one 32k chunk and a \n that
			// starts the next still count as one break.
			while ((len = reader.read(buf, 0, buf.length)) != -1) {
				int last = 0;
				for (int i = 0; i < len; i++) {
					// Example "a\r\nb": the \r appends "a\n" and records 2, the \n is skipped as
					// the tail of that pair, and "b" is appended after the loop. The result is
					// text "a\nb" with line ends 2 and 4.
					if (buf[i] == '\r') { // 统一换行符
						lastWasCR = true;
						seg.append(buf, last, i - last);
						seg.append('\n');
						integerArray.add(seg.count);
						last = i + 1;
					} else if (buf[i] == '\n') {
						if (lastWasCR) {
							lastWasCR = false;
						} else {
							seg.append(buf, last, i - last);
							seg.append('\n');
							integerArray.add(seg.count);
						}
						last = i + 1;
					} else {
						lastWasCR = false;
					}
				}
				// Appends the characters after the last break in this chunk; the next chunk's text
				// may continue the same line.
				seg.append(buf, last, len - last);
			}

			// 最后一行没有'\n'字符，特定的，最后一个索引值不含'\n'字符
			integerArray.add(seg.count + 1);
			// invokeLater runs tasks in submission order, so runnable sees the text already loaded
			// by UpdateEditor.
			if (SwingUtilities.isEventDispatchThread()) {
				new UpdateEditor(seg, integerArray).run();
				if (runnable != null) {
					runnable.run();
				}
			} else {
				SwingUtilities.invokeLater(new UpdateEditor(seg, integerArray));
				if (runnable != null) {
					SwingUtilities.invokeLater(runnable);
				}
			}
		} finally {
			// The reader is closed in every case; a close failure is only traced, so it cannot
			// replace an earlier exception.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					DebugTracer.trace(e);
				}
			}
		}
	}

	// Maps a pixel x within a line, measured from the text start without hOffset, to a
	// line-relative offset using that line's chunks, then adds the line start.
	private int xToOffset(int line, float x) {
		return Chunk.xToOffset(x, getLineStyle(line)) + buffer.getLineStartOffset(line);
	}

	// The screen y picks the row and x + hOffset picks the chunk. Only an underlined chunk counts
	// as a link; its text, read from the line start plus the chunk offset, is stored in url[0],
	// which is left unchanged when no link is hit.
	private boolean isLinkArea(int x, int y, String[] url) {
		boolean isLink = false;
		int screenLine = y / lineHeight;
		Chunk chunk = cache.getLineInfo(screenLine).chunk;
		if (chunk != null) {
			Chunk c = Chunk.xToChunk(x + hOffset, chunk); // 点击在屏幕上，需要映射到逻辑文本
			if (c != null && c.isUnderLine()) {
				int phyLine = cache.getLineInfo(screenLine).phyLine;
				url[0] = buffer.getText(buffer.getLineStartOffset(phyLine) + c.getOffset(), c.getLen());
				isLink = true;
			}
		}
		return isLink;
	}

	// Inverse of xToOffset: converts the offset to a line-relative one before asking the line's
	// chunks for its x; the result does not include hOffset.
	private float offsetToX(int line, int offset) {
		offset = offset - buffer.getLineStartOffset(line);
		return Chunk.offsetToX(offset, getLineStyle(line));
	}

	public Caret getCaret() {
		return caret;
	}

	public Color getCaretColor() {
		return caretColor;
	}

	// A null color is ignored, so a UIManager key missing from the look and feel leaves the
	// previous color in place.
	public void setCaretColor(Color caretColor) {
		if (caretColor != null) {
			this.caretColor = caretColor;
		}
	}

	// Switches the default style between foreground and disabled color and clears any selection
	// when disabling; cached line data is then dropped and the whole view repainted.
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (enabled) {
			defaultStyle.setColor(getForeground());
		} else {
			defaultStyle.setColor(getDisabledTextColor());
			selection.clear();
		}
		cache.invalidAll();
		invalidAll();
	}

	public MouseHandler getMouseHandler() {
		return mouseHandler;
	}

	public void setMouseHandler(MouseHandler mouseHandler) {
		this.mouseHandler = mouseHandler;
	}

	private void _setCaretPosition(int x, int y, boolean isSelect) {
		_moveCaretPosition(xyToPos(x, y), isSelect);
	}

	// Clamps the point into the component so drags outside still map to text: y -5 becomes 0, and
	// x 400 in a 300 px editor becomes 299. A row below the text maps to the last physical line in
	// the cache.
	public int xyToPos(int x, int y) {
		if (x < 0) {
			x = 0;
		} else if (x >= getWidth()) {
			x = getWidth() - 1;
		}

		if (y < 0) {
			y = 0;
		} else if (y >= getHeight()) {
			y = getHeight() - 1;
		}

		int line = y / getLineHeight(); // 屏幕行
		int phyLine = cache.getLineInfo(line).phyLine;

		if (phyLine == -1) {
			phyLine = cache.getLastPhyLine();
		}

		return xToOffset(phyLine, x + hOffset);
	}

	public void setCaretPosition(int x, int y) {
		_setCaretPosition(x, y, false);
	}

	public void selectCaretPosition(int x, int y) {
		_setCaretPosition(x, y, true);
	}

	// Repaints only the caret's screen row and flips isBlink, which paintComponent reads to decide
	// whether to draw the caret.
	private void blinkCaret() {
		invalidPhyLine(caret.getLine());
		isBlink = !isBlink;
	}

	// The Swing Timer fires on the event dispatch thread every blinkTime ms; showCaret starts it
	// and hideCaret stops it.
	private void initCaretTimer() {
		caretTimer = new Timer(blinkTime, new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (hasFocus()) {
					blinkCaret();
				}
			}
		});
	}

	// restart resets the blink phase, so the caret appears at once when focus or editability
	// returns.
	public void showCaret() {
		if (isEditable && isFocusOwner()) {
			isBlink = true;
			invalidPhyLine(caret.getLine());
			caretTimer.restart();
		}

	}

	public void hideCaret() {
		isBlink = false;
		invalidPhyLine(caret.getLine());
		caretTimer.stop();
	}

	public int getHorizontalOffset() {
		return hOffset;
	}

	/**
	 * 设置水平滚动条值，为内部使用
	 * 
	 * @param offset
	 * @return 值是否改变
	 */
	private boolean setHOffset(int offset) {
		boolean isAdjust = false;
		if (offset != hOffset) {
			hOffset = offset;
			firePropertyChange(HOFFSET_P, -1, offset);
			isAdjust = true;
		}
		return isAdjust;
	}
	
	/**
	 * 设置水平滚动条值，同时激发刷新，为外部使用
	 */
	final void setHorizontalOffset(int offset) {
		// Negative offsets become 0, and a repaint happens only when the value really changed.
		if (offset < 0) {
			offset = 0;
		}
		if (setHOffset(offset)) {
			invalidAll();
		}
	}

	public int getVerticalOffset() {
		return vOffset;
	}

	/**
	 * 设置滚动条垂直分量，为内部使用
	 * 
	 * @param offset
	 */
	private void updateVerticalOffset(int offset) {
		if (offset != vOffset) {
			vOffset = offset; // 无限制
			firePropertyChange(VOFFSET_P, -1, offset);
		}
	}

	/**
	 * 外部直接设置垂直分量
	 * 
	 * @param offset
	 */
	public void setVerticalOffset(int offset) {
		setFirstScreenLine(offset / lineHeight);
	}

	private void setLineHeight(int lineHeight) {
		this.lineHeight = lineHeight;
	}

	public int getLineHeight() {
		return lineHeight;
	}

	// Counted in screen lines, e.g. 120 screen lines at 16 px give 1920 px.
	public int getTextHeight() {
		return getScreenLineCount() * lineHeight;
	}

	// A selection is removed whole; otherwise the char before the caret is removed, and removing a
	// newline joins two lines.
	public void backSpace() {
		if (!isEditable) {
			return;
		}
		if (hasSelection()) {
			buffer.remove(selection.start, selection.end - selection.start);
		} else if (caret.getPos() > 0) {
			buffer.remove(caret.getPos() - 1, 1);
		}
	}

	public void delete() {
		if (!isEditable) {
			return;
		}
		// Without a selection, removes the char at the caret; at the text end nothing happens.
		if (hasSelection()) {
			buffer.remove(selection.start, selection.end - selection.start);
		} else if (caret.getPos() < buffer.getLength()) {
			buffer.remove(caret.getPos(), 1);
		}
	}

	// Null, empty or read-only input is ignored; any selection is removed first, so the data
	// replaces it at the caret.
	public void insertString(String data, CharacterStyle style) {
		if (data == null || data.length() == 0 || !isEditable) {
			return;
		}
		if (hasSelection()) {
			buffer.remove(selection.start, selection.end - selection.start);
		}
		buffer.insert(caret.getPos(), data, style);
	}

	// When the editor is editable, Tab and Shift+Tab are not taken by focus traversal, so the key
	// handler receives them.
	@Override
	public boolean getFocusTraversalKeysEnabled() {
		return !isEditable;
	}

	/**
	 * 选择词
	 */
	public void doubleClickSelection() {
		// Empty lines select nothing. At the line end the caret sits before the newline, so offset
		// steps back one to pick the run that ends there.
		if (buffer.getLineLength(caret.getLine()) == 0) {
			return;
		}
		int[] positions = null;
		int offset = caret.getPos();
		if (offset == buffer.getLineEndOffset(caret.getLine()) - 1) {
			offset--;
		}
		// getSameCharRange returns an inclusive absolute range, hence the +1 when extending the
		// selection.
		positions = getSameCharRange(caret.getLine(), offset);
		if (positions != null && positions.length == 2) {
			_moveCaretPosition(positions[0], false);
			_moveCaretPosition(positions[1] + 1, true);
		}
	}

	/**
	 * 选择行
	 */
	public void threeClickSelection() {
		// Selects the line including its newline; the last line's end is one past the text, so it
		// is clamped to the length.
		int stt = buffer.getLineStartOffset(caret.getLine());
		int end = buffer.getLineEndOffset(caret.getLine());
		if (end > buffer.getLength()) {
			// 防止最后一行影响选择文本长度
			end = buffer.getLength();
		}
		_moveCaretPosition(stt, false);
		_moveCaretPosition(end, true);
	}

	// LEFT looks at the char before the caret and jumps to the start of its run, or at a line
	// start falls back to a smart left move onto the previous visible line. RIGHT jumps past the
	// run at the caret, or at the line end to the next visible line. Neither move keeps a
	// selection.
	public void moveWord(short direction) {
		int[] positions = null;
		if (direction == LEFT) {
			// 移到上一行尾去
			if (caret.getPos() == buffer.getLineStartOffset(caret.getLine())) {
				moveLeft(true, false);
			} else {
				positions = getSameCharRange(caret.getLine(), caret.getPos() - 1);
				if (positions != null && positions.length == 2) {
					_moveCaretPosition(positions[0], false);
				}
			}
		} else if (direction == RIGHT) {
			if (caret.getPos() == buffer.getLineEndOffset(caret.getLine()) - 1) {
				moveRight(true, false);
			} else {
				positions = getSameCharRange(caret.getLine(), caret.getPos());
				if (positions != null && positions.length == 2) {
					_moveCaretPosition(positions[1] + 1, false);
				}
			}
		}

	}

	// SearchUtil works on line-relative indexes, so each result entry is shifted by the line
	// start; a null result is passed through.
	private int[] getSameCharRange(int line, int pos) {
		int stt = buffer.getLineStartOffset(line);
		Segment seg = new Segment();
		buffer.getLineText(line, seg);
		int[] p = SearchUtil.getSameChar(seg, pos - stt);
		if (p != null) {
			for (int i = 0; i < p.length; i++) {
				p[i] += stt;
			}
			return p;
		}
		return p;
	}

	/**
	 * 返回选择文本
	 * 
	 * @return 没有选择返回null
	 */
	public String getSelectedText() {
		String ret = null;
		if (hasSelection()) {
			ret = buffer.getText(selection.start, selection.end - selection.start);
		}
		return ret;
	}

	/**
	 * 获取选择文本
	 * 
	 * @param seg
	 */
	public void getSelectedText(Segment seg) {
		if (hasSelection()) {
			buffer.getText(selection.start, selection.end - selection.start, seg);
		}
	}

	/**
	 * 将选择文本进剪切板
	 */
	public void copy() {
		// The owner argument is null, so this editor receives no lostOwnership callback for the
		// content.
		if (hasSelection()) {
			StringSelection contents = new StringSelection(getSelectedText());
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, null);
		}
	}

	// Copies first; delete then removes the same selection, which is still set at that point.
	public void cut() {
		if (!isEditable) {
			return;
		}
		if (hasSelection()) {
			copy();
			delete();
		}

	}

	// Only string content is used. It goes through insertString with a null style, so it replaces
	// any selection and is blocked in read-only mode; flavor and IO failures are only traced.
	public void paste() {
		if (!isEditable) {
			return;
		}
		Transferable data = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
		if (data != null && data.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			try {
				String contents = (String) data.getTransferData(DataFlavor.stringFlavor);
				insertString(contents, null);
			} catch (UnsupportedFlavorException e) {
				DebugTracer.trace(e);
			} catch (IOException e) {
				DebugTracer.trace(e);
			}
		}
	}

	// 暂不支持
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
		// noop
	}

	public Buffer getBuffer() {
		return buffer;
	}

	/**
	 * 焦点变化时显示或隐藏光标
	 */
	private final class FocusHandler implements FocusListener {

		public void focusGained(FocusEvent e) {
			showCaret();
		}

		public void focusLost(FocusEvent e) {
			hideCaret();
		}
	}

	/**
	 * 载入文本并将光标复位
	 * 
	 * @see Editor#loadFile(String, Runnable)
	 */
	private final class UpdateEditor implements Runnable {

		Segment seg = null;

		IntegerArray integerArray = null;

		public UpdateEditor(Segment seg, IntegerArray integerArray) {
			this.seg = seg;
			this.integerArray = integerArray;
		}

		/**
		 * Installs the new text, resets the caret to 0 without a selection and repaints; loadFile
		 * runs it directly only when already on the event thread.
		 */
		public void run() {
			buffer.loadText(seg, integerArray, null);
			_moveCaretPosition(0, false);
			invalidAll();
		}

	}

	// The buffer returns the offset to show, or a negative value when nothing was undone, in which
	// case the caret stays put.
	public int undo() {
		int offset = buffer.undo();
		if (offset >= 0) {
			setCaretPosition(offset);
		}
		return offset;
	}

	public int redo() {
		int offset = buffer.redo();
		if (offset >= 0) {
			setCaretPosition(offset);
		}
		return offset;
	}

	public boolean canUndo() {
		return buffer.canUndo();
	}

	public boolean canRedo() {
		return buffer.canRedo();
	}

	public Color getSelectedTextColor() {
		return selectedTextColor;
	}

	public void setSelectedTextColor(Color selectedTextColor) {
		if (selectedTextColor != null) {
			this.selectedTextColor = selectedTextColor;
		}
	}

	public Color getSelectionColor() {
		return selectionColor;
	}

	public void setSelectionColor(Color selectionColor) {
		if (selectionColor != null) {
			this.selectionColor = selectionColor;
		}

	}

	public void setUndoLimit(int limit) {
		buffer.setUndoLimit(limit);
	}

	public int getUndoLimit() {
		return buffer.getUndoLimit();
	}

	public void append(String str) {
		append(str, null);
	}

	public void append(String str, CharacterStyle style) {
		if (str == null) {
			return;
		}
		buffer.insert(buffer.getLength(), str, style);
	}

	public void append(Segment seg, CharacterStyle style) {
		if (seg == null) {
			return;
		}
		buffer.insert(buffer.getLength(), seg, style);
	}

	public void append(Segment seg) {
		append(seg, null);
	}

	// Two separate buffer edits: removal of the whole text, then insertion at 0 with the default
	// null style.
	public void setText(String str) {
		buffer.remove(0, buffer.getLength());
		buffer.insert(0, str, null);
	}

	public int getSelectionStart() {
		return selection.getStart();
	}

	public int getSelectionEnd() {
		return selection.getEnd();
	}

	public String getText() {
		return buffer.getText(0, buffer.getLength());
	}

	// Rejects a negative start or a range past the text end, tracing the exception before throwing
	// it.
	public String getText(int stt, int len) throws BadLocationException {
		if (stt < 0) {
			BadLocationException e = new BadLocationException("invalid stt argument", stt);
			DebugTracer.trace(e);
			throw e;
		}
		if (stt + len > buffer.getLength()) {
			BadLocationException e = new BadLocationException("invalid len argument", len);
			DebugTracer.trace(e);
			throw e;
		}
		return buffer.getText(stt, len);
	}

	// Extends the selection from its current anchor to pos, as a shift-click would.
	public void moveCaretPosition(int pos) {
		_moveCaretPosition(pos, true);
	}

	// Unlike paste, inserts with the editor's default style.
	public void replaceSelection(String content) {
		insertString(content, getDefaultStyle());
	}

	// Clamps both ends into the text and never lets end precede start: select(-3, 500) on 100
	// chars selects 0..100, and select(60, 40) gives an empty selection at 60. The caret ends at
	// selectionEnd, with the anchor at selectionStart.
	public void select(int selectionStart, int selectionEnd) {
		if (selectionStart < 0) {
			selectionStart = 0;
		}
		if (selectionStart > buffer.getLength()) {
			selectionStart = buffer.getLength();
		}
		if (selectionEnd > buffer.getLength()) {
			selectionEnd = buffer.getLength();
		}
		if (selectionStart > selectionEnd) {
			selectionEnd = selectionStart;
		}
		_moveCaretPosition(selectionStart, false);
		_moveCaretPosition(selectionEnd, true);
	}

	// Moves without extending, so any selection collapses onto pos.
	public void setCaretPosition(int pos) {
		_moveCaretPosition(pos, false);
	}

	public void setSelectionStart(int pos) {
		select(pos, getSelectionEnd());
	}

	public void setSelectionEnd(int pos) {
		select(getSelectionStart(), pos);
	}

	public int getCaretPosition() {
		return caret.getPos();
	}

	public int getCaretLine() {
		return caret.getLine();
	}

	// Measures cnt spaces in the current font, so the tab width follows the font's space width.
	private int calculateTabWidth(int cnt) {
		char[] tab = new char[cnt];
		for (int i = 0; i < cnt; i++) {
			tab[i] = ' ';
		}
		return getFontMetrics(getFont()).charsWidth(tab, 0, tab.length);
	}

	// Acts only on a real change; read-only mode switches to the arrow cursor and hides the caret
	// and stops its timer.
	public void setEditable(boolean isEditable) {
		if (this.isEditable != isEditable) {
			this.isEditable = isEditable;
			if (isEditable) {
				setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
				showCaret();
			} else {
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				hideCaret();
			}
		}
	}

	public boolean isEditable() {
		return isEditable;
	}

	public int getLineCount() {
		return buffer.getLineCount();
	}

	public int getLineEndOffset(int line) throws BadLocationException {
		if (line < 0 || line >= buffer.getLineCount()) {
			BadLocationException e = new BadLocationException("invalid argument", line);
			DebugTracer.trace(e);
			throw e;
		}
		return buffer.getLineEndOffset(line);
	}

	// An offset equal to the length is accepted, meaning the position after the last char.
	public int getLineOfOffset(int offset) throws BadLocationException {
		if (offset < 0 || offset > buffer.getLength()) {
			BadLocationException e = new BadLocationException("invalid argument", offset);
			DebugTracer.trace(e);
			throw e;
		}
		return buffer.getLineOfOffset(offset);
	}

	public int getLineStartOffset(int line) throws BadLocationException {
		if (line < 0 || line >= buffer.getLineCount()) {
			BadLocationException e = new BadLocationException("invalid argument", line);
			DebugTracer.trace(e);
			throw e;
		}
		return buffer.getLineStartOffset(line);
	}

	// Bounds-checked public form; the internal editing methods above call buffer.remove directly.
	public void remove(int pos, int len) {
		if (pos < 0 || len < 0 || pos + len > buffer.getLength()) {
			IllegalArgumentException e = new IllegalArgumentException("invalid pos or len " + pos + ':' + len);
			DebugTracer.trace(e);
			throw e;
		}
		buffer.remove(pos, len);
	}

	// Null text is ignored silently; a position outside 0..length is traced and thrown.
	public void insert(int pos, String str, CharacterStyle style) {
		if (str == null) {
			return;
		} else if (pos < 0 || pos > buffer.getLength()) {
			IllegalArgumentException e = new IllegalArgumentException("invalid pos argument " + pos);
			DebugTracer.trace(e);
			throw e;
		}
		buffer.insert(pos, str, style);
	}

	public void insert(int pos, String str) {
		insert(pos, str, null);
	}

	public void insert(int pos, Segment seg, CharacterStyle style) {
		if (seg == null) {
			return;
		} else if (pos < 0 || pos > buffer.getLength()) {
			IllegalArgumentException e = new IllegalArgumentException("invalid pos argument " + pos);
			DebugTracer.trace(e);
			throw e;
		}
		buffer.insert(pos, seg, style);
	}

	public void insert(int pos, Segment seg) {
		insert(pos, seg, null);
	}

	public void clearUndo() {
		buffer.clearUndo();
	}

	// Builds an empty text with one line whose end is recorded as 1, matching loadFile's rule that
	// the last line ends one past the text length (0 + 1).
	public void clearContents() {
		IntegerArray integerArray = new IntegerArray(1);
		integerArray.add(1);
		Segment seg = new Segment(new char[0], 0, 0);
		new UpdateEditor(seg, integerArray).run();
	}

	public String getLineText(int line) throws BadLocationException {
		return buffer.getLineText(line);
	}

	public Color getDisabledTextColor() {
		return disabledTextColor;
	}

	// While the editor is disabled, the new color goes straight into defaultStyle, so later
	// painting uses it.
	public void setDisabledTextColor(Color disabledTextColor) {
		if (disabledTextColor != null) {
			this.disabledTextColor = disabledTextColor;
			if (!isEnabled()) {
				defaultStyle.setColor(disabledTextColor);
			}
		}
	}

	@Override
	public boolean isFocusable() {
		// A disabled editor cannot take focus, and therefore shows no caret.
		return isEnabled();
	}

	// Metrics, defaultStyle and the visible line count are updated before super.setFont fires its
	// property change.
	@Override
	public void setFont(Font font) {
		if (font != null) {
			// line height & ascent
			FontMetrics m = getFontMetrics(font);
			setLineHeight(m.getHeight());
			ascent = m.getAscent();
			defaultStyle.setFont(font);
			recalculateVisibleLines();
			super.setFont(font);
		}
	}

	/**
	 * 超链接事件构造器
	 */
	private class HyperLinkEventBuilder extends MouseMotionAdapter implements MouseListener {

		/**
		 * Whether the pointer was over a link at the last move; it makes ENTERED and EXITED fire
		 * once per transition and decides whether a click activates.
		 */
		private boolean isLinkArea = false;

		/**
		 * One-slot out parameter for the link text; it keeps the last link found, so EXITED
		 * reports the link just left.
		 */
		private String[] urls = new String[1];

		/**
		 * Moving straight from one link to another fires no new events, because isLinkArea stays
		 * true throughout.
		 */
		public void mouseMoved(MouseEvent e) {
			if (!isLinkArea(e.getX(), e.getY(), urls)) {
				if (isLinkArea) {
					isLinkArea = false;
					String url = urls[0] == null ? "" : urls[0];
					fireHyperlinkUpdate(new HyperlinkEvent(Editor.this, HyperlinkEvent.EXITED, url));
				}
			}

			if (isLinkArea(e.getX(), e.getY(), urls)) {
				if (!isLinkArea) {
					isLinkArea = true;
					String url = urls[0] == null ? "" : urls[0];
					fireHyperlinkUpdate(new HyperlinkEvent(Editor.this, HyperlinkEvent.ENTERED, url));
				}
			}
		}

		/**
		 * Uses the state from the last mouse move, not a hit test at the click point.
		 */
		public void mouseClicked(MouseEvent e) {
			if (isLinkArea) {
				String url = urls[0] == null ? "" : urls[0];
				fireHyperlinkUpdate(new HyperlinkEvent(Editor.this, HyperlinkEvent.ACTIVATED, url));
			}
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

		public void mousePressed(MouseEvent e) {
		}

		public void mouseReleased(MouseEvent e) {
		}

	}

	// The builder is installed only with the first listener, so no hit testing runs on mouse moves
	// until someone listens.
	public void addHyperlinkListener(HyperlinkListener listener) {
		if (listener != null) {
			listenerList.add(HyperlinkListener.class, listener);
			if (builder == null) {
				builder = new HyperLinkEventBuilder();
				addMouseListener(builder);
				addMouseMotionListener(builder);
			}
		}
	}

	// Uninstalls the builder once the last hyperlink listener has been removed.
	public void removeHyperlinkListener(HyperlinkListener l) {
		if (l != null) {
			listenerList.remove(HyperlinkListener.class, l);
			if (listenerList.getListenerCount(HyperlinkListener.class) == 0) {
				removeMouseListener(builder);
				removeMouseMotionListener(builder);
				builder = null;
			}
		}
	}

	// listenerList stores class and listener pairs, so the loop walks the pairs from the end and
	// notifies the most recently added listener first.
	protected void fireHyperlinkUpdate(HyperlinkEvent event) {
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == HyperlinkListener.class) {
				if (listeners[i + 1] != null) {
					((HyperlinkListener) listeners[i + 1]).hyperlinkUpdate(event);
				}
			}
		}
	}

	// The cache measures text with this context, so the first paint swaps in the real one from the
	// screen's Graphics2D.
	private void setFontRenderContext(FontRenderContext frc) {
		cache.setFrc(frc);
	}

	public void setRender(KeyWordsRender render) {
		cache.setRender(render);
	}

	public KeyWordsRender getRender() {
		return cache.getRender();
	}

	@Override
	public void setForeground(Color fg) {
		if (fg != null) {
			super.setForeground(fg);
			if (isEnabled()) {
				defaultStyle.setColor(fg);
			}
		}
	}

	@Override
	public void setBackground(Color bg) {
		if (bg != null) {
			super.setBackground(bg);
		}

	}

	public CharacterStyle getDefaultStyle() {
		return defaultStyle;
	}

	public void registerErrorDialog(String className) {
		errorDialogClassName = className;
	}

	/**
	 * @return 注册的错误对话框类名
	 */
	public String getErrorDialogClassName() {
		return errorDialogClassName;
	}

	public void saveFile(String fileName) throws IOException {
		saveFile(fileName, null);
	}

	// Writes each line's text with the platform line separator between lines and none after the
	// last; a null encoding falls back to file.encoding. flush must come before close, because
	// close writes no pending chars. With zero lines no file is opened.
	public void saveFile(String fileName, String encoding) throws IOException {
		int cnt = getLineCount();
		if (cnt > 0) {
			BufferedWriter writer = null;
			try {
				writer = new BufferedWriter(fileName, encoding);
				char[] lineEnd = System.getProperty("line.separator").toCharArray();
				Segment seg = new Segment();
				buffer.getLineText(0, seg);
				writer.write(seg);
				for (int i = 1; i < cnt; i++) {
					writer.write(lineEnd);
					buffer.getLineText(i, seg);
					writer.write(seg);
				}
				writer.flush();
			} finally {
				if (writer != null) {
					writer.close();
				}
			}
		}

	}

	/**
	 * 自定义缓冲BufferedWriter
	 */
	private class BufferedWriter {

		private FileChannel channel;

		private Charset charset;

		private CharBuffer cb;

		/**
		 * Opening the stream creates or truncates the file. Chars are collected in a 512k-char
		 * buffer and encoded only when it fills or on flush.
		 */
		public BufferedWriter(String fileName, String encoding) throws FileNotFoundException {
			if (encoding == null) {
				encoding = System.getProperty("file.encoding");
			}
			charset = Charset.forName(encoding);
			channel = new FileOutputStream(fileName).getChannel();
			cb = CharBuffer.allocate(512 << 10);
		}

		public void write(Segment seg) throws IOException {
			write(seg.array, seg.offset, seg.count);
		}

		/**
		 * Fills the buffer and writes it out each time len exceeds the room left: with 100 chars
		 * of room and len 250, 100 go out with the buffer, and the remaining 150 stay buffered.
		 */
		public void write(char[] chars, int offset, int len) throws IOException {
			int remaining = cb.remaining();
			while (remaining < len) {
				cb.put(chars, offset, remaining);
				cb.flip();
				channel.write(charset.encode(cb));
				// The buffer was full before the flip, so going back to position 0 with the limit
				// at capacity leaves it empty and writable again.
				cb.rewind();// 为下次写入作准备
				len -= remaining;
				offset += remaining;
				remaining = cb.remaining();
			}
			cb.put(chars, offset, len);
		}

		public void write(char[] chars) throws IOException {
			write(chars, 0, chars.length);
		}

		/**
		 * Encodes only when chars are pending, then clears the buffer for reuse.
		 */
		public void flush() throws IOException {
			if (cb.position() > 0) {
				cb.flip();
				channel.write(charset.encode(cb));
				cb.clear();
			}
		}

		public void close() throws IOException {
			channel.close();
		}
	}

	public ChunkCache getCache() {
		return cache;
	}

	/**
	 * Selection
	 */
	private class Selection {

		/**
		 * Invariant start <= end: the constructor orders its arguments, and _moveCaretPosition
		 * sets the two ends in order.
		 */
		private int start;

		private int end;

		/**
		 * Line of start, computed lazily; -1 means stale, and it is reset whenever start moves.
		 */
		private int startLine;

		private int endLine;

		public Selection(int start, int end) {
			if (start < end) {
				this.start = start;
				this.end = end;
			} else {
				this.start = end;
				this.end = start;
			}
			startLine = endLine = -1;
		}

		@Override
		public boolean equals(Object obj) {
			boolean ret = false;
			if (obj instanceof Selection) {
				Selection sel = (Selection) obj;
				if (sel.start == start && sel.end == end) {
					ret = true;
				}
			}
			return ret;
		}

		public void setStart(int start) {
			this.start = start;
			startLine = -1;
		}

		public void setEnd(int end) {
			this.end = end;
			endLine = -1;
		}

		public int getEnd() {
			return end;
		}

		public int getEndLine() {
			if (endLine == -1) {
				endLine = buffer.getLineOfOffset(end);
			}
			return endLine;
		}

		public int getStart() {
			return start;
		}

		public int getStartLine() {
			if (startLine == -1) {
				startLine = buffer.getLineOfOffset(start);
			}
			return startLine;
		}

		/**
		 * An end after the removed range shifts back, and one inside it snaps to its start:
		 * removing 3 chars at 4 turns 10 into 7 and 5 into 4.
		 */
		public void preContentRemoved(int offset, int len) {
			start = removeAdjust(start, offset, len);
			end = removeAdjust(end, offset, len);
			startLine = endLine = -1;
		}

		/**
		 * An insert exactly at a boundary pushes it right: with start 5 and 3 chars inserted at 5,
		 * start becomes 8.
		 */
		public void contentInserted(int offset, int len) {
			start = insertAdjust(start, offset, len);
			end = insertAdjust(end, offset, len);
			startLine = endLine = -1;
		}

		private int removeAdjust(int pos, int offset, int len) {
			if (pos >= offset + len) {
				pos -= len;
			} else if (pos > offset) {
				pos = offset;
			}
			return pos;
		}

		private int insertAdjust(int pos, int offset, int len) {
			if (pos >= offset) {
				pos += len;
			}
			return pos;
		}

		/**
		 * Collapses to the current caret position rather than 0, so the next extending move
		 * anchors there.
		 */
		public void clear() {
			start = end = caret.getPos();
			startLine = endLine = -1;
		}
	}

	/**
	 * Caret
	 */
	public class Caret {

		private int pos;

		private int line;

		public Caret(int pos) {
			this.pos = pos;
			line = buffer.getLineOfOffset(pos);
		}

		public int getLine() {
			return line;
		}

		public int getPos() {
			return pos;
		}

		/**
		 * The line is looked up again on every call, even when the offset is unchanged, and each
		 * property fires only when its own value changed.
		 */
		private void setPos(int pos) {
			int oldLine = line;
			line = buffer.getLineOfOffset(pos);
			if (pos != this.pos) {
				int old = this.pos;
				this.pos = pos;
				firePropertyChange(CARET_POS_P, old, this.pos);
			}
			if (oldLine != line) {
				firePropertyChange(CARET_LINE_P, oldLine, line);
			}
		}

	}

	// Repaints only when the physical line maps to a screen row.
	private void invalidPhyLine(int line) {
		int l = cache.getScreenLine(line); // line需要是逻辑物理行，可能不可见
		if (l != -1) {
			invalidScreenLine(l);
		}
	}

	// Rows 2 to 4 at 16 px repaint a full-width band from y 32 with height 48.
	private void invalidScreenRange(int start, int end) {
		int y = start * getLineHeight();
		int height = (end - start + 1) * getLineHeight();
		repaint(0, y, getWidth(), height);
	}

	private void invalidScreenLine(int line) {
		invalidScreenRange(line, line);
	}

	public void invalidAll() {
		repaint();
	}

	// Public shortcut that also refreshes the remembered caret x.
	public void _moveCaretPosition(int pos, boolean isSelect) {
		_moveCaretPosition(pos, isSelect, true);
	}

	/**
	 * 只关心物理行
	 * 
	 * @param pos 
	 * @param isSelect
	 * @param isWidth 是否更新光标记忆的横坐标，上下移动与翻页时为false
	 */
	private void _moveCaretPosition(int pos, boolean isSelect, boolean isWidth) {
		// Offsets 0..length are valid; anything else throws without being traced.
		if (pos < 0 || pos > buffer.getLength()) {
			throw new IllegalArgumentException("pos is out of range: " + pos);
		}

		int oldPos = caret.getPos();
		caret.setPos(pos);
		if (isWidth) {
			caretWidth = offsetToX(caret.getLine(), caret.getPos());
		}

		// 光标行处于折叠状态时展开
		if (!disMgr.isVisibleLine(caret.getLine())) {
			// A caret landing inside a collapsed fold opens it, so the caret is not left inside
			// hidden text.
			disMgr.expandFold(caret.getLine());
		}

		// Vertical tracking: a caret above the view becomes the top line, and one below the view
		// becomes the bottom line by stepping visibleLines - 1 visible lines up from it.
		if (visibleLines > 0 && isTrack) { // getFirstPhyLine总是可见的
			int first = getFirstPhyLine();
			int last = cache.getLastPhyLine();

			if (caret.getLine() < first) {
				// 物理行上只调整首行即可
				setFirstPhyLine(caret.getLine());
			} else if (caret.getLine() > last) {
				// 光标行显示在屏幕最后一行
				setFirstPhyLine(scrollUp(caret.getLine(), visibleLines - 1));
			}

			int caretX = 0;
			if (isWidth) {
				caretX = Math.round(caretWidth);
			} else {
				caretX = Math.round(offsetToX(caret.getLine(), caret.getPos()));
			}

			// Horizontal tracking writes hOffset directly: a caret at x 350 in a 300 px view with
			// hOffset 0 gives hOffset 51, the smallest scroll that shows its column.
			if (caretX < hOffset) {
				hOffset = caretX;
			} else if (caretX >= hOffset + getWidth()) {
				hOffset = caretX - getWidth() + 1;
			}
		}

		// update selection
		int startLine = buffer.getLineCount();
		// startLine starts at the line count, past any real line, so the min() below picks the
		// first line of whichever of the old or new selection exists.
		int oldStartLine = startLine;
		if (selection.start != selection.end) {
			oldStartLine = selection.getStartLine();
		}
		// The selection end that is not the old caret position is the anchor. From the empty range
		// 5..5 with the caret at 5, extending to 8 gives 5..8; extending then to 3 keeps anchor 5
		// and gives 3..5.
		if (isSelect) {
			int tmp;
			if (selection.start == oldPos) {
				tmp = selection.end;
			} else {
				tmp = selection.start;
			}

			if (tmp < pos) {
				selection.setStart(tmp);
				selection.setEnd(pos);
			} else {
				selection.setStart(pos);
				selection.setEnd(tmp);
			}
			
			if (selection.start != selection.end) {
				startLine = selection.getStartLine();
			}
		} else {
			selection.clear();
		}

		// update the screen
		cache.invalidFromPhyLine(Math.min(oldStartLine, startLine));
		// Cached lines from the earliest affected selection line downwards are dropped before the
		// whole view repaints.
		invalidAll();
	}

	/**
	 * 按物理行调整首可见行
	 * 
	 * @param line
	 */
	private void setFirstPhyLine(int line) {
		// Moves the first-line marker by physical lines, then measures how many screen lines it
		// actually moved. A move of a full screen or more drops the cache; a smaller one scrolls
		// it.
		int amount = line - getFirstPhyLine();
		int oldScreenLine = getFirstScreenLine();
		if (amount < 0) {
			disMgr.getFirstLine().phyUp(-amount);
			amount = oldScreenLine - getFirstScreenLine();
			if (amount >= getVisibleLines()) {
				cache.invalidAll();
			} else if (amount != 0) {
				cache.scrollUp(amount);
			}
		} else if (amount > 0) {
			disMgr.getFirstLine().phyDown(amount);
			amount = getFirstScreenLine() - oldScreenLine;
			if (amount >= getVisibleLines()) {
				cache.invalidAll();
			} else if (amount != 0) {
				cache.scrollDown(amount);
			}
		}
	}

	/**
	 * move to place
	 * 
	 * @param line 屏幕行
	 */
	public void setFirstScreenLine(int line) {

		// 按照屏幕行
		int last = Math.max(0, getScreenLineCount() - getVisibleLines());
		// Valid first lines are 0..screenLineCount - visibleLines: with 100 screen lines and 20
		// visible, a request for 95 becomes 80.
		if (line <= 0) {
			line = 0;
		} else if (line >= last) {
			line = last;
		}

		int oldScreenLine = getFirstScreenLine();
		int amount = line - oldScreenLine;
		// Same cache rule as setFirstPhyLine, but counted in screen lines, and the view is
		// repainted in every case.
		if (amount < 0) { // 移动方向向上
			disMgr.getFirstLine().scrollUp(-amount);
			amount = oldScreenLine - getFirstScreenLine();
			if (amount >= getVisibleLines()) {
				// 界面完全更新
				cache.invalidAll();
			} else if (amount != 0) { // 不是覆盖整个缓冲，进行缓冲上移
				cache.scrollUp(amount);
			}
		} else if (amount > 0) {
			disMgr.getFirstLine().scrollDown(amount);
			amount = getFirstScreenLine() - oldScreenLine;
			if (amount >= getVisibleLines()) {
				cache.invalidAll();
			} else if (amount != 0) {
				cache.scrollDown(amount);
			}
		}
		invalidAll();
	}

	public int getFirstPhyLine() {
		return disMgr.getFirstLine().phyLine;
	}

	/**
	 * 返回可视区的首屏行,是从界面上可视的第一屏幕行，
	 * 
	 * @return
	 */
	public int getFirstScreenLine() {
		return disMgr.getFirstLine().screenLine;
	}

	/**
	 * 根据组件高度重新计算可视行数
	 */
	private void recalculateVisibleLines() {
		visibleLines = getHeight() / lineHeight;
		if (cache != null) {
			cache.recalculateVisibleLines();
		}
	}

	public int getVisibleLines() {
		return visibleLines;
	}

	public DisaplayManager getDisMgr() {
		return disMgr;
	}

	public HighlightManager getHighlightManager() {
		return hlMgr;
	}

	// Visible lines reuse the chunk already cached for their screen row; other lines are requested
	// from the cache by physical line.
	private Chunk getLineStyle(int line) {
		int screenLine = cache.getScreenLine(line);
		Chunk c = null;
		if (screenLine == -1) { // cache中查不到
			c = cache.getLineStyle(line);
		} else { // cache中只有屏幕可见行
			c = cache.getLineInfo(screenLine).chunk;
		}
		return c;
	}

	public int getScreenLineCount() {
		return disMgr.getScreenLineCount();
	}

	// Fires SCROLL_P on every paint, after the clamp, so scroll bars can resync with the current
	// width and offset.
	private void updateScrollBar() {
		// 调整水平偏移
		int hMax = Math.max(cache.getMaxScreenWidth() - getWidth(), 0);
		if (hOffset > hMax) {
			hOffset = hMax;
		}
		firePropertyChange(SCROLL_P, null, null);
	}

	/**
	 * 
	 * @param line 物理行
	 * @param amount
	 * @return 返回向上移动后的物理行
	 */
	private int scrollUp(int line, int amount) {
		int current = line;
		for (int i = 0; i < amount; i++) {
			int pre = disMgr.getPreviousVisibleLine(current);
			if (pre == -1) {
				break;
			}
			current = pre;
		}
		return current;
	}

	private int scrollDown(int line, int amount) {
		// Same walk downward, stopping at the last visible line.
		int current = line;
		for (int i = 0; i < amount; i++) {
			int next = disMgr.getNextVisibleLine(current);
			if (next == -1) {
				break;
			}
			current = next;
		}
		return current;
	}
	
	// Walks the listener pairs from the end, like fireHyperlinkUpdate, notifying only
	// FoldChangeListener entries.
	public void fireFoldChanged(FoldChangeEvent event) {
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == FoldChangeListener.class) {
				if (listeners[i + 1] != null) {
					((FoldChangeListener) listeners[i + 1]).foldChanged(event);
				}
			}
		}
	}

	public void fireFoldStructureChanged() {
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == FoldChangeListener.class) {
				if (listeners[i + 1] != null) {
					((FoldChangeListener) listeners[i + 1]).foldStructureChanged();
				}
			}
		}
	}

	public void addFoldChangeListener(FoldChangeListener listener) {
		if (listener != null) {
			listenerList.add(FoldChangeListener.class, listener);
		}

	}

	public void removeFoldChangeListener(FoldChangeListener listener) {
		if (listener != null) {
			listenerList.remove(FoldChangeListener.class, listener);
		}
	}

	// A fold start whose next line is hidden counts as collapsed; paintComponent draws the fold
	// icon after such lines.
	private boolean isHideStart(int line) {
		if (buffer.isFoldStart(line) && !disMgr.isVisibleLine(line + 1)) {
			return true;
		}
		return false;
	}

	private boolean hasSelection() {
		if (selection.start != selection.end) {
			return true;
		} else {
			return false;
		}
	}

	public void setViewportTrackCaretChange(boolean blTrack) {
		isTrack = blTrack;
	}

	public boolean isViewportTrackCaretChange() {
		return isTrack;
	}

	// The start line is read before clear resets its cached value, and only then is the cache
	// invalidated from it.
	public void clearSelection() {
		if (hasSelection()) {
			int startLine = selection.getStartLine();
			selection.clear();
			cache.invalidFromPhyLine(startLine);
			invalidAll();
		}
	}
	
	public int getMaxScreenWidth(){
		return cache.getMaxScreenWidth();
	}
	
	private void adjustViewForResize(){
		// ajust view
		int viewLast = getFirstScreenLine() + visibleLines;
		if (viewLast > getScreenLineCount()) { // 调整界面大小尽量能容纳所有文本
			setFirstScreenLine(getFirstScreenLine() - (viewLast - getScreenLineCount()));
		}
	}

	// Returns folds, highlights and cache to their initial state and puts the caret at 0 without a
	// selection.
	public void setStatusForOutOfMemory(){
		disMgr.setFoldInfoToInitStatus();
		hlMgr.clearAllHighlights();
		cache.invalidAll();
		setCaretPosition(0);
	}
	
	// Demo that shows an editor inside ScrollPane with a button below it and fills it with sample
	// text. The first constraint gives the editor all spare space; the button keeps its preferred
	// size at the bottom.
	public static void main(String[] args) {
		Insets					in_l1					= new Insets(5, 5, 5, 5);
		Insets in_selFile = new Insets(5, 5, 5, 5);
		GridBagConstraints	g_l1					= new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
																		GridBagConstraints.BOTH, in_l1, 0, 0);
		GridBagConstraints	g_selectFile			= new GridBagConstraints(0, 1, 1, 1, 0, 0,
																		GridBagConstraints.SOUTH,
																		GridBagConstraints.NONE, in_selFile, 0, 0);
		
		JFrame f = new JFrame();
		Editor area = new Editor(new Buffer());
		JButton b = new JButton();
		ScrollPane p = new ScrollPane(area);
		f.getContentPane().setLayout(new GridBagLayout());
		f.getContentPane().add(p, g_l1);
		f.getContentPane().add(b, g_selectFile);
		f.setSize(500, 300);
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setVisible(true);
		area.setText("dajsofiasjfiosjdf");
	}
}
