/*
 * Tariff-tree node holding a charge cost and a charging type. The cost is either a fixed number or
 * a cost-type tariff variable. init loads the list of variables the user can choose. extractData
 * turns the data hash ("cost", "costMode", "tariffVarId", "type") into fields, and getView and
 * loadData build on those fields. serializeData writes the editor state back to the hash. editOk
 * rejects variable mode when no real variable is selected.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree.npay;

import seltevo.billing.module.common.FloatTextField;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.tariff.client.ModuleTariffConfig;
import ru.seltevo.bgbilling.kernel.tariff.client.TariffPanelEditor;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.DefaultTariffTreeNode;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.TariffTree;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.TariffTreeNode;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVar;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVarType;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGUComboBox;

public class MonthModeCostTariffTreeNode
    extends DefaultTariffTreeNode
{
    protected static Icon icon = ClientUtils.getIcon( "coin" );

    protected JLabel view;
    protected String cost;
    /**
     * Holds "const" or "var", matching the action commands of the two radio buttons.
     */
    protected String costMode;
    protected String type;
    protected FloatTextField costTf;

    protected ButtonGroup costButtonGroup;
    protected JRadioButton constCostMode;
    protected JRadioButton varCostMode;
    /**
     * Resolved by extractData from "tariffVarId" against vars.
     */
    protected TariffVar tariffVar;

    /**
     * The first entry is always the "---" placeholder with id 0, added in init before anything
     * that can fail.
     */
    private List<TariffVar> vars = new ArrayList<>();
    protected BGUComboBox<KeyValue> typeCombo = new BGUComboBox<>();
    protected BGUComboBox<TariffVar> tariffVars = new BGUComboBox<>();

    /**
     * The keys "0" to "4" are what gets stored as "type"; getView and loadData look up the display
     * text by key.
     */
    private List<KeyValue> types = Arrays.asList(
        new KeyValue( "0", "безусловно" ),
        new KeyValue( "1", "пропорц. периоду" ),
        new KeyValue( "2", "пропорц. объему" ),
        new KeyValue( "3", "как выгоднее" ),
        new KeyValue( "4", "пропорц. тарифу" ) );

    @Override
    public void init( int id, int mtree, String type, TariffTree tree, ModuleTariffConfig config, TariffTreeNode parent, Map<Integer, List<Element>> childsArray )
    {
        super.init( id, mtree, type, tree, config, parent, childsArray );

        try
        {
            // The placeholder guarantees that vars is never empty after init and that vars.get(0)
            // is a safe fallback. Its id 0 is what editOk treats as "no variable chosen".
            TariffVar tariffVar = new TariffVar();
            tariffVar.setId( 0 );
            tariffVar.setTitle( "---" );
            vars.add( tariffVar );

            // Real variables load only when the tree sits inside a TariffPanelEditor; otherwise
            // the combo offers just the placeholder.
            if( tree.getParent() instanceof TariffPanelEditor )
            {
                int moduleId = getModuleId( parent );

                TariffPanelEditor tariffPanelEditor = (TariffPanelEditor)tree.getParent();
                // Requests cost variables for this tariff plan and for 0, then keeps those whose
                // module id equals this node's module or is 0.
                vars.addAll( tariffPanelEditor.getTariffService().tariffVars( TariffVarType.COST,
                        Arrays.asList( tariffPanelEditor.getTariffPlanId(), 0 ) ).stream().filter( a -> a.getModuleId() == moduleId || a.getModuleId() == 0 ).collect(
                            Collectors.toList() ) );
            }
        }
        catch( Exception ex )
        {
            ClientUtils.showErrorMessageDialog( ex );
        }
    }

    protected void initEdit()
    {
        // costTf serves as the marker that all editor widgets have been built; they are created
        // once and reused.
        if( costTf == null )
        {
            costTf = new FloatTextField( 10 );

            typeCombo.setData( types );

            // Constant mode is selected from the start, so the button group always has a selection
            // when serializeData and editOk read it.
            constCostMode = new JRadioButton( "стоимость из константы", true );
            constCostMode.setActionCommand( "const" );
            varCostMode = new JRadioButton( "стоимость из переменной" );
            varCostMode.setActionCommand( "var" );

            costButtonGroup = new ButtonGroup();

            costButtonGroup.add( constCostMode );
            costButtonGroup.add( varCostMode );

            tariffVars.setData( vars );
        }
    }

    @Override
    protected JPanel getEditorPanel()
    {
        initEdit();

        JPanel edit = new JPanel( new GridBagLayout() );

        // Each panel goes into column 0 with a relative row, which stacks the cost-constant,
        // cost-variable and mode rows from top to bottom.
        edit.add( getCostConstPanel(), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets( 0, 0, 0, 10 ), 0, 0 ) );

        edit.add( getCostVarPanel(), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets( 10, 0, 0, 10 ), 0, 0 ) );

        edit.add( getModePanel(), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets( 10, 0, 0, 10 ), 0, 0 ) );

        return edit;
    }

    private JPanel getModePanel()
    {
        JPanel first = new JPanel( new GridBagLayout() );

        first.add( new JLabel( "Режим начисления:" ), new GridBagConstraints( GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 0, 0 ), 0, 0 ) );

        first.add( typeCombo, new GridBagConstraints( GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets( 0, 5, 0, 0 ), 0, 0 ) );
        return first;
    }

    private JPanel getCostConstPanel()
    {
        JPanel first = new JPanel( new GridBagLayout() );

        first.add( constCostMode, new GridBagConstraints( GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        first.add( costTf, new GridBagConstraints( GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets( 0, 5, 0, 0 ), 0, 0 ) );
        return first;
    }

    private JPanel getCostVarPanel()
    {
        JPanel first = new JPanel( new GridBagLayout() );
        first.add( varCostMode, new GridBagConstraints( GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        // A weightx of 1 lets the variable combo take the spare width in its row.
        first.add( tariffVars, new GridBagConstraints( GridBagConstraints.RELATIVE, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets( 0, 5, 0, 0 ), 0, 0 ) );
        return first;
    }

    @Override
    public Component getView()
    {
        extractData();

        StringBuffer title = new StringBuffer();
        // If costMode is neither "const" nor "var", the label gets no cost part and only the
        // charging type.
        if( "const".equals( costMode ) )
        {
            title.append( "Стоимость: " );
            title.append( cost );
        }
        else if( "var".equals( costMode ) )
        {
            title.append( "Стоимость из переменной: " );

            // tariffVar is null only when vars is empty; otherwise extractData falls back to the
            // placeholder.
            title.append( tariffVar != null ? "< " + tariffVar.getTitle() + " [" + getTariffVarValue( tariffVar ) + "] >" : "???" );
        }

        title.append( "; Режим списания: " );
        // An unknown or empty type key gives an empty mode text.
        title.append( types.stream().filter( a -> a.getKey().equals( type ) ).findAny().orElse( new KeyValue( "", "" ) ).getValue() );

        if( view == null )
        {
            view = new JLabel( icon, SwingConstants.LEFT );
        }

        view.setText( title.toString() );

        return view;
    }

    protected void extractData()
    {
        Map<String, String> data = getDataInHash();

        // A node with no stored cost data reads as a constant cost of "0.00".
        cost = data.getOrDefault( "cost", "0.00" );
        costMode = data.getOrDefault( "costMode", "const" );

        type = Utils.maskNull( data.get( "type" ) );

        int tariffVarId = Utils.parseInt( data.getOrDefault( "tariffVarId", "0" ), 0 );
        // The first entry whose id or top id equals the stored id wins, and the placeholder is the
        // fallback. For example, a stored id of 15 selects the variable with id 15 or top id 15;
        // if no such variable exists, "---" is selected. A stored id of 0 matches the placeholder,
        // since it comes first.
        tariffVar = vars.isEmpty() ? null : vars.stream().filter( a -> a.getId() == tariffVarId || a.getTopId() == tariffVarId ).findFirst().orElse( vars.get( 0 ) );
    }

    @Override
    protected void loadData()
    {
        extractData();

        // Selects the radio button whose action command equals costMode; for any other value the
        // current selection stays.
        costButtonGroup.getElements().asIterator().forEachRemaining( a -> {
            if( a.getActionCommand().equals( costMode ) )
            {
                a.setSelected( true );
            }
        } );

        costTf.setText( cost );

        // An unknown type key selects the first entry, "безусловно".
        typeCombo.setSelectedItem( types.stream().filter( a -> a.getKey().equals( type ) ).findFirst().orElse( types.get( 0 ) ) );

        tariffVars.setSelectedItem( tariffVar );
    }

    @Override
    protected void serializeData()
    {
        Map<String, String> data = new HashMap<>();

        data.put( "cost", costTf.getText() );
        // The action command of the selected button ("const" or "var") becomes costMode.
        data.put( "costMode", costButtonGroup.getSelection().getActionCommand() );
        // Selecting the placeholder stores a tariffVarId of 0.
        data.put( "tariffVarId", String.valueOf( tariffVars.getSelectedItem().getId() ) );
        data.put( "type", typeCombo.getSelectedItem().getKey() );

        setDataInHash( data );
    }

    @Override
    protected void editOk()
    {
        // In variable mode the placeholder (id 0) is refused. An error is shown, and the method
        // returns without calling super.editOk.
        if( "var".equals( costButtonGroup.getSelection().getActionCommand() ) && tariffVars.getSelectedItem().getId() == 0 )
        {
            ClientUtils.showErrorMessageDialog( "Выберите тарифную переменную" );
            return;
        }

        super.editOk();
    }
}
