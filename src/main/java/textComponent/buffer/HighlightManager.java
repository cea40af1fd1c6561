package textComponent.buffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import textComponent.bean.Highlight;
import textComponent.component.Editor;
import textComponent.event.BufferListener;
import textComponent.event.HighlightListener;
import textComponent.painter.CharacterStyle;

/**
 * manage a set of highlights
 *
 */
public class HighlightManager {
	/**
	 * Highlights are kept ordered by offset and never overlap. Both add() and the binary search
	 * depend on this.
	 */
	private HightlightContainer container;
	private Editor editor;
	private Buffer buffer;
	private HashMap styleMap;
	private CharacterStyle defaultStyle;
	private List ListenerList = new ArrayList(2);
	
	
	public HighlightManager(Editor editor) {
		this.editor = editor;
		// The buffer is read once here, so this manager stays bound to the buffer the editor had
		// when it was constructed.
		this.buffer = editor.getBuffer();
		container = new HightlightContainer();
		styleMap = new HashMap();
		// The container must exist before the listener is installed, because buffer callbacks go
		// straight to it.
		initDefaultStyle();
		installListener();
	}
	
	/**
	 * add one highlight
	 * @param highlight - the highlight to be added
	 */
	public void addHighlight(Highlight highlight) {
		if(highlight == null) return;
		// If validation throws, this highlight is not stored and no change event is fired.
		validate(highlight);
		container.add(highlight);
		fireHighlightChanged();
	}
	
	/**
	 * add a set of highlights
	 * @param highlights - the highlights to be added
	 */
	public void addHighlights(Highlight[] highlights) {
		if(highlights != null) {
			for(int i=0; i< highlights.length; i++) {
				if(highlights[i] != null) {
					// If a later element fails validation, the elements before it stay added and
					// no change event is fired.
					validate(highlights[i]);
					container.add(highlights[i]);
				}
			}
			fireHighlightChanged();
		}
	}
	
	/**
	 * set one current highlight.Before set current highlight, all highlights that set 
	 *   before will be removed.it is preferable to invoke clearAllHighlights() before 
	 *   set a new highlight and then invoke addHighlight().
	 * @param highlight : the highlight to be set.
	 */
	public void setHighlight(Highlight highlight) {
		// The old highlights are cleared before validation, so an invalid highlight leaves the
		// container empty and fires no event.
		container.clear();
		if(highlight != null) {
			validate(highlight);
			container.add(highlight);
		}
		fireHighlightChanged();
	}
	
	/**
	 * set a set of highlights.Before set the highlights, all highlights that set 
	 *   before will be removed.it is preferable to invoke clearAllHighlights() before
	 *   set highlights and then invoke addHighlight().
	 * @param highlights
	 */
	public void setHighlights(Highlight[] highlights) {
		container.clear();
		if(highlights != null) {
			for(int i=0; i< highlights.length; i++) {
				if(highlights[i] != null) {
					validate(highlights[i]);
					container.add(highlights[i]);
				}
			}
		}
		fireHighlightChanged();
	}

	/**
	 * clear all highlights
	 */
	public void clearAllHighlights() {
		container.clear();
		fireHighlightChanged();
	}
	
	/**
	 * get the current highlights on the line.
	 * @param line - the line 
	 * @return Highlight[] - the highlights on the line.return null if there is no highlight
	 *         associate with the line.
	 * @exception IllegalArgumentException - if the line is out of range.
	 */
	public Highlight[] getHighlight(int line) {
		if(line < 0 || line >= buffer.getLineCount())
			throw new IllegalArgumentException("line is out of range " + line);
		// Returns null when nothing overlaps the line, and also for an empty line, since a zero
		// length finds nothing.
		return container.getHighlights(buffer.getLineStartOffset(line), buffer.getLineLength(line));
	}
	
	/**
	 * return all highlights that overlap the given position's range.
	 * @param offset - the start position.
	 * @param len - the length
	 * @return Highlight[] - the highlights in this range. 
	 * @exception IllegalArgumentException - if the argument is invalid.
	 */
	public Highlight[] getHighlights(int offset, int len) {
		if(len <= 0)
			throw new IllegalArgumentException("len is not positive " + len);
		// The range must lie wholly inside the buffer. For example, offset 8 with len 3 needs a
		// buffer length of at least 11.
		if(offset < 0 || offset + len > buffer.getLength())
			throw new IllegalArgumentException("argument is out of range "+ offset + " : " + len);		
		return container.getHighlights(offset, len);
	}
	
	/**
	 * get the highlight that is located by the index.
	 * @param index
	 * @return
	 * @exception IllegalArgumentException - if the index is out of range.
	 */
	public Highlight getHighlightForIndex(int index) {
		if(index < 0 || index >= container.size())
			throw new IllegalArgumentException("index out of range " + index);
		return container.get(index);
	}
	
	/**
	 * return the count of highlights on the Editor.
	 * @return
	 */
	public int getHighlightCount() {
		return container.size();
	}
	
