package textComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.text.Segment;

import textComponent.bean.Highlight;
import textComponent.buffer.Buffer;
import textComponent.buffer.DefaultMarkManager;
import textComponent.buffer.ExtBuffer;
import textComponent.component.BookMarkKeyHandler;
import textComponent.component.CommandLineMouseHandler;
import textComponent.component.DefaultKeyHandler;
import textComponent.component.Editor;
import textComponent.component.MarkComponent;
import textComponent.component.ScrollPane;
import textComponent.event.FoldChangeEvent;
import textComponent.event.FoldChangeListener;
import textComponent.event.HyperlinkEvent;
import textComponent.event.HyperlinkListener;
import textComponent.log.DebugTracer;
import textComponent.log.DefaultTraceImp;
import textComponent.painter.CharacterStyle;
import textComponent.painter.KeyWord;
import textComponent.painter.KeyWordsRender;
import textComponent.search.EditorSearchImp;
import textComponent.search.FindCondition;
import textComponent.search.FindReplaceProcess;
import textComponent.util.CharSequenceImp;
import textComponent.util.CharacterStyleUtil;
import textComponent.util.KeyWordSet;
import textComponent.util.SafeUtil;

/**
 * Demo frame with two tabs: l1 in the first tab loads a chosen file, and l2 in the second shows
 * styled pages with hyperlinks, folds and keyword colouring.
 */
public class FunctionDemo1 extends JFrame {
    private Editor l1;
    private Editor l2;
    private ScrollPane s1;
    private ScrollPane s2;
    private JButton selectFile;
    private JFileChooser fileChooser;
    private CheckMenuItem mark;
    private JPopupMenu pop;
    private JPopupMenu pop1;
    private JMenuItem back;
    private CheckMenuItem lineNumber;
    private CheckMenuItem fold;
    private CharacterStyle title;
    private CharacterStyle content;

    /**
     * Values for l2Page, which records the page shown in l2; displayPopupMenu2 uses it to decide
     * whether the "回退" item is offered.
     */
    private static final short l2Main = 1;
    private static final short l2Example1 = 2;
    private static final short l2Example2 = 3;
    private short l2Page;
    private static final String newLine = "\n";
    private List findList = new ArrayList();
    private FindCondition condition;


    public FunctionDemo1() {
        init();
    }

    private void init() {
        l1 = new Editor(new Buffer());
        l1.setMouseHandler(new CommandLineMouseHandler(l1));
        l1.setBackground(new Color(227, 232, 233));
        CharacterStyle findStyle = new CharacterStyle();
        findStyle.setBackground(new Color(212, 212, 212));
        findStyle.setUnderline(true);
        // FindItem.getStyleName returns "findStyle", so every editor that shows find results must
        // have a style registered under this exact name.
        l1.getHighlightManager().registerHighlightStyle("findStyle", findStyle);
        condition = new FindCondition();
        condition.setDown(true);
        l2 = new Editor(
                new ExtBuffer());

        // DemoRender1's constructor reads l2.getFont(), so l2 must already be assigned at this
        // point.
        l2.setRender(new DemoRender1((ExtBuffer) l2.getBuffer()));
        l2.getHighlightManager().registerHighlightStyle("findStyle", findStyle);
        l1.setUndoLimit(100);
        l2.setUndoLimit(100);
        s1 = new ScrollPane(l1);
        s2 = new ScrollPane(l2);
        selectFile = new JButton("选择文件");
        fileChooser = new JFileChooser("c:\\");
        // initMenu runs after l2 exists because ColorSetting caches l2's buffer in its
        // constructor.
        initMenu();
        layoutFrame();
        //installListener前必须要先初始化mark,lineNumber,fold
        try {
            installListener();
        } catch (Exception e) {
            DebugTracer.trace(e);
        }
        DebugTracer.getTraceObj().trace(DefaultTraceImp.DEBUG_LEVEL, "wo", "demouser", "get here!!");

        initStyle();
        initText();
        setSize(900, 600);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setVisible(true);
        // Clearing undo after the demo text is loaded keeps the first undo from deleting the whole
        // initial content.
        l1.clearUndo();
        l2.clearUndo();
        l1.getHighlightManager().addHighlights(null);

        CharacterStyle s = new CharacterStyle();
        CharacterStyle s1 = new CharacterStyle();
        CharacterStyle s2 = new CharacterStyle();
        s2.setBackground(l1.getBackground());
        s.setParent(s1);
        CharacterStyleUtil.setRootParent(s, s2);
        Color c = CharacterStyleUtil.getBackground(s);
        Font f = CharacterStyleUtil.getFont(s);
        Color c1 = CharacterStyleUtil.getForeground(s);
    }

