/*
 * Default resource bundle holding the four keys that DefaultErrorDialog reads: "title", "caption",
 * "detailMsg" and "ok". The detail message is one string split into lines by the platform line
 * separator: an explanation, a blank line, a heading, and three numbered suggestions. The wrapping
 * text area shows it as separate paragraphs.
 */
package textComponent.component.dialog;

import java.util.ListResourceBundle;

public class Res extends ListResourceBundle
{
    /**
     * Field initializers run at construction, so the separator is already set when getContents
     * builds the message.
     */
    private String strSeparator = System.getProperty( "line.separator" );
    @Override
    protected Object[][] getContents()
    {
        // ListResourceBundle calls this on the first key lookup and caches the returned pairs, so
        // the StringBuilder chain runs once per bundle instance.
        return new String[][] { { "title", "Error" },
            { "caption", "Memory insufficient. The operation failed." },
            {
                "detailMsg",
                new StringBuilder(
                    "The memory of this process is not sufficient for the operation. Therefore, "
                        + "the operation is cancelled." ).append( strSeparator )
                        .append( strSeparator )
                        .append(
                            "Suggestions:" ).append( strSeparator )
                        .append(
                            "1. The operations such as copy, cut, paste, and undo are applicable "
                                + "to small data volume that is smaller than 2 MB and you are "
                                + "not advised to repeat these operations." )
                        .append( strSeparator )
                        .append(
                            "2. For the large data volume, you are advised to open it "
                                + "in a file." ).append( strSeparator )
                        .append( "3. Restart the client." ).toString() },
            {
                "ok",
                "OK"
            } };
    }
}
