/*
 * Lists the contract's cards in a JList and exports the selected card to a file. setData replaces
 * the list with the cards that ContractCardService returns for the contract. The export button
 * asks the same service for the card's file, opens a save dialog with the server's file name
 * filled in, and writes the file's base64 data, decoded, to the chosen path.
 */
package ru.seltevo.bgbilling.kernel.contract.base.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JScrollPane;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.dto.FileDto;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractCard;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractCardService;

/**
 * The cards of the contract (the contractcard.N settings the contract's groups allow); the card
 * chosen is made on the server as PDF and saved to a file.
 */
public class ContractPanel_Card2
    extends ContractPanel
{
    private final DefaultListModel<ContractCard> cards = new DefaultListModel<>();

    private final JList<ContractCard> list = new JList<>( cards );

    public ContractPanel_Card2( ContractEditor editor, ContractPanel_Card parent )
    {
        init( editor );

        // The list shows only each card's title, drawn through a fresh default renderer for every
        // cell.
        list.setCellRenderer( ( l, card, index, selected, focus ) -> new javax.swing.DefaultListCellRenderer()
            .getListCellRendererComponent( l, card.getTitle(), index, selected, focus ) );

        JButton export = new JButton( "Сохранить в PDF" );
        export.addActionListener( e -> export() );

        setLayout( new GridBagLayout() );
        add( new JScrollPane( list ), new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
        add( export, new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
    }

    @Override
    public void setData()
    {
        try
        {
            // Clearing first keeps a reload from duplicating cards; if the service call then
            // fails, the list stays empty.
            cards.clear();
            getContext().getWebService( ContractCardService.class, 0 ).contractCardList( getContractId() ).forEach( cards::addElement );
        }
        catch( Exception e )
        {
            ClientUtils.showErrorMessageDialog( e );
        }
    }

    private void export()
    {
        ContractCard card = list.getSelectedValue();
        // Without a selection, a message is shown and no request is sent.
        if( card == null )
        {
            ClientUtils.showErrorMessageDialog( "Выберите карточку" );
            return;
        }
        try
        {
            // The file is fetched before the save dialog opens, so it is built on the server even
            // when the user then cancels.
            FileDto file = getContext().getWebService( ContractCardService.class, 0 ).contractCardExport( getContractId(), card.getId() );
            JFileChooser chooser = new JFileChooser();
            chooser.setSelectedFile( new File( file.getFileName() ) );
            if( chooser.showSaveDialog( this ) == JFileChooser.APPROVE_OPTION )
            {
                // Files.write with no options creates the file or truncates an existing one.
                // Invalid base64 raises IllegalArgumentException, which the catch below reports.
                Files.write( chooser.getSelectedFile().toPath(), Base64.getDecoder().decode( file.getData() ) );
            }
        }
        catch( Exception e )
        {
            ClientUtils.showErrorMessageDialog( e );
        }
    }
}
