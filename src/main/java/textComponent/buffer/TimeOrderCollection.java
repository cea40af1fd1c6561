/*
 * Keeps marks as a line-sorted array of chains: each slot holds the first MarkInfo of one line,
 * and later marks on that line hang off its next links in the order they were added.
 * NormalMarkCollection.binarySearch locates a line's slot, and a negative result is turned into an
 * insertion point. Line edits rewrite the line of every node past the edit, and removals can merge
 * the two boundary lines' chains and delete the slots between them.
 */
package textComponent.buffer;

import java.util.ArrayList;
import java.util.List;

/**
 * This class appends any inserted mark at the tail of the list of its line<br>
 */
public class TimeOrderCollection implements MarkCollection{
    private MarkInfo[] marks; 
    private int count = 0;
    
    public TimeOrderCollection() {
        marks=new MarkInfo[0];
    }
    
    @Override
    public void addMark(MarkInfo info) {
        // An unseen line gets its own slot at the insertion point, growing the array by 100 spare
        // slots when full; a known line gets the mark at its chain's tail.
        int index = NormalMarkCollection.binarySearch(marks,0,count,info);
        if(index<0){
            index = Math.abs(index)-1;
            if(count>=marks.length)
                reSize(count+100);
            move(index,1);
            marks[index] = info;
            count++;
        }else{
            addToTrail(marks[index],info);
        }
    }

    @Override
    public void clearAllMarks() {
        count = 0;
        marks=new MarkInfo[0];
    }

    @Override
    public void clearMarks(short type) {
        MarkInfo ret=null;
        // i advances only when the slot kept a node; an emptied slot is closed by shifting left,
        // so the same i is checked again.
        for(int i=0;i<count;){
            ret = removeFromList(marks[i],type);
            if(ret!=null){
                marks[i]=ret;
                i++;
            }else{
                move(i+1,-1);
                count--;
            }
        }
    }

    @Override
    public void contentInserted(int startLine, int numLines) {
        // Only slots from the one found for line startLine+1 onward are shifted, each node in
        // their chains by numLines.
        int index = NormalMarkCollection.binarySearch(marks,0,count,new Integer(startLine+1));
        if(index<0)
            index = Math.abs(index)-1;
        if(numLines>0){
            for(int i=index;i<count;i++){
                for(MarkInfo m = marks[i];m!=null;m=m.next){
                    m.setLine(m.getLine()+numLines);
                }
            }
        }
    }

    @Override
    public void contentRemoved(int startLine, int numLines, short mode) {
        /*
         * get all info in range(startLine,startLine+numLines)
         */
        //step 1
        int stt = NormalMarkCollection.binarySearch(marks,0,count,startLine);
        int end = NormalMarkCollection.binarySearch(marks,0,count,startLine+numLines);
        MarkInfo hp=null;
        MarkInfo ep=null;
        // bit 1 of mode: head line is removed, bit 2: tail line is removed
        if(stt>=0&&(mode&FIRST_REMOVE)!=FIRST_REMOVE){
            hp = marks[stt];
            stt++;
        }else if(stt<0){
            stt = Math.abs(stt)-1;
        }
        // A kept tail line is saved in ep but left inside the range; a removed tail line that has
        // a slot is stepped past so that slot is deleted too.
        if(end>=0&&(mode&LAST_REMOVE)!=LAST_REMOVE){
            ep = marks[end];
        }else if(end<0){
            end = Math.abs(end)-1;
        }else{
            end++;
        }
        //step 2
        if(numLines>0){
           for(int i=end;i<count;i++){
                for(MarkInfo m = marks[i];m!=null;m=m.next){
                    m.setLine(m.getLine()-numLines);
                }
            } 
        }
        //step 3
        if(hp!=null&&ep!=null){
            marks[stt-1]=combineMarkInfo(hp,ep);
            end++;
        }
        //step 4
        if(stt<end){
            move(end,-(end-stt));
            count-=(end-stt);
        }
        
    }

    @Override
    public int getMarkCount(short type) {
        int cnt = 0;
        for(int i=0;i<count;i++){
            cnt+=getCountFromList(marks[i],type);
        }
        return cnt;
    }

