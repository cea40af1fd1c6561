/*
 * A Segment whose public array grows as chars are appended; offset stays 0, so count is also the
 * logical length.
 */
package textComponent.util;

import javax.swing.text.Segment;

/**
 * 可增长的Segment，count为已写入的字符数。
 */
public class SegmentBuffer extends Segment {

	public SegmentBuffer(int capacity) {
		super(new char[Math.max(1, capacity)], 0, 0);
	}

	public void append(char[] chars, int offset, int len) {
		ensureCapacity(count + len);
		System.arraycopy(chars, offset, array, count, len);
		count += len;
	}

	public void append(char ch) {
		ensureCapacity(count + 1);
		array[count++] = ch;
	}

	private void ensureCapacity(int capacity) {
		if (capacity > array.length) {
			// Grows to the larger of the needed size and double the current length, copying only
			// the count chars already written.
			char[] tmp = new char[Math.max(capacity, array.length * 2)];
			System.arraycopy(array, 0, tmp, 0, count);
			array = tmp;
		}
	}
}
