/*
 * Swing form for importing the values of one contract parameter through the server util
 * LoaderImportContractParameterUtil. jbInit builds a parameter chooser limited to text, boolean
 * and date types, the file panel and the help text. doUtil needs a chosen parameter and file data.
 * It finds the parameter's type, maps it to the import's own code and sends the parameter id and
 * that code as JSON with the file content. The util's reply fills the result area.
 */
package ru.seltevo.bgbilling.kernel.contract.loader.client.utils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.json.JSONObject;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.contract.loader.client.UtilPanel;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

/**
 * Imports the values of a text, flag or date contract parameter: lines "CONTRACT_TITLE<TAB>VALUE".
 */
public class ImportContractParameter
    extends UtilPanel
{
    public static final String TITLE = "Импорт параметров договора";
    public static final String CARD_NAME = "importContractParameter";

    /**
     * Filled only through the panel from getFilePanel; doUtil rejects a blank value.
     */
    private final AtomicReference<String> data = new AtomicReference<>();

    /**
     * Set only in jbInit. doUtil and doClearForm use it without a null check, so they need jbInit
     * to have run first.
     */
    private PanelContractParameter parameter;

    @Override
    protected void jbInit()
        throws Exception
    {
        // The second argument limits the chooser to the TEXT, BOOLEAN and DATE codes, which are
        // the three types that the code mapping in doUtil distinguishes.
        parameter = getContractParameterPanel( null,
                                               new int[] { EntitySpecAttrType.TEXT.getCode(), EntitySpecAttrType.BOOLEAN.getCode(), EntitySpecAttrType.DATE.getCode() } );

        JPanel left = new JPanel( new GridBagLayout() );
        left.add( parameter, new GridBagConstraints( 0, 0, 1, 1, 1, 0.5, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        left.add( getFilePanel( data ), new GridBagConstraints( 0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 5, 0, 0, 0 ), 0, 0 ) );
        left.add( getInfoPanel( new JTextArea( "НОМЕР_ДОГОВОРА<TAB>ЗНАЧЕНИЕ; флаг - 0 или 1, дата - дд.мм.гггг" ) ),
                  new GridBagConstraints( 0, 2, 1, 1, 1, 0.5, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 0, 0, 0 ), 0, 0 ) );

        JPanel columns = new JPanel( new GridLayout( 1, 2, 10, 0 ) );
        columns.add( left );
        columns.add( getImportResultPanel() );

        setLayout( new GridBagLayout() );
        add( new PanelTitleLabel( TITLE ), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 2, 5 ), 0, 0 ) );
        add( columns, new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 15, 5, 2, 5 ), 0, 0 ) );
        add( getButtonPanel(), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
    }

    @Override
    protected void doUtil()
    {
        // The chooser's selection gives only an id and title, so the type has to be looked up
        // separately below.
        IdTitle selected = parameter.getList().getSelectedValue();
        if( selected == null )
        {
            ClientUtils.showErrorMessageDialog( "Выберите параметр" );
            return;
        }
        if( Utils.isBlankString( data.get() ) )
        {
            ClientUtils.showErrorMessageDialog( "Укажите файл с данными" );
            return;
        }
        // The type is found by matching the chosen id in getContractParameterList. When nothing
        // matches, 0 is used, and the mapping below turns it into the text code 1, the same as for
        // TEXT.
        int type = getContractParameterList( new int[0] ).stream().filter( attr -> attr.getId() == selected.getId() )
            .map( ContractParameterGroupAttr::getType ).findFirst().orElse( 0 );

        JSONObject config = new JSONObject();
        // Example: a date parameter with id 12 is sent as {"parameterId":12,"parameterType":5}.
        config.put( "parameterId", selected.getId() );
        // the import's own codes: 1 - text, 3 - flag, 5 - date
        config.put( "parameterType", type == EntitySpecAttrType.BOOLEAN.getCode() ? 3 : type == EntitySpecAttrType.DATE.getCode() ? 5 : 1 );
        try
        {
            importResult.setText( getLoaderService().doUtil( "ru.seltevo.bgbilling.kernel.contract.loader.server.utils.LoaderImportContractParameterUtil",
                                                             data.get(), config.toString() ) );
        }
        catch( Exception e )
        {
            // When the call fails, the dialog is shown and the result area keeps its previous
            // text.
            ClientUtils.showErrorMessageDialog( e );
        }
    }

    @Override
    protected void doClearForm()
    {
        // Only the parameter choice and the result are cleared. The file data loaded earlier is
        // kept for the next run.
        parameter.getList().clearSelection();
        importResult.setText( "" );
    }
}
