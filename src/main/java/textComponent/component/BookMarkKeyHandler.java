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
            switch (e.getModifiers())
            {
                case KeyEvent.CTRL_MASK:
                    short type = getBookMarkTypeFromNumber(code);
                    if (type != -1)
                    {
                        int line = mgr.getEditor().getCaret().getLine();
                        mgr.addMark(new MarkInfo(line, type), true);
                    }
                    break;
                case KeyEvent.ALT_MASK:
                    int line=mgr.getBookMarkLine(getBookMarkTypeFromNumber(code));
                    if(line>=0)
                    {
                        mgr.setCaretToLine(line);
                    }
                    break;
            }
        }
    }
    private short getBookMarkTypeFromNumber(int code)
    {
        short type=-1;
        switch (code)
        {
            case KeyEvent.VK_0:
            case KeyEvent.VK_NUMPAD0:
                type=4;
                break;
            case KeyEvent.VK_1:
            case KeyEvent.VK_NUMPAD1:
                type=8;
                break;
            case KeyEvent.VK_2:
            case KeyEvent.VK_NUMPAD2:
                type=16;
                break;
            case KeyEvent.VK_3:
            case KeyEvent.VK_NUMPAD3:
                type=32;
                break;
            case KeyEvent.VK_4:
            case KeyEvent.VK_NUMPAD4:
                type=64;
                break;
            case KeyEvent.VK_5:
            case KeyEvent.VK_NUMPAD5:
                type=128;
                break;
            case KeyEvent.VK_6:
            case KeyEvent.VK_NUMPAD6:
                type=256;
                break;
            case KeyEvent.VK_7:
            case KeyEvent.VK_NUMPAD7:
                type=512;
                break;
            case KeyEvent.VK_8:
            case KeyEvent.VK_NUMPAD8:
                type=1024;
                break;
            case KeyEvent.VK_9:
            case KeyEvent.VK_NUMPAD9:
                type=2048;
                break;
        }
        return type;
    }
}
