/*
 * Edits one house record of the address directory in a dialog. doDialogPanel first lays out three
 * panels: a header, the house fields and a parameter table. It then reloads the record from the
 * address service and fills the panels, while the area and quarter lists for the street's city are
 * fetched through Async. doApply copies the fields back into the shared data object as named
 * entity parameters, adds the edited parameter rows and sends the object to the service. The
 * street must be set through setStreet before doDialogPanel runs, because both the list lookups
 * and doApply dereference it.
 */
package ru.seltevo.bgbilling.client.directory.address;

import seltevo.billing.module.common.BGTextArea;
import seltevo.billing.module.common.IntTextField;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.CalendarPanel;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.directories.address.common.bean.AddressEntityData;
import ru.seltevo.oss.kernel.directories.address.common.bean.AddressEntityParam;
import ru.seltevo.oss.kernel.directories.address.common.bean.AddressEntityType;
import ru.seltevo.oss.kernel.directories.address.common.bean.HouseCoordinates;
import ru.seltevo.oss.kernel.directories.address.common.bean.Street;
import ru.seltevo.oss.kernel.directories.address.common.service.AddressService;

public class AddressHouseEditor
	extends BGEditorDialog<AddressEntityData>
{
	/**
	 * Created lazily by getAddressService and cached, so every panel and handler in the dialog
	 * shares one service port.
	 */
	private AddressService addressService;

	/**
	 * Parent street of the house. Its city id scopes the area and quarter lists, and its id is
	 * written as the parent id on save.
	 */
	private Street street;

	/**
	 * Read-only header line whose text comes from setTitleLabelText.
	 */
	private BGTextField parentTitle = new BGTextField( 50);
	private BGUComboBox<IdTitle> area = new BGUComboBox<>();
	private BGUComboBox<IdTitle> quarter = new BGUComboBox<>();
	private IntTextField postIndex = new IntTextField( 8);
	private IntTextField amount = new IntTextField( 8);
	private JTextField entityTitle = new JTextField( 10);
	private BGTextArea comment = new BGTextArea( 2, 70);
	/**
	 * Final and built during field initialization, so its constructor already queries the service
	 * for the coordinate-search button.
	 */
	private final CoordinatesPanel coordinatesPanel = new CoordinatesPanel();
	private AddressParamTableModel paramTableModel = new AddressParamTableModel();
	private BGUTable paramTable = new BGUTable( paramTableModel);
	/**
	 * Becomes true only when every step of the load has finished. doApply checks it so that a
	 * half-filled form is never sent back to the service.
	 */
	private boolean dataLoaded = false;

	public AddressHouseEditor( String title, AddressEntityData data, ClientContext clientContext)
	{
		super( title, data, clientContext);
	}

	/**
	 * Asks the client context for the service port on the first call and returns the cached
	 * instance on later calls.
	 */
	private AddressService getAddressService()
	{
		if( addressService == null)
			addressService = clientContext.getPort( AddressService.class, 0);

		return addressService;
	}

	@Override
	public void doDialogPanel()
	{
		panel.add( getTitlePanel(), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1., 0.,
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0), 0, 0));

		panel.add( getHouseDataPanel(), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1., 0.,
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 10, 0, 0, 0), 0, 0));

		panel.add( getParamPanel(), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1., 0.,
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0), 0, 0));

		// All loading runs in one try, so any failure shows a single error dialog, leaves the
		// remaining fields unfilled and refuses apply.
		try
		{
			final AddressService addressService = getAddressService();

			// Both lookups are started before the record fetch and joined with get() only when
			// their lists are filled in, so all three requests can overlap.
			final Async<List<IdTitle>> areaItemsAsync =
				Async.of( () -> addressService.addressEntityItems( AddressEntityType.AREA, street.getCityId()));

			final Async<List<IdTitle>> quarterItemsAsync =
				Async.of( () -> addressService.addressEntityItems( AddressEntityType.QUARTER, street.getCityId()));

			// Replaces the data passed to the constructor with a fresh copy fetched by type and
			// record id. The fields below, and later doApply, then work on the server's current
			// state.
			data = addressService.addressEntityDataGet( data.getAddressEntityType(), data.getRecordId());

			entityTitle.setText( data.getTitle());
			postIndex.setText( data.getEntityParameter( "postIndex"));
			amount.setText( data.getEntityParameter( "amount"));
			comment.setText( data.getEntityParameter( "comment"));
			coordinatesPanel.setCoordinates( data);

			// The stored area id is matched against the loaded items, falling back to the "-----"
			// placeholder with id 0 at index 0. For example, a stored id of 7 that no item carries
			// selects the placeholder, which doApply later saves as "0".
			int areaId = Utils.parseInt( data.getEntityParameter( "areaId"));
			final List<IdTitle> areaItems = areaItemsAsync.get();
			// The placeholder is inserted into the list returned by the service, so that list must
			// be mutable.
			areaItems.add(0, new IdTitle(0, "-----"));
			area.setData( areaItems);
			area.setSelectedItem(
				areaItems.stream()
					.filter(a -> a.getId() == areaId)
					.findFirst()
					.orElse( areaItems.get(0))
				);

			// Quarter selection follows the same rule as area: the item matching the stored id,
			// otherwise the id-0 placeholder.
			int quarterId = Utils.parseInt( data.getEntityParameter( "quarterId"));
			final List<IdTitle> quarterItems = quarterItemsAsync.get();
			quarterItems.add(0, new IdTitle(0, "-----"));
			quarter.setData( quarterItems);
			quarter.setSelectedItem(
				quarterItems.stream()
					.filter(a -> a.getId() == quarterId)
					.findFirst()
					.orElse( quarterItems.get(0))
				);

			// Loads the record's configuration parameters into the table. The table model edits
			// these same row objects in place, and doApply reads them back.
			paramTableModel.setData( data.getConfigParams());
			dataLoaded = true;
		}
		catch( Exception ex)
		{
			ClientUtils.showErrorMessageDialog( ex);
		}
	}

	@Override
	public boolean doApply() throws Exception
	{
		// Refuses to save after a failed load, since the form would otherwise overwrite the record
		// with empty or stale fields.
		if( !dataLoaded)
		{
			ClientUtils.showErrorMessageDialog( "Данные не загружены");
			return false;
		}

		// A title made only of spaces counts as empty. The untrimmed text is what gets saved.
		if( entityTitle.getText().trim().length() == 0)
		{
			ClientUtils.showErrorMessageDialog( "Введите наименование");
			return false;
		}

		try
		{
			// The parameter collection is cleared first, so the saved record carries exactly the
			// keys added below and nothing else from the loaded copy.
			data.getEntityParams().clear();
			data.setParentId( street.getId());
			data.setTitle( entityTitle.getText());
			data.addEntityParameter( "postIndex", postIndex.getText());
			// A selected placeholder is stored as "0", which on reload again maps back to the
			// placeholder.
			data.addEntityParameter( "areaId", String.valueOf( area.getSelectedItem().getId()));
			data.addEntityParameter( "quarterId", String.valueOf( quarter.getSelectedItem().getId()));
			data.addEntityParameter( "amount", amount.getText());
			data.addEntityParameter( "comment", comment.getText());
			data.addEntityParameter( "latitude", coordinatesPanel.getLatitude());
			data.addEntityParameter( "longitude", coordinatesPanel.getLongitude());

			// Takes the current table rows, including values changed through the calendar popup or
			// the boolean toggle.
			data.setConfigParams( paramTableModel.getRows());

			// Any service failure is caught below, shown to the user and reported as false instead
			// of being thrown from doApply.
			getAddressService().addressEntityDataUpdate( data);

			return true;
		}
		catch( Exception ex)
		{
			ClientUtils.showErrorMessageDialog( ex);
			return false;
		}
	}

	/**
	 * Sets the text shown in the read-only header above the house fields.
	 */
	public void setTitleLabelText( String text)
	{
		parentTitle.setText( text);
	}

	/**
	 * Must be called before the dialog panel is built, since loading reads the street's city id.
	 */
	public void setStreet( Street street)
	{
		this.street = street;
	}

	private JPanel getTitlePanel()
	{
		// The background is captured before setEditable(false) and then reapplied. A Swing text
		// field that is not editable can switch to a different background under the look and feel,
		// and this keeps the header's colour.
		Color bgColor = parentTitle.getBackground();
		Font font = parentTitle.getFont();
		parentTitle.setEditable( false);
		parentTitle.setBackground( bgColor);
		// Enlarges the header font to 1.3 times its size and makes it bold. For example, a
		// 12-point font becomes 15.6-point bold.
		parentTitle.setFont( font.deriveFont( font.getSize2D() * 1.3f).deriveFont( Font.BOLD));
		parentTitle.setHorizontalAlignment( SwingConstants.CENTER);

		JPanel panel = new JPanel( new GridBagLayout());
		panel.add( parentTitle, new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1., 0.,
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0), 0, 0));

		return panel;
	}

	private JPanel getHouseDataPanel()
	{
		// Limits the post index to at most six digits, 999999.
		postIndex.setMaxValue( 999999L);
		entityTitle.setHorizontalAlignment( SwingConstants.CENTER);

		JPanel panel = new JPanel( new GridBagLayout());

		// Row 0 holds the five captions and row 1 the matching fields in columns 0 to 4. Area and
		// quarter each take half of any spare width. The comment and the coordinates span all five
		// columns in rows 3 and 4.
		panel.add( new JLabel( "Дом/дробь:"), new GridBagConstraints( 0, 0, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 0, 0), 0, 0));
		panel.add( new JLabel( "Индекс:"), new GridBagConstraints( 1, 0, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 15, 0, 0), 0, 0));
		panel.add( new JLabel( "Квартир:"), new GridBagConstraints( 2, 0, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 15, 0, 0), 0, 0));
		panel.add( new JLabel( "Район:"), new GridBagConstraints( 3, 0, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 15, 0, 0), 0, 0));
		panel.add( new JLabel( "Квартал:"), new GridBagConstraints( 4, 0, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 15, 0, 0), 0, 0));

		panel.add( entityTitle, new GridBagConstraints( 0, 1, 1, 1, 0., 0., GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0), 0, 0));
		panel.add( postIndex, new GridBagConstraints( 1, 1, 1, 1, 0., 0., GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 10, 0, 0), 0, 0));
		panel.add( amount, new GridBagConstraints( 2, 1, 1, 1, 0., 0., GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 10, 0, 0), 0, 0));
		panel.add( area, new GridBagConstraints( 3, 1, 1, 1, 0.5, 0., GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 0, 0), 0, 0));
		panel.add( quarter, new GridBagConstraints( 4, 1, 1, 1, 0.5, 0., GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 0, 0), 0, 0));

		panel.add( new JLabel( "Комментарий:"), new GridBagConstraints( 0, 2, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 0), 0, 0));
		panel.add( new JScrollPane( comment), new GridBagConstraints( 0, 3, 5, 1, 0., 0., GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 2, 0, 0, 0), 0, 0));
		panel.add( coordinatesPanel, new GridBagConstraints( 0, 4, 5, 1, 0., 0., GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 2, 0, 0, 0), 0, 0));

		return panel;
	}

	private JPanel getParamPanel()
	{
		paramTable.setRowHeight( 18);
		paramTable.setFont( new Font( "Dialog", Font.PLAIN, 13));
		paramTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION);
		// Double-clicks on the value column of date and boolean rows are handled here, because the
		// table model makes those cells non-editable.
		paramTable.addMouseListener( new MouseAdapter()
		{
			@Override
			public void mouseClicked( MouseEvent e)
			{
				// The first click of the double-click selects the row, so the model's selected row
				// is the one under the pointer.
				AddressEntityParam entityParam = paramTableModel.getSelectedRow();
				final int col = paramTable.convertColumnIndexToModel( paramTable.columnAtPoint( e.getPoint()));
				final BGUTable table = paramTable;

				// Column 3 is the model index of the value column. The view column is converted
				// first so that the check still holds if the user reorders columns.
				if( entityParam != null && AddressParamTableModel.PARAM_TYPE_DATE.equals( entityParam.getType()) && col == 3 && e.getClickCount() == 2)
				{
					JPopupMenu popupMenu = new JPopupMenu();
					CalendarPanel calendarPanel = new CalendarPanel();
					// The popup calendar starts from the stored value, parsed with the same
					// dd.MM.yyyy pattern that is used to write it back.
					calendarPanel.setCalendar( TimeUtils.parseCalendar( entityParam.getValue(), "dd.MM.yyyy"));
					calendarPanel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5));
					calendarPanel.addPropertyChangeListener( ce ->
					{
						// Only the "updateCalendar" property change commits a date. It writes the
						// formatted date into the row and closes the popup.
						if( "updateCalendar".equals( ce.getPropertyName()))
						{
							entityParam.setValue( TimeUtils.format( calendarPanel.getCalendar(), "dd.MM.yyyy"));
							popupMenu.setVisible( false);
						}
					});
					popupMenu.add( calendarPanel);
					popupMenu.show( e.getComponent(), e.getX(), e.getY());
				}
				else
				if( entityParam != null && AddressParamTableModel.PARAM_TYPE_BOOLEAN.equals( entityParam.getType()) && col == 3 && e.getClickCount() == 2)
				{
					// Toggles the text value. Any value other than "true" (ignoring case) reads as
					// false, so "" or "no" becomes "true" and "true" becomes "false".
					entityParam.setValue( String.valueOf( !Boolean.valueOf( entityParam.getValue())));
					// The view row under the pointer is converted to its model index before firing
					// the update, so the checkbox repaints in the right row when the table is
					// sorted.
					paramTableModel.fireTableCellUpdated( table.convertRowIndexToModel( table.rowAtPoint( e.getPoint())), col);
				}
			}
		});

		JPanel panel = new JPanel( new GridBagLayout());

		panel.add( new JLabel( "Параметры:"), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 0), 0, 0));
		panel.add( BGSwingUtilites.wrapScrollPane( paramTable, 800, 200), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1., 1., GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 2, 0, 0, 0), 0, 0));

		return panel;
	}

	/**
	 * Shows latitude and longitude as free text. It can fill them from the service's coordinate
	 * search for the current house.
	 */
	private final class CoordinatesPanel
		extends JPanel
	{
		private final JTextField latitude = new JTextField();
		private final JTextField longitude = new JTextField();

		private CoordinatesPanel()
		{
			setLayout( new GridBagLayout());
			add( latitude, new GridBagConstraints( 0, 0, 1, 1, 1., 1., GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));
			add( new JLabel( "/"), new GridBagConstraints( 1, 0, 1, 1, 0., 0., GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
			add( longitude, new GridBagConstraints( 2, 0, 1, 1, 1., 1., GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));

			JButton searchCoordinates = new JButton( "Найти координаты");
			add( searchCoordinates, new GridBagConstraints( 3, 0, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0 ,0));
			BGSwingUtilites.wrapBorder( this, "Координаты");

			try
			{
				// The search button is enabled only when the service reports the plugin as
				// installed. If that check throws, the error is shown and the button keeps the
				// default enabled state.
				searchCoordinates.setEnabled( getAddressService().checkGarPluginInstalled());
			}
			catch( BGException e)
			{
				ClientUtils.showErrorMessageDialog( e);
			}

			searchCoordinates.addActionListener( e ->
			{
				try
				{
					// Searches by the record id of the current data. A null result leaves both
					// fields unchanged, and a service error shows only its message.
					final HouseCoordinates coordinates = getAddressService().searchCoordinatesByHouseId( data.getRecordId());
					if( coordinates != null)
					{
						latitude.setText( String.valueOf( coordinates.getLatitude()));
						longitude.setText( String.valueOf( coordinates.getLongitude()));
					}
				}
				catch( BGException ex)
				{
					ClientUtils.showErrorMessageDialog( ex.getMessage());
				}
			});
		}

		void setCoordinates( AddressEntityData addressEntityData)
		{
			latitude.setText( Utils.maskNull( addressEntityData.getEntityParameter( "latitude")));
			longitude.setText( Utils.maskNull( addressEntityData.getEntityParameter( "longitude")));
		}

		String getLatitude()
		{
			return Utils.maskNull( latitude.getText());
		}

		String getLongitude()
		{
			return Utils.maskNull( longitude.getText());
		}
	}
}
