/*
 * Tariff tree node that stores one operator id under the key "operatorId" and resolves it against
 * the "operator" directory obtained in init. getView re-reads the hash each time and labels the
 * node with the operator's title. getEditorPanel builds the combo once and preselects the stored
 * id. serializeData writes the chosen id back, which requires the editor to exist. Unlike the
 * tariff-only node, its XML methods also save and load child nodes, so the subtree below it
 * travels with it.
 */
package ru.seltevo.bgbilling.kernel.base.phone.client;

import java.awt.Component;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.directory.tariff.common.Directory;
import ru.seltevo.bgbilling.kernel.tariff.client.ModuleTariffConfig;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.DefaultTariffTreeNode;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.TariffTree;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.TariffTreeNode;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.model.IdTitle;

public class OperatorTariffTreeNode
    extends DefaultTariffTreeNode
{
	private static final Icon icon = ClientUtils.getIcon("discount");
	private Directory dir;
	private int operatorId;
	/**
	 * Holds the operator title looked up from operatorId, not a tariff title.
	 */
	private String tariffTreeTitle;
	
	// для виджета дерева
	private JLabel view;
	private JPanel editor;
	private BGUComboBox<IdTitle> costMapCombo;
	
	@Override
	public void init( int id, int mtree, String type, TariffTree tree, ModuleTariffConfig config, TariffTreeNode parent, Map<Integer, List<Element>> childsArray )
	{
		super.init(id, mtree, type, tree, config, parent, childsArray);
		
		// для параметра берем справочник с операторами
		dir = getDirManager().getDirectory("operator");
	}
	
	/**
	 * Parses "operatorId" from the hash and resolves its title through the operator directory.
	 */
	private void extractData()
	{
		Map<String, String> data = getDataInHash();
		operatorId = Utils.parseInt(data.get("operatorId"));
		tariffTreeTitle = dir.getValue(operatorId);
	}

	@Override
    protected JPanel getEditorPanel()
    {
	    // Built only on the first call, so the operator list is loaded into the combo once.
	    if( editor == null )
	    {
			costMapCombo = new BGUComboBox<IdTitle>();
	        editor = new JPanel();
	        editor.add( costMapCombo );
	        
	        costMapCombo.setData(dir.getItems());
	    }
	    
	    Map<String, String> data = getDataInHash();
	    // Re-selects the stored operator each time the reused editor is shown.
	    costMapCombo.setSelectedItem( Utils.parseInt(data.get("operatorId")) );

	    return editor;
    }
	
    @Override
    public Component getView()
    {
	    if( view == null )
	    {
	        view = new JLabel( icon, JLabel.LEFT );
	    }
	    // Called on each render so the label reflects the latest saved operatorId.
	    extractData();
	    view.setText("Оператор: " + tariffTreeTitle);
	    return view;
    }

    @Override
    protected void serializeData()
    {
        // Replaces the hash with just the "operatorId" entry, and costMapCombo must already have
        // been created by getEditorPanel.
        Map<String, String> data = new HashMap<String, String>();
        data.put( "operatorId", String.valueOf( costMapCombo.getSelectedItem().getId() ) );
        setDataInHash( data );
    }
    
    /**
     * The hash is written before the children, the same order in which loadFromXML reads them
     * back.
     */
    public void serializeToXML( Element el )
    {
    	serializeHashToXML( el );
    	serializeChildsToXML( el );
    }
    
    /**
     * Restores the node's own hash first, then rebuilds its child nodes from the same element.
     */
    public void loadFromXML( Element el )
    {
    	loadHashFromXML( el );
    	loadChildsFromXML( el );    	
    }
}
