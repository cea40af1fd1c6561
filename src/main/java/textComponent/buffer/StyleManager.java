package textComponent.buffer;

import java.util.List;

import textComponent.painter.CharacterStyle;

/**
 * a class which control the style info in a buffer
 */
public class StyleManager {
    private Buffer buffer;
    /*
     * just like the gap in the buffer content
     * here we define two gap for the style array
     * the first is the index for border
     * the second is the gap length
     */
    private int gapIndex = -1;
    /**
     * Entries at index >= gapIndex are stored minus gapLen, so the real end is stored + gapLen. An
     * edit shifts every later style by changing gapLen and moving the gap, not by rewriting each
     * entry. With gapIndex -1 every entry reads plus a gapLen of 0.
     */
    private int gapLen = 0;
    /*
     * these two array used to hold the style info.
     * the element in eOffsets stand for the end offset of a style.
     */
    private int[] eOffsets;
    /**
     * eOffsets holds inclusive end offsets; style i starts one past the end of style i-1, and
     * style 0 starts at 0.
     */
    private CharacterStyle[] styles;
    /*
     * current styles we have
     */
    private int count;

    public StyleManager(Buffer buffer) {
        eOffsets = new int[0];
        styles = new CharacterStyle[0];
        count = 0;
        this.buffer = buffer;
    }

    /**
     * Puts len characters of style at offset, shifting later text right by len; merges into a
     * neighbour with the same style rather than adding an entry.
     */
    public void insert(int offset, int len, CharacterStyle style) {
        //insert a count of text which share the same style into the style pool
        int index = 0;
        int newGap = -1;
        //if there are styles in the pool
        if (count > 0) {
            index = binarySearch(0, count, offset);
            // A miss encodes the insertion point, which is the style containing offset, or count
            // when offset is past the last style.
            index = index < 0 ? Math.abs(index) - 1 : index;
            if (index < count && ObjEquals(style,styles[index])) {
                /*
                 * if we get a index which falls in the range of available styles
                 * and the style to the right side of the insert position equals the specified style
                 * there are two conditions:
                 * <1>the position for insertion is just in the end offset of a style
                 * <2>inserting a style in the middle of a exist style
                 * we need increase the end offset of the old style. and move the gap to there
                 */
                setStyleEndOffset(index, getStyleEndOffset(index) + len);
                newGap = index + 1;
                moveGap(newGap, len);
                return;
            } else if (index > 0 && getStyleStartOffset(index) == offset 
                && ObjEquals(style,styles[index - 1])) {
                /*
                 * if we get a index which falls in the range of available styles
                 * and the start offset equals the specified offset
                 * and the style just left to insert position equals the specified style
                 * then, we need increase the end offset of the old style. and move the gap to there
                 */        
                setStyleEndOffset(index - 1, getStyleEndOffset(index - 1) + len);
                newGap = index;
                moveGap(newGap, len);
                return;
            } else if (index < count && getStyleStartOffset(index) < offset) {
                /*
                 * if we get a index which falls in the range of available styles
                 * and the insert position lies inside a different style
                 * we need insert two new style info to break current style into three part 
                 */
                reSetSize(count + 2);
                //insert two new style info into the style buffer
                moveData(index, 2);
                // Splits the style holding offset into head, new range and tail, so two entries
                // are added.
                count += 2;
                //move gap to the right
                if (gapIndex > index) {
                    // Shifting gapIndex with the moved entries keeps each on the same side of the
                    // gap, so its stored value still reads right.
                    gapIndex += 2;
                }
                // Style 5..9 split at offset 7 with len 3 gives 5..6, 7..9 new, and the old tail
                // ending at 9, which the gap at index+2 moves to 12.
                setStyleEndOffset(index, offset - 1);
                setStyleEndOffset(index + 1, offset + len - 1);
                styles[index + 1] = style;
                newGap = index + 2;
                moveGap(newGap, len);
                return;
            }
        }
        /*
         * we need insert a new style into the pool
         * form now on, ,count >= 0
         */
        reSetSize(count + 1);
        // Reached for an empty pool, an offset past the last style, or an offset at a style
        // boundary whose neighbours both differ.
        moveData(index, 1);
        count++;
        // Here >= is used: the entry that sat at gapIndex moves right with the gap, so the new
        // entry at index falls before it and is written raw.
        if (gapIndex >= index) {
            gapIndex++;
        }
        setStyleEndOffset(index, offset + len - 1);
        styles[index] = style;
        newGap = index + 1;
        moveGap(newGap, len);
    }

