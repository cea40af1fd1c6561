package textComponent.painter;

import javax.swing.text.Segment;

import textComponent.util.KeyWordSet;

/**查找seg里的关键字.
 * 与视觉有关的接口,
 */
public interface KeyWordsRender{
	/**查找seg里的关键字.
	 * @param seg
	 */
	public KeyWordSet parseKeyWords(Segment seg,int lineNo);
}
