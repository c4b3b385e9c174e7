/*
 * Shows the contract's current autopayment mode: a read-only mode field, the activation time, a
 * table of mode parameters, a button to switch the mode off, and a manual payment form that is
 * shown only in AUTO mode. jbInit places four columns side by side: the mode fields, the parameter
 * table with the off button, the manual payment panel, and a glue filler. The refresh action built
 * in initActions asks ContractAutopaymentMethods for the current mode and copies it into the
 * fields, button state, panel visibility and table model. Parameters travel as "key=value"
 * strings, and the inner table model splits them back into a name column and a value column.
 */
package ru.seltevo.bgbilling.kernel.contract.autopayment.client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.Autopayment;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.AutopaymentMode;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.AutopaymentModeParameter;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.PeriodWithTime;

/**
 * Панель "Текущий режим" для управления автоплатежами
 *
 */
public class ContractAutopaymentCurrentModePanel
    extends BGUPanel
{
    /** основные методы для автоплатежей */
    private ContractAutopaymentMethods contractAutopaymentMethods = null;
    /** панель для ручного автоплатежа */
    private JPanel manualAutopaymentPanel = null;
    /** кнопка выключения автоплатежа */
    private BGButton offButton = new BGButton( "выключить" );
    /** поля, в которых выводится информация о дате активации режима и режиме соответственно */
    private ModeTextField activeTextFild = new ModeTextField();
    private ModeTextField modeTextFild = new ModeTextField();
    /** модель для таблицы, в которой выводится список параметров текущего режима */
    private ModeParameterTableModel modeParameterTableModel = new ModeParameterTableModel();
    /** таблица, в которой выводится список параметров текущего режима */
    private BGUTable modeParameterTable = new BGUTable( modeParameterTableModel );

    /**
     * Only stores the methods object; components are laid out later in jbInit.
     */
    public ContractAutopaymentCurrentModePanel( ContractAutopaymentMethods contractAutopaymentMethods )
    {
        this.contractAutopaymentMethods = contractAutopaymentMethods;
    }

    @Override
    protected void jbInit()
        throws Exception
    {
        // Placeholder texts stay on screen until a refresh brings a mode or an activation date.
        modeTextFild.setText( "НЕУСТАНОВЛЕН" );
        activeTextFild.setText( "не активирован" );

        setLayout( new GridBagLayout() );

        setBorder( new BGTitleBorder( "Текущий режим" ) );

        add( getModePanel(), new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );

        add( getModeParameterPanel(), new GridBagConstraints( 1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST,
            GridBagConstraints.VERTICAL, new Insets( 0, 5, 5, 5 ), 0, 0 ) );

        add( getManualAutopaymentPanel(), new GridBagConstraints( 2, 0, 1, 1, 0.0, 1.0,
            GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets( 0, 5, 5, 5 ), 0, 0 ) );

        // The glue is the only component with horizontal weight (1.0 against 0.0 for the others),
        // so it takes all spare width and keeps the three real columns packed to the left.
        add( Box.createGlue(), new GridBagConstraints( 3, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
            GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
    }

    /** Собирает панель, в которой выводится информация о режиме автоплатежа и дате его активации */
    private JPanel getModePanel()
    {
        JPanel panel = new JPanel( new GridBagLayout() );

        panel.add( new JLabel( "Режим:" ), new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
        panel.add( modeTextFild, new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
        panel.add( new JLabel( "Активирован с:" ), new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
        panel.add( activeTextFild, new GridBagConstraints( 1, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );

        return panel;
    }

    /** Настраивает кнопку отключения автоплатежа и собирает панель с таблицей параметров текущего режима автоплатежа */
    private JPanel getModeParameterPanel()
    {
        // The button stays disabled until a refresh reports a mode other than OFF.
        offButton.setEnabled( false );
        offButton.addActionListener( event ->
        {
            if( ClientUtils.confirm( "Отключить автоплатеж?", "Подтверждение" ) )
            {
                // Deactivation runs through tryCall only after the user confirms, and it always
                // uses the contract id from the current context.
                tryCall( () -> contractAutopaymentMethods.autopaymentDeactivate( getContext().getContractId() ) );
            }
        } );

        JPanel panel = new JPanel( new GridBagLayout() );
        JScrollPane scrollPane = new JScrollPane( modeParameterTable );
        // With equal minimum and preferred sizes, the table viewport keeps 300x80 even when the
        // GridBag cell gets less room.
        scrollPane.setMinimumSize( new Dimension( 300, 80 ) );
        scrollPane.setPreferredSize( new Dimension( 300, 80 ) );
        panel.add( scrollPane, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
        panel.add( offButton, new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 5, 5, 5 ), 0, 0 ) );

        return panel;
    }

    /** Собирает панель с полем суммы и кнопкой для ручного автоплатежа */
    private JPanel getManualAutopaymentPanel()
    {
        // The panel is built once and cached in the field; the refresh action calls setVisible on
        // it directly, so this method must have run (through jbInit) before any refresh.
        if( manualAutopaymentPanel == null )
        {
            BGTextField sumField = new BGTextField( 10 );
            sumField.setHorizontalAlignment( SwingConstants.CENTER );
            BGButton button = new BGButton( "Оплатить" );
            button.addActionListener( event ->
            {
                try
                {
                    // The raw text is parsed as is: an empty field, "12,5" or "1 000" throws
                    // NumberFormatException, which is caught below.
                    BigDecimal sum = new BigDecimal( sumField.getText() );
                    // The format uses default-locale symbols, groups thousands and shows two
                    // decimals, e.g. 1234.5 becomes "1,234.50" in an English locale; it only
                    // affects the confirmation text, and the unrounded parsed sum is what gets
                    // sent.
                    DecimalFormat decimalFormat = new DecimalFormat( "###,###,###,##0.00" );
                    if( JOptionPane.showConfirmDialog( JOptionPane.getRootFrame(), "Подтвердите Автоплатеж на сумму - " + decimalFormat.format( sum ), "Сообщение", JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION )
                    {
                        // The payment and the following refresh happen only when the user answers
                        // Yes.
                        contractAutopaymentMethods.doManualAutopayment(
                            getContext().getContractId(), sum );
                        // Refreshing after the payment lets the panel show any change in the
                        // current mode.
                        performAction( "refresh" );
                    }
                }
                catch( NumberFormatException e )
                {
                    // Only parse failures reach here; all other failures fall to the next catch.
                    JOptionPane.showMessageDialog( JOptionPane.getRootFrame(), "Не правильно указана сумма." );
                }
                catch( Exception e )
                {
                    // Any other failure, including one thrown by doManualAutopayment, shows its
                    // message, and the refresh is skipped because the exception leaves the block
                    // before it.
                    JOptionPane.showMessageDialog( JOptionPane.getRootFrame(), e.getMessage() );
                }
            } );

            manualAutopaymentPanel = new JPanel( new GridBagLayout() );
            manualAutopaymentPanel.setBorder( new TitledBorder( "Ручной автоплатеж" ) );

            manualAutopaymentPanel.add( new JLabel( "Сумма:" ), new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
            manualAutopaymentPanel.add( sumField, new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
            manualAutopaymentPanel.add( button, new GridBagConstraints( 0, 1, 2, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
            // Hidden by default; the refresh shows it only when the mode code equals AUTO's code.
            manualAutopaymentPanel.setVisible( false );
        }

        return  manualAutopaymentPanel;
    }

    @Override
    protected void initActions()
    {
        // When the server returns no Autopayment, nothing is touched and the previous values stay
        // on screen.
        new AbstractBGUPanel.BGActionRefresh( event ->
            {
                Autopayment autopayment =
                    contractAutopaymentMethods.getAutopaymentCurrentMode( getContext().getContractId() );
                if( autopayment != null )
                {
                    // A new list is built on each refresh, so a null mode or a mode other than
                    // WEEK, MONTH or AUTO puts an empty list into the table and clears the old
                    // rows.
                    List<String> data = new ArrayList<>();
                    AutopaymentMode autopaymentMode = autopayment.getMode();
                    if( autopaymentMode != null )
                    {
                        modeTextFild.setText( autopaymentMode.toString() );
                        // Any mode except OFF can be switched off, so the button is enabled for
                        // all of them.
                        offButton.setEnabled( autopaymentMode != AutopaymentMode.OFF );
                        manualAutopaymentPanel.setVisible( autopaymentMode.getCode() ==
                            AutopaymentMode.AUTO.getCode() );
                        // The mode data is read with "\n" as the separator, and each mode then
                        // shows only the entries under its own prefix.
                        Preferences preferences = new Preferences( autopayment.getModeData(), "\n" );
                        if( AutopaymentMode.WEEK.getCode() == autopaymentMode.getCode() )
                        {
                            setDataForModeParameterTableModel( preferences, data, "autopayment.mode.week." );
                        }
                        else if( AutopaymentMode.MONTH.getCode() == autopaymentMode.getCode() )
                        {
                            setDataForModeParameterTableModel( preferences, data, "autopayment.mode.month." );
                        }
                        else if( AutopaymentMode.AUTO.getCode() == autopaymentMode.getCode() )
                        {
                            setDataForModeParameterTableModel( preferences, data, "autopayment.mode.auto." );
                        }
                    }
                    // The table data is replaced even when the mode is null, so rows from an
                    // earlier mode never remain.
                    modeParameterTableModel.setData( data );

                    // The text is reset before the period is checked, so a date from an earlier
                    // refresh does not stay when the new period or its start date is null.
                    activeTextFild.setText( "не активирован" );
                    PeriodWithTime period = autopayment.getPeriod();
                    if( period != null && period.getDateFrom() != null )
                    {
                        // The start moment is shown with seconds, e.g. "05.03.2024 14:07:00".
                        activeTextFild.setText(
                            new SimpleDateFormat( "dd.MM.yyyy HH:mm:ss" ).format( period.getDateFrom() ) );
                    }
                }
            } );
    }

    /** Заполняет данными модель таблицы */
    private void setDataForModeParameterTableModel( Preferences preferences, List<String> data, String prefix )
    {
        // Each row is rebuilt as prefix + key + "=" + value, e.g. the prefix
        // "autopayment.mode.week." with key k and value v gives "autopayment.mode.week.k=v", and
        // the table model later splits it again at the first '='.
        ParameterMap parameterMap = preferences.sub( prefix );
        for( Map.Entry<String, String> entry : parameterMap.entrySet() )
        {
            data.add( prefix + entry.getKey() + "=" + entry.getValue() );
        }
    }

    /** Поле для отображения режима автоплатежа, который настроен на договоре, или даты активации настроек */
    class ModeTextField
        extends JTextField
    {
        /** Инициализация НЕРЕДАКТИРУЕМОГО текстового поля */
        public ModeTextField()
        {
            // The field is 15 columns wide and read-only; the explicit white background replaces
            // the look the field would otherwise get from being non-editable.
            this.setColumns( 15 );
            this.setEditable( false );
            this.setBackground( Color.WHITE );
            this.setHorizontalAlignment( SwingConstants.CENTER );
        }
    }

    /** Модель таблицы для отображения параметров режима автоплатежа, который настроен на договоре */
    class ModeParameterTableModel
        extends BGTableModel<String>
    {
        public ModeParameterTableModel()
        {
            super( ModeParameterTableModel.class.getName() );
        }

        @Override
        protected void initColumns()
        {
            // The identifiers "name" and "value" are the ones getValue checks to decide which half
            // of a row to return.
            addColumn( "Параметр", 50, 200, -1, "name", true,
                HorizontalAlignmentTableCellRenderer.LEFT() );
            addColumn( "Значение", 50, 100, -1, "value", true,
                HorizontalAlignmentTableCellRenderer.RIGHT() );
        }

        @Override
        public Object getValue( String value, int column )
            throws BGException
        {
            // Splitting at the first '=' keeps any later '=' inside the value, e.g. "a=b=c" gives
            // name "a" and value "b=c"; every row comes from setDataForModeParameterTableModel,
            // which always inserts '=', so pos is never -1.
            int pos = value.indexOf( '=' );
            if( "name".equals( getIdentifier( column ) ) )
            {
                AutopaymentModeParameter modeParameter =
                    AutopaymentModeParameter.getAutopaymentModeParameterByKey( value.substring( 0, pos ) );
                // A readable title is shown when the full key matches a known mode parameter,
                // otherwise the raw key is shown.
                return modeParameter != null ? modeParameter.getTitle() : value.substring( 0, pos );

            }
            else if( "value".equals( getIdentifier( column ) ) )
            {
                return value.substring( pos + 1 );
            }
            // Columns other than "name" and "value" are handled by the base model.
            return super.getValue( value, column );
        }
    }
}
