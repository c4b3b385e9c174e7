/*
 * A popup for setting a parameter's custom value. The user either types a new value or picks one
 * from the parameter's directory values, and the choice is sent to the server. init supplies the
 * module and parameter id, setCustomValue supplies the value being edited, and setData then loads
 * the directory values. Typing filters the list by prefix. Whether an item is selected switches
 * the main button between adding the typed value and replacing with the selected item. Successful
 * updates and deletes reload the values and fire UpdateListValue.
 */
package seltevo.billing.module.contract.directory;

import seltevo.billing.module.admin.TransferManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.common.model.BGUListItem;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.list.BGUList;

public class ListValuesPopupEditor extends JPopupMenu {

	protected JTextField valueField = new JTextField();
	private BGUList<BGUListItem> valuesList = new BGUList<>();
	protected JButton addButton = new JButton();
	protected JButton removeButton = new JButton();
	protected JButton cancelButton = new JButton();
	/**
	 * Fragment used in every request action. With "List" the requests are ListValues,
	 * UpdateListCustomValue and DeleteListCustomValue; subclasses change it in their constructor.
	 */
	protected String action = "List";
	protected String module;
	protected String paramId;
	/**
	 * The value being edited, sent with update and delete requests. It is null until
	 * setCustomValue is called.
	 */
	protected String customValue;
	/**
	 * The full directory values from the last successful setData. The visible list shows a
	 * filtered copy of them.
	 */
	protected List<BGUListItem> values = new ArrayList<>();

	public ListValuesPopupEditor() {
		super();
		jbinit();
	}

