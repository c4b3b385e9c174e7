/*
 * Node that binds a dynamic handler class to the tariff tree, storing the class name in the node's
 * hash under class. init gives the chooser a handler interface and superclass. Opening the editor
 * refreshes the chooser and selects the stored name, and editOk copies the chosen class into
 * className before the base editOk runs. serializeData writes className back to the hash.
 * className is null until extractData, editOk or loadFromXML assigns it, so getEditorPanel and
 * serializeData need one of those to run first.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree;

import java.awt.Component;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.dynamic.client.DynamicClassChooser;
import ru.seltevo.bgbilling.kernel.tariff.client.ModuleTariffConfig;

public class DynamicCodeTariffTreeNode
    extends DefaultTariffTreeNode
{
    /**
     * An empty Optional means no class is recorded, and serializeData stores it as "".
     */
    Optional<String> className;

    private DynamicClassChooser         classChooser = new DynamicClassChooser( true );
    private static Icon icon = ClientUtils.getIcon("fugue/script-text");
    private JPanel editor;
    private JLabel view;

    @Override
    public void init( int id,
                      int mtree,
                      String type,
                      TariffTree tree,
                      ModuleTariffConfig config,
                      TariffTreeNode parent,
                      Map<Integer, List<Element>> childsArray )
    {
        super.init( id, mtree, type, tree, config, parent, childsArray );

        // Names the interface and superclass the chooser is configured with, once per init.
        classChooser.setIfaceName( "ru.seltevo.bgbilling.kernel.tariff.server.bean.DynamicNodeHandler" );
        classChooser.setSuperclassName( "ru.seltevo.bgbilling.kernel.tariff.server.bean.DynamicNodeAdapter" );
    }

    @Override
    public Component getView()
    {
        // The label is created on first use and reused; only its text changes.
        if( view == null)
        {
            view = new JLabel();
            view.setIcon( icon );
        }

        extractData();
        view.setText( "Класс=>" + className.orElse( "" ) );

        return view;
    }

    @Override
    protected JPanel getEditorPanel()
    {
        if( editor == null )
        {
            editor = new JPanel();
            editor.add( new JLabel( "Скрипт обработчика:" ) );
            editor.add( classChooser );
        }

        // The chooser list is reloaded with a setup context before the stored name is selected, so
        // the selection is matched against the fresh list.
        classChooser.refresh(new ClientContext("", 0, 0, "setup" ));
        classChooser.setSelectedItem( className.orElse( "" ) );

        // Clearing the preferred size makes the layout compute it anew. Without this, each opening
        // would add another 40 pixels on top of the size set last time. For example, 300 by 60
        // becomes 300 by 100 on every opening, not 300 by 140 on the second.
        editor.setPreferredSize( null );
        Dimension d = editor.getPreferredSize();
        d.setSize( d.getWidth(), d.getHeight() + 40);
        editor.setMinimumSize(d);
        editor.setPreferredSize(d);

        return editor;
    }

    private void extractData()
    {
        Map<String, String> data = getDataInHash();

        className = Optional.ofNullable(  data.get( "class" ) );
    }

    @Override
    protected void loadData()
    {
        extractData();

        classChooser.setSelectedItem( className.orElse( "" ) );
    }

    @Override
    protected void editOk()
    {
        // A null selection becomes an empty Optional, which serializeData stores as "".
        className = Optional.ofNullable( classChooser.getSelectedClass() );

        super.editOk();
    }

    @Override
    protected void serializeData()
    {
        Map<String, String> data = new HashMap<>();
        data.put( "class", className.orElse( "" ) );
        setDataInHash( data );
    }

    @Override
    public void serializeToXML( Element el )
    {
        // Re-reads className from stored data, so the attribute reflects what was saved rather
        // than an unconfirmed choice.
        extractData();

        // Base attributes go first, then the class attribute, then the child elements.
        super.serializeToXML( el );

        el.setAttribute( "class", className.orElse( "" ) );

        serializeChildsToXML( el );
    }

    @Override
    public void loadFromXML( Element el )
    {
        // getAttribute returns "" for a missing attribute, so in that case the Optional is present
        // but holds an empty name.
        className = Optional.ofNullable( el.getAttribute( "class" ) );

        // serializeData copies className into the hash so that saveData has it to store.
        serializeData();
        saveData();

        loadChildsFromXML( el );
    }

}
