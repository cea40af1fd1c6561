/*
 * Draws a fold gutter beside an Editor, sharing its ChunkCache, Buffer and display manager. For
 * each visible line that starts a fold it paints an open or close icon, and a press on that line
 * toggles the fold. The physical line under the pointer is kept in mouseLine (-1 when none), and
 * painting draws a bracket over the range of that line's fold level. Hovering over a collapsed
 * fold start arms a single-shot 500 ms timer; when it fires, a popup shows a second Editor on the
 * same buffer, placed at the hidden lines. The gutter repaints whenever the editor fires a "paint"
 * property change.
 */
package textComponent.component;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.Timer;
import javax.swing.border.LineBorder;

import textComponent.buffer.Buffer;
import textComponent.buffer.DisaplayManager;
import textComponent.painter.Chunk;
import textComponent.painter.ChunkCache;

public class FoldComponent extends JComponent{

	private Editor editor = null;
	private ChunkCache cache = null;
	private Buffer buffer = null;
	private DisaplayManager mgr = null;
	private Icon open = null;
	private Icon close = null;
	private int totalWidth;

	private int mouseLine = -1;
	private Color FoldLineColor = new Color(0xC0,0xC0,0xC0);

	private Color TipColor = new Color(0xFF,0xFF,0xE1);
	private int descent = 0;
	private Popup tipWindow;
	private Editor tipEditor;
	private Timer tipTimer;

	public FoldComponent(Editor editor){
		this.editor = editor;
		this.cache = editor.getCache();
		this.buffer = editor.getBuffer();
		this.mgr = editor.getDisMgr();
		// The descent sets where the fold bracket ends in getScreenPos; it is read again whenever
		// the editor's font changes.
		descent = editor.getFontMetrics(editor.getFont()).getDescent();
		// Works on the same buffer, so the popup shows the current text of the collapsed lines.
		tipEditor = new Editor(editor.getBuffer());
		tipTimer = new Timer(500, new TipAciton());
		tipTimer.setRepeats(false);
		initIcon();
		installListener();
		initTipEditor();
	}

