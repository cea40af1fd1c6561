/*
 * Records buffer insertions and removals as undoable edits and replays them backward or forward.
 * Edits sit in two doubly linked lists: the undo list, whose tail undoLst is the next edit to
 * undo, and the redo list, whose tail redoLst is the next edit to redo. undo and redo move one
 * node from one tail to the other and then make it change the buffer. A new insertion or removal
 * empties the redo list. Between compoundEditBegin and compoundEditEnd, edits are gathered into
 * one CompoundEdit that takes a single place in the undo list, whose length undoCount keeps at or
 * below undoLimit by dropping the oldest entry.
 */
package textComponent.buffer;

import javax.swing.text.Segment;

import textComponent.log.DebugTracer;

public class UndoManager
{
    private boolean      isCompoundEdit=false;
    /**
     * The group that receives edits; it is non-null only while isCompoundEdit is true.
     */
    private CompoundEdit compoundEdit=null;

    /**
     * Number of nodes in the undo list, where a whole compound group counts as one.
     */
    private int		undoCount;
    private int      undoLimit;

    private Buffer buffer;
    private Edit   redoLst;
    private Edit   redoFirst;
    private Edit   undoLst;
    private Edit   undoFirst;

    /**
     * A limit of 0 turns recording off, because contentInserted and contentRemoved then return at
     * once.
     */
    public UndoManager(Buffer buffer,int undoLimit)
    {
        this.buffer=buffer;
        this.undoLimit=undoLimit;
    }
    public boolean isCompoundEdit()
    {
        return isCompoundEdit;
    }
    public void compoundEditBegin()
    {
        // A second begin while a group is open is ignored, so a single end call closes the group
        // and the open group keeps collecting.
        if(!isCompoundEdit)
        {
            isCompoundEdit=true;
            compoundEdit=new CompoundEdit();
        }
    }
    public void compoundEditEnd()
    {
        // Dropping the reference makes the next edit start a new undo entry, while the finished
        // group stays in the undo list.
        isCompoundEdit=false;
        compoundEdit =null;
    }
    public void contentInserted(int offset,Segment str)
    {
        if(undoLimit==0)
        {
            return;
        }
        // A new change makes anything undone before it unreachable, so the redo list is discarded.
        redoLst=null;
        redoFirst=redoLst;

        Edit insert=null;
        if(isCompoundEdit())
        {
            compoundEdit.add(new Insert(offset,str));
            // The group is appended to the undo list only on its first edit; while it is still the
            // tail, later edits only make it larger.
            if(compoundEdit!=undoLst)
            {
                insert=compoundEdit;
            }
        }
        else
        {
            insert=new Insert(offset,str);
        }
        if(insert!=null)
        {
            undoCount++;
            if(undoFirst==null)
            {
                undoLst=insert;
                undoFirst=undoLst;
            }
            else
            {
                undoLst.next=insert;
                insert.pre=undoLst;
                undoLst=insert;
            }
            // Example with undoLimit 3: the fourth edit raises undoCount to 4, so the head node is
            // unlinked and the count set back to 3. The limit is at least 1 here, so the list
            // holds at least two nodes and undoFirst.next exists.
            if(undoCount>undoLimit)
            {
                undoFirst.next.pre=null;
                undoFirst=undoFirst.next;
                undoCount=undoLimit;
            }
        }
    }
    /**
     * Same steps as contentInserted, but it records a Remove whose undo puts the removed text
     * back.
     */
    public void contentRemoved(int offset,Segment str)
    {
        if(undoLimit==0)
            return;

        redoLst=null;
        redoFirst=redoLst;

        Edit remove=null;
        if(isCompoundEdit())
        {
            compoundEdit.add(new Remove(offset,str));
            if(compoundEdit!=undoLst)
            {
                remove=compoundEdit;
            }

        }
        else
        {
            remove=new Remove(offset,str);
        }
        if(remove!=null)
        {
            undoCount++;
            if(undoFirst==null)
            {
                undoLst=remove;
                undoFirst=undoLst;
            }
            else
            {
                undoLst.next=remove;
                remove.pre=undoLst;
                undoLst=remove;
            }
            if(undoCount>undoLimit)
            {
                undoFirst.next.pre=null;
                undoFirst=undoFirst.next;
                undoCount=undoLimit;
            }
        }
    }

