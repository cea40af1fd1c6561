/*
 * Keeps one flag byte per line telling whether a mark of the single type fixed at construction
 * sits there, so add, remove and lookup index the array by line number. The array is created on
 * the first addMark; until then edits only adjust lineCount and queries find nothing. Line edits
 * shift the flags along with their lines, and clearing returns to the unallocated state.
 */
package textComponent.buffer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import textComponent.log.DebugTracer;

/**
 * a class support quick read/write for mark list<br>
 * this class could only deal with one type mark, you must know exactly which type of mark you are 
 * handling
 */
public class QuickAccessMarkCollection implements MarkCollection {

    /**
     * Indexed by line, 1 for marked; after growth it can be longer than lineCount.
     */
    private byte[] marks;
    private int lineCount;

    private short type;

    public QuickAccessMarkCollection(int lineCount,short type) {
        this.lineCount = lineCount;
        this.type = type;
    }

    private void lazyInit() {
        marks = new byte[lineCount];
    }

    @Override
    public void addMark(MarkInfo info) {
        if (info.getType() != type) {
            RuntimeException e =
                new IllegalArgumentException("type is invalid");            
            DebugTracer.trace(e);
            throw e;
        }
        if(marks==null){
            lazyInit();
        }
        marks[info.getLine()] = 1;
    }

    @Override
    public void contentInserted(int startLine, int numLines) {
        if(marks==null||numLines<=0){
            lineCount+=numLines;
            return;
        }
        // Growth adds 1024 spare slots so later small insertions avoid another copy.
        if(marks.length<lineCount+numLines){
            byte[] tmp = new byte[lineCount+numLines+1024]; 
            System.arraycopy(marks, 0, tmp, 0, lineCount);
            marks = tmp;
        }
        System.arraycopy(marks, startLine+1, marks, startLine+numLines+1, lineCount-(startLine+1));
        Arrays.fill(marks, startLine+1, startLine+numLines+1, (byte)0);
        lineCount+=numLines;
    }

    @Override
    public void contentRemoved(int startLine, int numLines, short mode) {
        if(marks==null){
            lineCount-=numLines;
            return;
        }
        // bit 1 of mode: head line is removed, bit 2: tail line is removed
        if(numLines==0){
            if((mode&FIRST_REMOVE) == FIRST_REMOVE){
                marks[startLine]=0;
            }
        }else if(numLines>0){
            byte mark = 0;
            if((mode&FIRST_REMOVE) != FIRST_REMOVE){
                mark = marks[startLine];
            }
            if((mode&LAST_REMOVE) != LAST_REMOVE){
                mark |= marks[startLine+numLines];
            }
            marks[startLine] = mark;
            System.arraycopy(marks, startLine+numLines+1, marks, startLine+1, lineCount-(startLine+numLines+1));
        }
        lineCount-=numLines;
    }

    @Override
    public boolean isMarkExist(MarkInfo info) {
        boolean isExist = false;
        // An unallocated array or an unmarked line gives false before the type is compared.
        if (marks!=null&&marks[info.getLine()] == 1) {
            if (type == info.getType()) {
                isExist = true;
            }
        }
        return isExist;
    }

    @Override
    public void removeMark(MarkInfo info) {
        if (type != info.getType()) {
            RuntimeException e =
                new IllegalArgumentException("type is invalid");            
            DebugTracer.trace(e);
            throw e;
        }
        if(marks!=null)
        {
            marks[info.getLine()] = 0;
        }
    }

    @Override
    public List getMarkLineInRange(int startLine, int endLine) {
        // Null, not an empty list, while no mark was ever added; both range ends are inclusive.
        List list = null;
        if(marks!=null){
            list = new ArrayList();
            for (int i = startLine; i <= endLine; i++) {
                if (marks[i] == 1) {
                    list.add(new MarkInfo(i, type));
                }
            }
            return list;
        }
        return list;
    }

    @Override
    public int getMarkCount(short type) {
        int count = 0;
        if (type == this.type && marks!=null) {
            for (int i = 0; i < lineCount; i++) {
                if (marks[i] == 1) {
                    count++;
                }
            }
            return count;
        }
        return count;
    }

    @Override
    public void clearMarks(short type) {
        if (type == this.type && marks!=null) {
            // Dropping the array lets the next addMark allocate it afresh at the current
            // lineCount.
            marks = null;
        }
    }

    @Override
    public void clearAllMarks() {
        marks = null;
    }

}
