/*
 * Lists script log entries in a paged table, either the global script log or one contract's log,
 * as chosen by the constructor flag. The refresh action fetches the log titles for the period into
 * a combo box and then loads the table through setDataTable, filtered by period, selected title
 * and page. A change of period or page runs that refresh action, and a change in the combo reloads
 * only the table. Double-clicking a row opens the entry's text in a read-only area in the lower
 * half of a split pane, and the close button hides it again.
 */
package ru.seltevo.bgbilling.kernel.contract.base.client;

import seltevo.billing.module.common.BGControlPanelMonthAndDays;

import jakarta.xml.ws.Holder;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.common.BGControlPanelPages;
import ru.seltevo.bgbilling.client.common.BGSplitPane;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.DatetimeTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.script.common.service.ContractScriptService;
import ru.seltevo.bgbilling.kernel.script.common.bean.GlobalScriptLog;
import ru.seltevo.bgbilling.kernel.script.common.service.GlobalScriptService;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Page;

public class ContractScriptLogPanel
    extends BGUPanel
{
    private BGTableModel<GlobalScriptLog> model;
    /**
     * The model is still null here; the constructor creates it and attaches it with setModel.
     */
    private BGUTable table = new BGUTable( model );
    private JPanel tablePanel = new JPanel( new GridBagLayout() );
    private JPanel editorPanel = new JPanel( new GridBagLayout() );
    private JSplitPane splitPane = new BGSplitPane( JSplitPane.VERTICAL_SPLIT, new JScrollPane( table ), editorPanel );
    private JTextArea memo = new JTextArea();
    private BGControlPanelMonthAndDays periodPanel = new BGControlPanelMonthAndDays( true );
    private BGUComboBox<IdTitle> comboBox = new BGUComboBox<IdTitle>();
    private BGControlPanelPages pagePanel = new BGControlPanelPages();
    private JLabel totalLabel = new JLabel( "Всего записей:" );
    private BGButton close = new BGButton( "Закрыть" );
    /**
     * Title the user last chose by hand, kept so that buildComboBox can select it again after the
     * list is reloaded.
     */
    private String lastSelectTypeItem;
    private Pattern line = Pattern.compile( "u000A", Pattern.MULTILINE );
    /**
     * Its id of -1 falls below the id of 1 that setDataTable requires, so choosing it means no
     * title filter.
     */
    private IdTitle defaultItem = new IdTitle( -1, "-- Все --" );
    private boolean globalLog;

    public ContractScriptLogPanel( boolean isGlobalLog )
    {
    	this.globalLog = isGlobalLog;
    	// Columns read the "date" and "title" properties of each log entry.
    	model = new BGTableModel<GlobalScriptLog>( "Логи скриптов" ) {
    		@Override
			protected void initColumns()
    		{
    			addColumn( "Дата", -1, 150, 150, "date", true, DatetimeTableCellRenderer.DEFAULT_DDMMYYYY_HHMMSS() );
            	addColumn( "Название", -1, -1, -1, "title", true, HorizontalAlignmentTableCellRenderer.LEFT() );
            }
        };
        table.setModel( model );

        table.addMouseListener
            ( new MouseAdapter(){
                @Override
                public void mouseClicked( MouseEvent e )
                {
                    if ( e.getClickCount() == 2 )
                    {
                        editItem();
                    }
                }
            }
            );
        // Hidden until a row is opened with editItem.
        editorPanel.setVisible( false );
    }

    @Override
    protected void jbInit()
        throws Exception
    {
        setLayout( new GridBagLayout() );

        // The period starts at today.
        periodPanel.setDate( LocalDate.now() );

        JPanel filterPanel = new JPanel();
        filterPanel.setLayout( new GridBagLayout() );

        // Only the width is fixed at 200; the height stays the combo's own preferred height.
        comboBox.setPreferredSize( new Dimension(200, comboBox.getPreferredSize().height ) );

        filterPanel.add( new JLabel( "Период" ), new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 5, 0 ), 0, 0 ) );
        filterPanel.add( periodPanel, new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 5, 5, 0 ), 0, 0 ) );
        filterPanel.add( comboBox, new GridBagConstraints( 2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 10, 5, 5 ), 0, 0 ) );
        // Only this glue has a horizontal weight, so it takes the spare width and pushes the total
        // label and the page control to the right edge.
        filterPanel.add( Box.createHorizontalGlue(), new GridBagConstraints( 3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets( 0, 10, 5, 5 ), 0, 0 ) );
        filterPanel.add( totalLabel, new GridBagConstraints( 4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 5, 5, 1 ), 0, 0 ) );
        filterPanel.add( pagePanel, new GridBagConstraints( 5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 10, 5, 0 ), 0, 0 ) );

        JScrollPane memoScroll = new JScrollPane( memo );
        memoScroll.setMinimumSize( new Dimension( 0, 180 ) );
        memo.setEditable( false );
        editorPanel.add( memoScroll, new GridBagConstraints( 0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 5, 0 ), 0, 0 ) );
        editorPanel.add( Box.createHorizontalGlue(), new GridBagConstraints( 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 5, 0 ), 0, 0 ) );
        editorPanel.add( close, new GridBagConstraints( 1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 5, 0 ), 0, 0 ) );
        editorPanel.setMinimumSize( new Dimension( editorPanel.getMinimumSize().getSize().width, 70 ) );

        // A zero-size divider keeps the split invisible while the editor part is hidden.
        splitPane.setDividerSize( 0 );

        tablePanel.add( filterPanel, new GridBagConstraints( 0, 0, 1, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
        tablePanel.add( splitPane, new GridBagConstraints( 0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 0, 5 ), 0, 0 ) );

        add( tablePanel, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 0, 5, 0 ), 0, 0 ) );

        close.addActionListener
            (
                new ActionListener()
                {
                    @Override
                    public void actionPerformed( ActionEvent e )
                    {
                        // Reverses editItem: hides the text area, removes the divider and gives
                        // the whole height to the table.
                        editorPanel.setVisible( false );
                        splitPane.setDividerSize( 0 );
                        splitPane.setDividerLocation( 1.0d );
                        splitPane.revalidate();
                    }
                }
            );

        // Period and page changes both run the refresh action, which reloads the title list as
        // well as the table.
        periodPanel.addActionListener(  a -> { performAction( "refresh" ); } );
        pagePanel.setKey( getClass().getName() );
        pagePanel.addPropertyChangeListener
    	   (
    		e -> { performAction( "refresh" ); }
    	   );

        comboBox.addActionListener(
            a -> {
                // The title is remembered only when the combo has focus, so selections made by
                // buildComboBox do not overwrite it; every selection change, programmatic ones
                // included, still reloads the table.
                if( comboBox.isFocusOwner() && comboBox.getSelectedIndex() > -1 )
                    lastSelectTypeItem = comboBox.getSelectedItem().getTitle();
                setDataTable();
            }
        );
    }

    @Override
    protected void initActions()
    {
        new AbstractBGUPanel.BGActionRefresh(
                   a -> {
                       // The global log takes only the period, while the contract log also takes
                       // the contract id, with 0 sent as -1.
                       if (globalLog) {
                           buildComboBox( getContext().getPort( GlobalScriptService.class ).getScriptLogTitleList( periodPanel.getPeriod() ) );
                       }
                       else
                       {
                           buildComboBox( getContext().getPort( ContractScriptService.class ).getScriptLogTitleList(
                        		getContext().getContractId() != 0 ? getContext().getContractId() : -1 ,  periodPanel.getPeriod() ) );
                       }
                       setDataTable();
                   }
                 );
    }

    public void setDataTable()
    {
        try
        {
			// Null means no title filter; this happens with no selection or with the "all" item.
			String title = comboBox.getSelectedItem() != null && comboBox.getSelectedItem().getId() >= 1 ? comboBox.getSelectedItem().getTitle() : null;

			// The Holder carries the page out to the service and returns the page it sends back,
			// whose record count feeds the total label.
			final Holder<Page> pageHolder = new Holder<Page>( pagePanel.getPage() );
			pageHolder.value = pagePanel.getPage();

          	if (globalLog) {
          		model.setData( getContext().getPort(GlobalScriptService.class).getGlobalScriptLogList(
						   periodPanel.getPeriod(),
						   title,
						   pageHolder
						  ) );
          	}
          	else
          	{
          		// The contract log result is copied into a new list before it goes to the model.
          		List<GlobalScriptLog> list = new ArrayList<GlobalScriptLog>(getContext().getPort(ContractScriptService.class).getScriptLogList(
          				getContext().getContractId() != 0 ? getContext().getContractId() : -1 ,
        				periodPanel.getPeriod(),
        				title,
        				pageHolder
        				)
          				);
        		model.setData( list );
          	}

        	// The page control takes the page the service returned, so its page count follows the
        	// current result.
        	pagePanel.setPage( pageHolder.value );
        	totalLabel.setText( "Всего записей: " + pageHolder.value.getRecordCount() );
        }
        catch( Exception e )
        {
            ClientUtils.showErrorMessageDialog( e );
        }
    }

    public void editItem()
    {
    	// Does nothing when no row is selected or the entry has no data.
    	GlobalScriptLog scriptLog =  model.getSelectedRow();
    	 if ( scriptLog == null || scriptLog.getData() == null ) {
             return;
         }
        // Every match of the line pattern is replaced with a real newline before the text is
        // shown.
        memo.setText( line.matcher( scriptLog.getData() ).replaceAll( "\n" ) );

        // The split layout changes only on the first open; later double-clicks just swap the text.
        if ( !editorPanel.isVisible() )
        {
            splitPane.setDividerSize( 7 );
            editorPanel.setVisible( true );
            // The table keeps 70% of the height and the text area gets the rest.
            splitPane.setDividerLocation( 0.7d );
            splitPane.revalidate();
        }
    }

    private void buildComboBox( List<String> listTitle ){
		// Ids start at 1 because the "all" item sits at position 0 with id -1, so each title's id
		// equals its position in the list.
		int index = 1;
		int selectIndex = 0;
	    List<IdTitle> data = new ArrayList<IdTitle>();
	    data.add(defaultItem);

	    for (String title : listTitle) {
	    	 data.add(new IdTitle (index ++, title));
	    	 // Example: for titles a, b, c with b remembered, b gets id 2 and selectIndex becomes
	    	 // 2, its position after "all" and a; if the remembered title is absent, "all" at 0
	    	 // stays selected, and with duplicate titles the last one wins.
	    	 if( lastSelectTypeItem != null && lastSelectTypeItem.equals( title ) )
	    		 selectIndex = index - 1;
		}
	    comboBox.setData( data );
	    // This selection fires the combo listener, which reloads the table.
	    comboBox.setSelectedIndex( selectIndex );
    }

}
