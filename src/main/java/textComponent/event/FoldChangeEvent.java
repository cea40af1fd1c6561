/*
 * Immutable event holding its source, a type code and start and end values; the constructor sets
 * every field and no setters exist.
 */
package textComponent.event;

public class FoldChangeEvent {

    /**
     * Type codes passed to the constructor and returned by getType.
     */
    public static final byte COLLAPSE = 0;
    public static final byte EXPAND = 1;

    private byte type;
    private int start;
    private int end;

    private Object source;

    public FoldChangeEvent(Object source, byte type, int start, int end) {
        this.source = source;
        this.type = type;
        this.start = start;
        this.end = end;
    }

    public int getEnd() {
        return end;
    }

    public Object getSource() {
        return source;
    }

    public int getStart() {
        return start;
    }

    public byte getType() {
        return type;
    }
}
