/*
 * Builds and drives a Swing editor for a single tariff plan. The left half holds the plan's own
 * properties: titles, the used flag, a contract filter by face, mask and contract labels, tariff
 * labels, config, comment and a web description. The right half holds the tariff tree and the
 * plan's variables. The new, copy and edit actions first set the shared tariffPlanId and then call
 * showTariffEditor, which loads everything for that id through setTariffPlanData. Saving goes back
 * through an UpdateTariffPlan request plus TariffLabelService, so the id must be set and loaded
 * before ok is used.
 */
package ru.seltevo.bgbilling.kernel.tariff.client;

import seltevo.billing.module.common.BGFileFilter;
import seltevo.billing.module.common.BGTextArea;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGConfigEditorPane;
import ru.seltevo.bgbilling.client.common.BGFileChooser;
import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.contract.label.client.ContractLabelTree;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.TariffTree;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffLabelItem;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffLabelService;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.BGSwingUtilites;

/**
 * Panel that keeps the plan currently being edited in tariffPlanId; jbInit builds the layout and
 * initActions registers the toolbar actions.
 */
public class TariffPanelEditor
    extends BGUPanel
{
    /**
     * Card name of the only card added to cardPanel; showTariffEditor switches cardLayout1 to it.
     */
    private static final String TARIFF_EDITOR = "editor";
    public final static String TAB_ID = "newTariffPlanEditor";
    private TariffTree tree;
    private TariffPanel tariffPanel;
    
    /**
     * Reset to false by jbInit; while it is false, fillTable queues a contract label tree load to
     * run after initialization instead of loading immediately.
     */
    private boolean init = false;
    /**
     * Contract face filter sent with the plan on save: 0, 1 or 2, taken from the action command of
     * the selected FaceButton.
     */
    private int currentFace = 0;
    /**
     * Id of the plan in the editor; 0 means nothing has been loaded, and setTariffPlanData does
     * nothing for any value below 1.
     */
    private int tariffPlanId = 0;
    private JTextField tariffPlanTitleInGUI = new JTextField();
    private JTextField tariffPlanTitleInWEB = new JTextField();
    private JCheckBox isUsedCheckBox = new JCheckBox( "тарифный план используется" );
    private JCheckBox isWebCheckBox = new JCheckBox( "использовать основное название тарифного плана" );
    private ButtonGroup faceButtonGroup = new ButtonGroup();

    private BGTextField maskText = new BGTextField();
    private BGConfigEditorPane config = new BGConfigEditorPane();
    private BGTextArea comment = new BGTextArea();
    private BGTextArea description = new BGTextArea();

    /**
     * Switches cardPanel, which holds only the TARIFF_EDITOR card.
     */
    private CardLayout cardLayout1 = new CardLayout();
    /**
     * Switches treePanelContainer between the "tree" card, used when the plan has a tree, and the
     * empty "nothing" card.
     */
    private CardLayout cardLayout2 = new CardLayout();
    private JTabbedPane tabbedPane;
    private JTabbedPane tabPane1;
    private JTabbedPane tabPane2;
    private JPanel treePanel;
    private JPanel cardPanel;
    private JPanel treePanelContainer;
    private TariffVarsPanel tariffVarsPanel;

    private TariffLabelTree tariffLabelTree;
    private ContractLabelTree contractLabelTree;

    /**
     * Cached lazily by getTariffService on first use.
     */
    private TariffService tariffService = null;

    public TariffPanelEditor( TariffPanel tariffPanel )
    {
        tariffLabelTree = new TariffLabelTree();
        contractLabelTree = new ContractLabelTree();
        tabbedPane = new JTabbedPane();
        tabPane1 = new JTabbedPane();
        tabPane2 = new JTabbedPane();
        treePanel = new JPanel( new GridBagLayout() );
        cardPanel = new JPanel( cardLayout1 );
        treePanelContainer = new JPanel( cardLayout2 );

        // A lambda is passed instead of the service itself, so the vars panel fetches the service
        // only when it needs it, after the context is available.
        tariffVarsPanel = new TariffVarsPanel( () -> getTariffService() );

        this.tariffPanel = tariffPanel;
        // Reuses the filter popup menu of the tariff list's label panel, so both label trees offer
        // the same menu.
        this.tariffLabelTree.setPopupMenu( tariffPanel.labelPanel.popupFilterMenu );
    }

    protected void jbInit()
        throws Exception
    {
        BGSwingUtilites.wrapBorder( this, "Редактор тарифа" );

        // Must be false before getContractFilterPanel runs below, so that its fillTable call
        // queues the contract label load.
        init = false;

        // Selected means the web title follows the main title through RepeatDocumentListener, so
        // the web field is disabled; clearing the box lets the user type a separate web title.
        isWebCheckBox.addChangeListener( e -> {
            tariffPlanTitleInWEB.setEnabled( !isWebCheckBox.getModel().isSelected() );
        } );

        JPanel titlePanelGUI = new JPanel( new GridBagLayout() );
        BGSwingUtilites.wrapBorder( titlePanelGUI, "Название" );
        tariffPlanTitleInGUI.setToolTipText( "Название тарифного плана" );
        titlePanelGUI.add( tariffPlanTitleInGUI, new GridBagConstraints( 0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 3, 0, 3, 0 ), 0, 0 ) );
        titlePanelGUI.add( isUsedCheckBox, new GridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        isUsedCheckBox.setToolTipText( "Флаг того, что данный тарифный план используется" );

        JPanel titlePanelWEB = new JPanel( new GridBagLayout() );
        BGSwingUtilites.wrapBorder( titlePanelWEB, "Название в личном кабинете" );
        tariffPlanTitleInWEB.setToolTipText( "Название тарифного плана в личном кабинете" );
        titlePanelWEB.add( tariffPlanTitleInWEB, new GridBagConstraints( 0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 3, 0, 3, 0 ), 0, 0 ) );
        titlePanelWEB.add( isWebCheckBox, new GridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        isWebCheckBox.setToolTipText( "Использовать основное название тарифного плана для личного кабинета" );

        // Every edit of the main title is copied into the web title while isWebCheckBox is
        // selected.
        tariffPlanTitleInGUI.getDocument().addDocumentListener( new RepeatDocumentListener() );

        JPanel labelPanel = new JPanel( new GridBagLayout() );
        labelPanel.add( new JScrollPane( tariffLabelTree ), new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 3, 3, 3, 3 ), 0, 0 ) );

        JPanel configPanel = new JPanel( new GridBagLayout() );
        configPanel.add( new JScrollPane( config ), new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 3, 3, 3, 3 ), 0, 0 ) );

        // Tab order matters: setTariffPlanData resets each tab pane to index 0, so the contract
        // filter tab and the comment tab are the ones shown after each load.
        tabPane1.add( getContractFilterPanel(), "Фильтр по договору" );
        tabPane1.add( labelPanel, "Метки" );
        tabPane1.add( configPanel, "Конфигурация" );

        tabPane2.add( getTextAreaPanel( comment ), "Комментарий" );
        tabPane2.add( getTextAreaPanel( description ), "Описание (личный кабинет)" );

        JPanel preferencesPanel = new JPanel( new GridBagLayout() );
        preferencesPanel.add( titlePanelGUI, new GridBagConstraints( 0, 0, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 3, 3 ), 0, 0 ) );
        preferencesPanel.add( titlePanelWEB, new GridBagConstraints( 0, 1, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 3, 3 ), 0, 0 ) );
        preferencesPanel.add( tabPane2, new GridBagConstraints( 0, 2, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 3, 3 ), 0, 0 ) );
        preferencesPanel.add( tabPane1, new GridBagConstraints( 0, 3, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 3, 3 ), 0, 0 ) );

        // These card names must match the strings passed to cardLayout2.show in setTariffPlanData.
        treePanelContainer.add( treePanel, "tree" );
        treePanelContainer.add( new JPanel(), "nothing" );

        tabbedPane.add( "Дерево", treePanelContainer );
        tabbedPane.add( "Переменные (тарифа)", tariffVarsPanel );
        // Index 1 is the variables tab, added second; its data is reloaded every time the user
        // switches to it, not when the plan is loaded.
        tabbedPane.addChangeListener( e -> {
            if( tabbedPane.getSelectedIndex() == 1 )
                tariffVarsPanel.loadTariffVars();
        } );

        BGSplitPaneNoBorder mainTab = new BGSplitPaneNoBorder( JSplitPane.HORIZONTAL_SPLIT, preferencesPanel, tabbedPane, 400 );

        JPanel editorPanel = new JPanel( new GridBagLayout() );
        editorPanel.add( mainTab, new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        cardPanel.add( editorPanel, TARIFF_EDITOR );

        setLayout( new GridBagLayout() );
        add( cardPanel, new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

    }

    private JPanel getTextAreaPanel( BGTextArea textArea )
    {
        // Line wrapping is on, so long comments wrap inside the fixed-size scroll pane instead of
        // scrolling sideways.
        textArea.setLineWrap( true );
        JPanel panel = new JPanel( new GridBagLayout() );
        panel.add( BGSwingUtilites.wrapScrollPane( textArea, 200, 120 ), new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        return panel;
    }

    private JPanel getContractFilterPanel()
    {
        // All three face buttons share this listener, which stores the clicked button's action
        // command as currentFace.
        ActionListener actionListener = e -> setCurrentFace( e.getActionCommand() );

        JPanel fizYurPanel = new JPanel( new GridBagLayout() );
        fizYurPanel.setBorder( new BGTitleBorder( " Лицо " ) );
        // The action commands "0", "1" and "2" are the face codes; setTariffPlanData matches the
        // loaded face value against them to select the right button.
        fizYurPanel.add( new FaceButton( "Любое", "0", faceButtonGroup, actionListener ), new GridBagConstraints( 0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 3, 3, 0 ), 0, 0 ) );
        fizYurPanel.add( new FaceButton( "Физич.", "1", faceButtonGroup, actionListener ), new GridBagConstraints( 1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 3, 0 ), 0, 0 ) );
        fizYurPanel.add( new FaceButton( "Юридич.", "2", faceButtonGroup, actionListener ), new GridBagConstraints( 2, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 3, 3 ), 0, 0 ) );

        JScrollPane scrollPane = new JScrollPane( contractLabelTree );
        scrollPane.setBorder( new BGTitleBorder( " Метки договоров " ) );

        // Runs while the panel is still being built, so getContext may still be null here;
        // fillTable only queues the tree load in that case.
        fillTable();

        maskText.setEditable( true );
        maskText.setOpaque( true );

        JPanel textPanel = new JPanel( new GridBagLayout() );
        textPanel.setBorder( new BGTitleBorder( " Маска " ) );
        textPanel.add( maskText, new GridBagConstraints( 0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 3, 3, 3 ), 0, 0 ) );

        JPanel panel = new JPanel( new GridBagLayout() );
        panel.add( fizYurPanel, new GridBagConstraints( 0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        panel.add( scrollPane, new GridBagConstraints( 0, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        // Added last but placed in row 1, so the mask field sits between the face buttons in row 0
        // and the label tree in row 2.
        panel.add( textPanel, new GridBagConstraints( 0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        return panel;
    }

    private void setCurrentFace( String actionCommand )
    {
        // For example, clicking the middle button with command "1" sets currentFace to 1.
        currentFace = Utils.parseInt( actionCommand );
    }

    public boolean isNeedFlush()
    {
        // Without a loaded tree there is nothing to notify about, so this is false.
        return tree != null ? tree.isNeedFlush() : false;
    }


    public void setTariffPlanData()
    {
        // No plan selected yet, so the form keeps whatever it showed before.
        if( tariffPlanId < 1 )
            return;

        final Request request = new Request();
        request.setModule( getContext().getModule() );
        request.setAction( "TariffPlanInfo" );
        request.setAttribute( "tpid", tariffPlanId );

        final Document doc = getContext().getDocument( request );

        // If the status check fails, the method stops before any field changes, so the form keeps
        // its previous contents.
        if( !ClientUtils.checkStatus( doc ) )
            return;

        final Element plan = XMLUtils.selectElement( doc, "//tariffPlan" );

        if( plan == null )
            return;

        // The id is read back from the reply; if the element has no id attribute it becomes -1,
        // and later calls that use tariffPlanId receive that value.
        tariffPlanId = Utils.parseInt( XMLUtils.getAttribute( plan, "id", "-1" ) );

        // Missing attributes give different defaults: used falls back to false, while
        // useTitleInWeb falls back to true, so the web title then follows the main title.
        isUsedCheckBox.setSelected( Utils.parseBoolean( plan.getAttribute( "used" ), false ) );
        isWebCheckBox.setSelected( Utils.parseBoolean( plan.getAttribute( "useTitleInWeb" ), true ) );
        comment.setText( plan.getAttribute( "comment" ) );
        description.setText( plan.getAttribute( "description" ) );
        maskText.setText( plan.getAttribute( "mask" ) );

        config.setText( ClientUtils.linesToString( XMLUtils.selectElement( plan,"//config" ) ) );

        // The main title gets a fixed placeholder when the attribute is absent, and the web title
        // in turn falls back to the main title just set.
        tariffPlanTitleInGUI.setText( XMLUtils.getAttribute( plan, "title", "Без названия ;-((" ) );
        tariffPlanTitleInWEB.setText( XMLUtils.getAttribute( plan, "titleWeb", tariffPlanTitleInGUI.getText() ) );

        // The face attribute is parsed first and is then used to pick which toggle button to
        // select.
        currentFace = Utils.parseInt( plan.getAttribute( "face" ));

        // Selecting a button in the ButtonGroup deselects the others; if no command matches the
        // value, no button is newly selected.
        faceButtonGroup.getElements().asIterator().forEachRemaining( a -> {
            if( Utils.parseInt( a.getActionCommand() ) == currentFace )
                a.setSelected( true );
        } );

        // A missing tree_id parses to -1, and any value of 0 or less is treated as no tree.
        int treeId = Utils.parseInt( plan.getAttribute( "tree_id" ), -1 );

        if( treeId > 0 )
        {
            TariffTree tree = new TariffTree();
            // A new TariffTree is created and initialised for each load; the old tree's view is
            // dropped by removeAll just below.
            tree.init( this, treeId );
            this.tree = tree;

            treePanel.removeAll();
            treePanel.add( tree.getViewable(), new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 3, 0, 0 ), 0, 0 ) );

            cardLayout2.show( treePanelContainer, "tree" );

            // The flush action follows the tree's needFlush property: it is enabled when the new
            // value is TRUE and disabled otherwise.
            tree.addPropertyChangeListener( evt -> {
                if( "needFlush".equals( evt.getPropertyName() ) )
                    flush.setEnabled( Boolean.TRUE.equals( evt.getNewValue() ) );
            } );
        }
        else
        {
            // Shows the empty card so no tree from an earlier plan stays visible.
            cardLayout2.show( treePanelContainer, "nothing" );
        }

        // Reloads the contract label selection for the new id; tariffPlanId has to be final at
        // this point because both calls read it.
        fillTable();
        setLabelTreeData( tariffLabelTree, tariffPlanId );

        // The vars panel gets the id now but loads its data only when its tab is selected.
        tariffVarsPanel.setTariffPlanId( tariffPlanId );

        // After each load the editor opens on the tree tab and the first tab of both property tab
        // panes.
        tabbedPane.setSelectedIndex( 0 );
        tabPane1.setSelectedIndex( 0 );
        tabPane2.setSelectedIndex( 0 );
    }

    public TariffService getTariffService()
    {
        // Fetched once from the context and reused; each call before the context exists would try
        // again.
        if( tariffService == null )
            tariffService = getContext().getPort( TariffService.class );

        return tariffService;
    }

    AbstractBGUPanel<ClientContext, BGUPanel>.DefaultAction ok = new AbstractBGUPanel<ClientContext, BGUPanel>.DefaultAction( "ok", "Сохранить" )
    {
        {
            // The tooltip notes that this save does not cover the tree, whose edits go to the
            // server on their own.
            putValue( SHORT_DESCRIPTION, "<html>Сохранить изменения, <b>не связанные</b> с деревом тарифа</html>" );
        }

        @Override
        public void actionPerformedImpl( ActionEvent e )
            throws Exception
        {
            updateTariff();
        }
    };

    AbstractBGUPanel<ClientContext, BGUPanel>.DefaultAction flush = new AbstractBGUPanel<ClientContext, BGUPanel>.DefaultAction( "ok.flush", "Оповестить об изменениях" )
    {
        {
            // Tree edits are stored at once, but some modules need an explicit notice; this action
            // sends it through tree.flush.
            putValue( SHORT_DESCRIPTION, "<html>Изменения в дереве сохраняются <b>немедленно</b>, однако некоторые модули<br/>после правки дерева необходимо \"Оповестить об изменениях\"</html>" );
        }

        @Override
        public void actionPerformedImpl( ActionEvent e )
            throws
            Exception
        {
            // Inside these anonymous actions, flush names the action field, while flush(is, fos)
            // in exportTariff is the private stream copy method; the two do not clash because one
            // is a field and the other a method.
            tree.flush();
        }
    };

    AbstractBGUPanel<ClientContext, BGUPanel>.DefaultAction close = new AbstractBGUPanel<ClientContext, BGUPanel>.DefaultAction( "close", "Закрыть" )
    {
        @Override
        public void actionPerformedImpl( ActionEvent e )
            throws
            Exception
        {
            // The prompt appears only when a tree is loaded and reports unsent changes; otherwise
            // the editor closes straight away.
            if( tree != null && tree.isNeedFlush() )
            {
                int result = JOptionPane.showConfirmDialog( JOptionPane.getRootFrame(), "Тарифное дерево было изменено. Оповестить серверные приложения об изменениях?", "Предупреждение", JOptionPane.YES_NO_CANCEL_OPTION );
                switch( result )
                {
                    // Yes sends the change notice and then closes, and No closes without sending
                    // it.
                    case JOptionPane.YES_OPTION:
                       flush.perform();
                       break;
                    case JOptionPane.NO_OPTION:
                        break;
                    // Cancel, or closing the dialog, returns here, so the list is not refreshed
                    // and the editor stays open.
                    default:
                        return;
                }
            }

            // Refreshes the tariff list before the parent action closes the editor, so changes
            // made here show in the table.
            tariffPanel.setData();
            getParentAction().actionPerformed( e );
        }
    };

    AbstractBGUPanel<ClientContext, BGUPanel>.DefaultAction export = new AbstractBGUPanel<ClientContext, BGUPanel>.DefaultAction( "left.export", "Экспортировать тариф" )
    {

        @Override
        public void actionPerformedImpl( ActionEvent e )
            throws Exception
        {
            exportTariff();
        }
    };

    @Override
    protected void initActions()
    {
        // Creates a plan on the server with a fixed title and the used flag set, then opens it in
        // the editor.
        new BGActionNew( e -> {
            TariffPlan tariffPlan  = TariffPlan.builder().setTitle( "New tariff plan" ).setUsed( true ).build();
            // The returned id becomes tariffPlanId, so showTariffEditor below loads the plan just
            // created.
            tariffPlanId = getTariffService().tariffPlanUpdate( tariffPlan );
            tariffPanel.setData();
            // The anonymous HashSet with an initializer block is a one-element set holding the new
            // id; it selects that row in the refreshed table.
            tariffPanel.tariffModel.setSelectedRows( new HashSet<> (){ { add( tariffPlanId ); } } );
            showTariffEditor();
            performActionOpen();
        } );

        new DefaultAction( "copy", "Копировать тариф" )
        {
            @Override
            public void actionPerformedImpl( ActionEvent e ) throws Exception
            {
                // The copy source is the row selected in the tariff table, not the plan open in
                // the editor.
                if( tariffPanel.tariffTable.getSelectedRow() < 0 )
                {
                    ClientUtils.showErrorMessageDialog( "Выберите план для копирования!" );
                    return;
                }

                int ans = JOptionPane.showConfirmDialog( JOptionPane.getRootFrame(),
                                                         "Скопировать тариф?",
                                                         "Подтверждение",
                                                         JOptionPane.YES_NO_OPTION,
                                                         JOptionPane.QUESTION_MESSAGE );

                // Only an explicit Yes copies; No or closing the dialog cancels.
                if( ans != JOptionPane.YES_OPTION )
                    return;

                int sourceTariffPlanId = tariffPanel.tariffModel.getSelectedRow().getId();
                final Request request = new Request();
                request.setModule( getContext().getModule() );
                request.setAction( "CopyTariffPlan" );
                request.setAttribute( "tpid", sourceTariffPlanId );
                // Stores the request in the client setup under "data" before sending it.
                ClientSetup.getInstance().putObject( "data", request );

                final Document doc = getContext().getDocument( request );
                if( !ClientUtils.checkStatus( doc ) )
                    return;

                final Element tariffPlan = XMLUtils.selectElement( doc, "//tariffPlan" );
                // The copy's id comes from the reply and becomes tariffPlanId, so the editor opens
                // on the copy, not on the source.
                tariffPlanId = Utils.parseInt( XMLUtils.getAttribute( tariffPlan, "id", "-1" ) );

                try
                {
                    TariffLabelService tariffLabelService = getContext().getPort( TariffLabelService.class );

                    List<TariffLabelItem> items = tariffLabelService.getTariffLabelTreeItemList( sourceTariffPlanId );

                    List<TariffLabelItem> selectedItems = new ArrayList<>();

                    // Only the labels marked selected for the source are carried over; the rest of
                    // the tree items are left out.
                    for( TariffLabelItem tariffLabelItem : items )
                        if( tariffLabelItem.isSelected() )
                            selectedItems.add( tariffLabelItem );

                    tariffLabelService.setTariffLabelTreeItemList( tariffPlanId, selectedItems );

                    // Reloads the list's label filter tree with the full item list, requested with
                    // -1.
                    tariffPanel.labelPanel.updateFilterLabelTreeData( tariffLabelService.getTariffLabelTreeItemList( -1 ) );
                }
                catch( BGException ex )
                {
                    // A label error is shown, but the method still refreshes the list and opens
                    // the copy.
                    ClientUtils.showErrorMessageDialog( ex );
                }

                tariffPanel.setData();
                tariffPanel.tariffModel.setSelectedRows( new HashSet<> (){ { add( tariffPlanId ); } } );
                showTariffEditor();
                performActionOpen();
            }
        };

        // Opens the plan selected in the table; the message dialog appears only when no row is
        // selected.
        new BGActionEdit( e -> {
                if( tariffPanel.tariffTable.getSelectedRow() < 0 )
                {
                    JOptionPane.showMessageDialog( JOptionPane.getRootFrame(), "Выберите план для редактирования!", "Сообщение", JOptionPane.OK_OPTION);
                    return;
                }
                tariffPlanId = tariffPanel.tariffModel.getSelectedRow().getId();
                showTariffEditor();
                performActionOpen();
        } );

        new BGActionDelete( e -> {
            // Deleting is refused while this editor is on screen, so the plan being edited cannot
            // be removed from under it.
            if( this.isShowing() )
            {
                JOptionPane.showMessageDialog( JOptionPane.getRootFrame(), "Закройте редактор для удаления тарифа!", "Сообщение", JOptionPane.OK_OPTION);
                return;
            }

            if ( tariffPanel.tariffTable.getSelectedRow() < 0 )
            {
                JOptionPane.showMessageDialog( JOptionPane.getRootFrame(), "Выберите план для удаления!", "Сообщение", JOptionPane.OK_OPTION);
                return;
            }

            // The confirm dialog shows the selected plan's title; declining stops before any
            // request is sent.
            if( !ClientUtils.confirmDelete( tariffPanel.tariffModel.getSelectedRow().getTitle() ) )
                return;

            int sourceTariffPlanId = tariffPanel.tariffModel.getSelectedRow().getId();

            final Request request = new Request();
            request.setModule( getContext().getModule() );
            request.setAction( "DeleteTariffPlan" );
            request.setAttribute( "tpid", sourceTariffPlanId );

            // The label assignments are cleared only when the delete status check succeeds.
            if( !ClientUtils.checkStatus( getContext().getDocument( request ) ) )
                return;

            try
            {
                TariffLabelService tariffLabelService = getContext().getPort( TariffLabelService.class );

                // Passing null as the item list removes the deleted plan's label assignments.
                tariffLabelService.setTariffLabelTreeItemList( sourceTariffPlanId, null );
                tariffPanel.labelPanel.updateFilterLabelTreeData( tariffLabelService.getTariffLabelTreeItemList( -1 ) );
            }
            catch( BGException ex )
            {
                ClientUtils.showErrorMessageDialog( ex );
            }

            // The list is refreshed even when clearing the labels failed.
            tariffPanel.setData();
        } );
    }

    /**
     * Sends every property field in one UpdateTariffPlan request, then stores the tariff label
     * selection through TariffLabelService.
     */
    private void updateTariff()
    {
        final Request request = new Request();
        request.setModule( getContext().getModule() );
        request.setAction( "UpdateTariffPlan" );
        request.setAttribute( "tpid", tariffPlanId );
        // Both flags are sent as 1 or 0.
        request.setAttribute( "tpused", isUsedCheckBox.getModel().isSelected() ? 1 : 0 );
        // The two titles are trimmed, while mask, config, comment and description are sent exactly
        // as typed.
        request.setAttribute( "title", tariffPlanTitleInGUI.getText().trim() );
        request.setAttribute( "title_web", tariffPlanTitleInWEB.getText().trim() );
        request.setAttribute( "use_title_in_web", isWebCheckBox.getModel().isSelected()?1:0 );
        // The selected contract label ids travel as a single string in the values attribute.
        request.setAttribute( "values", Utils.toString( contractLabelTree.getSelectedIds() ));
        request.setAttribute( "face", currentFace);
        request.setAttribute( "mask", maskText.getText() );
        request.setAttribute( "config", config.getText() );
        request.setAttribute( "comment", comment.getText() );
        request.setAttribute( "description", description.getText() );

        ClientUtils.checkStatus( getContext().getDocument( request ) );

        try
        {
            TariffLabelService tariffLabelService = getContext().getPort( TariffLabelService.class );

            // Saves the labels checked in the editor's tariff label tree for this plan, then
            // reloads the list's filter tree.
            tariffLabelService.setTariffLabelTreeItemList( tariffPlanId, tariffLabelTree.getSelectedItems() );
            tariffPanel.labelPanel.updateFilterLabelTreeData( tariffLabelService.getTariffLabelTreeItemList( -1 ) );
        }
        catch( BGException ex )
        {
            ClientUtils.showErrorMessageDialog( ex );
        }
    }

    private void exportTariff()
    {
        BGFileChooser fc = new BGFileChooser( this );
        fc.setFileFilter( new BGFileFilter( "xml", "XML файлы" ) );
        if( fc.showSaveDialog( this ) == JFileChooser.APPROVE_OPTION )
        {
            String path = fc.getSelectedFile().getAbsolutePath();

            // The extension test is case-sensitive for these two spellings only: "plan" becomes
            // "plan.xml", "plan.XML" is kept, and "plan.Xml" becomes "plan.Xml.xml".
            if( !path.endsWith( ".xml" ) && !path.endsWith( ".XML" ) )
                path = path + ".xml";

            Request request = new Request();
            request.setModule( getContext().getModule() );
            request.setAction( "ExportTariffPlan" );

            request.setAttribute( "tpid", tariffPlanId );

            try
            {
                // The file is created before the request is made, so a failed export can still
                // leave an empty or partial file at the path.
                FileOutputStream fos = new FileOutputStream( path );
                InputStream is = getContext().getInputStream( request );

                // A false result, meaning an empty reply or a copy error, shows a generic export
                // error; the file is still closed below.
                if( !flush( is, fos ) )
                    ClientUtils.showErrorMessageDialog( "Ошибка экспорта тарифа" );

                // flush has already closed this stream in its finally block, so this is a second
                // close.
                is.close();

                fos.flush();
                fos.close();
            }
            catch( FileNotFoundException e )
            {
                e.printStackTrace();
            }
            catch( IOException e )
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Order matters: the editor card is shown, the plan is loaded, and only then is the flush
     * action disabled.
     */
    private void showTariffEditor()
    {
        cardLayout1.show( cardPanel, TARIFF_EDITOR );
        setTariffPlanData();
        // Runs after loading so the action starts disabled for every opened plan; the tree's
        // needFlush listener enables it later.
        flush.setEnabled( false );
    }

    /**
     * Refreshes the contract label tree and marks which labels the current plan filters on.
     */
    private void fillTable()
    {
        if( !init )
        {
            // The full contract label item list is loaded after jbInit finishes; any error is
            // shown in a dialog instead of being thrown.
            addAfterJbInitTask( () -> {
                try
                {
                    contractLabelTree.setData( tariffPanel.getContractLabelService().getContractLabelTreeItemList( -1, false ) );
                }
                catch (Exception e)
                {
                    ClientUtils.showErrorMessageDialog( e );
                }
            } );
        }

        // Skipped while the panel is still being built and has no context; setTariffPlanData calls
        // this again once a plan is loaded.
        if( getContext() != null )
        {
            Request request = new Request();
            request.setModule( getContext().getModule() );
            request.setAction( "GetTariffContractGroups" );
            request.setAttribute( "tpid", tariffPlanId );
            final Document doc = getContext().getDocument( request );

            // The selected ids come from the values attribute of the active element, with an empty
            // string used when it is absent.
            if( ClientUtils.checkStatus( doc ) )
                contractLabelTree.setSelectedIds( Utils.toIntegerList( XMLUtils.selectText( doc, "//active/@values", "" ) ));
        }
    }

    /**
     * Copies the stream in 1024-byte chunks. Returns true only when at least one byte was written
     * and the copy completed, so an empty reply or an error returns false. Read or write errors are
     * printed and not rethrown, and only
     * the input stream is closed.
     */
    private boolean flush( InputStream is, OutputStream os )
    {
        boolean wasFlush = false;
        try
        {
            byte[] buf = new byte[1024];
            int len;
            // read returns up to 1024 bytes per call and -1 at the end of the stream; for example,
            // a 2500-byte reply is written in chunks of 1024, 1024 and 452 bytes.
            while( (len = is.read( buf, 0, 1024 )) != -1 )
            {
                os.write( buf, 0, len );
                // Set after each write, so any reply of at least one byte counts as written.
                wasFlush = true;
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
            // A failure after some chunks were written still returns false, even though part of
            // the data is already in the output.
            wasFlush = false;
        }
        finally
        {
            try
            {
                // Closing here means the caller's own later is.close() runs on a stream that is
                // already closed.
                is.close();
            }
            catch( Exception e )
            {
            }
        }
        return wasFlush;
    }

    /**
     * Replaces the tree's items with the tariff label items for the given plan id; a service error
     * is shown and the tree keeps its old items.
     */
    private void setLabelTreeData( TariffLabelTree labelTree, int tariffPlanId )
    {
        try
        {
            labelTree.setData( getContext().getPort( TariffLabelService.class ).getTariffLabelTreeItemList( tariffPlanId ) ) ;
        }
        catch( BGException ex )
        {
            ClientUtils.showErrorMessageDialog( ex );
        }
    }

    /**
     * Toggle button for one contract face; its action command carries the numeric face code.
     */
    class FaceButton
        extends JToggleButton
    {
        public FaceButton( String text, String actionCommand, ButtonGroup buttonGroup, ActionListener actionListener )
        {
            super( text );
            setActionCommand( actionCommand );
            addActionListener( actionListener );
            // Joining the shared group keeps exactly one face selected at a time once any has been
            // chosen.
            buttonGroup.add( this );
        }
    }

    /**
     * Mirrors the main title into the web title field while isWebCheckBox is selected.
     */
    private class RepeatDocumentListener
        implements DocumentListener
    {
        public void insertUpdate( final DocumentEvent e )
        {
            processText( e );
        }

        public void removeUpdate( final DocumentEvent e )
        {
            processText( e );
        }

        public void changedUpdate( final DocumentEvent e )
        {
            processText( e );
        }

        /**
         * Inserts, removals and attribute changes are all handled the same way: the whole text is
         * copied again.
         */
        private void processText( final DocumentEvent e )
        {
            // The copy is deferred with invokeLater so it runs after the current document event
            // has finished, and it reads the text as it is at that moment.
            SwingUtilities.invokeLater( new Runnable()
            {
                public void run()
                {
                    // The checkbox is checked when the deferred task runs, not when the edit
                    // happened; clearing the box before then stops the copy.
                    if( isWebCheckBox.isSelected() )
                    {
                        final javax.swing.text.Document doc = e.getDocument();
                        try
                        {
                            // Copies the full document text, not only the changed fragment, so the
                            // web title always ends up equal to the main title.
                            String text = doc.getText( 0, doc.getLength() );

                            tariffPlanTitleInWEB.setText( text );
                        }
                        catch( BadLocationException e1 )
                        {
                            ClientUtils.showErrorMessageDialog( e1 );
                        }
                    }
                }
            } );
        }
    }

    /**
     * Returns the id of the plan open in the editor: 0 before any plan is opened, or -1 if the
     * last loaded reply had no id.
     */
    public int getTariffPlanId()
    {
        return tariffPlanId;
    }
}
