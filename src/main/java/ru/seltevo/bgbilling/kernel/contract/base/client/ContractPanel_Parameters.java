/*
 * The contract's main tab, built as a tree of DOM elements on each setData call. setData builds a
 * fresh "tree" element of "node" children from the JSON of contractInfoGet and stores the
 * customer's parameters in the context. model.load then turns each element into a node through
 * getNode, which reuses nodes by key, so a node keeps its sub-panel from one load to the next.
 * Selecting a node runs showNode, which gets the node's sub-panel, sets up module panels from the
 * node's attributes, makes it current and loads its data. New, edit and delete go to the current
 * sub-panel, and a reload refreshes that panel too.
 */
package ru.seltevo.bgbilling.kernel.contract.base.client;

import seltevo.billing.module.common.table.BGTreeNode;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventSubscriber;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.table.tree.DefaultTreeTableModel;
import ru.seltevo.bgbilling.client.common.table.tree.JTreeTable;
import ru.seltevo.bgbilling.client.common.table.tree.TreeTableModel;
import ru.seltevo.bgbilling.client.event.UpdateContractTreeEvent;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.bgbilling.kernel.contract.balance.client.ContractSubPanel_Balance;
import ru.seltevo.bgbilling.kernel.contract.limit.client.ContractSubPanel_Limit;
import ru.seltevo.bgbilling.kernel.contract.period.client.ContractSubPanel_Period;
import ru.seltevo.bgbilling.kernel.contract.status.client.ContractSubPanel_Status;
import ru.seltevo.bgbilling.kernel.customer.common.service.CustomerService;
import ru.seltevo.common.XMLUtils;

/**
 * The contract's main tab: on the left the contract's tree (ContractService.contractInfoGet) with
 * a node for each part of the contract and its current value, on the right the sub-panel of the
 * node selected. The tree is reloaded on every UpdateContractTreeEvent of the contract.
 */
