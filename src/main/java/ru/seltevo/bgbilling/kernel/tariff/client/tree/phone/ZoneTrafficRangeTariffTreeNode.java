/*
 * Edits and displays a tariff tree node for a per-month range of minutes in one zone, with a
 * charging mode and, when TYPE_COMBO is set, a call direction. The node's state lives in the
 * inherited data hash under the keys from, to, zone, mode and type. extractData copies the hash
 * into fields, getView and loadData read those fields, and serializeData writes the editor widgets
 * back into both the fields and the hash. init must run first because it resolves the zones
 * directory, and getEditorPanel must run before loadData or serializeData because it creates the
 * widgets they use.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree.phone;

import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.IntTextField;

import java.awt.Component;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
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

/**
 * Узел диапазона трафика для зоны(либо общего).<br>
 * Состояние узла:<br>
 * <table border="1"> <tr><td>Код для хранения данных узла</td><td>Название поля</td>
 * <td>Значение</td></tr> <tr><td>from</td><td>от</td> <td>[число,
 * от 0]</td></tr> <tr><td>to</td><td>до</td> <td>[число,
 * от 0]</td></tr>
 * <tr><td>zone</td><td>зона</td><td>Начальное значение происходит из
 * справочника "Зоны".</td></tr> <tr><td>mode</td><td>режим
 * тарификации</td><td>[число, фиксированные значения 0=пропорционально 1=безусловно]</td></tr>
 * </table>
 */
public class ZoneTrafficRangeTariffTreeNode extends DefaultTariffTreeNode
{
    /**
     * Same codes as the type item ids and getTypeTitle: 1 is outgoing, 2 is incoming, and 0 is the
     * common type that covers both.
     */
    public static final int OUTGOING_CALL = 1;
    public static final int INCOMING_CALL = 2;
    
    private static Icon icon;

    /**
     * The icon is loaded once per class and shared by every node's view label.
     */
    static
    {
        icon = ClientUtils.getIcon("service_range");
    }

    /**
     * Set in init and used by the editor combo and by getView to turn zoneId into a zone title.
     */
    private Directory zonesDir;
    
    /**
     * Created on the first getEditorPanel call and reused afterwards, together with the widgets
     * below.
     */
    private JPanel editor;
    private BGComboBox<IdTitle> zoneCombo;
    private IntTextField fromTf;
    private IntTextField toTf;
    private BGComboBox<ComboBoxItem> modeCb;
    private BGComboBox<ComboBoxItem> typeCombo;
    private JLabel view;
    private int zoneId;
    /**
     * Kept as the raw text from the hash or the field rather than parsed, so it is shown and
     * stored exactly as it was entered.
     */
    private String from;
    private String to;
    private int modeId;
    private int type;
    
    /**
     * When true, the editor gets a type combo and the type is read from and written to the hash,
     * the view and the XML; when false, all of these steps are skipped. The same value must hold
     * from the editor's creation onward, because loadData and serializeData only use typeCombo if
     * it was built.
     */
    protected boolean TYPE_COMBO = true;
    
    
    @Override
    public void init(int id, int mtree, String type, TariffTree tree, ModuleTariffConfig config, TariffTreeNode parent,
        Map<Integer, List<Element>> childsArray)
    {
    	super.init(id, mtree, type, tree, config, parent, childsArray);
    	zonesDir = getDirManager().getDirectory("zones");
    }
    
