/*
 * Builds the balance tab of a contract card: a month navigator, action buttons and four tabs of
 * tables. setData works out the chosen month and the span from January of its year to that month's
 * end, loads type and user titles once, then fills the four table models from the balance, payment
 * and charge services. New, edit, delete and double click act on the selected tab. A month move,
 * an editor closed with OK, a confirmed delete and a shown transfer dialog each reload all tables
 * through trySetData.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.client;

import seltevo.billing.module.contract.BalanceTransferPanel;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.UserService;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.AbstractBalanceBean;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Charge;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ChargeType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ContractAccount;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ContractBalance;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Payment;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.BalanceService;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.ChargeService;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.PaymentService;
import ru.seltevo.bgbilling.kernel.contract.base.client.ContractSubPanel;
import ru.seltevo.bgbilling.kernel.contract.base.client.dialog.PaymentAndChargeEditor;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

/**
 * The balance of a contract (the "Баланс" node of the contract card): the month balances of the
 * year up to the chosen month, and the payments, charges and accounts of the chosen month. Payments
 * and charges are added, edited and deleted here; free funds of a super-contract are moved to its
 * sub-contracts with {@link BalanceTransferPanel}.
 */
public class ContractSubPanel_Balance
    extends ContractSubPanel
{
    /**
     * Indices into tabs, matching the order of tabs.add in the constructor (0 balance, 1 payments,
     * 2 charges, 3 accounts); reordering the tabs without these breaks new, edit and delete.
     */
    private static final int TAB_PAYMENTS = 1;
    private static final int TAB_CHARGES = 2;

    /** the first day of the month shown */
    private final Calendar month = TimeUtils.getStartMonth( new GregorianCalendar() );
    private final JLabel monthLabel = new JLabel();
    private final JTabbedPane tabs = new JTabbedPane();

    /**
     * These maps are passed to the models below and filled later by loadTitles, so the models see
     * the titles without being rebuilt. They must stay above the models, since field initializers
     * run in textual order.
     */
    private final Map<Integer, String> paymentTypes = new HashMap<>();
    private final Map<Integer, String> chargeTypes = new HashMap<>();
    private final Map<Integer, String> users = new HashMap<>();

    private final AbstractBalanceTableModel<ContractBalance> balanceModel = new AbstractBalanceTableModel<ContractBalance>( "ContractBalance" )
    {
        @Override
        protected void initColumns()
        {
            addColumn( "Месяц", 80, 100, 150, "month", false );
            addColumn( "Вх. остаток", BigDecimal.class, 80, 100, 150, "incomingSaldo", false );
            addColumn( "Приход", BigDecimal.class, 80, 100, 150, "payments", false );
            addColumn( "Наработка", BigDecimal.class, 80, 100, 150, "accounts", false );
            addColumn( "Расход", BigDecimal.class, 80, 100, 150, "charges", false );
            addColumn( "Исх. остаток", BigDecimal.class, 80, 100, 150, "balance", false );
        }

        @Override
        public Object getValue( ContractBalance val, int column )
            throws BGException
        {
            switch( column )
            {
                // The bean's month is 1-based: month 3 of 2024 gives monthNames[2] plus " 2024".
                // Column 5 shows toBalance(); the other columns go to the base model.
                case 0:
                    return TimeUtils.monthNames[val.getMonth() - 1] + " " + val.getYear();
                case 5:
                    return val.toBalance();
                default:
                    return super.getValue( val, column );
            }
        }
    };

    /**
     * Payments and charges share one model class that differs only in the map of type titles and
     * the header of the type column.
     */
    private final BalanceItemModel<Payment> paymentModel = new BalanceItemModel<>( "ContractPayment", paymentTypes, "Тип прихода" );
    private final BalanceItemModel<Charge> chargeModel = new BalanceItemModel<>( "ContractCharge", chargeTypes, "Тип расхода" );

    private final AbstractBalanceTableModel<ContractAccount> accountModel = new AbstractBalanceTableModel<ContractAccount>( "ContractAccount" )
    {
        @Override
        protected void initColumns()
        {
            addColumn( "Услуга", 60, 80, 100, "serviceId", false );
            addColumnSum();
        }
    };

    /**
     * Payments or charges: date, sum, type, user, comment; the type and user columns show the titles
     * of the ids.
     */
    private class BalanceItemModel<T extends AbstractBalanceBean>
        extends AbstractBalanceTableModel<T>
    {
        private final Map<Integer, String> types;
        private final String typeTitle;

        BalanceItemModel( String name, Map<Integer, String> types, String typeTitle )
        {
            super( name );
            this.types = types;
            this.typeTitle = typeTitle;
            reinitColumns();
        }

        @Override
        protected void initColumns()
        {
            // the constructor of the base class calls this before typeTitle is set; reinitColumns repeats it
            if( typeTitle == null )
            {
                return;
            }
            addColumnDate();
            addColumnSum();
            addColumnTypeTitle( typeTitle );
            addColumnUserTitle();
            addColumnComment();
            addColumnTimeChange();
        }

        @Override
        public Object getValue( T val, int column )
            throws BGException
        {
            // Column indices follow the order of initColumns: date, sum, type, user, comment, and
            // from 5 on the change time.
            switch( column )
            {
                case 0:
                    return val.getDate();
                case 1:
                    return val.getSum();
                case 2:
                    // An unknown type id shows in angle brackets, e.g. id 7 missing from the map
                    // gives "<7>".
                    return types.getOrDefault( val.getTypeId(), "<" + val.getTypeId() + ">" );
                case 3:
                    // An unknown user, as when loadTitles could not list users, shows the bare id,
                    // e.g. "12".
                    return users.getOrDefault( val.getUserId(), String.valueOf( val.getUserId() ) );
                case 4:
                    return val.getComment();
                default:
                    return val.getTimeChange();
            }
        }
    }

    /**
     * Declared after paymentModel and chargeModel because these initializers read them.
     */
    private final BGUTable paymentTable = new BGUTable( paymentModel );
    private final BGUTable chargeTable = new BGUTable( chargeModel );

    public ContractSubPanel_Balance()
    {
        setLayout( new GridBagLayout() );

        JPanel navigation = new JPanel( new FlowLayout( FlowLayout.LEFT, 5, 0 ) );
        navigation.add( button( "<<", () -> moveMonth( -1 ) ) );
        navigation.add( monthLabel );
        navigation.add( button( ">>", () -> moveMonth( 1 ) ) );

        JPanel actions = new JPanel( new FlowLayout( FlowLayout.RIGHT, 5, 0 ) );
        actions.add( button( "Приход", () -> openEditor( PaymentAndChargeEditor.PAYMENT, null ) ) );
        actions.add( button( "Расход", () -> openEditor( PaymentAndChargeEditor.CHARGE, null ) ) );
        actions.add( button( "Изменить", this::editItem ) );
        actions.add( button( "Удалить", this::deleteItem ) );
        actions.add( button( "Перенос средств", this::transfer ) );

        tabs.add( "Баланс", new JScrollPane( new BGUTable( balanceModel ) ) );
        tabs.add( "Приход", new JScrollPane( paymentTable ) );
        tabs.add( "Расход", new JScrollPane( chargeTable ) );
        tabs.add( "Наработка", new JScrollPane( new BGUTable( accountModel ) ) );

        // One listener serves both tables; editItem picks the payment or charge by the selected
        // tab, so a double click edits the row selected in the visible table.
        MouseAdapter doubleClick = new MouseAdapter()
        {
            @Override
            public void mouseClicked( MouseEvent e )
            {
                if( e.getClickCount() == 2 )
                {
                    editItem();
                }
            }
        };
        paymentTable.addMouseListener( doubleClick );
        chargeTable.addMouseListener( doubleClick );

        // Row 0 holds the navigation at the left and the actions at the right, the actions cell
        // taking the spare width; row 1 has the tabs across both columns, growing both ways.
        add( navigation, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
        add( actions, new GridBagConstraints( 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
        add( tabs, new GridBagConstraints( 0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
    }

    private static JButton button( String title, Runnable action )
    {
        JButton button = new JButton( title );
        button.addActionListener( e -> action.run() );
        return button;
    }

    /**
     * month always sits on the first day, so adding months stays valid: from 1 January 2024, delta
     * -1 gives 1 December 2023.
     */
    private void moveMonth( int delta )
    {
        month.add( Calendar.MONTH, delta );
        trySetData();
    }

    @Override
    public void setData()
    {
        // Calendar.MONTH is 0-based, so it indexes monthNames directly, unlike the balance rows,
        // which subtract 1.
        monthLabel.setText( TimeUtils.monthNames[month.get( Calendar.MONTH )] + " " + month.get( Calendar.YEAR ) );
        Date first = month.getTime();
        // Clones keep month, the panel's shared state, from moving. For February 2024, last
        // becomes 29 February and january becomes 1 January 2024.
        Calendar last = (Calendar)month.clone();
        last.set( Calendar.DAY_OF_MONTH, last.getActualMaximum( Calendar.DAY_OF_MONTH ) );
        Period period = new Period( first, last.getTime() );
        Calendar january = (Calendar)month.clone();
        january.set( Calendar.MONTH, Calendar.JANUARY );

        try
        {
            // Titles come first so the type and user columns can resolve ids. A BGException stops
            // the loads after it and shows a dialog, so some tables may show the new month and
            // others the old one.
            loadTitles();
            // The balance table spans from January 1 to the end of the chosen month; the other
            // tables cover only that month.
            balanceModel.setData( getContext().getPort( BalanceService.class ).contractBalanceList( getContractId(), new Period( january.getTime(), last.getTime() ) ) );
            paymentModel.setData( list( getContext().getPort( PaymentService.class ).paymentList( getContractId(), period, 0 ) ) );
            chargeModel.setData( list( getContext().getPort( ChargeService.class ).chargeList( getContractId(), 0, period, 0 ) ) );
            accountModel.setData( list( getContext().getPort( BalanceService.class ).contractAccountList( getContractId(), period, 0 ) ) );
        }
        catch( BGException e )
        {
            ClientUtils.showErrorMessageDialog( e );
        }
    }

    private static <T> List<T> list( SearchResult<T> result )
    {
        return result.getList();
    }

    /**
     * Titles of the payment and charge types and of the users, read once.
     */
    private void loadTitles()
        throws BGException
    {
        // The payment types map is the loaded flag; if the server returns no payment types it
        // stays empty and all three lists are read again on the next refresh.
        if( !paymentTypes.isEmpty() )
        {
            return;
        }
        for( PaymentType type : getContext().getPort( PaymentService.class ).paymentTypeList( null, null ) )
        {
            paymentTypes.put( type.getId(), type.getTitle() );
        }
        for( ChargeType type : getContext().getPort( ChargeService.class ).chargeTypeList( null, null, null ) )
        {
            chargeTypes.put( type.getId(), type.getTitle() );
        }
        // Only the user list is guarded; a failure reading payment or charge types goes up to
        // setData.
        try
        {
            for( User user : getContext().getPort( UserService.class ).listUsers() )
            {
                users.put( user.getId(), user.getTitle() );
            }
        }
        catch( BGException e )
        {
            // a user without the right to list users sees the user ids
        }
    }

    /**
     * A null item opens the editor for a new entry; the tables reload only when the dialog returns
     * OK.
     */
    private void openEditor( int mode, AbstractBalanceBean item )
    {
        if( PaymentAndChargeEditor.OK.equals( new PaymentAndChargeEditor( getContext(), mode, getContractId(), item ).showDialog() ) )
        {
            trySetData();
        }
    }

    @Override
    public void newItem()
    {
        // The charge tab opens a charge; every other tab, balance and accounts included, opens a
        // payment.
        openEditor( tabs.getSelectedIndex() == TAB_CHARGES ? PaymentAndChargeEditor.CHARGE : PaymentAndChargeEditor.PAYMENT, null );
    }

    @Override
    public void editItem()
    {
        // Acts only on the payment or charge tab and only with a selected row; otherwise nothing
        // happens.
        if( tabs.getSelectedIndex() == TAB_PAYMENTS && paymentModel.getSelectedRow() != null )
        {
            openEditor( PaymentAndChargeEditor.PAYMENT, paymentModel.getSelectedRow() );
        }
        else if( tabs.getSelectedIndex() == TAB_CHARGES && chargeModel.getSelectedRow() != null )
        {
            openEditor( PaymentAndChargeEditor.CHARGE, chargeModel.getSelectedRow() );
        }
    }

    @Override
    public void deleteItem()
    {
        try
        {
            if( tabs.getSelectedIndex() == TAB_PAYMENTS && paymentModel.getSelectedRow() != null )
            {
                Payment payment = paymentModel.getSelectedRow();
                // The delete runs only after the user confirms, and the reload only when the
                // delete call did not throw.
                if( ClientUtils.confirmDelete( payment ) )
                {
                    getContext().getPort( PaymentService.class ).paymentDelete( getContractId(), payment.getId() );
                    trySetData();
                }
            }
            else if( tabs.getSelectedIndex() == TAB_CHARGES && chargeModel.getSelectedRow() != null )
            {
                Charge charge = chargeModel.getSelectedRow();
                if( ClientUtils.confirmDelete( charge ) )
                {
                    getContext().getPort( ChargeService.class ).chargeDelete( getContractId(), charge.getId() );
                    trySetData();
                }
            }
        }
        catch( BGException e )
        {
            ClientUtils.showErrorMessageDialog( e );
        }
    }

    private void transfer()
    {
        // The dialog loads its data first and is shown only when isDoTransfer reports a transfer
        // to make; the reload runs after setVisible returns.
        BalanceTransferPanel dialog = new BalanceTransferPanel( 0, getContractId() );
        dialog.setData();
        if( dialog.isDoTransfer() )
        {
            dialog.setVisible( true );
            trySetData();
        }
    }
}
