/*
 * Base Swing form for importing one module's accounts through a server-side util named by
 * utilClass. Subclasses supply the title, the module name to look up, the help text, the JSON key
 * for the type code and the util class. jbInit fills the module list from ModuleService and lays
 * out the form. doUtil checks the input, builds a two-key JSON config and sends it with the file
 * content to the loader service, showing the returned text.
 */
package ru.seltevo.bgbilling.kernel.contract.loader.client.utils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.json.JSONObject;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.loader.client.UtilPanel;
import ru.seltevo.bgbilling.kernel.module.common.service.ModuleService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.model.IdTitle;

/**
 * Imports the accounts of a module from a file with a server util: a line a contract in the given
 * format; the module and the type of the accounts are chosen in the form.
 */
public abstract class ImportAccountPanel
    extends UtilPanel
{
    private final String title;
    private final String moduleName;
    private final String format;
    private final String typeKey;
    private final String utilClass;

    /**
     * doUtil sends whatever this holds as the util's input. It is handed to getFilePanel in jbInit
     * and is never set in this class.
     */
    private final AtomicReference<String> data = new AtomicReference<>();

    private final BGUComboBox<IdTitle> modules = new BGUComboBox<>();

    private final JTextField typeId = new JTextField( 6 );

    protected ImportAccountPanel( String title, String moduleName, String format, String typeKey, String utilClass )
    {
        this.title = title;
        this.moduleName = moduleName;
        this.format = format;
        this.typeKey = typeKey;
        this.utilClass = utilClass;
    }

    @Override
    protected void jbInit()
        throws Exception
    {
        List<IdTitle> moduleItems = new ArrayList<>();
        // The placeholder has id 0, which the id <= 0 check in doUtil rejects, so an import cannot
        // run without a real module.
        moduleItems.add( new IdTitle( 0, "--- не выбран ---" ) );
        // Only modules matching moduleName are offered. When none match, the list holds just the
        // placeholder.
        moduleItems.addAll( getContext().getWebService( ModuleService.class, 0 ).moduleByNameList( moduleName ).stream()
            .map( IdTitle::toIdTitle ).toList() );
        modules.setData( moduleItems );

        JPanel form = new JPanel( new GridBagLayout() );
        form.add( new JLabel( "Модуль" ), new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 2, 5, 2, 5 ), 0, 0 ) );
        form.add( modules, new GridBagConstraints( 1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 2, 0, 2, 5 ), 0, 0 ) );
        form.add( new JLabel( "Код типа" ), new GridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 2, 5, 2, 5 ), 0, 0 ) );
        form.add( typeId, new GridBagConstraints( 1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 2, 0, 2, 5 ), 0, 0 ) );
        form.add( getFilePanel( data ), new GridBagConstraints( 0, 2, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 5, 0, 0, 0 ), 0, 0 ) );
        form.add( getInfoPanel( new JTextArea( format ) ), new GridBagConstraints( 0, 3, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 0, 0, 0 ), 0, 0 ) );

        JPanel columns = new JPanel( new GridLayout( 1, 2, 10, 0 ) );
        columns.add( form );
        columns.add( getImportResultPanel() );

        setLayout( new GridBagLayout() );
        add( new PanelTitleLabel( title ), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 2, 5 ), 0, 0 ) );
        add( columns, new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 15, 5, 2, 5 ), 0, 0 ) );
        add( getButtonPanel(), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
    }

    @Override
    protected void doUtil()
    {
        IdTitle module = modules.getSelectedItem();
        // A module with a positive id, a positive type code and non-blank file data are all
        // required. The type text is parsed again below with the same trim, so both reads agree.
        if( module == null || module.getId() <= 0 || Utils.parseInt( typeId.getText().trim() ) <= 0 )
        {
            ClientUtils.showErrorMessageDialog( "Выберите модуль и укажите код типа" );
            return;
        }
        if( Utils.isBlankString( data.get() ) )
        {
            ClientUtils.showErrorMessageDialog( "Укажите файл с данными" );
            return;
        }
        JSONObject config = new JSONObject();
        // Example for the inet subclass with module 3 and type code 7:
        // {"moduleId":3,"inetServTypeId":7}, with the key coming from typeKey.
        config.put( "moduleId", module.getId() );
        config.put( typeKey, Utils.parseInt( typeId.getText().trim() ) );
        try
        {
            // The util's returned text replaces the result area. When an exception is thrown, the
            // dialog is shown and the area keeps its old text.
            importResult.setText( getLoaderService().doUtil( utilClass, data.get(), config.toString() ) );
        }
        catch( Exception e )
        {
            ClientUtils.showErrorMessageDialog( e );
        }
    }

    @Override
    protected void doClearForm()
    {
        // Only the type code and the result are cleared. The chosen module and the loaded file
        // data stay.
        typeId.setText( "" );
        importResult.setText( "" );
    }
}
