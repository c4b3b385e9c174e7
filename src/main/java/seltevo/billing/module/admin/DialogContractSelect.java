/*
 * Shows a modal list of the contracts open in the client's tabs, with one of them optionally left
 * out; the user picks one or several and confirms with OK or a double click. close() stores the
 * picks as two comma-joined strings, ids and titles, before it hides the dialog, and getSelected
 * reads them afterwards.
 */
package seltevo.billing.module.admin;

import seltevo.billing.module.common.BGDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.common.client.BGButtonPanel;
import ru.seltevo.common.client.BGButtonPanelOkCancel;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractIdTitleComment;

/**
 * Выбор договора (договоров) из открытых во вкладках клиента.
 * Результат - id и названия выбранных договоров через запятую.
 */
public class DialogContractSelect extends BGDialog
{
	private final JList<ContractIdTitleComment> list = new JList<>( new DefaultListModel<>() );
	/**
	 * Stays {"", ""} unless the dialog closes with OK while at least one row is picked.
	 */
	private String[] selected = new String[] { "", "" };

	public DialogContractSelect()
	{
		// The default is OK/Cancel buttons, multiple selection and no contract left out.
		this( true, false, 0 );
	}

	/**
	 * @param okCancel кнопки ОК/Отмена (без них выбор - двойным щелчком)
	 * @param singleSelect выбор одного договора
	 * @param ignoredCid договор, не предлагаемый к выбору (0 - все)
	 */
	public DialogContractSelect( boolean okCancel, boolean singleSelect, int ignoredCid )
	{
		setTitle( "Выбор договора" );
		setModal( true );

		DefaultListModel<ContractIdTitleComment> model = (DefaultListModel<ContractIdTitleComment>)list.getModel();
		for( ContractIdTitleComment contract : BGClientBase.getFrame().getTabbedPane().getContracts() )
		{
			if( contract.getId() != ignoredCid )
				model.addElement( contract );
		}
		list.setCellRenderer( new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent( JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus )
			{
				// The row shows the title, with " - comment" added only when the comment is not
				// empty, as in "A-17 - office"; the list value itself is still the bean.
				ContractIdTitleComment contract = (ContractIdTitleComment)value;
				return super.getListCellRendererComponent( list, contract.getTitle()
					+ (contract.getComment() != null && contract.getComment().length() > 0 ? " - " + contract.getComment() : ""), index, isSelected, cellHasFocus );
			}
		} );
		list.setSelectionMode( singleSelect ? ListSelectionModel.SINGLE_SELECTION : ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
		list.addMouseListener( new MouseAdapter()
		{
			@Override
			public void mouseClicked( MouseEvent e )
			{
				// A double click confirms even when the OK/Cancel panel is present, and the
				// selection at that moment is what gets stored.
				if( e.getClickCount() == 2 )
					close( BGDialog.OK );
			}
		} );

		JScrollPane scroll = new JScrollPane( list );
		scroll.setPreferredSize( new Dimension( 350, 250 ) );
		getContentPane().add( new JLabel( "Договоры, открытые во вкладках:" ), BorderLayout.NORTH );
		getContentPane().add( scroll, BorderLayout.CENTER );
		((javax.swing.JComponent)getContentPane()).setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
		if( okCancel )
		{
			BGButtonPanelOkCancel buttons = new BGButtonPanelOkCancel();
			// Any command other than OK's, such as Cancel, closes with CANCEL and leaves the
			// previous selection as it was.
			buttons.addActionListener( e -> close( BGButtonPanel.OK.getActionCommand().equals( e.getActionCommand() ) ? BGDialog.OK : BGDialog.CANCEL ) );
			getContentPane().add( buttons, BorderLayout.SOUTH );
		}
		pack();
		moveWindowToCenterScreen();
	}

	/**
	 * Both strings come from the same selection list in the same order, so the n-th id matches the
	 * n-th title: contracts 5 "A" and 9 "B" give {"5,9", "A,B"}.
	 */
	private void close( String result )
	{
		List<ContractIdTitleComment> values = list.getSelectedValuesList();
		if( BGDialog.OK.equals( result ) && values.size() > 0 )
		{
			selected = new String[] {
				values.stream().map( c -> String.valueOf( c.getId() ) ).collect( Collectors.joining( "," ) ),
				values.stream().map( ContractIdTitleComment::getTitle ).collect( Collectors.joining( "," ) ) };
		}
		// result is set before the dialog is hidden because, for a modal dialog, setVisible(false)
		// lets the code that opened it continue, and that code reads the result.
		this.result = result;
		setVisible( false );
	}

	/**
	 * {id через запятую, названия через запятую}; пустые строки, если договор не выбран.
	 */
	public String[] getSelected()
	{
		return selected;
	}
}
