package textComponent.buffer;

import java.util.List;

/**
 * MarkCollection represent a set of marks that nearby.
 *
 * this interface define how the MarkCollection be inserted, remove, etc.
 */
public interface MarkCollection {
	/* 
	 * remove the first mark of the mark collection.
	 */
	public static final short FIRST_REMOVE = 0x0001;  //00000001
	
	/*
	 * remove the last mark of the mark collection.
	 */
	public static final short LAST_REMOVE = 0x0002;	  //00000010

	/**
	 * add a new mark into the MarkCollection.
	 * @param mark the mark to be added in this MarkCollection.
	 */
	public  void addMark(MarkInfo mark);
	
	/**
	 * remove a mark in the MarkCollection.
	 * @param mark the mark to be removed.
	 */
	public  void removeMark(MarkInfo mark);
	
	/**
	 * test whether the mark is exist in the MarkCollection.
	 * @param mark - mark
	 * @return
	 */
	public  boolean isMarkExist(MarkInfo mark);

	/**
	 * notify a content was removed in the document.
	 * @param startLine - the start line of the removed content.
	 * @param numLines - the count of the lines that have been removed.
	 * @param lastMode - LAST_REMOVE or FIRST_REMOVE.
	 */
	public  void contentRemoved(int startLine, int numLines,short lastMode);
	
	/**
	 * notify a content was inserted in the document.
	 * @param startLine - the start line of the inserted content.
	 * @param numLines - the count of the lines that have been inserted.
	 */
	public  void contentInserted(int startLine, int numLines);
	
	/**
	 * get all marks in the given line range
	 * @param startLine - the start line
	 * @param endLine - the end line
	 * @return
	 */
	public  List getMarkLineInRange(int startLine, int endLine);

	/**
	 * return the total of marks that associate with the given type.
	 * @param type : the type of the marks that is wanted to know.
	 * @return int
	 */
	public int getMarkCount(short type);

	/**
	 * clear all marks which associate with the given type.
	 * @param type : the type of the marks that will be cleared.
	 */
	public void clearMarks(short type);
	
	/**
	 * clear all marks.
	 */
	public  void clearAllMarks();

}
