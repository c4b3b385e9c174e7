/*
 * Shows, in a Swing panel, the address-type parameters defined for contracts and for objects,
 * together with a paged table of address records for whichever parameter is selected. When the
 * panel is built, both lists are filled from the server action "AddressCustomInit". Picking an
 * item in either list clears the other list, records in whoseParam which kind was chosen and loads
 * the table through the action "AddressCustomEditor". The fields whoseParam, selected, tableModel
 * and pagePanel are shared by the list listeners, the toolbar actions, the table mouse handler and
 * both server loaders. Editing a row opens an address editor dialog and then reloads the table.
 */
package ru.seltevo.bgbilling.client.directory.address;

import seltevo.billing.module.admin.TransferManager;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.bgbilling.client.common.BGControlPanelPages;
import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.common.model.BGUListItem;
import ru.seltevo.bgbilling.kernel.contract.param.client.ContractParamAddressEditorDialog;
import ru.seltevo.bgbilling.kernel.contract.param.client.ContractParamEditorData;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntityType;

public class DirectoryNewAddressEditorTab extends AbstractBGUPanel<ClientContext, BGUPanel> 
{	
	// переменная для хранения id выделенного параметра (либо договора, либо объекта)
	String selected;
	// если тип "contract", то редактировать будем параметр договора, иначе (тип "object") - параметр на уровне объекта
	String whoseParam = "contract";
	// popupMenu вызываемое правой кнопкой мыши по строке в таблице
	private JPopupMenu tablePopupMenu = null;
	// список параметров типа "адрес" в разрезе контракта
	private JList<BGUListItem> contractAddressParamList;
	// список параметров типа "адрес" в разрезе объекта
	private JList<BGUListItem> objectAddressParamList;
	// таблица с записями по адресным параметрам
	BGTableModel<String[][]> tableModel;
	// label с кол-ом записей
	JLabel recordCountLabel = new JLabel("Всего записей: 0");
	// панель для перелистывания страниц
	BGControlPanelPages pagePanel = new BGControlPanelPages();
   
    
    
    @Override
	protected void build() 
    {
    	super.build();
    	
    	// The parameter lists are reloaded from the server on every build, including each refresh.
    	// The id of the last shown parameter is passed back in through the selected field.
    	setDataToAddressCustom();
	}
    

	@Override
	protected void initActions()
	{
		// Refresh calls build() again, which re-requests both parameter lists; the table itself is
		// not reloaded here.
		new BGActionRefresh(e->{
		    build();
		});
		
		new BGActionEdit(e->{
			// The hidden cid, pid and objectId columns of the selected row are read below, so a
			// row must be selected first.
			if (tableModel.getSelectedRow() == null) {
				ClientUtils.showErrorMessageDialog("Выберите строку для редактирования!");
				return;
			}
			ContractParamEditorData data = new ContractParamEditorData();
			data.setClientContext(getContext());
			data.setContractId(Utils.parseInt(tableModel.getValueFromSelectedRow("cid")));
			data.setParameterId(Utils.parseInt(tableModel.getValueFromSelectedRow("pid")));
			// whoseParam picks the entity type. An object id is read and set only for object-level
			// parameters; a contract parameter needs just the contract and parameter ids.
			if (whoseParam.equals("contract")) data.setEntityType(EntityType.CONTRACT_PARAMETER);
			else if (whoseParam.equals("object")) {
				data.setObjectId(Utils.parseInt(tableModel.getValueFromSelectedRow("objectId")));
				data.setEntityType(EntityType.OBJECT_PARAMETER);
			}
			new ContractParamAddressEditorDialog("Редактор параметра типа \"Адрес\"", data).open();
			
			// Once open() returns, the table is reloaded for the same parameter and page, so the
			// edited row is shown with what the server now holds.
			showAddressCustom();
		});
	}
	
	
	@Override
	protected void jbInit() throws Exception 
	{
		this.setLayout(new BorderLayout());
		// The parameter lists go on the left side of the horizontal split and the address table on
		// the right.
		this.add(new BGSplitPaneNoBorder(JSplitPane.HORIZONTAL_SPLIT, getAddressParams(), getAddressCustomPanel(), 200L), BorderLayout.CENTER);
	}
	

