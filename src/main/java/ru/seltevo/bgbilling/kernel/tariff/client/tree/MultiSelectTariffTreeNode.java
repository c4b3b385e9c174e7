/*
 * A base tree node that edits a list of entries chosen from a named directory, one combo box per
 * entry, and optionally an OR/AND mode. Data moves from the node's key/value map into the editor
 * rows in loadData, and from the rows back into the map in serializeData. The OK button then saves
 * and refreshes the tree, while Cancel reloads the stored values and discards the edits.
 * Subclasses supply the directory name, the storage key, the label and the icon. They can also
 * switch on the mode, permit an empty list, or add an extra panel and extra keys through the
 * loadDataImpl and setDataImpl hooks.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree;

import seltevo.billing.module.common.BGComboBox;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.directory.tariff.common.Directory;
import ru.seltevo.bgbilling.kernel.tariff.client.ModuleTariffConfig;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGButtonPanelOkCancel;
import ru.seltevo.common.model.IdTitle;

public abstract class MultiSelectTariffTreeNode
    extends DefaultTariffTreeNode
{
    /**
     * Shared by every instance and loaded once, when the class loads; each row's add and delete
     * buttons use them.
     */
    private static Icon addIcon;
    private static Icon deleteIcon;

    static
    {
        addIcon = ClientUtils.getIcon( "item_add" );
        deleteIcon = ClientUtils.getIcon( "item_delete" );
    }

    /**
     * A single label that getView reuses, rewriting its HTML text on each call.
     */
    private JLabel view;

    /**
     * The directory is cached after the first lookup; see getDirectory.
     */
    private Directory dir;

    /**
     * Holds one panel per editor row, and each row's pos is its grid row here.
     */
    private JPanel editorsContainer;
    /**
     * Kept in on-screen order; serializeData reads the selected ids from it in this order.
     */
    private List<Editor> editorList;
    private JPanel editor;
    /**
     * These two buttons are created only when needMode() is true, so every use of them is guarded
     * by the same check.
     */
    private JRadioButton modeOr;
    private JRadioButton modeAnd;

    public MultiSelectTariffTreeNode()
    {
        view = new JLabel();
        editorsContainer = new JPanel( new GridBagLayout() );
        editorList = new ArrayList<>();
        editor = new JPanel( new GridBagLayout() );
    }

    public void init( int id, int mtree, String type, TariffTree tree, ModuleTariffConfig config, TariffTreeNode parent,
                      Map<Integer, List<Element>> nodes )
    {
        super.init( id, mtree, type, tree, config, parent, nodes );

        view.setIcon( getIcon() );

        makeEditor();
    }

    /**
     * Looks the directory up by getDirName() on the first call and reuses the result afterwards; a
     * null result is looked up again on the next call.
     */
    protected Directory getDirectory()
    {
        if( dir == null )
        {
            dir = getDirManager().getDirectory( getDirName() );
        }
        return dir;
    }

    protected abstract String getDirName();

    protected abstract String getViewLabel();

    /**
     * When true, an OR/AND choice is shown and stored under the "mode" key; a value of 0 means OR
     * and 1 means AND.
     */
    protected boolean needMode()
    {
        return false;
    }

    /**
     * When true, the last row may be deleted, and a lone row with id -1 is stored as an empty
     * list.
     */
    protected boolean canEmpty()
    {
        return false;
    }

    /**
     * Runs once from init, after super.init, because it calls getViewLabel(), getBottomPanel() and
     * needMode(), which may depend on that state. Rows follow a fixed order: label at 0, scroll
     * pane at 1, mode panel at 3, bottom panel at 3 or 4, and buttons at 10.
     */
    private void makeEditor()
    {
        editor.add( new JLabel( getViewLabel() ), new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 0 ), 0, 0 ) );

        JScrollPane editorsScroll = new JScrollPane( editorsContainer );
        // A fixed 380x200 viewport combined with no horizontal scrollbar makes rows beyond the
        // visible height scroll vertically.
        editorsScroll.setMinimumSize( new Dimension( 380, 200 ) );
        editorsScroll.setPreferredSize( new Dimension( 380, 200 ) );
        editorsScroll.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );

        editor.add( editorsScroll, new GridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 0, 5 ), 0, 0 ) );

        BGButtonPanelOkCancel yesNoPane = new BGButtonPanelOkCancel();

        if( needMode() )
        {
            modeOr = new JRadioButton( "ИЛИ" );
            modeAnd = new JRadioButton( "И" );
            ButtonGroup group = new ButtonGroup();
            group.add( modeOr );
            group.add( modeAnd );

            JPanel panel = new JPanel();
            panel.add( new JLabel( "Режим:" ) );
            panel.add( modeOr );
            panel.add( modeAnd );

            editor.add( panel, new GridBagConstraints( 0, 3, 1, 1, 1, 0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 0, 0 ) );

            JPanel bottomPanel = getBottomPanel();
            if( bottomPanel != null )
            {
                editor.add( bottomPanel,
                    new GridBagConstraints( 0, 4, 1, 1, 1, 0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
            }

            // Row 10 keeps the OK/Cancel pane below whatever sits at rows 3 and 4.
            editor.add( yesNoPane, new GridBagConstraints( 0, 10, 1, 1, 1, 0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
        }
        else
        {
            // With no mode panel, the bottom panel moves up to row 3.
            JPanel bottomPanel = getBottomPanel();
            if( bottomPanel != null )
            {
                editor.add( bottomPanel,
                    new GridBagConstraints( 0, 3, 1, 1, 1, 0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
            }

            editor.add( yesNoPane, new GridBagConstraints( 0, 10, 1, 1, 1, 0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
        }

        yesNoPane.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                String command = e.getActionCommand();
                if( command != null )
                {
                    if( command.equals( "ok" ) )
                    {
                        // Editor rows are written into the node's map before saveData, so that
                        // saveData persists the current selection.
                        serializeData();
                        saveData();
                        tree.updateTree();
                        tree.getViewableTree().stopEditing();
                    }
                    else if( command.equals( "cancel" ) )
                    {
                        // Reloading rebuilds the rows from the stored map, which throws away
                        // unsaved changes.
                        loadData();
                        tree.getViewableTree().stopEditing();
                    }
                }
            }
        } );
    }

    protected JPanel getBottomPanel()
    {
        return null;
    }

    @Override
    protected JPanel getEditorPanel()
    {
        return editor;
    }

    @Override
    public Component getEditor()
    {
        return editor;
    }

    /**
     * Builds an HTML label. The view label comes first, then the mode if it is used, then one
     * indented line per stored id, each resolved through getValue.
     */
    @Override
    public Component getView()
    {
        Map<String, String> data = getDataInHash();

        List<Integer> sids = Utils.toIntegerList( data.get( getStoreKey() ) );

        StringBuffer str = new StringBuffer( "<html>" );

        str.append( getViewLabel( data ) );

        if( needMode() )
        {
            // A missing or unparsable mode falls back to 0 and is shown as OR, which matches
            // loadData.
            boolean modeOr = Utils.parseInt( data.get( "mode" ), 0 ) == 0;
            str.append( "режим " ).append( modeOr ? "ИЛИ" : "И" );
        }

        for( int sid : sids )
        {
            str.append( "<br>&nbsp;&nbsp;&nbsp;-&nbsp;" ).append( getValue( sid ) );
        }

        view.setText( str.toString() );

        return view;
    }

    /**
     * A hook that lets subclasses make the label depend on the stored data; by default it ignores
     * the data.
     */
    protected String getViewLabel( Map<String, String> data )
    {
        return getViewLabel();
    }

    /**
     * When no directory is found, the raw id is shown instead; for example, id 12 appears as
     * "???[#12]".
     */
    protected String getValue( int sid )
    {
        if( getDirectory() != null )
            return getDirectory().getValue( sid );
        else
            return "???[#" + sid + "]";
    }

    /**
     * Rebuilds the editor rows from scratch on each call. Clearing first stops rows from piling up
     * over repeated loads and cancels.
     */
    @Override
    protected void loadData()
    {
        editorList.clear();
        editorsContainer.removeAll();

        Map<String, String> data = getDataInHash();
        List<Integer> sids = Utils.toIntegerList( data.get( getStoreKey() ) );

        int pos = 0;
        for( int sid : sids )
        {
            Editor editor = new Editor( pos++ );
            editor.setService( sid );
            addEditor( editor );
        }

        // When nothing is stored, one blank row is added so that the editor always shows at least
        // one combo box.
        if( sids.size() == 0 )
        {
            Editor editor = new Editor( 0 );
            addEditor( editor );
        }

        if( needMode() )
        {
            boolean modeOr = Utils.parseInt( data.get( "mode" ), 0 ) == 0;
            if( modeOr )
            {
                this.modeOr.setSelected( true );
            }
            else
            {
                modeAnd.setSelected( true );
            }
        }

        // Subclass state is loaded last, after the base rows and mode are in place.
        loadDataImpl( data );
    }

    protected void loadDataImpl( Map<String, String> data )
    {
    }

    protected void setDataImpl( Map<String, String> data )
    {
    }

    protected abstract String getStoreKey();

    protected abstract Icon getIcon();

    /**
     * Collects one id per row, in list order, and stores them under getStoreKey() together with
     * the mode. The whole node map is replaced with the new map, so subclasses must add their own
     * keys through setDataImpl.
     */
    @Override
    protected void serializeData()
    {
        List<Integer> sids = new ArrayList<>();
        for( Editor editor : editorList )
        {
            sids.add( editor.getService() );
        }

        if( canEmpty() )
        {
            // For example, rows [-1] become an empty list when canEmpty() is true, while rows [-1,
            // 5] are stored unchanged.
            if( sids.size() == 1 && sids.contains( -1 ) )
            {
                sids.clear();
            }
        }

        Map<String, String> data = new HashMap<>();
        data.put( getStoreKey(), Utils.toString( sids ) );

        if( needMode() )
        {
            // The choice is stored as "1" for AND and "0" for OR.
            data.put( "mode", modeAnd.isSelected() ? "1" : "0" );
        }

        setDataImpl( data );

        setDataInHash( data );
    }

    /**
     * Places the row at grid row editor.getPos(), so that a larger pos always goes lower. updateUI
     * on the outer panel then refreshes the layout.
     */
    private void addEditor( Editor editor )
    {
        editorList.add( editor );
        editorsContainer.add( editor.getPanel(), new GridBagConstraints( 0, editor.getPos(), 1, 1, 0, 0,
            GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        this.editor.updateUI();
    }

    /**
     * One row in the editor: a directory combo box with add and delete buttons. The row acts on
     * the enclosing node's editorList and editorsContainer.
     */
    private class Editor
        implements ActionListener
    {
        private JPanel panel;
        private BGComboBox<IdTitle> serviceCombo;
        private int pos;

        public Editor( int pos )
        {
            panel = new JPanel();
            serviceCombo = new BGComboBox<>();

            this.pos = pos;

            serviceCombo.setMaximumSize( new Dimension( 300, 24 ) );
            serviceCombo.setPreferredSize( new Dimension( 300, 24 ) );
            // Calls getDirectory(), so the directory is fetched here on the first row if it has
            // not been fetched already.
            buildDirectoryCombo( getDirectory(), serviceCombo );

            JButton addButton = new JButton( addIcon );
            addButton.setToolTipText( "Добавить" );
            addButton.setActionCommand( "add" );
            addButton.setMargin( new Insets( 2, 2, 2, 2 ) );

            JButton deleteButton = new JButton( deleteIcon );
            deleteButton.setToolTipText( "Удалить" );
            deleteButton.setActionCommand( "delete" );
            deleteButton.setMargin( new Insets( 2, 2, 2, 2 ) );

            panel.add( serviceCombo );
            panel.add( addButton );
            panel.add( deleteButton );

            addButton.addActionListener( this );
            deleteButton.addActionListener( this );
        }

        public int getPos()
        {
            return pos;
        }

        public void setService( int sid )
        {
            setDirectoryItemSelection( serviceCombo, sid );
        }

        public int getService()
        {
            return getIdFromDirectoryCombo( serviceCombo );
        }

        public JPanel getPanel()
        {
            return panel;
        }

        @Override
        public void actionPerformed( ActionEvent e )
        {
            String command = e.getActionCommand();
            // The new row's pos is the last row's pos plus 1. For example, after deleting pos 1
            // from rows 0, 1 and 2, the next row takes pos 3. Positions are never reused, so the
            // order stays stable.
            if( command.equals( "add" ) )
            {
                int pos = 0;
                int size = editorList.size();
                if( size > 0 )
                {
                    Editor lastEditor = editorList.get( size - 1 );
                    pos = lastEditor.getPos() + 1;
                }

                Editor editor = new Editor( pos );
                addEditor( editor );
            }
            else
            {
                // The last remaining row cannot be removed unless canEmpty() allows an empty list.
                if( editorList.size() <= 1 && !canEmpty() )
                {
                    ClientUtils.showErrorMessageDialog( "Удаление невозможно\nДолжно быть хотя бы одно значение" );
                    return;
                }
                else
                {
                    editorList.remove( this );
                    editorsContainer.remove( getPanel() );
                    editor.updateUI();
                }
            }
        }
    }
}
