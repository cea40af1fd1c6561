/*
 * Caches, for each visible screen line, the physical line shown there, its styled chunk list and
 * its width, and builds those chunk lists. getLineStyle first collects style segments that end at
 * ascending document offsets, taken from keyword parsing and buffer styles. It then overlays
 * highlights and the selection by splitting segments and chaining styles through parents. Finally
 * it resolves each style and cuts the text at tabs into Chunk objects. Entries below
 * firstInvalidLine are current; updateLineInfo fills the rest on demand, while the invalidation
 * and scroll methods move that mark or shift entries. The last line and the maximum width are
 * computed lazily, with -1 meaning unknown.
 */
package textComponent.painter;

import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.text.Segment;

import textComponent.bean.Highlight;
import textComponent.buffer.Buffer;
import textComponent.buffer.DisaplayManager;
import textComponent.buffer.ExtBuffer;
import textComponent.buffer.HighlightManager;
import textComponent.buffer.LineStyleInfo;
import textComponent.component.Editor;
import textComponent.util.CharacterStyleUtil;

public class ChunkCache {
    private int firstInvalidLine = 0;//第一个无效行
    /**
     * lastPhyLine, lastScreenLine and maxScreenWidth use -1 as stale; every invalidation or scroll
     * resets them so their getters recompute.
     */
    private int lastPhyLine = -1;//最后一个逻辑行
    private int lastScreenLine = -1;//最后一个逻辑显示行
    private LineInfo[] lineInfo;  //屏幕上显示的行的信息
    private DisaplayManager mgr;
    private HighlightManager hlMgr;
    private KeyWordsRender render;
    private Editor editor;
    private ExtBuffer extBuffer;
    private Buffer buffer;
    /**
     * Scratch list reused for each line; each segment's end offset is absolute and inclusive, and
     * the next segment starts one past it.
     */
    private List styleLst;
    private CharacterStyle defaultStyle; //默认样式
    private CharacterStyle selectionStyle;
    /**
     * One ChunkInfo is reused for every chunk built; setTabWidth and setFrc store into it, and
     * every chunk's init reads those values.
     */
    private ChunkInfo chunkInfo;
    /**
     * Cap on characters per chunk: longer style runs are cut into pieces of at most this many
     * characters before glyph vectors are made.
     */
    private static final int unitLen = 5000; // 5k
    private int maxScreenWidth=-1;

    /*
     * 最大显示宽度
     */
    public int getMaxScreenWidth() {
        // Computed on the first request after any invalidation, from the cached entries of the
        // visible lines.
        if(maxScreenWidth==-1){
            recalculateMaxScreenWidth();
        }
        
        return maxScreenWidth;
    }
    public ChunkCache(Editor editor) {
        this.editor = editor;
        // extBuffer stays null for a plain buffer, which switches getLineStyle to keyword-only
        // styling.
        if(editor.getBuffer() instanceof ExtBuffer){
            extBuffer = (ExtBuffer)editor.getBuffer();
        }
        
        buffer = editor.getBuffer();
        
        styleLst = new ArrayList();
          
        defaultStyle = editor.getDefaultStyle();
        
        chunkInfo = new ChunkInfo(null, 0, 0, 0, null, 0, null);
        mgr = editor.getDisMgr();
        hlMgr = editor.getHighlightManager();
        lineInfo = new LineInfo[0];
        initSelectionStyle();
    }

    
    
    /*
     * 取指定物理行的样式集合 用链表进行保存
     * 包括各种样式：默认样式、关键字样式、themes.xml样式缓 、选中样式、设置样式、行样式统一成一个个的LineStyleInfo对象进行保存
     */
    public Chunk getLineStyle(int line) {
        // Empty or out-of-range lines get no chunks, so null stands for them.
        if (line < 0 || line >= buffer.getLineCount() || buffer.getLineLength(line) == 0) {
            return null;
        }

        styleLst.clear();

        if(extBuffer!=null){
            mergeStyle(styleLst,line);
        }else{
            getKeyWordStyle(styleLst,line);
        }

        int lineStart=buffer.getLineStartOffset(line);
        // Highlights wrap the base styles first and the selection wraps the result, so the
        // selection's own color and background end up on the outermost style, which fillStyle
        // never overwrites.
        Highlight[] highlights = hlMgr.getHighlight(line);
        if(highlights!=null){
            for(int i=0;i<highlights.length;i++){
                // getEnd() is treated as exclusive and turned into the inclusive end
                // splitWithSelect expects.
                splitWithSelect(styleLst, highlights[i].getStt(), highlights[i].getEnd() - 1, lineStart,hlMgr.getStyle(highlights[i].getStyleName()));
            }
        }
       
        int[] range = new int[] { editor.getSelectionStart(), editor.getSelectionEnd() };
        // getUnionArea clips the range to this line and rewrites it in place as inclusive offsets;
        // an empty selection, or one that misses the line, adds nothing.
        if (range[0] != range[1]&&getUnionArea(range, line)){
            splitWithSelect(styleLst, range[0], range[1], lineStart,selectionStyle);
        }
        
        return splitWithStyle(styleLst, line);
    }
    
