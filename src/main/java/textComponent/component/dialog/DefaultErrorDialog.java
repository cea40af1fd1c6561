/*
 * Builds and shows a Swing error dialog with the look-and-feel error icon beside a caption, a
 * read-only, word-wrapped, scrollable detail text, and a centred OK button. Callers create it,
 * call init, set the title, caption and detail text, then call showDialog. The Frame constructor
 * calls init itself, but the Dialog and no-argument constructors do not. While the dialog exists
 * it is registered with the global keyboard focus manager, so Enter or Escape pressed in any
 * window closes it. The overridden dispose removes that registration.
 */
package textComponent.component.dialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import textComponent.component.MultiLabel;
import textComponent.util.SafeUtil;

public class DefaultErrorDialog extends JDialog implements MessageDialog, KeyEventPostProcessor
{
    private JTextArea detailArea;
    private MultiLabel captionLabel;
    private JButton okBtn;
    
    public DefaultErrorDialog( Frame frame, boolean modal )
    {
        super( frame, modal );
        init();
    }
    
    /**
     * Unlike the Frame constructor, this does not call init, so init must run before setCaption,
     * setDetailMessage or showDialog, or the label and text area are still null.
     */
    public DefaultErrorDialog( Dialog dialog, boolean modal )
    {
        super( dialog, modal );
    }
    
    /**
     * Leaves the dialog without an owner and without components; main shows the required init call
     * that follows.
     */
    public DefaultErrorDialog()
    {}

    @Override
    public void init()
    {
        // Registering here makes every unconsumed key event in the application pass through
        // postProcessKeyEvent until dispose removes this dialog again.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor( this );
        JPanel content = new JPanel( new BorderLayout( 12, 12 ) );
        content.setBorder( new EmptyBorder( 12, 18, 12, 18 ) );
        setContentPane( content );
        Icon icon = UIManager.getIcon( "OptionPane.errorIcon" );
        captionLabel = new MultiLabel();
        Box iconBox = new Box( BoxLayout.X_AXIS );
        iconBox.add( new JLabel( icon ) );
        iconBox.add( Box.createHorizontalStrut( 10 ) );
        iconBox.add( captionLabel );
        content.add( "North", iconBox );
        
        detailArea = new JTextArea();
        detailArea.setWrapStyleWord( true );
        detailArea.setLineWrap( true );
        detailArea.setEditable( false );
        detailArea.setCaretPosition( 0 ); // always at the top.
        content.add( "Center", new JScrollPane( detailArea ) );
        // ok button
        Box buttons = new Box( BoxLayout.X_AXIS );
        buttons.add( Box.createGlue() );
        // The button text comes from the resource key "ok", the same key the Res bundles define.
        okBtn = new JButton( SafeUtil.res.getString( "ok" ) );
        okBtn.setPreferredSize( new Dimension( 80, 20 ) );
        okBtn.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                dispose();
            }
        } );
        okBtn.requestFocus( true );
        buttons.add( okBtn );
        buttons.add( Box.createGlue() );
        content.add( "South", buttons );
        // Gives the OK button focus once the window has actually opened, so the keyboard acts on
        // it from the start.
        addWindowListener( new WindowAdapter()
        {
            @Override
            public void windowOpened( WindowEvent e )
            {
                okBtn.requestFocus();
            };
        } );
        setSize( 400, 250 );
        setResizable( false );
        // Positioning uses the size set just above, so setSize must come first for the dialog to
        // be centred correctly.
        setLocationRelativeTo( getParent() );
        // Closing from the title bar also disposes, which runs the overridden dispose and so
        // unregisters the key post-processor.
        setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
    }

    @Override
    public void showDialog()
    {
        // For a modal dialog this call blocks until the dialog is disposed.
        setVisible( true );
    }
    
    @Override
    public boolean postProcessKeyEvent( KeyEvent e )
    {
        // An event that a component has already consumed is left alone; returning true stops any
        // later post-processors from acting on it.
        if ( e.isConsumed())
        {
            return true;
        }
        // Only KEY_PRESSED is matched, so one keystroke closes the dialog once rather than also
        // reacting to its typed and released events.
        if ( e.getID() == KeyEvent.KEY_PRESSED 
            && ( e.getKeyCode() == KeyEvent.VK_ENTER
            || e.getKeyCode() == KeyEvent.VK_ESCAPE))
        {
            // doClick runs the OK button's listener, which disposes the dialog, as if the user had
            // pressed the button.
            okBtn.doClick();
            dispose();
            return true;
        }
        return false;
    }
    
    @Override
    public void dispose()
    {
        // Removes the global key hook first, so a closed dialog no longer reacts to Enter or
        // Escape pressed elsewhere.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventPostProcessor( this );
        super.dispose();
    }

    @Override
    public void setCaption( String caption )
    {
        // Needs init to have created the label beforehand.
        captionLabel.setText( caption );
    }

    @Override
    public void setDetailMessage( String message )
    {
        detailArea.setText( message );
    }
    
    /**
     * Demo entry point that shows the full call order with texts taken from the resource keys.
     */
    public static void main( String[] args )
    {
        MessageDialog dlg = new DefaultErrorDialog();
        dlg.init();
        dlg.setTitle( SafeUtil.res.getString( "title" ) );
        dlg.setCaption( SafeUtil.res.getString( "caption" ) );
        dlg.setDetailMessage( SafeUtil.res.getString( "detailMsg" ) );
        dlg.showDialog();
    }

}
