/*
 * Provides a panel for searching contracts by address. The user searches and picks a street, then
 * picks a house from that street's list, types flat and room, and presses Найти. Picking a street
 * stores selectedStreetId and loads that street's houses into the houses field with a FilterHouse
 * request; picking a house sets selectedHouseId from that list. The combo property events
 * "fillText", "textEntered" and "resetAllText" drive these steps and clear the fields that depend
 * on them. doFilter gathers city, street, house, flat, room and the chosen parameters for
 * openPanel, and getFilter builds a FilterEntityAttrAddress from the same state.
 */
package ru.seltevo.bgbilling.kernel.contract.search.client;

import seltevo.billing.module.common.BGComboBoxWithSearch;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.IntTextField;
import seltevo.billing.module.contract.AddressUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.Box;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.model.Page;
import ru.seltevo.oss.kernel.directories.address.common.bean.Street;
import ru.seltevo.oss.kernel.directories.address.common.service.AddressService;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttrAddress;

public class ContractFilter_Address
	extends ContractFilter_Default
{
	protected BGComboBoxWithSearch street = new BGComboBoxWithSearch( 2 );
	protected BGComboBoxWithSearch house = new BGComboBoxWithSearch( 0 );
	protected IntTextField pod_TF = new IntTextField();
	protected BGTextField flat_TF = new BGTextField();
	protected BGTextField room_TF = new BGTextField();

	/**
	 * A value of -1 means nothing is chosen. doFilter and getFilter treat only values above zero
	 * as a real street or house.
	 */
	protected int selectedStreetId = -1;
	protected int selectedHouseId = -1;

	// Список домов по улице
	Iterable<Element> houses = null;

	/**
	 * type is kept for setParametersList, which uses it as the parameter type, and for doFilter,
	 * which passes it to openPanel. The listener added after jbInit moves focus to the street
	 * combo when the panel is shown.
	 */
	public ContractFilter_Address( String type )
	{
		this.type = type;
		jbInit();

		addComponentListener( new FocusComponentListener() );
	}

	/**
	 * Wires the listeners on both combos and the text fields, then lays out a bordered "Условие"
	 * block (street row, then a sub-panel with house, flat, room and the search button) above the
	 * inherited paramsList.
	 */
	private void jbInit()
	{
		// выбор элемента мышью (0x10 - левая кнопка)
		street.addActionListener( e -> {
			// Keyboard entry reaches streetEntered through the "textEntered" property event
			// instead.
			if( ( e.getModifiers() & 0x10 ) > 0 )
				streetEntered();
		} );
		street.addPropertyChangeListener( new PropertyChangeListener()
		{
			@Override
			public void propertyChange( PropertyChangeEvent evt )
			{
				// "fillText" carries the typed text for a server search, and "textEntered" commits
				// the choice. "resetAllText" clears flat, room, both ids and the house editor, so
				// no house of the previous street stays selected.
				if( evt.getPropertyName().equals( "fillText" ) )
					fillStreetList( String.valueOf( evt.getNewValue() ) );
				else if( evt.getPropertyName().equals( "textEntered" ) )
					streetEntered();
				else if( evt.getPropertyName().equals( "resetAllText" ) )
				{
					flat_TF.setText( "" );
					room_TF.setText( "" );

					selectedHouseId = -1;

					selectedStreetId = -1;
					house.resetTextFromEditor();
				}
			}
		} );

		house.addActionListener( e -> {
			if( ( e.getModifiers() & 0x10 ) > 0 )
				houseEntered();
		} );
		house.addPropertyChangeListener( new PropertyChangeListener()
		{
			@Override
			public void propertyChange( PropertyChangeEvent evt )
			{
				// Uses the same event names as the street combo, but fillHouseList filters the
				// houses already loaded instead of calling the server. A reset here clears only
				// the house id, flat and room.
				if( evt.getPropertyName().equals( "fillText" ) )
					fillHouseList( String.valueOf( evt.getNewValue() ) );
				else if( evt.getPropertyName().equals( "textEntered" ) )
					houseEntered();
				else if( evt.getPropertyName().equals( "resetAllText" ) )
				{
					selectedHouseId = -1;
					flat_TF.setText( "" );
					room_TF.setText( "" );
				}
			}
		} );

		flat_TF.setColumns( 10 );
		flat_TF.addKeyListener( new KeyAdapter()
		{
			@Override
			public void keyReleased( KeyEvent e )
			{
				// Every key release in the flat field clears the room, so a room typed for another
				// flat is not kept.
				room_TF.setText( "" );
				// Enter moves focus to the next component, so the form can be filled in by
				// keyboard alone.
				if( e.getKeyChar() == '\n' )
					FocusManager.getCurrentManager().focusNextComponent();
			}
		} );

		room_TF.setColumns( 10 );
		room_TF.addKeyListener( new KeyAdapter()
		{
			@Override
			public void keyReleased( KeyEvent e )
			{
				if( e.getKeyChar() == '\n' )
					FocusManager.getCurrentManager().focusNextComponent();
			}
		} );

		// The * button runs the street search with an empty text, which gives an empty street mask
		// and a null city mask.
		BGButton streetAllButton = new BGButton( "*" );
		streetAllButton.setFocusable( false );
		streetAllButton.setMargin( new Insets( 2, 2, 2, 2 ) );
		streetAllButton.addActionListener( e -> fillStreetList( "" ) );

		JButton searchButton = new JButton( "Найти" );
		searchButton.setName( "find" );
		searchButton.addKeyListener( new KeyAdapter()
		{
			@Override
			public void keyPressed( KeyEvent e )
			{
				// Enter on the focused button starts a search just as a click does; the name check
				// confirms the key event came from this button.
				if( ( (JButton)e.getComponent() ).getName().equals( "find" ) )
					if( e.getKeyChar() == '\n' )
						doFilter( true );
			}
		} );
		searchButton.addActionListener( e -> doFilter( true ) );

		JPanel addressParams = new JPanel( new GridBagLayout() );
		addressParams.setBorder( new BGTitleBorder( " Условие " ) );
		addressParams.add( new JLabel( "Улица:" ), new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
			GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 0, 5 ), 0, 0 ) );
		addressParams.add( street, new GridBagConstraints( 0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTH,
			GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 0, 5 ), 0, 0 ) );
		addressParams.add( streetAllButton, new GridBagConstraints( 2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
			GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 5 ), 0, 0 ) );

		JPanel addressSubPanel = new JPanel( new GridBagLayout() );
		addressSubPanel.add( new JLabel( "Дом [дробь]:" ), new GridBagConstraints( 0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTH,
			GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
		addressSubPanel.add( house, new GridBagConstraints( 0, 2, 3, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
			new Insets( 0, 5, 0, 5 ), 0, 0 ) );

		addressSubPanel.add( new JLabel( "Квартира:" ), new GridBagConstraints( 0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
			GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
		addressSubPanel.add( new JLabel( "Комната:" ), new GridBagConstraints( 1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
			GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
		addressSubPanel.add( flat_TF, new GridBagConstraints( 0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
			GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 0, 0 ), 0, 0 ) );
		addressSubPanel.add( room_TF, new GridBagConstraints( 1, 4, 2, 1, 1.0, 0.0, GridBagConstraints.NORTH,
			GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 0, 5 ), 0, 0 ) );

		addressSubPanel.add( searchButton, new GridBagConstraints( 0, 5, 3, 1, 1.0, 0.0, GridBagConstraints.NORTH,
			GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
		addressParams.add( addressSubPanel, new GridBagConstraints( 0, 5, 3, 1, 1.0, 0.0, GridBagConstraints.NORTH,
			GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		// The strut takes all leftover vertical weight in the address block, keeping its rows
		// packed at the top.
		addressParams.add( Box.createVerticalStrut( 1 ), new GridBagConstraints( 0, 8, 2, 1, 1.0, 1.0, GridBagConstraints.NORTH,
			GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

		street.setEditable( true );
		house.setEditable( true );

		// paramsList gets vertical weight 1.0, so it fills the height below the address block.
		paramsList.setBorder( new BGTitleBorder( " Параметры " ) );
		setLayout( new GridBagLayout() );
		add( addressParams, new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		add( paramsList, new GridBagConstraints( 0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets( 0, 0, 0, 0 ), 0, 0 ) );
	}

	/**
	 * Получение списка улиц
	 * @param streetTitle
	 */
	private void fillStreetList( String streetTitle )
	{
		// Splits the text at the first '(' into a street mask and a city mask. For example,
		// "Lenina (Omsk)" gives pos 7, streetMask "Lenina", end 12 and cityMask "Omsk". Without a
		// ')' after pos, the city runs to the end of the text. "Lenina (" leaves cityMask null,
		// because pos 7 is not below end - 1 = 7.
		String streetMask = null;
		String cityMask = null;
		int pos = streetTitle.indexOf( '(' );
		if( pos < 0 )
		{
			streetMask = streetTitle.trim();
		}
		else
		{
			streetMask = streetTitle.substring( 0, pos ).trim();

			int end = streetTitle.lastIndexOf( ')' );
			if( end < pos )
				end = streetTitle.length();
			if( pos < end - 1 )
				cityMask = streetTitle.substring( pos + 1, end ).trim();
		}

		// initPopup receives the whole typed text, not the split masks, and is called before any
		// server results are added.
		street.initPopup( streetTitle );

		try
		{
			// Only the first page of 25 matches is requested, so longer result lists are cut off.
			// Each item shows the title with the city in parentheses, the same form the parser
			// above splits. Each item also keeps the city id under "cityId", which doFilter and
			// getFilter read. Any exception shows an error dialog and keeps the items added so
			// far.
			for( Street s : getContext().getWebService( AddressService.class, 0 ).streetSearch( 0, streetMask, cityMask, new Page( 1, 25 ) ) )
			{
				ComboBoxItem item = new ComboBoxItem( s.getId(), s.getTitle() + " (" + s.getCity().getTitle() + ")" );
				item.put( "cityId", String.valueOf( s.getCityId() ) );
				street.addItem( item );
			}
		}
		catch( Exception ex )
		{
			ClientUtils.showErrorMessageDialog( ex );
		}
	}

	/**
	 * Редактирование списка домов
	 * @param houseTitle
	 */
	private void fillHouseList( String houseTitle )
	{
		// Rebuilds the house combo from the cached houses of the chosen street. Every entry whose
		// house attribute contains the typed text is listed, and an exact match that ignores case
		// becomes the selection. Otherwise the typed text itself is put first with id 0. For
		// example, typing "1" against houses "1", "12" and "21" lists all three and selects "1".
		// With no houses loaded, only the typed text is offered.
		house.removeAllItems();
		if( houses != null )
		{
			ComboBoxItem selected = null;
			for( Element s : houses )
			{
				String houseItemTitle = XMLUtils.getAttribute( s, "house" );
				if( houseTitle != null && houseItemTitle != null && houseItemTitle.contains( houseTitle ) )
				{
					ComboBoxItem comboBoxItem = new ComboBoxItem( Integer.valueOf( XMLUtils.getAttribute( s, "id" ) ), houseItemTitle );
					house.addItem( comboBoxItem );
					if( houseItemTitle.equalsIgnoreCase( houseTitle ) )
					{
						selected = comboBoxItem;
					}
				}
			}

			if( selected != null )
			{
				house.setSelectedItem( selected );
			}
			else
			{
				house.insertItemAt( new ComboBoxItem( 0, houseTitle ), 0 );
				house.setSelectedIndex( 0 );
			}
		}
		else
		{
			house.addItem( new ComboBoxItem( 0, houseTitle ) );
			house.setSelectedIndex( 0 );
		}
	}

	/**
	 * Сработка на выбора улицы
	 */
	private void streetEntered()
	{
		// The houses are reloaded only when the parsed street id is positive.
		selectedStreetId = Utils.parseInt( street.getSelectedId() );
		if( selectedStreetId > 0 )
			fillListByHouses( selectedStreetId );
	}

	/**
	 * Выбран/введен дом
	 */
	private void houseEntered()
	{
		// An empty id leaves selectedHouseId at -1. The id 0 that fillHouseList gives typed text
		// also fails the positive check in doFilter, which then parses the combo text instead.
		if( !house.getSelectedId().equals( "" ) )
			selectedHouseId = Integer.valueOf( house.getSelectedId() );
		else
			selectedHouseId = -1;
	}

	/**
	 * Получение списка домов для данной улицы
	 * @param streetId
	 */
	private void fillListByHouses( int streetId )
	{
		if( streetId > 0 )
		{
			// Asks the admin module's FilterHouse action for this street's houses and keeps the
			// data/list/item elements, which fillHouseList filters later without another request.
			Request request = new Request();
			request.setModule( "admin" );
			request.setAction( "FilterHouse" );
			request.setAttribute( "street", streetId );

			Document doc = getDocument( request );
			houses = XMLUtils.selectElements( doc, "data/list/item" );
		}
		else
		{
			houses = null;
		}
	}

	/**
	 * Поиск договоров
	 */
	@Override
	public void doFilter( boolean new_page )
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put( "parameters", paramsList.getListValues() );

		ComboBoxItem comboBoxItem = street.getSelectedItem();
		// No search runs without a street item. cityId falls back to 0 when the item has no city
		// id or it cannot be parsed.
		if( comboBoxItem == null )
		{
			ClientUtils.showErrorMessageDialog( "Необходимо указать улицу" );
			return;
		}

		int cityId = Utils.parseInt( (String)comboBoxItem.get( "cityId" ), 0 );

		// The search runs when either the street id or the city id is positive; otherwise the
		// method returns without a message.
		if( selectedStreetId > 0 || cityId > 0 )
		{
			params.put( "city", cityId );
			params.put( "street", selectedStreetId );

			// A picked house is sent by id. Otherwise the combo text is split by AddressUtil into
			// "house" and "frac" values.
			if( selectedHouseId > 0 )
			{
				params.put( "houseId", selectedHouseId );
			}
			else
			{
				Object houseItem = house.getSelectedItem();
				if( houseItem != null )
				{
					params.put( "house", AddressUtil.getHouse( houseItem.toString() ) );
					params.put( "frac", AddressUtil.getHouseFrac( houseItem.toString() ) );
				}
			}
			// Flat and room are sent as raw text, possibly empty.
			params.put( "flat", flat_TF.getText() );
			params.put( "room", room_TF.getText() );

			openPanel.doFilter( params, type, new_page );
		}
	}

	@Override
	public FilterEntityAttrAddress getFilter()
	{
		// Returns null without a street item or without a positive city id. The house is parsed
		// from the combo text, or from an empty string when nothing is selected. The parameter ids
		// are copied into a set, which drops duplicates.
		if( street.getSelectedItem() == null )
			return null;
		int cityId = Utils.parseInt( (String)street.getSelectedItem().get( "cityId" ), 0 );
		if( cityId > 0 )
		{
			return new FilterEntityAttrAddress( new HashSet<Integer>( paramsList.getListIds() ), cityId, selectedStreetId,
					AddressUtil.getHouse( house.getSelectedItem() != null ? house.getSelectedItem().toString() : "" ),
					AddressUtil.getHouseFrac( house.getSelectedItem() != null ? house.getSelectedItem().toString() : "" ),
					(int)pod_TF.getValue(), flat_TF.getText(), room_TF.getText() );
		}
		return null;
	}

	// Таблица c параметрами
	@Override
	public void setParametersList( Element el )
	{
		// The panel's type string picks which parameters block from the element fills the list.
		setParameters( el, String.valueOf( type ), true, false );
	}

	/**
	 * Слушатель механизма получения фокуса
	 */
	class FocusComponentListener implements ComponentListener
	{
		@Override
		public void componentResized( ComponentEvent e )
		{}

		@Override
		public void componentMoved( ComponentEvent e )
		{}

		/**
		 * Focus goes to the street combo each time the panel is shown, so typing starts with the
		 * street.
		 */
		@Override
		public void componentShown( ComponentEvent e )
		{
			street.requestFocus( true );
		}

		@Override
		public void componentHidden( ComponentEvent e )
		{}
	}
}
