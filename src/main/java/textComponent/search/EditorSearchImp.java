/*
 * Adapts an Editor to the search package's TextComponent interface by forwarding each call to the
 * editor or its buffer. Caret moves, repaint and the out-of-memory status go through callMethod,
 * so they run on the Swing event thread. Queries, insert, remove and the edit-grouping calls run
 * directly on the caller's thread.
 */
package textComponent.search;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import textComponent.buffer.Buffer;
import textComponent.component.Editor;

/**
 * 代理模式,用这个把搜索方面的功能从editor分离出来.
 */
public class EditorSearchImp implements TextComponent {
	
	Editor editor=null;
	Buffer buffer=null;
	public EditorSearchImp(Editor editor){
		this.editor=editor;
		// The buffer is captured once here. Insert, remove and replaceBegin/End use this
		// reference, while compoundEditBegin/End look up editor.getBuffer() on each call.
		buffer=editor.getBuffer();
	}
	/**
	 * On the event thread the task runs at once. From any other thread it is queued with
	 * invokeLater, and this method returns before it runs, so the effect may not be visible yet.
	 */
	private void callMethod(Runnable runnable) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(runnable);
		} else {
			runnable.run();
		}
	}
	public int getCaretPosition() {
		return editor.getCaretPosition();
	}

	public int getLineCount() {
		return editor.getLineCount();
	}

	public int getLineEndOffset(int line) throws BadLocationException {
		return editor.getLineEndOffset(line);
	}

	public int getLineOfOffset(int offset) throws BadLocationException {
		return editor.getLineOfOffset(offset);
	}

	public int getLineStartOffset(int line) throws BadLocationException {
		return editor.getLineStartOffset(line);
	}

	public String getLineText(int line) throws BadLocationException {
		return editor.getLineText(line);
	}

	public String getSelectedText() {
		return editor.getSelectedText();
	}

	public int getSelectionEnd() {
		return editor.getSelectionEnd();
	}

	public int getSelectionStart() {
		return editor.getSelectionStart();
	}

	public String getText(int offset, int len) throws BadLocationException {
		return editor.getText(offset, len);
	}

	public void insert(int offset, String str) {
		// Inserted text takes the editor's default style.
		buffer.insert(offset, str, editor.getDefaultStyle());
	}

	public void moveCaretPosition(final int pos) {
		callMethod(new Runnable(){
			public void run(){
				editor.moveCaretPosition(pos);
			}
		});
	}

	public void remove(int offset, int len) {
		buffer.remove(offset, len);
	}

	public void repaint() {
		callMethod(new Runnable(){
			public void run() {
				// The editor's cache is cleared before repainting, so the repaint does not reuse
				// previously cached results.
				editor.getCache().invalidAll();
				editor.repaint();
			}
		});
	}

	public void setCaretPosition(final int pos) {
		callMethod(new Runnable(){
			public void run() {
				editor.setCaretPosition(pos);
			}
		});
	}
	
	public void replaceBegin(){
		// Sets the buffer's ignore-edit flag, which stays set until replaceEnd clears it, so the
		// two calls must be paired.
		buffer.setIgnoreEdit(true);
	}
	public void replaceEnd(){
		buffer.setIgnoreEdit(false);
	}
	public void compoundEditBegin(){
		editor.getBuffer().compoundEditBegin();
	}
	public void compoundEditEnd(){
		editor.getBuffer().compoundEditEnd();
	}
	public void setStatusForOutOfMemory(){
		callMethod(new Runnable(){
			public void run() {
				editor.setStatusForOutOfMemory();
			}
		});
	}
}
