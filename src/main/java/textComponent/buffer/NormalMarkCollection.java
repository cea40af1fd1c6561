package textComponent.buffer;

import java.util.ArrayList;
import java.util.List;

/**
 * Standard Mark Collection
 *
 */
public class NormalMarkCollection implements MarkCollection {
	
	/* store all marks */
	private MarkInfo[] marks;
	
	/* total of marks */ 	
	private int markCount;
	
	/* total of line */
	private int lineCount;
	
	/**
	 * @param lineCount
	 */
	public NormalMarkCollection(int lineCount) {
		// Starts with an empty array. The first addMark allocates real storage.
		this.marks = new MarkInfo[0];
		this.markCount = 0;
		this.lineCount = lineCount;
	}
	
	/**
	 * add a mark into the MarkCollection.
	 * @param mark
	 */
	public  void addMark(MarkInfo mark) {
		
		// get the mark 's index.
		int index = binarySearch(marks,0,markCount,mark);
		// There is one entry per line. A second mark on a line that is already marked only ORs its
		// type bits into the existing entry, and the argument object itself is not stored.
		if(index < 0) {
			if((markCount + 1) > marks.length) {
				// Grows by about 100 slots at a time. The first add allocates 101 slots.
				MarkInfo[] tmp = new MarkInfo[markCount+1+100];
				System.arraycopy(marks,0,tmp,0,markCount);
				marks = tmp;
			}
			index = Math.abs(index) -1;
			// The passed object itself is stored, so later setLine or setType calls on it change
			// this collection.
			System.arraycopy(marks, index, marks, index + 1, markCount - index);
			marks[index] = mark;
			markCount ++;			
		} else {
			// the mark already exist in the collection, update mark's type
			addTypeToMark(marks[index], mark.getType());
		}
		
	}

	/**
	 * notify a content was inserted in the document.
	 * @param startLine - the start line of the inserted content.
	 * @param numLines - the count of the lines that have been inserted.
	 */
	public void contentInserted(int startLine, int numLines) {
		if(numLines > 0){
			int startIndex = binarySearch(marks,0,markCount,startLine+1);
			if(startIndex < 0) {
				startIndex = Math.abs(startIndex) - 1;
			}
			if(startIndex < markCount) {
				//change all followed marks's line.
				for(int i=startIndex; i<markCount; i++) {
					marks[i].setLine(marks[i].getLine() + numLines);
				}
			}
			lineCount += numLines;
		}
	}

	/**
	 * notify a content was removed in the document.
	 * @param startLine - the start line of the removed content.
	 * @param numLines - the count of the lines that have been removed.
	 * @param mode - LAST_REMOVE or FIRST_REMOVE.
	 */
	public  void contentRemoved(int startLine, int numLines,short mode) {
		// Here the whole mark on startLine is dropped, whatever its type bits.
		if(numLines == 0 && ((mode & MarkCollection.FIRST_REMOVE) == MarkCollection.FIRST_REMOVE)) {
			//there is no line's content was removed. just remove the first mark.
			int index = binarySearch(marks,0,markCount,startLine);
			if(index >= 0) {
				System.arraycopy(marks,index+1,marks,index,markCount - index - 1);
				markCount --;
			}
		} else if(numLines > 0) {
			int startPos = 0; //the position from which the mark should be remove.
			int endPos = 0; //the position to which the mark should be remove.
			// Marks in [startPos, endPos) are dropped. FIRST_REMOVE includes startLine itself, and
			// LAST_REMOVE includes the line just after the removed lines.
			if((mode&MarkCollection.FIRST_REMOVE) == MarkCollection.FIRST_REMOVE) {
				startPos = startLine;
			} else {
				startPos = startLine + 1;
			}
			if((mode&MarkCollection.LAST_REMOVE) == MarkCollection.LAST_REMOVE) {
				endPos = startLine + numLines + 1;
			} else {
				endPos = startLine + numLines;
			}
			//get the index of the two position.
			int startIndex = binarySearch(marks,0,markCount,startPos);
			int endIndex = binarySearch(marks,0,markCount,endPos);
			
			if(startIndex < 0) {
				startIndex = Math.abs(startIndex) - 1;
			}
			if(endIndex < 0) {
				endIndex = Math.abs(endIndex) -1;
			}
			
			//如果startIndex-1 与 endIndex所标记的行号相等，那么两个Mark合并
			if(startIndex-1 >= 0 && endIndex < markCount && marks[startIndex-1].getLine() == marks[endIndex].getLine() - numLines) {
				marks[startIndex-1].setType((short)(marks[startIndex-1].getType() | marks[endIndex].getType()));
				endIndex++;
			}
			
			// 如果startIndex < endIndex，那么需要删除被选中操作的行，endIndex在被删除范围的前面，则把endIndex之后的Mark向前复制endIndex-startIndex个单位
			if(startIndex < endIndex && endIndex < markCount)
				System.arraycopy(marks, endIndex, marks, startIndex, markCount - endIndex);	
			markCount -= endIndex - startIndex;
			//change the line of all followed marks.
			for(int i=startIndex; i<markCount; i++) {
				marks[i].setLine(marks[i].getLine() - numLines);
			}
			lineCount -= numLines;
			
		}
	}
	
	/* (non-Javadoc)
	 * @see textComponent.buffer.MarkCollection#isMarkExist(textComponent.buffer.MarkInfo)
	 */
	public boolean isMarkExist(MarkInfo mark) {
		boolean isExist = false;
		int index = binarySearch(marks,0,markCount,mark);
		if(index >= 0) {
			if(isTypeExist(marks[index],mark.getType())) {
				isExist = true;
			}
		}
		return isExist;
	}

