/*
 * Listener for single fold changes and for changes to the whole fold structure.
 */
package textComponent.event;

import java.util.EventListener;

public interface FoldChangeListener extends EventListener {

    public void foldChanged(FoldChangeEvent evt);

    public void foldStructureChanged();
}
