/*
 * Keeps a highlighted range [stt,end) in step with text edits: contentInserted and contentRemoved
 * shift or stretch both ends, and contentRemoved reports when the range has shrunk to nothing. For
 * example, with [2,5), inserting 2 chars at 0 gives [4,7).
 */
package textComponent.bean;

/**
 * 高亮范围[stt,end)，随文本的插入与删除移动。
 */
public class Highlight {
	private int stt;

	private int end;

	public Highlight(int stt, int end) {
		this.stt = stt;
		this.end = end;
	}

	public int getStt() {
		return stt;
	}

	public int getEnd() {
		return end;
	}

	/**
	 * @return 高亮样式名，null时使用HighlightManager的缺省样式
	 */
	public String getStyleName() {
		return null;
	}

	public void contentInserted(int offset, int length) {
		// An insert at or before stt moves the whole range. An insert strictly inside stretches
		// only end. An insert at end or later leaves the range as it is.
		if (offset <= stt) {
			stt += length;
			end += length;
		} else if (offset < end) {
			end += length;
		}
	}

	/**
	 * @return 删除后范围为空时返回true
	 */
	public boolean contentRemoved(int offset, int length) {
		stt = removeAdjust(stt, offset, length);
		end = removeAdjust(end, offset, length);
		return stt >= end;
	}

	/**
	 * Positions at or past the removed span's end move back by length, positions inside the span
	 * collapse to offset, and positions at or before offset stay.
	 */
	private int removeAdjust(int pos, int offset, int length) {
		if (pos >= offset + length) {
			return pos - length;
		} else if (pos > offset) {
			return offset;
		}
		return pos;
	}
}
