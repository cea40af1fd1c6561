/*
 * Fixed keyword span inside a segment: a start relative to that segment, a length and the style to
 * paint it with, with no setters.
 */
package textComponent.painter;

/**seg内的关键词
 * 不可修改,信息保存在CharacterStyle里.
 */
public class KeyWord implements Comparable{
	private int stt;//相对于这个seg的
	private int len;
	private CharacterStyle style;
	
	public KeyWord(int stt,int len,CharacterStyle style){
		this.stt=stt;
		this.len=len;
		this.style=style;
	}
	
	public int getLen() {
		return len;
	}
	public int getStt() {
		return stt;
	}
	public CharacterStyle getStyle() {
		return style;
	}
	/**
	 * 判断是否在一个区间
	 * @return <0,左,=0,在区间内,>0,在右
	 */
	public int compareTo(Object o) {
		if(o instanceof KeyWord){
			KeyWord arg=(KeyWord)o;
			// Spans are half-open: stt 2 with len 3 covers 2 to 4, so against a span starting at 5
			// this returns -1.
			if(stt+len<=arg.stt)
				return -1;
			else if(stt>=arg.stt+arg.len)
				return 1;
			else
				return 0;
		}
		throw new IllegalArgumentException("argument is not KeyWord");
	}
}