    /**
     * 取指定行的关键字样式
     */
    private void getKeyWordStyle(List styleLst,int line){
        Segment seg = new Segment();
        buffer.getLineText(line, seg);
        KeyWord[] keyWords = null;
        

        if(render!=null){
            keyWords = render.parseKeyWords(seg,line).toArray();
        }
        int offset = buffer.getLineStartOffset(line);
        int len = buffer.getLineLength(line);
        int stt =0;
        if (keyWords != null) {
            for (int i = 0; i < keyWords.length; i++) {
                // Keyword starts are relative to the line and taken in list order; a gap before a
                // keyword becomes an unstyled segment. Example: line start 100, length 20 and one
                // keyword at 3 of length 4 give segments ending at 102 (null), 106 (keyword) and
                // 119 (null).
                if (stt < keyWords[i].getStt()) {
                    styleLst.add(new  LineStyleInfo(keyWords[i].getStt() + offset -1,null) );
                }
                stt = keyWords[i].getStt() + keyWords[i].getLen();

                styleLst.add(new  LineStyleInfo(stt + offset -1,keyWords[i].getStyle()) );
            }

            if (stt < len) {
                styleLst.add(new  LineStyleInfo(len + offset -1,null) );
            }
        }else{
            // Without a renderer the whole line is one unstyled segment, which fillStyle later
            // maps to the default style.
            styleLst.add(new  LineStyleInfo(offset + len -1,null) );
        }
  
    }
    
    /*
     * 合并关键字显示、match区域等显示，返回对应line的样式段集合 List<LineStyleInfo>
     */
    private void mergeStyle(List styleLst,int line){
        Segment seg = new Segment();
        buffer.getLineText(line, seg);
        KeyWord[] keyWords = null;

        if(render!=null){
            keyWords = render.parseKeyWords(seg,line).toArray();
        }
        
        int offset = buffer.getLineStartOffset(line);
        int len = buffer.getLineLength(line);
        int stt =0;
        if (keyWords != null) {
            for (int i = 0; i < keyWords.length; i++) {
                if (stt < keyWords[i].getStt()) {
                    // Gaps between keywords are filled by the ExtBuffer, which receives the
                    // absolute start, the length and the list to add to.
                    extBuffer.getStyle(stt + offset, keyWords[i].getStt() - stt, styleLst);
                }
                stt = keyWords[i].getStt() + keyWords[i].getLen();
                
                styleLst.add(new  LineStyleInfo(stt + offset -1,keyWords[i].getStyle()) );
            }

            if (stt < len) {
                extBuffer.getStyle(stt + offset, len - stt, styleLst);
            }
        }else{
            extBuffer.getStyle(offset, len, styleLst);
        }
    }

