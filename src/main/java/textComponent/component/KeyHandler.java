/*
 * An abstract base whose subclasses supply the editor's handling of key events.
 */
package textComponent.component;

import java.awt.event.KeyEvent;

public abstract class KeyHandler{

	//for key event;
	protected abstract void processKeyEvent(KeyEvent e);
}