    /**
     * Restyles offset..offset+len-1 without changing text length, so no gap shift is applied;
     * needs at least one style. Entries stt..end are replaced by up to three: left remainder, new
     * range, right remainder; a neighbour with the same style is not emitted, so it merges. Ends
     * 4,9,14 styled A,B,C with setStyle(3, 4, X) give ends 2,6,9,14 styled A,X,B,C.
     */
    public void setStyle(int offset, int len, CharacterStyle style) {
        /*
         * first, we search like the insert method, get the indexes of the styles which are
         * affected.
         * 
         */
        int stt = 0;
        int end = 0;
        int newCnt = 0;
        //this array will hold the new style info
        int[] _eOffsets = new int[3];
        CharacterStyle[] _styles = new CharacterStyle[3];
        //the end style to the left of the affect range(and its end offset is less than specified offset)
        if (offset > 0) {
            stt = binarySearch(0, count, offset - 1);
            stt = stt < 0 ? Math.abs(stt) - 1 : stt;
            if (!ObjEquals(style,styles[stt])) {
                _eOffsets[newCnt] = offset - 1;
                _styles[newCnt] = styles[stt];
                newCnt++;
            }
        } else {
            stt = 0;
        }
        //put the style info for the specified style
        //if we must get the tail part of a style which will be affected
        if (offset + len <= getStyleEndOffset(count - 1)) {
            // Reached when the character just after the range exists, so the style holding it
            // keeps its tail.
            end = binarySearch(0, count, offset + len);
            end = end < 0 ? Math.abs(end) - 1 : end;
            if (ObjEquals(style,styles[end])) {
                //the style is same, so we need not put a new style
                _eOffsets[newCnt] = getStyleEndOffset(end);
                _styles[newCnt] = styles[end];
                newCnt++;
            } else {
                //put the specified style info in the final info array
                _eOffsets[newCnt] = offset + len - 1;
                _styles[newCnt] = style;
                newCnt++;
                //the end style to the right of the affect range(and its end offset is greater than specified offset)            
                _eOffsets[newCnt] = getStyleEndOffset(end);
                _styles[newCnt] = styles[end];
                newCnt++;
            }
        } else {
            //all the styles to the right of this style will be affected
            end = count - 1;
            _eOffsets[newCnt] = offset + len - 1;
            _styles[newCnt] = style;
            newCnt++;
        }
        //the styles to be affected are ranged from stt to end.
        int delLen = end - stt + 1;
        if (delLen != newCnt) {
            //shift the end of array
            int moveLen = newCnt - delLen;
            if (newCnt > delLen) {
                /*
                 * the length of the new styles' info are greater than the old one.
                 * so we need re-alloc the array
                 */
                reSetSize(count + moveLen);
            }
            moveData(end + 1, moveLen);
            // Entries after end move by moveLen; a gap inside the replaced range is put on the
            // first shifted entry, or dropped when none remain, since the rewritten entries below
            // are stored raw.
            if (gapIndex > end) {
                gapIndex += moveLen;
            } else if (gapIndex >= stt) {
                if (end + 1 < count) {
                    gapIndex = end + 1 + moveLen;
                } else {
                    clearGap();
                }
            }
            count += moveLen;
        }
        //put the new style info into the array
        for (int i = 0; i < newCnt; i++) {
            setStyleEndOffset(stt + i, _eOffsets[i]);
            styles[stt + i] = _styles[i];
        }
    }

