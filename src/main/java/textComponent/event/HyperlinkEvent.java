package textComponent.event;

/**
 * <code>HyperlinkEvent<code> is the URL event.
 */
public class HyperlinkEvent {

    /** when mouse entered area of url.*/
    public static final byte ENTERED = 0;
    /** when mouse exited area of url.*/
    public static final byte EXITED = 1;
    /** when mouse clicked area of url.*/
    public static final byte ACTIVATED = 2;
    private Object source;
    /**
     * One of ENTERED, EXITED or ACTIVATED. It is not validated.
     */
    private byte eventType;
    private String url;
    
    /**
     * <code>HyperlinkEvent<code> constructor.
     * @param source event source
     * @param eventType event type
     * @param url clicked url
     */
    public HyperlinkEvent(Object source, byte eventType, String url) {
        // All arguments are stored as given, null included.
        this.source = source;
        this.eventType = eventType;
        this.url = url;
    }
    /**
     * get event type
     * @return eventType
     */
    public byte getEventType() {
        return eventType;
    }
    /**
     * get event url
     * @return url
     */
    public String getUrl() {
        return url;
    }
    /**
     * get event source.
     * @return source
     */
    public Object getSource() {
        return source;
    }
}
