/*
 * A tariff tree node that multiplies the tariff price either by a constant or by the value of a
 * tariff variable, chosen with two radio buttons. Its settings sit in the data hash under "value",
 * "multMode" ("const" or "var") and "tariffVarId". extractData turns that hash into the working
 * fields that getView, loadData and serializeToXML read. init fills the vars list that the
 * variable combo and extractData use. getEditorPanel has to run before loadData, serializeData and
 * editOk, because it creates the text field, the button group and the combo data they read.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree;

import seltevo.billing.module.common.FloatTextField;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.tariff.client.ModuleTariffConfig;
import ru.seltevo.bgbilling.kernel.tariff.client.TariffPanelEditor;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVar;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVarType;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGUComboBox;

/**
 * Умножение цены тарифа на константу или на значение тарифной переменной
 */
public class MultCostTariffTreeNode extends DefaultTariffTreeNode
{
    private static final Icon icon = ClientUtils.getIcon( "discount" );

    private JLabel view;

    private String multValue = "";
    private String multMode;
    private FloatTextField multTf;
    private ButtonGroup multButtonGroup;
    private BGUComboBox<TariffVar> tariffVars = new BGUComboBox<>();

    @Override
    public void init( int id, int mtree, String type, TariffTree tree, ModuleTariffConfig config,
            TariffTreeNode parent, Map<Integer, List<Element>> childsArray )
    {
        super.init( id, mtree, type, tree, config, parent, childsArray );

        try
        {
            // The "---" placeholder with id 0 goes first, so it is the fallback that extractData
            // picks when no variable matches.
            vars.add( new TariffVar( 0, "---" ) );
            if( tree.getParent() instanceof TariffPanelEditor )
            {
                // Only MULT variables of this plan or of plan 0 are kept, and only those of this
                // node's module or of module 0.
                int moduleId = getModuleId( parent );

                TariffPanelEditor tariffPanelEditor = (TariffPanelEditor)tree.getParent();
                vars.addAll(
                        tariffPanelEditor.getTariffService().tariffVars( TariffVarType.MULT, Arrays.asList( tariffPanelEditor.getTariffPlanId(), 0 ) ).stream()
                                .filter( a -> a.getModuleId() == moduleId || a.getModuleId() == 0 )
                                .collect( Collectors.toList() ) );
            }
        }
        catch( Exception ex )
        {
            // On failure the error is shown and the node still works with what vars already holds,
            // such as the placeholder.
            ClientUtils.showErrorMessageDialog( ex );
        }
    }

