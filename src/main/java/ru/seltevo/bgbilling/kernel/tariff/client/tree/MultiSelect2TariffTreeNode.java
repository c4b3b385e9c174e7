/*
 * An abstract tariff tree node that stores a multi-selection of items from a directory. Subclasses
 * supply the directory name, the label, the hash key under which the selection is stored, and the
 * icon. The selection string goes from the data hash into a MultiSelectEditor in loadData and back
 * in serializeData. getView turns the ids into directory values, and the XML methods handle only
 * the common node data and the child nodes.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree;

import java.awt.Component;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.directory.tariff.common.Directory;
import ru.seltevo.bgbilling.kernel.tariff.client.ModuleTariffConfig;
import ru.seltevo.bgbilling.kernel.tariff.client.editor.MultiSelectEditor;
import ru.seltevo.common.Utils;

public abstract class MultiSelect2TariffTreeNode extends DefaultTariffTreeNode
{
    private MultiSelectEditor multiSelectEditor;
    private JLabel view = new JLabel();
    private Directory dir;

    @Override
    public void init( int id, int mtree, String type, TariffTree tree, ModuleTariffConfig config,
            TariffTreeNode parent, Map<Integer, List<Element>> nodes )
    {
        super.init( id, mtree, type, tree, config, parent, nodes );
        // The icon comes from the subclass, and it is set after super.init.
        view.setIcon( getIcon() );
    }

    @Override
    public Component getView()
    {
        Map<String, String> data = getDataInHash();
        StringBuffer str = new StringBuffer();

        // Each value is joined with "; ". For example, ids 1 and 2 with values A and B give " A;
        // B", which follows the label.
        Utils.toIntegerList( data.get( getStoreKey() ) ).forEach( id -> str
                .append( str.length() > 0 ? ";" : "" )
                .append( " " )
                .append( getValue( id ) ) );

        view.setText( getViewLabel( data ) + str.toString() );

        return view;
    }

    protected Directory getDirectory()
    {
        // The directory is cached once it is found, and a null lookup is tried again on the next
        // call.
        if( dir == null )
        {
            dir = getDirManager().getDirectory( getDirName() );
        }

        return dir;
    }

    protected String getValue( int serviceId )
    {
        if( getDirectory() != null )
        {
            return getDirectory().getValue( serviceId );
        }

        // When there is no directory, the raw id is shown in this form.
        return "???[#" + serviceId + "]";
    }

    @Override
    protected JPanel getEditorPanel()
    {
        // The editor is built once from the directory items and then reused, so the directory must
        // exist by this call.
        if( multiSelectEditor == null )
        {
            multiSelectEditor = new MultiSelectEditor<>( getDirectory().getItems() );
        }

        return multiSelectEditor;
    }

    protected String getViewLabel( Map<String, String> data )
    {
        // By default the stored data is ignored, and subclasses may override this to use it.
        return getViewLabel();
    }

    @Override
    protected void loadData()
    {
        ( (MultiSelectEditor)getEditorPanel() ).setSelect( getDataInHash().getOrDefault( getStoreKey(), "" ) );
    }

    @Override
    protected void serializeData()
    {
        Map<String, String> data = new HashMap<>();
        // This reads the field directly, so the editor must already have been built by
        // getEditorPanel or loadData. The whole hash is replaced by this single key.
        data.put( getStoreKey(), multiSelectEditor.getSelect() );
        setDataInHash( data );
    }

    @Override
    public void serializeToXML( Element element )
    {
        super.serializeToXML( element );

        serializeChildsToXML( element );
    }

    @Override
    public void loadFromXML( Element element )
    {
        loadChildsFromXML( element );
    }

    protected abstract String getDirName();

    protected abstract String getViewLabel();

    protected abstract String getStoreKey();

    protected abstract Icon getIcon();
}
