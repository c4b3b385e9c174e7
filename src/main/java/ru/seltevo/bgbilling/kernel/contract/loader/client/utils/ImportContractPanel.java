/*
 * Swing form for importing contracts through the server util LoaderImportContractUtil. jbInit
 * lists the contract patterns from the loader service and lays out the form rows. doUtil checks
 * that file data and a separator exist, then packs the form into a JSON config for the util and
 * shows the text it returns. The file content comes through the data reference shared with the
 * file panel.
 */
package ru.seltevo.bgbilling.kernel.contract.loader.client.utils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.loader.client.UtilPanel;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;

/**
 * Imports contracts from a CSV file with a header line: a contract is made from the pattern chosen
 * (or the pattern of the column contractPatternId) for each line, its title and date taken from
 * the columns named.
 */
public class ImportContractPanel
    extends UtilPanel
{
    public static final String TITLE = "Импорт договоров";
    public static final String CARD_NAME = "importContract";

    /**
     * Filled only through the panel from getFilePanel; doUtil treats a blank value as no file.
     */
    private final AtomicReference<String> data = new AtomicReference<>();

    private final JComboBox<IdTitle> pattern = new JComboBox<>();

    /**
     * The default separator is a comma. The value is sent exactly as typed, not trimmed.
     */
    private final JTextField separator = new JTextField( ",", 3 );

    private final JTextField titleField = new JTextField( "title", 15 );

    private final JTextField dateField = new JTextField( "date", 15 );

    private final JTextField datePattern = new JTextField( "dd.MM.yyyy", 15 );

    /**
     * Sent as contractClear.value. It is reset by doClearForm, unlike the other fields.
     */
    private final JCheckBox clear = new JCheckBox( "Удалить договоры загруженные ранее" );

    @Override
    protected void jbInit()
        throws Exception
    {
        List<IdTitle> patterns = new ArrayList<>();
        // Id 0 is the choice that makes the util read the pattern from each line's
        // contractPatternId column, because doUtil sends fieldContractPatternId true for it.
        patterns.add( new IdTitle( 0, "--- из столбца contractPatternId ---" ) );
        patterns.addAll( getLoaderService().getContractPatternList() );
        patterns.forEach( pattern::addItem );

        JPanel form = new JPanel( new GridBagLayout() );
        int y = 0;
        y = addRow( form, y, "Шаблон договора", pattern );
        y = addRow( form, y, "Разделитель полей", separator );
        y = addRow( form, y, "Столбец номера договора", titleField );
        y = addRow( form, y, "Столбец даты договора", dateField );
        y = addRow( form, y, "Формат даты", datePattern );
        // The post-increments put the check box on row 5 and the file panel on row 6. The info
        // panel on row 7 is the only row with vertical weight, so it takes the spare height.
        form.add( clear, new GridBagConstraints( 0, y++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 2, 5, 2, 5 ), 0, 0 ) );
        form.add( getFilePanel( data ), new GridBagConstraints( 0, y++, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 5, 0, 0, 0 ), 0, 0 ) );
        form.add( getInfoPanel( new JTextArea( "Первая строка - названия столбцов, далее по строке на договор" ) ),
                  new GridBagConstraints( 0, y, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 0, 0, 0 ), 0, 0 ) );

        JPanel columns = new JPanel( new GridLayout( 1, 2, 10, 0 ) );
        columns.add( form );
        columns.add( getImportResultPanel() );

        setLayout( new GridBagLayout() );
        add( new PanelTitleLabel( TITLE ), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 2, 5 ), 0, 0 ) );
        add( columns, new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 15, 5, 2, 5 ), 0, 0 ) );
        add( getButtonPanel(), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
    }

    /**
     * Adds a label in column 0 and the component in column 1 at row y, and returns y + 1 as the
     * next free row.
     */
    private static int addRow( JPanel panel, int y, String title, java.awt.Component component )
    {
        panel.add( new JLabel( title ), new GridBagConstraints( 0, y, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 2, 5, 2, 5 ), 0, 0 ) );
        panel.add( component, new GridBagConstraints( 1, y, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 2, 0, 2, 5 ), 0, 0 ) );
        return y + 1;
    }

    @Override
    protected void doUtil()
    {
        if( Utils.isBlankString( data.get() ) )
        {
            ClientUtils.showErrorMessageDialog( "Укажите файл с данными" );
            return;
        }
        // The check is for emptiness only, without trimming, so a single space or tab is accepted
        // as the separator.
        if( separator.getText().isEmpty() )
        {
            ClientUtils.showErrorMessageDialog( "Укажите разделитель полей" );
            return;
        }
        // The combo always holds the placeholder, but a null selection is still handled below and
        // treated the same as id 0.
        IdTitle selected = (IdTitle)pattern.getSelectedItem();

        JSONObject config = new JSONObject();
        // Example: pattern 4 gives {"contractPatternId":4,"fieldContractPatternId":false}, while
        // the placeholder or no selection gives 0 and true.
        config.put( "contractPattern", new JSONObject().put( "contractPatternId", selected == null ? 0 : selected.getId() )
            .put( "fieldContractPatternId", selected == null || selected.getId() == 0 ) );
        config.put( "fieldSeparator", separator.getText() );
        // Column names are trimmed before being sent, so surrounding spaces typed in the fields do
        // not affect the lookup.
        config.put( "contractTitle", new JSONObject().put( "field", titleField.getText().trim() ) );
        config.put( "contractDate", new JSONObject().put( "field", dateField.getText().trim() ).put( "fieldPattern", datePattern.getText().trim() ) );
        config.put( "contractClear", new JSONObject().put( "value", clear.isSelected() ) );
        // Always an empty array, because this form offers no parameter columns.
        config.put( "contractParams", new JSONArray() );
        try
        {
            importResult.setText( getLoaderService().doUtil( "ru.seltevo.bgbilling.kernel.contract.loader.server.utils.LoaderImportContractUtil",
                                                             data.get(), config.toString() ) );
        }
        catch( Exception e )
        {
            // Any failure of the call is shown in a dialog, and the result area keeps its previous
            // text.
            ClientUtils.showErrorMessageDialog( e );
        }
    }

    @Override
    protected void doClearForm()
    {
        // The pattern, separator, column names, date format and file data keep their values.
        clear.setSelected( false );
        importResult.setText( "" );
    }
}
