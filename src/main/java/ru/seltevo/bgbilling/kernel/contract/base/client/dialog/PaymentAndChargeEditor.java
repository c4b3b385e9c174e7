/*
 * The dialog is built in a fixed order: jbInit lays out the components and decides whether a
 * distribution panel is shown, setData fills them from the item or with today's date, and the size
 * depends on the outcome of jbInit. OK runs save, which checks type, date and sum in turn and
 * stops at the first failure with a message. save then sends either a Payment, with the
 * distribution string, or a Charge, using id -1 for a new record. Only a successful send sets the
 * result to OK and closes the dialog; cancel closes it without a result.
 */
package ru.seltevo.bgbilling.kernel.contract.base.client.dialog;

import seltevo.billing.module.common.BGControlPanelDate;
import seltevo.billing.module.common.BGDialog;
import seltevo.billing.module.common.FloatTextField;
import seltevo.billing.module.contract.PaymentDistributePanel;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.balance.client.PaymentAndChargeTreeTablePanel;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.AbstractBalanceBean;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Charge;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Payment;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.ChargeService;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.PaymentService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGButtonPanelOkCancel;

/**
 * Adds or edits a payment (mode {@link #PAYMENT}) or a charge (mode {@link #CHARGE}) of a contract:
 * type from the type tree, date, sum and comment. A new payment of a contract with sub-contracts is
 * split over them in the distribution panel. The dialog is modal; {@link #showDialog()} returns
 * {@link #OK} when the record was saved.
 */
