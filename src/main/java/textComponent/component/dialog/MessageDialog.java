/*
 * Contract for a message dialog: call init first, then set the texts, then call showDialog.
 */
package textComponent.component.dialog;

public interface MessageDialog
{
    void init();

    void setTitle( String title );
    
    void setCaption( String caption );

    void setDetailMessage( String message );

    void showDialog();
}