public class ContractPanel_Parameters
    extends ContractPanel
    implements EventSubscriber<UpdateContractTreeEvent>
{
    private final CardLayout cardLayout = new CardLayout();

    /**
     * Holds the sub-panels as cards, with a blank card named "empty"; the nodes switch between
     * cards through the shared cardLayout.
     */
    private final JPanel cards = new JPanel( cardLayout );

    /** nodes by key; a node keeps its sub-panel from one load of the tree to the next */
    private final Map<String, BGTreeNode> nodes = new HashMap<>();

    /**
     * The same root is kept across loads; only its title and comment value are set again in
     * setData.
     */
    private final BGTreeNode root = new BGTreeNode();

    private DefaultTreeTableModel<BGTreeNode> model;

    private JTreeTable treeTable;

    /**
     * The last sub-panel shown; it receives new, edit and delete and is refreshed after every
     * reload of the tree.
     */
    private ContractSubPanel current;

    public ContractPanel_Parameters( ContractEditor editor )
    {
        init( editor );

        // Two columns: the tree with the part's title, and its value as a string. getNode is
        // passed in to turn each element of the tree into a node.
        model = new DefaultTreeTableModel<>( root, new String[] { "Договор", "Значение" }, new Class<?>[] { TreeTableModel.class, String.class },
                                             this::getNode );
        treeTable = new JTreeTable( model );
        treeTable.getTree().addTreeSelectionListener( e -> {
            // The model's selected node can be null, for example when the selection is cleared,
            // and then nothing is shown.
            BGTreeNode node = model.getSelectedNode();
            if( node != null )
            {
                showNode( node, e );
            }
        } );

        cards.add( new JPanel(), "empty" );

        JSplitPane split = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, new JScrollPane( treeTable ), cards );
        // The tree side starts 300 pixels wide.
        split.setDividerLocation( 300 );
        setLayout( new GridBagLayout() );
        add( split, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        // Subscribed by type, so every UpdateContractTreeEvent arrives here; onEvent filters by
        // contract id.
        EventBus.subscribe( UpdateContractTreeEvent.class, this );
    }

    private void showNode( BGTreeNode node, java.util.EventObject e )
    {
        // The node gives back its sub-panel, or null when it has none, and a null leaves the
        // current panel as it was.
        ContractSubPanel panel = node.actionPerformed( e, cards, cardLayout, editor );
        if( panel == null )
        {
            return;
        }
        // The module, mid and package attributes are put on the node only by getNode for elements
        // that carry mid; the cast to Integer matches the Integer.valueOf used there.
        if( panel instanceof ContractSubPanel_Module )
        {
            ( (ContractSubPanel_Module)panel ).init( (String)node.getAttribute( "module" ), (Integer)node.getAttribute( "mid" ),
                                                     (String)node.getAttribute( "package" ) );
        }
        current = panel;
        panel.trySetData();
    }

    /**
     * The node of a tree element: the same node for the same key, with the title and value of the
     * element and its children dropped (the load adds the element's children again).
     */
    private BGTreeNode getNode( Element el )
    {
        // The DOM returns "" for a missing attribute, so elements without a key would share one
        // node. The keys built in setData are unique within a load: fixed names, "module.<id>",
        // and list keys that include the index.
        String key = el.getAttribute( "key" );
        BGTreeNode node = nodes.get( key );
        if( node == null )
        {
            Class<? extends ContractSubPanel> panelClass = null;
            // The panel class travels as a name string (see addNode); an empty name means a node
            // without a sub-panel, and an unknown class name is printed and also gives a node
            // without one.
            String className = el.getAttribute( "panel" );
            if( !className.isEmpty() )
            {
                try
                {
                    panelClass = Class.forName( className ).asSubclass( ContractSubPanel.class );
                }
                catch( ClassNotFoundException ex )
                {
                    ex.printStackTrace();
                }
            }
            node = new BGTreeNode( el.getAttribute( "title" ), el.getAttribute( "value" ), panelClass );
            // Only module nodes carry mid; setData always writes it as a decimal string, so
            // Integer.valueOf can parse it.
            if( el.hasAttribute( "mid" ) )
            {
                node.setAttribute( "mid", Integer.valueOf( el.getAttribute( "mid" ) ) );
                node.setAttribute( "module", el.getAttribute( "module" ) );
                node.setAttribute( "package", el.getAttribute( "package" ) );
            }
            nodes.put( key, node );
        }
        // A reused node takes the element's current title and value. Its old children are dropped
        // so the load can attach the new ones without duplicates.
        node.setTitle( el.getAttribute( "title" ) );
        node.setValueAt( el.getAttribute( "value" ), 1 );
        node.removeChilds();
        node.loaded = true;
        return node;
    }

    @Override
    public void setData()
    {
        try
        {
            // The response must hold both a "contract" and an "info" object; without either, the
            // method returns silently and the tree keeps its last state.
            JSONObject info = getContext().getWebService( ContractService.class, 0 ).contractInfoGet( getContractId() );
            JSONObject contract = info.optJSONObject( "contract" );
            JSONObject data = info.optJSONObject( "info" );
            if( contract == null || data == null )
            {
                return;
            }

            // The customer's parameters arrive as a JSON string and are stored in the context; a
            // missing id gives customer id 0 through optInt.
            JSONObject customer = new JSONObject( getContext().getWebService( CustomerService.class, 0 ).customerParameterGet( getContractId() ) );
            getContext().setCustomer( customer );
            getContext().setCustomerId( customer.optInt( "id" ) );

            // A new document for every load; only the BGTreeNode objects are reused, through the
            // map of keys.
            Document doc = XMLUtils.newDocument();
            Element tree = doc.createElement( "tree" );
            doc.appendChild( tree );
            root.setTitle( contract.optString( "title" ) );
            editor.setContractTitle( contract.optString( "title" ) );
            root.setValueAt( contract.optString( "comment" ), 1 );

            addNode( tree, "parameters", "Параметры", "", ContractSubPanel_Parameters.class );
            addNode( tree, "password", "Пароль", "", ContractSubPanel_Password.class );
            addNode( tree, "period", "Период", contract.optString( "date1" ) + " - " + contract.optString( "date2" ), ContractSubPanel_Period.class );
            // Mode 0 shows the credit label, and any other value the debit label; likewise face
            // type 0 shows an individual, and anything else a legal entity.
            addNode( tree, "mode", "Режим баланса", contract.optInt( "mode" ) == 0 ? "кредит" : "дебет", ContractSubPanel_Mode.class );
            addNode( tree, "face", "Тип лица", contract.optInt( "fc" ) == 0 ? "физ. лицо" : "юр. лицо", ContractSubPanel_Face.class );
            addNode( tree, "status", "Статус", contract.optString( "status" ), ContractSubPanel_Status.class );
            addNode( tree, "limit", "Лимит", contract.optString( "limit" ), ContractSubPanel_Limit.class );
            addNode( tree, "limitManage", "Снижение лимита", "", ContractSubPanel_LimitManage_Manage.class );
            addNode( tree, "objects", "Объекты", contract.optString( "objects" ), ContractSubPanel_Objects.class );
            addNode( tree, "note", "Примечания", contract.optString( "comments" ), ContractSubPanel_Note.class );

            JSONObject balance = data.optJSONObject( "balance" );
            if( balance != null )
            {
                // The balance branch appears only when info has a balance object: summa6 is the
                // node's own value, and summa1, 2, 3, 4 and 8 are child nodes without panels.
                Element node = addNode( tree, "balance", "Баланс", balance.optString( "summa6" ), ContractSubPanel_Balance.class );
                addNode( node, "balance.1", "Входящий остаток", balance.optString( "summa1" ), null );
                addNode( node, "balance.2", "Приход", balance.optString( "summa2" ), null );
                addNode( node, "balance.3", "Наработка", balance.optString( "summa3" ), null );
                addNode( node, "balance.4", "Расход", balance.optString( "summa4" ), null );
                addNode( node, "balance.8", "Резерв", balance.optString( "summa8" ), null );
            }

            // Each group, tariff or script becomes a child without a panel; a missing array leaves
            // the branch empty.
            addList( addNode( tree, "groups", "Группы", "", null ), "group", data.optJSONArray( "groups" ) );
            addList( addNode( tree, "tariff", "Тарифные планы", "", ContractSubPanel_TariffPlan.class ), "tariff", data.optJSONArray( "tariff" ) );
            addList( addNode( tree, "script", "Скрипты", "", ContractSubPanel_Script.class ), "script", data.optJSONArray( "script" ) );

            Element modules = addNode( tree, "modules", "Модули", "", ContractSubPanel_Modules.class );
            JSONArray moduleList = data.optJSONArray( "modules" );
            for( int i = 0; moduleList != null && i < moduleList.length(); i++ )
            {
                JSONObject module = moduleList.getJSONObject( i );
                // A null default makes an absent package distinguishable from a present one; the
                // node stores "" for it.
                String packageClient = module.optString( "package", null );
                Element node = addNode( modules, "module." + module.optInt( "id" ), module.optString( "title" ), module.optString( "status" ),
                                        ContractSubPanel_Module.class );
                node.setAttribute( "mid", String.valueOf( module.optInt( "id" ) ) );
                node.setAttribute( "package", packageClient == null ? "" : packageClient );
                // Without a package, the node gets this panel's own module. With one, for example
                // "a.b.client", the value is read as module.id from the bundle "a.b.client.setup",
                // falling back to this panel's module.
                node.setAttribute( "module", packageClient == null ? this.module
                    : ClientUtils.getValueFromResourceBundle( packageClient + ".setup", "module.id", this.module ) );
            }

            addNode( tree, "additional", "Дополнительные действия", "", ContractSubPanel_Additional.class );
            addNode( tree, "webstat", "Статистика кабинета", "", ContractSubPanel_WebStat.class );

            // After the load, the open sub-panel reads its data again so it matches the new tree.
            model.load( tree, null, false );
            if( current != null )
            {
                current.trySetData();
            }
        }
        catch( Exception e )
        {
            ClientUtils.showErrorMessageDialog( e );
        }
    }

    private static Element addNode( Element parent, String key, String title, String value, Class<? extends ContractSubPanel> panel )
    {
        Element node = XMLUtils.createElement( parent, "node" );
        node.setAttribute( "key", key );
        node.setAttribute( "title", title );
        node.setAttribute( "value", value );
        // The class is stored by name because DOM attributes hold only strings; getNode loads it
        // back with Class.forName.
        node.setAttribute( "panel", panel == null ? "" : panel.getName() );
        return node;
    }

    private static void addList( Element parent, String key, JSONArray items )
    {
        for( int i = 0; items != null && i < items.length(); i++ )
        {
            JSONObject item = items.getJSONObject( i );
            // The index keeps keys distinct even when two items share an id or have none. For
            // example, two groups with id 3 give "group.3.0" and "group.3.1", and therefore two
            // separate nodes.
            addNode( parent, key + "." + item.optInt( "id" ) + "." + i, item.optString( "title" ), "", null );
        }
    }

    @Override
    public void newItem()
    {
        // Without a shown sub-panel, new, edit and delete do nothing.
        if( current != null )
        {
            current.newItem();
        }
    }

    @Override
    public void editItem()
    {
        if( current != null )
        {
            current.editItem();
        }
    }

    @Override
    public void deleteItem()
    {
        if( current != null )
        {
            current.deleteItem();
        }
    }

    @Override
    public void onEvent( UpdateContractTreeEvent event )
    {
        // Events for other contracts are ignored; a match reloads the whole tree through
        // trySetData.
        if( event.getContractId() == getContractId() )
        {
            trySetData();
        }
    }
}
