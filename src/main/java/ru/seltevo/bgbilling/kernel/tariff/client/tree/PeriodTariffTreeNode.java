/*
 * A tree node that holds a date period as two strings, "date1" and "date2", in the node's
 * key/value map, and edits them with a period panel. It can write the period to XML attributes and
 * read it back, and it handles the child nodes after its own attributes.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGControlPanelPeriodNoB;
import ru.seltevo.bgbilling.client.util.ClientUtils;

public class PeriodTariffTreeNode
    extends DefaultTariffTreeNode
{
    private BGControlPanelPeriodNoB periodPanel;

    public PeriodTariffTreeNode()
    {
        periodPanel = new BGControlPanelPeriodNoB();
    }

    /**
     * Builds a new wrapper panel on each call, but always around the same periodPanel instance.
     */
    protected JPanel getEditorPanel()
    {
        JPanel panel = new JPanel();
        panel
            .add( periodPanel );
        return panel;
    }

    /**
     * Builds a fresh label on each call. The dash and the end date are added only when date2 is
     * present; for example, "Период: 01.01 - 31.01", or just "Период: 01.01".
     */
    public Component getView()
    {
        Map<String, String> map = getDataInHash();
        String date1 = map.get( "date1" );
        String date2 = map.get( "date2" );

        StringBuffer tx = new StringBuffer( "Период: " );
        if( date1 != null )
            tx.append( date1 );
        if( date2 != null )
        {
            tx.append( " - " );
            tx.append( date2 );
        }

        JLabel view = new JLabel( tx.toString() );
        view.setIcon( ClientUtils.getIcon( "fugue/calendar-blue" ) );
        return view;
    }

    /**
     * Leaves a panel field unchanged when its key is missing from the map.
     */
    @Override
    protected void loadData()
    {
        Map<String, String> map = getDataInHash();
        String date1 = map.get( "date1" );
        String date2 = map.get( "date2" );

        if( date1 != null )
            periodPanel.setDateString1( date1 );
        if( date2 != null )
            periodPanel.setDateString2( date2 );
    }

    @Override
    protected void serializeData()
    {
        String date1 = periodPanel.getDateString1();
        String date2 = periodPanel.getDateString2();

        Map<String, String> map = new HashMap<String, String>();
        map.put( "date1", date1 );
        map.put( "date2", date2 );

        setDataInHash( map );
    }

    /**
     * First copies the stored map into the panel, then writes the panel's values, so the XML
     * reflects saved data rather than unsaved panel edits.
     */
    @Override
    public void serializeToXML( Element el )
    {
        loadData();

        el.setAttribute( "date1", periodPanel.getDateString1() );
        el.setAttribute( "date2", periodPanel.getDateString2() );

        serializeChildsToXML( el );
    }

    @Override
    public void loadFromXML( Element el )
    {
        // DOM getAttribute returns an empty string, not null, for a missing attribute, so both
        // panel fields are always set here.
        String date1 = el.getAttribute( "date1" );
        String date2 = el.getAttribute( "date2" );

        periodPanel.setDateString1( date1 );
        periodPanel.setDateString2( date2 );
        // This order puts the XML values into the map and reloads the panel from the map before
        // saveData persists them.
        serializeData();
        loadData();
        saveData();

        loadChildsFromXML( el );
    }

}
