/*
 * Turns newlines into HTML line breaks so a single JLabel shows several lines; null is passed
 * through unchanged.
 */
package textComponent.component;

import javax.swing.JLabel;

/**
 * 多行标签，文本中的'\n'另起一行
 */
@SuppressWarnings("serial")
public class MultiLabel extends JLabel {

	@Override
	public void setText(String text) {
		if (text != null) {
			// The &, < and > characters are escaped before wrapping so the text is never read as
			// markup. & goes first so the entities added afterwards are not escaped twice.
			text = "<html>" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>")
					+ "</html>";
		}
		super.setText(text);
	}
}
