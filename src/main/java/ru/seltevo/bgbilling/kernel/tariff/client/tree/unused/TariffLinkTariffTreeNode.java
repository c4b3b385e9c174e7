/*
 * Edits a tariff tree node that refers to another tariff, whose id is stored in the data hash
 * under "tree_id". init resolves the "tariff" directory, which the editor uses to list possible
 * targets and the view uses to turn the id into a title. getEditorPanel must run before loadData
 * or serializeData because they work on the combo it creates.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree.unused;

import seltevo.billing.module.common.BGComboBox;

import java.awt.Component;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.directory.tariff.common.Directory;
import ru.seltevo.bgbilling.kernel.tariff.client.ModuleTariffConfig;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.DefaultTariffTreeNode;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.TariffTree;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.TariffTreeNode;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;

public class TariffLinkTariffTreeNode extends DefaultTariffTreeNode
{
    
    private static ImageIcon icon;

    static
    {
        icon = ClientUtils.getIcon("link");
    }
    

    private JLabel view;
    /**
     * Set in init; both the combo contents and the view title come from it.
     */
    private Directory tariffDir;
    
    private int tariffTreeId;
    /**
     * Refreshed by extractData from the directory, not stored in the hash.
     */
    private String tariffTitle;
    
    private JPanel editor;
    private BGComboBox<IdTitle> tariffCombo;
    
    
    @Override
    public void init(int id, int mtree, String type, TariffTree tree, ModuleTariffConfig config, TariffTreeNode parent,
        Map<Integer, List<Element>> nodes)
    {
        super.init(id, mtree, type, tree, config, parent, nodes);
        tariffDir = getDirManager().getDirectory("tariff");
    }
    
    @Override
    protected JPanel getEditorPanel()
    {
        // The combo is built once per node, so the current tariff is removed only once and its
        // absence persists.
        if (editor == null)
        {
            editor = new JPanel();
            
            tariffCombo = new BGComboBox<IdTitle>();
            buildDirectoryCombo(tariffDir, tariffCombo);
            
            // удаляем из комбо текущий тариф, чтобы он не ссылался сам на себя
            for (int i = 0; i < tariffCombo.getItemCount(); i++) {
                IdTitle item = tariffCombo.getItemAt(i);
                
                // Compares each directory id with the id of the tree this node belongs to.
                if(item.getId() == tree.getTreeId()) {
                    // Removing shifts the later items down by one; the break ends the loop right
                    // away, so only the first matching item is removed.
                    tariffCombo.removeItemAt(i);
                    break;
                }
            }
            editor.add(tariffCombo);
        }
        return editor;
    }
    
    @Override
    public Component getView()
    {
        if (view == null)
        {
            view = new JLabel(icon, SwingConstants.LEFT);
        }
        // Re-reads the hash on every call, so the label tracks the last saved link, for example
        // "Ссылка на тариф: " followed by the directory title for tree_id.
        extractData();
        StringBuilder sb = new StringBuilder(40);
        sb.append("Ссылка на тариф: ");
        sb.append(tariffTitle);
        view.setText(sb.toString());
        return view;
    }
    
    private void extractData() {
        Map<String, String> data = getDataInHash();
        tariffTreeId = Utils.parseInt(data.get("tree_id"));
        tariffTitle = Utils.maskNull(tariffDir.getValue(tariffTreeId));
    }
    
    @Override
    protected void loadData() {
        extractData();
        // Selects the combo item whose id equals the stored tree_id.
        setDirectoryItemSelection(tariffCombo, tariffTreeId);
    }
    
    @Override
    protected void serializeData() {
        // The current tariff was removed from the combo, so it cannot be chosen here; the new map
        // replaces the whole hash with the single key "tree_id".
        int treeId = getIdFromDirectoryCombo(tariffCombo);
        
        Map<String, String> data = new HashMap<String, String>();
        data.put("tree_id", String.valueOf(treeId));
        setDataInHash(data);
    }
}