    /**
     * Returns the position given by the edit's own undo, or -1 when the undo list is empty.
     */
    public int undo()
    {
        int offset=-1;
        if(undoLst!=null)
        {
            Edit undo=undoLst;
            // With one node left both ends of the undo list become null; otherwise the tail steps
            // back to its predecessor.
            if(undoFirst==undoLst)
            {
                undoLst=null;
                undoFirst=undoLst;
            }
            else
            {
                undoLst.pre.next=null;
                undoLst=undoLst.pre;
            }
            // The node's links are reset as it joins the redo list so it keeps no pointers into
            // the undo list.
            if(redoFirst==null)
            {
                redoLst=undo;
                redoFirst=redoLst;
                undo.pre=null;
                undo.next=null;
            }
            else
            {
                undo.pre=redoLst;
                undo.next=null;
                redoLst.next=undo;
                redoLst=undo;
            }
            // The buffer changes only after both lists have been relinked.
            offset=undo.undo();
            undoCount--;
        }
        return offset;
    }
    public void clearUndo()
    {
        redoLst=null;
        redoFirst=redoLst;
        undoLst=redoFirst;
        undoFirst=undoLst;
        undoCount=0;
    }
    /**
     * Mirrors undo: moves the redo tail back onto the undo list, replays it and returns its
     * position, or -1 when nothing can be redone. undoCount is raised without trimming, since the
     * node was counted before it was undone.
     */
    public int redo()
    {
        int offset=-1;
        if(redoLst!=null)
        {
            Edit redo=redoLst;
            if(redoLst==redoFirst)
            {
                redoLst=null;
                redoFirst=redoLst;
            }
            else
            {
                redo.pre.next=null;
                redoLst=redo.pre;
            }
            if(undoFirst==null)
            {
                undoLst=redo;
                undoFirst=undoLst;
                redo.pre=null;
                redo.next=null;
            }
            else
            {
                redo.pre=undoLst;
                redo.next=null;
                undoLst.next=redo;
                undoLst=redo;
            }
            offset=redo.redo();
            undoCount++;
        }
        return offset;
    }
    /**
     * Node of either list, where pre and next link it to its neighbours; inside a CompoundEdit the
     * same fields link the members of the group. Both methods change the buffer and return a
     * position in it.
     */
    private abstract class Edit
    {
        Edit pre;
        Edit next;

        abstract int undo();
        abstract int redo();
    }
    /**
     * Example: "abc" inserted at 10; undo removes 3 characters at 10 and returns 10, and redo
     * inserts them again and returns 13.
     */
    private final class Insert extends Edit
    {
        private int  offset;
        private Segment seg;

        public Insert(int offset,Segment seg)
        {
            this.offset=offset;
            this.seg=seg;
        }
        public int redo()
        {
            buffer.insert(offset, seg,null);
            return offset+seg.count;
        }
        public int undo()
        {
            buffer.remove(offset,seg.count);
            return offset;
        }
    }
    /**
     * The reverse of Insert: undo puts the removed text back and returns the position after it,
     * and redo removes it again and returns offset.
     */
    private final class Remove extends Edit
    {
        private int  offset;
        private Segment seg;

        public Remove(int offset,Segment seg)
        {
            this.offset=offset;
            this.seg=seg;
        }
        public int redo()
        {
            buffer.remove(offset, seg.count);
            return offset;
        }
        public int undo()
        {
            buffer.insert(offset,seg,null);
            return offset+seg.count;
        }
    }
    /**
     * Members are kept in recording order from head to trail.
     */
    private final class CompoundEdit extends Edit
    {
        Edit head=null;
        Edit trail=null;

        public void add(Edit edit)
        {
            if(head==null)
            {
                trail=edit;
                head=trail;
            }
            else
            {
                edit.pre   =trail;
                trail.next=edit;
                trail=edit;
            }
        }
        /**
         * Replays members oldest first and returns the last member's position, or 0 for an empty
         * group.
         */
        public int redo()
        {
            Edit current=head;
            int  pos=0;
            while(current!=null)
            {
                pos=current.redo();
                current=current.next;
            }
            return pos;
        }
        /**
         * Undoes members newest first by following pre links, so each one is reverted against the
         * text as it stood right after it was applied; returns the earliest member's position.
         */
        public int undo()
        {
            Edit current =trail;
            int  pos     =0;
            while(current!=null)
            {
                pos=current.undo();
                current=current.pre;
            }
            return pos;
        }
    }
    /**
     * Copies the visible characters of s1 and then of s2 into a new array and wraps the whole
     * array in a new Segment.
     */
    private Segment unionSegment(Segment s1,Segment s2)
    {
        char[] a1=s1.array;
        char[] a2=s2.array;

        char[] a=new char[s1.count+s2.count];

        System.arraycopy(a1,s1.offset,a,0           ,s1.count);
        System.arraycopy(a2,s2.offset,a,s1.count,s2.count);

        return new Segment(a,0,a.length);
    }

    public int getUndoCount()
    {
        return undoCount;
    }
    public int getUndoLimit()
    {
        return undoLimit;
    }
    /**
     * A negative limit is traced and rejected. The redo list is always cleared, and if the new
     * limit is below the current count the whole undo history is dropped rather than trimmed; with
     * 5 edits recorded and a new limit of 3, none are left.
     */
    public void setUndoLimit(int undoLimit)
    {
        if(undoLimit<0)
        {
            RuntimeException e=new IllegalArgumentException("undoLimit invalid: "+undoLimit);
            DebugTracer.trace(e);
            throw e;
        }
        redoLst=null;
        redoFirst=redoLst;
        if(undoLimit<undoCount)
        {
            undoLst=null;
            undoFirst=undoLst;
            undoCount =0;
        }
        this.undoLimit=undoLimit;
    }
    public boolean canUndo()
    {
        if(undoLst!=null)
            return true;
        else
            return false;
    }
    public boolean canRedo()
    {
        if(redoLst!=null)
            return true;
        else
            return false;
    }
}