	/**
	 * validate the highlight's argument.
	 * @param highlight - The highlight to be validated
	 */
	private void validate(Highlight highlight) {
		// Only the bounds are compared with the current buffer length. The start and end are not
		// compared with each other.
		if(highlight.getStt() < 0|| highlight.getEnd() > buffer.getLength())
			throw new IllegalArgumentException("highlight pos out of range");
	}

	/**
	 * register a CharacterStyle for an highlight type.
	 * @param styleName - highlighr type.
	 * @param style - The style to be registered 
	 */
	public void registerHighlightStyle(String styleName,CharacterStyle style) {
		if(style == null)
			throw new IllegalArgumentException("style is null!");
		// Registering a name again replaces the style stored for it.
		styleMap.put(styleName,style);
	}

	/**
	 * unRegister a style from the HighlightManager
	 * @param styleName - style to be removed.
	 */
	public  void unRegisterHighlightStyle(String styleName) {
		styleMap.remove(styleName);
	}
	
	/**
	 * get the style that is associate with the given type.
	 * @param styleName - the type of the highlight
	 * @return CharacterStyle - the style of the highlight.
	 */
	public CharacterStyle getStyle(String styleName) {
		Object style = styleMap.get(styleName);
		// Names that were never registered, or have been unregistered, fall back to the default
		// style.
		if(style == null) {
			return defaultStyle;
		}
		return (CharacterStyle)style;
	}
	
	/**
	 * install a BufferListener on the Buffer.when content was changed in the Buffer,
	 * 	the HightlightManager will adjust the highlights
	 */
	private void installListener() {
		// Keeps the highlight offsets in step with buffer edits. The adjustment is made after the
		// change, so the pre-removal callback is not needed.
		buffer.addBufferListener(new BufferListener(){
			public void contentInserted(int startLine,int offset,int numLines,int length) {
				HighlightManager.this.contentInserted(offset,length);
			}
			public void preContentRemoved(int startLine,int offset,int numLines,int length) {
				//does nothing
			}
			public void contentRemoved(int startLine,int offset,int numLines,int length) {
				HighlightManager.this.contentRemoved(offset,length);
			}
		});
	}
	
	/**
	 * the inner class of the HightlightManager.It provide basic operation of the highlight set.
	 *
	 */
	private final class HightlightContainer {
		/**
		 * Only the first count slots are valid. They are sorted by start offset, and the ranges
		 * are half-open [stt, end).
		 */
		private Highlight[] info = new Highlight[10];
		private int count = 0;
		/**
		 * This scratch list is shared by every query. It is cleared at the start of each call and
		 * copied into a fresh array before returning.
		 */
		private List retContainer = new ArrayList();
		
		public HightlightContainer() {
			
		}
		
		public void add(Highlight highlight) {
			int stt = highlight.getStt();
			int end = highlight.getEnd();
			int startIndex = binarySearch(stt);
			// end is exclusive, so the last offset the highlight covers is end - 1.
			int endIndex = binarySearch(end -1);
			if(startIndex < 0) {
				startIndex = Math.abs(startIndex) - 1;
			}
			if(endIndex < 0) {
				endIndex = Math.abs(endIndex) -1;
			} else {
				// A hit means that entry overlaps the new range. Moving past it makes endIndex
				// exclusive.
				endIndex ++;
			}
			// Every existing highlight that overlaps the new one is replaced. For example, with
			// [0,5) [10,15) [20,25), adding [3,12) gives [3,12) [20,25).
			if(startIndex < endIndex) {
				set(highlight,startIndex);
				if(++startIndex < endIndex) //remove element from startIndex
					removeRange(startIndex,endIndex - startIndex);
			} else {//only here has new element added
				_add(highlight,startIndex);
			}
		}
		
		/**
		 * get a highlight from the container.
		 * @param index : the index of the highlight
		 * @return Highlight
		 */
		public Highlight get(int index) {
			if(index < 0 || index >= count)
				throw new IllegalArgumentException("index out of range: " + index);
			return info[index];
		}
		
		public int size() {
			return count;
		}
		
		/**
		 * get the highlights that in the range specified by the parameters.
		 * @param offset : the start position of the range
		 * @param len : length of the range
		 * @return Highlight[] : the high lights in the range . if there is no 
		 * highlight in the range ,return null.
		 */
		public Highlight[] getHighlights(int offset,int len) {
			if(len <= 0) return null;
			int startIndex = binarySearch(offset);
			// A search that hits an entry means that entry overlaps the range. A miss gives the
			// insertion point, which becomes the exclusive end index.
			int endIndex = binarySearch(offset+len - 1);
			if(retContainer.size() > 0)
				retContainer.clear();
			if(startIndex < 0) {
				startIndex = Math.abs(startIndex) - 1;
			}
			if(endIndex < 0) {
				endIndex = Math.abs(endIndex) -1;
			} else 
				endIndex ++;
			for(int i=startIndex; i<endIndex; i++) {
				retContainer.add(info[i]);
			}
			if(retContainer.size() > 0) {
				Highlight[] ret = new Highlight[retContainer.size()];
				retContainer.toArray(ret);
				return ret;
			}
			return null;
		}
		
