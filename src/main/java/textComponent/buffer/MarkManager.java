package textComponent.buffer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import textComponent.event.MarkListener;

/**
 * Abstract class used to manager the mark info
 *
 * Note: the mark is used to mark important information on the columns 
 * where line numbers are shown in Editor.For example:line modified, 
 * events' icon and so on.
 */
public abstract class MarkManager {
	
	/**
	 * Listeners are notified in the order they were registered.
	 */
	private List ListenerList = new ArrayList(2);
	
	/**
	 * return the total of MarkCollection.
	 * 
	 * @return int - the total of MarkCollection.
	 */
	public abstract int getMarkCollectionCount();
	
	public abstract MarkCollection getMarkCollectionFromType(short type);
	
	/**
	 * 
	 * @param info - mark info to be added.
	 * @param isOverwrite - the mark can't override mark of the same line, if isOverwrite is true, when the same line is
	 *   marked, mark info will be overwritten
	 */
	public abstract void addMark(MarkInfo info, boolean isOverwrite);
	
	/**
	 * remove a mark from the MarkManager.
	 * @param mark
	 */
	public abstract void removeMark(MarkInfo mark);
	
	/**
	 * get Icon of the mark type
	 * @param type - type of the mark
	 * @return Icon - icon for type of mark.
	 */
	public abstract Icon getIconFromType(short type);
	
	/**
	 * get the Mark lines of specified line range 
	 * @param startLine - first visible line
	 * @param endLine - last visible line
	 * @return
	 */
	public abstract List getMarkLineInRange(int startLine, int endLine);
	
	/**
	 * The number lines of Buffer.
	 * @return int
	 */
	public abstract int getLineCount();
	
	/**
	 * return the number of marks exists with the given type.
	 * @param type - the type which you want to see.
	 * @return int
	 */
	public abstract int getMarkCount(short type);
	
	/**
	 * test whether the mark exist in the MarkManager.
	 * @param mark The MarkInfo that you want to see.
	 * @return boolean
	 */
	public abstract boolean isMarkExist(MarkInfo mark);
	
	/**
	 * clear all marks with the given type.
	 * @param type - the type that you want to clear.
	 */
	public abstract void clearMarks(short type);
	
	/**
	 * clear all marks of the MarkManager
	 */
	public abstract void clearAllMarks();
    
    /**
     * Null and duplicate listeners are ignored. Duplicates are detected with the listener's
     * equals().
     */
    public void addMarkListener(MarkListener l) {
    	if(l != null) {
    		if(!ListenerList.contains(l)) {
    			ListenerList.add(l);
    		}
    	}
    }
    
    /**
     * remove the Listener
     * @param l
     */
    public void removeMarkListener(MarkListener l) {
    	// Removing a listener that was never added, or null, does nothing.
    	if(ListenerList.contains(l)) {
    		ListenerList.remove(l);
    	}
    }
    
    /**
     * notify all markListeners that a new MarkCollection is added.
     * @param startLine first line of the MarkCollection.
     */
    public void fireMarkCollectionInserted(int startLine) {
        if(ListenerList != null) {
			// The size is read once, so a listener added while listeners are being notified is not
			// called for this event. The other fire methods below follow the same pattern.
			int len = ListenerList.size();
			for(int i=0; i<len; i++) {
				((MarkListener) ListenerList.get(i)).markCollectionInserted(startLine);
			}
		}
    }
    
    /**
     * notify all markListeners that a  MarkCollection is removed.
     * @param startLine first line of the removed MarkCollection.
     */
    public void fireMarkCollectionRemoved(int startLine) {
        if(ListenerList != null) {
			int len = ListenerList.size();
			for(int i=0; i<len; i++) {
				((MarkListener) ListenerList.get(i)).markCollectionRemoved(startLine);
			}
		}
    }
    
    
    /**
     * notify all markListeners that viewport change.
     * @param verticalOffset 
     */
    public void fireViewPortAdjust(int verticalOffset) {
        if(ListenerList != null) {
			int len = ListenerList.size();
			for(int i=0; i<len; i++) {
				((MarkListener) ListenerList.get(i)).viewPortAdjust(verticalOffset);
			}
		}
    }
    
    /**
     * notify all markListeners that a mark was added.
     * @param line - line of added mark
     */
    public void fireMarkAdded(int line) {
    	if(ListenerList != null) {
			int len = ListenerList.size();
			for(int i=0; i<len; i++) {
				((MarkListener) ListenerList.get(i)).markAdded(line);
			}
		}   	
    }
    
    /**
     * notify all markListeners that marks of a type were cleared
     * @param type
     */
    public void fireMarkCleared(short type) {
    	if(ListenerList != null) {
			int len = ListenerList.size();
			for(int i=0; i<len; i++) {
				((MarkListener) ListenerList.get(i)).markCleared(type);
			}
		} 
    }
    
    /**
     * notify all markListeners that a mark was removed 
     * @param line - line of the removed mark
     */
    public void fireMarkRemoved(int line) {
    	if(ListenerList != null) {
			int len = ListenerList.size();
			for(int i=0; i<len; i++) {
				((MarkListener) ListenerList.get(i)).markRemoved(line);
			}
		} 
    }
    
    /**
     * when caret line change, notify all MarkListeners to do some adjust.
     * @param oldCaretL
     * @param newCaretL
     */
    public void fireCaretLineChanged(int oldCaretL, int newCaretL) {
    	// Both the old and the new caret line are passed, so listeners can update each line.
    	if(ListenerList != null) {
			int len = ListenerList.size();
			for(int i=0; i<len; i++) {
				((MarkListener) ListenerList.get(i)).caretLineChanged(oldCaretL, newCaretL);
			}
		} 
    }
}
