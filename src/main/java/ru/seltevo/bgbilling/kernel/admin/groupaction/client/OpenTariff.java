/*
 * Panel for the group operation that opens tariff plans on a set of contracts. jbInit lays out the
 * position field, the period, the tariff list and the comment box. setData fills the tariff list
 * through the cached getTariffs, and the checkbox reruns setData each time it is toggled.
 * doItemOperation reads every input when it runs and sends them, with the contract ids, in one
 * contract/ContractGroupOperation request of type openTariff.
 */
package ru.seltevo.bgbilling.kernel.admin.groupaction.client;

import seltevo.billing.module.admin.TransferManager;
import seltevo.billing.module.common.BGControlPanelListSelect;
import seltevo.billing.module.common.IntTextField;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.GregorianCalendar;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ru.seltevo.bgbilling.client.common.BGControlPanelPeriod;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.Utils;

/**
 * Открытие тарифного плана
 * 
 */
public class OpenTariff
    extends GroupActionBase
{
    /**
     * Start and end dates of the opening. doItemOperation requires only the start, and jbInit
     * presets it to the current date.
     */
    private BGControlPanelPeriod period = new BGControlPanelPeriod();
    /**
     * Tariff plan list whose checked values are sent as tids. setData refills it.
     */
    private BGControlPanelListSelect tariffs = new BGControlPanelListSelect();
    private JTextArea comment = new JTextArea();
    /**
     * Starts checked, so the first setData asks for the list with showUsed "1"; toggling it
     * reloads the list.
     */
    private JCheckBox showAllTariffs = new JCheckBox( "Показывать только используемые", true );
    /**
     * Sent as pos without parsing. jbInit sets it to "0", so an untouched field still sends a
     * number.
     */
    private IntTextField position = new IntTextField();

    /**
     * Открытие тарифного плана
     *
     */
    public OpenTariff()
    {
        super( new GridBagLayout() );
    }

    @Override
    protected void jbInit()
        throws Exception
    {
        // Row 0 of column 0 holds the note naming the table the operation changes.
        add( getTextArea( "Изменяется таблица contract_tariff" ),
             new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(
                 5, 5, 0, 5 ), 0, 0 ) );

        tariffs.setBorder( new BGTitleBorder( " Тарифы " ) );

        JPanel leftPanel = new JPanel( new GridBagLayout() );
        JPanel posPanel = new JPanel( new GridBagLayout() );
        posPanel.setBorder( new BGTitleBorder( " Позиция " ) );
        posPanel.add( position, new GridBagConstraints( 0, 0, 1, 1, 1.0, 0, GridBagConstraints.CENTER,
                                                        GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );

        leftPanel.add( posPanel, new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                                                         GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        leftPanel.add( period, new GridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER,
                                                       GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        // Column 0 has weightx 0, so it keeps its preferred width and extra width goes only to
        // columns 1 and 2.
        add( leftPanel, new GridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST,
                                                GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 0 ), 0, 0 ) );

        tariffs.setMinimumSize( new Dimension( 180, 200 ) );
        tariffs.setPreferredSize( new Dimension( 180, 200 ) );

        // Spans both rows. Its weightx of 0.4 against the comment panel's 0.6 splits spare width
        // 40/60; for example, 100 spare pixels give 40 to the tariffs and 60 to the comment.
        add( tariffs, new GridBagConstraints( 1, 0, 1, 2, 0.4, 0, GridBagConstraints.SOUTHEAST, GridBagConstraints.BOTH,
                                              new Insets( 0, 0, 5, 0 ), 0, 0 ) );

        JPanel panel = new JPanel( new GridBagLayout() );
        panel.add( new JScrollPane( comment ), new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                                                       GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ),
                                                                       0, 0 ) );
        panel.setBorder( new BGTitleBorder( " Комментарий " ) );
        panel.setMinimumSize( new Dimension( 150, 200 ) );
        panel.setPreferredSize( new Dimension( 150, 200 ) );

        add( panel, new GridBagConstraints( 2, 0, 1, 2, 0.6, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.BOTH,
                                            new Insets( 0, 0, 5, 5 ), 0, 0 ) );

        // Presets the period start to the current date, so the empty-start check in
        // doItemOperation passes unless the user clears it.
        period.setDateCalendar1( new GregorianCalendar() );

        tariffs.add( showAllTariffs, new GridBagConstraints( 0, 10, 1, 1, 1.0, 0, GridBagConstraints.CENTER,
                                                             GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 0, 5 ), 0, 0 ) );

        // An ItemListener fires only when the checkbox is toggled, so setData runs once per click.
        // Caching in getTariffs keeps that to one server request per showUsed value once it
        // succeeds.
        showAllTariffs.addItemListener( new ItemListener()
        {
            @Override
            public void itemStateChanged( ItemEvent e )
            {
                setData();
            }
        } );

        position.setText( "0" );

    }

    @Override
    protected void setData()
    {
        // A checked box sends showUsed "1" and an unchecked one sends "2".
        String showUsed = ( showAllTariffs.isSelected() ) ? "1" : "2";
        // getTariffs caches by showUsed value, so each value reaches the server until one request
        // succeeds. A failed request caches nothing and hands null to buildList.
        ClientUtils.buildList( tariffs.getList(), tariffs.getListModel(), getTariffs( showUsed ) );
    }

    @Override
    protected boolean doItemOperation( String cids )
    {
        Request request = new Request();
        request.setModule( "contract" );
        request.setAction( "ContractGroupOperation" );
        request.setAttribute( "type", "openTariff" );

        // The check runs before the dates are sent, so a missing start date aborts this item with
        // false and no server call.
        if( Utils.isEmptyString( period.getDateString1() ) )
        {
            ClientUtils.showErrorMessageDialog( "Укажите начало периода!" );
            return false;
        }
        request.setAttribute( "date1", period.getDateString1() );
        // The end date is sent as returned, with no check of its own.
        request.setAttribute( "date2", period.getDateString2() );
        request.setAttribute( "comment", comment.getText() );
        // tids carries the checked tariffs in whatever form getListValues returns them.
        request.setAttribute( "tids", tariffs.getListValues() );
        request.setAttribute( "cids", cids );
        request.setAttribute( "pos", position.getText() );

        // Returns true only when the server reply passes checkStatus.
        return ClientUtils.checkStatus( TransferManager.getDocument( request ) );
    }

    @Override
    protected String getOperationTitle()
    {
        return "Открытие тарифных планов";
    }
}