	private JPanel getAddressParams()
	{	
		contractAddressParamList = new JList<>();
		contractAddressParamList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); // только один пункт можно выбрать
		contractAddressParamList.addListSelectionListener(
				new ListSelectionListener() 
				{
					@Override
					public void valueChanged(ListSelectionEvent e) 
					{
						// Reacting only once the value has settled means the table is reloaded
						// once per selection, however it was made. Clearing the selection does
						// not reload it.
						if(!e.getValueIsAdjusting() && !contractAddressParamList.isSelectionEmpty()) // флаг изменения выделения 
						{
							// Clearing the other list fires its listener too, but that list's
							// selection is then empty, so it neither reloads the table nor changes
							// whoseParam.
							objectAddressParamList.removeSelectionInterval(0, 100); // убираем выделение по объектам
							whoseParam = "contract";
							
							showAddressCustom();
						}
					}
				}
				);
		
		objectAddressParamList = new JList<>();
		objectAddressParamList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		objectAddressParamList.addListSelectionListener(
				new ListSelectionListener() 	
				{
					@Override
					public void valueChanged(ListSelectionEvent e) 
					{
						// The emptiness check also matters when the contract listener clears this
						// list: without it, whoseParam would be switched back to "object".
						if(!e.getValueIsAdjusting() && !objectAddressParamList.isSelectionEmpty()) 
						{
							// The contract list has just lost its selection, so showAddressCustom
							// reads the object list, as whoseParam now says.
							contractAddressParamList.removeSelectionInterval(0, contractAddressParamList.getModel().getSize()); // убираем выделение по договорам
							whoseParam = "object";
							
							showAddressCustom();
						}
					}
				}
				);
		
		JPanel addressParams = new JPanel(new GridBagLayout());
		addressParams.setBorder(new BGTitleBorder("Адресные параметры"));

