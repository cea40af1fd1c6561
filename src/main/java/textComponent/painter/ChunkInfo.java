/*
 * Mutable holder for one run of text to be measured or drawn: a Segment with an offset and length
 * into it, its pixel width, the FontRenderContext used, the tab width and the CharacterStyle. It
 * does no work itself, and every field has a plain getter and setter.
 */
package textComponent.painter;

import java.awt.font.FontRenderContext;

import javax.swing.text.Segment;

public class ChunkInfo {
	private Segment seg;
	private int offset;
	private int len;
	private double width;
	private FontRenderContext frc;
	private int tabWidth;
	private CharacterStyle style;

	/**
	 * Width arrives here as an int and is widened to the double field, while setWidth accepts
	 * fractional widths.
	 */
	public ChunkInfo(Segment seg, int offset, int len, int width, FontRenderContext frc, int tabWidth, CharacterStyle style) {
		this.seg = seg;
		this.offset = offset;
		this.len = len;
		this.width = width;
		this.frc = frc;
		this.tabWidth = tabWidth;
		this.style = style;
	}

	public FontRenderContext getFrc() {
		return frc;
	}

	public int getLen() {
		return len;
	}

	public int getOffset() {
		return offset;
	}

	public Segment getSeg() {
		return seg;
	}

	public CharacterStyle getStyle() {
		return style;
	}

	public int getTabWidth() {
		return tabWidth;
	}

	public double getWidth() {
		return width;
	}

	public void setFrc(FontRenderContext frc) {
		this.frc = frc;
	}

	public void setLen(int len) {
		this.len = len;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setSeg(Segment seg) {
		this.seg = seg;
	}

	public void setStyle(CharacterStyle style) {
		this.style = style;
	}

	public void setTabWidth(int tabWidth) {
		this.tabWidth = tabWidth;
	}

	public void setWidth(double width) {
		this.width = width;
	}
}
