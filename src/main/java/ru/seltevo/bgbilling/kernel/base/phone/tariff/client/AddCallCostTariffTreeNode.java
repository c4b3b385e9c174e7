/*
 * Swing editor and view for a tree node that adds an extra amount to a call's cost, kept as string
 * pairs in the node's data hash. extractData reads the hash into the temporary fields and fills in
 * defaults. loadData copies those fields into the controls, and serializeData writes the controls
 * back to the hash. getEditorPanel creates the controls, so it must run before loadData or
 * serializeData touch them. getView rebuilds the label text from the hash each time it is called.
 */
package ru.seltevo.bgbilling.kernel.base.phone.tariff.client;

import seltevo.billing.module.common.FloatTextField;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.DefaultTariffTreeNode;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.model.IdTitle;

/**
 * Узел дерева тарификации: добавка к стоимости звонка.
 */
public class AddCallCostTariffTreeNode
    extends DefaultTariffTreeNode
{
    /**
     * Иконка узла.
     */
    private static Icon icon;

    // собственно вью
    private JLabel view;
    // поле ввода стоимости
    private FloatTextField cost;
    // комбо выбора типа (на каждый вызов или на минуту)
    private BGUComboBox<IdTitle> type;
    // учитывать ли звонки нулевой длины
    private BGUComboBox<IdTitle> nonZero;

    // переменные для временного хранения

    private String costValue;
    private int typeValue;
    private boolean nonZeroValue;
    // тип стоимости
    private String costType;
    // значение по умолчанию
    private boolean isDefault;
    // источник стоимости
    private String costSource;

    /**
     * The icon is loaded once per class and shared by every node instance.
     */
    static
    {
        icon = ClientUtils.getIcon( "coin");
    }

    /**
     * Only the label is built here. The input controls are created later in getEditorPanel.
     */
    public AddCallCostTariffTreeNode()
    {
        super();
        view = new JLabel( icon, JLabel.LEFT);
    }

    @Override
    protected void loadData()
    {
        // Refreshes the temporary fields from the hash first, so the controls show the stored
        // values and not stale ones.
        extractData();

        // Needs cost, type and nonZero to exist already, which holds only after getEditorPanel has
        // run once.
        cost.setText( costValue);
        type.setSelectedItem( typeValue);
        // The boolean is mapped back to the combo id: 1 means zero-length calls are excluded.
        nonZero.setSelectedItem( nonZeroValue ? 1 : 0);
    }

    private void extractData()
    {
        // извлечь данные из хэша
        Map<String, String> data = getDataInHash();
        // A missing "cost" key becomes an empty string, so the text field and the view never
        // receive null.
        costValue = data.get( "cost");
        if( costValue == null)
        {
            costValue = "";
        }
        // A missing or unparsable "type" falls back to 0, which is the per-call choice in the
        // combo.
        typeValue = Utils.parseInt( data.get( "type"), 0);
        // Only the value 1 counts as true; anything else, including a missing key, means
        // zero-length calls are included.
        nonZeroValue = Utils.parseInt( data.get( "nonZero"), 0) == 1;

        // Only the presence of the "default" key matters here, not its value; the view marks such
        // nodes with " *".
        isDefault = data.get( "default") != null;

        // Blank or missing values default to "min" here and to "node" for the cost source below.
        costType = data.get( "cost_type");
        if( Utils.isBlankString( costType))
        {
            costType = "min";
        }
        costSource = data.get( "cost_source");
        if( Utils.isBlankString( costSource))
        {
            costSource = "node";
        }
    }

    // сохранение данных из полей в хэш
    @Override
    protected void serializeData()
    {
        // Only cost, type and nonZero are written. The default, cost_type and cost_source keys are
        // not put in this map.
        Map<String,String> data = new HashMap<String,String>( 2);
        data.put( "cost", cost.getText());
        // The selected item's id is stored: 0 for per call, 1 for per minute. The server node
        // reads the same ids.
        data.put( "type", String.valueOf( type.getSelectedItem().getId()));
        data.put( "nonZero", String.valueOf( nonZero.getSelectedItem().getId()));
        // записать в хэш
        setDataInHash( data);
    }

    /*************** реализация TariffTreeNode **********************/

    @Override
    public void loadFromXML( Element node)
    {
        // загрузить хэш из xml
        loadHashFromXML( node);
    }

    @Override
    public void serializeToXML( Element node)
    {
        // записать хэш в xml
        serializeHashToXML( node);
    }

    /************** класс как панель ***************/
    @Override
    protected JPanel getEditorPanel()
    {
        JPanel propsPanel = new JPanel();

        // The controls are created only on the first call, and only that call fills the returned
        // panel with them.
        if( cost == null)
        {
            // поле ввода стоимости
            cost = new FloatTextField();
            cost.setColumns( 10);
            // тип
            List<IdTitle> data = new ArrayList<IdTitle>();
            // The ids here are the values stored under "type". Id 1 ("минуты") makes the cost
            // apply per minute.
            data.add( new IdTitle( 0, "звонка"));
            data.add( new IdTitle( 1, "минуты"));
            // combobox
            type = new BGUComboBox<IdTitle>();
            type.setData( data);

            // допускать/ не допускать нулей
            data = new ArrayList<IdTitle>();
            // Id 1 is stored under "nonZero" and means zero-length calls are excluded.
            data.add( new IdTitle( 0, "включая звонки нулевой длины"));
            data.add( new IdTitle( 1, "исключая звонки нулевой длины"));
            nonZero = new BGUComboBox<IdTitle>();
            nonZero.setData( data);

            // лэйаут
            propsPanel.add( new JLabel( getLabelTitle()) );
            propsPanel.add( type);
            propsPanel.add( cost);
            propsPanel.add( nonZero);
        }

        return propsPanel;
    }

    /**
     * Текст в лэйбле при редактировании
     */
    protected String getLabelTitle()
    {
        // Used both in the editor label and at the start of the view text, so a subclass can
        // change the wording of both by overriding this one method.
        return "Добавить к стоимости";
    }

    /************* вью *************/

    @Override
    public Component getView()
    {
        // The fields are re-extracted here so the view reflects the current hash even if the
        // editor was never opened.
        extractData();

        // составить текст
        StringBuilder labelText = new StringBuilder( 100);
        labelText.append( getLabelTitle());
        // Example: type 1, nonZero 1, cost "0.5" and a "default" key give "Добавить к стоимости
        // минуты, исключая звонки нулевой длины = 0.5 *".
        if( typeValue == 1)
        {
            labelText.append( " минуты");
        }
        else
        {
            labelText.append( " звонка");
        }
        if( nonZeroValue)
        {
            labelText.append( ", исключая звонки нулевой длины");
        }
        else
        {
            labelText.append( ", включая звонки нулевой длины");
        }
        labelText.append( " = ");
        labelText.append( costValue);
        // The trailing " *" marks a node whose hash has a "default" key.
        if( isDefault)
        {
            labelText.append( " *");
        }

        view.setText( labelText.toString());

        return view;
    }
}
