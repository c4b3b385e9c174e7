/*
 * Modal dialog that creates a contract. The constructor builds the form and loads the patterns
 * and, in mode 2, the parameters of contract cid. OK runs create, which checks the input, builds a
 * ContractCreateData, calls contractCreate and hides the dialog only when that succeeds. Cancel
 * just hides it. A caller shows the dialog, which blocks because it is modal, and reads getId()
 * afterwards. Any mode other than 2 is handled as a new contract.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.client;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractCreateData;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.bgbilling.kernel.contract.pattern.common.dto.ContractPatternInfo;
import ru.seltevo.bgbilling.kernel.contract.pattern.common.service.ContractPatternService;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitleValue;

/**
 * Creates a contract from a pattern. Mode 1 - a new contract; mode 2 - a sub-contract of the
 * contract cid, with its balance dependent or not on it and the parameters of it marked copied.
 * The title may be left empty for the pattern to make it. getId() is the contract created, 0 when
 * none was.
 */
public class PatternSelectedDialog
    extends JDialog
{
    private final int mode;

    private final int cid;

    /**
     * Set only when contractCreate returns, so it stays 0 after cancel or failure.
     */
    private int id;

    private final JList<ContractPatternInfo> patterns = new JList<>();

    private final JTextField title = new JTextField( 20 );

    /**
     * Prefilled with today via TimeUtils.formatDate; create reads it back only as dd.MM.yyyy.
     */
    private final JTextField dateFrom = new JTextField( TimeUtils.formatDate( new Date() ), 10 );

    /**
     * The selected index, 0 for dependent or 1 for independent, is sent as contractSubMode.
     */
    private final JComboBox<String> subMode = new JComboBox<>( new String[] { "Зависимый баланс", "Независимый баланс" } );

    /**
     * Only the check box in column 0 can be edited; the value is shown for reference, and the
     * hidden column 3 holds the parameter id create collects.
     */
    private final DefaultTableModel parameters = new DefaultTableModel( new Object[] { "", "Параметр", "Значение", "id" }, 0 )
    {
        @Override
        public Class<?> getColumnClass( int column )
        {
            return column == 0 ? Boolean.class : String.class;
        }

        @Override
        public boolean isCellEditable( int row, int column )
        {
            return column == 0;
        }
    };

    private final ClientContext context = ClientContext.getKernelContext();

    public PatternSelectedDialog( int mode, int cid )
    {
        // Modal with JOptionPane's root frame as owner, so setVisible(true) blocks the caller
        // until the dialog is hidden.
        super( JOptionPane.getRootFrame(), mode == 2 ? "Новый субдоговор" : "Новый договор", true );
        this.mode = mode;
        this.cid = cid;

        patterns.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        // Shows each pattern by its title alone, through a new DefaultListCellRenderer on each
        // call.
        patterns.setCellRenderer( ( list, pattern, index, selected, focus ) -> new javax.swing.DefaultListCellRenderer()
            .getListCellRendererComponent( list, pattern.getTitle(), index, selected, focus ) );

        JPanel form = new JPanel( new GridBagLayout() );
        // y is the grid row: a label and its field share a row, and y moves on after the field.
        int y = 0;
        form.add( new JLabel( "Шаблон" ), new GridBagConstraints( 0, y++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
        form.add( new JScrollPane( patterns ), new GridBagConstraints( 0, y++, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 2, 5, 5, 5 ), 0, 0 ) );
        form.add( new JLabel( "Номер (пусто - по шаблону)" ), new GridBagConstraints( 0, y, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 2, 5, 2, 5 ), 0, 0 ) );
        form.add( title, new GridBagConstraints( 1, y++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 2, 5, 2, 5 ), 0, 0 ) );
        form.add( new JLabel( "Дата начала" ), new GridBagConstraints( 0, y, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 2, 5, 2, 5 ), 0, 0 ) );
        form.add( dateFrom, new GridBagConstraints( 1, y++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 2, 5, 2, 5 ), 0, 0 ) );
        // The sub-contract fields exist in every mode but are shown only in mode 2, and create
        // reads them only then.
        if( mode == 2 )
        {
            form.add( subMode, new GridBagConstraints( 0, y++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 2, 5, 2, 5 ), 0, 0 ) );
            form.add( new JLabel( "Скопировать параметры супердоговора" ), new GridBagConstraints( 0, y++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
            JTable table = new JTable( parameters );
            table.removeColumn( table.getColumnModel().getColumn( 3 ) );
            table.getColumnModel().getColumn( 0 ).setMaxWidth( 30 );
            form.add( new JScrollPane( table ), new GridBagConstraints( 0, y++, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 2, 5, 5, 5 ), 0, 0 ) );
        }

        JButton ok = new JButton( "OK" );
        ok.addActionListener( e -> create() );
        JButton cancel = new JButton( "Отмена" );
        cancel.addActionListener( e -> setVisible( false ) );
        JPanel buttons = new JPanel();
        buttons.add( ok );
        buttons.add( cancel );

        getContentPane().add( form, BorderLayout.CENTER );
        getContentPane().add( buttons, BorderLayout.SOUTH );

        try
        {
            patterns.setListData( context.getWebService( ContractPatternService.class, 0 ).contractPatternlist( null ).toArray( new ContractPatternInfo[0] ) );
            // JList ignores an index beyond the list, so an empty list leaves nothing selected and
            // create then asks for a pattern.
            patterns.setSelectedIndex( 0 );
            if( mode == 2 )
            {
                // Sits in the same try as the pattern load, so if patterns fail to load the
                // parameters are not loaded either.
                for( IdTitleValue parameter : context.getWebService( ContractService.class, 0 ).contractParameterList( cid ) )
                {
                    parameters.addRow( new Object[] { Boolean.FALSE, parameter.getTitle(), parameter.getValue(), parameter.getId() } );
                }
            }
        }
        catch( Exception e )
        {
            ClientUtils.showErrorMessageDialog( e );
        }

        // Made taller in mode 2 to fit the parameter table.
        setSize( 500, mode == 2 ? 600 : 400 );
        setLocationRelativeTo( getOwner() );
    }

    private void create()
    {
        ContractPatternInfo pattern = patterns.getSelectedValue();
        Date date = TimeUtils.parseDate( dateFrom.getText().trim(), "dd.MM.yyyy" );
        if( pattern == null )
        {
            ClientUtils.showErrorMessageDialog( "Выберите шаблон" );
            return;
        }
        // A date that parses to null, such as an empty field, is refused and the dialog stays
        // open.
        if( date == null )
        {
            ClientUtils.showErrorMessageDialog( "Неверная дата начала" );
            return;
        }

        ContractCreateData data = ContractCreateData.builder()
            .setPatternId( pattern.getId() )
            .setTitle( Utils.notBlankString( title.getText() ) ? title.getText().trim() : null )
            .setDateFrom( date )
            .build();
        if( mode == 2 )
        {
            data.setContractSuperId( cid );
            data.setContractSubMode( subMode.getSelectedIndex() );
            // Ids of checked rows in table order; with nothing checked an empty list is sent.
            List<Integer> copy = new ArrayList<>();
            for( int row = 0; row < parameters.getRowCount(); row++ )
            {
                if( Boolean.TRUE.equals( parameters.getValueAt( row, 0 ) ) )
                {
                    copy.add( (Integer)parameters.getValueAt( row, 3 ) );
                }
            }
            data.setCopyParameterIds( copy );
        }

        try
        {
            // On failure the dialog stays open with what was entered so OK can be pressed again,
            // and id keeps its old value.
            id = context.getWebService( ContractService.class, 0 ).contractCreate( data );
            setVisible( false );
        }
        catch( Exception e )
        {
            ClientUtils.showErrorMessageDialog( e );
        }
    }

    public int getId()
    {
        return id;
    }
}
