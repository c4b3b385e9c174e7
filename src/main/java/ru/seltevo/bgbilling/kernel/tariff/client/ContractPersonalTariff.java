/*
 * Shows and edits the personal tariffs of the current contract. A table card lists them from
 * ContractTariffService, and a tree card shows the tariff tree of the selected row. A card layout
 * swaps between the two. The refresh, new, edit and delete actions act only while the table card
 * is showing. The nested editor dialog saves both new and existing tariffs through
 * personalTariffUpdate and then re-runs refresh, so the table always reloads from the server after
 * a change.
 */
package ru.seltevo.bgbilling.kernel.tariff.client;

import seltevo.billing.module.common.BGControlPanelDateNoB;
import seltevo.billing.module.common.IntTextField;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.GregorianCalendar;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import org.bushe.swing.event.EventBus;

import ru.seltevo.bgbilling.client.common.BGConfigEditorPane;
import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.PeriodTableCellRenderer;
import ru.seltevo.bgbilling.client.event.UpdateContractTreeEvent;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.PersonalTariff;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractTariffService;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.TariffTree;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.Period;

public class ContractPersonalTariff
    extends BGUPanel
{
	/**
	 * Holds two cards named "table" and "tree". These names must match the strings passed to
	 * show() in jbInit, openTree and openTable.
	 */
	private CardLayout cardLayout = new CardLayout();
    /**
     * The row selected here drives edit, delete and opening the tree.
     */
    private PersonalTariffTableModel tableModel = new PersonalTariffTableModel();
    /**
     * One tree instance is reused. openTree re-initialises it with the selected row's tree id, and
     * openTable closes it before switching back.
     */
    private TariffTree tariffTree = new TariffTree();
    private JPanel tablePanel = new JPanel( new GridBagLayout() );
    private JPanel treePanel = new JPanel( new GridBagLayout() );

    /**
     * Builds both cards: a table with an "open tree" button, and the tree view with a "close tree"
     * button. Both buttons stretch horizontally under their main component.
     */
    @Override
    protected void jbInit()
    	throws Exception
    {
        BGUTable table = new BGUTable( tableModel );

        final JButton showTree = new JButton( "Открыть дерево" );
        showTree.addActionListener( e -> openTree() );

        tablePanel.add( new JScrollPane( table ), new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        tablePanel.add( showTree, new GridBagConstraints( 0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 0, 0 ) );

        final JButton showTable = new JButton( "Закрыть дерево" );
        showTable.addActionListener( e -> openTable() );

        treePanel.add( tariffTree.getViewable(), new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets( 0, 3, 3, 3 ), 0, 0 ) );
        treePanel.add( showTable, new GridBagConstraints( 0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 0, 0 ) );

        setLayout( cardLayout );
        add( tablePanel, "table" );
        add( treePanel, "tree" );
        // Starts on the table card, because the tree has nothing to show until a row is chosen and
        // openTree has run.
        cardLayout.show( this, "table" );

        // A double click runs the action named "edit" by name, so it goes through the same
        // visibility and selection checks as the toolbar action.
        table.addMouseListener( new MouseAdapter()
        {
            @Override
            public void mouseClicked( MouseEvent e )
            {
                if( e.getClickCount() == 2 )
                {
                    performAction( "edit" );
                }
            }
        } );
    }

    /**
     * Every action body below first checks tablePanel.isVisible(). CardLayout hides the card that
     * is not showing, so these actions do nothing while the tree card is open.
     */
    @Override
    protected void initActions()
    {
        // обновление данных
        new AbstractBGUPanel.BGActionRefresh( e -> {
            if( tablePanel.isVisible() )
            {
                try
                {
                    // Replaces the whole table content with the server list for the current
                    // contract id. On failure, an error dialog is shown and the old rows stay.
                    tableModel.setData(
                        getContext().getWebService( ContractTariffService.class ).personalTariffList(
                            getContext().getContractId() ) );
                }
                catch( Exception ex )
                {
                    ClientUtils.showErrorMessageDialog( ex );
                }
            }
        } ).setIcon( ClientUtils.getIcon( "refresh" ) );

        // добавление персонального тарифа
        new AbstractBGUPanel.BGActionNew( e -> {
            if( tablePanel.isVisible() )
            {
                // A new tariff gets only the contract id and the current moment as its start date,
                // and no id. The dialog then saves it through the same update call used for edits.
                PersonalTariff personalTariff = new PersonalTariff();
                personalTariff.setContractId( getContext().getContractId() );
                personalTariff.setDate1( new GregorianCalendar() );

                new PersonalTariffEditorDialog( "Новый персональный тариф", personalTariff ).open();
            }
        } );

        new AbstractBGUPanel.BGActionEdit( e -> {
            if( tablePanel.isVisible() )
            {
                // Edits a fresh copy loaded from the server by id, not the table row itself. If
                // loading fails, getPersonalTariff shows the error and returns null. Optional.map
                // turns that null into an empty Optional, so the "select a tariff" message also
                // appears after the error.
                tableModel.optSelectedRow()
                    .map( a -> getPersonalTariff( a.getId() ) )
                    .ifPresentOrElse(
                        personalTariff -> new PersonalTariffEditorDialog( "Редактор персонального тарифа", personalTariff ).open(),
                        () -> ClientUtils.showErrorMessageDialog( "Выберите тариф для редактирования" ) );
            }
        } );

        // удаление персонального тарифа
        new AbstractBGUPanel.BGActionDelete( e -> {
            if( tablePanel.isVisible() )
            {
                // With no selection this is null, and the delete does nothing, without a message.
                PersonalTariff personalTariff = tableModel.getSelectedRow();
                if( personalTariff != null
                    && ClientUtils.confirmDelete(
                    "персональный тариф [#" + personalTariff.getId() + "]" ) )
                {
                    try
                    {
                        getContext().getWebService( ContractTariffService.class ).personalTariffDelete(
                            getContext().getContractId(), personalTariff.getId() );
                        // After a successful delete, the table reloads and UpdateContractTreeEvent
                        // is published for this contract so other listeners can update.
                        performAction( "refresh" );
                        EventBus.publish( new UpdateContractTreeEvent( 0, getContext().getContractId() ) );
                    }
                    catch( Exception ex )
                    {
                        ClientUtils.showErrorMessageDialog( ex );
                    }
                }
            }
        } );
    }

    /**
     * Returns null after showing the error dialog. Callers must treat null as "not loaded".
     */
    private PersonalTariff getPersonalTariff( int id )
    {
        try
        {
            return getContext().getWebService( ContractTariffService.class ).personalTariffGet( id );
        }
        catch( BGException e )
        {
            ClientUtils.showErrorMessageDialog( e );
            return null;
        }
    }

    /**
     * Needs a selected row. The tree is initialised with this panel and the row's tree id before
     * the card switches, so the tree card never shows stale or empty content.
     */
    private void openTree()
    {
        PersonalTariff personalTariff = tableModel.getSelectedRow();
        if( personalTariff != null )
        {
            tariffTree.init( this, personalTariff.getTreeId() );
            cardLayout.show( this, "tree" );
        }
        else
        {
            ClientUtils.showMessageDialog( "Выберите строку!" );
        }
    }

    /**
     * Closes the tree before showing the table again. Otherwise the tree would stay initialised
     * while hidden.
     */
    private void openTable()
    {
        tariffTree.close();
        cardLayout.show( this, "table" );
    }

    /**
     * The table model has an id column and three more columns. Only the "period" column is
     * computed here; the others come from the base class.
     */
    class PersonalTariffTableModel
        extends BGTableModel<PersonalTariff>
    {
        public PersonalTariffTableModel()
        {
            super( PersonalTariffTableModel.class.getName() );
        }

        @Override
        protected void initColumns()
        {
            addColumnId();
            addColumn( "Позиция", 100, 100, 100, "pos", true, DecimalTableCellRenderer.INTEGER() );
            addColumn( "Период", 200, 200, 200, "period", true, new PeriodTableCellRenderer() );
            addColumn( "Название", 200, 200, -1, "title", true, HorizontalAlignmentTableCellRenderer.LEFT() );
        }

        /**
         * For the "period" column, builds a Period from date1 and date2, each converted from
         * Calendar to Date. Every other column is left to the superclass.
         */
        @Override
        public Object getValue( PersonalTariff val, int column )
            throws BGException
        {
            if( "period".equals( getIdentifier( column ) ) )
            {
                return new Period(
                    TimeUtils.convertCalendarToDate( val.getDate1() ),
                    TimeUtils.convertCalendarToDate( val.getDate2() ) );
            }

            return super.getValue( val, column );
        }
    }

    /**
     * The editor dialog fills its fields from data in doDialogPanel. doApply copies them back into
     * the same object before saving.
     */
    class PersonalTariffEditorDialog
        extends BGEditorDialog<PersonalTariff>
    {
        private BGTextField title = new BGTextField( 10 );
        private BGControlPanelDateNoB date1 = new BGControlPanelDateNoB();
        private BGControlPanelDateNoB date2 = new BGControlPanelDateNoB();
        private IntTextField pos = new IntTextField( 5 );
        private BGTextField titleWeb = new BGTextField( 10 );
        private BGConfigEditorPane config = new BGConfigEditorPane();

        public PersonalTariffEditorDialog( String title, PersonalTariff data )
        {
            super( title, data );
        }

		/**
		 * Builds two tabs, base fields and free-text configuration, then loads every field from
		 * data. The position is shown as its string form.
		 */
		@Override
		public void doDialogPanel()
		{
			JTabbedPane tabbedPane = new JTabbedPane();
            tabbedPane.add( getBasePanel(), "Параметры" );
            tabbedPane.add( getConfigPanel(), "Конфигурация" );
            panel.add( tabbedPane, new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets( 5, 5, 10, 5 ), 0, 0 ) );
            title.setText( data.getTitle() );
            titleWeb.setText( data.getTitleWeb() );
            date1.setDateCalendar( data.getDate1() );
            date2.setDateCalendar( data.getDate2() );
            pos.setText( String.valueOf( data.getPos() ) );
            config.setText( data.getConfig() );
		}

		/**
		 * Each label and field is added with gridy RELATIVE in column 0, so they stack top to
		 * bottom in the order added.
		 */
		private JPanel getBasePanel()
		{
			JPanel panel = new JPanel( new GridBagLayout() );

            panel.add( new JLabel( "Позиция: " ), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 10, 0, 5 ), 0, 0 ) );
            panel.add( pos, new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 2, 5, 0, 5 ), 0, 0 ) );

            panel.add( new JLabel( "Название:" ), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 10, 0, 5 ), 0, 0 ) );
            panel.add( title, new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 2, 5, 0, 5 ), 0, 0 ) );

            panel.add( new JLabel( "Название в личном кабинете:" ), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 10, 0, 5 ), 0, 0 ) );
            panel.add( titleWeb, new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 2, 5, 0, 5 ), 0, 0 ) );

            panel.add( new JLabel( "Период: " ), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 10, 0, 5 ), 0, 0 ) );

            // The period row uses fill NONE, so the date pickers keep their natural width instead
            // of stretching.
            panel.add( getPosPeriodPanel(), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 2, 5, 0, 5 ), 0, 0 ) );

            // The glue takes all extra vertical space (weighty 1), which keeps the rows pinned to
            // the top when the dialog grows.
            panel.add( Box.createGlue(), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1, 1,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 0, 5, 0, 5 ), 0, 0 ) );
			return panel;
		}

		private JPanel getConfigPanel()
		{
			JScrollPane scrollPane = new JScrollPane( config );
            // The preferred size sets the initial space given to the configuration text; the
            // scroll pane handles longer text.
            scrollPane.setPreferredSize( new Dimension( 600, 200 ) );

            JPanel panel = new JPanel( new GridBagLayout() );
            panel.add( scrollPane, new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets( 3, 3, 3, 3 ), 0, 0 ) );

            return panel;
		}

        private JPanel getPosPeriodPanel()
        {
            // gridx++ puts date1, the " по " label and date2 in columns 0, 1 and 2 of one row.
            int gridx = 0;
            JPanel panel = new JPanel( new GridBagLayout() );

            panel.add( date1, new GridBagConstraints( gridx++, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

            panel.add( new JLabel( " по " ), new GridBagConstraints( gridx++, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

            panel.add( date2, new GridBagConstraints( gridx++, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

            return panel;
        }

        /**
         * Returning false keeps the dialog open when the title is blank or the start date is
         * empty. A server error is shown and also returns false.
         */
        @Override
        public boolean doApply()
            throws Exception
        {
            String text = title.getText();
            if( Utils.isBlankString( text ) )
            {
                ClientUtils.showErrorMessageDialog( "Введите название тарифа!" );
                return false;
            }

            // Only the start date is required. The end date is not checked here and is saved as
            // the picker returns it.
            if( date1.getDateString().isEmpty() )
            {
                ClientUtils.showErrorMessageDialog( "Укажите начало периода!" );
                return false;
            }

            try
            {
                data.setTitle( title.getText() );
                data.setTitleWeb( titleWeb.getText() );
                data.setConfig( config.getText() );
                data.setPos( Utils.parseInt( pos.getText() ) );

                data.setDate1( date1.getDateCalendar() );
                data.setDate2( date2.getDateCalendar() );

                // One update call handles new and existing tariffs, using the contract id from the
                // outer panel's context. Any exception keeps the dialog open through the false
                // return below.
                ContractPersonalTariff.this.getContext().getWebService( ContractTariffService.class ).personalTariffUpdate(
                    ContractPersonalTariff.this.getContext().getContractId(), data );
                // Reloads the outer table so the saved values appear.
                ContractPersonalTariff.this.performAction( "refresh" );
            }
            catch( Exception ex )
            {
                ClientUtils.showErrorMessageDialog( ex );
                return false;
            }

            return true;
        }
    }
}
