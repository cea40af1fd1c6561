/*
 * Resolves the effective font, colors and underline flag of a CharacterStyle by walking its parent
 * chain until a style sets the attribute. It also appends a shared root parent to the end of a
 * chain, which then supplies defaults for every lookup. Each getter checks the given style first
 * and then climbs getParent() in order, so the nearest setting wins.
 */
package textComponent.util;

import java.awt.Color;
import java.awt.Font;

import textComponent.painter.CharacterStyle;

/**
 * CharacterStyle的工具类。此类不要被继承。<br>
 */
public class CharacterStyleUtil {

	/**
	 * 获得character style中的字体属性。此字体属性将会绘制字符内容。<br>
	 * 此方法会首先查找style中设置的字体属性，如未设置，则会去其parent style中查找字体属性。
	 * 
	 * @param style
	 * @return 如果style为null，将返回null。如果style及其parent中都没有设置过字体属性，也将返回null<br>
	 *         返回其它情况下的有效的字体属性
	 */
	public static Font getFont(CharacterStyle style) {
		Font ret = null;
		if (style != null) {
			ret = style.getFont();
			if (ret == null) {
				// The starting style was already checked, so the walk begins at its parent; the
				// first non-null font found up the chain is returned at once.
				style = style.getParent();
				while (style != null) {
					ret = style.getFont();
					if (ret != null) {
						return ret;
					}
					style = style.getParent();
				}
			}
		}
		return ret;
	}

	/**
	 * 获得character style中的背景色属性。此背景色将被用来绘制字符背景。<br>
	 * 此方法会首先查找style中设置的背景色属性，如未设置，则会去其parent style中查找背景色属性。
	 * 
	 * @param style
	 * @return 如果style为null，将返回null。如果style及其parent中都没有设置过背景色属性，也将返回null<br>
	 *         返回其它情况下的有效的背景色属性
	 */
	public static Color getBackground(CharacterStyle style) {
		Color ret = null;
		if (style != null) {
			ret = style.getBackground();
			if (ret == null) {
				style = style.getParent();
				while (style != null) {
					ret = style.getBackground();
					if (ret != null) {
						return ret;
					}
					style = style.getParent();
				}
			}
		}
		return ret;
	}

	/**
	 * 获得character style中的下划线属性。此属性将会影响内容下方是否绘制下划线。<br>
	 * 此方法会首先查找style中设置的下划线属性，如未设置，则会去其parent style中查找下划线属性。
	 * 
	 * @param style
	 * @return 如果style为null，将返回false。如果style及其parent中设置过下划线属性，<br>
	 *         其中一个被设置后都将返回true<br>
	 *         返回其它情况下的有效的下划线属性。
	 */
	public static boolean isUnderline(CharacterStyle style) {
		// Stops at the first style in the chain whose underline flag is set, so any ancestor can
		// turn underlining on; a null style or reaching the chain's end without a match gives
		// false.
		while (style != null && !style.isUnderline()) {
			style = style.getParent();
		}
		if (style != null) {
			return true;
		}
		return false;
	}

	/**
	 * 获得character style中的前景色属性。此前景色将被用来绘制字符内容。<br>
	 * 此方法会首先查找style中设置的前景色属性，如未设置，则会去其parent style中查找前景色属性。
	 * 
	 * @param style
	 * @return 如果style为null，将返回null。如果style及其parent中都没有设置过前景色属性，也将返回null<br>
	 *         返回其它情况下的有效的前景色属性。
	 */
	public static Color getForeground(CharacterStyle style) {
		Color ret = null;
		if (style != null) {
			ret = style.getColor();
			if (ret == null) {
				style = style.getParent();
				while (style != null) {
					ret = style.getColor();
					if (ret != null) {
						return ret;
					}
					style = style.getParent();
				}
			}
		}
		return ret;
	}

	/**
	 * 设置style的root parent。<br> 
	 * style中需要一个parent起到默认属性的作用，即style中未设置字体，颜色，背景色，下划线属性的规则。
	 * 这样做能避免直接访问style读取属性时出现的大量判空操作。<br> 
	 * 本方法方便设置style的parent，把parent设置在style及其parent构成的链表的最后(root)。<br>
	 * 如果style中没有parent则直接设置parent。否则需遍历style及其parent构成的链表，
	 * 找到链表中最后一个style，并把参数中的rootParent设置为它的parent。<br>
	 * 如果style中就有rootParent，或者style及其parent中已有rootParent，则不做操作。
	 * 
	 * @param style
	 * @param rootParent
	 */
	public static void setRootParent(CharacterStyle style, CharacterStyle rootParent) {
		// Linking a style to itself would make the parent walk loop forever, so that case and null
		// arguments do nothing.
		if (style == null || rootParent == null || style == rootParent) {
			return;
		}
		CharacterStyle parent = style.getParent();
		while (parent != null) {
			// If rootParent is already somewhere in the chain, appending it again would form a
			// cycle, so the method returns without change.
			if (parent == rootParent) {
				return;
			}
			style = parent;
			parent = style.getParent();
		}
		// After the loop, style is the last element, the one whose parent was null, and rootParent
		// becomes its parent.
		style.setParent(rootParent);
	}
}