    /**
     * Deletes offset..offset+len-1. eStt is the style holding the character just before the range,
     * sEnd the one just after; -1 when that character does not exist.
     */
    public void remove(int offset, int len) {
        if (count > 0) {
            int newGap = -1;
            //the index of the left style
            int eStt = -1;
            //the index of the right style
            int sEnd = -1;
            //get the index of the l style
            if (offset > 0) {
                eStt = binarySearch(0, count, offset - 1);
                eStt = eStt < 0 ? Math.abs(eStt) - 1 : eStt;
            }
            //get the index of the r style
            if (offset + len - 1 < getStyleEndOffset(count - 1)) {
                sEnd = binarySearch(0, count, offset + len);
                sEnd = sEnd < 0 ? Math.abs(sEnd) - 1 : sEnd;
            }
            if (eStt >= 0 && sEnd >= 0) {
                //if the l style is same as the r style
                if (eStt == sEnd) {
                    //only minus the offset length
                    setStyleEndOffset(eStt, getStyleEndOffset(eStt) - len);
                    newGap = eStt + 1;
                    moveGap(newGap, -len);
                    //if they are adjacent
                } else if (sEnd - eStt == 1) {
                    //cut the end of the l style;
                    setStyleEndOffset(eStt, offset - 1);
                    //shift the end offset of the r style by the removed length
                    setStyleEndOffset(sEnd, getStyleEndOffset(sEnd) - len);
                    newGap = sEnd + 1;
                    moveGap(newGap, -len);
                    //if there are styles between them
                } else {
                    //record the count of styles affected
                    int delLen = sEnd - eStt - 1;
                    // With equal styles both sides merge: the left entry is deleted too and sEnd
                    // slides into its slot.
                    if (ObjEquals(styles[sEnd],styles[eStt])) {
                        setStyleEndOffset(sEnd, getStyleEndOffset(sEnd) - len);
                        delLen++;
                    } else {
                        setStyleEndOffset(eStt, offset - 1);
                        setStyleEndOffset(sEnd, getStyleEndOffset(sEnd) - len);
                    }
                    //shift the array
                    moveData(sEnd, -delLen);
                    count -= delLen;
                    //reset the gap
                    if (gapIndex >= sEnd) {
                        // Keeps the gap on the same entries after the shift; a gap among the
                        // deleted entries lands on the right style's new slot.
                        gapIndex -= delLen;
                    } else if (gapIndex > eStt) {
                        gapIndex = sEnd - delLen;
                    }
                    newGap = sEnd - delLen + 1;
                    moveGap(newGap, -len);
                }
            } else if (eStt >= 0) {/*1111111122222*/
                //cut the end of the l style(the style is the last style)
                setStyleEndOffset(eStt, offset - 1);
                // Removal reached the end of the text, so every entry after eStt is dropped and a
                // gap beyond them has nothing left to shift.
                count = eStt + 1;
                if (gapIndex > eStt) {
                    clearGap();
                }
            } else if (sEnd >= 0) {/*222222221111111111*/

                // Removal started at offset 0, so entries before sEnd are dropped and sEnd becomes
                // style 0; newGap 1 shifts the rest left by len.
                setStyleEndOffset(sEnd, getStyleEndOffset(sEnd) - len);
                //shift the array
                moveData(sEnd, -sEnd);
                count -= sEnd;
                if (gapIndex > 0) {
                    if (gapIndex > sEnd) {
                        gapIndex -= sEnd;
                    } else {
                        gapIndex = 0;
                    }
                }
                newGap = 1;
                moveGap(newGap, -len);
            } else {
                // Both sides missing means the whole text was removed.
                count = 0;
                clearGap();
            }
        }
    }

    /**get the index of the specified value in the array. if not found
     * return (-(INSERTION POINT) - 1)
     * @param fromIndex include
     * @param toIndex exclude
     * @param key the offset to search
     * @return the index of the style ending at key, or the encoded insertion point
     */
    private int binarySearch(int fromIndex, int toIndex, int key) {
        // Searches end offsets. With ends 4,9,14, key 9 returns 1; key 7 returns -2, and abs(-2)-1
        // = 1 is the style covering 5..9.
        int stt = fromIndex;
        int end = toIndex - 1;
        while (stt <= end) {
            int mid = (stt + end) >> 1;
            if (getStyleEndOffset(mid) > key) {
                end = mid - 1;
            } else if (getStyleEndOffset(mid) < key) {
                stt = mid + 1;
            } else {
                return mid;
            }
        }
        return -(stt + 1);
    }

