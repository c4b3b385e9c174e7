/*
 * Shows the contract card as read-only HTML. On each setData call, it requests the ContractCard
 * action of the contract module with ct=html and puts the whole response, decoded as UTF-8, into
 * the editor pane.
 */
package ru.seltevo.bgbilling.kernel.contract.base.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;

/**
 * The full card of the contract: the old action ContractCard made into HTML on the server (its
 * stylesheet contract.xsl).
 */
public class ContractPanel_Card1
    extends ContractPanel
{
    private final JEditorPane view = new JEditorPane( "text/html", "" );

    public ContractPanel_Card1( ContractEditor editor, ContractPanel_Card parent )
    {
        init( editor );
        view.setEditable( false );
        setLayout( new GridBagLayout() );
        add( new JScrollPane( view ), new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
    }

    @Override
    public void setData()
    {
        Request request = new Request().setModule( "contract" ).setAction( "ContractCard" ).setContractId( getContractId() );
        // Asks for the HTML form of the card, which the text/html editor pane can display.
        request.setAttribute( "ct", "html" );
        try( InputStream in = getContext().getInputStream( request ) )
        {
            // The stream is read to the end before decoding, so a multi-byte UTF-8 character is
            // never split.
            view.setText( new String( in.readAllBytes(), StandardCharsets.UTF_8 ) );
            // Moves the caret to the start so the scroll pane shows the top of the card rather
            // than its end.
            view.setCaretPosition( 0 );
        }
        catch( Exception e )
        {
            // On failure the pane keeps the text of the previous load.
            ClientUtils.showErrorMessageDialog( e );
        }
    }
}
