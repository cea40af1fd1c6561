/*
 * Holds the visual attributes of a run of characters (foreground color, font, background color and
 * an underline flag) plus an optional parent style. Any attribute may be null. ChunkCache wraps
 * styles in parent chains and fills a null font, a null color and a false underline from that
 * chain before chunks are painted. isValid reports whether the three object attributes are all
 * set.
 */
package textComponent.painter;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

/**
 * 类描述：字符样式
 *         前景色
 *         背景色
 *         字体
 *         是否有下划线
 */

public class CharacterStyle {
    private boolean isUnderLine;
    private Color color;
    private Font font;
    private Color background;
    /**
     * Parent to fall back on for attributes left unset here; equals and hashCode ignore it, so
     * styles with different parents but the same four attributes compare equal.
     */
    private CharacterStyle parent ;
    
    
    public Color getBackground() {
        return background;
    }
    /**
     * isUnderLine/setUnderLine and isUnderline/setUnderline below read and write the same field.
     */
    public boolean isUnderLine() {
        return isUnderLine;
    }
    public void setBackground(Color background) {
        this.background = background;
    }
    public void setUnderLine(boolean isUnderLine) {
        this.isUnderLine = isUnderLine;
    }

    public CharacterStyle(Color color, boolean isUnderLine, Font font,Color background) {
        super();
        this.color = color;
        this.isUnderLine = isUnderLine;
        this.font = font;
        this.background = background;
    }

    public CharacterStyle(Color color, boolean isUnderLine, Font font,Color background,CharacterStyle parent) {
        super();
        this.color = color;
        this.isUnderLine = isUnderLine;
        this.font = font;
        this.background = background;
        this.parent = parent;
    }
    
    
    /**
     * Leaves color, font, background and parent null and underline false, so such a style only
     * supplies what its setters later assign.
     */
    public CharacterStyle() {
        super();
    }
    /**
     * @return Returns the color.
     */
    public Color getColor() {
        return color;
    }
    /**
     * @param color The color to set.
     */
    public void setColor(Color color) {
        this.color = color;
    }
    /**
     * @return Returns the isUnderline.
     */
    public boolean isUnderline() {
        return isUnderLine;
    }
    /**
     * @param isUnderline The isUnderline to set.
     */
    public void setUnderline(boolean isUnderline) {
        this.isUnderLine = isUnderline;
    }
    /**
     * @return Returns the font.
     */
    public Font getFont() {
        return font;
    }

    /**
     * @param font The font to set.
     */
    public void setFont(Font font) {
        this.font = font;
    }
   
    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj instanceof CharacterStyle) {
            CharacterStyle desc = (CharacterStyle) obj;
            // Fields are compared directly; a null color, font or background only matches null.
            if (
                    desc.isUnderLine == this.isUnderLine &&
                    ObjEquals(this.color,desc.color) &&
                    ObjEquals(this.font,desc.font) &&
                    ObjEquals(this.background,desc.background)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the four fields equals compares, so equal styles always get equal hash
        // codes.
        return Objects.hash(isUnderLine, color, font, background);
    }

    /**
     * True only when the style exists and color, font and background are all non-null; underline
     * and parent are not checked.
     */
    public static boolean isValid(CharacterStyle style){
        if(style==null){
            return false;
        }
        
        if(style.getColor()==null){
            return false;
        }
        
        if(style.getFont()==null){
            return false;
        }
        
        if(style.getBackground()==null){
            return false;
        }
        
        return true;
    }
    
    /**
     * Two nulls are equal, null against non-null is not, and otherwise the first object's equals
     * decides.
     */
    private boolean ObjEquals(Object o1, Object o2){
        if(o1==null){
            if(o1==o2){
                return true;
            }else{
                return false;
            }
        }else{
            return o1.equals(o2);
        }
    }
    
    /**
     * The new style holds the same Color, Font and parent references as this one.
     */
    public CharacterStyle copy(){
        return new CharacterStyle(color, isUnderLine, font, background,parent);
    }
    public CharacterStyle getParent() {
        return parent;
    }
    public void setParent(CharacterStyle parent) {
        this.parent = parent;
    }
    
}