		/**
		 * clear the container.
		 */
		private void clear() {
			// Only the count is reset. Old references stay in the array until they are
			// overwritten.
			count = 0;
		}
		
		/**
		 * return the position that is belong to the position specified through the 
		 *   parameter.if there is no element match the parameter.return (-(insertion
		 *   point) -1), where the insertion point is defined as the point at which 
		 *   the value would be inserted into the array.
		 * @param key - the position to be searched.
		 * @return the index of the key specified.if no such element the return a negative
		 *     integer.
		 */
		private int binarySearch(int key) {
			int start = 0;
			int end = count - 1;
			int mid;
			
			while(start <= end) {
				mid	= (start+end) >> 1;
				Highlight tmp = info[mid];
				// Matches an entry only when the key falls inside its half-open range. This works
				// only because the entries are sorted and do not overlap.
				if(key >= tmp.getStt() && key < tmp.getEnd()) {
					return mid;
				} else if(key >= tmp.getEnd()) {
					start = mid + 1;
				} else {
					end = mid - 1;
				}
			}
			// A miss returns -(insertion point) - 1. For [0,5) [10,15), key 7 gives -2, which
			// means insert at index 1.
			return -(start+1);
		}
		
		/**
		 * ensure the capacity of the container.If the current capacity is lower
		 *   than the specified value then the length of the underlying array will 
		 *   be increased.
		 * @param size - the capacity to be ensured.
		 */
		private void ensureCapacity(int size) {
			if(size > info.length) {
				// Growth is at most 100 slots at a time. For example, size 11 becomes 22 and size
				// 200 becomes 300.
				int newCount = Math.min(size * 2,size + 100);
				Highlight[] tmp = new Highlight[newCount];
				System.arraycopy(info,0,tmp,0,count);
				info = tmp;
			}
		}
		
		//implementation of interface method such as add, etc.
		private void _add(Highlight highlight,int index) {
			if(index < 0 || index > count)
				throw new IllegalArgumentException("index out of range: " + index);
			ensureCapacity(count+1);
			System.arraycopy(info,index,info,index+1,count -index);
			info[index] = highlight;
			count ++;
		}
		
		private Highlight set(Highlight highlight,int index) {
			if(index < 0 || index >= count)
				throw new IllegalArgumentException("index out of range: " + index);
			Highlight old = info[index];
			info[index] = highlight;
			return old;
		}
		
		private void remove(int index) {
			if(index < 0 || index >= count)
				throw new IllegalArgumentException("index out of range: " + index);
			if(index < count && index >= 0) {
				System.arraycopy(info,index+1,info,index,count - index - 1);
				count --;
			}
		}

		private void removeRange(int stt,int len) {
			if(len <= 0)
				throw new IllegalArgumentException("len is invalid: " + len);
			if(stt < 0||stt >= count)
				throw new IllegalArgumentException("stt is out of range: " + stt);
			int end = stt + len;
			// A range running past the end is cut off at count.
			if(end > count)
				end = count;
			System.arraycopy(info,end,info,stt,count - end);
			count -= end - stt;
		}

	}
	
	/**
	 * when a text content was inserted, call this method to modify highlights in
	 * 	the container.
	 * 
	 * @param offset : the offset of the text that was inserted. 
	 * @param length : the length of the inserted text.
	 */
	private void contentInserted(int offset,int length) {
		int len = container.size();
		for(int i=0; i< len; i++) {
			// Each highlight shifts itself. The container's order is assumed to survive the shift.
			container.get(i).contentInserted(offset,length);
		}
	}
	
	/**
	 * when a text content was removed from the buffer,call this method to 
	 *  modify highlights in the container.
	 * @param offset
	 * @param length
	 */
	private void contentRemoved(int offset,int length) {
		int stt = container.size() - 1;
		// Runs backwards so that removing index i does not move entries that have not yet been
		// visited.
		for(int i=stt; i>=0; i--) {
			if(container.get(i).contentRemoved(offset,length))
				container.remove(i);
		}
	}
	
	/**
	 * initialize the default style that will be applied to highlights that has 
	 *   no style registered.
	 */
	private void initDefaultStyle() {
		defaultStyle = new CharacterStyle();
		// The colours are copied once, at construction. Later changes to the editor's selection
		// colours do not reach the default style.
		defaultStyle.setColor(editor.getSelectedTextColor());
		defaultStyle.setBackground(editor.getSelectionColor());
	}
	
	public void addHighlightListener(HighlightListener l) {
		if(l != null) {
			// Null and already-registered listeners are ignored, so each listener is called at
			// most once per event.
			if(!ListenerList.contains(l))
			ListenerList.add(l);
		}
	}
	
	public void removeHighlightListener(HighlightListener l) {
		if(ListenerList.contains(l)) {
			ListenerList.remove(l);
		}
	}
	
	public void fireHighlightChanged() {
		if(ListenerList != null) {
			// The size is read once, so a listener added during notification is not called in that
			// round.
			int len = ListenerList.size();
			for(int i=0; i<len; i++) {
				((HighlightListener) ListenerList.get(i)).highlightChanged();
			}
		}
	}

}
