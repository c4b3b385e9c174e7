/*
 * A list with check marks, where the marks live in the BGUListItem items themselves rather than in
 * the JList selection. CheckListCellRenderer draws each item's mark, and CheckListener toggles it
 * on a click or the space key. The optional buttons and setListValues change the marks directly
 * and then repaint, because the model fires no event when an item changes in place. getListIds and
 * getListValues read the marked items in list order.
 */
package seltevo.billing.module.common;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import ru.seltevo.bgbilling.common.model.BGUListItem;
import ru.seltevo.common.Utils;

/**
 * Список с флажками (пункты BGUListItem) и кнопками "все", "снять", "инвертировать".
 * Отмеченные пункты - строка id через запятую (getListValues/setListValues).
 */
public class BGControlPanelListSelect extends JPanel
{
	private final JList<BGUListItem> list = new JList<>( new DefaultListModel<>() );

	public BGControlPanelListSelect()
	{
		// The no-argument form shows the mark buttons.
		this( true );
	}

	/**
	 * @param visibleRowCount число видимых строк списка
	 */
	public BGControlPanelListSelect( int visibleRowCount )
	{
		this( true );
		list.setVisibleRowCount( visibleRowCount );
	}

	/**
	 * @param visibleRowCount число видимых строк списка (0 - по умолчанию)
	 * @param cellWidth ширина пункта (0 - по тексту)
	 */
	public BGControlPanelListSelect( int visibleRowCount, int cellWidth )
	{
		this( true );
		if( visibleRowCount > 0 )
			list.setVisibleRowCount( visibleRowCount );
		if( cellWidth > 0 )
			list.setFixedCellWidth( cellWidth );
	}

	/**
	 * @param buttons показывать кнопки отметки всех пунктов
	 */
	public BGControlPanelListSelect( boolean buttons )
	{
		super( new GridBagLayout() );
		list.setCellRenderer( new CheckListCellRenderer<BGUListItem>() );
		// The row selection only picks the row that the space key toggles; it is separate from the
		// marks.
		list.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		// The listener registers itself on the list in its constructor, so no reference to it is
		// kept here.
		new CheckListener( list );

		add( new JScrollPane( list ), new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
			GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

		if( buttons )
		{
			JPanel panel = new JPanel( new GridBagLayout() );
			panel.setOpaque( false );
			panel.add( newButton( "Все", () -> setListItemSelected( true ) ) );
			panel.add( newButton( "Снять", () -> setListItemSelected( false ) ) );
			panel.add( newButton( "Инвертировать", () -> {
				for( int i = 0; i < getListModel().getSize(); i++ )
					getListModel().get( i ).invertSelected();
				// A repaint is needed because the items changed in place without a model event.
				list.repaint();
			} ) );
			add( panel, new GridBagConstraints( 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets( 3, 0, 0, 0 ), 0, 0 ) );
		}
	}

	private JButton newButton( String title, Runnable action )
	{
		JButton button = new JButton( title );
		button.setMargin( new Insets( 1, 3, 1, 3 ) );
		button.addActionListener( e -> action.run() );
		return button;
	}

	public JList<BGUListItem> getList()
	{
		return list;
	}

	public DefaultListModel<BGUListItem> getListModel()
	{
		return (DefaultListModel<BGUListItem>)list.getModel();
	}

	/**
	 * Id отмеченных пунктов через запятую.
	 */
	public String getListValues()
	{
		return Utils.toString( getListIds() );
	}

	public List<Integer> getListIds()
	{
		List<Integer> result = new ArrayList<>();
		DefaultListModel<BGUListItem> model = getListModel();
		for( int i = 0; i < model.getSize(); i++ )
		{
			// Ids come in list order, not in the order they were marked.
			if( model.get( i ).isSelected() )
				result.add( model.get( i ).getId() );
		}
		return result;
	}

	/**
	 * Отмечает пункты с id из строки через запятую, остальные снимает.
	 */
	public void setListValues( String values )
	{
		List<Integer> ids = Utils.toIntegerList( values );
		DefaultListModel<BGUListItem> model = getListModel();
		for( int i = 0; i < model.getSize(); i++ )
			model.get( i ).setSelected( ids.contains( model.get( i ).getId() ) );
		list.repaint();
	}

	public void setListItemSelected( boolean selected )
	{
		DefaultListModel<BGUListItem> model = getListModel();
		for( int i = 0; i < model.getSize(); i++ )
			model.get( i ).setSelected( selected );
		list.repaint();
	}

	@Override
	public void setEnabled( boolean enabled )
	{
		super.setEnabled( enabled );
		// Passing enabled to the list makes CheckListener ignore toggles and the renderer grey the
		// check boxes.
		list.setEnabled( enabled );
	}
}