    /**
     * @param selStart 相对文本的起始偏移
     * @param selEnd  选择相对文本的结束偏移
     * @param lineStart 对应的行首相对线的起始偏移
     */
    private void  splitWithSelect(List styleLst,int selStart,int selEnd,int lineStart,CharacterStyle style){
        //把 LineStyleInfo style 段按照selStart其进行切割 每一个style段只有唯一的EOffset
        int l1 = Collections.binarySearch(styleLst,new Integer(selStart));
        int stt=0;
        int end=0;
        // binarySearch returns -(insertionPoint)-1 when nothing matches, so this recovers the
        // insertion point. The lookup depends on the list elements comparing themselves against an
        // Integer key.
        if(l1<0){
            l1 = Math.abs(l1)-1;
        }
        // stt is the first offset covered by segment l1: the line start for the first segment,
        // otherwise one past the previous segment's end.
        if(l1==0){
            stt = lineStart;
        }else{
            stt = ((LineStyleInfo)styleLst.get(l1-1)).getEOffset()+1;//上个style末尾的为起始
        }

        // When the overlay starts inside segment l1, that segment is split so the overlay begins a
        // segment of its own, and l1 moves to the second part.
        if(selStart>stt){
            splitLineStyleInfo(styleLst,l1,selStart);
            l1++;
        }
        
        int l2 = Collections.binarySearch(styleLst,new Integer(selEnd));
        if(l2<0){
            l2 = Math.abs(l2)-1;

        }
        if(l2<styleLst.size()){
            end = ((LineStyleInfo)styleLst.get(l2)).getEOffset();

            // selEnd is inclusive, so splitting at selEnd+1 makes segment l2 end exactly at
            // selEnd; l2 then becomes an exclusive bound. If the end lies past every segment, l2
            // stays at the list size.
            if(selEnd<end){
                splitLineStyleInfo(styleLst,l2,selEnd+1);
            }
            l2++;
        }

        LineStyleInfo info=null;
        for(int i=l1;i<l2;i++){
            info = (LineStyleInfo)styleLst.get(i);
            // Each covered segment gets its own copy of the overlay style, with the segment's
            // previous style as parent, so unset overlay attributes fall back to it and segments
            // never share one overlay object.
            style = style.copy();
            style.setParent(info.getStyle());
            info.setStyle(style);
        }
    }
    
    /**
    * 将整行根据关键字或缓存的主题风格切割成小段
    * @return Chunk
    */
    private Chunk splitWithStyle(List styleLst,int line) {
        // first is a throwaway head so splitWithTab can always append to current.next; it is
        // dropped before returning.
        Chunk first = new Chunk();
        Chunk current = first;
        // A one-element array lets splitWithTab advance the running line width seen by later
        // calls; tab widths depend on it.
        double[] w = new double[1]; // 记录总长度，传值需要它

        int stt = buffer.getLineStartOffset(line);
        int offset = stt;

        Segment seg = new Segment();
        buffer.getLineText(line, seg);
        
        int count=styleLst.size();
        LineStyleInfo info=null;
        chunkInfo.setSeg(seg);

        for(int i=0;i<count;i++){
            info=(LineStyleInfo)styleLst.get(i);
            fillStyle(info);//处理style的parent继承关系  查找其最终的属性
            chunkInfo.setStyle(info.getStyle());
            // ChunkInfo offsets are relative to the line start, matching the segment from
            // getLineText; the length runs from stt through the inclusive end offset.
            chunkInfo.setOffset(stt - offset);
            chunkInfo.setLen(info.getEOffset() - stt + 1);
            current = splitWithTab(chunkInfo, current, w);
            stt = info.getEOffset() + 1;
        }
        
        first=first.next;//first为空的占位 去除
        
        return first;
    }

    
    /**
    * 根据制表符进行切割  然后存成链表 每个段含有统一样式
    * @param info 本段文本的字符、偏移、长度和样式
    * @param current 链表当前的末尾
    * @param w 累计的显示宽度
    * @return 链表新的末尾
    */
    private Chunk splitWithTab(ChunkInfo info, Chunk current, double[] w) {
        // begin and last are read before the loop because every chunk created overwrites the
        // shared info's offset and length.
        int begin = info.getSeg().offset + info.getOffset();
        int last = begin + info.getLen();
        int stt = 0;
        int end = 0;
        int pos = 0;
        char[] array = info.getSeg().array;
                
        // Number of units, rounded up: a length of 12000 gives 3 units of 5000, 5000 and 2000
        // characters.
        int cnt = info.getLen() / unitLen;
        cnt += info.getLen() % unitLen == 0 ? 0 : 1;
        for (int i = 0; i < cnt; i++) {
            stt = begin + i * unitLen;
            end = stt + unitLen;
            end = end > last ? last : end;
            pos = stt;
            for (int j = stt; j < end; j++) {
                // Text before a tab becomes its own chunk and the tab gets a one-character chunk;
                // example: "ab", a tab and "c" yield three chunks.
                if (array[j] == '\t') {
                    if (j > pos) {
                        current.next = new Chunk();
                        current = current.next;
                        info.setOffset(pos - info.getSeg().offset);
                        info.setLen(j - pos);
                        // Each chunk receives the x reached so far, which a tab chunk needs to
                        // find the next tab stop.
                        info.setWidth(w[0]);
                        current.init(info);
                        w[0] += current.width;
                    }
                    
                    current.next = new Chunk();
                    current = current.next;
                    info.setOffset(j - info.getSeg().offset);
                    info.setLen(1);
                    info.setWidth(w[0]);
                    current.init(info);
                    w[0] += current.width;
                    
                    pos = j + 1;
                }
            }
            // Covers text after the unit's last tab, or the whole unit when it has none; a unit
            // boundary therefore also ends a chunk.
            if (pos < end) {
                current.next = new Chunk();
                current = current.next;
                info.setOffset(pos - info.getSeg().offset);
                info.setLen(end - pos);
                info.setWidth(w[0]);
                current.init(info);
                w[0] += current.width;                
            }
        }

        return current;
    }
    
