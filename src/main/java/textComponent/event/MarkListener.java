package textComponent.event;

/**
 * Line-based callbacks for marks, the caret and the viewport. The interface has no defaults, so
 * implementors must provide all seven methods.
 */
public interface MarkListener {
    /**
     * if mark collection is inserted, will call back this method
     * @param lineNum the line number where mark collection inserted
     */
    public void markCollectionInserted(int lineNum);

    /**
     * if mark collection is removed, will call back this method
     * @param lineNum the line number where mark collection removed
     */
    void markCollectionRemoved(int lineNum);

    /**
     * if viewport is adjusted, will call back this method
     * @param line the line position to be adjust
     */
    void viewPortAdjust(int line);

    /**
     * if mark is added, will call back this method
     * @param lineNum the line number of adding the mark
     */
    public void markAdded(int lineNum);

    /**
     * if mark is removed, will call back this method
     * @param lineNum the line number of removing the mark
     */
    public void markRemoved(int lineNum);

    /**
     * if caret line is changed, will call back this method
     * @param oldCaretLine old caret line
     * @param newCaretLine new caret line
     */
    public void caretLineChanged(int oldCaretLine, int newCaretLine);

    /**
     * if all marks is removed by mark type, will call back this method
     * @param markType type of mark
     */
    public void markCleared(short markType);
}