	/* (non-Javadoc)
	 * @see textComponent.buffer.MarkCollection#removeMark(textComponent.buffer.MarkInfo)
	 */
	public void removeMark(MarkInfo mark) {
		//find the index of the mark if exist
		int index = binarySearch(marks,0,markCount,mark);
		if(index >= 0) {
			removeMark(index,mark.getType());
		}
	}
	
	/**
	 * remove a mark from the mark with the given index.
	 * @param index - the index of the mark from which the type should be removed.
	 * @param type - the type .
	 */
	private void removeMark(int index, short type) {
		removeTypeFromMark(marks[index],type);
		// The entry is deleted only when no type bits remain.
		if(marks[index].getType() == 0) {
			System.arraycopy(marks,index+1,marks,index,markCount -(index+1));
			markCount --;
		}
	}

	/**
	 * get all marks in the given line range
	 * @param startLine - the start line
	 * @param endLine - the end line
	 * @return
	 */
	public  List getMarkLineInRange(int startLine, int endLine) {
		List list = null;
		int startIndex = binarySearch(marks,0,markCount,startLine);
		// endLine is inclusive, so searching for endLine + 1 gives the exclusive end index. The
		// result is null when no marks fall in the range.
		int endIndex = binarySearch(marks,0,markCount,endLine+1);
		if(startIndex < 0) {
			startIndex = Math.abs(startIndex) - 1;
		}
		if(endIndex < 0) {
			endIndex = Math.abs(endIndex)-1;
		}
		// if there is no mark in the range,list is null.
		if(startIndex < endIndex) {
			list = new ArrayList();
			for(int i=startIndex; i<endIndex; i++) {
				list.add(marks[i]);
			}
			return list;
		}
		return list;
	}
	
	/**
	 * Returns a copy of the live entries, or null when there are none.
	 */
	public MarkInfo[] getAllMarks() {
		MarkInfo[] ret = null;
		if(markCount > 0) {
			ret = new MarkInfo[markCount];
			System.arraycopy(marks,0,ret,0,markCount);
		}
		return ret;
	}
	
	/**
	 * return the index of the given object pos whose value corresponds to the
	 * key obj.otherwise return (-(insertion point) -1). The insertion point
	 * is defined as the point at which the key would be inserted into the
	 * array: the index of the first element greater than key, or toIndex if
	 * all elements are less than the specified key.
	 * @param data
	 * @param fromIndex - the start pos from which search will begin.
	 * @param toIndex - the end pos to which the search will be do.
	 * @param key
	 * @return
	 */
	public static int binarySearch(Comparable[] data,int fromIndex,int toIndex,Object key) {
		int stt = fromIndex;
		int end = toIndex -1;
		while(stt <= end) {
			int mid = (stt + end) >> 1;
			if(data[mid].compareTo(key) > 0) {// the element is bigger than key.
				end = mid -1;
			} else if(data[mid].compareTo(key) < 0) {
				stt = mid + 1;
			} else { 
				return mid;
			}
		}
		return -(stt+1);
	}
	
	/**
	 * a help method for the method called this.
	 * @param data
	 * @param fromIndex
	 * @param toIndex
	 * @param key
	 * @return
	 */
	public static int binarySearch(Comparable[] data,int fromIndex,int toIndex,int key) {
		// The key is boxed so that MarkInfo.compareTo reads it as a line number.
		return binarySearch(data,fromIndex, toIndex, new Integer(key));
	}

	/* (non-Javadoc)
	 * @see textComponent.buffer.MarkCollection#getMarkCount(short)
	 */
	public  int getMarkCount(short type) {
		int count = 0;
		if(markCount > 0) {
			for(int i=0; i< markCount; i++) {
				// type is treated as a mask: every bit in it must be set. A type of 0 therefore
				// matches every mark.
				if((marks[i].getType() & type) == type) {
					count ++;
				}
			}
			return count;
		}
		return count;
	}

	/* (non-Javadoc)
	 * @see textComponent.buffer.MarkCollection#clearMarks(short)
	 */
	public  void clearMarks(short type) {
		if(markCount > 0) {
			// Runs backwards because removeMark may shift later entries down.
			for(int i= markCount-1; i>=0; i--) {
				if(isTypeExist(marks[i],type)) {
					removeMark(i,type);
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see textComponent.buffer.MarkCollection#clearAllMarks()
	 */
	public  void clearAllMarks() {
		markCount = 0;
		marks = new MarkInfo[0];
	}
	
	/**
	 * test whether the mark's property is exist.
	 * @param mark
	 * @param type
	 * @return
	 */
	public static boolean isTypeExist(MarkInfo mark,short type) {
		if((mark.getType() & type) == type) return true;
		else return false;
	}
	
	/**
	 * add type property to the mark.the property is indicated by the parameter type.
	 * @param mark - the mark.
	 * @param type - indicate the property to be added 
	 */
	public static void addTypeToMark(MarkInfo mark,short type) {
		mark.setType((short)(mark.getType() | type));
	}
	
	/**
	 * remove the type property from the mark.the property is indicate by the 
	 *   param type.
	 * @param mark - the mark to be edited
	 * @param type - indicate the property to be remove.
	 */
	public static void removeTypeFromMark(MarkInfo mark,short type) {
		if(isTypeExist(mark,type)) {
			// The XOR runs only after all the bits have been confirmed set, so it can only clear
			// bits.
			mark.setType((short)(mark.getType()^type));
		}
	}
	
	public static void main(String[] args) {
		MarkInfo[] m = new MarkInfo[3];
		m[0] = new MarkInfo(1, (short)0);
		m[1] = new MarkInfo(6, (short)0);
		m[2] = new MarkInfo(10, (short)0);
		int index = binarySearch(m,0,3,9);
		if(index < 0) index = Math.abs(index) -1;
		System.out.println("index is: " + index);
	}
}
