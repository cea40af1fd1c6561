package textComponent.event;

import java.util.EventListener;

/**
 * Gets one event for each enter, exit or activation of a link.
 */
public interface HyperlinkListener extends EventListener {

    /**
     * hyperlink action
     * @param e hyperlink event object
     */
    public void hyperlinkUpdate(HyperlinkEvent e);
    
}
