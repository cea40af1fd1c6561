/*
 * Pairs a CharacterStyle with the end offset of the run it styles, and orders entries by that end
 * offset. compareTo accepts another LineStyleInfo or an Integer offset, so a sorted array can be
 * searched by a raw position.
 */
package textComponent.buffer;

import textComponent.painter.CharacterStyle;

/**
 * 
 * 记录行内的所有的style
 *
 */
public class LineStyleInfo implements Comparable {
	
	/** 最后一个字符的结束位置 */
	private int eOffset;
	
	/** 保存这个范围内字符串的style */
	private CharacterStyle style;
	
	public LineStyleInfo(int eOffset,CharacterStyle style) {
		this.eOffset = eOffset;
		this.style = style;
	}
	
	public CharacterStyle getStyle() {
		return style;
	}

	public void setStyle(CharacterStyle style) {
		this.style = style;
	}

	public int getEOffset() {
		return eOffset;
	}


	public void setEOffset(int offset) {
		this.eOffset = offset;
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o) {
		int pos = -1;
		if(o == null) return 1;
		if(o instanceof Integer) {
			pos = ((Integer)o).intValue();
		} else if(o instanceof LineStyleInfo) {
			pos = ((LineStyleInfo)o).getEOffset();
		}
		// Returns the difference: eOffset 10 against Integer 4 gives 6. Null gives 1, and any
		// other type compares against -1.
		return this.getEOffset() - pos;
	}

}
