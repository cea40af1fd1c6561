/*
 * Classifies characters as word (ASCII or full-width letters, digits, underscore), CJK ideograph,
 * blank, or other. getSameChar expands from one position in a Segment to the maximal run of
 * neighbouring characters of the same class, for example to select a word. Offsets are relative to
 * the segment's own offset.
 */
package textComponent.util;

import javax.swing.text.Segment;

import textComponent.log.DebugTracer;

/**
 * 与Document中内容搜索定位有关的工具类
 */
public class SearchUtil {
	/**
	 * 用来表示字符种类为字母或数字或下划线
	 **/
	public static final short WORDTYPE = 1;
	/**
	 * 用来表示字符种类为汉字
	 **/
	public static final short CHINESETYPE = 2;
	/**
	 * 用来表示字符种类为空白类字符
	 **/
	public static final short BLANKTYPE = 3;
	/**
	 * 用来表示字符种类为其它
	 **/
	public static final short OTHERTYPE = 5;

	/**
	 * 判断输入的字符是否有效字符
	 * 
	 * @param input
	 * @return boolean
	 */
	public static boolean isWordChar(final char input) {
		// 包含半角英文字母
		if ( (input >= 'a' && input <= 'z') || (input >= 'A' && input <= 'Z')
			// 包含半角数字
			|| (input >= '0' && input <= '9')
			// 包含半角下划线
			|| (input == '_')
			// 包含全角小写英文字母
			|| (input >= '\uFF41' && input <= '\uFF5A')
			// 包含全角大写英文字母
			|| (input >= '\uFF21' && input <= '\uFF3A')
			// 包含全角数字
			|| (input >= '\uFF10' && input <= '\uFF19')
			// 包含全角下划线
			|| (input == '\uFF3F')) {

			return true;
		}
		return false;
	}

	/**
	 * 判断输入的字符是否为汉字
	 * 
	 * @param input
	 * @return boolean
	 */
	public static boolean isChineseChar(final char input) {
		// The basic CJK Unified Ideographs block, U+4E00 to U+9FA5.
		if ('\u4e00' <= input && input <= '\u9fa5') {
			return true;
		}
		return false;
	}

	/**
	 * 判断输入的字符为空白相关
	 * 
	 * @param input
	 * @return boolean
	 */
	public static boolean isBlankChar(final char input) {
		switch (input) {
			case ' ':
			case '\t':
			// The full-width ideographic space also counts as blank, alongside the ASCII space and
			// tab.
			case '　':
				return true;
			default:
				return false;
		}
	}

	/**
	 * 内部方法，用来标注字符种类
	 * 
	 * @param input
	 * @return short
	 */
	private static short getCharType(final char input) {
		// The tests run in fixed order and each branch assigns a type, so the result is always one
		// of the four constants and never 0.
		short type = 0;
		if (isWordChar(input)) {
			type = WORDTYPE;
		} else if (isChineseChar(input)) {
			type = CHINESETYPE;
		} else if (isBlankChar(input)) {
			type = BLANKTYPE;
		} else {
			type = OTHERTYPE;
		}
		return type;
	}

	/**
	 * 根据输入的字符的位置获取与此字符相同种类的前后字符位置
	 * 
	 * @param seg
	 * @param offset
	 * @return int array
	 */
	public static int[] getSameChar(final Segment seg, final int offset) {
		// offset must index a character inside the segment; a null or empty segment or an
		// out-of-range offset throws.
		if (seg == null || seg.count == 0 || offset >= seg.count || offset < 0) {
			IllegalArgumentException e = new IllegalArgumentException();
			DebugTracer.trace(e);
			throw e;
		}

		int[] ret = new int[2];
		short type = getCharType(seg.array[seg.offset + offset]);
		// Characters of the "other" class are never grouped, so the result is the single position
		// itself.
		if (type == OTHERTYPE) {
			ret[0] = offset;
			ret[1] = offset;
		} else {
			// Both scans overshoot by one and are corrected afterwards; e.g. "ab cd" at offset 1
			// stops stt at -1 and end at 2 (a blank), giving the inclusive range [0, 1].
			int stt = offset - 1;
			int end = offset + 1;
			// 向前追溯字符是否有效
			while (stt >= 0 && getCharType(seg.array[seg.offset + stt]) == type) {
				stt--;
			}
			stt++;

			// 向后追溯字符是否有效
			while (end < seg.count && getCharType(seg.array[seg.offset + end]) == type) {
				end++;
			}
			end--;

			ret[0] = stt;
			ret[1] = end;
		}
		return ret;
	}
}
