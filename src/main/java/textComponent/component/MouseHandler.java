/*
 * Declares abstract hooks for mouse button, motion and wheel events that concrete handlers must
 * implement.
 */
package textComponent.component;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

public abstract class MouseHandler
{
    protected abstract void processMouseEvent(MouseEvent e);

    protected abstract void processMouseMotionEvent(MouseEvent e);

    protected abstract void processMouseWheelEvent(MouseWheelEvent e);
}