		addressParams.add(new JLabel("Договоров:"),
				new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		addressParams.add(new JScrollPane(contractAddressParamList),
				new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
		
		addressParams.add(new JLabel("Объектов:"),
				new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		addressParams.add(new JScrollPane(objectAddressParamList),
				new GridBagConstraints(0, 3, 1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		
		return addressParams;
	}
	
	
	/**
	 * Создает панель "Адреса" и настраивает таблицу
	 * @return JPanel "Адреса"
	 */
	private JPanel getAddressCustomPanel()
	{
		tableModel = new BGTableModel<String[][]>("address")
		{
			@Override
			protected void initColumns()
			{
				// These three columns have zero width, so they are not visible. They carry the ids
				// that the edit action reads from the selected row by the keys "cid", "objectId"
				// and "pid".
				addColumn("", 0, 0, 0, "cid"); // id договора
				addColumn("", 0, 0, 0, "objectId"); // id объекта
				addColumn("", 0, 0, 0, "pid"); // id параметра
				// Each column is bound to a key such as "title". Row data is given as key/value
				// pairs, so the order of the pairs built in showAddressCustom need not match the
				// column order.
				addColumn("Договор (Объект)", 100, 150, 200, "title", true, HorizontalAlignmentTableCellRenderer.LEFT());
				addColumn("Адрес", 0, -1, -1, "address", true, HorizontalAlignmentTableCellRenderer.LEFT());
				addColumn("Комментарий", 0, -1, -1, "comment", true, HorizontalAlignmentTableCellRenderer.LEFT());
			}
		};
		BGUTable addressTable = new BGUTable(tableModel);
		addressTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		addressTable.addMouseListener(
				new MouseAdapter() 
				{
					@Override
					public void mouseClicked(MouseEvent event) 
					{
						// A double click runs the edit action. A right click opens the popup only
						// when the row under the pointer is the row that is already selected, so
						// the menu always refers to the highlighted row.
						if(event.getClickCount() == 2)
						{
							performAction("edit");
						}
						else if (getTablePopupMenu() != null && SwingUtilities.isRightMouseButton(event) && (addressTable.getSelectedRow() == addressTable.rowAtPoint(event.getPoint()))) 
						{
							getTablePopupMenu().show(addressTable, event.getX(), event.getY());
						}
					}
				}
		);
				
		// обновляет таблицу при переходе на другую страницу
		pagePanel.addPropertyChangeListener(new PropertyChangeListener() 
		{
			@Override
			public void propertyChange(PropertyChangeEvent evt) 
			{
				// Only page-panel property names starting with "to" trigger a reload; other
				// property changes of the page panel are ignored.
				if(evt.getPropertyName().startsWith("to"))
				{
					// The new page is read from pagePanel inside showAddressCustom through
					// request.setPage, so no page number needs to be passed here.
					showAddressCustom();
				}
			}
		});
		
		JPanel addressCustomTablePanel = new JPanel(new GridBagLayout());
		addressCustomTablePanel.add(new JScrollPane(addressTable),
				new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		
		JPanel topPanel = new JPanel(new GridBagLayout());
		topPanel.add(new JLabel("Новые адреса:")
				{{
					setFont(new Font(Font.DIALOG, Font.BOLD, 18));
				}}, 
				new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		topPanel.add(recordCountLabel,
				new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 20), 0, 0));
		topPanel.add(pagePanel,
				new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.EAST, new Insets(0, 0, 0, 0), 0, 0));		
		
		JPanel addressCustomPanel = new JPanel(new GridBagLayout());
		addressCustomPanel.add(topPanel,
				new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
		addressCustomPanel.add(addressCustomTablePanel,
				new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		return addressCustomPanel;
	}
	
	
    /**
     * Instantiates and returns popup menu for table 
     * @return popup menu with the "open contract" item
     */
    private JPopupMenu getTablePopupMenu() 
    {
        // The menu is built on the first call and the same instance is returned after that, so
        // only one action listener is ever attached.
        if (tablePopupMenu == null) 
        {
            tablePopupMenu = new JPopupMenu();
            tablePopupMenu.add(new JMenuItem("Открыть договор")
            {{
                addActionListener(new ActionListener() 
                {
                    public void actionPerformed(ActionEvent e) 
                    {
                    	// A row is an array of {key, value} pairs, so the contract id is found by
                    	// scanning for the "cid" key rather than by a column index.
                    	Object selectedRow = tableModel.getSelectedRow();
                    	
                    	if (selectedRow != null && selectedRow instanceof String[][])
                    	{
                    		for (String[] cellData : (String[][]) selectedRow)
                    		{
                    			if (cellData != null && cellData.length > 1 && "cid".equals(cellData[0]))
                    			{
                    				// A value that does not parse falls back to 0. For example,
                    				// {"cid", "42"} opens the contract editor tab for contract 42,
                    				// while {"cid", ""} opens nothing.
                    				int contractId = Utils.parseInt(cellData[1], 0);
                    				if (contractId > 0)
                    				{
                    					BGClientBase.getFrame().getTabbedPane().addContractEditorTab(contractId);
                    				}
                    			}
                    		}
                    	}
                    }
                });
            }});
        }
        return tablePopupMenu;
    }
    
	
	
	/****************** Запросы на сервер *********************/
	
	/**
	 * Получает данные по записям с параметрами типа "адрес" для заданного параметра контракта/объекта
	 * и на их основании строит таблицу (tableModel).
	 * На этом этапе данные с сервера загружаются с учетом настроек пагинации (request.setPage(pagePanel))
	 */
	private void showAddressCustom()
	{	
		// The list named by whoseParam is the one that was clicked last, so the table always
		// follows the most recent choice.
		BGUListItem item = null;
		if (whoseParam.equals("contract")) 
			item = contractAddressParamList.getSelectedValue();
		else if (whoseParam.equals("object"))
			item = objectAddressParamList.getSelectedValue();
		
		// When no parameter is selected yet, for example on a page change before any list click,
		// no request is sent and the table keeps its rows.
		if(item != null)
		{
			Request request = new Request();
			request.setModule(getContext().getModule());
			request.setAction("AddressCustomEditor");
			// Page settings are taken from pagePanel, so the server returns only the rows for the
			// current page.
			request.setPage(pagePanel);
			request.setAttribute("pid", item.getId());
			request.setAttribute("whoseParam", whoseParam); // "contract" или "object"
		    // This id is kept so that the next setDataToAddressCustom call can pass it to
		    // ClientUtils.buildList for both lists.
		    selected = item.getAttribute("id").toString();

		    // Отправляем запрос на сервер с id параметра,
		    // получаем XML с таблицей по записям с параметрами типа "адрес" для заданного параметра
		    Document doc = TransferManager.getDocument(request);
		    ClientUtils.checkStatus(doc);

		    // Парсинг таблицы
		    if (ClientUtils.checkStatus(doc))
		    {
		    	Element tableElement = XMLUtils.selectElement(doc, "/data/table");

		    	Iterable<Element> addressElementsList = XMLUtils.selectElements(tableElement, "//data/row");
		    	List<String[][]> list = new ArrayList<String[][]>();
		    
		    	// Перебираем все записи по параметрам типа "адрес" для заданного параметра контракта/объекта
		    	// и формируем для них строки, добавляя их в список list
		    	for (Element e : addressElementsList)
		    	{
		    		// Each row becomes six {key, value} pairs. Each key matches a column key in
		    		// tableModel, and "cid" is also the key the popup scans for.
		    		list.add(new String[][] { 
	    				new String[] { "address", e.getAttribute("address") }, 	// адрес
	    				new String[] { "cid", e.getAttribute("contractId")  },	// id контракта
			            new String[] { "pid", e.getAttribute("parameterId") },	// id параметра
			            new String[] { "comment", e.getAttribute("comment") }, 	// Комментарий
			            new String[] { "title", e.getAttribute("title") },     	// Договор (Объект)
			            new String[] { "objectId", e.getAttribute("objectId")  },// id объекта
			            });
		    	}

		    	// Построение таблицы
		    	tableModel.setData(list);
		    	// The page panel is updated from the same table element, so it stays in step with
		    	// the rows just loaded.
		    	pagePanel.setPageInfo(tableElement);
		    	// The count comes from the server's recordCount attribute, not from the number of
		    	// rows on this page. For example, it can show 250 while a single page holds fewer
		    	// rows.
		    	recordCountLabel.setText("Всего записей: " + tableElement.getAttribute("recordCount"));
		    }
		}
	}
	
	/** 
	 * Получает списки адресных параметров договоров и объектов
	 * и на их основании строит списки параметров в левой панели
	 */
	private void setDataToAddressCustom ()
	{		
		Request request = new Request();
		request.setModule(getContext().getModule());
	    // This request carries no parameter or page, so it asks only for the contract-level and
	    // object-level address parameter lists.
	    request.setAction("AddressCustomInit");
	    
	    Document doc = TransferManager.getDocument(request);

	    // If the status check fails, neither list is rebuilt and both keep their previous
	    // contents.
	    if (ClientUtils.checkStatus(doc)) 
	    {
	    	// Both lists receive the same selected id, because either list may hold the parameter
	    	// that was shown last.
	    	ClientUtils.buildList(contractAddressParamList, XMLUtils.selectElement(doc, "//params/contract_address"), selected);
	    	ClientUtils.buildList(objectAddressParamList, XMLUtils.selectElement(doc, "//params/object_address"), selected);
	    }
	}
}
