/*
 * A growable int list whose size grows only through add.
 */
package textComponent.util;

/**
 * 可增长的int数组，用于记录行尾位置。
 */
public class IntegerArray {
	private int[] array;

	private int size;

	public IntegerArray(int capacity) {
		// At least 1 is allocated so that doubling from a zero capacity still grows the array.
		array = new int[Math.max(1, capacity)];
	}

	public void add(int value) {
		// The array doubles when full, so a run of adds costs amortized constant time.
		if (size == array.length) {
			int[] tmp = new int[array.length * 2];
			System.arraycopy(array, 0, tmp, 0, size);
			array = tmp;
		}
		array[size++] = value;
	}

	public int get(int index) {
		return array[index];
	}

	public int getSize() {
		return size;
	}
}