	private void installListener(){

		// Enabling these event masks makes the processMouse overrides receive events even with no
		// listeners registered.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);

		editor.addPropertyChangeListener(new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent evt){
				if(evt.getPropertyName().equals("paint"))
					repaint();
				else if(evt.getPropertyName().equals("font"))
					descent = editor.getFontMetrics(editor.getFont()).getDescent();
			}
		});
	}

	private void initTipEditor(){
		tipEditor.setBackground(TipColor);
		tipEditor.setBorder(LineBorder.createBlackLineBorder());
	}

	private void initIcon(){

		open = new ImageIcon(FoldComponent.class.getResource("image/open.gif"));
		close = new ImageIcon(FoldComponent.class.getResource("image/close.gif"));

		// The gutter is as wide as the icon plus 2 px; paintComponent resizes the component to
		// this width.
		totalWidth = open.getIconWidth() + 2;
	}

	protected void paintComponent(Graphics g){
		Graphics2D gfx = (Graphics2D)g;
		Rectangle rec = g.getClipBounds();
		gfx.setColor(Color.WHITE);
		gfx.fillRect(rec.x,rec.y,rec.width, rec.height);

		int count = editor.getVisibleLines();
		// draw the fold level line;
		if (mouseLine != -1) {
			gfx.setColor(FoldLineColor);
			int[] range = getFoldLevelRangeInScreen(mouseLine);
			if (range != null) {
				int x = getWidth() / 2;
				// compute y1 and y2
				int y1 = getScreenPos(range[0], true);
				int y2 = getScreenPos(range[1], false);
				gfx.drawLine(x, y1, x, y2);
				gfx.drawLine(x, y2, getWidth() - 1, y2);
			}
		}

		// Stops at the first screen row with no physical line, which is past the end of the text.
		for(int i = 0; i < count; ++i){
			int line = cache.getLineInfo(i).phyLine;
			if(line == -1)
				break;

			if(buffer.isFoldStart(line)){
				Icon icon = getIcon(line);
				int iconY = 0;
				int iconX = (getWidth() - icon.getIconWidth()) / 2;
				if(editor.getLineHeight() > icon.getIconHeight())
				  iconY = (editor.getLineHeight() - icon.getIconHeight()) / 2;
				// Icons are centred across the gutter, and centred vertically only when the line
				// is taller than the icon.
				getIcon(line).paintIcon(this, gfx, iconX, i * editor.getLineHeight() + iconY);
			}
		}

		gfx.setColor(getBackground());
		gfx.drawLine(totalWidth - 1, 0, totalWidth - 1, getHeight());

		// A width other than totalWidth is fixed after painting by setting the preferred size and
		// revalidating, so the layout applies it.
		if(getWidth() != totalWidth){
			setPreferredSize(new Dimension(totalWidth,getHeight()));
			revalidate();
		}
	}

	private Icon getIcon(int line){
		// A fold counts as open when the line after its start is visible.
		if(mgr.isVisibleLine(line + 1))
		  return open;
		return close;
	}

	protected void processMouseMotionEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_MOVED) {
			int phyLine = getPhyLineFromVerticalOffset(e.getY());
			if (phyLine != -1 && buffer.isFoldStart(phyLine)) {
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				if (!mgr.isVisibleLine(phyLine + 1)) {
					// Only a collapsed fold arms the tip, and it is given the first hidden line.
					startTipTimer(e.getY(), phyLine + 1);
				} else {
					hideTipWindow();
				}
			} else {
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				hideTipWindow();
			}
			// Repaints only when the pointer reaches a different line, so the bracket follows the
			// mouse without redrawing on every move.
			if (phyLine != mouseLine) {
				mouseLine = phyLine;
				repaint();
			}
		}
		if (!e.isConsumed())
			super.processMouseMotionEvent(e);
	}

	protected void processMouseEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			int line = getPhyLineFromVerticalOffset(e.getY());
			if (line != -1 && buffer.isFoldStart(line)) {
				if (mgr.isVisibleLine(line + 1))
					mgr.collapseFold(line);
				else {
					mgr.expandFold(line);
					hideTipWindow();
				}
			}
		} else if (e.getID() == MouseEvent.MOUSE_EXITED) {
			mouseLine = -1;
			hideTipWindow();
			repaint();
		}
		if (!e.isConsumed()) {
			super.processMouseEvent(e);
		}
	}

	private int getPhyLineFromVerticalOffset(int y) {
		// Dividing by line height gives the screen row; with 16 px lines, y = 40 gives row 2.
		return cache.getLineInfo(y / editor.getLineHeight()).phyLine;
	}

	public Editor getEditor() {
		return editor;
	}

	/**
	 * Lines above the first visible one map to 0 and lines after the last cached one map to the
	 * component height. Otherwise the head is mid-row and the tail is lineHeight - descent - 1:
	 * with 16 px lines, descent 4 and screen row 3, that gives 16*3+11 = 59.
	 */
	private int getScreenPos(int phyLine, boolean blHead) {
		int pos;
		if (phyLine < editor.getFirstPhyLine())
			pos = 0;
		else if (phyLine > cache.getLastPhyLine())
			pos = getHeight();
		else {
			int screenLine = cache.getScreenLine(phyLine);
			int delta;
			if (blHead)
				delta = editor.getLineHeight() / 2;
			else
				delta = editor.getLineHeight() - descent - 1;
			pos = editor.getLineHeight() * screenLine + delta;
		}
		return pos;
	}

	private int[] getFoldLevelRangeInScreen(int line) {
		// scan backward and forward from the line, within the visible lines,
		// until a line with a lower fold level is found
		if (buffer.isFoldStart(line)) {
			line = line + 1;
			if (!mgr.isVisibleLine(line))
				return null;
		}

		int level = buffer.getFoldLevel(line);
		// Lines at the minimum fold level are not inside any fold, so there is nothing to draw.
		if (level == buffer.getFoldHandler().getMinFoldLevel())
			return null;
		// The scan extends one line past each edge of the visible area, so a fold that runs
		// off-screen reaches the edge once getScreenPos clamps those lines.
		int start = editor.getFirstPhyLine();
		if (start > 0)
			start = start - 1;
		int end = editor.getCache().getLastPhyLine();
		if (end < buffer.getLineCount() - 1)
			end = end + 1;
		// find the backward
		for (int i = line - 1; i > start; --i) {
			if (level > buffer.getFoldLevel(i)) {
				start = i;
				break;
			}
		}
		// find the forward
		for (int i = line + 1; i <= end; ++i) {
			if (level > buffer.getFoldLevel(i)) {
				end = i - 1;
				break;
			}
		}

		return new int[] { start, end };
	}

	private void showTipWindow(int line, int y){
		// Only one popup exists at a time; while one is shown, later calls do nothing.
		if(tipWindow == null){
			Rectangle tipRec = new Rectangle();
			tipRec.x = 5;
			tipRec.y = y;
			int[] range = mgr.getFoldRange(line);
			if(range[0] > 0)
			  range[0]--;
			tipEditor.setFirstScreenLine(range[0]);
			tipEditor.setHorizontalOffset(0);
			setTipSize(tipRec, range);
			PopupFactory popupFactory = PopupFactory.getSharedInstance();
			// The popup is placed at the screen coordinates computed by setTipSize.
			tipWindow = popupFactory.getPopup(editor, tipEditor, tipRec.x, tipRec.y);
			tipWindow.show();
		}
	}

	private void hideTipWindow(){
		if(tipWindow != null){
			tipWindow.hide();
			tipWindow = null;
		}
		// Stopping the timer as well keeps a pending tip from appearing after the pointer has
		// left.
		tipTimer.stop();
	}

	private void setTipSize(Rectangle rec, int[] range){
		// Uses at most 20 lines; a range of 10..50 has 41 lines and is cut to 20. The width is the
		// widest of those lines plus 5 px.
		int count = Math.min( (range[1] - range[0] + 1), 20);
		float max = 0;
		for(int i = range[0], upper = range[0] + count; i < upper; ++i){
			float width = Chunk.getChunkListWidth(tipEditor.getCache().getLineStyle(i));
			if(width > max)
			  max = width;
		}
		rec.width = Math.round(max) + 5;
		rec.height = count * tipEditor.getLineHeight();
		// Converts the editor-relative position into screen coordinates for the popup.
		Point location = editor.getLocationOnScreen();
		rec.x += location.x;
		rec.y += location.y;

		// The tip is clipped at the editor's right edge. If it runs past the bottom, it is moved
		// up to end there, never above the editor's top, and its height is capped at the editor's
		// height.
		if(rec.x + rec.width > location.x + editor.getWidth())
		  rec.width = location.x + editor.getWidth() - rec.x;
		if(rec.y + rec.height > location.y + editor.getHeight()){
			rec.y = Math.max(location.y, location.y + editor.getHeight() - rec.height);
			rec.height = Math.min(rec.height, editor.getHeight());
		}

		tipEditor.setSize(rec.width, rec.height);
	}

	private void startTipTimer(int y, int line){
		hideTipWindow();
		((TipAciton)tipTimer.getActionListeners()[0]).setInfo(line, y);
		tipTimer.start();
	}

	/**
	 * The timer's action: it holds the last hovered line and y position, and shows the popup for
	 * them when the delay ends.
	 */
	class TipAciton implements ActionListener{

		private int y;
		private int line;

		public void actionPerformed(ActionEvent e) {
			showTipWindow(line, y);
		}

		void setInfo(int line, int y){
			this.y = y;
			this.line = line;
		}
	}
}
