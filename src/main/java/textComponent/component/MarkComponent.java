/*
 * Draws a gutter beside an Editor with up to three columns, left to right: mark icons,
 * right-aligned line numbers and fold toggle icons. Each paint maps the clip's screen rows to
 * physical lines through the editor's ChunkCache. Listeners on the mark manager, the editor, its
 * folds, its size and the buffer repaint only the strips an event affects. Width is summed during
 * painting and fed back as preferred size. Mouse handling in the fold column toggles folds, draws
 * a guide line and, after a 500 ms timer, opens a popup previewing a collapsed fold in a second
 * Editor on the same Buffer.
 */
package textComponent.component;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import textComponent.buffer.Buffer;
import textComponent.buffer.DisaplayManager;
import textComponent.buffer.MarkInfo;
import textComponent.buffer.MarkManager;
import textComponent.event.BufferListener;
import textComponent.event.FoldChangeEvent;
import textComponent.event.FoldChangeListener;
import textComponent.event.MarkListener;
import textComponent.painter.Chunk;
import textComponent.painter.ChunkCache;

public class MarkComponent extends JComponent
{
    /**
     * Property names compared against PropertyChangeEvent names from the editor; foreground is
     * matched by a literal in the first listener.
     */
    private static final String BACKGROUND_P = "background";
    private static final String FONT_P = "font";
    /**
     * verticalOffset is set by viewPortAdjust and only exposed through its getter; painting works
     * in screen rows from the clip instead.
     */
    private int lineHeight,ascent, verticalOffset;
    private boolean isLineNumberEnable,isMarkEnable,isFoldEnable,isFoldTipEnable;
    private MarkManager markManager;
    private MarkListener markListener;
    private FontMetrics metrics;
    private int markAreaWidth,lineAreaWidth,foldAreaWidth,totalWidth;
    private Color caretLineColor,lineNumberBackground,lineNumberColor;
    /**
     * Zero-based physical line of the caret, drawn a second time in caretLineColor by
     * paintLineNumber.
     */
    private int highLightLine = 0;
    private Editor editor;
    private Buffer buffer;
    private ChunkCache cache;
    private int minLineWidth;

    /**
     * Physical line under the pointer inside the fold column, or -1 when none; paintFold draws the
     * enclosing fold's guide line from it.
     */
    private int mouseLine=-1;

    private Color FoldLineColor= new Color(0xc0, 0xc0, 0xc0);
    private DisaplayManager disMgr;

    /**
     * init must run before installListeners: it loads metrics, the fold icons and tipEditor, which
     * the listeners and setFoldRangeEnable read.
     */
    public MarkComponent(MarkManager mgr, Editor editor)
    {
        markManager = mgr;
        this.editor= editor;
        buffer = editor.getBuffer();
        cache = editor.getCache();
        disMgr = editor.getDisMgr();
        init();
        installListeners();
    }

    /**
     * minLineWidth is the width of "100", so the number column is never narrower than three
     * digits.
     */
    private void init()
    {
        Font font = editor.getFont();
        metrics = getFontMetrics(font);
        setFont(font);
        lineHeight = metrics.getHeight();
        ascent = metrics.getAscent();
        descent = metrics.getDescent();
        lineNumberBackground = editor.getBackground();
        caretLineColor = java.awt.Color.RED;
        lineNumberColor = java.awt.Color.GRAY;
        minLineWidth = metrics.stringWidth("100");
        initIcon();
        initTipEditor();
    }