    @Override
    public List getMarkLineInRange(int startLine, int endLine) {
        List list=null;
        int stt = NormalMarkCollection.binarySearch(marks,0,count,new Integer(startLine));
        if(stt<0)
            stt = Math.abs(stt)-1;
        // Math.abs(end)-2 is the last slot before the insertion point, so only lines inside the
        // range are kept; the list holds chain heads and is null when none fall in range.
        int end = NormalMarkCollection.binarySearch(marks,stt,count,new Integer(endLine));
        if(end<0)
            end = Math.abs(end)-2;
        if(end>=stt){
            list = new ArrayList();
            for(int i=stt;i<=end;i++)
                list.add(marks[i]);
            return list;
        }
        return list;
    }

    @Override
    public boolean isMarkExist(MarkInfo info) {
        int index = NormalMarkCollection.binarySearch(marks,0,count,info);
        if(index>=0){
            return isListExist(marks[index],info);
        }
        return false;
    }

    @Override
    public void removeMark(MarkInfo info) {
        int index = NormalMarkCollection.binarySearch(marks,0,count,info);
        if(index>=0){
            // Every node of info's type leaves the chain, not only one equal to info; an emptied
            // chain loses its slot.
            marks[index] = removeFromList(marks[index],info.getType());
            if(marks[index]==null){
                move(index+1,-1);
                count--;
            }
        }
    }
    
    private void reSize(int n){
        if(n>marks.length){
            MarkInfo[] tmp = new MarkInfo[n];
            System.arraycopy(marks,0,tmp,0,count);
            marks = tmp;
        }
    }
    /** 
     * from the index, shift len positions
     * if(len>0) right shift;
     * else left shift;
     * @param index
     */
    private void move(int index,int len){
        if(index<count){
            int cnt = count-index;
            System.arraycopy(marks,index,marks,index+len,cnt);
        }
    }

    /**
     * combine two lines' mark set to one list. Delete the invalid(with the same type) information(in m2)<br>
     * m2 will be placed in the end of m1;<br>
     * the result will be put in the end of m1
     * @param m1
     * @param m2
     */
    private static MarkInfo combineMarkInfo(MarkInfo m1,MarkInfo m2){
        // Each type found in m1 is stripped from m2 before appending, so for a type on both lines
        // the m1 node stays.
        MarkInfo m = m1;
        while(m!=null){
            if(m2==null)
                break;
            m2 = removeFromList(m2,m.getType());
            m = m.next;
        }
        if(m2!=null){
            addToTrail(m1,m2);
        }
        return m1;
    }
    
    private static void addToTrail(MarkInfo head,MarkInfo info){
        while(head.next!=null){
            head = head.next;
        }
        head.next = info;
    }
    
    private static MarkInfo removeFromList(MarkInfo lst,short type){
        MarkInfo head = lst;
        MarkInfo before = null;
        for(MarkInfo current = lst;current!=null;current=current.next){
            if(current.getType()==type){
                if(current==head){
                    head = current.next;
                }else{
                    before.next = current.next;
                }
            }else{
                before = current;
            }
        }
        return head;
    }
    private static int getCountFromList(MarkInfo lst,short type){
        int cnt = 0;
        for(;lst!=null;lst=lst.next)
            if(lst.getType()==type)
                cnt++;
        return cnt;
    }
    
    
    private static boolean isListExist(MarkInfo lst,MarkInfo info){
        for(;lst!=null;lst=lst.next)
            if(lst.equals(info))
                return true;
        return false;
    }
    
    private static MarkInfo searchFromList(MarkInfo m,short type){
	for(;m!=null;m=m.next)
	    if(m.getType()==type)
		return m;
	return null;
    }
    public MarkInfo searchFromType(short type){
	MarkInfo info = null;
	// Slots are scanned in array order, so this returns the first node of that type in the
	// earliest slot holding one, or null.
	for(int i=0;i<count;i++){
	    info = searchFromList(marks[i],type);
	    if(info!=null)
		break;
	}
	return info;
    }

}
