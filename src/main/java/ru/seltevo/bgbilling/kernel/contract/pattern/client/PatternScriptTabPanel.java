/*
 * Tab of the scripts a pattern gives: a check list whose rows are read from the document in
 * setData. setPatternData checks the ids in the pattern's script attribute, and setRequestData
 * sends the checked ids back under the same attribute name. setPatternData only sets check boxes
 * and never adds rows, so setData must run first.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

/**
 * The scripts that a contract made from the pattern gets.
 */
public class PatternScriptTabPanel
    extends PatternBaseTabPanel
{
    private final DefaultTableModel scripts = newCheckModel( "Скрипт" );

    public PatternScriptTabPanel( Document moduleDoc )
    {
    }

    @Override
    protected void jbInit()
    {
        setLayout( new GridBagLayout() );
        add( new JScrollPane( newCheckTable( scripts ) ), new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
    }

    @Override
    public void setData( Document doc )
    {
        scripts.setRowCount( 0 );
        // The leading // finds scripts/data/row anywhere in the document; each row's id attribute
        // is parsed into an int for column 2.
        for( Element row : XMLUtils.selectElements( doc, "//scripts/data/row" ) )
        {
            scripts.addRow( new Object[] { Boolean.FALSE, row.getAttribute( "title" ), Utils.parseInt( row.getAttribute( "id" ) ) } );
        }
    }

    @Override
    public void setPatternData( Element pattern )
    {
        // Every row is set from the list, so earlier checks are dropped; ids with no row are
        // ignored.
        check( scripts, Utils.toIntegerList( pattern.getAttribute( "script" ) ) );
    }

    @Override
    public void resetData()
    {
        check( scripts, new ArrayList<>() );
    }

    @Override
    public boolean setRequestData( Request request )
    {
        // Always true: an empty selection is sent too, not refused.
        request.setAttribute( "script", Utils.toString( checked( scripts ) ) );
        return true;
    }
}
