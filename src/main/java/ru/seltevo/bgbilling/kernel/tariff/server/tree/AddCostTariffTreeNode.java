/*
 * Provides the Swing editor and view for a tariff tree node holding one number under the data key
 * "value", shown as the amount to add to the price. The editor panel and its text field are built
 * lazily on the first getEditorPanel call. loadData, serializeData and the XML methods move the
 * value between the node's data map, the text field and an XML attribute. getView rereads the
 * stored data on every call.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree;

import seltevo.billing.module.common.FloatTextField;

import java.awt.Component;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.tariff.client.ModuleTariffConfig;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.TariffTree;
import ru.seltevo.common.Utils;

public class AddCostTariffTreeNode
    extends ru.seltevo.bgbilling.kernel.tariff.client.tree.DefaultTariffTreeNode
{
    private static final Icon icon = ClientUtils.getIcon( "discount" );
    
    private JLabel view;
    private String multValue="";
    private JPanel editor;
    private FloatTextField multTf;

    @Override
    public void init( int id, int mtree, String type, TariffTree tree, ModuleTariffConfig config, ru.seltevo.bgbilling.kernel.tariff.client.tree.TariffTreeNode parent, Map<Integer, List<Element>> childsArray )
    {
        super.init( id, mtree, type, tree, config, parent, childsArray );
    }


    @Override
    protected JPanel getEditorPanel()
    {
        if( editor == null )
        {
            editor = new JPanel();
            multTf = new FloatTextField();
            editor.add( new JLabel("Добавить к цене: ") );
            editor.add( multTf );
        }

        return editor;
    }

    @Override
    public Component getView()
    {
        if( view == null )
        {
            view = new JLabel( icon, JLabel.LEFT );
        }

        // Data is reread on every call so the label shows the value saved since the label was
        // created.
        extractData();

        StringBuilder sb = new StringBuilder();
        sb.append( "Добавить к цене: " );
        sb.append( multValue );

        view.setText( sb.toString() );

        return view;
    }

    @Override
    protected void loadData()
    {
        extractData();
        // multTf exists only after getEditorPanel has run, so loadData expects the editor to have
        // been built first.
        multTf.setText( multValue );
    }

    @Override
    protected void serializeData()
    {
        Map<String, String> data = new HashMap<String, String>();

        data.put( "value", multTf.getText() );

        setDataInHash( data );
    }

    private void extractData()
    {
        Map<String, String> data = getDataInHash();
        multValue = Utils.maskNull( data.get( "value" ) );
    }

    @Override
    public void loadFromXML( Element el )
    {
        Map<String, String> data = new HashMap<String, String>();
        data.put( "value", el.getAttribute( "value" ) );
        setDataInHash( data );
        // Unlike serializeData, the imported value is stored and then saved at once through
        // saveData.
        saveData();
    }

    @Override
    public void serializeToXML( Element el )
    {
        extractData();

            el.setAttribute( "value", multValue );
    }
}
