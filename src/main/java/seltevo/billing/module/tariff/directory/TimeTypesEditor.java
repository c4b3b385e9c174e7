/*
 * Swing panel that lists the tariff module's time types and edits one at a time. setData fills the
 * list from a TimeTypeList request; newItem or editItem sets the id field and calls startEdit,
 * which fills the title and period list and shows the editor. stopEdit sends TimeTypeUpdate and
 * reloads the list on success. A type's data is a '#'-joined string of TimeLimitPeriods entries,
 * split in loadData and rebuilt in stopEdit. The editor's card layout swaps between the period
 * list and one period's own editor.
 */
package seltevo.billing.module.tariff.directory;

import seltevo.billing.module.tariff.util.TimeLimitPeriods;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGDialogToolBar;
import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.common.model.BGUListItem;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGButtonPanelOkCancel;
import ru.seltevo.common.client.list.BGUList;

public class TimeTypesEditor extends BGPanel {
	/**
	 * Module name set on every request this panel sends: list, get, delete and update.
	 */
	private static final String module = "tariff";
	
	/**
	 * Shows the "list" card, or a period's "edit" card while editTimeLimitPeriods is active; the
	 * hide listener added there switches back.
	 */
	private CardLayout editorLayout = new CardLayout();
	private JPanel editor = new JPanel(editorLayout);
	private BGTextField titleTf = new BGTextField();
	
	private BGUList<BGUListItem> typeList = new BGUList<BGUListItem>();
	/**
	 * Working copy of the periods of the type being edited; toolbar adds and removes reach the
	 * server only when stopEdit serializes this model.
	 */
	private DefaultListModel<TimeLimitPeriods> periodListModel = new DefaultListModel<TimeLimitPeriods>();
	private JList<TimeLimitPeriods> periodList = new JList<TimeLimitPeriods>(periodListModel);
	
	public TimeTypesEditor() {
		try {
	         jbInit();
	      }
	      catch (Exception e) {
	         e.printStackTrace();
	      }
		
		// Kept hidden until startEdit, so at first only the type list is visible.
		editor.setVisible(false);
	}
	