    @Override
    protected JPanel getEditorPanel()
    {
        if (editor == null)
        {
            editor = new JPanel();
            editor.add(new JLabel("Трафик "));
            zoneCombo = new BGComboBox<IdTitle>();
            // Fills the combo from the zones directory, so its items carry the same ids that are
            // stored under "zone".
            buildDirectoryCombo(zonesDir, zoneCombo);
            editor.add(zoneCombo);
            
            if( TYPE_COMBO ) {
                typeCombo = new BGComboBox<ComboBoxItem>();
                // The item ids "0", "1" and "2" are the strings that serializeData parses into
                // type and that loadData matches with String.valueOf(type).
                typeCombo.addItem(new ComboBoxItem("0", getTypeTitle(0)));
                typeCombo.addItem(new ComboBoxItem("1", getTypeTitle(1)));
                typeCombo.addItem(new ComboBoxItem("2", getTypeTitle(2)));
                editor.add(typeCombo);
            }
            
            editor.add(new JLabel(" от "));
            fromTf = new IntTextField();
            fromTf.setColumns(5);
            // Neither bound of the range can be typed below zero.
            fromTf.setMinValue(0L);
            toTf = new IntTextField();
            toTf.setColumns(5);
            toTf.setMinValue(0L);
            editor.add(fromTf);
            editor.add(new JLabel(" до "));
            editor.add(toTf);
            editor.add(new JLabel(" мин./месяц "));
            modeCb = new BGComboBox<ComboBoxItem>();
            // Item id "0" stores proportional charging and "1" unconditional charging, matching
            // getModeTitle.
            modeCb.addItem(new ComboBoxItem("0", getModeTitle(0)));
            modeCb.addItem(new ComboBoxItem("1", getModeTitle(1)));
            editor.add(modeCb);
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
        // Reads the hash again on every call, so the label always shows the latest saved state and
        // not whatever the editor holds. For example, zone title Z, type 1, from "0", to "100" and
        // mode 0 give "Трафик Z(исходящий) от 0 до 100 мин./месяц проп. периоду".
        extractData();
        StringBuilder sb = new StringBuilder(100);
        sb.append("Трафик ");
        sb.append(zonesDir.getValue(zoneId));
        
        if( TYPE_COMBO ) {
            sb.append("(");
            sb.append(getTypeTitle(type));
            sb.append(")");
        }
        
        sb.append(" от ");
        sb.append(from);
        sb.append(" до ");
        sb.append(to);
        sb.append(" мин./месяц ");
        sb.append(getModeTitle(modeId));
        view.setText(sb.toString());
        return view;

    }

    private void extractData()
    {
        Map<String, String> data = getDataInHash();
        zoneId = Utils.parseInt(data.get("zone"));
        from = Utils.maskNull(data.get("from"));
        to = Utils.maskNull(data.get("to"));
        modeId = Utils.parseInt(data.get("mode"));
        
        if( TYPE_COMBO ) { 
            type = Utils.parseInt(data.get("type"));
        }
    }

    @Override
    protected void loadData()
    {
        extractData();
        // Selects the combo items whose ids match the parsed values, which is why the editor must
        // already exist.
        setDirectoryItemSelection(zoneCombo, zoneId);
        ClientUtils.setComboBoxSelection(modeCb, String.valueOf(modeId));
        
        if( TYPE_COMBO ) {
            ClientUtils.setComboBoxSelection(typeCombo, String.valueOf(type));
        }
        
        fromTf.setText(from);
        toTf.setText(to);
    }

    @Override
    protected void serializeData()
    {
        // Takes the widget text as is; the fields are updated here so that a later serializeToXML
        // writes what the user entered.
        from = fromTf.getText();
        to = toTf.getText();
        zoneId = getIdFromDirectoryCombo(zoneCombo);
        modeId = Utils.parseInt(ClientUtils.getIdFromComboBox(modeCb));
        
        if( TYPE_COMBO ) {
            type = Utils.parseInt(ClientUtils.getIdFromComboBox(typeCombo));
        }
        
        // A new map replaces the whole hash, so only these keys survive a save.
        Map<String, String> data = new HashMap<String, String>();
        data.put("from", from);
        data.put("to", to);
        data.put("zone", String.valueOf(zoneId));
        data.put("mode", String.valueOf(modeId));
        
        if( TYPE_COMBO ) {
            data.put("type", String.valueOf(type));
        }
        
        setDataInHash(data);
    }

    @Override
    public void serializeToXML(Element el)
    {
        super.serializeToXML(el);
        // Writes the fields, not the hash, so they must have been filled by extractData, loadData,
        // getView or serializeData first.
        el.setAttribute("from", from);
        el.setAttribute("to", to);
        el.setAttribute("zone", String.valueOf(zoneId));
        el.setAttribute("mode", String.valueOf(modeId));
        
        if( TYPE_COMBO ) {
            el.setAttribute("type", String.valueOf(type));
        }
        
        serializeChildsToXML(el);
    }

    @Override
    public void loadFromXML(Element el)
    {
        // Copies all five attributes into the hash, including type whatever TYPE_COMBO is, then
        // calls saveData before loading the child nodes.
        Map<String, String> data = new HashMap<String, String>();
        data.put("from", el.getAttribute("from"));
        data.put("to", el.getAttribute("to"));
        data.put("zone", el.getAttribute("zone"));
        data.put("mode", el.getAttribute("mode"));
        data.put("type", el.getAttribute("type"));
        setDataInHash(data);
        saveData();
        loadChildsFromXML(el);
    }

    /**
     * Only mode 0 gives the proportional title; 1 and any other value give the unconditional one.
     */
    private static final String getModeTitle(int mode)
    {
        String result = "безусловно";
        if (mode == 0)
        {
            result = "проп. периоду";
        }
        return result;
    }
    
    /**
     * Type 1 is outgoing and 2 is incoming; 0 and any other value fall through to the common
     * title.
     */
    private static final String getTypeTitle(int type)
    {
        if(type == 1)
        {
            return "исходящий";
        }
        else if(type == 2)
        {
            return "входящий";
        }
        else
        {
            return "общий";
        }
    }

}
