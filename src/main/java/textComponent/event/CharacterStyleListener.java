/*
 * Callback receiving a start and end line together with the style now applied.
 */
package textComponent.event;

import textComponent.painter.CharacterStyle;

public interface CharacterStyleListener {

    void CharacterStyleChanged(int startLine, int endLine, CharacterStyle finalStyle);
}
