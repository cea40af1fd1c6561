/*
 * Lays out one display line as a linked list of chunks, then paints and hit-tests that list. Each
 * chunk is either a run of characters sharing one style or a single tab. init measures a chunk
 * from a ChunkInfo: text becomes a GlyphVector, and a tab becomes the gap up to the next tab stop;
 * the builder links chunks through next. The static methods walk the list from its head, summing
 * chunk widths as the running x position. They then pass the remaining x or offset to private
 * per-chunk helpers that read glyph positions.
 */
package textComponent.painter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.GlyphVector;

import javax.swing.text.Segment;

import textComponent.log.DebugTracer;

/**
 * 类描述：一段字符根据换行字符进位成许多行 根据style又进一步分成一个个小段 称为行段(chunk) 每个chunk有一个个样式
 *         多个chunk构成chunk链表
 */
public class Chunk {
    private int offset;

    private int len;
    
    /**
     * Glyphs for a text chunk; stays null for a tab chunk.
     */
    private GlyphVector gv;
    
    /**
     * Advance width of the chunk; every list walk sums these to get x positions.
     */
    double width;
    
    Chunk next;
    
    /**
     * False for a tab chunk, which has no glyphs, so lookups inside it only resolve to its two
     * ends.
     */
    private boolean blVisible; //是否可见
  
    //行段的样式
    private Color color; 

    private  Font font;
  
    private  boolean isUnderLine;
  
    private  Color backgroundColor; 
  
    
    public Color getColor() {
        return color;
    }

    public Font getFont() {
        return font;
    }

    public boolean isUnderLine() {
        return isUnderLine;
    }

    
    /**
     * 描述：输出显示文本
     * @param info 包含字符样式的链表 要输出的行所在的屏幕Y坐标 
     *             输出的六经Graphics2D对象
     */
    public static void paintChunkText(PainterInfo info){
        // hOffset is the horizontal scroll amount: base is a chunk's x in line coordinates and
        // base-hOffset its screen x, while left and right bound the clip rectangle in line
        // coordinates.
        int hOffset = info.getXStt();
        float base = 0;

        Graphics2D gfx = info.getGfx();
        Rectangle rec = gfx.getClipBounds();
        Chunk chunk = info.getChunk();

        float left = rec.x + hOffset;
        float right = left +rec.width -1;
        
        while (chunk != null) {
            // Chunks ending at or before the clip's left edge are skipped; the first chunk
            // starting past the right edge ends the loop, since later chunks lie further right.
            if (base + chunk.width <= left) {
                //chunk完全位于屏幕左侧
            } else {
                if (base > right) {
                    //chunk完全位于屏幕右侧
                    break;
                } else {
                    if(chunk.backgroundColor!=null){
                        gfx.setColor(chunk.backgroundColor);
                        // One extra pixel of width covers the fraction lost when the width is
                        // truncated to int.
                        gfx.fillRect((int)(base-hOffset),info.getYStt(),(int)chunk.width+1,info.getLineHeight());
                    }

                    gfx.setColor(chunk.color);
                    gfx.setFont(chunk.font);
                    if(chunk.gv!=null){
                        gfx.drawGlyphVector(chunk.gv, base-hOffset, info.getYStt()+info.getAscent());
                    }else{
                        // A tab chunk has no glyph vector, so a tab character is drawn in its
                        // place.
                        gfx.drawString("\t", base-hOffset, info.getYStt()+info.getAscent());
                    }

                    if(chunk.isUnderLine){
                        int x1 = (int)(base-hOffset);
                        int x2 = (int)Math.round(base-hOffset + chunk.width-1);
                        // The underline sits on the last pixel row of the line's height.
                        int y = info.getYStt()+info.getLineHeight()-1;
                        gfx.drawLine(x1, y, x2, y);
                    }
                }
            }

            base += chunk.width;
            chunk = chunk.next;
        }
    }

    /**
     * 根据chunk开始地址取行某个偏移点在屏幕上的x坐标
     */
    public static float offsetToX(int offset, Chunk chunk){
        // Precondition: offset is not before the first chunk's offset; otherwise the exception is
        // traced and thrown. A null list passes and yields 0.
        if (!(chunk==null|| offset>=chunk.offset)) {
            ArrayIndexOutOfBoundsException e =new ArrayIndexOutOfBoundsException(offset+" < "+chunk.offset);
            DebugTracer.trace(e);
            throw e;
        }

        float x = 0;

        // Example: chunks covering offsets 0-2 and 3-6 with widths 21 and 30; offset 5 passes the
        // first chunk (x=21) and then adds the x of glyph 2 in the second. An offset past the last
        // chunk yields the whole list width.
        while (chunk != null) {
            if(offset < (chunk.offset+chunk.len)){
                x += chunk.offsetToX(offset-chunk.offset);
                break;
            }else{
                x +=chunk.width;
            }
            chunk = chunk.next;
        }
        
        return x;
    }
    
