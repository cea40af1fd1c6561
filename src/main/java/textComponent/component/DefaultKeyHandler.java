/*
 * Turns key events into editor edits and caret moves. A key press with no modifier, only Shift or
 * only Ctrl, and a listed key code, is sent to onlyControl, shiftControl or ctrlControl. Other
 * printable characters arrive as key-typed events and are inserted with the current style.
 * isKeyPressedTreat carries over from a press to the typed event that follows it, so a key that
 * was already acted on is not inserted a second time, and a release clears it.
 */
package textComponent.component;

import java.awt.event.KeyEvent;

import textComponent.painter.CharacterStyle;
import textComponent.util.SafeUtil;

public class DefaultKeyHandler extends KeyHandler
{
    private Editor         editor            =null;
    /**
     * Set while a combination is being dispatched, so no second dispatch starts while one is in
     * progress.
     */
    private boolean        controlTreat      =false;
    /**
     * True when the current press was handled or is Backspace, Escape or Delete; the following
     * KEY_TYPED event checks it.
     */
    private boolean        isKeyPressedTreat =false;
    private CharacterStyle style;   //输出到editor中的characterStyle
    public CharacterStyle getStyle()
    {
        return style;
    }
    public void setStyle(CharacterStyle style)
    {
        this.style = style;
    }
    public DefaultKeyHandler(Editor editor)
    {
        this.editor=editor;
    }
    protected void processKeyEvent(KeyEvent e)
    {
        int id           =e.getID();
        int modify       =e.getModifiers();

        if(id== KeyEvent.KEY_PRESSED)
        {
            int code         =e.getKeyCode();
            // Each press starts from the Backspace/Escape/Delete check, so a value left by an
            // earlier key does not carry over.
            isKeyPressedTreat=isInvalidCode(code);
            //组合键
            if (isControl(modify, code))
            {
                isKeyPressedTreat=true;
                if (!controlTreat)
                {
                    controlTreat = true;

                    // The switch matches the exact mask, and its three cases are the three masks
                    // that isControl accepts.
                    switch (modify)
                    {
                        case 0:
                            onlyControl(code);
                            break;
                        case KeyEvent.SHIFT_MASK:
                            shiftControl(code);
                            break;
                        case KeyEvent.CTRL_MASK:
                            ctrlControl(code);
                            break;
                    }
                    controlTreat = false;
                }
            }
            // Escape also reaches this point and only calls showCaret.
            if (isKeyPressedTreat)
                editor.showCaret();
        }
        else if(id== KeyEvent.KEY_TYPED)
        {
            char ch = e.getKeyChar();
            //组合键已经处理 或者 非只含shift的修改键 或者非普通的可打印字符
            if (!isKeyPressedTreat && (modify | KeyEvent.SHIFT_MASK) == KeyEvent.SHIFT_MASK && !isInvalidChar(ch))
            {
                SafeUtil.insertString(editor,String.valueOf(ch),style);
                editor.showCaret();
            }

        }
        else if(id== KeyEvent.KEY_RELEASED)
            isKeyPressedTreat=false;
    }
    //========================<组合键判断>=============================
    private boolean isControl(int modify,int code)
    {
        // Lists the accepted keys for each exact modifier mask; each inner switch returns, so no
        // case falls into the next, and masks such as Ctrl+Shift or Alt give false.
        switch (modify)
        {
            case 0:
                switch (code)
                {
                    case KeyEvent.VK_BACK_SPACE:
                    case KeyEvent.VK_PAGE_UP:
                    case KeyEvent.VK_PAGE_DOWN:
                    case KeyEvent.VK_END:
                    case KeyEvent.VK_HOME:
                    case KeyEvent.VK_LEFT:
                    case KeyEvent.VK_UP:
                    case KeyEvent.VK_RIGHT:
                    case KeyEvent.VK_DOWN:
                    case KeyEvent.VK_DELETE:
                    case KeyEvent.VK_TAB:
                        return true;
                    default:
                        return false;
                }
            case KeyEvent.SHIFT_MASK:
                switch (code)
                {
                    case KeyEvent.VK_PAGE_UP:
                    case KeyEvent.VK_PAGE_DOWN:
                    case KeyEvent.VK_END:
                    case KeyEvent.VK_HOME:
                    case KeyEvent.VK_LEFT:
                    case KeyEvent.VK_UP:
                    case KeyEvent.VK_RIGHT:
                    case KeyEvent.VK_DOWN:
                        return true;
                    default:
                        return false;
                }
            case KeyEvent.CTRL_MASK:
                switch (code)
                {
                    case KeyEvent.VK_Y:
                    case KeyEvent.VK_C:
                    case KeyEvent.VK_X:
                    case KeyEvent.VK_V:
                    case KeyEvent.VK_LEFT:
                    case KeyEvent.VK_RIGHT:
                    case KeyEvent.VK_HOME:
                    case KeyEvent.VK_END:
                    case KeyEvent.VK_PAGE_UP:
                    case KeyEvent.VK_PAGE_DOWN:
                    case KeyEvent.VK_Z:
                    case KeyEvent.VK_A:
                        return true;
                    default:
                        return false;
                }
        }
        return false;
    }
    //========================<组合键处理>=======================
    private boolean shiftControl(int code)
    {
        // Same moves as onlyControl, but each editor call gets true as its last argument; returns
        // false for keys not listed.
        switch (code)
        {
            case KeyEvent.VK_PAGE_UP:
                editor.movePage(Editor.UP,true);
                break;
            case KeyEvent.VK_PAGE_DOWN:
                editor.movePage(Editor.DOWN,true);
                break;
            case KeyEvent.VK_END:
                editor.moveToLineEnd(true);
                break;
            case KeyEvent.VK_HOME:
                editor.moveToLineStart(true);
                break;
            case KeyEvent.VK_LEFT:
                editor.moveLeft(true,true);
                break;
            case KeyEvent.VK_RIGHT:
                editor.moveRight(true, true);
                break;
            case KeyEvent.VK_UP:
                editor.moveUp(true,true);
                break;
            case KeyEvent.VK_DOWN:
                editor.moveDown(true,true);
                break;
            default:
                return false;
        }
        return true;
    }
    private boolean ctrlControl(int code)
    {
        // Ctrl+Home and Ctrl+End jump to the start and end of the whole text instead of the line,
        // and Ctrl+Left and Ctrl+Right move by word.
        switch (code)
        {
            case KeyEvent.VK_Y:
                SafeUtil.redo(editor);
                break;
            case KeyEvent.VK_Z:
                SafeUtil.undo(editor);
                break;
            case KeyEvent.VK_C:
                SafeUtil.copy(editor);
                break;
            case KeyEvent.VK_X:
                SafeUtil.cut(editor);
                break;
            case KeyEvent.VK_V:
                SafeUtil.paste(editor);
                break;
            case KeyEvent.VK_END:
                editor.moveToTxtEnd(false);
                break;
            case KeyEvent.VK_HOME:
                editor.moveToTxtStart(false);
                break;
            case KeyEvent.VK_LEFT:
                editor.moveWord(Editor.LEFT);
                break;
            case KeyEvent.VK_RIGHT:
                editor.moveWord(Editor.RIGHT);
                break;
            case KeyEvent.VK_A:
                editor.selectAll();
                break;
            default:
                return false;
        }
        return true;
    }
    private boolean onlyControl(int code)
    {
        // Tab is inserted here with the current style, not through the KEY_TYPED path.
        switch (code)
        {
            case KeyEvent.VK_TAB:
                editor.insertString(String.valueOf('\t'),style);
                break;
            case KeyEvent.VK_BACK_SPACE:
                SafeUtil.backSpace(editor);
                break;
            case KeyEvent.VK_PAGE_UP:
                editor.movePage(Editor.UP,false);
                break;
            case KeyEvent.VK_PAGE_DOWN:
                editor.movePage(Editor.DOWN, false);
                break;
            case KeyEvent.VK_END:
                editor.moveToLineEnd(false);
                break;
            case KeyEvent.VK_HOME:
                editor.moveToLineStart(false);
                break;
            case KeyEvent.VK_LEFT:
                editor.moveLeft(true,false);
                break;
            case KeyEvent.VK_RIGHT:
                editor.moveRight(true,false);
                break;
            case KeyEvent.VK_UP:
                editor.moveUp(true,false);
                break;
            case KeyEvent.VK_DOWN:
                editor.moveDown(true,false);
                break;
            case KeyEvent.VK_DELETE:
                SafeUtil.delete(editor);
                break;
            default:
                return false;
        }
        return true;
    }
    /**
     * Keys whose typed characters must never be inserted; Escape is not in isControl's list, so
     * the only effect of this check is that its typed character is dropped.
     */
    private boolean isInvalidCode(int code)
    {
        switch (code)
        {
            case KeyEvent.VK_BACK_SPACE:
            case KeyEvent.VK_ESCAPE:
            case KeyEvent.VK_DELETE:
                return true;
            default:
                return false;
        }
    }
    /**
     * Rejects the character codes 1 to 9, which include backspace (8) and tab (9); a newline (10)
     * passes and is inserted.
     */
    private boolean isInvalidChar(char ch)
    {
        //控制字符
        if (ch >= 1 && ch <= 9)
            return true;
        else
            return false;
    }
}
