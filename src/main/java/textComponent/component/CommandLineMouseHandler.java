/*
 * Turns mouse input on the editor into one highlighted selection and into scrolling. A left press
 * stores the anchor position in stt and clears the highlights, and each left drag sets end and
 * draws the highlight again from stt to end. When a drag leaves the editor's bounds, a 50 ms Swing
 * timer keeps scrolling that way and extends the highlight until the pointer comes back or the
 * button is released. copy and getSelectText read the first highlight held by the highlight
 * manager, and selectAll sets one covering the whole buffer.
 */
package textComponent.component;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.AbstractAction;
import javax.swing.Timer;

import textComponent.bean.Highlight;
import textComponent.buffer.HighlightManager;

public class CommandLineMouseHandler extends MouseHandler
{
    private Editor editor;
    private HighlightManager mgr;
    /**
     * Anchor and moving end of the selection as buffer positions; both start at -1.
     */
    private int     stt;
    private int     end;

    /**
     * Fires ScrollAction every 50 ms while a drag stays outside the editor.
     */
    private Timer timer;
    private ScrollAction scrollAction;

    //==========================================<初始化>========================================================
    public CommandLineMouseHandler(Editor editor)
    {
        this.editor=editor;
        this.mgr   =editor.getHighlightManager();
        end=stt=-1;

        initTimer();
    }
    private void initTimer()
    {
        scrollAction=new ScrollAction();
        timer=new Timer(50,scrollAction);
    }
    //==========================================<监听逻辑>========================================================
    protected void processMouseEvent(MouseEvent e)
    {
        if(e.getID()==MouseEvent.MOUSE_PRESSED)
        {
           //获得焦点
            if(!editor.hasFocus())
            {
                editor.requestFocus();
            }
            //鼠标左键按下
            if((e.getModifiers()&InputEvent.BUTTON1_MASK)==InputEvent.BUTTON1_MASK)
            {
                stt=editor.xyToPos(e.getX(),e.getY());
                // end is reset so an old end cannot pair with the new anchor.
                end=-1;
                editor.getHighlightManager().clearAllHighlights();
            }
        }
        else if(e.getID()==MouseEvent.MOUSE_RELEASED)
        {
            // Releasing the left button only stops the automatic scrolling; the highlight stays.
            if((e.getModifiers()&InputEvent.BUTTON1_MASK)==InputEvent.BUTTON1_MASK)
            {
                stopTimer();
            }
        }
    }
    protected void processMouseMotionEvent(MouseEvent e)
    {
        if(e.getID()==MouseEvent.MOUSE_DRAGGED&&(e.getModifiers()&InputEvent.BUTTON1_MASK)==InputEvent.BUTTON1_MASK)
        {
            startTimer(e.getX(),e.getY());
            repaintHighlight(e.getX(),e.getY());
        }
    }
    protected void processMouseWheelEvent(MouseWheelEvent e)
    {
        //上下滚动
        if(e.getScrollType()==MouseWheelEvent.WHEEL_UNIT_SCROLL)
        {
            // Unit scrolls shift the first visible line by getUnitsToScroll, which is negative
            // when scrolling up; other scroll types are ignored.
            editor.setFirstScreenLine(editor.getFirstScreenLine()+e.getUnitsToScroll());
        }
    }
    //=========================================<定时器程序>======================================================
    private void startTimer(int x,int y)
    {
        // Builds a bit set from the pointer's position: x=-4 and y=520 on an editor 400 high give
        // LEFT|DOWN. The timer starts only if it is not running yet, and it stops once the pointer
        // is back inside both bounds.
        short direction=0;

        if(x<0)
            direction|=Editor.LEFT;
        else if(x>=editor.getWidth())
            direction|= Editor.RIGHT;

        if(y<0)
            direction|=Editor.UP;
        else if(y>=editor.getHeight())
            direction|= Editor.DOWN;

        if(direction!=0)
        {
            scrollAction.setDirection(direction,x,y);
            if(!timer.isRunning())
                timer.start();
        }
        else
        {
            if(timer.isRunning())
                timer.stop();
        }
    }
    private void stopTimer()
    {
        if(timer.isRunning())
            timer.stop();
    }
    private void repaintHighlight(int x,int y)
    {
        end=editor.xyToPos(x,y);
        // Skipped when either position is -1 or both are equal, so a plain click leaves no
        // highlight.
        if(stt!=-1&&end!=-1&&stt!=end)
            editor.getHighlightManager().setHighlight(new Highlight(stt,end));
    }
    //==============================================<滚动线程>======================================================
    private final class ScrollAction extends AbstractAction
    {
        /**
         * Last drag point and its direction, used again on each tick so the highlight follows the
         * text that scrolls under the pointer.
         */
        private int direction = 0;
        private int x;
        private int y = -1;

        public ScrollAction()
        {
            this.x = -1;
        }
        public void actionPerformed(ActionEvent e)
        {
            if (editor.hasFocus())
            {
                // Each tick moves the view 5 pixels sideways and one line up or down, and a
                // diagonal direction does both in the same tick.
                if ((direction & Editor.LEFT) == Editor.LEFT)
                {
                    editor.setHorizontalOffset(editor.getHorizontalOffset() - 5);
                    repaintHighlight(x, y);
                }
                else if ((direction & Editor.RIGHT) == Editor.RIGHT)
                {
                    editor.setHorizontalOffset(editor.getHorizontalOffset() + 5);
                    repaintHighlight(x, y);
                }
                //纵向滚动:
                if ((direction & Editor.UP) == Editor.UP)
                {
                    editor.setFirstScreenLine(editor.getFirstScreenLine() - 1);
                    repaintHighlight(x, y);
                }
                else if ((direction & Editor.DOWN) == Editor.DOWN)
                {
                    editor.setFirstScreenLine(editor.getFirstScreenLine() + 1);
                    repaintHighlight(x, y);
                }
            }
            else
                stopTimer();
        }
        public void setDirection(short direction, int x, int y)
        {
            this.direction = direction;
            this.x = x;
            this.y = y;
        }
    }
    //==========================================<方法>============================================================
    public void copy()
    {
        // Nothing goes to the clipboard when there is no highlight.
        if (mgr.getHighlightCount() > 0)
        {
            StringSelection contents = new StringSelection(getSelectText());
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, null);
        }
    }
    public void selectAll()
    {
        int len=editor.getBuffer().getLength();
        if(len>0)
        {
            stt = 0;
            end = editor.getBuffer().getLength();
            editor.getHighlightManager().setHighlight(new Highlight(stt, end));
            // Invalidating the cache and the editor makes the whole view redraw with the new
            // highlight.
            editor.getCache().invalidAll();
            editor.invalidAll();
        }
    }
    public String getSelectText()
    {
        if(mgr.getHighlightCount()>0)
        {
            Highlight highlight=mgr.getHighlightForIndex(0);
            // The length is end minus stt, so stt 4 and end 9 give 5 characters starting at 4.
            return editor.getBuffer().getText(highlight.getStt(),highlight.getEnd()-highlight.getStt());
        }
        // Returns null when nothing is selected.
        return null;
    }
    public boolean hasSelection()
    {
        if(mgr.getHighlightCount()>0)
            return true;
        else
            return false;
    }
}