    /**
     * 根据chunk开始地址取屏幕上某个x坐标在行中对应的偏移位置
     */
    public static int xToOffset(float x, Chunk chunk) {
        // The result counts from the start of the list by summing chunk lengths; an x at or beyond
        // the list width returns the total length.
        float base = 0;
        int offset = 0;
        
        while (chunk != null) {
            if (x < base + chunk.width) {
                offset += chunk.xToOffset(x - base);
                break;
            }
                
            base += chunk.width;
            offset += chunk.len;
            chunk = chunk.next;
        }
        
        return offset;
    }
    /**
     * 根据屏幕上某个x坐标取其所在的chunk
     */
    public static Chunk xToChunk(float x, Chunk chunk) {
        float base = 0;
        
        // Returns null when x is at or beyond the summed width of all chunks.
        while (chunk != null) {
            if (x < base + chunk.width) {
                return chunk;
            }
                
            base += chunk.width;
            chunk = chunk.next;
        }
        
        return null;
    }
    
    /**
     * 取在x坐标对应的位置
     */
    private float offsetToX(int offset) {
        float x = 0;

        if (blVisible) {
            // getGlyphPositions returns x,y pairs, so index 2*offset holds the x of glyph offset
            // relative to the chunk start.
            x = getPositions()[2*offset];
        }
        
        return x;
    }

    /**
     * 根据x坐标对应的位置取偏移
     */
    private int xToOffset(float x) {
        int offset = 0;

        if (blVisible) {
            float[] positions = getPositions();
            float cur=0;
            double next=0;

            // Finds the first glyph whose right edge (the next glyph's x, or width for the last
            // glyph) lies beyond x, then rounds to the nearer edge. Example: glyph x values 0, 7
            // and 14 with width 21; x=10 lands in glyph 1 (7..14), nearer 7, giving 1, while x=12
            // is nearer 14, giving 2.
            for (int i = 0; i < positions.length; i += 2) {
                if (i == positions.length-2) {
                    next = width;
                } else {
                    next = positions[i+2];
                }
                cur = positions[i];
                
                if (x < next) {
                    offset = i/2;
                    if (x-cur > next-x) {
                        offset += 1;
                    }
                    
                    break;
                }
            }
        }else{
            // A tab counts as one unit: an x past its midpoint gives offset 1, otherwise 0.
            if(x>width-x){
                offset++;
            }
        }

        return offset;
    }

    /**
     * 根据chunk开始地址取某个偏移点在屏幕上的位置
     */
    private float[] getPositions() {
        float[] positions = null;
        if(gv!= null) {
            positions = gv.getGlyphPositions(0, len, null);
        }
        
        return positions;
    }
    
    /**
     * 描述：初始化chunk对象
     * @param info 包括样式、偏移、长度
     */
    public void init(ChunkInfo info) {

        offset = info.getOffset();
        len = info.getLen();
        Segment seg = info.getSeg();
        // A single tab character; offset is relative to seg.offset. Its width reaches from the x
        // reached so far to the next multiple of the tab width. Example: tab width 32 at x 30
        // gives 2, and at x 64 gives a full 32. Only the background is taken from the style.
        if(len==1 && seg.array[seg.offset+offset]=='\t'){
            width = ((int) (info.getWidth() / info.getTabWidth()) + 1)
            * info.getTabWidth() - info.getWidth();
            backgroundColor = info.getStyle().getBackground();
            blVisible = false;        
        }else{
            font = info.getStyle().getFont();
            isUnderLine =  info.getStyle().isUnderline();
            color = info.getStyle().getColor();
            backgroundColor = info.getStyle().getBackground();
            // The glyph vector is built over just this chunk's characters through a Segment view
            // of the shared array, and its logical width becomes the chunk width.
            gv = font.createGlyphVector(info.getFrc(),new Segment(seg.array,seg.offset+offset,len));
        
            width = gv.getLogicalBounds().getWidth();
            blVisible = true;
        }
    }

    
    /**
     * 取一个行样式段的宽度
     */
    public static float getChunkListWidth(Chunk chunk){
        // Total width of the list, which is the x just past its last chunk.
        float width = 0;
        while (chunk != null) {
            width= (float)(width + chunk.width);
            chunk = chunk.next;
    }
        
        return width;
    }
    public int getLen() {
        return len;
    }
    public int getOffset() {
        return offset;
    }
}
