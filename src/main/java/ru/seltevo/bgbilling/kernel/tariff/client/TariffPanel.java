/*
 * Tariff plan tab built from two forms in one BGEditor: the "table" form and the plan editor,
 * starting on "table". The table form is a split pane with the label filter tree on the left and a
 * paged list of plans on the right. setData asks the tariff service for the current page of plans
 * matching the checked label ids. A double click on a row, or the New, Edit and Delete actions,
 * pass the work to TariffPanelEditor by action name. jbInit fills the label tree before the first
 * setData, because the search reads the tree's checked ids.
 */
package ru.seltevo.bgbilling.kernel.tariff.client;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import ru.seltevo.bgbilling.client.common.BGControlPanelPages;
import ru.seltevo.bgbilling.client.common.BGEditor;
import ru.seltevo.bgbilling.client.common.BGUTabPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.label.common.service.ContractLabelService;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffService;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.SearchResult;

/**
 * Вкладка тарифных планов: слева метки (фильтр списка), справа список планов по страницам;
 * новый план, правка, копирование и удаление выполняет редактор плана, который открывается
 * на месте списка.
 */
public class TariffPanel
    extends BGUTabPanel
{
    /**
     * Tab identifier, also passed to the BGUTabPanel constructor.
     */
    public static final String TAB_ID = "newTariffPlanEditor";

    /**
     * Package-visible so other classes in this package can reach the list table and its model.
     */
    BGUTable tariffTable;

    BGTableModel<TariffPlan> tariffModel = new BGTableModel<TariffPlan>( "tariffPlans" )
    {
        @Override
        protected void initColumns()
        {
            addColumnId();
            addColumn( "Название", 200, 300, -1, "title", true );
            addColumn( "Комментарий", 150, 200, -1, "comment", true );
        }
    };

    TariffLabelPanel labelPanel;

    private TariffPanelEditor editor;
    /**
     * Switches between forms by name. "table" must match the name given to tablePanel below.
     */
    private final BGEditor bgEditor = new BGEditor( "table" );
    private final BGControlPanelPages pages = new BGControlPanelPages();

    public TariffPanel()
    {
        // Context for the "tariff" module with both numeric arguments 0 and this class's resource
        // bundle name.
        super( new ClientContext( "tariff", 0, 0, ClientUtils.getRBName( TariffPanel.class ) ), TAB_ID, "Тарифные планы" );
    }

    @Override
    protected void jbInit()
        throws Exception
    {
        labelPanel = new TariffLabelPanel( this );
        editor = new TariffPanelEditor( this );
        editor.setName( "editor" );

        tariffTable = new BGUTable( tariffModel );
        tariffTable.addMouseListener( new MouseAdapter()
        {
            @Override
            public void mouseClicked( MouseEvent e )
            {
                // Only a left double click opens the editor; single clicks just select the row.
                if( e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton( e ) )
                {
                    editor.performAction( "edit" );
                }
            }
        } );
        pages.addPropertyChangeListener( evt -> {
            // Only events whose names start with "to" reload the list; other property changes from
            // the pager are ignored.
            if( evt.getPropertyName().startsWith( "to" ) )
            {
                setData();
            }
        } );

        JPanel listPanel = new JPanel( new BorderLayout() );
        listPanel.add( pages, BorderLayout.NORTH );
        listPanel.add( new JScrollPane( tariffTable ), BorderLayout.CENTER );

        JPanel tablePanel = new JPanel( new BorderLayout() );
        tablePanel.setName( "table" );
        tablePanel.add( new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, labelPanel, listPanel ), BorderLayout.CENTER );

        bgEditor.addForm( tablePanel );
        bgEditor.addForm( editor );
        bgEditor.show( "table" );

        setLayout( new BorderLayout() );
        add( bgEditor, BorderLayout.CENTER );

        // Must run before setData, since the search reads the checked label ids from this tree.
        labelPanel.setLabelTreeData();
        setData();
    }

    /**
     * Список планов с метками, отмеченными в дереве меток, на текущей странице.
     */
    public void setData()
    {
        try
        {
            SearchResult<TariffPlan> result = getContext().getPort( TariffService.class )
                                                          .searchTariffPlans( labelPanel.filterLabelTree.getSelectedIds(), null, 2, pages.getPage() );
            tariffModel.setData( result.getList() );
            pages.setPage( result.getPage() );
        }
        catch( Exception e )
        {
            ClientUtils.showErrorMessageDialog( e );
        }
    }

    /**
     * Возврат к первой странице (при смене фильтра).
     */
    public void initPages()
    {
        // Only moves the pager to page 1; the caller still has to call setData to reload.
        pages.setPageIndex( 1 );
    }

    public ContractLabelService getContractLabelService()
    {
        return getContext().getPort( ContractLabelService.class );
    }

    @Override
    protected void initActions()
    {
        // Each action's constructor receives its handler; Refresh reloads the list here, while the
        // rest delegate to the plan editor by action name.
        new BGActionRefresh( e -> setData() );
        new BGActionNew( e -> editor.performAction( "new" ) );
        new BGActionEdit( e -> editor.performAction( "edit" ) );
        new BGActionDelete( e -> editor.performAction( "delete" ) );
    }
}