public class PaymentAndChargeEditor
    extends BGDialog
{
    /**
     * The mode also goes to the type panel, so the tree offers payment types or charge types.
     */
    public static final int PAYMENT = 0;
    public static final int CHARGE = 1;

    private final int mode;
    private final int contractId;
    /**
     * Null for a new record; it decides the id sent on save and whether a distribution panel can
     * appear.
     */
    private final AbstractBalanceBean item;

    private final PaymentAndChargeTreeTablePanel typePanel = new PaymentAndChargeTreeTablePanel();
    private final BGControlPanelDate date = new BGControlPanelDate();
    private final FloatTextField summa = new FloatTextField( 12 );
    private final BGTextField comment = new BGTextField();
    /**
     * Set only for a new payment whose distribution panel loaded more than one row; otherwise it
     * stays null.
     */
    private PaymentDistributePanel distributePanel;

    /**
     * @param item the payment or charge to edit, null for a new one
     */
    public PaymentAndChargeEditor( ClientContext context, int mode, int contractId, AbstractBalanceBean item )
    {
        super( context, mode == PAYMENT ? "Приход" : "Расход", Dialog.ModalityType.APPLICATION_MODAL );
        this.mode = mode;
        this.contractId = contractId;
        this.item = item;

        jbInit();
        // Runs after jbInit, because setData depends on the type panel's mode set there.
        setData();
        // The height depends on whether jbInit added the distribution panel: 600 with it, 450
        // without.
        setSize( 500, distributePanel != null ? 600 : 450 );
        moveWindowToCenterScreen();
    }

    private void jbInit()
    {
        getContentPane().setLayout( new GridBagLayout() );

        typePanel.setBorder( new BGTitleBorder( mode == PAYMENT ? " Тип прихода " : " Тип расхода " ) );
        typePanel.setMode( mode );

        JPanel fields = new JPanel( new GridBagLayout() );
        date.setTitleBorderName( " Дата " );
        fields.add( date, new GridBagConstraints( 0, 0, 1, 2, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 5 ), 0, 0 ) );
        fields.add( new JLabel( "Сумма:" ), new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 0, 5 ), 0, 0 ) );
        fields.add( summa, new GridBagConstraints( 2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        fields.add( new JLabel( "Комментарий:" ), new GridBagConstraints( 1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
        fields.add( comment, new GridBagConstraints( 2, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 0, 0, 0 ), 0, 0 ) );

        BGButtonPanelOkCancel buttons = new BGButtonPanelOkCancel();
        buttons.addActionListener( e -> {
            // OK closes the dialog only if save succeeds; any other command closes it at once.
            if( BGButtonPanelOkCancel.COMMAND_OK.equals( e.getActionCommand() ) )
            {
                save();
            }
            else
            {
                setVisible( false );
                dispose();
            }
        } );

        getContentPane().add( typePanel, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
        getContentPane().add( fields, new GridBagConstraints( 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 0, 5 ), 0, 0 ) );

        // Only a new payment is distributed, and only over a contract with sub-contracts.
        if( mode == PAYMENT && item == null )
        {
            PaymentDistributePanel panel = new PaymentDistributePanel( PaymentDistributePanel.PAYMENT_MODE, this );
            panel.init( "contract", 0 );
            panel.setContext( getContext() );
            panel.setContractId( contractId );
            // The panel's rows are loaded before deciding whether to show it; with one row or
            // fewer it is dropped, and distributePanel stays null.
            panel.setData();
            if( panel.getRowCount() > 1 )
            {
                distributePanel = panel;
                getContentPane().add( panel, new GridBagConstraints( 0, 2, 1, 1, 1.0, 0.6, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 0, 0, 0 ), 0, 0 ) );
                // All three document events pass the whole current text on, so the distribution
                // follows each keystroke, and also each text set through setSumma or setData.
                summa.getDocument().addDocumentListener( new DocumentListener()
                {
                    @Override
                    public void insertUpdate( DocumentEvent e )
                    {
                        distributePanel.summaChanged( summa.getText() );
                    }

                    @Override
                    public void removeUpdate( DocumentEvent e )
                    {
                        distributePanel.summaChanged( summa.getText() );
                    }

                    @Override
                    public void changedUpdate( DocumentEvent e )
                    {
                        distributePanel.summaChanged( summa.getText() );
                    }
                } );
            }
        }

        // The buttons sit in row 3 whether or not row 2 holds a distribution panel.
        getContentPane().add( buttons, new GridBagConstraints( 0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
    }

    @Override
    public void setData()
    {
        typePanel.setData();
        if( item != null )
        {
            // An edited record shows its own type, date, sum and comment; the sum is formatted
            // through Utils so it reads back as the same number.
            typePanel.setSelected( item.getTypeId() );
            date.setDate( item.getDate() );
            summa.setText( Utils.formatBigDecimalSumm( item.getSum() ) );
            comment.setText( item.getComment() );
        }
        else
        {
            // A new record starts dated today, with an empty sum and comment.
            date.setDate( new Date() );
        }
    }

    /**
     * Puts a sum into the sum field (the distribution panel passes the debt of the sub-contracts).
     */
    public void setSumma( String value )
    {
        // With a distribution panel present, this also fires the sum listener, which passes the
        // new text to the panel.
        summa.setText( value );
    }

    private void save()
    {
        Integer typeId = typePanel.getSelectedId();
        if( typeId == null )
        {
            ClientUtils.showErrorMessageDialog( "Выберите тип." );
            return;
        }
        Date day = date.getDate();
        if( day == null )
        {
            ClientUtils.showErrorMessageDialog( "Укажите дату." );
            return;
        }
        // The null default turns text that is not a number into null instead of an exception; for
        // example, "12,5a" is rejected here.
        BigDecimal sum = Utils.parseBigDecimal( summa.getText(), null );
        if( sum == null )
        {
            ClientUtils.showErrorMessageDialog( "Сумма не является числом: " + summa.getText() );
            return;
        }

        try
        {
            if( mode == PAYMENT )
            {
                String distribution = null;
                if( distributePanel != null )
                {
                    // The distribution panel answers "ok" or a message text; any other answer is
                    // shown, and the dialog stays open.
                    String check = distributePanel.checkValidDistribution( summa.getText() );
                    if( !"ok".equals( check ) )
                    {
                        ClientUtils.showErrorMessageDialog( check );
                        return;
                    }
                    // Null when there is no distribution panel, and then the payment is sent
                    // without a distribution.
                    distribution = distributePanel.getDistribution();
                }
                Payment payment = Payment.builder()
                    .setId( item != null ? item.getId() : -1 )
                    .setContractId( contractId )
                    .setTypeId( typeId )
                    .setDate( day )
                    .setSum( sum )
                    .setComment( comment.getText() )
                    .build();
                getContext().getPort( PaymentService.class ).paymentUpdate( payment, distribution );
            }
            else
            {
                Charge charge = Charge.builder()
                    .setId( item != null ? item.getId() : -1 )
                    .setContractId( contractId )
                    .setTypeId( typeId )
                    .setDate( day )
                    .setSum( sum )
                    .setComment( comment.getText() )
                    .build();
                getContext().getPort( ChargeService.class ).chargeUpdate( charge );
            }
        }
        catch( BGException e )
        {
            ClientUtils.showErrorMessageDialog( e );
            return;
        }

        // Reached only after the service call returned, so OK always means the record was sent.
        result = OK;
        setVisible( false );
        dispose();
    }
}
