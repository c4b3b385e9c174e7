/*
 * A tariff tree node that picks one service from the "services" directory and stores its id as the
 * node's plain data string. init looks up the directory, getEditorPanel fills a combo box from it,
 * and loadData and serializeData move the id between the combo and the stored data. getView turns
 * the stored id into a label text, and the XML methods carry the id in the "sid" attribute and
 * then handle the child nodes.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree;

import seltevo.billing.module.common.BGComboBox;

import java.awt.Component;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.directory.tariff.common.Directory;
import ru.seltevo.bgbilling.kernel.tariff.client.ModuleTariffConfig;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;

/**
 * Узел выбора услуги
 *
 */
public class ModuleServiceTariffTreeNode extends DefaultTariffTreeNode
{
    private static Icon icon = ClientUtils.getIcon( "services" );

    private JPanel propsPanel;

    private BGComboBox<IdTitle> combo = new BGComboBox<>();
    private JLabel view = new JLabel();
    private Directory dir;

    private String serviceTitle;

    @Override
    public void init( int id, int mtree, String type, TariffTree tree, ModuleTariffConfig config,
            TariffTreeNode parent, Map<Integer, List<Element>> nodes )
    {
        super.init( id, mtree, type, tree, config, parent, nodes );
        // The lookup may give null, and every later use checks for that.
        dir = getDirManager().getDirectory( "services" );

        initView();
    }

    private void initView()
    {
        view.setIcon( icon );
    }

    @Override
    protected JPanel getEditorPanel()
    {
        // A new panel is built on each call, and the combo is replaced only when the directory
        // exists. loadData and serializeData use whatever combo is current, so they must run after
        // this call or they work on the replaced one.
        propsPanel = new JPanel();

        if( dir != null )
        {
            combo = new BGComboBox<>( dir.getItems() );
        }

        propsPanel.add( combo );

        return propsPanel;
    }

    @Override
    public Component getView()
    {
        extractData();

        StringBuffer str = new StringBuffer( "Услуга: " );
        str.append( serviceTitle );

        view.setText( str.toString() );

        return view;
    }

    @Override
    protected void loadData()
    {
        String data = getData();
        // Data that is not a number selects id 0.
        setDirectoryItemSelection( combo, Utils.parseInt( data, 0 ) );
    }

    @Override
    protected void serializeData()
    {
        IdTitle di = combo.getSelectedItem();
        // With nothing selected, the stored id stays as it was.
        if( di != null )
        {
            super.setData( String.valueOf( di.getId() ) );
        }
    }

    /**
     * Инициализация рабочих полей по данным из сохраненного виде.
     */
    private void extractData()
    {
        // A missing services directory or an unknown id gives an empty title through
        // maskNull.
        serviceTitle = Utils.maskNull( dir != null ? dir.getValue( Utils.parseInt( getData() ) ) : null );
    }

    @Override
    public void serializeToXML( Element el )
    {
        super.serializeToXML( el );

        // The stored id is written as "sid", which loadFromXML reads back.
        el.setAttribute( "sid", getData() );

        serializeChildsToXML( el );
    }

    @Override
    public void loadFromXML( Element el )
    {
        setData( el.getAttribute( "sid" ) );
        // saveData comes after setData so the id from "sid" is kept before the children are
        // loaded.
        saveData();

        loadChildsFromXML( el );
    }
}
