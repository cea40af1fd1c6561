/*
 * Keeps KeyWord objects in a list sorted by the ordering KeyWord defines, inserting each new one
 * at its binary-search position so the list never needs re-sorting. A keyword that compares equal
 * to a stored one is rejected with an exception, and toArray hands back the sorted contents.
 */
package textComponent.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import textComponent.log.DebugTracer;
import textComponent.painter.KeyWord;

/**
 * KeyWord设置容器，可以接收KeyWord单个设置，设置后的KeyWord按start位置递增排列。
 * 保证设置后的keyword在document中的起止位置都不存在重叠。
 */
public class KeyWordSet {

	List keyLst;

	/**
	 * 构造方法，没有参数。
	 */
	public KeyWordSet() {
		keyLst = new ArrayList();
	}

	/**
	 * 添加keyword，如果传入null或者添加的keyword重叠则抛出运行时异常。
	 * 
	 * @param keyword
	 */
	public void add(KeyWord keyword) {
		if (keyword == null) {
			RuntimeException e = new IllegalArgumentException("keyword is null");
			DebugTracer.trace(e);
			throw e;
		}
		// The list is raw and relies on KeyWord being Comparable; a non-negative result means
		// compareTo returned 0 against a stored keyword, which is reported as an overlap.
		int index = Collections.binarySearch(keyLst, keyword);
		if (index >= 0) {
			RuntimeException e = new IllegalArgumentException("overlap with other keyword!");
			DebugTracer.trace(e);
			throw e;
		}
		// For a miss binarySearch returns -(insertionPoint) - 1, so abs minus one recovers the
		// insertion point; e.g. -3 becomes 2.
		index = Math.abs(index) - 1;
		keyLst.add(index, keyword);
	}

	/**
	 * 返回存储在本容器中的keyword按document中启使位置顺序排列的数组。
	 * 
	 * @return 当容器中有keyword时返回相应的keyword，没有keyword时，返回null。
	 */
	public KeyWord[] toArray() {
		// An empty set yields null rather than a zero-length array, so callers must check for null
		// before iterating.
		KeyWord[] keys = null;
		if (keyLst.size() > 0) {
			keys = new KeyWord[keyLst.size()];
			keyLst.toArray(keys);
		}
		return keys;
	}

	/**
	 * 清空所有的添加过的KeyWord。
	 */
	public void clear() {
		keyLst.clear();
	}

	/**
	 * just test
	 */
	public static void main(String[] args) {
		KeyWord k1 = new KeyWord(0, 2, null);
		KeyWord k2 = new KeyWord(2, 1, null);
		KeyWord k3 = new KeyWord(3, 2, null);
		KeyWord k4 = new KeyWord(4, 2, null);

		KeyWordSet set = new KeyWordSet();
		set.add(k1);
		set.add(k2);
		set.add(k3);
		set.add(k4);
		KeyWord[] keys = set.toArray();
		for (int i = 0; i < keys.length; i++) {
			System.out.println("stt " + keys[i].getStt() + " len " + keys[i].getLen());
		}
	}
}