    private void installListeners()
    {
        // Enabling these masks makes AWT route mouse events to the processMouse* overrides even
        // when no mouse listener is registered.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);

        // Keeps descent and the preview editor's font and foreground in step with the editor; the
        // listener further down updates this component's own metrics.
        editor.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt)
            {
                if(FONT_P.equals(evt.getPropertyName()))
                {
                    descent = editor.getFontMetrics(editor.getFont()).getDescent();
                    tipEditor.setFont(editor.getFont());
                }
                else if("foreground".equals(evt.getPropertyName()))
                {
                    tipEditor.setForeground(editor.getForeground());
                }
            }
        });

        markManager.addMarkListener(markListener = new MarkListener() {
            // Repaints only the number column of the old and new caret rows so the highlighted
            // number moves; marks and folds are left alone.
            public void caretLineChanged(int oldLine, int newLine)
            {
                highLightLine = newLine;
                if (isLineNumberEnable)
                {
                    invalidPhyLine(oldLine, markAreaWidth, lineAreaWidth);
                    invalidPhyLine(newLine, markAreaWidth, lineAreaWidth);
                }
            }

            public void markAdded(int line)
            {
                if (isMarkEnable)
                {
                    invalidPhyLine(line, 0, markAreaWidth);
                }
            }

            public void markRemoved(int line)
            {
                if (isMarkEnable)
                {
                    invalidPhyLine(line, 0, markAreaWidth);
                }
            }

            // Inserting marks shifts every later line, so marks and numbers are repainted from
            // startLine to the bottom.
            public void markCollectionInserted(int startLine)
            {
                invalidFromPhyLine(startLine,0, markAreaWidth+lineAreaWidth);
            }

            public void markCollectionRemoved(int startLine)
            {
                invalidFromPhyLine(startLine, 0, markAreaWidth + lineAreaWidth);
            }

            // Scrolling changes every row, so everything is repainted, and an open preview is
            // closed because its position no longer matches.
            public void viewPortAdjust(int offset)
            {
                verticalOffset = offset;
                invalidAll();
                hideTipWindow();
            }

            // The mark type is not used; the whole mark column is repainted from the top.
            public void markCleared(short type)
            {
                invalidFromPhyLine(0,0, markAreaWidth);
            }
        });


        editor.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt)
            {
                if (FONT_P.equals(evt.getPropertyName()))
                {
                    Font font = (Font) evt.getNewValue();
                    metrics = getFontMetrics(font);
                    setFont(font);
                    lineHeight = metrics.getHeight();
                    ascent = metrics.getAscent();
                    minLineWidth = metrics.stringWidth("100");
                    invalidAll();
                }
                else if (BACKGROUND_P.equals(evt.getPropertyName()))
                {
                    lineNumberBackground = (Color) evt.getNewValue();
                    invalidAll();
                }

            }
        });


        editor.addFoldChangeListener(new FoldChangeListener()
        {
            public void foldChanged(FoldChangeEvent e)
            {
                int line = e.getStart();
                if(line>0)
                    line--;
                invalidFromPhyLine(line);
            }

            public void foldStructureChanged()
            {
                invalidAll();
            }
        });

        editor.addComponentListener(new ComponentAdapter()
        {
            public void componentResized(ComponentEvent e)
            {
                invalidAll();
            }
        });


        buffer.addBufferListener(new BufferListener() {

            // Edits repaint only the fold column, offset past the mark and number columns, from
            // startLine down.
            public void contentInserted(int startLine, int offset, int numLines, int length) {
                invalidFromPhyLine(startLine, markAreaWidth + lineAreaWidth, foldAreaWidth);
            }

            public void contentRemoved(int startLine, int offset, int numLines, int length) {
                invalidFromPhyLine(startLine, markAreaWidth + lineAreaWidth, foldAreaWidth);
            }

            @Override
            public void preContentRemoved(int startLine, int offset, int numLines, int length) {

            }
        });
    }

    public int getLineHeight()
    {
        return lineHeight;
    }

    public int getVerticalOffset()
    {
        return verticalOffset;
    }

    /**
     * totalWidth starts at 1 so a gutter with every column disabled keeps one pixel. Rows come
     * from the clip: with lineHeight 16 and a clip at y 40, height 32, startLine is 2 and endLine
     * is (40+32-1)/16 = 4.
     */
    protected void paintComponent(Graphics g)
    {
        totalWidth = 1;

        if ((isMarkEnable || isLineNumberEnable || isFoldEnable))
        {
            totalWidth = 0;
            Graphics2D gfx = (Graphics2D) g;
            Rectangle rec = gfx.getClipBounds();
            int startLine =rec.y / lineHeight;
            int endLine = (rec.y+rec.height - 1) / lineHeight;


            if (isMarkEnable())
            {
                if (isInRange(0, markAreaWidth, rec))
                {
                    paintMarks(startLine, endLine, gfx);
                }
                totalWidth = markAreaWidth;
            }
            if (isLineNumberEnable())
            {
                // The column fits the last visible line's number: if the last visible physical
                // line is 999, the text is "1000"; narrower results are raised to minLineWidth.
                lineAreaWidth = metrics.stringWidth(String.valueOf(cache.getLastPhyLine() + 1));
                if(lineAreaWidth<minLineWidth)
                    lineAreaWidth = minLineWidth;
                if (isInRange(totalWidth, lineAreaWidth, rec))
                {
                    paintLineNumber(startLine, endLine, gfx);
                }
                totalWidth +=lineAreaWidth;
            }

            if(isFoldRangeEnable())
            {
                if(isInRange(totalWidth,  foldAreaWidth, rec))
                {
                    paintFold(gfx, startLine, endLine);
                }
                totalWidth+=foldAreaWidth;
            }


            // Five pixels of padding are added only when numbers show without a fold column,
            // keeping digits off the text.
            if(isLineNumberEnable&&!isFoldEnable)
            {
                gfx.setColor(lineNumberBackground);
                gfx.fillRect(totalWidth,0, 5, getHeight());
                totalWidth +=5;
            }


            // One-pixel separator in the component background at the gutter's right edge.
            gfx.setColor(getBackground());
            gfx.drawLine(totalWidth - 1,0,totalWidth - 1,getHeight());
        }

        // When the summed width differs from the current width, the new preferred size and
        // revalidate let the layout resize this component; the next paint repeats the check until
        // they match.
        if (getWidth() != totalWidth)
        {
            setPreferredSize(new Dimension(totalWidth, getHeight()));
            revalidate();
        }
    }

    /**
     * Screen rows map to physical lines; -1 marks rows past the end, so the loop stops. Each
     * MarkInfo heads a chain linked by next, and every icon in it is drawn at x 0 on the same row,
     * so several marks on one line overlap.
     */
    private void paintMarks(int startLine, int endLine, Graphics2D gfx)
    {
        for (int i = startLine; i <= endLine; i++)
        {
            int line =cache.getLineInfo(i).phyLine;
            if (line == -1)
                break;
            List list = markManager.getMarkLineInRange(line, line);
            if (list != null && list.size() > 0)
            {
                int len = list.size();
                for (int j = 0; j < len; j++)
                {
                    MarkInfo info = (MarkInfo) list.get(j);
                    while(info!=null)
                    {
                        Icon icon = markManager.getIconFromType(info.getType());
                        icon.paintIcon(this,gfx,0,i * lineHeight);
                        info = info.next;
                    }
                }
            }
        }
    }

    /**
     * Draws at x = totalWidth, which paintComponent has set to the mark column's width at this
     * point. The caret line's number is then redrawn on top in caretLineColor, but only if
     * getScreenLine finds it on screen.
     */
    private void paintLineNumber(int sttLine, int endLine, Graphics2D gfx)
    {
        Rectangle rec = gfx.getClipBounds();
        gfx.setColor(lineNumberBackground);
        gfx.fillRect(totalWidth,rec.y, lineAreaWidth,rec.height);
        gfx.setColor(lineNumberColor);
        for (int i = sttLine; i <= endLine; i++)
        {
            int line =cache.getLineInfo(i).phyLine;
            if (line == -1)
                break;
            String sLine = String.valueOf(line + 1);

            // Right-aligns the number: with lineAreaWidth 30 and "7" 8 pixels wide, it starts at
            // totalWidth + 22.
            gfx.drawString(sLine, totalWidth + (lineAreaWidth - metrics.stringWidth(sLine)), i * lineHeight + ascent);
        }

        int line =cache.getScreenLine(highLightLine);
        if(line!=-1)
        {
            String sLine = String.valueOf(highLightLine+1);
            gfx.setColor(caretLineColor);
            gfx.drawString(sLine, totalWidth + (lineAreaWidth - metrics.stringWidth(sLine)), line*lineHeight+ascent);
        }
    }

    /**
     * Fills the fold column, draws the guide line for the fold around mouseLine, then puts an open
     * or closed icon on each visible fold-start row.
     */
    private void paintFold(Graphics2D gfx, int startLine, int endLine)
    {
        Rectangle rec = gfx.getClipBounds();
        gfx.setColor(lineNumberBackground);
        gfx.fillRect(totalWidth,rec.y, foldAreaWidth,rec.height);

        //draw line
        if(mouseLine!=-1)
        {
            gfx.setColor(FoldLineColor);
            int[] range = getFoldLevelRangeInScreen(mouseLine);
            if(range!=null)
            {
                // The guide runs down the middle of the column from the middle of the range's
                // first row to near the bottom of its last row, then turns right to the
                // component's edge.
                int x = totalWidth+foldAreaWidth/2;
                int y1 = getScreenPos(range[0], true);
                int y2 = getScreenPos(range[1], false);
                gfx.drawLine(x, y1, x,  y2);
                gfx.drawLine(x, y2,getWidth()-1,y2);
            }
        }

        // Centres the icon horizontally in the fold column and vertically within the editor's line
        // height; both icons are assumed to be the size of open.
        int iconX =(foldAreaWidth - open.getIconWidth())/2+totalWidth;
        int iconY =(editor.getLineHeight()-open.getIconHeight())/2;
        for(int i=startLine;i<=endLine;i++)
        {
            int line = cache.getLineInfo(i).phyLine;
            if(line==-1)
                break;
            if(buffer.isFoldStart(line))
            {
                getFoldIcon(line).paintIcon(this,gfx,iconX,i*editor.getLineHeight()+iconY);
            }
        }
    }


    public boolean isLineNumberEnable()
    {
        return isLineNumberEnable;
    }

    /**
     * Only sets an initial width; paintComponent widens the column to fit the largest visible
     * number. It does not repaint.
     */
    public void setLineNumberEnable(boolean isLineNumberEnable)
    {
        this.isLineNumberEnable = isLineNumberEnable;
        if(isLineNumberEnable)
        {
            lineAreaWidth = minLineWidth;
        }
        else
        {
            lineAreaWidth = 0;
        }
    }

    /**
     * The column is the open icon's width plus 2 pixels, so initIcon must already have run.
     */
    public void setFoldRangeEnable(boolean isFoldEnable)
    {
        this.isFoldEnable = isFoldEnable;
        if(isFoldEnable)
        {
            foldAreaWidth =open.getIconWidth()+2;
        }
        else
        {
            foldAreaWidth = 0;
        }
    }

    public boolean isFoldRangeEnable()
    {
        return isFoldEnable;
    }

    public MarkManager getMarkManager()
    {
        return markManager;
    }

    /**
     * A null manager is ignored; otherwise the one listener moves from the old manager to the new
     * one.
     */
    public void setMarkManager(MarkManager markManager)
    {
        if (markManager != null)
        {
            this.markManager.removeMarkListener(markListener);
            this.markManager = markManager;
            markManager.addMarkListener(markListener);
        }
    }

    public Color getCaretLineColor()
    {
        return caretLineColor;
    }

    public void setCaretLineColor(Color caretLineColor)
    {
        if (caretLineColor != null)
        {
            this.caretLineColor = caretLineColor;
        }
    }

    public int getMarkAreaWidth()
    {
        return markAreaWidth;
    }

    public Color getLineNumberColor()
    {
        return lineNumberColor;
    }

    public void setLineNumberColor(Color lineNumberColor)
    {
        if (lineNumberColor != null)
        {
            this.lineNumberColor = lineNumberColor;
        }
    }

    public boolean isMarkEnable()
    {
        return isMarkEnable;
    }

    /**
     * The mark column has a fixed width of 20 pixels when enabled.
     */
    public void setMarkEnable(boolean isMarkEnable)
    {
        this.isMarkEnable = isMarkEnable;
        if(isMarkEnable)
        {
            markAreaWidth =20;
        }
        else
        {
            markAreaWidth = 0;
        }
    }

    /**
     * Scans screen rows from the top for the first whose physical line is at least line, then
     * repaints columns x to x+width from that row to the bottom of the component. If no row
     * matches, nothing is repainted.
     */
    private void invalidFromPhyLine(int line, int x, int width)
    {
        int last = cache.getLastScreenLine();
        for (int i = 0; i <= last; i++)
        {
            if (line <= cache.getLineInfo(i).phyLine)
            {
                int y  = editor.getLineHeight()*i;
                int height  = getHeight()-y;
                repaint(x,y,width,height);
                break;
            }
        }
    }

    /**
     * Covers all three columns.
     */
    private void invalidFromPhyLine(int line)
    {
        invalidFromPhyLine(line,0,markAreaWidth + lineAreaWidth+foldAreaWidth);
    }

    /**
     * Repaints a single row, and only when the physical line is currently on screen.
     */
    private void invalidPhyLine(int line, int x, int width)
    {
        int sline = cache.getScreenLine(line);
        if (sline != -1)
        {
            int y   = editor.getLineHeight()*sline;
            repaint(x, y, width, editor.getLineHeight());
        }
    }

    private void invalidAll()
    {
        repaint();
    }


    /**
     * In the fold column (x at or past the mark and number columns) a fold-start row gets a hand
     * cursor. If the line below it is hidden, the fold is collapsed and a preview is scheduled. A
     * change of row repaints the fold column so the guide line follows the pointer. Leaving the
     * column clears mouseLine and hides the preview.
     */
    protected  void processMouseMotionEvent(MouseEvent e)
    {
        if(isFoldEnable)
        {
            int offset = markAreaWidth+lineAreaWidth;
            if(e.getX()>=offset)
            {
                int phyLine = getPhyLineFromVerticalOffset(e.getY());
                if(phyLine!=-1&&buffer.isFoldStart(phyLine))
                {
                    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    if(!disMgr.isVisibleLine(phyLine+1))
                    {
                        startTipTimer(e.getY(), phyLine+1);
                    }
                    else
                    {
                        hideTipWindow();
                    }
                }
                else
                {
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    hideTipWindow();
                }
                if(phyLine!=mouseLine)
                {
                    mouseLine = phyLine;
                   invalidFromPhyLine(0,offset,foldAreaWidth);
                }
            }
            else
            {
                if(mouseLine!=-1)
                {
                    mouseLine =-1;
                    invalidFromPhyLine(0,offset,foldAreaWidth);
                }

                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                hideTipWindow();
            }
        }

        if(!e.isConsumed())
            super.processMouseMotionEvent(e);
    }

    protected void processMouseEvent(MouseEvent e)
    {
        if(isFoldEnable)
        {
            int offset = markAreaWidth+lineAreaWidth;
            // Only a press whose modifiers equal the plain left-button mask toggles a fold. A
            // visible line below the fold start means the fold is open, so it collapses and a
            // preview is scheduled; otherwise it expands and the preview closes.
            if(e.getID()==MouseEvent.MOUSE_PRESSED&&e.getModifiers()==InputEvent.BUTTON1_MASK)
            {
                if(e.getX()>=offset)
                {
                    int line = getPhyLineFromVerticalOffset(e.getY());
                    if(line!=-1)
                    {
                        if(buffer.isFoldStart(line))
                        {
                            if(disMgr.isVisibleLine(line+1))
                            {
                                disMgr.collapseFold(line);
                                startTipTimer(e.getY(), line + 1);
                            }
                            else
                            {
                                disMgr.expandFold(line);
                                hideTipWindow();
                            }
                        }
                    }
                }
            }
            else if(e.getID()==MouseEvent.MOUSE_EXITED)
            {
                // Leaving the component removes the guide line and the preview.
                mouseLine =-1;
                invalidFromPhyLine(0,offset,foldAreaWidth);
                hideTipWindow();
            }
        }

        if(!e.isConsumed())
            super.processMouseEvent(e);
    }

    /**
     * The y coordinate divided by the line height gives the screen row: y 50 with a 16-pixel line
     * gives row 3.
     */
    private int getPhyLineFromVerticalOffset(int y)
    {
        return cache.getLineInfo(y / editor.getLineHeight()).phyLine;
    }

    public Editor getEditor()
    {
        return editor;
    }

    /**
     * Lines above the first visible one map to y 0 and lines past the last visible one to the
     * component height. Visible lines give the row top plus half a line for a head, or the line
     * height minus descent minus 1 for a tail.
     */
    private int getScreenPos(int phyLine, boolean blHead)
    {
        int pos;
        if(phyLine<editor.getFirstPhyLine())
        {
           pos=0;
        }
        else if(phyLine>cache.getLastPhyLine())
        {
            pos = getHeight();
        }
        else
        {
            int screenLine = cache.getScreenLine(phyLine);
            int delta;
            if(blHead)
                delta = editor.getLineHeight()/2;
            else
                delta= editor.getLineHeight()-descent-1;
            pos = editor.getLineHeight()*screenLine+delta;
        }
        return pos;

    }

    private int[] getFoldLevelRangeInScreen(int line)
    {
        if(buffer.isFoldStart(line))
        {
            line++;
            if(!disMgr.isVisibleLine(line))
                return null;
        }
        int level = buffer.getFoldLevel(line);
        if(level==buffer.getFoldHandler().getMinFoldLevel())
            return null;

        int start = editor.getFirstPhyLine();
        if(start>0)
            start--;
        int end = editor.getCache().getLastPhyLine();
        if(end<buffer.getLineCount()-1)
            end++;

        for(int i=line-1;i>start;i--)
        {
           if(level>buffer.getFoldLevel(i))
           {
               start = i;
               break;
           }
        }

        for(int i=line+1;i<=end;i++)
            {
               if(level>buffer.getFoldLevel(i))
               {
                   end = i-1;
                   break;
               }
            }
        return new int[]{start,end};
    }

    /**
     * Any open popup is closed first. The range start moves back one line, clamped at 0, and the
     * preview editor's cache is cleared and scrolled there. The popup is placed 5 pixels from the
     * editor's left, at the pointer's y; setTipSize converts this to screen coordinates.
     */
    private void showTipWindow(int line,int y)
    {
        if(tipWindow!=null)
        {
            tipWindow.hide();
            tipWindow = null;
        }
        Rectangle tipRec = new Rectangle();
        tipRec.x= 5;
        tipRec.y= y;
        int[] range = disMgr.getFoldRange(line);
        if(range[0]>0)
            range[0]--;
        tipEditor.getCache().invalidAll();
        tipEditor.setFirstScreenLine(range[0]);
        tipEditor.setHorizontalOffset(0);
        setTipSize(tipRec,range);
        PopupFactory popupFactory = PopupFactory.getSharedInstance();
        tipWindow = popupFactory.getPopup(editor,tipPanel,tipRec.x,tipRec.y);
        tipWindow.show();
    }

    /**
     * Stopping the timer matters as well: otherwise a pending preview could still open after being
     * hidden.
     */
    private void hideTipWindow()
    {
        tipTimer.stop();
        if(tipWindow!=null)
        {
            tipWindow.hide();
            tipWindow = null;
        }
    }

    /**
     * The preview shows at most 20 rows and no more than the editor's visible line count: a range
     * of 10 to 40 (31 lines) with 25 visible lines shows 20. Width is the widest of those rows
     * plus insets and 5 pixels, cut at the editor's right edge. If it overflows the bottom, it
     * moves up but not above the editor's top.
     */
    private void setTipSize(Rectangle rec, int[] range)
    {
        Insets insets = tipPanel.getInsets();
        int count = Math.min(range[1]-range[0]+1,Math.min(20,editor.getVisibleLines()));
        float max = 0f;
        int upper = range[0]+count;
        for(int i=range[0];i<upper;i++)
        {
           float width = Chunk.getChunkListWidth(tipEditor.getCache().getLineStyle(i));
           if(width>max)
           max = width;
        }
        rec.width =insets.left+insets.right+ Math.round(max)+5;
        rec.height = count*tipEditor.getLineHeight()+insets.top+insets.bottom;

        Point location = editor.getLocationOnScreen();
        rec.x += location.x;
        rec.y += location.y;

        if(rec.x+rec.width>location.x+editor.getWidth())
            rec.width = location.x + editor.getWidth()-rec.x;

        if(rec.y+rec.height>location.y+editor.getHeight())
            rec.y = Math.max(location.y, location.y+editor.getHeight()-rec.height);

        tipPanel.setPreferredSize(new Dimension(rec.width, rec.height));
    }

    /**
     * Any current preview is hidden first. The timer restarts only when previews are enabled,
     * after its single TipAciton stores the line and y to show.
     */
    private void startTipTimer(int y,int line)
    {
        hideTipWindow();
        if(isFoldTipEnable)
        {
            ((TipAciton)tipTimer.getActionListeners()[0]).setInfo(line, y);
            tipTimer.start();
        }
    }


    /**
     * Holds the pending line and y so the one-shot timer can open the preview with them.
     */
    private final class TipAciton implements ActionListener
    {
        private int y,line;
        public void actionPerformed(ActionEvent e)
        {
            showTipWindow(line,y);
        }

        final void setInfo(int line,int y)
        {
            this.y=y;
            this.line= line;
        }
    }

    private Icon open=null, close= null;
    /**
     * A fold counts as open when the line after its start is visible.
     */
    private Icon getFoldIcon(int line)
    {
       if(disMgr.isVisibleLine(line+1))
        {
            return open;
        }
        return close;
    }

    private void initIcon()
    {
        // Icons are looked up relative to FoldComponent's class.
        open = new  ImageIcon(FoldComponent.class.getResource("image/open.png"));
        close = new  ImageIcon(FoldComponent.class.getResource("image/close.png"));
    }

    private Popup tipWindow;
    private Editor tipEditor;
    private JPanel tipPanel;
    private Timer tipTimer;
    private Color TipColor = new Color(0xff, 0xff, 0xe1);

    /**
     * One-shot 500 ms timer. The preview editor shares the buffer and reuses the main renderer if
     * one is set; a black line border is the default.
     */
    private void initTipEditor()
    {
        tipTimer = new Timer(500, new TipAciton());
        tipTimer.setRepeats(false);

        tipEditor = new Editor(buffer);
        if(editor.getRender()!=null)
            tipEditor.setRender(editor.getRender());
        tipEditor.setBackground(TipColor);
        tipPanel = new JPanel(new BorderLayout());
        tipPanel.setBackground(TipColor);
        tipPanel.add(tipEditor);
        tipPanel.setBorder(LineBorder.createBlackLineBorder());
    }

    /**
     * Used by getScreenPos for the guide line's lower end and refreshed when the editor font
     * changes.
     */
    private int descent=0;

    /**
     * Tests whether the span from x to x+width overlaps the clip horizontally: x 20, width 30
     * against a clip at x 0, width 20 fails, because 20 < 20 is false.
     */
    private boolean isInRange(int x,int width,Rectangle rec)
    {
       if (x+width>rec.x&&x<rec.x+rec.width)
        {
            return true;
        }
        return false;
    }

    public boolean isFoldTipEnable()
    {
        return isFoldTipEnable;
    }

    public void setFoldTipEnable(boolean foldTipEnable)
    {
        isFoldTipEnable = foldTipEnable;
    }


    /**
     * A null border is ignored.
     */
    public void setFoldTipBorder(Border border)
    {
       if(border!=null)
       {
           tipPanel.setBorder(border);
       }
    }

    /**
     * A null colour is ignored; the preview editor and its panel change together.
     */
    public void setFoldTipBackGround(Color background)
    {
        if(background!=null)
        {
            tipEditor.setBackground(background);
            tipPanel.setBackground(background);
        }

    }

}
