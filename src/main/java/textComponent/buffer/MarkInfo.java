/*
 * Holds a line number and a bit-flag type for one line mark. Marks are ordered by line alone, but
 * are equal only when both line and type match. compareTo accepts an Integer key, so
 * NormalMarkCollection's binarySearch can look up a mark by its line.
 */
package textComponent.buffer;

/**
 * mark info for a line
 * 
 */
public class MarkInfo implements Comparable {
	private int line;
	public MarkInfo next;
	
	private short type;

	public MarkInfo(int line,short type) {
		this.line = line;
		this.type = type;
	}

	public int getLine() {
		return line;
	}

	public void setLine(int line) {
		this.line = line;
	}
	
	public short getType() {
		return type;
	}

	public void setType(short type) {
		this.type = type;
	}
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o) {
		int ret = 0;
		int argLine = -1;
		if(o instanceof MarkInfo) {
			argLine = ((MarkInfo)o).getLine();
		} else if(o instanceof Integer) {
			argLine = ((Integer)o).intValue();
		}
		if(this.line < argLine) ret = -1;
		else if(this.line > argLine) ret = 1;
		return ret;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if(obj instanceof MarkInfo) {
			MarkInfo m = (MarkInfo)obj;
			if(m.type == this.type && m.line == this.line) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
}
