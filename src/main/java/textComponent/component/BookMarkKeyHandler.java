/*
 * Maps digit keys to ten bookmarks. Ctrl with a digit sets the bookmark of that number on the
 * caret's line, and Alt with a digit moves the caret to that bookmark's line. Top-row and
 * numeric-keypad digits are treated alike.
 */
package textComponent.component;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import textComponent.buffer.DefaultMarkManager;
import textComponent.buffer.MarkInfo;

public class BookMarkKeyHandler extends KeyAdapter
{
    private DefaultMarkManager mgr;
    public BookMarkKeyHandler(DefaultMarkManager mgr)
    {
        this.mgr = mgr;
    }

    @Override
    public void keyPressed(KeyEvent e)
    {
       int code= e.getKeyCode();
        if(((code>=KeyEvent.VK_0&&code<=KeyEvent.VK_9)||(code>=KeyEvent.VK_NUMPAD0&&code<=KeyEvent.VK_NUMPAD9)))
        {
            // The modifiers must match exactly, so Ctrl+Shift+5 or Ctrl+Alt+5 does nothing.
            switch (e.getModifiers())
            {
                case KeyEvent.CTRL_MASK:
                    short type = getBookMarkTypeFromNumber(code);
                    // A value of -1 means the code is not one of the digit keys.
                    if (type != -1)
                    {
                        int line = mgr.getEditor().getCaret().getLine();
                        mgr.addMark(new MarkInfo(line, type), true);
                    }
                    break;
                case KeyEvent.ALT_MASK:
                    int line=mgr.getBookMarkLine(getBookMarkTypeFromNumber(code));
                    // The caret moves only when the looked-up line is 0 or more.
                    if(line>=0)
                    {
                        mgr.setCaretToLine(line);
                    }
                    break;
            }
        }
    }
    /**
     * Returns the matching DefaultMarkManager constant, so VK_3 or VK_NUMPAD3 gives BOOKMARK3; any
     * other code gives -1.
     */
    private short getBookMarkTypeFromNumber(int code)
    {
        short type=-1;
        switch (code)
        {
            case KeyEvent.VK_0:
            case KeyEvent.VK_NUMPAD0:
                type=DefaultMarkManager.BOOKMARK0;
                break;
            case KeyEvent.VK_1:
            case KeyEvent.VK_NUMPAD1:
                type=DefaultMarkManager.BOOKMARK1;
                break;
            case KeyEvent.VK_2:
            case KeyEvent.VK_NUMPAD2:
                type=DefaultMarkManager.BOOKMARK2;
                break;
            case KeyEvent.VK_3:
            case KeyEvent.VK_NUMPAD3:
                type=DefaultMarkManager.BOOKMARK3;
                break;
            case KeyEvent.VK_4:
            case KeyEvent.VK_NUMPAD4:
                type=DefaultMarkManager.BOOKMARK4;
                break;
            case KeyEvent.VK_5:
            case KeyEvent.VK_NUMPAD5:
                type=DefaultMarkManager.BOOKMARK5;
                break;
            case KeyEvent.VK_6:
            case KeyEvent.VK_NUMPAD6:
                type=DefaultMarkManager.BOOKMARK6;
                break;
            case KeyEvent.VK_7:
            case KeyEvent.VK_NUMPAD7:
                type=DefaultMarkManager.BOOKMARK7;
                break;
            case KeyEvent.VK_8:
            case KeyEvent.VK_NUMPAD8:
                type=DefaultMarkManager.BOOKMARK8;
                break;
            case KeyEvent.VK_9:
            case KeyEvent.VK_NUMPAD9:
                type=DefaultMarkManager.BOOKMARK9;
                break;
        }
        return type;
    }
}