    /** 将list中某个LineStyleInfo的内容分拆成两段
     * 
     * @param index 要被分拆的对象的下标
     * @param pos 后一段的起始偏移
     */
    private void splitLineStyleInfo(List styleLst,int index,int pos){
        // Example: a segment ending at 120 split at pos 105 becomes one ending at 104, followed by
        // a new one ending at 120 with the same style object.
        LineStyleInfo info = (LineStyleInfo) styleLst.get(index);
        int tmp = info.getEOffset();
        info.setEOffset(pos - 1);//修改结束偏移
        info=new LineStyleInfo(tmp, info.getStyle());
        styleLst.add(index+1,info);
    }
    
    private boolean getUnionArea(int[] range,int line){
        // p2 is one less than the line's end offset. The range is narrowed to its overlap with
        // p1..p2, and the end is stored one lower again. Example: line end offset 121 with
        // selection 105..110 gives range 105..109; a selection running past the line ends at 119.
        int p1 = buffer.getLineStartOffset(line);
        int p2 = buffer.getLineEndOffset(line) - 1;
        
        if (range[0] > p1) {
            p1 = range[0];
        }
        
        if (range[1] < p2) {
            p2 = range[1];
        }
        
        // With no overlap, or an overlap of a single offset, the result is false and range is left
        // unchanged.
        if (p1 < p2) {
            range[0] = p1;
            range[1] = p2 - 1;
            
            return true;
        }
        
        return false;
    }
    
    /*
     * 设置语法着色规则
     */
    public void setRender(KeyWordsRender render) {
        this.render = render;        
    }
    
    /*
     * 取语法着色规则
     */
    public KeyWordsRender getRender() {
        return render;        
    }
    
    /*
     * 设置一个TAB相当多少个空格 
     */
    public void setTabWidth(int tabWidth) {
        chunkInfo.setTabWidth(tabWidth);
    }
    
    /*
     * 设置FONT渲染用的框架
     */    
    public void setFrc(FontRenderContext frc) {
        chunkInfo.setFrc(frc);
    }

    /**
     * 使所有显示的行无效
     */
    public void invalidAll() {
        // Marks every screen slot stale and drops the lazily computed last line and width.
        firstInvalidLine = 0;
        lastPhyLine = maxScreenWidth = lastScreenLine = -1;
    }

    /**
     * 取对应屏幕行的信息
     * 它的物理号，它的样式链表和它的宽度
     */
    public LineInfo getLineInfo(int screenLine) {
        if(!(screenLine >= 0 && screenLine < editor.getVisibleLines())) {
            // Out-of-range requests get a fresh blank entry that is not stored in the cache.
            return new LineInfo();
        }
            
        // Rebuilds stale entries up to this screen line, filling any earlier stale ones on the
        // way.
        updateLineInfo(screenLine);

        return lineInfo[screenLine];
    }
    
    /**
     * 使屏幕上指定的物理行无效
     */
    public void invalidFromPhyLine(int line) {
        for (int i = 0; i < firstInvalidLine; i++) {
            if (line > lineInfo[i].phyLine && lineInfo[i].phyLine != -1) {
                continue;
            }

            firstInvalidLine = i;
            lastPhyLine = maxScreenWidth = lastScreenLine= -1;       
            
            break;
        }
    }

