/*
 * Swing panel that shows a contract's tariffs in a table, with the default tariff group above it
 * and tabs of tariff variables and counters below. Refresh loads the contract's domain, its
 * default group and its tariff list from ContractTariffService. A left click on a row passes the
 * row id to the variable and counter panels. New, edit, copy and change each request master data
 * from the service in their own mode and open ContractTariffMaster, whose doApply saves the
 * tariff, publishes UpdateContractTreeEvent and reruns refresh. The fields domainId and
 * tariffGroupId are written by refresh and by the group chooser, and read by the chooser and by
 * the tariff dialog's group filter.
 */
package ru.seltevo.bgbilling.kernel.tariff.client;

import seltevo.billing.module.common.BGTextArea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.bushe.swing.event.EventBus;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.common.BGControlPanelPeriodNoB;
import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.CalendarPanel;
import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.event.UpdateContractTreeEvent;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffGroup;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffMasterData;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffVar;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.enums.ContractTariffMasterDataMode;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractTariffService;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGOptionPane;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.client.list.BGUList;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Period;

public class ContractCommonTariff
	extends BGUPanel
{
	/**
	 * Domain of the current contract, set by refresh, or 0 when the contract is not found. The
	 * group chooser keeps only groups whose domain is 0 or this value.
	 */
	private int domainId = 0;
	/**
	 * Default tariff group of the contract, as last loaded or chosen. It stays 0 when the contract
	 * has no group record or the group is missing from the directory. It preselects entries in the
	 * group chooser and in ContractTariffDialog's group filter.
	 */
	private int tariffGroupId = 0;
	/**
	 * Built by getPopupMenu on the first right click and reused afterwards, so the three menu
	 * items are created once.
	 */
	private JPopupMenu popupMenu = null;
	private JTextField tariffGroupTitle = new JTextField();
	/**
	 * Таблица тарифов.
	 */
	private ContractCommonTariffTableModel tableModel = null;
	/**
	 * Receives the selected tariff id on left click. The delete action clears it.
	 */
	private TariffCounterPanel tariffCounterPanel = new TariffCounterPanel();
	private TariffVariablePanel tariffVariablePanel = new TariffVariablePanel();

	/**
	 * Builds the table, the group header and the split pane. The mouse listener reads tableModel,
	 * so tableModel is assigned before the listener is attached.
	 */
	@Override
	protected void jbInit()
		throws Exception
	{
		tableModel = new ContractCommonTariffTableModel();
		BGUTable table = new BGUTable( tableModel );
		table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		table.addMouseListener( new MouseAdapter()
		{
			@Override
			public void mouseClicked( MouseEvent e )
			{
				// The popup items act on the selected row, so the menu opens only when the click
				// point is on that row. A right click on any other row does nothing.
				if( getPopupMenu() != null && SwingUtilities.isRightMouseButton( e ) )
				{
					if( table.getSelectedRow() == table.rowAtPoint( e.getPoint() ))
						getPopupMenu().show( table, e.getX(), e.getY() );
				}

				if( SwingUtilities.isLeftMouseButton( e ) )
				{
					// Only a positive id is passed on, so rows without a stored id never load
					// variables or counters.
					tableModel.optSelectedRow().map( a -> a.getId() ).filter( a -> a > 0 ).ifPresent( a -> {
						tariffVariablePanel.showTariffVariables( a );
						tariffCounterPanel.showTariffCounters( a );
					} );
				}

				// A double click also passes the left-button check above, so the row's variables
				// and counters load before the edit action opens the editor.
				if( e.getClickCount() == 2 )
				{
					performAction("edit");
				}
			}
		} );

		JSplitPane splitPane = new BGSplitPaneNoBorder( JSplitPane.VERTICAL_SPLIT, new JScrollPane( table ), getTariffExtraPanel(), 500L );

		setLayout( new GridBagLayout() );
		// The group header gets no vertical weight and the split pane gets weight 1.0, so all
		// spare height goes to the table and the tabs.
		add( getTariffGroupPanel(), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 0, 0 ));
		add( splitPane, new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ));
	}

	private JPanel getTariffExtraPanel()
	{
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.add( tariffVariablePanel, "Тарифные переменные"   );
		tabbedPane.add( tariffCounterPanel , "Тарифные счетчики"     );

		JPanel panel = new JPanel( new GridBagLayout() );
		panel.add( tabbedPane, new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 5, 3, 3, 3 ), 0, 0 ) );

		return panel;
	}

	private JPanel getTariffGroupPanel()
	{
		// The font and background are read before the field is disabled, so the field can be bold
		// at the same size and keep its normal background while it only displays the title.
		Font font = tariffGroupTitle.getFont();
		Color bgColor = tariffGroupTitle.getBackground();

		tariffGroupTitle.setEnabled( false );
		tariffGroupTitle.setBackground( bgColor );
		tariffGroupTitle.setHorizontalAlignment( SwingConstants.CENTER );
		tariffGroupTitle.setFont( new Font( font.getFamily(), Font.BOLD, font.getSize() ) );

		JButton button = new JButton( ClientUtils.getIcon("edit") );
		// Runs the editTariffGroup action registered in initActions, which opens the group
		// chooser.
		button.addActionListener( e -> performAction( "editTariffGroup" ) );

		JPanel panel = new JPanel( new GridBagLayout() );

		panel.add( new JLabel( "Группа тарифов по умолчанию:" ),
				new GridBagConstraints( GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

		panel.add( tariffGroupTitle,
				new GridBagConstraints( GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 0, 0 ), 0, 0 ) );

		panel.add( button,
				new GridBagConstraints( GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 10, 0, 0 ), 0, 0 ) );

		return panel;
	}

	/**
	 * Creates the menu on first use. Later calls return the same instance, so listeners are not
	 * added twice.
	 */
	private JPopupMenu getPopupMenu()
	{
		if( popupMenu == null )
		{
			popupMenu = new JPopupMenu();

			popupMenu.add( getCopyMenuItem() );
			popupMenu.add( getChangeMenuItem() );
			popupMenu.add( getCloseMenuItem() );
		}

		return popupMenu;
	}

	/**
	 * Copy flow: open the master in COPY mode for the selected tariff. After a save, end the old
	 * tariff the day before the new one starts and carry over its variables that have values.
	 */
	private JMenuItem getCopyMenuItem()
	{
		return new JMenuItem( "Скопировать тариф" )
		{
			{
				addActionListener( e -> {
					ContractTariff oldContractTariff = tableModel.getSelectedRow();
					if( oldContractTariff == null )
					{
						return;
					}

					try
					{
						// Any BGException in this flow, from this call or from the variable loop,
						// goes to the outer catch. The remaining variables are then skipped.
						ContractTariffMasterData masterData = getContext().getWebService( ContractTariffService.class ).contractTariffMasterDataGet( getContext().getContractId(), ContractTariffMasterDataMode.COPY, oldContractTariff.getId() );

						new ContractTariffMaster( "Редактор тарифа", masterData ).open();

						// Runs only if the tariff in the master data has an id above zero. doApply
						// writes the id returned by contractTariffUpdate into that tariff.
						if( masterData.getContractTariff().getId() > 0 )
						{
							ContractTariffService contractTariffService = getContext().getWebService( ContractTariffService.class, 0 );

							Period newPeriod = masterData.getContractTariff().getPeriod();
							if( newPeriod != null )
							{
								LocalDate fromDate = newPeriod.getLocalDateFrom();
								Period oldPeriod = oldContractTariff.getPeriod();
								// The old tariff is cut only when the new start is known and the
								// old tariff has no start or starts earlier. Example: old from day
								// D-10, new from day D, so the old tariff ends on D-1. If the new
								// tariff starts on or before the old start, the old period is left
								// unchanged so it cannot end before it begins.
								if( fromDate != null && ( oldPeriod.getLocalDateFrom() == null || oldPeriod.getLocalDateFrom().isBefore( fromDate ) ) )
								{
									oldPeriod.setLocalDateTo( fromDate.minusDays( 1 ) );

									try
									{
										contractTariffService.contractTariffUpdate( oldContractTariff );
										performAction( "refresh" );
									}
									catch( BGException e1 )
									{
										ClientUtils.showErrorMessageDialog( e1 );
									}
								}
							}

							// Only variables with a non-null value are copied. Each one is given
							// the new tariff's id and sent to contractTariffVarUpdate. This runs
							// whether or not the old period was cut.
							for( ContractTariffVar contractTariffVar : contractTariffService.contractTariffVars( oldContractTariff.getId() ).stream().filter( a -> a.getValue() != null ).toList() )
							{
								contractTariffVar.setContractTarifffId( masterData.getContractTariff().getId() );

								contractTariffService.contractTariffVarUpdate( contractTariffVar );
							}
						}
					}
					catch( BGException e1 )
					{
						ClientUtils.showErrorMessageDialog( e1 );
					}
				});
			}
		};
	}

	/**
	 * Same period handling as copy, but in CHANGE mode and without carrying over variables. Any
	 * exception, not only BGException, is shown in a dialog.
	 */
	private JMenuItem getChangeMenuItem()
	{
		return new JMenuItem( "Сменить тариф" )
		{
			{
				addActionListener( e -> {
					ContractTariff oldContractTariff = tableModel.getSelectedRow();
					if( oldContractTariff != null )
					{
						try
						{
							ContractTariffMasterData masterData = getContext().getWebService( ContractTariffService.class ).contractTariffMasterDataGet( getContext().getContractId(), ContractTariffMasterDataMode.CHANGE, oldContractTariff.getId() );

							new ContractTariffMaster( "Редактор тарифа", masterData ).open();

							if( masterData.getContractTariff().getId() > 0 )
							{
								Period newPeriod = masterData.getContractTariff().getPeriod();
								if( newPeriod != null )
								{
									LocalDate fromDate = newPeriod.getLocalDateFrom();
									Period oldPeriod = oldContractTariff.getPeriod();
									// Same rule as in copy. Example: new from day D and old from
									// D-30 gives old ending on D-1. A new start on or before the
									// old start leaves the old tariff untouched.
									if( fromDate != null && ( oldPeriod.getLocalDateFrom() == null || oldPeriod.getLocalDateFrom().isBefore( fromDate ) ) )
									{
										oldPeriod.setLocalDateTo( fromDate.minusDays( 1 ) );

										try
										{
											getContext().getWebService( ContractTariffService.class ).contractTariffUpdate( oldContractTariff );
											performAction( "refresh" );
										}
										catch( BGException e1 )
										{
											ClientUtils.showErrorMessageDialog( e1 );
										}
									}
								}
							}
						}
						catch( Exception ex )
						{
							ClientUtils.showErrorMessageDialog( ex );
						}
					}
				});
			}
		};
	}

	/**
	 * Ends the selected tariff today and saves it. It returns silently when no row is selected or
	 * the tariff has no period.
	 */
	private JMenuItem getCloseMenuItem()
	{
		return new JMenuItem( "Закрыть тариф (сегодня)" )
		{
			{
				addActionListener( e -> {
					ContractTariff contractTariff = tableModel.getSelectedRow();
					if( contractTariff == null )
					{
						return;
					}

					Period period = contractTariff.getPeriod();
					if( period == null )
					{
						return;
					}

					LocalDate now = LocalDate.now();
					// LocalDate.compareTo is positive only when the start is after today. Example:
					// a start tomorrow shows the error, while a start today is allowed and leaves
					// a one-day period.
					if( period.getLocalDateFrom() != null && period.getLocalDateFrom().compareTo( now ) >= 1 )
					{
						ClientUtils.showErrorMessageDialog( "Окончание тарифа раньше начала!" );
						return;
					}

					// Overwrites any end date already set, whether earlier or later than today.
					period.setLocalDateTo( now );

					try
					{
						getContext().getWebService( ContractTariffService.class ).contractTariffUpdate( contractTariff );

						performAction( "refresh" );
					}
					catch( BGException e1 )
					{
						ClientUtils.showErrorMessageDialog( e1 );
					}
				});
			}
		};
	}

	/**
	 * Registers the refresh, new, edit, delete and editTariffGroup actions. The performAction
	 * calls elsewhere in the panel rely on these names.
	 */
	@Override
	protected void initActions()
	{
		new BGActionRefresh( e -> {

			int contractId = getContext().getContractId();

			Contract contract = getContext().getWebService( ContractService.class ).contractGet( contractId );

			// A missing contract gives domain 0, so the group chooser then shows only groups of
			// domain 0.
			domainId = contract != null ? contract.getDomainId() : 0;

			// Reset before the lookup so that a group removed since the last refresh does not
			// leave a stale id behind.
			tariffGroupId = 0;

			String title = "<не установлена>";
			ContractTariffGroup contractTariffGroup =
					getContext().getWebService( ContractTariffService.class ).contractTariffGroupGet( contractId );
			// Title and id change only when both the contract's group record and its directory
			// entry exist. Otherwise the field shows the not-set label and tariffGroupId stays 0.
			if( contractTariffGroup != null )
			{
				TariffGroup tariffGroup = getContext().getDirectory( TariffGroup.class ).get( contractTariffGroup.getTariffGroupId() );
				if( tariffGroup != null )
				{
					title = tariffGroup.getTitle();
					tariffGroupId = contractTariffGroup.getTariffGroupId();
				}
			}
			tariffGroupTitle.setText( title );

			// Replaces all table rows with the list from the service. The selection is not
			// restored here.
			tableModel.setData( getContext().getWebService( ContractTariffService.class ).contractTariffList( contractId, null, 0, 0 ) );
		}).setIcon( ClientUtils.getIcon("refresh") );

		new BGActionNew( e -> {

			// NEW mode with id 0. The editor's doApply publishes the tree event and refreshes, so
			// nothing follows open here.
			ContractTariffMasterData masterData = getContext().getWebService( ContractTariffService.class ).contractTariffMasterDataGet( getContext().getContractId(), ContractTariffMasterDataMode.NEW, 0 );
			new ContractTariffMaster( "Редактор тарифа", masterData ).open();
		});

		new BGActionEdit( e -> {

			// Uses the selected row's id in EDIT mode. With no row selected it shows a message
			// instead.
			tableModel.optSelectedRow().ifPresentOrElse( a -> {
				try
				{
					ContractTariffMasterData masterData = getContext().getWebService( ContractTariffService.class ).contractTariffMasterDataGet( getContext().getContractId(), ContractTariffMasterDataMode.EDIT, a.getId() );
					new ContractTariffMaster( "Редактор тарифа", masterData ).open();
				}
				catch( Exception ex )
				{
					ClientUtils.showErrorMessageDialog( ex );
				}
			}, () -> ClientUtils.showErrorMessageDialog( "Выберите тариф для редактирования" ) );
		});

		new BGActionDelete( e -> {

			// Without a selected row nothing happens. With one, refresh runs whether the user
			// confirmed, declined or the delete failed.
			ContractTariff contractTariff = tableModel.getSelectedRow();
			if( contractTariff != null )
			{
				if( ClientUtils.confirm( "Удалить тариф?", "Удаление" ) )
				{
					try
					{
						getContext().getWebService( ContractTariffService.class ).contractTariffDelete( contractTariff.getId() );

						// After a successful delete the variable panel is cleared and its filter
						// rerun, so it no longer shows the removed tariff's variables.
						tariffVariablePanel.clearContractTariffVars();
						tariffVariablePanel.doFilterTariffVariables();
						EventBus.publish( new UpdateContractTreeEvent( 0, getContext().getContractId() ) );
					}
					catch( BGException ex )
					{
						ClientUtils.showErrorMessageDialog( ex );
					}
				}

				performAction( "refresh") ;
			}
		});

		// Its name matches the performAction call of the edit button in the group header.
		new DefaultAction( "editTariffGroup", "Редактировать группу тарифов" )
		{
			@Override
			public void actionPerformedImpl( ActionEvent e )
				throws Exception
			{
				getContractTariffGroupDialog().setVisible( true );
			}
		};
	}

	/**
	 * Builds a new chooser dialog on each call from the service's current group list. Its confirm
	 * button saves the choice for the contract and updates the header.
	 */
	private JDialog getContractTariffGroupDialog()
	{
		BGUList<IdTitle> tariffGroups = new BGUList<>();
		tariffGroups.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

		try
		{
			List<IdTitle> listData = new ArrayList<>();
			// Groups with id -1 are dropped. The table shows that id as the default placeholder,
			// so it is not offered as a choice. The domain filter keeps groups of domain 0 or of
			// the contract's domain.
			getContext().getWebService( ContractTariffService.class, 0 ).contractTariffGroupList( getContext().getContractId() )
					.stream()
					.filter( t -> t.getId() != -1 )
					.filter( t -> t.getDomainId() == 0 || t.getDomainId() == domainId )
					.forEach( g -> listData.add( g.toIdTitle() ) );
			tariffGroups.setData( listData );

			// Preselects the current default group. With tariffGroupId 0, or no matching entry,
			// nothing is selected.
			for( IdTitle idTitle : listData )
			{
				if( idTitle.getId() == tariffGroupId )
				{
					tariffGroups.setSelectedValue( idTitle, true );
					break;
				}
			}
		}
		catch( Exception e )
		{
			ClientUtils.showErrorMessageDialog( e );
		}

		JPanel panel = new JPanel( new GridBagLayout() );

		panel.add( BGSwingUtilites.wrapScrollPane( tariffGroups, 500, 250 ),
				new GridBagConstraints( 0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets( 3, 0, 0, 0 ), 0, 0 ) );

		BGOptionPane optionPane = new BGOptionPane( panel, "Выбор группы тарифов по умолчанию" );
		final JDialog dialog = optionPane.getDialog();

		// The listener is attached to the pane's first option button, which serves as the confirm
		// button.
		JButton ob = (JButton) optionPane.getOptions()[0];
		ob.addActionListener( e1 -> {

			try
			{
				IdTitle idTitle = tariffGroups.getSelectedValue();
				// With no selection the error is shown and the dialog stays open.
				if( idTitle == null )
				{
					ClientUtils.showErrorMessageDialog( "Выберите \"Группу тарифов\"!" );
					return;
				}

				// The service call comes first, so a failure leaves tariffGroupId, the header text
				// and the open dialog unchanged.
				getContext().getWebService( ContractTariffService.class ).contractTariffGroupSet( getContext().getContractId(), idTitle.getId() );
				tariffGroupId = idTitle.getId();
				tariffGroupTitle.setText( idTitle.getTitle() );

				dialog.setVisible( false );
				dialog.dispose();
			}
			catch( Exception ex )
			{
				ClientUtils.showErrorMessageDialog( ex );
			}
		} );

		return dialog;
	}

	// =================================================================================================================

	class ContractCommonTariffTableModel
		extends BGTableModel<ContractTariff>
	{
		/**
		 * Looked up once in the constructor. If the lookup throws, the error is shown and the
		 * fields stay null.
		 */
		private Directory<TariffGroup> tariffGroupDirectory = null;
		private Directory<TariffPlan> tariffPlanDirectory = null;

		public ContractCommonTariffTableModel()
		{
			super( ContractCommonTariff.class.getName() );

			try
			{
				tariffPlanDirectory = ContractCommonTariff.this.getContext().getDirectory( TariffPlan.class );
				tariffGroupDirectory = ContractCommonTariff.this.getContext().getDirectory( TariffGroup.class );
			}
			catch( BGException e )
			{
				ClientUtils.showErrorMessageDialog( e );
			}
		}

		@Override
		protected void initColumns()
		{
			// Only the identifiers title and tariffGroupId are resolved in getValue. All other
			// columns go to the base class.
			addColumnId();
			addColumn( "ТП#ID"				, 0	, 50	, 50	, "tariffPlanId"		, true	, DecimalTableCellRenderer.INTEGER() );
			addColumn( "Поз."			, 50	, 50	, 50	, "position"		, true	, DecimalTableCellRenderer.INTEGER() );
			addColumn( "Наименование"		, 100	, 250	, -1	, "title"			, true	, HorizontalAlignmentTableCellRenderer.LEFT() );
			addColumn( "Группа тарифов"	, 100	, 150	, -1	, "tariffGroupId"	, true	, HorizontalAlignmentTableCellRenderer.LEFT() );
			addColumn( "Период действия"	, 180	, 180	, 180	, "period"			, true	, HorizontalAlignmentTableCellRenderer.CENTER());
			addColumn( "Комментарий"	, -1	, -1	, -1	, "comment"			, true	, HorizontalAlignmentTableCellRenderer.LEFT() );
		}

		@Override
		public Object getValue( ContractTariff contractTariff, int column )
			throws BGException
		{
			String identifier = getIdentifier( column );
			if( "title".equals( identifier ) )
			{
				// A plan id missing from the directory shows the not-found placeholder instead of
				// an empty cell.
				TariffPlan tariffPlan = tariffPlanDirectory.get( contractTariff.getTariffPlanId() );

				return tariffPlan != null ? tariffPlan.getTitle() : "<ТАРИФ НЕ НАЙДЕН>";
			}
			else if( "tariffGroupId".equals( identifier ) )
			{
				int tariffGroupId = contractTariff.getTariffGroupId();
				// -1 and 0 get fixed labels. Any other id is looked up in the directory and falls
				// back to its number. Example: id 7 with no directory entry shows "#7".
				switch( tariffGroupId )
				{
					case -1:
						return "<по умолчанию>";

					case 0:
						return "<не установлена>";

					default:
						TariffGroup tariffGroup = tariffGroupDirectory.get( tariffGroupId );
						return tariffGroup == null ? "#" + tariffGroupId : tariffGroup.getTitle();
				}
			}

			return super.getValue( contractTariff, column );
		}
	}

	// =================================================================================================================

	public class ContractTariffMaster
		extends BGEditorDialog<ContractTariffMasterData>
	{
		/**
		 * Plans offered in the master data. doApply requires a selection here.
		 */
		private BGUList<IdTitle> tariffPlans = new BGUList<>();
		private BGTextArea tariffComment = new BGTextArea( 2, 20 );
		private ContractTariffMasterTableModel tableModel = new ContractTariffMasterTableModel();
		/**
		 * These four rows are compared by identity in the mouse handler and in
		 * ContractTariffMasterTableModel, so only these instances may be placed in the table.
		 */
		private RowData tariffGroup = new RowData( "tariff.group", "Группа тарифов" );
		private RowData tariffPeriodFrom = new RowData( "tariff.period.from", "Период (с)" );
		private RowData tariffPeriodTo = new RowData( "tariff.period.to", "Период (по)" );
		private RowData tariffPosition = new RowData( "tariff.position", "Позиция" );

		public ContractTariffMaster( String title, ContractTariffMasterData data )
		{
			// The master data passed in is kept as data. doDialogPanel reads its initial values
			// from it, and doApply writes into its tariff.
			super( title, data );
		}

		@Override
		public void doDialogPanel()
		{
			BGUTable table = new BGUTable( tableModel );
			table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

			table.addMouseListener( new MouseAdapter()
			{
				@Override
				public void mouseClicked( MouseEvent e )
				{
					// Only a left double click edits a row. Single clicks and other buttons only
					// change the selection.
					if( SwingUtilities.isLeftMouseButton( e ) == false || e.getClickCount() != 2 )
						return;

					RowData rowData = tableModel.getSelectedRow();
					if( rowData == null )
						return;

					// Each row opens the popup for its value type: a calendar for the dates, a
					// group list for the group, digit buttons for the position.
					if( rowData == tariffPeriodFrom || rowData == tariffPeriodTo )
						showDatePopup( table, rowData, e.getX(), e.getY() );
					else
					if( rowData == tariffGroup )
						showListPopup( table, rowData, e.getX(), e.getY() );
					else
					if( rowData == tariffPosition )
						showPositionPopup( table, rowData, e.getX(), e.getY() );
				}
			} );

			panel.add( new JLabel("Тарифы:"),
					new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
			panel.add( BGSwingUtilites.wrapScrollPane( tariffPlans, 700, 200 ),
					new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets( 3, 0, 0, 0 ), 0, 0 ) );
			panel.add( BGSwingUtilites.wrapScrollPane( table, 700, 100 ),
					new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 5, 0, 0, 0 ), 0, 0 ) );
			panel.add( new JLabel("Комментарий:"),
					new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 0, 0, 0 ), 0, 0 ) );
			panel.add( new JScrollPane( tariffComment ),
					new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 3, 0, 0, 0 ), 0, 0 ) );

			// The values are loaded into every row, including rows hidden below. doApply therefore
			// writes hidden fields back with their original values.
			tariffPlans.setData( data.getTariffs() );
			tariffPlans.setSelectedId( data.getContractTariff().getTariffPlanId(), true );

			tariffGroup.setValue( data.getContractTariff().getTariffGroupId() );
			tariffPeriodFrom.setValue( data.getContractTariff().getPeriod().getDateFrom() );
			tariffPeriodTo.setValue( data.getContractTariff().getPeriod().getDateTo() );
			tariffPosition.setValue( data.getContractTariff().getPosition() );
			tariffComment.setText( data.getContractTariff().getComment() );
			tariffComment.setEditable( data.isEditComment() );

			// The table lists only the rows the master data allows editing, in the order group,
			// start, end, position.
			List<RowData> rowDatas = new ArrayList<>();
			if( data.isEditGroup() )
				rowDatas.add( tariffGroup );
			if( data.isEditPeriodFrom() )
				rowDatas.add( tariffPeriodFrom );
			if( data.isEditPeriodTo() )
				rowDatas.add( tariffPeriodTo );
			if( data.isEditPosition() )
				rowDatas.add( tariffPosition );
			tableModel.setData( rowDatas );
		}

		/**
		 * Opens a calendar at the row's current date. When the panel fires updateCalendar, the
		 * chosen date, or null when the calendar is null, is stored in the row and the popup
		 * closes.
		 */
		private void showDatePopup( BGUTable table, RowData rowData, int x, int y )
		{
			final JPopupMenu popup = new JPopupMenu();

			final CalendarPanel calendarPanel = new CalendarPanel();
			calendarPanel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
			calendarPanel.setCalendar( TimeUtils.convertDateToCalendar( (Date) rowData.getValue() ) );
			calendarPanel.addPropertyChangeListener( e -> {

				String propertyName = e.getPropertyName();
				if( "updateCalendar".equals( propertyName ) )
				{
					rowData.setValue( Optional.ofNullable( calendarPanel.getCalendar() ).map( a -> a.getTime() ).orElse( null ) );
					popup.setVisible( false );
				}
			} );

			popup.add( calendarPanel );

			popup.show( table, x, y );
		}

		private void showListPopup( BGUTable table, RowData rowData, int x, int y )
		{
			final JPopupMenu popup = new JPopupMenu();

			final BGUList<IdTitle> list = new BGUList<>();
			list.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
			// Choices come from the master data's group list. The value column looks titles up in
			// the same list.
			list.setData( data.getTariffGroups() );

			BGButton buttonOk = new BGButton( "Применить" );
			buttonOk.addActionListener( e -> {

				// Apply with nothing selected keeps the previous value and still closes the popup.
				list.optSelectedValue().ifPresent( a -> {
					rowData.setValue( a.getId() );
				} );

				popup.setVisible( false );
			} );

			BGButton buttonCancel = new BGButton( "Отмена" );
			buttonCancel.addActionListener( e -> {
				popup.setVisible( false );
			} );

			// Создаем панель для наших кнопок
			JPanel buttonPanel = new JPanel( new GridLayout( 1, 2, 10, 0 ) );
			buttonPanel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
			buttonPanel.add( buttonOk );
			buttonPanel.add( buttonCancel );

			JScrollPane scrollPane = BGSwingUtilites.wrapScrollPane( list, 500, 200 );
			scrollPane.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ), scrollPane.getBorder() ) );

			JPanel panel = new JPanel( new BorderLayout() );
			panel.add( scrollPane, BorderLayout.CENTER );
			// Кнопки нашей панели внизу
			panel.add( buttonPanel, BorderLayout.SOUTH );

			// Добавляем нашу панель к нашему всплывающему меню
			popup.add( panel );

			// Показываем привязанное всплывающее меню у курсора мыши
			popup.show( table, x, y );
		}

		/**
		 * Offers buttons 0 to 9 and a cancel button. Each digit button's action command holds its
		 * digit, which the shared listener parses and stores. Example: pressing 3 stores 3 as the
		 * position and closes the popup.
		 */
		private void showPositionPopup( BGUTable table, RowData rowData, int x, int y )
		{
			final JPopupMenu popup = new JPopupMenu();

			JPanel buttonPanel = new JPanel( new FlowLayout() );
			buttonPanel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );

			BGButton buttonCancel = new BGButton( "Отмена" );
			buttonCancel.addActionListener( e -> {
				popup.setVisible( false );
			} );

			ActionListener listener = e -> {
				rowData.setValue( Utils.parseInt( e.getActionCommand() ) );
				popup.setVisible( false );
			};
			for( int i = 0; i < 10; i++ )
			{
				BGButton button = new BGButton( String.valueOf( i ) );
				button.setActionCommand( String.valueOf( i ) );
				button.addActionListener( listener );
				buttonPanel.add( button );
			}
			buttonPanel.add( buttonCancel );

			JPanel panel = new JPanel( new BorderLayout() );

			// Кнопки нашей панели внизу
			panel.add( buttonPanel, BorderLayout.SOUTH );

			// Добавляем нашу панель к нашему всплывающему меню
			popup.add( panel );

			// Показываем привязанное всплывающее меню у курсора мыши
			popup.show( table, x, y );
		}

		/**
		 * Requires a selected plan. It then writes the plan, the row values and the comment into
		 * the master data's tariff, saves it and stores the returned id back. That id is what the
		 * copy and change flows check afterwards.
		 */
		@Override
		public boolean doApply()
			throws Exception
		{
			IdTitle idTitle = tariffPlans.getSelectedValue();
			if( idTitle == null )
			{
				ClientUtils.showErrorMessageDialog( "Выберите тариф!" );
				return false;
			}

			// The casts expect the types the popups and doDialogPanel store: Integer for group and
			// position, Date or null for the two dates.
			ContractTariff contractTariff = data.getContractTariff().setTariffPlanId( idTitle.getId() )
					.setTariffGroupId( (Integer) tariffGroup.getValue() )
					.setPeriod( new Period( (Date) tariffPeriodFrom.getValue(), (Date) tariffPeriodTo.getValue() ) )
					.setPosition( (Integer) tariffPosition.getValue() )
					.setComment( tariffComment.getText() );
			contractTariff.setId( ContractCommonTariff.this.getContext().getWebService( ContractTariffService.class ).contractTariffUpdate( contractTariff ) );

			// Tells listeners that the contract's tariffs changed, then refreshes the outer table
			// before reporting success.
			EventBus.publish( new UpdateContractTreeEvent( 0, ContractCommonTariff.this.getContext().getContractId() ) );

			ContractCommonTariff.this.performAction( "refresh" );

			return true;
		}

		/**
		 * Two-column model of the editable rows: the title on the left, the value on the right.
		 */
		class ContractTariffMasterTableModel
			extends BGTableModel<RowData>
		{
			public ContractTariffMasterTableModel()
			{
				super( ContractTariffMasterTableModel.class.getName() );
			}

			@Override
			protected void initColumns()
			{
				addColumn( "Параметр", 150, 150, 150, "title", false, HorizontalAlignmentTableCellRenderer.LEFT() );
				addColumn( "Значение", -1, -1, -1, "value", false, HorizontalAlignmentTableCellRenderer.LEFT() );
			}

			@Override
			public Object getValue( RowData val, int column )
				throws BGException
			{
				final String identifier = getIdentifier( column );

				if( "value".equals( identifier ) )
				{
					// Dates are shown as dd.MM.yyyy. The position row falls through to the base
					// class.
					if( val == tariffPeriodFrom || val == tariffPeriodTo )
						return TimeUtils.format( (Date) val.getValue(), "dd.MM.yyyy" );
					else if( val == tariffGroup )
						return ContractTariffMaster.this.data.getTariffGroups().stream().filter( a -> a.getId() == ((Integer) tariffGroup.getValue()).intValue() ).findFirst().map( a -> a.getTitle() ).orElse("??? [#" + ((Integer) tariffGroup.getValue()).intValue() + "]");
				}

				return super.getValue( val, column );
			}
		}

		/**
		 * One editable parameter: a fixed key and display title plus a mutable value that the
		 * popups write and doApply reads.
		 */
		public class RowData
		{
			private String key = null;
			private Object value = null;
			private String title = null;

			public RowData( String key, String title )
			{
				this.key = key;
				this.title = title;
			}

			public Object getValue()
			{
				return value;
			}

			public void setValue( Object value )
			{
				this.value = value;
			}

			public String getKey()
			{
				return key;
			}

			public String getTitle()
			{
				return title;
			}
		}
	}

	// =================================================================================================================

	public class ContractTariffDialog
		extends BGEditorDialog<ContractTariff>
	{
		/**
		 * Editor for a ContractTariff with filters by group and module. The plan list is reloaded
		 * from the service whenever a filter changes.
		 */
		private BGTextArea tariffComment = new BGTextArea( 7, 20 );
		private JTextField tariffPosition = new JTextField( 10 );
		private JCheckBox showUsed = new JCheckBox( "только используемые" );
		private JCheckBox contractFilter = new JCheckBox( "фильтр по договору" );
		private BGUList<IdTitle> filterModules = new BGUList<>();
		private BGUList<IdTitle> filterTariffGroup = new BGUList<>();
		private BGUList<IdTitle> tariffPlans = new BGUList<>();
		private BGUComboBox<IdTitle> tariffGroup = new BGUComboBox<>();
		private BGControlPanelPeriodNoB periodPanel = new BGControlPanelPeriodNoB();

		public ContractTariffDialog( String title, ContractTariff data )
		{
			super( title, data );
		}

		@Override
		public void doDialogPanel()
		{
			// gridy advances on every add, so each label and field gets its own row in one column.
			int gridy = 0;

			JPanel tariffParamPanel = new JPanel( new GridBagLayout() );

			tariffParamPanel.add( new JLabel( "Позиция:" ),
					new GridBagConstraints( 0, gridy++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
			tariffParamPanel.add( tariffPosition,
					new GridBagConstraints( 0, gridy++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 3, 0, 0, 0 ), 0, 0 ) );
			tariffParamPanel.add( new JLabel( "Период:" ),
					new GridBagConstraints( 0, gridy++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 0, 0, 0 ), 0, 0 ) );
			tariffParamPanel.add( periodPanel,
					new GridBagConstraints( 0, gridy++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 3, 0, 0, 0 ), 0, 0 ) );
			tariffParamPanel.add( new JLabel( "Комментарий:" ),
					new GridBagConstraints( 0, gridy++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 0, 0, 0 ), 0, 0 ) );
			tariffParamPanel.add( new JScrollPane( tariffComment ),
					new GridBagConstraints( 0, gridy++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 3, 0, 0, 0 ), 0, 0 ) );

			int gridx = 0;

			JPanel tariffPanel = new JPanel( new GridBagLayout() );
			tariffPanel.add( getTariffFilterPanel(),
					new GridBagConstraints( gridx++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
			tariffPanel.add( getTariffListPanel(),
					new GridBagConstraints( gridx++, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
			tariffPanel.add( tariffParamPanel,
					new GridBagConstraints( gridx++, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets( 5, 5, 0, 5 ), 0, 0 ) );

			panel.add( tariffPanel,
					new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );

			tariffPosition.setHorizontalAlignment( SwingConstants.CENTER );
			tariffPosition.setText( String.valueOf( data.getPosition() ) );
			periodPanel.setPeriod( data.getPeriod() );
			tariffComment.setText( data.getComment() );

			// Runs after getTariffListPanel has filled the combo box. With no id match the combo
			// keeps whatever selection it already had.
			for( int i = 0; i < tariffGroup.getItemCount(); i++ )
			{
				if( tariffGroup.getItemAt( i ).getId() == data.getTariffGroupId() )
				{
					tariffGroup.setSelectedIndex( i );
					break;
				}
			}

			// Loads the plan list once more with the final filter state and selects the edited
			// tariff's plan.
			setTariffList( data.getTariffPlanId(), showUsed, contractFilter );
		}

		private JPanel getTariffFilterPanel()
		{
			tariffPlans.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

			// Both boxes are checked before the listener is attached, so setting the initial state
			// triggers no reload.
			contractFilter.setSelected( true );

			showUsed.setSelected( true );

			// Toggling a checkbox reloads the list and keeps the tariff plan of the edited record
			// selected; rollover and press do not.
			ItemListener changeListener = e -> setTariffList( data.getTariffPlanId(), showUsed, contractFilter );
			showUsed.addItemListener( changeListener );
			contractFilter.addItemListener( changeListener );

			JTabbedPane tabbedPane = new JTabbedPane();
			tabbedPane.add( getFilterByGroup(), "по группе тарифов" );
			tabbedPane.add( getFilterByModule(), "по модулю" );

			JPanel panel = new JPanel( new GridBagLayout() );

			panel.setBorder( new BGTitleBorder( "Фильтр тарифов" ) );

			panel.add( tabbedPane,		new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 0, 5, 0, 5 ), 0, 0 ) );
			panel.add( showUsed,		new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
			panel.add( contractFilter,	new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

			return panel;
		}

		private JPanel getFilterByModule()
		{
			List<IdTitle> listData = new ArrayList<>();
			// The -1 entry means any module. setTariffList also uses -1 when nothing is selected,
			// so the two cases request the same list.
			listData.add( new IdTitle( -1, "Любой модуль" ) );
			try
			{
				ContractTariffService contractTariffService = ContractCommonTariff.this.getContext().getWebService( ContractTariffService.class, 0 );

				// If the service call fails, setData is skipped and the list stays empty.
				listData.addAll( contractTariffService.contractTariffModuleList( data.getContractId() ) );
				filterModules.setData( listData );
			}
			catch( Exception ex )
			{
				ClientUtils.showErrorMessageDialog( ex );
			}
			filterModules.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
			// The first entry is selected before the listener is added, so this initial choice
			// does not reload the plans.
			filterModules.setSelectedIndex( 0 );
			filterModules.addListSelectionListener( e -> setTariffList( data.getTariffPlanId(), showUsed, contractFilter ) );

			JPanel panel = new JPanel( new GridBagLayout() );

			panel.setBorder( BorderFactory.createEmptyBorder( 0, 3, 3, 3 ) );
			panel.add( BGSwingUtilites.wrapScrollPane( filterModules, 270, 150 ),
					new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 3, 0, 0, 0 ), 0, 0 ) );

			return panel;
		}

		private JPanel getFilterByGroup()
		{
			filterTariffGroup.addListSelectionListener( e -> {

				// Reloads only on the final event of a change. Events fired while the selection is
				// still adjusting, such as during a mouse drag, are ignored.
				if( e.getValueIsAdjusting() )
					return;

				setTariffList( data.getTariffPlanId(), showUsed, contractFilter );
			});

			JPanel panel = new JPanel( new GridBagLayout() );

			panel.setBorder( BorderFactory.createEmptyBorder( 0, 3, 3, 3 ) );
			panel.add( BGSwingUtilites.wrapScrollPane( filterTariffGroup, 270, 150 ),
					new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 3, 0, 0, 0 ), 0, 0 ) );

			return panel;
		}

		private JPanel getTariffListPanel()
		{
			try
			{
				List<IdTitle> tariffGroups = new ArrayList<>();

				// The combo gets every group the service returns. The filter list keeps only
				// positive ids, with an all-tariffs entry of id 0 at the top. Example: ids -1, 0,
				// 3, 7 give a combo with four entries and a filter of 0, 3, 7.
				tariffGroups.addAll( ContractCommonTariff.this.getContext().getWebService( ContractTariffService.class ).contractTariffGroupList( data.getContractId() )
						.stream()
						.map( g -> new IdTitle( g.getId(), g.getTitle() ) )
						.toList() );
				tariffGroup.setData( tariffGroups );

				tariffGroups = new ArrayList<>( tariffGroups.stream().filter( a -> a.getId() > 0 ).toList() );
				tariffGroups.add( 0, new IdTitle( 0, "<все тарифы>" ) );

				filterTariffGroup.setData( tariffGroups );
				// Preselects the panel's default group, or the all-tariffs entry when there is no
				// match. This selection fires the group filter listener, which loads the plan
				// list.
				if( !filterTariffGroup.getModel().isEmpty() )
					filterTariffGroup.setSelectedValue( tariffGroups.stream().filter( a -> a.getId() == ContractCommonTariff.this.tariffGroupId ).findFirst().orElse( tariffGroups.get( 0 ) ), true );
			}
			catch( Exception ex )
			{
				ClientUtils.showErrorMessageDialog( ex );
			}

			JPanel panel = new JPanel( new GridBagLayout() );

			panel.add( new JLabel( "Тарифы:" ),
					new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
			panel.add( BGSwingUtilites.wrapScrollPane( tariffPlans, 500, 300 ),
					new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets( 3, 0, 0, 0 ), 0, 0 ) );
			panel.add( new JLabel( "Группа тарифов:" ),
					new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 0, 0, 0 ), 0, 0 ) );
			panel.add( tariffGroup,
					new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(  3, 0, 0, 0 ), 0, 0 ) );

			return panel;
		}

		/**
		 * Collects the module and group filters and asks the service for matching plans. It then
		 * reselects the given plan if it is in the result. With no module selected, the module id
		 * is -1; with no group selected, the group id is -2.
		 */
		private void setTariffList( int tariffPlanId, JCheckBox showUsed, JCheckBox useFilter )
		{
			try
			{
				IdTitle idTitle = filterModules.getSelectedValue();
				int moduleId = idTitle == null ? -1 : idTitle.getId();

				int tariffGroupId = filterTariffGroup.optSelectedValue().map( a -> a.getId() ).orElse( -2 );

				List<IdTitle> items = ContractCommonTariff.this.getContext().getWebService( ContractTariffService.class )
						.contractTariffListByParam( ContractCommonTariff.this.getContext().getContractId(), tariffPlanId, moduleId, showUsed.isSelected(), useFilter.isSelected(), tariffGroupId );
				tariffPlans.setData( items );

				// The list is replaced on each call. Reselecting by id keeps the edited tariff's
				// plan highlighted when it passes the filters.
				for( IdTitle item : items )
				{
					if( item.getId() == tariffPlanId )
					{
						tariffPlans.setSelectedValue( item, true );
						break;
					}
				}
			}
			catch( Exception ex )
			{
				ClientUtils.showErrorMessageDialog( ex );
			}
		}

		/**
		 * Copies the form into the edited tariff, saves it, publishes the tree event and refreshes
		 * the outer panel. Any exception, from the service or from reading the form, is shown and
		 * results in false.
		 */
		@Override
		public boolean doApply()
			throws Exception
		{
			try
			{
				IdTitle idTitle = tariffPlans.getSelectedValue();
				if( idTitle == null )
				{
					ClientUtils.showErrorMessageDialog( "Выберите тариф!" );
					return false;
				}

				data.setTariffPlanId( idTitle.getId() );
				data.setTariffGroupId( tariffGroup.getSelectedItem().getId() );
				// Position text that does not parse gives 0.
				data.setPosition( Utils.parseInt( tariffPosition.getText(), 0 ) );
				data.setPeriod( periodPanel.getPeriod() );
				data.setComment( tariffComment.getText() );
				data.setId( ContractCommonTariff.this.getContext().getWebService( ContractTariffService.class ).contractTariffUpdate( data ) );

				EventBus.publish( new UpdateContractTreeEvent( 0, ContractCommonTariff.this.getContext().getContractId() ) );

				ContractCommonTariff.this.performAction( "refresh" );
				return true;
			}
			catch( Exception ex )
			{
				ClientUtils.showErrorMessageDialog( ex );
			}

			return false;
		}
	}
}
