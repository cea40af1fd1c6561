/*
 * Parameterless callback: a listener learns only that highlighting changed, not where.
 */
package textComponent.event;

public interface HighlightListener {

    void highlightChanged();
}
