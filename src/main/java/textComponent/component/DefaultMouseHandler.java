/*
 * Turns mouse presses, clicks, drags and wheel movement into caret, selection and scrolling calls
 * on one Editor. A double click stores its time, and a left press less than intervalTime later
 * counts as a triple click; any plain mouse move cancels that. Dragging past the editor's bounds
 * starts a Swing Timer that moves the caret every 50 ms in the drag direction. Releasing the left
 * button, or dragging back inside, stops the timer.
 */
package textComponent.component;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class DefaultMouseHandler extends MouseHandler{

	private Editor lmtEditor;
	private Timer scrollTimer;
	private ScrollAction scrollAction;
	private static final int delay = 50;

	private static long intervalTime = 500;
	private long lastDoubleClickTime;

	public DefaultMouseHandler(Editor editor){
		this.lmtEditor = editor;
	}

	protected void processMouseEvent(MouseEvent e) {
		int id = e.getID();
		int modify = e.getModifiers();
		if(id == MouseEvent.MOUSE_PRESSED){
			if(!lmtEditor.hasFocus())
				lmtEditor.requestFocus();
			if((modify & MouseEvent.BUTTON1_MASK) == MouseEvent.BUTTON1_MASK){
				// A press soon after a double click selects by three clicks: a double click at
				// 1000 ms and a press at 1300 ms gives 300 < 500. Resetting to 0 stops a fourth
				// press from also counting.
				if(e.getWhen() - lastDoubleClickTime < intervalTime){
					this.lmtEditor.threeClickSelection();
					lastDoubleClickTime = 0;
				}else{
					if((modify & MouseEvent.SHIFT_MASK) == MouseEvent.SHIFT_MASK)
						this.lmtEditor.selectCaretPosition(e.getX(), e.getY());
					else
						this.lmtEditor.setCaretPosition(e.getX(), e.getY());
				}
				this.lmtEditor.showCaret();
			}
		}else if(id == MouseEvent.MOUSE_RELEASED){
			if((modify & MouseEvent.BUTTON1_MASK) == MouseEvent.BUTTON1_MASK){
				stopScrollTimer();
			}
		}else if(id == MouseEvent.MOUSE_CLICKED){
			// Records when the double click happened, so the press check above can spot a
			// following third click.
			if(SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2){
				lastDoubleClickTime = e.getWhen();
				if(e.getClickCount() == 2){
					lmtEditor.doubleClickSelection();
				}
			}
		}
	}

	protected void processMouseMotionEvent(MouseEvent e) {
		int id = e.getID();
		int modify = e.getModifiers();
		if(id == MouseEvent.MOUSE_DRAGGED){
			if ((modify & MouseEvent.BUTTON1_MASK) == MouseEvent.BUTTON1_MASK) {
				// Direction bits are ORed, so a drag past a corner gives a diagonal such as
				// LEFT|UP; staying CENTER means the pointer is inside the editor.
				short direction = Editor.CENTER;
				this.lmtEditor.selectCaretPosition(e.getX(), e.getY());
				if (e.getX() < 0)
				  direction |= Editor.LEFT;
				else if (e.getX() >= lmtEditor.getWidth())
				   direction |= Editor.RIGHT;

				if (e.getY() < 0)
				  direction |= Editor.UP;
				 else if (e.getY() >= lmtEditor.getHeight())
				   direction |= Editor.DOWN;
				if (direction != Editor.CENTER)
				  startScrollTimerIfNecessary(direction);
				else
				   	stopScrollTimer();
				this.lmtEditor.showCaret();
			}
		}else if(id == MouseEvent.MOUSE_MOVED){
			// Moving without a button held means the next press is a new click, not part of a
			// triple click.
			lastDoubleClickTime = 0;
		}
	}

	/**
	 * The timer and its action are built on first use only; later calls just change the direction,
	 * which a running timer uses on its next tick.
	 */
	private void startScrollTimerIfNecessary(short direction){
		if(scrollTimer == null){
			scrollAction = new ScrollAction(direction);
			scrollTimer = new Timer(delay, scrollAction);
		}else{
			scrollAction.setDirection(direction);
		}
		if(scrollTimer.isRunning())
		  return;
		scrollTimer.start();
	}

	private void stopScrollTimer(){
		if(scrollTimer != null){
			if(scrollTimer.isRunning()){
				scrollTimer.stop();
			}
		}
	}

	private class ScrollAction extends AbstractAction{

		private short direction;

		public ScrollAction(short direction){
			this.direction = direction;
		}

		public void actionPerformed(ActionEvent e) {
			// Stops itself once the editor loses focus, so scrolling cannot go on without the
			// editor focused.
			if(lmtEditor != null && lmtEditor.hasFocus()){
				// On each tick, at most one horizontal and one vertical step are taken; LEFT wins
				// over RIGHT and UP over DOWN.
				if((direction & Editor.LEFT) == Editor.LEFT){
					lmtEditor.moveLeft(false, true);
				}
				else if((direction & Editor.RIGHT) == Editor.RIGHT){
					lmtEditor.moveRight(false, true);
				}
				if((direction & Editor.UP) == Editor.UP)
				  lmtEditor.moveUp(false, true);
				else if((direction & Editor.DOWN) == Editor.DOWN)
				  lmtEditor.moveDown(false, true);
			}else{
				stopScrollTimer();
			}
		}

		public short getDirection(){
			return direction;
		}

		public void setDirection(short direction){
			this.direction = direction;
		}

	}

	protected void processMouseWheelEvent(MouseWheelEvent e){
		// Only unit scrolling moves the view; block scrolling is ignored. A negative unit count
		// moves the first screen line up.
		if(e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL)
			lmtEditor.setFirstScreenLine(this.lmtEditor.getFirstScreenLine() + e.getUnitsToScroll());
	}

}
