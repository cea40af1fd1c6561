/*
 * Wraps a Swing Segment as a CharSequence that reads the segment's own char array in place, so
 * that regex matching and any subSequence views share that array instead of copying document text.
 */
package textComponent.util;

import javax.swing.text.Segment;

/**
 * CharSequence接口的实现类，主要用来在正则匹配时作为查找对象。<br> 
 * 这个实现类是为了避免在初始化正则匹配器的时候重复拷贝文档存储数据数组造成效率下降。<br>
 * 如果采用java提供的任何一个类的{@link CharSequence#subSequence}方法，都会最终在AbstractStringBuilder类的private
 * CharSequence(int start,int end)方法中采用getChars方法进行字符拷贝操作。<br>
 */
public class CharSequenceImp implements CharSequence {
	Segment seg;

	/**
	 * 构造方法，需要传入Segment对象，Segment对象可以通过AbstractDocument的getText方法传入指定部分或整个文档。<br>
	 * 
	 * @see TextTools#getSubSegmentAsSegment(Segment, int, int)
	 * @param segment
	 */
	public CharSequenceImp(Segment segment) {
		seg = segment;
	}

	@Override
	public char charAt(int index) {
		return seg.array[seg.offset + index];
	}

	@Override
	public int length() {
		return seg.count;
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		// The view keeps the parent's array and shifts its offset, so indices stay relative to
		// this sequence; e.g. offset 10, start 2, end 5 gives a segment at offset 12 with count 3.
		Segment trg = new Segment(seg.array, seg.offset + start, end - start);
		return new CharSequenceImp(trg);
	}

	@Override
	public String toString() {
		return seg.toString();
	}

}
