/*
 * Editing and query operations that search code performs on a text view. They cover text and line
 * lookups by offset, selection and caret access, insert and remove, repaint, and begin/end calls
 * that group edits. The text and line lookups declare BadLocationException.
 */
package textComponent.search;

import javax.swing.text.BadLocationException;

public interface TextComponent {
	public String getLineText(int line) throws BadLocationException;
	
	public String getText(int offset, int len) throws BadLocationException;
	
	/**
	 * 取得插入的位置
	 * 
	 * @return the caret position
	 */
	public int getCaretPosition();

	/**
	 * 取得被select的文本的开始位置
	 * 
	 */

	public int getSelectionStart();

	/**
	 * 取得被select的文本的结束位置
	 */
	public int getSelectionEnd();

	/**
	 * 设定插入点的位置
	 * 
	 * @param position
	 */
	public void setCaretPosition(int position);

	/**
	 * 使插入点的位置保持不变
	 * 
	 * @param position
	 */
	public void moveCaretPosition(int position);
	
	public void repaint();
	
	public void remove(int offs, int len);
	
	public void insert(int offs, String str);
	
	public int getLineOfOffset(int offset) throws BadLocationException;
	public int getLineCount();
	
	public int getLineStartOffset(int line) throws BadLocationException;
	public int getLineEndOffset(int line) throws BadLocationException;
	public String getSelectedText();
	/**
	 * In EditorSearchImp each Begin call sets buffer state that only its matching End call clears,
	 * so replaceBegin/replaceEnd and compoundEditBegin/compoundEditEnd are called in pairs.
	 */
	public void replaceBegin();
	public void replaceEnd();
	public void compoundEditBegin();
	public void compoundEditEnd();
	public void setStatusForOutOfMemory();
}
