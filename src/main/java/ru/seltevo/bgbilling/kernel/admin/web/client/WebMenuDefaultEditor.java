/*
 * Browses web menu components and their items in two side-by-side lists. Each entry wraps a
 * JSONObject from the web service, and the renderers read its fields by key through optString. The
 * refresh action rebuilds the component list while its selection listener is detached. Selecting a
 * component fills the right list from that component's "items" array. The edit action opens an
 * editor dialog for the selected component, or shows an error when none is selected.
 */
package ru.seltevo.bgbilling.kernel.admin.web.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionListener;

import org.json.JSONObject;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.client.list.BGUList;
import ru.seltevo.common.model.GuiTitlable;

public class WebMenuDefaultEditor
    extends BGUPanel
{
    private WebMenuEditor webMenuEditor;
    /**
     * Stays null until getComponentPanel builds it during jbInit; the item list is likewise built
     * in getComponentItemPanel.
     */
    private BGUList<WebMenuComponent> componentList = null;
    private BGUList<WebMenuComponent> componentItemList = null;
    /**
     * Kept in a field so refresh can detach and reattach this same listener instance.
     */
    private ListSelectionListener componentListSelectionListener = null;

    public WebMenuDefaultEditor(WebMenuEditor webMenuEditor)
    {
        super();

        this.webMenuEditor = webMenuEditor;
    }

    @Override
    protected void jbInit()
        throws Exception
    {
        // One row, two equal columns with a 10-pixel gap: components on the left, their items on
        // the right.
        this.setLayout( new GridLayout( 1, 2, 10, 0 ) );

        add( getComponentPanel() );
        add( getComponentItemPanel() );
    }

    private JPanel getComponentPanel()
    {
        componentList = new BGUList<WebMenuComponent>();
        componentList.setCellRenderer( new ComponentListCellRenderer() );
        componentList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

        // Rebuilds the item list from scratch on each selection change. When nothing is selected,
        // an empty list is passed, which clears the right pane.
        componentListSelectionListener = e -> {
            WebMenuComponent webMenuComponent = componentList.getSelectedValue();
            List<WebMenuComponent> data = new ArrayList<WebMenuComponent>();
            if( webMenuComponent != null )
            {
                // Each element of "items" is wrapped in a new WebMenuComponent, so items use the
                // same wrapper and JSON field access as components.
                webMenuComponent.json
                    .optJSONArray( "items" )
                    .forEach( item -> data
                        .add( new WebMenuComponent( (JSONObject)item ) )
                    );
            }

            // Relies on jbInit having built the item list as well; selection events come only
            // after both panels exist.
            componentItemList.setData( data );
        };
        componentList.addListSelectionListener( componentListSelectionListener );

        JPanel panel = new JPanel( new GridBagLayout() );
        {
            panel.add( new JLabel( "Компоненты:" ), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
            // Weights of 1 and BOTH fill let the list take all remaining space under its label.
            panel.add( new JScrollPane( componentList ), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 2, 5, 5, 5 ), 0, 0 ) );
        }

        return panel;
    }

    private JPanel getComponentItemPanel()
    {
        componentItemList = new BGUList<WebMenuComponent>();
        componentItemList.setCellRenderer( new ComponentItemListCellRenderer() );
        componentItemList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

        JPanel panel = new JPanel( new GridBagLayout() );
        {
            panel.add( new JLabel( "Элементы:" ), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
            panel.add( new JScrollPane( componentItemList ), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 2, 5, 5, 5 ), 0, 0 ) );
        }

        return panel;
    }

    @Override
    protected void initActions()
    {
        new BGActionRefresh( e -> {

                List<WebMenuComponent> data = new ArrayList<WebMenuComponent>();
                // Each element the service returns is cast to JSONObject, so the list must contain
                // only JSON objects.
                webMenuEditor.getWebService().getComponentList().forEach( item ->  data.add( new WebMenuComponent( (JSONObject)item ) ) );

                // The listener is detached while the data is replaced, so any selection events
                // raised by setData do not rebuild the item list in the middle of the update.
                componentList.removeListSelectionListener( componentListSelectionListener );
                    componentList.setData( data );
                componentList.addListSelectionListener( componentListSelectionListener );
            } );

        // Opens a ComponentEditor for the selected component; with no selection it shows an error
        // dialog instead.
        new BGActionEdit( e ->
            componentList
                .optSelectedValue()
                .ifPresentOrElse(
                    component -> new ComponentEditor( "Редактор параметров компонента и элемента", component ).open(),
                    () -> ClientUtils.showErrorMessageDialog( "Выберите клмпонент для редактирования" )
                ) );
    }
    
    /**
     * Holds the raw JSON; the renderers and the selection listener read its json field directly.
     */
    class WebMenuComponent
        implements GuiTitlable
    {
        JSONObject json;
        
        public WebMenuComponent(JSONObject json)
        {
            super();
            
            this.json = json;
        }
        
        @Override
        public String getGuiTitle()
        {
            // optString yields an empty string for a missing key. For example,
            // {"title":"Main","id":3} gives "Main #3", and without an id it gives "Main #".
            return json.optString( "title" ) + " #" + json.optString( "id" );
        }
        
        public String toString()
        {
            // Returns the JSON text of the wrapped object.
            return json.toString();
        }
    }
    
    /**
     * Every cell is drawn with one shared panel whose labels are refilled on each call. The first
     * line has the title and the name#id; the description is below it.
     */
    class ComponentListCellRenderer
        extends DefaultListCellRenderer
    {
        private JPanel panel;
        private JLabel titleLabel;
        private JLabel nameIdLabel;
        private JLabel descriptionLabel;
        
        public ComponentListCellRenderer()
        {
            super();
            
            this.panel = new JPanel( new GridBagLayout() );
            this.titleLabel = new JLabel();
            this.nameIdLabel = new JLabel();
            this.descriptionLabel = new JLabel();
            
            // Bold at 1.4 times the base size; a 12-point font becomes 16.8 points.
            titleLabel.setFont( titleLabel.getFont().deriveFont( Font.BOLD ).deriveFont( titleLabel.getFont().getSize2D() * 1.4f ) );
            // Secondary labels take the look-and-feel's inactive text colour so they stand out
            // less than the title.
            Color fgColor = UIManager.getColor( "TextField.inactiveForeground" );
            nameIdLabel.setForeground( fgColor );
            descriptionLabel.setForeground( fgColor );
            
            panel.add( getLine1Panel(), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
            panel.add( descriptionLabel, new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
        }
        
        private JPanel getLine1Panel()
        {
            JPanel panel = new JPanel( new GridBagLayout() );
            {
                // Transparent so the outer panel's background, which shows selection, is visible
                // behind the first line.
                panel.setOpaque( false );
                panel.add( titleLabel, new GridBagConstraints( GridBagConstraints.RELATIVE, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 0, 5 ), 0, 0 ) );
                panel.add( nameIdLabel, new GridBagConstraints( GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 0, 5 ), 0, 0 ) );
            }
            
            return panel;
        }
        
        @Override
        public Component getListCellRendererComponent( JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus )
        {
            WebMenuComponent webMenuComponent = (WebMenuComponent)value;
            // Shows the module title with the number of items, for example "Billing (4)" for a
            // component whose "items" array has four entries.
            titleLabel.setText( webMenuComponent.json.optString( "moduleTitle" ) + " (" + webMenuComponent.json.optJSONArray( "items" ).length() + ")"  );
            nameIdLabel.setText( webMenuComponent.json.optString( "moduleName" ) + "#" + webMenuComponent.json.optString( "moduleId" ) );
            descriptionLabel.setText( "Описание: " + webMenuComponent.json.optString( "description" ) );
            
            // Selection changes only the background, and the shared panel is returned in place of
            // the default label.
            panel.setBackground( isSelected ? list.getSelectionBackground() : list.getBackground() );
            return panel;
        }
    }

    /**
     * Same layout and reuse as the component renderer, but filled from the item keys title, icon,
     * action, id and description.
     */
    class ComponentItemListCellRenderer
        extends DefaultListCellRenderer
    {
        private JPanel panel;
        private JLabel titleLabel;
        private JLabel nameIdLabel;
        private JLabel descriptionLabel;

        public ComponentItemListCellRenderer()
        {
            super();

            this.panel = new JPanel( new GridBagLayout() );
            this.titleLabel = new JLabel();
            this.nameIdLabel = new JLabel();
            this.descriptionLabel = new JLabel();

            titleLabel.setFont( titleLabel.getFont().deriveFont( Font.BOLD ).deriveFont( titleLabel.getFont().getSize2D() * 1.4f ) );
            Color fgColor = UIManager.getColor( "TextField.inactiveForeground" );
            nameIdLabel.setForeground( fgColor );
            descriptionLabel.setForeground( fgColor );

            panel.add( getLine1Panel(), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
            panel.add( descriptionLabel, new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
        }

        private JPanel getLine1Panel()
        {
            JPanel panel = new JPanel( new GridBagLayout() );
            {
                panel.setOpaque( false );
                panel.add( titleLabel, new GridBagConstraints( GridBagConstraints.RELATIVE, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 0, 5 ), 0, 0 ) );
                panel.add( nameIdLabel, new GridBagConstraints( GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 0, 5 ), 0, 0 ) );
            }

            return panel;
        }

        @Override
        public Component getListCellRendererComponent( JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus )
        {
            WebMenuComponent webMenuComponent = (WebMenuComponent)value;
            // Puts the item's icon name after its title, for example "Home icon:house".
            titleLabel.setText( webMenuComponent.json.optString( "title" ) + " icon:" +  webMenuComponent.json.optString( "icon" ));
            // For example, "action: open  #5" for an item with action "open" and id 5.
            nameIdLabel.setText( "action: " + webMenuComponent.json.optString( "action" ) + "  #" + webMenuComponent.json.optString( "id" ) );
            descriptionLabel.setText( "Описание: " + webMenuComponent.json.optString( "description" ) );

            panel.setBackground( isSelected ? list.getSelectionBackground() : list.getBackground() );
            return panel;
        }
    }

    /**
     * Dialog opened by the edit action with the selected component as its data; it defines no
     * behaviour of its own beyond BGEditorDialog.
     */
    class ComponentEditor
        extends BGEditorDialog<WebMenuComponent>
    {
        public ComponentEditor( String title, WebMenuComponent data ) 
        {
            super( title, data );
        }
    }
}