    /**
     * 输出页浏览 可以进行数据覆盖到以前的chche，然后晚上剩下的部分
     */
    public void scrollUp(int amount) {
        // With no current entries there is nothing to shift, and a non-positive amount means no
        // move.
        if(!(firstInvalidLine != 0 && amount > 0)){
            return;
        }

        if (amount < lineInfo.length) {
            // Entries move down by amount and keep their data. The freed top slots are rebuilt by
            // briefly marking everything stale and filling through amount-1. The valid mark is
            // then restored, shifted by amount and capped at the array length; example: length 30,
            // mark 20 and amount 3 give 23.
            System.arraycopy(lineInfo, 0, lineInfo, amount, lineInfo.length - amount);
            for(int i=0; i < amount; i++) {
                lineInfo[i] = new LineInfo();
            }
            
            int tmp = firstInvalidLine;
            firstInvalidLine = 0;
            updateLineInfo(amount - 1);
            tmp += amount;
            
            if (tmp > lineInfo.length) {
                tmp = lineInfo.length;
            }
            firstInvalidLine = tmp;
        } else {
            // Scrolling by the whole cache or more keeps nothing.
            firstInvalidLine = 0;
        }
        lastScreenLine = lastPhyLine = maxScreenWidth = -1;
    }
    
    /**
     * 输出页浏览 可以进行数据覆盖到以前的chche
     */
    public void scrollDown(int amount) {
        if (amount <= 0) {
            return;
        }

        // Only current entries still on screen survive: they move up by amount, the vacated tail
        // slots are blanked and the valid mark drops by amount; otherwise everything is rebuilt.
        if (firstInvalidLine > amount) {
            int len = lineInfo.length - amount;
            System.arraycopy(lineInfo, amount, lineInfo, 0, len);
            for(int i = len; i < lineInfo.length; i++) {
                lineInfo[i] = new LineInfo();
            }
            
            firstInvalidLine -= amount;
        } else {
            firstInvalidLine = 0;
        }

        lastScreenLine = lastPhyLine = maxScreenWidth = -1;
    }
    
    /**
     * 重新分配可视行数
     */
    public void recalculateVisibleLines() {
        int lines = editor.getVisibleLines();
        lastScreenLine = lastPhyLine = maxScreenWidth = -1;
    
        // Growing keeps existing entries and appends blank ones; shrinking truncates and pulls
        // firstInvalidLine down so it never points past the array.
        if (lines > lineInfo.length) {
            LineInfo[] tmp = new LineInfo[lines];
            System.arraycopy(lineInfo, 0, tmp, 0, lineInfo.length);
            for(int i = lineInfo.length; i < tmp.length; i++) {
                tmp[i] = new LineInfo();
            }
            lineInfo = tmp;
        } else if (lines < lineInfo.length) {
            LineInfo[] tmp = new LineInfo[lines];
            System.arraycopy(lineInfo, 0, tmp, 0, lines);
            lineInfo = tmp;
            
            firstInvalidLine = Math.min(firstInvalidLine, lines);
        }
    }

    private void updateLineInfo(int lastLine) {
        // lastLine is clamped to the cache size, and nothing is done when it is already current.
        if(lastLine >= lineInfo.length) {
            lastLine = lineInfo.length - 1;
        }

        if(firstInvalidLine > lastLine) {
            return;
        }

        int line = -1;
        // Rebuilding starts at the display manager's first line when nothing is current, otherwise
        // at the visible line after the last current entry. If that entry shows no line, line
        // stays -1 and the remaining slots are blanked.
        if (firstInvalidLine == 0) {
            line = mgr.getFirstLine().phyLine;
        } else {
            if (lineInfo[firstInvalidLine-1].phyLine != - 1) {
                line = mgr.getNextVisibleLine(lineInfo[firstInvalidLine-1].phyLine);
            }
        }
        int i = firstInvalidLine;
        // Lines come from getNextVisibleLine, so lines it skips never get a slot; once it returns
        // -1 the remaining slots up to lastLine are blanked.
        for (; i <= lastLine && line != -1; i++, line = mgr.getNextVisibleLine(line)) {
            lineInfo[i].phyLine = line;
            lineInfo[i].chunk = getLineStyle(line);
            lineInfo[i].width = Chunk.getChunkListWidth(lineInfo[i].chunk);
        }
        for (;i <=lastLine; i++) {
            lineInfo[i].phyLine = -1;
            lineInfo[i].chunk = null;
            lineInfo[i].width = 0;
        }
        // Entries 0 to lastLine are now current; stale slots beyond stay for later calls.
        firstInvalidLine = lastLine + 1;
    }

