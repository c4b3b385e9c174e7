package ru.seltevo.bgbilling.kernel.bgsecure.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.MenuItem;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.UserService;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.list.BGUList;

/**
 * Choice of the client menu (of UserService.userMenuList, the default one included) a role gets.
 */
public class MenuPanel
    extends JPanel
{
    private final ClientContext context;
    private BGUList<MenuItem> list = new BGUList<>();

    public MenuPanel( ClientContext context )
    {
        super( new GridBagLayout() );
        this.context = context;
        list.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        add( BGSwingUtilites.wrapScrollPane( list, 200, 200 ), new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    }

    public void setData()
    {
        try
        {
            // On failure, the list keeps its old items and the error is shown.
            list.setData( context.getPort( UserService.class ).userMenuList( true ) );
        }
        catch( BGException ex )
        {
            ClientUtils.showErrorMessageDialog( ex );
        }
    }

    /**
     * Selects the menu of this id; none is selected when there is no such menu.
     */
    public void setSelected( int id )
    {
        // Clearing first makes an unknown id leave nothing selected, rather than the previous
        // menu.
        list.clearSelection();
        list.setSelectedId( id, true );
    }

    /**
     * The id of the chosen menu, 0 when none is chosen.
     */
    public int getSelectedId()
    {
        return list.optSelectedValue().map( MenuItem::getId ).orElse( 0 );
    }
}