    private void initStyle() {
        CharacterStyle d2 = l2.getDefaultStyle();
        title = new CharacterStyle();
        title.setFont(d2.getFont().deriveFont(Font.BOLD));
        content = new CharacterStyle();
        content.setColor(Color.ORANGE);
    }


    private void layoutFrame() {
        JTabbedPane j1 = new JTabbedPane(JTabbedPane.TOP);
        JPanel performanceP = new JPanel(new GridBagLayout());
        JPanel functionP = new JPanel(new BorderLayout());
        Insets in_l1 = new Insets(5, 5, 5, 5);
        Insets in_selFile = new Insets(5, 5, 5, 5);
        // Weights of 1.0 give the editor all spare space; the button row has weight 0 and keeps
        // its preferred size at the bottom.
        GridBagConstraints g_l1 = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, in_l1, 0, 0);
        GridBagConstraints g_selectFile = new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.SOUTH,
                GridBagConstraints.NONE, in_selFile, 0, 0);
        performanceP.add(s1, g_l1);
        performanceP.add(selectFile, g_selectFile);
        functionP.add(s2);
        j1.add("性能展示", performanceP);
        j1.add("功能展示", functionP);
        getContentPane().add(j1);
    }

    private void installListener() {
        selectFile.addActionListener(new OpenAction());
        // One shared action serves all three check items, and its constructor installs the mark
        // components on s1 and s2, so both scroll panes must exist first.
        Action menuFunction = new MenuFunctionAction();
        mark.setAction(menuFunction);
        lineNumber.setAction(menuFunction);
        fold.setAction(menuFunction);
        HyperlinkListener l = new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                switch (e.getEventType()) {
                    case HyperlinkEvent.ENTERED:
                        l2.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                        break;
                    case HyperlinkEvent.EXITED:
                        l2.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                        break;
                    case HyperlinkEvent.ACTIVATED:
                        // Only the URLs "example1" and "example2" switch pages; any other
                        // activated link is ignored.
                        if ("example1".equals(e.getUrl())) {
                            loadL2Example1File();

                        } else if ("example2".equals(e.getUrl())) {
                            loadL2Example2File();
                        }
                        break;
                }
            }
        };
        l2.addHyperlinkListener(l);

        l2.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                displayPopupMenu2(e);
            }
        });

        l1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                displayPopupMenu1(e);
            }
        });


        // Caches l2's buffer when the listener is created, so it keeps working only while l2 keeps
        // that buffer.
        final class MyFolder implements FoldChangeListener {
            private ExtBuffer buffer;

            public MyFolder() {
                buffer = (ExtBuffer) l2.getBuffer();
            }

            public void foldChanged(FoldChangeEvent event) {
                // the fold was collapsed, so its header line is shown in bold
                if (event.getType() == FoldChangeEvent.COLLAPSE) {
                    int line = event.getStart() - 1;
                    int stt = buffer.getLineStartOffset(line);
                    int len = buffer.getLineLength(line);
                    // An empty header line is skipped, so a zero-length style range is never set.
                    if (len > 0) {
                        Font f = l2.getFont().deriveFont(Font.BOLD);
                        buffer.setStyle(stt, len, new CharacterStyle(null, false, f, null));
                    }

                } else {
                    int line = event.getStart() - 1;
                    int stt = buffer.getLineStartOffset(line);
                    int len = buffer.getLineLength(line);
                    // A null style removes the bold again on expand, and this is done even when
                    // the line is empty.
                    buffer.setStyle(stt, len, null);
                }
            }

            public void foldStructureChanged() {
                System.out.println("foldStructureChanged!!");
            }
        }
        ;
        l2.addFoldChangeListener(new MyFolder());
    }

    private final class MenuFunctionAction extends AbstractAction {
        public MenuFunctionAction() {
            // Guards against installing the mark components and bookmark key handlers a second
            // time if another instance is created.
            if (s1.getMarkComponent() == null) {
                DefaultMarkManager mgr1 = new DefaultMarkManager(l1);
                DefaultMarkManager mgr2 = new DefaultMarkManager(l2);
                s1.addMarkComponent(new MarkComponent(mgr1, l1));
                s2.addMarkComponent(new MarkComponent(mgr2, l2));
                s1.addKeyListener(new BookMarkKeyHandler(mgr1));
                s2.addKeyListener(new BookMarkKeyHandler(mgr2));
                s1.getMarkComponent().setFoldTipEnable(true);
                s2.getMarkComponent().setFoldTipEnable(true);
            }
        }

        public void actionPerformed(ActionEvent e) {
            // The check item has already flipped its state before this runs, so isSelected() gives
            // the new value.
            if (e.getSource().equals(mark)) {
                s1.getMarkComponent().setMarkEnable(mark.isSelected());
                s2.getMarkComponent().setMarkEnable(mark.isSelected());
            } else if (e.getSource().equals(lineNumber)) {
                s1.getMarkComponent().setLineNumberEnable(lineNumber.isSelected());
                s2.getMarkComponent().setLineNumberEnable(lineNumber.isSelected());
            } else if (e.getSource().equals(fold)) {
                s1.getMarkComponent().setFoldRangeEnable(fold.isSelect);
                s2.getMarkComponent().setFoldRangeEnable(fold.isSelect);
            }
        }
    }


    private void initMenu() {
        JMenuBar bar = new JMenuBar();
        JMenu functionMenu = new JMenu("功能设定");
        mark = new CheckMenuItem("打开标签功能");
        lineNumber = new CheckMenuItem("显示行号");
        fold = new CheckMenuItem("显示折叠标签");
        functionMenu.add(mark, 0);
        functionMenu.add(lineNumber, 1);
        functionMenu.add(fold, 2);
        JMenu ColorMenu = new JMenu("颜色设定");
        ColorSetting set = new ColorSetting();
        JMenuItem c1 = new JMenuItem("           ");
        c1.setBackground(Color.RED);
        c1.addActionListener(set);
        JMenuItem c2 = new JMenuItem("           ");
        c2.setBackground(Color.ORANGE);
        c2.addActionListener(set);
        JMenuItem c3 = new JMenuItem("           ");
        c3.setBackground(Color.BLUE);
        c3.addActionListener(set);
        JMenuItem c4 = new JMenuItem("           ");
        c4.setBackground(Color.CYAN);
        c4.addActionListener(set);
        JMenuItem c5 = new JMenuItem("           ");
        c5.setBackground(Color.GRAY);
        c5.addActionListener(set);

        ColorMenu.add(c1);
        ColorMenu.add(c2);
        ColorMenu.add(c3);
        ColorMenu.add(c4);
        ColorMenu.add(c5);
        bar.add(functionMenu);
        bar.add(ColorMenu);
        setJMenuBar(bar);
    }

    private final class OpenAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            int ret = fileChooser.showOpenDialog(FunctionDemo1.this);
            if (ret == JFileChooser.APPROVE_OPTION) {
                try {
                    SafeUtil.loadFile(l1, null, fileChooser.getSelectedFile().getAbsolutePath());
                } catch (IOException e1) {
                    DebugTracer.trace(e1);
                    JOptionPane.showMessageDialog(FunctionDemo1.this, "无法读取文件：" + fileChooser.getSelectedFile().getAbsolutePath());
                }
            }
        }
    }


    private final class CheckMenuItem extends JMenuItem {
        private boolean isSelect;
        private Icon selectIcon;
        private Action action;

        public CheckMenuItem(String name) {
            super(name);
            init();
        }

        public void init() {
            // Resolved relative to this class's package, so the icon must sit in an "image" folder
            // next to FunctionDemo1.
            selectIcon = new ImageIcon(FunctionDemo1.class.getResource("image" + "/selecte.gif"));
            addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The state is toggled before the stored action is called, so the action
                    // always sees the value after the click.
                    isSelect = !isSelect;
                    setIcon(isSelect ? selectIcon : null);
                    if (action != null) {
                        action.actionPerformed(e);
                    }
                }
            });
        }

        public boolean isSelected() {
            return isSelect;
        }

        /**
         * Replaces JMenuItem.setAction, so the action is only stored and called from the toggle
         * listener. It does not overwrite this item's text or become a second listener.
         */
        public void setAction(Action action) {
            this.action = action;
        }
    }


    private void initText() {
        l1.clearContents();
        loadFileInStream(FunctionDemo1.class.getResourceAsStream("123.txt"), l1);
        loadL2InitFile();
    }

    private void loadL2InitFile() {
        l2.clearContents();
        BufferedReader reader = null;
        String line = null;
        short cnt = 0;
        Buffer buffer = l2.getBuffer();
        InputStream is = FunctionDemo1.class.getResourceAsStream("l2Init.txt");
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            while ((line = reader.readLine()) != null) {
                // A separator goes in before every line except the first, so the text has no
                // trailing newline.
                if (cnt > 0) {
                    l2.insert(buffer.getLength(), newLine);
                }
                l2.getBuffer().insert(buffer.getLength(), line, getStyle(cnt));
                cnt++;
            }

        } catch (IOException e) {
            DebugTracer.trace(e);
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                DebugTracer.trace(e);
            }
            // Runs in finally, so the page is marked as the main page and made read-only even if
            // reading fails.
            l2Page = l2Main;
            l2.setEditable(false);
        }
    }


    private void loadL2Example1File() {
        l2.clearContents();
        Color cs[] = {Color.RED, Color.BLUE, Color.PINK};
        Font fonts[] = new Font[]{new Font("方正舒体", Font.PLAIN, 15),
                new Font("方正姚体", Font.PLAIN, 15),
                new Font("仿宋_GB2312", Font.PLAIN, 15),
                new Font("楷体_GB2312", Font.PLAIN, 15),
                new Font("隶书", Font.PLAIN, 15),
                new Font("新宋体", Font.PLAIN, 15)};
        BufferedReader reader = null;
        String line = null;
        // Counting starts at 1, so the first line already uses the second font, style and colour,
        // and the newline check uses cnt > 1.
        short cnt = 1;
        CharacterStyle style = null;
        Font f = null;
        Buffer buffer = l2.getBuffer();
        // A nested class lies in the same package, so this resource resolves from the same folder
        // as FunctionDemo1's.
        InputStream is = DemoRender1.class.getResourceAsStream("l2Example1.txt");
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            while ((line = reader.readLine()) != null) {
                // Six fonts, three colours and four font styles cycle together, so the pattern
                // repeats every 12 lines. For example cnt=1 gives fonts[1] bold in blue, and cnt=2
                // gives fonts[2] italic in pink with the flag set.
                f = fonts[cnt % fonts.length].deriveFont(getFontStyle(cnt));
                // The boolean flag is true only on even line counts.
                style = new CharacterStyle(cs[cnt % cs.length], ((cnt % 2) == 0) ? true : false, f, null);
                if (cnt > 1) {
                    l2.insert(buffer.getLength(), newLine);
                }
                buffer.insert(buffer.getLength(), line, style);
                cnt++;
            }

        } catch (IOException e) {
            DebugTracer.trace(e);
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                DebugTracer.trace(e);
            }
            l2Page = l2Example1;
            l2.setEditable(true);
        }
    }

    private void loadL2Example2File() {
        l2.clearContents();
        loadFileInStream(FunctionDemo1.class.getResourceAsStream("l2Example2.txt"), l2);
        l2Page = l2Example2;
        l2.setEditable(true);
    }


    private int getFontStyle(int index) {
        // For non-negative index the cases cover every remainder. A negative index yields a
        // negative remainder and falls through to PLAIN.
        switch (index % 4) {
            case 0:
                return Font.PLAIN;
            case 1:
                return Font.BOLD;
            case 2:
                return Font.ITALIC;
            case 3:
                return Font.ITALIC | Font.BOLD;
        }
        return Font.PLAIN;
    }

    private CharacterStyle getStyle(short lineCnt) {
        // Only the first line (count 0) is a title, and all other lines share one content style.
        switch (lineCnt) {
            case 0:
                return title;
            default:
                return content;
        }
    }


    private final class DemoRender1 implements KeyWordsRender {
        Pattern keyPattern1 = Pattern.compile("example\\d+");
        Pattern k2 = Pattern.compile("public|private|final|finally");
        Pattern k3 = Pattern.compile("[a-zA-Z]\\w*@(\\w+\\.)+\\w+");
        KeyWordSet set = new KeyWordSet();
        CharacterStyle s1 = new CharacterStyle(Color.BLUE, true, null, null);
        CharacterStyle s2;
        CharacterStyle s3;

        public DemoRender1(Buffer buffer) {
            super();
            s2 = new CharacterStyle(Color.RED, false, l2.getFont().deriveFont(Font.BOLD), null);
            s3 = new CharacterStyle(Color.RED, true, l2.getFont().deriveFont(Font.ITALIC), null);
        }

        public KeyWordSet parseKeyWords(Segment content, int line) {
            CharSequenceImp c = new CharSequenceImp(content);
            // The same set is cleared and returned on every call, so the caller must use the
            // result before the next line is parsed.
            set.clear();
            Matcher m = keyPattern1.matcher(c);
            while (m.find()) {
                // Keyword length is end minus start; "example12" found at 4 gives offset 4, length
                // 9.
                set.add(new KeyWord(m.start(), m.end() - m.start(), s1));
            }
            m = k2.matcher(c);
            while (m.find()) {
                set.add(new KeyWord(m.start(), m.end() - m.start(), s2));
            }

            m = k3.matcher(c);
            while (m.find()) {
                set.add(new KeyWord(m.start(), m.end() - m.start(), s3));
            }
            return set;
        }
    }


    private void initPopupMenu2() {
        pop = new JPopupMenu();
        JMenuItem expandForLevel = new JMenuItem("展开（Level）");
        JMenuItem expandAll = new JMenuItem("展开全部");
        JMenuItem collapse = new JMenuItem("折叠光标行");
        JMenuItem collapseForLevel = new JMenuItem("折叠（Level）");
        JMenuItem findItem = new JMenuItem("查找");
        JMenuItem AddHighlight = new JMenuItem("添加高亮");
        collapseForLevel.addActionListener(new CollapseLevelAction(l2));
        back = new JMenuItem("回退");
        back.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                loadL2InitFile();
            }
        });
        expandForLevel.addActionListener(new ExpandLevelAction(l2));
        expandAll.addActionListener(new ExpandAllAction(l2));
        collapse.addActionListener(new CollapseAction(l2));
        findItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showFindDialog(l2);
            }
        });

        AddHighlight.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addHighlight(l2);
            }

        });

        pop.add(expandForLevel);
        pop.add(expandAll);
        pop.add(collapse);
        pop.add(collapseForLevel);
        pop.add(findItem);
        pop.add(AddHighlight);
    }

    private void initPopupMenu1() {
        pop1 = new JPopupMenu();
        JMenuItem expandForLevel = new JMenuItem("展开（Level）");
        JMenuItem expandAll = new JMenuItem("展开全部");
        JMenuItem collapse = new JMenuItem("折叠光标行");
        JMenuItem collapseForLevel = new JMenuItem("折叠（Level）");
        JMenuItem findItem = new JMenuItem("查找");
        JMenuItem selectAll = new JMenuItem("全选");
        JMenuItem copy = new JMenuItem("复制");
        JMenuItem hasSelection = new JMenuItem("是否高亮");
        JMenuItem getSelectText = new JMenuItem("取得选中文本");
        JMenuItem AddHighlight = new JMenuItem("添加高亮");
        JMenuItem getHighlight = new JMenuItem("取得高亮");
        JMenuItem unregister = new JMenuItem("注销外观");
        expandForLevel.addActionListener(new ExpandLevelAction(l1));
        expandAll.addActionListener(new ExpandAllAction(l1));
        collapse.addActionListener(new CollapseAction(l1));
        collapseForLevel.addActionListener(new CollapseLevelAction(l1));
        findItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showFindDialog(l1);
            }
        });
        selectAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ((CommandLineMouseHandler) l1.getMouseHandler()).selectAll();
            }
        });

        copy.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ((CommandLineMouseHandler) l1.getMouseHandler()).copy();
            }
        });

        hasSelection.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                System.out.println(((CommandLineMouseHandler) l1.getMouseHandler()).hasSelection());
            }
        });

        getSelectText.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                System.out.println(((CommandLineMouseHandler) l1.getMouseHandler()).getSelectText());
            }
        });

        AddHighlight.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addHighlight(l1);
            }

        });

        getHighlight.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (l1.getSelectedText() != null) {
                    // getHighlights takes a start and a length, not an end offset.
                    Highlight[] hs = l1.getHighlightManager().getHighlights(l1.getSelectionStart(), l1.getSelectionEnd() - l1.getSelectionStart());
                    if (hs != null) {
                        for (int i = 0; i < hs.length; i++) {
                            System.out.println(l1.getBuffer().getText(hs[i].getStt(), hs[i].getEnd() - hs[i].getStt()));
                        }
                    } else {
                        System.out.println("null");
                    }
                }
            }

        });

        unregister.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Unregisters the style only in l1, while l2 keeps its "findStyle".
                l1.getHighlightManager().unRegisterHighlightStyle("findStyle");
            }
        });

        pop1.add(expandForLevel);
        pop1.add(expandAll);
        pop1.add(collapse);
        pop1.add(collapseForLevel);
        pop1.add(findItem);
        pop1.add(selectAll);
        pop1.add(copy);
        pop1.add(hasSelection);
        pop1.add(getSelectText);
        pop1.add(AddHighlight);
        pop1.add(getHighlight);
        pop1.add(unregister);
    }

    private void displayPopupMenu2(MouseEvent e) {
        // Only right-button clicks open the menu, and the menu is built on the first such click.
        if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) == MouseEvent.BUTTON3_MASK) {
            if (pop == null) {
                initPopupMenu2();
            }
            // The back item is shown only on the example pages. Adding a component that is already
            // in the menu moves it to the end rather than duplicating it, and removing an absent
            // one does nothing.
            if (l2Page != l2Example1 && l2Page != l2Example2) {
                pop.remove(back);
            } else {
                pop.add(back);
            }
            pop.show(l2, e.getX(), e.getY());
        }
    }

    private void displayPopupMenu1(MouseEvent e) {
        if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) == MouseEvent.BUTTON3_MASK) {
            if (pop1 == null) {
                initPopupMenu1();
            }
            pop1.show(l1, e.getX(), e.getY());
        }
    }


    private void loadFileInStream(InputStream is, Editor editor) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line = null;
        try {
            int cnt = 0;
            Buffer buffer = editor.getBuffer();
            while ((line = reader.readLine()) != null) {
                if (cnt > 0) {
                    // Text read this way gets a null style, with newlines only between lines. The
                    // caller clears the editor first.
                    buffer.insert(buffer.getLength(), newLine, null);
                }
                buffer.insert(buffer.getLength(), line, null);
                cnt++;
            }
        } catch (IOException e) {
            DebugTracer.trace(e);
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                DebugTracer.trace(e);
            }
        }
    }

    public static void main(String[] args) {
        DefaultTraceImp d = ((DefaultTraceImp) DebugTracer.getTraceObj());
        d.setLogFileDirectory("c:\\demologs");
        d.traceInfo("functionDemo begin=============");
        d.setTraceLevel(DefaultTraceImp.DEBUG_LEVEL);
        d.trace(DefaultTraceImp.WARNING_LEVEL, "wo", "demouser", "haowan!!");
        new FunctionDemo1();
    }

    private final class ColorSetting extends AbstractAction {
        ExtBuffer buffer;

        private ColorSetting() {
            buffer = (ExtBuffer) l2.getBuffer();
        }

        public void actionPerformed(ActionEvent e) {
            // The clicked colour item's background is the colour applied.
            if (e.getSource() instanceof JComponent) {
                Color c = ((JComponent) e.getSource()).getBackground();
                int p1 = l2.getSelectionStart();
                int p2 = l2.getSelectionEnd();
                CharacterStyle style = new CharacterStyle(c, false, null, null);
                // With no selection, no buffer text is restyled, but the style is still handed to
                // the key handler below.
                if (p1 != p2) {
                    buffer.setStyle(p1, p2 - p1, style);
                }
                ((DefaultKeyHandler) l2.getKeyHandler()).setStyle(style);
            }
        }
    }

    private class ExpandLevelAction extends AbstractAction {
        private Editor editor;

        public ExpandLevelAction(Editor editor) {
            super();
            this.editor = editor;
        }

        public void actionPerformed(ActionEvent e) {
            // Offers 2 as the default. Cancel returns null and does nothing, and input that is not
            // an integer gets an error message instead of a fold change.
            Object ret = JOptionPane.showInputDialog(editor, "输入level，缺省为2：", new Integer(2));
            if (ret != null) {
                try {
                    editor.getDisMgr().expandFolds(Integer.valueOf(ret.toString()));
                } catch (NumberFormatException e1) {
                    JOptionPane.showMessageDialog(editor, "level必须是整数：" + ret);
                }
            }
        }
    }


    private class ExpandAllAction extends AbstractAction {
        private Editor editor;

        public ExpandAllAction(Editor editor) {
            super();
            this.editor = editor;
        }

        public void actionPerformed(ActionEvent e) {
            editor.getDisMgr().expandAllFolds();
        }
    }

    private class CollapseAction extends AbstractAction {
        private Editor editor;

        public CollapseAction(Editor editor) {
            super();
            this.editor = editor;
        }

        public void actionPerformed(ActionEvent e) {
            // Collapses the fold at the caret's line.
            editor.getDisMgr().collapseFold(editor.getCaretLine());
        }
    }

    private class CollapseLevelAction extends AbstractAction {
        private Editor editor;

        public CollapseLevelAction(Editor editor) {
            super();
            this.editor = editor;
        }

        public void actionPerformed(ActionEvent e) {
            Object ret = JOptionPane.showInputDialog(editor, "输入level，缺省为2：", new Integer(2));
            if (ret != null) {
                try {
                    editor.getDisMgr().collapseFolds(Integer.valueOf(ret.toString()));
                } catch (NumberFormatException e1) {
                    JOptionPane.showMessageDialog(editor, "level必须是整数：" + ret);
                }
            }
        }
    }


    private void showFindDialog(Editor editor) {
        String ret = JOptionPane.showInputDialog("查找");
        // Cancelled or empty input leaves everything unchanged.
        if (ret != null && ret.length() > 0) {
            FindReplaceProcess findProcess = new FindReplaceProcess(new EditorSearchImp(editor));
            // The result list and search condition are shared by both editors and reset or
            // overwritten on each search. The condition always searches downward.
            findList.clear();
            condition.setSearchFor(ret);
            int pos = findProcess.find(condition);
            while (pos >= 0) {
                // Each hit spans the length of the search text, for example "abc" found at 10
                // gives the range 10 to 13.
                findList.add(new FindItem(pos, pos + ret.length()));
                pos = findProcess.findNext();
            }
            // When nothing is found, setHighlights is not called and the previous highlights stay.
            if (findList.size() > 0) {
                Highlight hs[] = new Highlight[findList.size()];
                findList.toArray(hs);
                editor.getHighlightManager().setHighlights(hs);
            }
        }
    }

    private void addHighlight(Editor editor) {
        if (editor.getSelectedText() == null) {
            editor.getHighlightManager().addHighlight(null);
        } else {
            editor.getHighlightManager().addHighlight(new Highlight(editor.getSelectionStart(), editor.getSelectionEnd()));
        }

    }

    /**
     * Ties each found range to the style registered as "findStyle"; if that style is unregistered,
     * these highlights no longer have it.
     */
    class FindItem extends Highlight {

        public FindItem(int stt, int end) {
            super(stt, end);
        }

        public String getStyleName() {
            return "findStyle";
        }
    }

}