    private void recalculateLastLine() {
        // Scans back from the last screen slot for the last one showing a line; if none does, both
        // values stay -1 and the next call scans again. With no visible lines, the first display
        // line at slot 0 is used.
        if (lastPhyLine == -1) {
            int last = editor.getVisibleLines() - 1;
            if (last >= 0) {
                updateLineInfo(last);

                for(int i = last; i >= 0; i--) {
                    if (lineInfo[i].phyLine != -1) {
                        lastPhyLine = lineInfo[i].phyLine;
                        lastScreenLine = i;
                        break;
                    }
                }
            } else {
                lastPhyLine = mgr.getFirstLine().phyLine;
                lastScreenLine = 0;
            }
        }
    }
    
    public int getLastPhyLine() {
        if (lastPhyLine == -1) {
            recalculateLastLine();
        }
        
        return lastPhyLine;
    }
    
    public int getLastScreenLine() {
        if (lastScreenLine == -1) {
            recalculateLastLine();
        }
        
        return lastScreenLine;
    }

    /**
     * Describe <code>LineInfo</code> here. 描述屏幕上行信息 它的物理号，它样式的链表，它的宽度
     */
    public class LineInfo {
        /**
         * phyLine -1 marks a blank slot below the last shown line.
         */
        public int phyLine = -1; // 物理行号
        public Chunk chunk = null; // 样式集合 用链表表示
        public float width = 0; // 本行的显示宽度
    }
    
    /**
     * 根据物理行找到屏幕行
     *      只处理正向的 比如共有行：物理1 2 3 4 5 ，逻辑1 3 5， 那么物理4时返回-1；
     */
    public int getScreenLine(int line) {
        int last = editor.getVisibleLines() - 1;

        updateLineInfo(last);

        // Entries hold ascending physical lines, so the scan stops once line is below an entry;
        // blank -1 entries never stop it.
        for (int i = 0; i <=last && line >= lineInfo[i].phyLine; i++)
            if (line == lineInfo[i].phyLine) {
                return i;
            }
        
        return -1;
    }
    
    /**
     * 重新计算最大显示宽度
     */
    private void recalculateMaxScreenWidth() {
        int last = editor.getVisibleLines() - 1;

        updateLineInfo(last);

        float max = 0;
        // Only the leading filled entries count; the widest width is rounded and given 10 extra,
        // so 412.6 gives 423.
        for(int i=0; i<=last && lineInfo[i].phyLine != -1; i++) 
            if (max < lineInfo[i].width) {
                max = lineInfo[i].width;
            }

        maxScreenWidth = Math.round(max) + 10;         
    }
    
   /*
    * 1、处理parent继承关系  查找到其最终的属性
    * 2、进行font、underLine、foreground的填充
    */
   private void fillStyle(LineStyleInfo info){
       // A segment with no style takes the shared default style directly; others are resolved on a
       // copy, leaving the keyword, highlight and selection style objects unchanged.
       CharacterStyle style = info.getStyle();
       if(style==null){
           info.setStyle(defaultStyle);
       }else{
           CharacterStyle newStyle=style.copy(); //复制出一个新的style，还原关系 ，只填充为null的
           // The copy's parent chain is ended at defaultStyle, then a null font, a null color and
           // a false underline are taken from the chain. Background is not filled, so a segment
           // with no background is painted without a fill.
           CharacterStyleUtil.setRootParent(newStyle, defaultStyle);
           if(newStyle.getFont()==null){
               newStyle.setFont(CharacterStyleUtil.getFont(newStyle));
           }

           if(newStyle.getColor()==null){
               newStyle.setColor(CharacterStyleUtil.getForeground(newStyle));
           }

           if(!newStyle.isUnderline()){
               newStyle.setUnderline(CharacterStyleUtil.isUnderline(newStyle));
           }
           info.setStyle(newStyle);
       }
   }
    /**
     *选中样式
     */
    private void initSelectionStyle(){
        // Only background and text color are set, leaving the font null and underline false so
        // they come from the style each selected segment wraps.
        selectionStyle = new CharacterStyle();
        selectionStyle.setBackground(editor.getSelectionColor());
        selectionStyle.setColor(editor.getSelectedTextColor());
    }
}