    private int getStyleStartOffset(int index) {
        if (index == 0) {
            return 0;
        } else if (index - 1 >= gapIndex) {
            return (eOffsets[index - 1] + 1 + gapLen);
        } else {
            return (eOffsets[index - 1] + 1);
        }
    }

    private int getStyleEndOffset(int index) {
        if (index >= gapIndex) {
            return (eOffsets[index] + gapLen);
        } else {
            return (eOffsets[index]);
        }

    }

    private void setStyleEndOffset(int index, int value) {
        if (index >= gapIndex) {
            eOffsets[index] = value - gapLen;
        } else {
            eOffsets[index] = value;
        }
    }

    private void clearGap() {
        gapIndex = -1;
        gapLen = 0;
    }

    private void reSetSize(int size) {
        // Grows with 100 spare slots; only the first count entries are copied.
        if (size > eOffsets.length) {
            int[] sTmp = new int[size + 100];
            System.arraycopy(eOffsets, 0, sTmp, 0, count);
            eOffsets = sTmp;
            CharacterStyle[] sTmpStyle = new CharacterStyle[size + 100];
            System.arraycopy(styles, 0, sTmpStyle, 0, count);
            styles = sTmpStyle;
        }
    }

    /**
     * Shifts entries [offset, count) by len, negative for left; uses the old count, so callers
     * update count afterwards.
     */
    private void moveData(int offset, int len) {
        if (offset < count) {
            System.arraycopy(eOffsets, offset, eOffsets, offset + len, count
                - offset);
            System.arraycopy(styles, offset, styles, offset + len, count
                - offset);
        }
    }

    /**
     * Entries crossing to after the gap lose gapLen, those crossing to before it gain it, then len
     * is added to the shift of everything from newGap. A newGap of count or more returns early
     * since no entry follows, leaving the old gap as is.
     */
    private void moveGap(int newGap, int len) {
        if (newGap < 0 || newGap >= count) {
            return;
        }
        if (gapIndex != -1) {
            if (newGap < gapIndex) {
                for (int i = newGap; i < gapIndex; i++) {
                    eOffsets[i] -= gapLen;
                }
                gapIndex = newGap;
                gapLen += len;
            } else {
                for (int i = gapIndex; i < newGap; i++) {
                    eOffsets[i] += gapLen;
                }
                gapIndex = newGap;
                gapLen += len;
            }
        } else {
            gapIndex = newGap;
            gapLen = len;
        }
    }

    public void getLineStyleInfo(int line, List styleBuffer) {
        if (buffer.getLineLength(line) <= 0) {
            return;
        }
        getStyleInfo(buffer.getLineStartOffset(line), buffer.getLineLength(line),
            styleBuffer);
    }

    /*
     * get the style info between the specified range
     */
    public void getStyleInfo(int stt, int len, List styleBuffer) {
        // Appends one entry per style overlapping the range, each with its end clipped to the
        // range; styleBuffer is not cleared. Ends 4,9,14 with (3, 5) give ends 4 and 7.
        if (len <= 0) {
            return;
        }
        int sPos = stt;
        int ePos = sPos + len - 1;
        //get the start index
        int i1 = binarySearch(0, count, sPos);
        i1 = i1 < 0 ? Math.abs(i1) - 1 : i1;
        if (i1 >= count) {
            return;
        }
        for (; i1 < count; i1++) {
            int end = getStyleEndOffset(i1);
            if (end > ePos) {
                styleBuffer.add(new LineStyleInfo(ePos, styles[i1]));
                break;
            } else {
                styleBuffer.add(new LineStyleInfo(end, styles[i1]));
            }
        }
    }

    /**
     * The arrays are used as given, not copied; the gap is reset, so eOffsets must hold real end
     * offsets.
     */
    final void setContents(int[] eOffsets, CharacterStyle[] styles, int count) {
        this.eOffsets = eOffsets;
        this.styles = styles;
        this.count = count;
        gapIndex = -1;
        gapLen = 0;
    }
    
    /**
     * null equals only null.
     */
    private boolean ObjEquals(CharacterStyle s1, CharacterStyle s2) {
        if (s1 == null) {
            if (s1 == s2) {
                return true;
            } else {
                return false;
            }
        } else {
            return s1.equals(s2);
        }
    }
}
