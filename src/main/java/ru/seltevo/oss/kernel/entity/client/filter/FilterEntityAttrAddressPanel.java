/*
 * Builds a filter panel for an address attribute: a street combo searched on the server as the
 * user types, a house combo filled from a house list loaded for the confirmed street, and flat and
 * room fields above the inherited parameter check list. Key, action and property listeners share
 * the selectedStreetId and selectedHouseId fields. Edits reset those ids, and they are set only
 * when a list item is confirmed. The street must be confirmed first, because that loads the
 * houses, and then the house. getFilter returns a condition only after both are confirmed with
 * positive ids.
 */
package ru.seltevo.oss.kernel.entity.client.filter;

import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.common.BGComboBoxWithSearch;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.IntTextField;
import seltevo.billing.module.contract.AddressUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.swing.FocusManager;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.model.Page;
import ru.seltevo.oss.kernel.directories.address.common.bean.Street;
import ru.seltevo.oss.kernel.directories.address.common.service.AddressService;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttr;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttrAddress;

public class FilterEntityAttrAddressPanel extends FilterEntityAttrDefaultPanel<FilterEntityAttrAddress> {
	
	protected BGComboBox<ComboBoxItem> street = new BGComboBox<ComboBoxItem>();
	protected BGComboBoxWithSearch house = new BGComboBoxWithSearch(0);
	protected IntTextField pod_TF = new IntTextField();
	protected BGTextField flat_TF = new BGTextField();
	protected BGTextField room_TF = new BGTextField();
	
	private JPanel topPanel = null;
	
	/**
	 * Id of the confirmed street. It is -1 after any street edit, and 0 after clearFilter or when
	 * the typed placeholder item is confirmed; getFilter accepts only values above zero.
	 */
	protected int selectedStreetId = -1;
	protected int selectedHouseId = -1;
	
	/**
	 * House elements for the last confirmed street, each read for its house and id attributes. It
	 * stays null until a street with a positive id is confirmed, and until then fillHouseList
	 * offers only the typed text.
	 */
	Iterable<Element> houses = null;

	
	public FilterEntityAttrAddressPanel(Supplier<Map<Integer, List<EntitySpecAttr>>> parameterTypeMap) {
    	super(EntitySpecAttrType.ADDRESS.getCode(), parameterTypeMap);
    }
	
