/*
 * Editor for tariff option definitions: the option list, the selected option's fields and its
 * activation modes. Selecting a row, or New, shows that option in the form and records its id in
 * optionId, with 0 for a new option. Added modes collect in the mode table. "Save option" builds a
 * TariffOption from the form fields plus every row of the mode table and sends it to
 * tariffOptionUpdate. It then reloads the list. The form keeps its contents until another option
 * is shown.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.client;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOptionActivateMode;
import ru.seltevo.bgbilling.kernel.tariff.option.common.service.TariffOptionService;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.table.BGTableModel;

/**
 * Редактор тарифных опций: список опций, свойства выбранной (новая - id 0) и её режимы
 * активации. "Сохранить" записывает опцию вместе со списком режимов.
 */
public class TariffOptionServiceConfig
    extends BGUPanel
{
    private final BGTableModel<TariffOption> optionModel = new BGTableModel<TariffOption>( "tariffOption" )
    {
        @Override
        protected void initColumns()
        {
            addColumnId();
            addColumn( "Название", 200, 250, -1, "title", true );
            addColumn( "Комментарий", 150, 200, -1, "comment", true );
        }
    };

    private final BGTableModel<TariffOptionActivateMode> modeModel = new BGTableModel<TariffOptionActivateMode>( "tariffOptionMode" )
    {
        @Override
        protected void initColumns()
        {
            addColumnId();
            addColumn( "Режим", 150, 200, -1, "modeTitle", true );
            addColumn( "Тип расхода", 80, 100, -1, "chargeTypeId", true );
            addColumn( "Сумма", 80, 100, -1, "chargeSumma", true );
            addColumn( "Период", 60, 80, -1, "periodCol", true );
        }
    };

    /**
     * Id of the option now in the form: 0 after New, otherwise the id loaded by show. Save and
     * addMode both read it.
     */
    private int optionId;
    private final JTextField title = new JTextField();
    private final JTextField tariffIds = new JTextField();
    private final JTextField dateFrom = new JTextField();
    private final JTextField dateTo = new JTextField();
    private final JTextField depends = new JTextField();
    private final JTextField incompatible = new JTextField();
    private final JTextField comment = new JTextField();
    private final JTextField config = new JTextField();
    private final JCheckBox hideForWeb = new JCheckBox( "скрыть в личном кабинете" );

    private final JTextField modeTitle = new JTextField();
    private final JTextField chargeTypeId = new JTextField();
    private final JTextField chargeSumma = new JTextField();
    private final JTextField periodCol = new JTextField();
    private final JTextField periodMode = new JTextField();

    public TariffOptionServiceConfig( ClientContext context )
    {
        super( new BorderLayout(), context );
    }

    @Override
    protected void jbInit()
    {
        BGUTable optionTable = new BGUTable( optionModel );
        // Ignores intermediate events while the selection is still changing and events with
        // nothing selected, so each finished selection loads its option once.
        optionTable.getSelectionModel().addListSelectionListener( e -> {
            if( !e.getValueIsAdjusting() && optionModel.getSelectedRow() != null )
            {
                performAction( "edit" );
            }
        } );

        JPanel form = new JPanel( new GridLayout( 0, 2 ) );
        field( form, "Название:", title );
        // Typed lists of ids are parsed by Utils.toIntegerSet on save and written back by
        // Utils.toString in show.
        field( form, "Тарифные планы (id через запятую):", tariffIds );
        field( form, "Действует с (дд.мм.гггг):", dateFrom );
        field( form, "Действует по:", dateTo );
        field( form, "Зависит от опций:", depends );
        field( form, "Несовместима с опциями:", incompatible );
        field( form, "Комментарий:", comment );
        field( form, "Конфигурация:", config );
        form.add( hideForWeb );
        form.add( new JLabel() );

        JPanel modeForm = new JPanel( new GridLayout( 0, 2 ) );
        field( modeForm, "Режим:", modeTitle );
        field( modeForm, "Тип расхода (id):", chargeTypeId );
        field( modeForm, "Сумма:", chargeSumma );
        field( modeForm, "Длительность периода:", periodCol );
        // Typed as a number; a blank or unparsable value becomes
        // TariffOptionActivateMode.MODE_DAYS in addMode.
        field( modeForm, "Единица периода (1 час, 2 день, 8 неделя, 5 месяц):", periodMode );
        JButton addMode = new JButton( "Добавить режим" );
        addMode.addActionListener( e -> addMode() );
        JButton deleteMode = new JButton( "Удалить режим" );
        // Removes rows from the table only; the change reaches the server when the option is
        // saved.
        deleteMode.addActionListener( e -> modeModel.deleteSelectedRows() );
        modeForm.add( addMode );
        modeForm.add( deleteMode );

        JPanel modes = new JPanel( new BorderLayout() );
        modes.add( new JScrollPane( new BGUTable( modeModel ) ), BorderLayout.CENTER );
        modes.add( modeForm, BorderLayout.SOUTH );

        JButton save = new JButton( "Сохранить опцию" );
        save.addActionListener( e -> performAction( "ok" ) );
        JPanel editor = new JPanel( new BorderLayout() );
        editor.add( form, BorderLayout.NORTH );
        editor.add( modes, BorderLayout.CENTER );
        editor.add( save, BorderLayout.SOUTH );

        add( new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, new JScrollPane( optionTable ), editor ), BorderLayout.CENTER );
        // The list is loaded once when the panel is built.
        performAction( "refresh" );
    }

    private static void field( JPanel panel, String label, JTextField field )
    {
        panel.add( new JLabel( label ) );
        panel.add( field );
    }

    private TariffOptionService service()
    {
        return getContext().getPort( TariffOptionService.class );
    }

    @Override
    protected void initActions()
    {
        // Refresh reloads only the list; the form and mode table keep what they show.
        new BGActionRefresh( e -> optionModel.setData( service().tariffOptionList() ) );
        // A new TariffOption has id 0, so the next save goes out as a new option.
        new BGActionNew( e -> show( new TariffOption() ) );
        new BGActionEdit( e -> {
            if( optionModel.getSelectedRow() != null )
            {
                // Loads a fresh copy from the server instead of using the row, so the form gets
                // the option's full data including its modes.
                show( service().tariffOptionGet( optionModel.getSelectedRow().getId() ) );
            }
        } );
        new BGActionDelete( e -> {
            if( optionModel.getSelectedRow() != null )
            {
                service().tariffOptionDelete( optionModel.getSelectedRow().getId() );
                performAction( "refresh" );
            }
        } );
        new BGDefaultAction( "ok", "Сохранить", e -> {
            TariffOption option = new TariffOption();
            // Saving sends optionId, so an option loaded by show is saved under its id, while
            // after New it stays 0.
            option.setId( optionId );
            option.setTitle( title.getText() );
            // Text fields are parsed here, so the id lists and dates are checked only on save, not
            // while typing.
            option.setTariffIdSet( Utils.toIntegerSet( tariffIds.getText() ) );
            option.setDateFrom( date( dateFrom ) );
            option.setDateTo( date( dateTo ) );
            option.setDepends( Utils.toIntegerSet( depends.getText() ) );
            option.setIncompatible( Utils.toIntegerSet( incompatible.getText() ) );
            option.setComment( comment.getText() );
            option.setConfig( config.getText() );
            option.setHideForWeb( hideForWeb.isSelected() );
            // Copies the table rows into a new list, so the option holds its own list rather than
            // the table model's.
            option.setActivateModeList( new ArrayList<>( modeModel.getRows() ) );
            service().tariffOptionUpdate( option );
            performAction( "refresh" );
        } );
    }

    private void show( TariffOption option )
    {
        optionId = option.getId();
        title.setText( option.getTitle() );
        tariffIds.setText( option.getTariffIdSet() == null ? "" : Utils.toString( option.getTariffIdSet() ) );
        // Dates use the same "dd.MM.yyyy" pattern that date() parses on save, so an unchanged date
        // round-trips.
        dateFrom.setText( TimeUtils.format( option.getDateFrom(), "dd.MM.yyyy" ) );
        dateTo.setText( TimeUtils.format( option.getDateTo(), "dd.MM.yyyy" ) );
        depends.setText( option.getDepends() == null ? "" : Utils.toString( option.getDepends() ) );
        incompatible.setText( option.getIncompatible() == null ? "" : Utils.toString( option.getIncompatible() ) );
        comment.setText( option.getComment() );
        config.setText( option.getConfig() );
        hideForWeb.setSelected( option.isHideForWeb() );
        List<TariffOptionActivateMode> modes = option.getActivateModeList();
        // A null mode list shows an empty table instead of keeping the previous option's modes.
        modeModel.setData( modes == null ? new ArrayList<>() : modes );
    }

    private void addMode()
    {
        TariffOptionActivateMode mode = new TariffOptionActivateMode();
        // For an option not yet saved this is 0.
        mode.setOptionId( optionId );
        mode.setTitle( modeTitle.getText() );
        // Blank or unparsable integers fall back to defaults: charge type 0, period length 0,
        // period unit MODE_DAYS.
        mode.setChargeTypeId( Utils.parseInt( chargeTypeId.getText(), 0 ) );
        // Blank means zero. Non-numeric text, such as "10,5" with a comma, makes the BigDecimal
        // constructor throw NumberFormatException.
        mode.setChargeSumma( Utils.isBlankString( chargeSumma.getText() ) ? BigDecimal.ZERO : new BigDecimal( chargeSumma.getText().trim() ) );
        mode.setPeriodCol( Utils.parseInt( periodCol.getText(), 0 ) );
        mode.setPeriodMode( Utils.parseInt( periodMode.getText(), TariffOptionActivateMode.MODE_DAYS ) );
        modeModel.addRow( mode );
    }

    private static java.util.Date date( JTextField field )
    {
        // A blank field gives null. Any other text is trimmed and parsed with the "dd.MM.yyyy"
        // pattern, e.g. "01.02.2024".
        return Utils.isBlankString( field.getText() ) ? null : TimeUtils.parseDate( field.getText().trim(), "dd.MM.yyyy" );
    }
}
