/*
 * Tariff tree node that stores one tariff id under the key "tariffTreeId" in the node's string
 * hash, and resolves it against the "tariff" directory obtained in init. getView re-reads the hash
 * on every call and shows the resolved title next to the icon. getEditorPanel builds a combo box
 * of directory items once and preselects the stored id. serializeData writes the combo selection
 * back into the hash, so it needs getEditorPanel to have run first, because that is where
 * costMapCombo is created. XML loading and saving cover only the hash, not child nodes.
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

/**
 * Узел тарифного дерева, задающий тариф для тарификации оператора.
 */
public class ExecuteOperatorTariffTreeNode
    extends DefaultTariffTreeNode
{
	private static final Icon icon = ClientUtils.getIcon("link");
	/**
	 * Set in init and used both to fill the combo and to turn the stored id into a title, so init
	 * must run before any other method.
	 */
	private Directory dir;
	private int tariffTreeId;
	private String tariffTreeTitle;
	
	// для виджета
	private JLabel view;
	private JPanel editor;
	private BGUComboBox<IdTitle> costMapCombo;
	
	@Override
	public void init(int id, int mtree, String type, TariffTree tree, ModuleTariffConfig config, TariffTreeNode parent, Map<Integer, List<Element>> childsArray)
	{
		super.init(id, mtree, type, tree, config, parent, childsArray);
		
		// для параметра берем справочник с тарифами
		dir = getDirManager().getDirectory("tariff");
	}
	
	/**
	 * Parses the stored "tariffTreeId" with Utils.parseInt and looks up its title in dir,
	 * refreshing both fields from the current hash.
	 */
	private void extractData()
	{
		Map<String, String> data = getDataInHash();
		tariffTreeId = Utils.parseInt(data.get("tariffTreeId"));
		tariffTreeTitle = dir.getValue(tariffTreeId);
	}

	@Override
    protected JPanel getEditorPanel()
    {
	    // The panel and combo are created once and reused, so the combo's items are set only on
	    // this first build.
	    if( editor == null )
	    {
			costMapCombo = new BGUComboBox<IdTitle>();
	        editor = new JPanel();
	        editor.add( costMapCombo );
	        
	        costMapCombo.setData(dir.getItems());
	    }
	    
	    Map<String, String> data = getDataInHash();
	    // The selection is re-synced from the hash on every call, so a reused editor still shows
	    // the currently stored id.
	    costMapCombo.setSelectedItem( Utils.parseInt(data.get("tariffTreeId")) );

	    return editor;
    }
	
    @Override
    public Component getView()
    {
	    if( view == null )
	    {
	        view = new JLabel( icon, JLabel.LEFT );
	    }
	    // Refreshed on every call, so the label follows changes that serializeData made to the
	    // hash.
	    extractData();
	    view.setText("Тарифицировать оператора: " + tariffTreeTitle);
	    return view;
    }

    @Override
    protected void serializeData()
    {
        // A fresh map replaces the whole hash, so only the single "tariffTreeId" entry survives.
        Map<String, String> data = new HashMap<String, String>();
        data.put( "tariffTreeId", String.valueOf( costMapCombo.getSelectedItem().getId() ) );
        setDataInHash( data );
    }
    
    public void loadFromXML( Element element )
    {
    	loadHashFromXML( element );
    }
    
    public void serializeToXML( Element element )
    {
    	serializeHashToXML( element );
    }
}