	protected void jbinit() {
		valueField.setPreferredSize(new Dimension(150,25));
		valuesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		addButton.setText("Добавить");
		addButton.setPreferredSize(new Dimension(110, 25));
		removeButton.setText("Удалить");
		removeButton.setPreferredSize(new Dimension(110, 25));
		removeButton.setToolTipText("Удалить своё значение из параметра договора");
		cancelButton.setPreferredSize(new Dimension(110, 25));
		cancelButton.setText("Отмена");

		// Called before any listener is attached, so the button starts in add mode with a matching
		// action command.
		setTextButton();
		JScrollPane scroll = new JScrollPane(valuesList);
		scroll.setPreferredSize(new Dimension(300, 100));
        this.setLayout(new GridBagLayout());
        this.add(new JLabel("Введите новое значение:"),         new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 0, 5), 0, 0));
        this.add(valueField,        new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 5, 5, 5), 0, 0));
        this.add(new JLabel("Или выберите подходящее значение из справочника:"),         new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 0, 5), 0, 0));
        this.add(scroll,        new GridBagConstraints(0, 3, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 5, 5, 5), 0, 0));
        this.add(addButton,     new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        this.add(removeButton,	new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        this.add(cancelButton,     new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        addButton.addActionListener(e -> {
			// Does nothing unless there is typed text or a selection. The popup is hidden after
			// the request whatever the server answered.
			if(!Utils.isBlankString(valueField.getText())||!valuesList.isSelectionEmpty()){
				if (addButton.getActionCommand().equals("replace"))
					updateValue();
				else
					addValue();
				setVisible(false);
			}
		});

		removeButton.addActionListener(e -> deleteValue());

		cancelButton.addActionListener(e -> setVisible(false));

		// Every change to the field, including setText calls, re-filters the list.
		valueField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				autoCompleteJList();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				autoCompleteJList();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				autoCompleteJList();
			}
		});

		// Selection changes keep the add/replace mode of the button in step with the list.
		valuesList.addListSelectionListener(e -> {
			setTextButton();
		});
    }

	/**
	 * Must come before setData and before any button action, because every request reads module
	 * and paramId.
	 */
	public void init(String module, String paramId) {
		this.module = module;
		this.paramId = paramId;
	}

	public void setText(String text) {
		valueField.setText(text);
	}

    public String getText() {
        return valueField.getText();
    }

	protected void autoCompleteJList() {
		// Filters by case-insensitive prefix of the trimmed text, so empty text keeps every value.
		// For example, with values Minsk and Moscow, "m" shows both and "mi" shows only Minsk.
		String text = valueField.getText().toLowerCase().trim();
		List<BGUListItem> listItems = new ArrayList<>();
		values.forEach(item -> {
			String elem = item.getTitle().toLowerCase();
			if(elem.toLowerCase().startsWith(text))
				listItems.add(new BGUListItem(item.getId(), item.getTitle()));
		});
		valuesList.setData(listItems);
		// Then selects the item whose title equals the trimmed text exactly, case included. Typing
		// "Minsk" selects it and switches the button to replace, while "minsk" lists it
		// unselected; null is passed when nothing matches.
		valuesList.setSelectedValue(listItems.stream().filter(listItem -> listItem.getTitle().equals(valueField.getText().trim())).findFirst().orElse(null), true);

		setTextButton();
	}

	/**
	 * The add button's listener checks this action command, not the label.
	 */
	protected void setTextButton(){
		if (valuesList.isSelectionEmpty()){
			addButton.setText("Добавить");
			addButton.setActionCommand("add");
			addButton.setToolTipText("Добавить новое значение параметра в справочник и заменить им пользовательское значение параметра в договоре");
		}
		else{
			addButton.setText("Заменить");
			addButton.setActionCommand("replace");
			addButton.setToolTipText("Заменить пользовательское значение параметра в договоре на выбранное значение параметра из справочника");
		}
	}

    public void setData() {
    	 Request request = new Request();
         request.setModule(module);
         // With action "List" this requests ListValues for the parameter id.
         request.setAction(action+"Values");
         request.setAttribute("pid", paramId);

         Document doc = TransferManager.getDocument(request);

         if (ClientUtils.checkStatus(doc)) {
        	 // Values are replaced only on success. The filter below runs either way, reapplying
        	 // the current text to whatever values are held.
        	 values = new ArrayList<>();
        	 XMLUtils.selectElements(doc, "//values/item").forEach(element -> {
        		 values.add(new BGUListItem(Utils.parseInt(element.getAttribute("id")), element.getAttribute("title")));
        	 });
        	 valuesList.setData(values);
         }
         autoCompleteJList();
    }

	protected void updateValue() {
		 // Sends the selected item's id, with its toString text as the title. getSelectedId gives
		 // -1 if nothing is selected.
		 updateValue(getSelectedId(), valuesList.getSelectedValue() != null ? valuesList.getSelectedValue().toString(): "");
	}

	protected void addValue() {
		// Id 0 with the trimmed typed text stands for a new value rather than a directory item.
		updateValue(0, valueField.getText().trim());
	}

	protected void updateValue(int id, String title){
		Request request = new Request();
        request.setModule(module);
        request.setAction("Update"+ action +"CustomValue");
        request.setAttribute("id", id);
        request.setAttribute("pid", paramId);
        request.setAttribute("title", title);
        request.setAttribute("customValue", customValue);

        // On success the values are reloaded and UpdateListValue is fired. Its old and new values
        // are both null, which Swing still delivers, so listeners get only the signal.
        if (ClientUtils.checkStatus(TransferManager.getDocument(request))){
            setData();
            firePropertyChange("UpdateListValue", null, null);
        }
	}

	protected void deleteValue() {
		// Asks for confirmation first. The delete request names the value only by customValue and
		// parameter id, with no directory id.
		if(JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), "Удалить значение?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
		{
			Request request = new Request();
			request.setModule(module);
			request.setAction("Delete"+ action +"CustomValue");
			request.setAttribute("customValue", customValue);
			request.setAttribute("pid", paramId);

			if (ClientUtils.checkStatus(TransferManager.getDocument(request))){
				setData();
				firePropertyChange("UpdateListValue", null, null);
			}
		}
	}

	protected int getSelectedId(){
		// -1 means no selection.
		int id = -1;
		BGUListItem li = valuesList.getSelectedValue();
		if ( li != null){
			id = li.getId();
		}
		return id;
	}
	
	public void setCustomValue(String customValue) {
		this.customValue = customValue;
	}
}
