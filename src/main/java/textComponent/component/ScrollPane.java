/*
 * Puts an Editor in a BorderLayout with its own vertical and horizontal scroll bars and an
 * optional gutter on the west side. Changes to the editor's scroll, offset or size properties call
 * updateBars, which copies the editor's offsets and extents into the bars. Moving a bar writes its
 * value back as the editor's offset. The isUpdating flag breaks the loop: the setValues calls made
 * inside updateBars fire adjustment events synchronously, and those events must not be pushed back
 * into the editor.
 */
package textComponent.component;

import java.awt.BorderLayout;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JScrollBar;

/**
 * Editor的滚动面板：编辑区居中，右侧垂直滚动条，下方水平滚动条，左侧标签栏
 */
@SuppressWarnings("serial")
public class ScrollPane extends JComponent {
	private Editor editor;

	private JScrollBar vBar = new JScrollBar(JScrollBar.VERTICAL);

	private JScrollBar hBar = new JScrollBar(JScrollBar.HORIZONTAL);

	private MarkComponent markComponent;

	// 自身更新滚动条时不回送给编辑区
	private boolean isUpdating = false;

	public ScrollPane(Editor editor) {
		this.editor = editor;
		setLayout(new BorderLayout());
		add(editor, BorderLayout.CENTER);
		add(vBar, BorderLayout.EAST);
		add(hBar, BorderLayout.SOUTH);
		installListeners();
	}

	private void installListeners() {
		editor.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				String name = evt.getPropertyName();
				if (Editor.SCROLL_P.equals(name) || Editor.VOFFSET_P.equals(name) || Editor.HOFFSET_P.equals(name)
						|| Editor.RESIZE_P.equals(name)) {
					updateBars();
				}
			}
		});
		vBar.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				// A value equal to the current offset is skipped, so a bar event that only echoes
				// the editor does not set the offset again.
				if (!isUpdating && e.getValue() != editor.getVerticalOffset()) {
					editor.setVerticalOffset(e.getValue());
				}
			}
		});
		hBar.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				if (!isUpdating) {
					editor.setHorizontalOffset(e.getValue());
				}
			}
		});
	}

	private void updateBars() {
		// The flag is reset in finally, so an exception while reading the editor cannot leave the
		// bars cut off from the editor for good.
		isUpdating = true;
		try {
			int height = editor.getHeight();
			// The maximum is clamped to at least the visible height, so the extent never exceeds
			// the range.
			int textHeight = Math.max(editor.getTextHeight(), height);
			vBar.setValues(editor.getVerticalOffset(), height, 0, textHeight);
			vBar.setUnitIncrement(editor.getLineHeight());
			// One page less one line, so a line stays in view after a block scroll. For example,
			// height 200 and line height 16 give 184; the value never drops below one line.
			vBar.setBlockIncrement(Math.max(editor.getLineHeight(), height - editor.getLineHeight()));
			int width = editor.getWidth();
			int textWidth = Math.max(editor.getMaxScreenWidth(), width);
			// The maximum also covers offset plus width, so a horizontal offset scrolled past the
			// widest line still fits inside the bar's range.
			hBar.setValues(editor.getHorizontalOffset(), width, 0, Math.max(textWidth, editor.getHorizontalOffset() + width));
			hBar.setUnitIncrement(Math.max(1, editor.getLineHeight()));
			hBar.setBlockIncrement(Math.max(1, width));
		} finally {
			isUpdating = false;
		}
	}

	/**
	 * A gutter that was added before is taken out first, so at most one sits in WEST.
	 */
	public void addMarkComponent(MarkComponent markComponent) {
		if (this.markComponent != null) {
			remove(this.markComponent);
		}
		this.markComponent = markComponent;
		add(markComponent, BorderLayout.WEST);
		revalidate();
	}

	public MarkComponent getMarkComponent() {
		return markComponent;
	}
}
