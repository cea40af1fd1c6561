package textComponent.buffer.foldHandler;

import java.util.regex.Pattern;

import javax.swing.text.Segment;

import textComponent.buffer.Buffer;

public class DefaultFoldHandler implements FoldHandler
{
    private Buffer buffer;

    private final static int minFoldLevel = 0;
    public DefaultFoldHandler(Buffer buffer)
    {
        this.buffer = buffer;
    }
    @Override
    public int getFoldLevel(int line)
    {
        if (line == 0)
            return 0;
        int   base    = buffer.getFoldLevel(line - 1);
        Segment seg = new Segment();
        buffer.getLineText(line - 1, seg);

        // Example: the line above is at level 1 and reads "if (a) { // }"; the '{' raises the
        // level to 2 and "//" stops the scan before the '}', so this line gets 2.
        int     len   = seg.offset + seg.count;
        loop:
        for (int i = seg.offset; i < len; ++i)
        {
            switch (seg.array[i])
            {
                case '*':
                    if (i + 1 < len && seg.array[i + 1] == '/')
                    {
                        if (base > 0)
                        {
                            ++i;
                            --base;
                        }
                    }
                    break;
                case '/':
                    if (i + 1 < len)
                    {
                        if (seg.array[i + 1] == '/')
                            break loop;
                        if (seg.array[i + 1] == '*')
                        {
                            ++i;
                            ++base;
                        }
                    }
                    break;
                case '{':
                    ++base;
                    break;
                case '}':
                    if (base > 0)
                        --base;
                    break;
            }
        }
        return base;
    }

    @Override
    public int getMinFoldLevel()
    {
        return minFoldLevel;
    }
    public static void main(String[] args)
    {
        Pattern p = Pattern.compile("[:xdigit:]+");
        System.out.println(p.matcher("123").matches());
    }
}