	private void jbInit() {
		setLayout(new GridBagLayout());
		
		JScrollPane listScroll = new JScrollPane(typeList);
		// The type list gets all spare height (weighty 1.0), while the editor row below only
		// stretches horizontally.
		this.add(listScroll, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
				new Insets(5, 5, 5, 5), 0, 0));
		editor.setBorder(new BGTitleBorder(" Редактор "));
		add(editor, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
				new Insets(0, 0, 0, 0), 0, 0));
		JScrollPane limitsScroll = new JScrollPane(periodList);

		JPanel editorListPanel = new JPanel(new GridBagLayout());
		editorListPanel.add(limitsScroll, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, 
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		
		BGDialogToolBar toolBar = new BGDialogToolBar();
		toolBar.setDefaultButtons(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				toolBarAction(e);
			}
		});
		toolBar.setFloatable(false);
		toolBar.setOrientation(JToolBar.VERTICAL);
		// The same command names are matched in toolBarAction.
		toolBar.setToolBar(new String[] {"newItem", "deleteItem", "editItem"});
		editorListPanel.add(toolBar, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, 
				GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));

		JPanel titlePanel = new JPanel(new GridBagLayout());
		titlePanel.add(new JLabel("Название:"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, 
				GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		titlePanel.add(titleTf, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, 
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
		editorListPanel.add(titlePanel, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, 
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		
		BGButtonPanelOkCancel okCancel = new BGButtonPanelOkCancel();
		editorListPanel.add(okCancel, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, 
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
		
		
		// Only the "list" card is added here; each period's "edit" card is added later by
		// editTimeLimitPeriods.
		editor.add(editorListPanel, "list");
		okCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Any action command other than "ok" is treated as cancel and just hides the
				// editor.
				stopEdit(e.getActionCommand().equals("ok"));
			}
		});
		periodList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if(e.getClickCount() == 2) {
					editSelectedTl();
				}
			}
		});
		
		typeList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if(e.getClickCount() == 2) {
					editItem();
				}
			}
		});
	}

	/**
	 * Replaces the list with one item per //list/item element of the response, parsing id with
	 * Utils.parseInt and taking title as is.
	 */
	public void setData() {
		Request request = new Request();
		request.setModule(module);
		request.setAction("TimeTypeList");
		Document doc = getDocument(request);
		
		List<BGUListItem> items = new ArrayList<BGUListItem>();
		
		XMLUtils.selectElements(doc, "//list/item").forEach(element -> {
			items.add(
				new BGUListItem(Utils.parseInt(element.getAttribute("id")), element.getAttribute("title"))
			);
		});
		
		this.typeList.setData(items);
	}
	
	private void startEdit() {
		// The id is "new" only after newItem; fields are cleared and the same "new" id is later
		// sent by stopEdit.
		if (id.equals("new")) {
			this.titleTf.setText("");
			this.periodListModel.clear();
		} else {
			Request req = new Request();
			req.setModule(module);
			req.setAction("TimeTypeGet");
			req.setAttribute("id", this.id);
			Document doc = getDocument(req);
			// If the status check fails, title and periods keep their previous content, and the
			// editor is still shown below.
			if (ClientUtils.checkStatus(doc) == true) {
				Element type = XMLUtils.getElement(doc, "type");
				this.titleTf.setText(type.getAttribute("title"));
				loadData(type.getAttribute("data"));
			}
		}
		this.editor.setVisible(true);
	}
	
	private void loadData(String data) {
		this.periodListModel.clear();
		// StringTokenizer skips empty tokens, so "a#b" and "a##b" both give two periods, and an
		// empty string gives none.
		StringTokenizer st = new StringTokenizer(data, "#");
		while (st.hasMoreTokens()) {
			TimeLimitPeriods limit = new TimeLimitPeriods();
			limit.setData(st.nextToken());
			this.periodListModel.addElement(limit);
		}
	}
	
	public void deleteItem() {
		// The selected id is kept in a local, so the id of the type being edited stays as it was.
		String id = ClientUtils.getIdFromList(this.typeList);
		// A blank id means no row is selected.
		if (Utils.isBlankString(id))
			ClientUtils.showErrorMessageDialog("Выберите строку!");
		else {
			if( JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), 
					"Удалить тип времени?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION ) {
				Request request = new Request();
				request.setModule(module);
				request.setAction("TimeTypeDelete");
				request.setAttribute("id", id);
				
				// The list is reloaded only after the server reports success.
				if( ClientUtils.checkStatus(getDocument(request)) ) {
					setData();
				}
			}
		}
	}

	public void editItem() {
		// Stored in the field rather than a local because stopEdit sends this id on save.
		this.id = ClientUtils.getIdFromList(typeList);
		if (Utils.isBlankString(this.id))
			ClientUtils.showErrorMessageDialog("Выберите строку!");
		else
			startEdit();
	}

	public void newItem() {
		this.id = "new";
		startEdit();
	}
	
	private void stopEdit(boolean save) {
		if (save) {
			String title = this.titleTf.getText();
			// A blank title aborts the save and leaves the editor open with its edits.
			if (Utils.isBlankString(title)) {
				ClientUtils.showErrorMessageDialog("Введите название");
				return;
			}
			
			StringBuilder data = new StringBuilder(200);
			int size = this.periodListModel.getSize();
			for(int i = 0; i < size; i++) {
				TimeLimitPeriods limits = this.periodListModel.get(i);
				// The separator goes only between entries: three periods give "p1#p2#p3", none
				// gives an empty string.
				if (data.length() != 0) {
					data.append("#");
				}
				data.append(limits.getData());
			}
			
			Request req = new Request();
			req.setModule(module);
			req.setAction("TimeTypeUpdate");
			req.setAttribute("id", this.id);
			req.setAttribute("title", title);
			req.setAttribute("data", data.toString());
			// On failure the editor stays visible so the edits are not lost.
			if (ClientUtils.checkStatus(getDocument(req))) {
				this.editor.setVisible(false);
				setData();
			}
		} else
			this.editor.setVisible(false);
	}
	
	private void toolBarAction(ActionEvent e) {
		String command = e.getActionCommand();
		if (command != null) {
			if (command.equals("newItem")) {
				TimeLimitPeriods period = new TimeLimitPeriods();
				// The period is added to the model before its editor opens, so it appears in the
				// list right away.
				this.periodListModel.addElement(period);
				editTimeLimitPeriods(period);
			} else {
				if (command.equals("editItem")) {
					editSelectedTl();
				} else {
					if (command.equals("deleteItem")) {
						// With no selection the index is -1 and nothing is removed.
						int pos = periodList.getSelectedIndex();
						if (pos >= 0) {
							this.periodListModel.remove(pos);
						}
					}
				}
			}
		}
	}
	
	private void editSelectedTl() {
		TimeLimitPeriods period = periodList.getSelectedValue();
		if (period != null) {
			editTimeLimitPeriods(period);
		}
	}
	
	private void editTimeLimitPeriods(TimeLimitPeriods period) {
		period.startEdit();								
		// Adding under the existing "edit" name makes this period the card that "edit" shows.
		editor.add(period, "edit");
		editorLayout.show(editor, "edit");
		// return to the list card once the period editor hides itself
		period.addComponentListener(new ComponentAdapter() {
			public void componentHidden(ComponentEvent e) {
				editorLayout.show(editor, "list");
			}
		});
	}
}
