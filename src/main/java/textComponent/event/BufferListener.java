/*
 * Callback for buffer edits; each call gives the start line and column plus the line and character
 * counts involved.
 */
package textComponent.event;

public interface BufferListener {

    public void contentInserted(int startLine, int startColumn, int lineCount, int charCount);

    public void contentRemoved(int startLine, int startColumn, int lineCount, int charCount);

    public void preContentRemoved(int startLine, int startColumn, int lineCount, int charCount);
}