	@Override
    protected void jbInit() {
    	// The base jbInit must run first because it creates paramsList, which is wrapped and laid
    	// out at the end of this method.
    	super.jbInit();
    	
    	final JTextComponent editor = (JTextComponent) street.getEditor().getEditorComponent();
    	final JTextComponent editorHouse = (JTextComponent) house.getEditor().getEditorComponent();
    	
    	// Every key release in the street editor clears the house, flat, room and both selected
    	// ids before the key is examined, since a change of street makes the rest of the address
    	// stale.
    	editor.addKeyListener(new KeyAdapter() {
			private String previousEnteredText = "";
			public void keyReleased(KeyEvent e) {
				editorHouse.setText("");
				flat_TF.setText("");
				room_TF.setText("");
    			selectedHouseId = -1;
    			selectedStreetId = -1;
				if (e.getKeyChar() == KeyEvent.VK_ENTER) {
					streetEntered();
					return;
				}
				if (e.getKeyChar() == KeyEvent.VK_ESCAPE)  {
					editor.setText("");
					street.hidePopup();
					return;
				}
				if (e.getKeyCode() == KeyEvent.VK_DOWN ||
						e.getKeyCode() == KeyEvent.VK_UP) {
					return;
				}
				int caretPosition = editor.getCaretPosition();
				String enteredText = editor.getText();
				// Comparing with the previous text skips keys that change nothing, such as Shift,
				// so no server search runs for them.
				if (!enteredText.equals(previousEnteredText)) {
					// Three or more characters trigger a server search. For example, typing "Len"
					// searches, while "Le" only leaves the typed text as a single id-0 item with
					// the popup hidden.
					if (enteredText.length() > 2) {
						fillStreetList(enteredText);
						// Hiding and showing the popup again makes it redraw for the new item
						// list. Refilling the combo can move the caret, so its earlier position is
						// restored.
						street.hidePopup();
						street.showPopup();
						editor.setCaretPosition(caretPosition);
					}
					if (enteredText.length() <= 2) {
						initStreetPopup(enteredText);
						street.hidePopup();
					}
				}
    			previousEnteredText = enteredText;
			}
		});
    	// A selection confirms the street only for a real item; the placeholder built from typed
    	// text has id 0 and is ignored here.
    	street.addActionListener(e -> {
    			int streetId = Utils.parseInt(street.getSelectedId());
				if (streetId > 0) {
					streetEntered();
				}
    	});
    	
    	// House edits reset only the house id and the flat and room, keeping the confirmed street
    	// and its loaded house list.
    	editorHouse.addKeyListener(new KeyAdapter() {
			private String previousEnteredText = "";
			@Override
			public void keyReleased(KeyEvent e) {
				selectedHouseId = -1;
				flat_TF.setText("");
				room_TF.setText("");
				if (e.getKeyChar() == KeyEvent.VK_ENTER) {
					houseEntered();
					return;
				}
				if (e.getKeyChar() == KeyEvent.VK_ESCAPE)  {
					editorHouse.setText("");
					house.hidePopup();
					return;
				}
				if (e.getKeyCode() == KeyEvent.VK_DOWN ||
						e.getKeyCode() == KeyEvent.VK_UP) {
					return;
				}
				int caretPosition = editorHouse.getCaretPosition();
				String enteredText = editorHouse.getText();
				if (!enteredText.equals(previousEnteredText)) {
					// Unlike the street editor, there is no length threshold here, because the
					// house list is filtered locally rather than fetched.
					fillHouseList(enteredText);
					house.hidePopup();
					house.showPopup();
					editorHouse.setCaretPosition(caretPosition);
				}
    			previousEnteredText = enteredText;
			}
		});
    	house.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only mouse-driven selections confirm a house. The selection changes that
				// fillHouseList makes in code fire action events without the button modifier, so
				// they do not confirm a house while the user is still typing.
				if ((e.getModifiers() & InputEvent.BUTTON1_MASK) > 0) {
					houseEntered();
				}
				
			}
		});
    	// Named property events from the searching combo mirror the key listener: fillText
    	// refilters with the new value, textEntered confirms, and resetAllText clears the house
    	// id, flat and room.
    	house.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals("fillText")) {
					fillHouseList(String.valueOf(evt.getNewValue()));
				} else if (evt.getPropertyName().equals("textEntered")) {
					houseEntered();
				} else if (evt.getPropertyName().equals("resetAllText")) {
					selectedHouseId = -1;
					flat_TF.setText("");
	    			room_TF.setText("");
				}
			}
		});
    	
    	// Changing the flat makes the room stale, so the room is cleared; Enter moves focus on in
    	// both fields.
    	flat_TF.addKeyListener(new KeyAdapter() {
    		public void keyReleased(KeyEvent e) {
    			room_TF.setText("");
				if (e.getKeyChar() == KeyEvent.VK_ENTER) {
					FocusManager.getCurrentManager().focusNextComponent();
					return;
				}
			}
		});
    	
    	room_TF.addKeyListener(new KeyAdapter() {
    		public void keyReleased(KeyEvent e) {
				if (e.getKeyChar() == KeyEvent.VK_ENTER) {
					FocusManager.getCurrentManager().focusNextComponent();
					return;
				}
			}
		});
    	
    	// Street and house span both grid columns, while flat and room sit side by side in rows 5
    	// and 6, in columns 0 and 1.
    	JPanel addressParams = new JPanel(new GridBagLayout());
    	addressParams.add(new JLabel("Улица:"),
    			new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
    			new Insets(0, 3, 3, 3), 0, 0));
    	addressParams.add(street,
    			new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
    			new Insets(0, 3, 3, 3), 0, 0));
    	addressParams.add(new JLabel("Дом [дробь]:"),
    			new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
    			new Insets(0, 3, 3, 3), 0, 0));
    	addressParams.add(house,
    			new GridBagConstraints(0, 4, 2, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
    			new Insets(0, 3, 3, 3), 0, 0));
    	addressParams.add(new JLabel("Квартира:"),
    			new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
    			new Insets(0, 3, 3, 3), 0, 0));
    	addressParams.add(flat_TF,
    			new GridBagConstraints(0, 6, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
    			new Insets(0, 3, 3, 3), 0, 0));
    	addressParams.add(new JLabel("ком."),
    			new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
    			new Insets(0, 0, 3, 3), 0, 0));
    	addressParams.add(room_TF,
    			new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
    			new Insets(0, 0, 3, 3), 0, 0));
    		
    	// Both combos must be editable so that their editor components, which the listeners above
    	// watch, accept typing.
    	street.setEditable(true);
		house.setEditable(true);
		
    	topPanel = new JPanel(new GridBagLayout());
    	topPanel.setBorder(new BGTitleBorder(" Условие "));
    	topPanel.add(addressParams,
    			new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH,
    			new Insets(0, 0, 0, 0), 0, 0));
    	
    	BGSwingUtilites.wrapBorder(paramsList, " Параметры ");
    	
    	// The condition block gets weighty 0, so spare vertical space goes to the parameter list
    	// in row 1.
    	setLayout(new GridBagLayout());
		add(topPanel,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));
    	add(paramsList,
    			new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
    					new Insets(0, 0, 0, 0), 0, 0));
    }
	
	  /**
	   * Replaces the street list with just the typed text under id 0, so unconfirmed text is never
	   * mapped to a real street.
	   */
	  private void initStreetPopup(String streetTitle) {
			street.removeAllItems();
			street.addItem(new ComboBoxItem(0, streetTitle));
	}
	
	/**
	 * Text of the form "Street (City)" is split at the first '(' so the search is limited to that
	 * city. For example, "Len (Town)" searches street "Len " in city "Town". Results are labelled
	 * in the same form, so editing a chosen item keeps the city filter.
	 */
	private void fillStreetList(String streetTitle) {
		tryCall(() -> {
			String searchCity;
			String searchStreet;
			int idx = streetTitle.indexOf('(');
			if (idx >= 0) {
				searchCity = streetTitle.substring(idx + 1).replace(")", "");
				searchStreet = streetTitle.substring(0, idx);
			} else  {
				searchStreet = streetTitle;
				searchCity = null;
			}
			AddressService addressService = getContext().getWebService(AddressService.class, 0);
			List<Street> streetList = addressService.streetSearch(0, searchStreet.replaceAll("\\(", " "), searchCity, new Page(1, 20));
			// The typed text is kept as item 0 ahead of the results so the editor keeps showing
			// what was typed.
			initStreetPopup(streetTitle);
			for (Street street : streetList) {
				this.street.addItem(new ComboBoxItem(street.getId(), street.getTitle() + " (" + street.getCity().getTitle() + ")"));
			}
		});
	}
	
	/**
	 * Filters the cached houses by case-sensitive substring match on the house attribute. An item
	 * whose title equals the text, ignoring case, is selected; otherwise the typed text is put
	 * first with id 0 and selected. For example, with houses 1, 10 and 12, text "1" lists all
	 * three and selects 1, while text "2" lists 12 below a selected placeholder "2".
	 */
	private void fillHouseList(String houseTitle) {
		house.removeAllItems();
		if (houses != null) {
			ComboBoxItem selected = null;
			for (Element s : houses) {
				String houseItemTitle = XMLUtils.getAttribute(s, "house");
				if (houseTitle != null && houseItemTitle != null && houseItemTitle.contains(houseTitle)) {
					ComboBoxItem comboBoxItem = new ComboBoxItem(Integer.valueOf(XMLUtils.getAttribute(s, "id")), houseItemTitle);
					house.addItem(comboBoxItem);
					if (houseItemTitle.equalsIgnoreCase(houseTitle)) {
						selected = comboBoxItem;
					}
				}
			}
			if (selected != null) {
				house.setSelectedItem(selected);
			} else {
				house.insertItemAt(new ComboBoxItem(0, houseTitle), 0);
				house.setSelectedIndex(0);
			}
		} else {
			house.addItem(new ComboBoxItem(0, houseTitle));
			house.setSelectedIndex(0);
		}
		
	}
	/**
	 * An empty selected id means no item is chosen. The placeholder yields 0, which sets the
	 * street id to 0 and loads no houses.
	 */
	private void streetEntered() {
		tryCall(() -> {
			if (!street.getSelectedId().equals("")) {
				selectedStreetId = Integer.valueOf(street.getSelectedId());
				FocusManager.getCurrentManager().focusNextComponent();
				fillListByHouses(selectedStreetId);
			}
		});
	}
	
	/**
	 * Stores the house id from the selected item and moves focus on; confirming the placeholder
	 * stores 0, which getFilter rejects.
	 */
	private void houseEntered() {
		if (!house.getSelectedId().equals("")) {
			selectedHouseId = Integer.valueOf(house.getSelectedId());
			FocusManager.getCurrentManager().focusNextComponent();
		}
	}
	
	/**
	 * Fetches the street's houses with a FilterHouse request to the admin module and keeps the
	 * data/list/item elements for later filtering; a non-positive id leaves the previous list in
	 * place.
	 */
	private void fillListByHouses(int streetId) {
		if (streetId > 0) {
			Request request = new Request()
					.setModule("admin")
					.setAction("FilterHouse")
					.setAttribute("street", streetId);
			Document doc = getContext().getDocument(request);
			houses  = XMLUtils.selectElements(doc, "data/list/item");
		}
	}