    @Override
    protected JPanel getEditorPanel()
    {
        // The group is made before the two sub-panels because each of them adds its radio button
        // to it.
        multButtonGroup = new ButtonGroup();
        JPanel editor = new JPanel( new GridBagLayout() );

        // Each row takes the next gridy in turn, so the constant row sits above the variable row,
        // and the second row gets a 10 px gap on top.
        editor.add( getMultConstPanel(), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 10 ), 0, 0 ) );
        editor.add( getMultVarPanel(), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 10, 0, 0, 10 ), 0, 0 ) );

        return editor;
    }

    private JPanel getMultConstPanel()
    {
        // The constant mode starts selected, so it stays chosen when loadData finds no button
        // whose command matches multMode. Its command "const" is the value stored in "multMode".
        JRadioButton constMultMode = new JRadioButton( "множитель цены: ", true );
        constMultMode.setActionCommand( "const" );
        multButtonGroup.add( constMultMode );
        multTf = new FloatTextField( 7 );

        JPanel panel = new JPanel( new GridBagLayout() );
        panel.add( constMultMode, new GridBagConstraints( GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        panel.add( multTf, new GridBagConstraints( GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 0, 0 ), 0, 0 ) );

        return panel;
    }

    private JPanel getMultVarPanel()
    {
        JRadioButton varMultMode = new JRadioButton( "множитель из переменной" );
        varMultMode.setActionCommand( "var" );
        multButtonGroup.add( varMultMode );
        tariffVars.setData( vars );

        JPanel panel = new JPanel( new GridBagLayout() );
        panel.add( varMultMode, new GridBagConstraints( GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        // Only the combo has weightx 1, so it takes up the spare width of the row.
        panel.add( tariffVars, new GridBagConstraints( GridBagConstraints.RELATIVE, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 0, 0 ), 0, 0 ) );

        return panel;
    }

    @Override
    public Component getView()
    {
        extractData();

        StringBuffer title = new StringBuffer();

        if( "const".equals( multMode ) )
        {
            title.append( "Множитель цены: " );
            title.append( multValue );
        }
        else if( "var".equals( multMode ) )
        {
            title.append( "Множитель цены из переменной: " );
            // "???" shows only when tariffVar is null, which happens when vars is empty.
            title.append( tariffVar != null ? "< " + tariffVar.getTitle() + " [" + getTariffVarValue( tariffVar ) + "] >" : "???" );
        }

        // The label is made once and then reused, and only its text is changed.
        if( view == null )
        {
            view = new JLabel( icon, JLabel.LEFT );
        }

        view.setText( title.toString() );

        return view;
    }

    @Override
    protected void loadData()
    {
        extractData();
        multTf.setText( multValue );

        // The radio button whose action command equals the stored mode is selected.
        multButtonGroup.getElements().asIterator().forEachRemaining( a -> {
            if( a.getActionCommand().equals( multMode ) )
            {
                a.setSelected( true );
            }
        } );

        tariffVars.setSelectedItem( tariffVar );
    }

    @Override
    protected void serializeData()
    {
        Map<String, String> data = new HashMap<>();
        data.put( "value", multTf.getText() );
        // The selected button's action command ("const" or "var") is stored as the mode.
        data.put( "multMode", multButtonGroup.getSelection().getActionCommand() );
        data.put( "tariffVarId", String.valueOf( tariffVars.getSelectedItem().getId() ) );
        setDataInHash( data );
    }

    /**
     * Инициализация рабочих полей по данным из сохраненного виде.
     */
    private void extractData()
    {
        Map<String, String> data = getDataInHash();

        // The defaults apply only to keys that are missing. loadFromXML always stores all three
        // keys, so an attribute that is absent arrives as an empty string and skips these
        // defaults.
        multValue = Utils.maskNull( data.getOrDefault( "value", "1" ) );
        multMode = data.getOrDefault( "multMode", "const" );

        int tariffVarId = Utils.parseInt( data.getOrDefault( "tariffVarId", "0" ), 0 );
        // The variable is matched by its own id or by its top id. For example, stored id 5 with
        // vars [0 "---", id 7 with top id 5] picks id 7. With no match, the first entry is taken.
        tariffVar = vars.isEmpty() ? null : vars.stream().filter( a -> a.getId() == tariffVarId || a.getTopId() == tariffVarId ).findFirst().orElse( vars.get( 0 ) );
    }

    @Override
    public void loadFromXML( Element el )
    {
        Map<String, String> data = new HashMap<>();
        data.put( "value", el.getAttribute( "value" ) );
        data.put( "multMode", el.getAttribute( "multMode" ) );
        data.put( "tariffVarId", el.getAttribute( "tariffVarId" ) );
        setDataInHash( data );
        saveData();
    }

    @Override
    public void serializeToXML( Element el )
    {
        // The attributes come from the stored data, not from unsaved editor fields. The written
        // tariffVarId is the matched variable's id, so the example above writes 7, not 5.
        extractData();
        el.setAttribute( "value", multValue );
        el.setAttribute( "multMode", multMode );
        el.setAttribute( "tariffVarId", String.valueOf( tariffVar.getId() ) );
    }

    @Override
    protected void editOk()
    {
        // In variable mode the placeholder (id 0) is refused, and the return skips super.editOk,
        // so the edit is not accepted.
        if( "var".equals( multButtonGroup.getSelection().getActionCommand() ) && tariffVars.getSelectedItem().getId() == 0 )
        {
            ClientUtils.showErrorMessageDialog( "Выберите тарифную переменную" );

            return;
        }

        super.editOk();
    }
}
