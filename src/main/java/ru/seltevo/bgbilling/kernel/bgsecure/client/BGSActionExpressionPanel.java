/*
 * Lists the extended actions of one component and edits them. jbInit fills the component combo
 * with "kernel" first, then the installed modules, then the plugins, and each change of choice
 * fires REFRESH, which reloads the table from RoleService. New and Edit open the same dialog, with
 * a fresh record or one reloaded from the server. The dialog flattens the component's action tree
 * into its service operations, checks the input, saves through actionExpressionDataUpdate and
 * refreshes. Delete asks for confirmation, deletes by id and refreshes.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.ActionData;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.ActionExpressionData;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.RoleService;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGInstalledModule;
import ru.seltevo.bgbilling.kernel.module.common.service.ModuleService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.client.table.BGTableModel;

/**
 * Extended actions: a service operation of a component (kernel, module or plugin) narrowed by an expression
 * on its call, so that it can be granted apart (RoleService.actionExpressionData*).
 */
public class BGSActionExpressionPanel
    extends BGUPanel
{
    /**
     * The key of the chosen item is the component id sent to every RoleService call.
     */
    private BGUComboBox<KeyValue> component = new BGUComboBox<>();
    private ExpressionTableModel model = new ExpressionTableModel();

    @Override
    protected void jbInit()
        throws Exception
    {
        List<KeyValue> components = new ArrayList<>();
        // Modules and plugins use their name as both key and title; only the kernel has a separate
        // title.
        components.add( new KeyValue( "kernel", "Ядро" ) );
        ModuleService moduleService = getContext().getPort( ModuleService.class );
        for( BGInstalledModule module : moduleService.installedModuleList() )
        {
            components.add( new KeyValue( module.getName(), module.getName() ) );
        }
        for( BGInstalledModule plugin : moduleService.installedPluginList() )
        {
            components.add( new KeyValue( plugin.getName(), plugin.getName() ) );
        }
        component.setData( components );
        // Each new choice reloads the table through REFRESH.
        component.addActionListener( e -> performAction( REFRESH ) );

        JPanel componentPanel = new JPanel( new GridBagLayout() );
        componentPanel.setBorder( new BGTitleBorder( "Компонент" ) );
        componentPanel.add( component, new GridBagConstraints( 0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 5 ), 0, 0 ) );

        BGUTable table = new BGUTable( model );
        setLayout( new GridBagLayout() );
        // The combo row stretches only horizontally, while the table below takes all remaining
        // height (weighty 1).
        add( componentPanel, new GridBagConstraints( 0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
        add( new JScrollPane( table ), new GridBagConstraints( 0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
    }

    private RoleService getRoleService()
    {
        // The port is fetched from the context on every call rather than kept in a field.
        return getContext().getPort( RoleService.class );
    }

    private String getComponentName()
    {
        // With nothing chosen the key falls back to "kernel", which is also the first item's key.
        return component.getSelectedItem() != null ? component.getSelectedItem().getKey() : "kernel";
    }

    @Override
    protected void initActions()
    {
        // Replaces all rows with the records of the component currently chosen.
        new BGActionRefresh( e -> model.setData( getRoleService().actionExpressionDataList( getComponentName(), new ArrayList<>() ) ) );
        // A new record carries only the component id; the dialog fills in everything else.
        new BGActionNew( e -> edit( ActionExpressionData.builder().setComponentId( getComponentName() ).build() ) );
        new BGActionEdit( e -> {
            ActionExpressionData data = model.getSelectedRow();
            if( data != null )
            {
                // The record is reloaded by id instead of reusing the table row, so the dialog
                // shows the server's current state.
                edit( getRoleService().actionExpressionDataGet( data.getId() ) );
            }
        } );
        new BGActionDelete( e -> {
            ActionExpressionData data = model.getSelectedRow();
            // Nothing happens without a selected row, or when the confirmation naming its title is
            // declined.
            if( data != null && ClientUtils.confirmDelete( data.getTitle() ) )
            {
                getRoleService().actionExpressionDataDelete( data.getId() );
                performAction( REFRESH );
            }
        } );
    }

    /**
     * Edits an expression in a dialog: the service operation (of the component's action tree), the title and
     * the expression.
     */
    private void edit( ActionExpressionData data )
        throws BGException
    {
        List<ActionData> services = new ArrayList<>();
        // The action tree comes from the record's own component, not from the combo.
        collectServices( getRoleService().actionDataRoot( data.getComponentId() ), services );
        List<KeyValue> items = new ArrayList<>();
        for( int i = 0; i < services.size(); i++ )
        {
            ActionData service = services.get( i );
            // The key is the position in services as text, e.g. "2", which is parsed back into an
            // index when saving; the title reads "title (service.operation)".
            items.add( new KeyValue( String.valueOf( i ), service.getTitle() + " (" + service.getServiceName() + "." + service.getServiceOperation() + ")" ) );
        }
        BGUComboBox<KeyValue> serviceBox = new BGUComboBox<>();
        serviceBox.setData( items );
        for( int i = 0; i < services.size(); i++ )
        {
            // Selects the entry whose service id matches the record; if several match, the last
            // one wins, and if none does, the selection is left as it was.
            if( services.get( i ).getServiceId() == data.getServiceId() )
            {
                serviceBox.setSelectedIndex( i );
            }
        }
        JTextField title = new JTextField( Utils.maskNull( data.getTitle() ) );
        JTextArea expression = new JTextArea( Utils.maskNull( data.getServiceExpression() ), 6, 40 );

        JPanel panel = new JPanel( new GridBagLayout() );
        panel.add( new JLabel( "Действие" ), new GridBagConstraints( 0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        panel.add( serviceBox, new GridBagConstraints( 0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 2, 0, 0, 0 ), 0, 0 ) );
        panel.add( new JLabel( "Название" ), new GridBagConstraints( 0, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 0, 0, 0 ), 0, 0 ) );
        panel.add( title, new GridBagConstraints( 0, 3, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 2, 0, 0, 0 ), 0, 0 ) );
        panel.add( new JLabel( "Выражение" ), new GridBagConstraints( 0, 4, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 0, 0, 0 ), 0, 0 ) );
        panel.add( new JScrollPane( expression ), new GridBagConstraints( 0, 5, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 2, 0, 0, 0 ), 0, 0 ) );

        // Cancel or closing the dialog drops everything entered; nothing is saved.
        if( JOptionPane.showConfirmDialog( this, panel, "Расширенное действие", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE ) != JOptionPane.OK_OPTION )
        {
            return;
        }
        // A missing operation or blank title shows an error and returns without saving; the dialog
        // is not reopened.
        if( serviceBox.getSelectedItem() == null || Utils.isBlankString( title.getText() ) )
        {
            ClientUtils.showErrorMessageDialog( "Выберите действие и укажите название" );
            return;
        }
        ActionData service = services.get( Integer.parseInt( serviceBox.getSelectedItem().getKey() ) );
        // The title is trimmed, but the expression is stored exactly as typed.
        data.setTitle( title.getText().trim() );
        data.setServiceId( service.getServiceId() );
        data.setServiceName( service.getServiceName() );
        data.setServiceOperation( service.getServiceOperation() );
        data.setServiceExpression( expression.getText() );
        // New and existing records are saved through the same update call, followed by a table
        // reload.
        getRoleService().actionExpressionDataUpdate( data );
        performAction( REFRESH );
    }

    /**
     * The service operations (the nodes with a service name) of the action tree.
     */
    private void collectServices( ActionData node, List<ActionData> result )
    {
        // A node with a blank service name is skipped, but its children are still searched. The
        // walk is depth-first with parents before children, which fixes the order of the dialog's
        // list.
        if( Utils.notBlankString( node.getServiceName() ) )
        {
            result.add( node );
        }
        if( node.getChildren() != null )
        {
            for( ActionData child : node.getChildren() )
            {
                collectServices( child, result );
            }
        }
    }

    class ExpressionTableModel
        extends BGTableModel<ActionExpressionData>
    {
        public ExpressionTableModel()
        {
            super( ExpressionTableModel.class.getName(), ActionExpressionData.class );
        }

        @Override
        protected void initColumns()
        {
            // An id column comes first, then four text columns, each bound to the
            // ActionExpressionData property named in the call.
            addColumnId();
            addColumn( "Название", -1, 200, -1, "title", true, HorizontalAlignmentTableCellRenderer.LEFT() );
            addColumn( "Сервис", -1, 200, -1, "serviceName", true, HorizontalAlignmentTableCellRenderer.LEFT() );
            addColumn( "Операция", -1, 150, -1, "serviceOperation", true, HorizontalAlignmentTableCellRenderer.LEFT() );
            addColumn( "Выражение", -1, 300, -1, "serviceExpression", true, HorizontalAlignmentTableCellRenderer.LEFT() );
        }
    }
}