// - Address Filter ---------------------------------------------------
	
	@Override
	public FilterEntityAttrAddress getFilter() {
		// Returns null unless both street and house are confirmed with positive ids. AddressUtil
		// splits the selected house title into its number and fraction parts. The city id is read
		// from the selected street item, with 0 passed as the fallback.
		if (selectedStreetId > 0 && selectedHouseId > 0)  {
			int cityId = Utils.parseInt((String) street.getSelectedItem().get("cityId"), 0);
			return new FilterEntityAttrAddress(paramsList.getSelectedIds(), cityId, selectedStreetId, AddressUtil.getHouse(house.getSelectedItem().toString()), AddressUtil.getHouseFrac(house.getSelectedItem().toString()), (int) pod_TF.getValue(), flat_TF.getText(), room_TF.getText());
		}
		return null;
	}

	@Override
	public void clearFilter() {
		BGSwingUtilites.clearFields(street, house, pod_TF, flat_TF, room_TF);
		// Zero, like -1, counts as unselected in getFilter.
		selectedStreetId = 0;
    	selectedHouseId = 0;
	}
	
	@Override
	protected void initActions() {
		// Unlike the base class, this refresh handler calls updateParameters even without a type
		// map, which then loads the parameters from the contract module instead.
		new AbstractBGUPanel.BGActionRefresh(event -> {
			updateParameters();
		});
	} 
	
}
