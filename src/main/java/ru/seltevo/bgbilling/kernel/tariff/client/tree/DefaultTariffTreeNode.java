package ru.seltevo.bgbilling.kernel.tariff.client.tree;

import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.tariff.directory.DirectoriesManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.directory.tariff.common.Directory;
import ru.seltevo.bgbilling.kernel.tariff.client.ModuleTariffConfig;
import ru.seltevo.bgbilling.kernel.tariff.client.TariffNodeMenuItem;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVar;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;

/**
 * Абстрактный класс для узла дерева тарифа
 */

public abstract class DefaultTariffTreeNode implements TariffTreeNode
{

	private int check = -1; // признак проверки узла

	private static Icon okIcon = ClientUtils.getIcon("ok"); // иконка для кнопки ОК
	private static Icon cancelIcon = ClientUtils.getIcon("cancel");

	private boolean editable = false; // узел можно редактировать?
	private int id = 0; // ID узла в базе
	private int mtree_id = 0; // ID дерева тарифа, которому принадлежит узел
	private String type; // тип узла (код)
	protected ModuleTariffConfig mtc; // конфигурация дерева тарифа (ttc)
	protected TariffTree tree; // ссылка на дерево тарифа
	protected TariffVar tariffVar;

	protected List<TariffVar> vars = new ArrayList<TariffVar>();

	// список переменных, доступных в тарифе

	private TariffTreeNode parent; // родитель узла
	private DefaultMutableTreeNode viewableNode; // визуальное представление узла
	private DirectoriesManager dirManager; // ссылка на менеджер статических справочников
	private String data = ""; // данные узла
	private List<TariffTreeNode> childs = new ArrayList<TariffTreeNode>(); // дочерние узлы
	private JMenuItem delMenuItem; // пункт меню для удаления узла
	private JMenu addSubmenu; // подменю для создания дочерних узлов
	private JMenuItem editorMenuItem; // пункт меню "редактировать узел"
	private JMenuItem moveUpMenuItem; // пункт меню "подвинуть вверх"
	private JMenuItem moveDownMenuItem; // пункт меню  "подвинуть вниз"
	private JMenuItem moveOnPosMenuItem; // пункт меню  "переместить узел на позицию"
	private JMenuItem cutMenuItem; // пункт меню "вырезать"
	private JMenuItem copyMenuItem; // пункт меню "скопировать"
	private JMenuItem pasteMenuItem; // пункт меню "вставить"
	private JMenuItem fixMenuItem; // пункт меню "исправить порядок узлов"
	private JPanel nodeEditor;
	private JPanel utilsPanel;
	protected JPopupMenu rcMenu; // меню, связанное с элементом

	private boolean _wasLoad = false; // childs loaded?
	private boolean _wasFind = false;

	private Map<Integer, List<Element>> nodesForLoad;
	private List<Element> childsForLoad;

	/**
	 * Инициализация узла.
	 * @param id - ID узла в базе
	 * @param mtree - ID дерева тарифа
	 * @param type - тип узлы
	 * @param tree - ссылка на дерево тарифа
	 * @param config - конфигурация дерева тарифа
	 * @param parent - родитель узла
	 * @param childsArray - узлы для скоростной загрузки дочерних
	 */

	public void init(int id, int mtree, String type, TariffTree tree, ModuleTariffConfig config, TariffTreeNode parent,
			Map<Integer, List<Element>> childsArray)
	{
		this.id = id;
		this.mtree_id = mtree;
		this.type = type;
		this.tree = tree;
		this.mtc = config;
		this.parent = parent;
		this.nodesForLoad = childsArray;

		this.viewableNode = new DefaultMutableTreeNode(this);

		// Each node takes its own child elements out of the shared map, keyed by its id. That way
		// every element is consumed by exactly one node.
		if (nodesForLoad != null)
			childsForLoad = nodesForLoad.remove(id);

		// An empty placeholder child makes the tree show an expand handle before the real children
		// are loaded. loadChilds removes it.
		if (this.childsForLoad != null)
			this.viewableNode.add(new DefaultMutableTreeNode(""));

		// The utilities panel is built once per init.
		this.utilsPanel = this.getUtilsPanel();
	}

	/**
	 * Инициализация панели редактирования узлов
	 */

	private void initNodeEditor()
	{
		nodeEditor = new JPanel();

		JPanel childEdit = this.getEditorPanel();
		nodeEditor.add(childEdit);

		JButton okBut = new JButton();
		okBut.setMargin(new Insets(2, 2, 2, 2));
		okBut.setIcon(okIcon);
		okBut.setToolTipText("Сохранить");
		// OK saves the data and stops editing. Cancel only stops editing.
		okBut.addActionListener(e -> this.editOk());

		JButton cancelBut = new JButton();
		cancelBut.setIcon(cancelIcon);
		cancelBut.setMargin(new Insets(2, 2, 2, 2));
		cancelBut.setToolTipText("Отменить");
		cancelBut.addActionListener(e -> this.tree.getViewableTree().stopEditing());

		nodeEditor.add(okBut);
		nodeEditor.add(cancelBut);
	}

	//
	// Методы, реализующие интерфейс TariffTreeNode, в основном - переопределяемые
	//
	/**
	 * Возвращает ссылку на панель утилит дерева тарифа
	 */

	@Override
	public Component getUtils()
	{
		return utilsPanel;
	}

	/**
	 * Возвращает ссылку на панель редактора узла
	 */

	@Override
	public Component getEditor()
	{
		// Data is reloaded each time, before the editor panel is handed out.
		this.loadData();
		return nodeEditor;
	}

	/**
	 * Возвращает тип узла
	 */

	@Override
	public String getType()
	{
		return this.type;
	}

	/**
	 * Возвращает ID дерева тарифа
	 */

	@Override
	public int getMTreeId()
	{
		return this.mtree_id;
	}

	/**
	 * Вернуть конфигурацию дерева тарифа
	 */
	@Override
	public ModuleTariffConfig getModuleTreeConfig()
	{
		return this.mtc;
	}

	/**
	 * Возвращает ID узла
	 */

	@Override
	public int getId()
	{
		return this.id;
	}

	/**
	 * Отметить, найден ли в этом узле искомый текст
	 */
	@Override
	public void setFind(boolean value)
	{
		this._wasFind = value;
	}

	/**
	 * Возвращает true, если участвует в поиске
	 */

	@Override
	public boolean wasFind()
	{
		return _wasFind;
	}

	/**
	 * Возвращает отображаемый в в дереве вид узла
	 */

	@Override
	public MutableTreeNode getViewableTreeNode()
	{
		return viewableNode;
	}

	/**
	 * Возвращает родительский узел
	 */

	@Override
	public TariffTreeNode getParent()
	{
		return this.parent;
	}

	/**
	 * Возвращает дочерние узлы
	 */

	@Override
	public List<TariffTreeNode> getChilds()
	{
		return childs;
	}

	/**
	 * Поместить в узел данные
	 */

	@Override
	public void setData(String data)
	{
		this.data = data;
	}

	protected String getData()
	{
		return this.data;
	}

	/**
	 * Возвращает true, если узел редактируемый
	 */

	@Override
	public boolean getEditable()
	{
		return editable;
	}

	/**
	 * Включает/выключает возможность редактировать узел
	 */

	@Override
	public void setEditable(boolean value)
	{
		this.editable = value;
	}

	/**
	 * Использовать один менеджер для всех статических справочников
	 */

	@Override
	public void setDirManager(DirectoriesManager value)
	{
		this.dirManager = value;
	}

	protected DirectoriesManager getDirManager()
	{
		return this.dirManager;
	}

	//
	// Тут идут реализации конкретных методов, в том числе - отрисовка узла в окне редактирования
	//
	/**
	 * Возвращает панель для редактирования текущего узла
	 */

	protected abstract JPanel getEditorPanel();

	/**
	 * Возвращает панель утилит для дерева. По умолчанию - пустая панель
	 */

	protected JPanel getUtilsPanel()
	{
		return (new JPanel());
	}

	/**
	 * Произвести начальную загрузку данных узла
	 */

	protected void loadData()
	{
	}

	/**
	 * Обработка данных, которые были введены в данные узла в редакторе. По умолчанию не делает ничего
	 */

	protected void serializeData()
	{
	}

	/**
	 * Вывести в XML-представление данных текущего узла
	 */

	@Override
	public void serializeToXML(Element el)
	{
	}

	/**
	 * Произвести начальную загрузку XML-отображения для узла (и возможно дочерних узлов)
	 */

	@Override
	public void loadFromXML(Element el)
	{
	}

	/**
	 * Вывести в XML-дерево данные текущего узла. Использовать, если данные представляются в виде Hash (строка вида ключ&значение%ключ&значение)
	 */

	protected void serializeHashToXML(Element el)
	{
		for (Map.Entry<String, String> me : getDataInHash().entrySet())
			el.setAttribute(me.getKey(), me.getValue());
	}

	/**
	 * Обрабатывает XML-дерево, представляющее данные в виде Hash, и заносит данные в поле data
	 */

	protected void loadHashFromXML(Element el)
	{
		Map<String, String> data = new HashMap<String, String>();
		NamedNodeMap nnm = el.getAttributes();
		int size = nnm.getLength();

		for (int i = 0; i < size; i++)
		{
			Node node = nnm.item(i);
			// Every attribute of the element becomes a key. The result is saved to the server
			// immediately.
			data.put(node.getNodeName(), node.getNodeValue());
		}

		this.setDataInHash(data);
		this.saveData();
	}

	/**
	 * Вывести в XML-дерево данные всех дочерних узлов - и так рекурсивно
	 */

	@Override
	public void serializeChildsToXML(Element el)
	{
		// Children are loaded first, so nodes that were never expanded are still written out.
		this.loadChilds();

		TariffTreeNode node = null;
		Element nodeEl = null;
		int size = childs.size();

		for (int i = 0; i < size; i++)
		{
			node = childs.get(i);
			// The element name is the node type. loadChildsFromXML reads it back the same way.
			nodeEl = el.getOwnerDocument().createElement(node.getType());
			node.serializeToXML(nodeEl);
			el.appendChild(nodeEl);
		}
	}

	/**
	 * Преобразовать XML-отображение узла и его дочерних узлов в само дерево узлов
	 */
	@Override
	public void loadChildsFromXML(Element el)
	{
		Node node = null;
		Element childEl = null;
		String type = null;
		int childId = 0;
		TariffTreeNode childNode = null;

		NodeList childsNodes = el.getChildNodes();
		int size = childsNodes.getLength();

		for (int i = 0; i < size; i++)
		{
			node = childsNodes.item(i);
			// Only element nodes become children. Text and whitespace between elements are
			// skipped.
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				childEl = (Element) node;
				type = childEl.getNodeName();
				// Every child is created on the server before its XML is applied. It starts with
				// empty data, which loadFromXML then fills.
				childId = this.tree.createNode(mtree_id, type, this.getId());
				childNode = this.createChild(childId, type, "", true);
				childNode.loadFromXML(childEl);
				this.addChild(childNode);
			}
		}
	}

	/**
	 * Клонировать узел вместе с дочерними в узел newParent.
	 * Возвращает клонированный узел, либо null, если такое невозможно
	 */
	@Override
	public TariffTreeNode clone(TariffTreeNode newParent)
	{
		TariffTreeNode result = null;

		// The server creates the copy first. A non-positive id means creation failed, and null is
		// returned with nothing added.
		int cloneID = this.tree.createNode(mtree_id, type, newParent.getId());

		if (cloneID > 0)
		{
			result = createChild(cloneID, type, data, true);

			// Children are cloned into the copy before it is attached to newParent, so the whole
			// subtree is built first.
			for (TariffTreeNode child : childs)
				child.clone(result);

			// The copy's data is sent to the server explicitly, because createNode does not take
			// the data.
			this.tree.updateNode(cloneID, this.data);
			newParent.addChild(result);
		}

		if (result != null)
			this.markNeedFlush(result);

		return result;
	}

	//--------------- Утилиты и прочая мелочёвка
	/**
	 * Получить имя единицы измерения
	 */

	protected String getUnitName(int type)
	{
		// Unit codes 0 to 6. Any other code gives an empty string.
		String result = "";

		switch (type)
		{
			case 0:
				result = "байт";
				break;
			case 1:
				result = "KB";
				break;
			case 2:
				result = "MB";
				break;
			case 3:
				result = "GB";
				break;
			case 4:
				result = "секунд";
				break;
			case 5:
				result = "минут";
				break;
			case 6:
				result = "часов";
				break;
		}

		return result;
	}

	/**
	 * Сравнить узлы
	 */

	@Override
	public int compareTo(Object o)
	{
		return (0);
	}

	//
	// Методы для работы со внутренним представлением данных в виде Hash
	//
	/**
	 * Распаковка строки data в Hash
	 */
	protected Map<String, String> getDataInHash()
	{
		Map<String, String> result = new HashMap<String, String>();
		// Data has the form "key&value%key&value". Example: "a&1%b&2" gives {a=1, b=2}.
		// StringTokenizer skips empty tokens, so "%%" between pairs is harmless.
		StringTokenizer pairsSt = new StringTokenizer(this.data, "%");

		while (pairsSt.hasMoreTokens())
		{
			String pair = pairsSt.nextToken();
			StringTokenizer key_value = new StringTokenizer(pair, "&");

			// A pair without exactly two parts is dropped. "a", "a&" and "a&b&c" are all ignored,
			// so keys or values that contain % or & do not survive a round trip.
			if (key_value.countTokens() != 2)
			{
				continue;
			}

			String key = key_value.nextToken();
			String value = key_value.nextToken();
			result.put(key, value);
		}

		return result;
	}

	/**
	 * Упаковка содержимого Hash в строку data
	 */
	protected void setDataInHash(Map<String, ?> data)
	{
		StringBuilder sb = new StringBuilder();

		// Pairs are written in the map's iteration order, which for a HashMap is not the insertion
		// order.
		for (String key : data.keySet())
		{
			if (sb.length() != 0)
			{
				sb.append("%");
			}

			sb.append(key);
			sb.append("&");
			// A null value is appended as the text "null".
			sb.append(data.get(key));
		}

		this.data = sb.toString();
	}

	/**
	 * Отослать данные текущего узла на сохранение в базу
	 */

	protected void saveData()
	{
		this.tree.updateNode(id, data);
		this.tree.updateTree();
		this.markNeedFlush(this);
	}

	//
	// Методы для работы с меню тарифа
	//
	/**
	 * Инициализация контекстного меню
	 */

	protected void initRightClickMenu()
	{

		rcMenu = new JPopupMenu();

		addSubmenu = createAddSubmenu();

		if (addSubmenu != null)
		{
			tree.getViewableTree().expandPath(tree.getViewableTree().getSelectionPath());
			rcMenu.add(addSubmenu);
		}

		// Always created, because updateCutCopyPasteItems touches copy, cut and paste on every
		// menu request, and paste is added even when the node is not editable.
		this.createDelCopyCutPasteMenuItems();

		if (editable)
		{
			if (addSubmenu != null)
			{
				rcMenu.addSeparator();
			}

			this.createEditMenuItem();
			rcMenu.add(editorMenuItem);
			rcMenu.addSeparator();

			this.createMoveUpMenuItem();
			rcMenu.add(moveUpMenuItem);
			this.createMoveDownMenuItem();
			rcMenu.add(moveDownMenuItem);
			this.createMoveOnPosMenuItem();
			rcMenu.add(moveOnPosMenuItem);
			rcMenu.addSeparator();
			rcMenu.add(delMenuItem);
			rcMenu.addSeparator();
			rcMenu.add(cutMenuItem);
			rcMenu.add(copyMenuItem);
			rcMenu.add(pasteMenuItem);
		}

		if (editable || addSubmenu != null)
		{
			rcMenu.addSeparator();
		}

		// если из тарифа ничего не удаляется и не редактируется, то вставка всё же возможна
		if (!editable)
		{
			rcMenu.add(pasteMenuItem);
			rcMenu.addSeparator();
		}

		this.createFixMenuItem();
		rcMenu.add(fixMenuItem);

		this.createAdditionalMenus();
	}

	/**
	 * Инициализация действия для пункта меню "переместить вверх"
	 */

	private void createMoveUpMenuItem()
	{
		moveUpMenuItem = new JMenuItem("Двинуть вверх");

		moveUpMenuItem.addActionListener(e -> moveUpAction());
	}

	/**
	 * Инициализация действия для пункта меню "переместить вниз"
	 */

	private void createMoveDownMenuItem()
	{
		moveDownMenuItem = new JMenuItem("Двинуть вниз");
		moveDownMenuItem.addActionListener(e -> moveDownAction());
	}

	/**
	 * Инициализация действия для пункта меню "переместить на позицию"
	 */

	private void createMoveOnPosMenuItem()
	{
		moveOnPosMenuItem = new JMenuItem("Двинуть на позицию");
		moveOnPosMenuItem.addActionListener(e -> moveOnPosAction());
	}

	/**
	 * Инициализация действия для пункта меню "редактировать"
	 */

	private void createEditMenuItem()
	{
		editorMenuItem = new JMenuItem("Редактировать");
		editorMenuItem.addActionListener(e -> editAction());
	}

	/**
	 * Инициализация действий для пунктов меню "удалить", "скопировать", "вырезать", "вставить"
	 */

	private void createDelCopyCutPasteMenuItems()
	{
		delMenuItem = new JMenuItem("Удалить");
		delMenuItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), "Удалить узел?", "Удаление",
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
					DefaultTariffTreeNode.this.deleteAction();
			}
		});

		cutMenuItem = new JMenuItem("Вырезать");
		cutMenuItem.addActionListener(e -> cutAction());

		copyMenuItem = new JMenuItem("Копировать");
		copyMenuItem.addActionListener(e -> copyAction());

		pasteMenuItem = new JMenuItem("Вставить");
		pasteMenuItem.addActionListener(e -> pasteAction());
	}

	/**
	 * Инициализация меню добавления. Если нет разрешённых дочерних узлов, то возвращается null
	 */

	private JMenu createAddSubmenu()
	{
		addSubmenu = new JMenu("Добавить");
		// The local "type" is declared only after this line. So this reads the node's own type
		// field.
		Map<String, String> avaliableChilds = mtc.getType_TitleChilds(type);

		String type;
		String title;
		JMenuItem item;

		Iterator<Map.Entry<String, String>> iter = avaliableChilds.entrySet().iterator();
		if (!iter.hasNext())
		{
			// No allowed child types means no "add" submenu at all. Callers check for null.
			addSubmenu = null;
		}
		else
		{
			while (iter.hasNext())
			{
				Map.Entry<String, String> me = iter.next();

				type = me.getKey();
				title = me.getValue();
				item = new JMenuItem(title);
				addSubmenu.add(item);
				// The child type travels in the action command. addChildAction reads it back from
				// the event.
				item.setActionCommand(type); // тип добавляемого узла хранится в команде для действия с этим пунктом
				item.addActionListener(e -> addChildAction(e));
			}
		}

		return addSubmenu;

	}

	/**
	 * Иницализация меню "исправить порядок узлов"
	 */

	private void createFixMenuItem()
	{
		fixMenuItem = new JMenuItem("Исправить ошибки");
		fixMenuItem.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				DefaultTariffTreeNode.this.fixNode();
				JOptionPane.showMessageDialog(JOptionPane.getRootFrame(),
						"<html><table width=250>Порядок дочерних узлов исправлен. Обновите узел, убедитесь что узлы расположены в правильном порядке, иначе упорядочьте их вручную.",
						"Уведомление", JOptionPane.INFORMATION_MESSAGE);
			}
		});
	}

	/**
	 * Добавление дополнительных пунктов в меню узла
	 */

	private void createAdditionalMenus()
	{
		TariffNodeMenuItem[] items = mtc.getMenuItems(type);

		if (items != null)
		{
			rcMenu.addSeparator();

			for (int i = 0; i < items.length; i++)
			{
				TariffNodeMenuItem item = items[i];
				JMenuItem menuItem = new JMenuItem(item.getTitle());
				menuItem.addActionListener(new ActionListener()
				{

					@Override
					public void actionPerformed(ActionEvent e)
					{
						item.init(DefaultTariffTreeNode.this);
						JDialog dialog = item.getDialog();
						dialog.setVisible(true);
						DefaultTariffTreeNode.this.tree.updateTree();
					}

				});

				rcMenu.add(menuItem);
			}
		}
	}

	/**
	 * Обновление доступности в меню пунктов "вырезать", "копировать", "вставить"
	 */

	private void updateCutCopyPasteItems()
	{
		boolean copy_cut = (parent != null) && (this.editable);
		copyMenuItem.setEnabled(copy_cut);
		cutMenuItem.setEnabled(copy_cut);
		pasteMenuItem.setEnabled(tree.canPaste(mtree_id, this));
	}

	/**
	 * Возвратить контекстное меню узла
	 */

	@Override
	public JPopupMenu getRightClickMenu()
	{
		// The menu is built once. Later changes to editable do not rebuild it; only the enabled
		// state below is refreshed.
		if (rcMenu == null)
		{
			this.initRightClickMenu();
		}

		this.updateCutCopyPasteItems();

		// check is -1 before checkNode runs, 0 when the check failed and 1 when it passed. "Fix"
		// is offered only after a failed check.
		fixMenuItem.setEnabled(this.check == 0 ? true : false);

		return this.rcMenu;
	}

	/**
	 * Загрузка дочерних узлов
	 */

	@Override
	public void loadChilds()
	{
		if (!this._wasLoad)
		{
			// The flag is set first, so repeated or reentrant calls build the children only once.
			this._wasLoad = true;
			List<TariffTreeNode> childsToAdd = new ArrayList<TariffTreeNode>();

			if (this.childsForLoad != null)
			{
				int size = childsForLoad.size();
				Element el = null;
				String type = null;
				String data = null;
				int id = 0;
				boolean editable = false;
				TariffTreeNode newChild = null;

				for (int i = 0; i < size; i++)
				{
					el = childsForLoad.get(i);
					id = Integer.parseInt(el.getAttribute("id"));
					type = el.getAttribute("type");
					data = el.getAttribute("data");
					// Only the exact string "true" makes a child editable. A missing or other
					// value gives false.
					editable = el.getAttribute("editable").equals("true");
					// createChild hands nodesForLoad to each child. So the children must be
					// created before the map reference is cleared below.
					newChild = this.createChild(id, type, data, editable);
					if (newChild != null)
						childsToAdd.add(newChild);
				}
			}

			TariffTreeNode ttn = null;
			int size = childsToAdd.size();

			if (size > 0)
			{
				// Collections.sort is stable. With the compareTo below returning 0, the order from
				// the loaded list is kept.
				if (mtc.childsSortNeed(type))
					Collections.sort(childsToAdd);

				for (int i = 0; i < size; i++)
				{
					ttn = childsToAdd.get(i);
					addChild(ttn);
				}
			}

			nodesForLoad = null;
			childsForLoad = null;

			if (size > 0)
			{
				// The placeholder is index 0 and is removed only when at least one real child was
				// added.
				this.viewableNode.remove(0); // удалить заглушку
			}
		}
	}

	/**
	 * Рекурсивная подгрузка всех узлов
	 */

	@Override
	public void loadAllDescendant()
	{
		this.loadAllDescendant(this);
	}

	private void loadAllDescendant(TariffTreeNode context)
	{
		context.loadChilds();
		List<TariffTreeNode> childs = context.getChilds();

		for (TariffTreeNode node : childs)
			loadAllDescendant(node);
	}

	//
	// Методы для контекстного меню
	//
	/**
	 * Скопировать узел
	 */

	private void copyAction()
	{
		tree.copyNode(mtree_id, this);
	}

	/**
	 * Вырезать узел
	 */

	private void cutAction()
	{
		tree.cutNode(mtree_id, this);
	}

	/**
	 * Вставить скопированный узел
	 */

	private void pasteAction()
	{
		tree.pasteNode(mtree_id, this);
	}

	/**
	 * Удалить узел.
	 */

	@Override
	public void deleteAction()
	{
		tree.deleteNode(this.id);
		parent.getChilds().remove(this);
		viewableNode.removeFromParent();
		// This node is already detached, so the marking starts from the parent.
		this.markNeedFlush(this.parent); // пометить на сброс, если в списке представления - дочерний узел от FlushableRootTariffTreeNode
		tree.updateTree();

	}

	/**
	 * Добавить дочерний узел.
	 */

	private void addChildAction(ActionEvent e)
	{
		String addType = e.getActionCommand();

		// оповещаем сервер о создании
		int id = tree.createNode(mtree_id, addType, this.getId());
		TariffTreeNode child = this.createChild(id, addType, "", true);

		this.addChild(child);

		this.markNeedFlush(this); // пометить на сброс, если в списке представления - дочерний узел от FlushableRootTariffTreeNode
		tree.updateTree();
	}

	/**
	 * Редактировать узел
	 */

	protected void editAction()
	{
		if (nodeEditor == null)
			this.initNodeEditor();

		this.loadData();

		tree.getViewableTree().startEditingAtPath(tree.getViewableTree().getSelectionPath());
	}

	/**
	 * Поднять узел на предыдущую позицию.
	 */

	private void moveUpAction()
	{
		List<TariffTreeNode> brothers = parent.getChilds();
		int thisPos = this.getNodePos(this);

		// A node already at the top stays put. It is still marked for flushing.
		if (thisPos > 0)
			this.exchangeByNode(brothers.get(thisPos - 1)); // узел выше в том же родителе

		this.markNeedFlush(this);
	}

	/**
	 * Опустить узел на следующую позицию
	 */

	private void moveDownAction()
	{
		List<TariffTreeNode> brothers = parent.getChilds();
		int size = brothers.size();
		int thisPos = this.getNodePos(this);

		// A node that is last, or not found (-1), is not moved.
		if (thisPos >= 0 && thisPos < size - 1)
			this.exchangeByNode(brothers.get(thisPos + 1));

		this.markNeedFlush(this);
	}

	/**
	 * Переместить узел на позицию
	 */
	private void moveOnPosAction()
	{
		String newPos = null;
		List<TariffTreeNode> brothers = parent.getChilds();
		int size = brothers.size();

		if ((newPos = JOptionPane.showInputDialog(JOptionPane.getRootFrame(),
				"Укажите новую позицию узла", "Перемещение узла", JOptionPane.WARNING_MESSAGE)) != null)
		{
			// Positions are 1-based. Text that does not parse becomes 0 and is rejected below.
			int pos = Utils.parseInt(newPos, 0);

			if ((pos <= 0) || (pos > size))
			{
				ClientUtils.showErrorMessageDialog("Указанная позиция недопустима!");
				return;
			}

			int currentPos = getNodePos(this);
			// Moves one step at a time. Example: five children, this at index 0, input 4; needPos
			// is 3, so there are three moves down, each a separate swap on the server.
			int needPos = pos - 1;
			if (needPos > currentPos)
			{
				for (int i = 0; i < needPos - currentPos; i++)
					this.moveDownAction();
			}
			else
			{
				for (int i = 0; i < currentPos - needPos; i++)
					this.moveUpAction();
			}
		}
	}

	//
	// Вспомогательные методы, не видимые извне дерева
	//
	/**
	 * Создаёт нового ребёнка для обработки событий над узлом
	 */

	private TariffTreeNode createChild(int id, String type, String data, boolean editable)
	{
		TariffTreeNode result = null;
		TariffTreeNode newChild = null;

		newChild = mtc.createNodeByType(type); // создаём новый дочерний узел
		if (newChild != null)
		{
			int mtree = mtree_id;
			newChild.setDirManager(dirManager); // передаём менеджер статических справочников
			newChild.init(id, mtree, type, tree, mtc, this, nodesForLoad);
			newChild.setEditable(editable);
			newChild.setData(data); // занести строку данных

			result = newChild;
		}

		return result;
	}

	/**
	 * Добавить нового ребёнка к текущему узлу
	 */

	@Override
	public void addChild(TariffTreeNode newChild)
	{
		childs.add(newChild);
		viewableNode.add(newChild.getViewableTreeNode());
	}

	/**
	 * Удалить ребёнка
	 */

	@Override
	public void removeChild(TariffTreeNode newChild)
	{
		childs.remove(newChild);
		viewableNode.remove(newChild.getViewableTreeNode());
	}

	/**
	 * Пометить узел на сброс
	 */
	private void markNeedFlush(TariffTreeNode node)
	{
		// This walks up to the root and marks every flushable node on the way, including the
		// starting node itself.
		if (node instanceof FlushableRootTariffTreeNode)
			((FlushableRootTariffTreeNode) node).markNeedFlush();

		node = node.getParent();
		if (node != null)
			this.markNeedFlush(node);
	}

	/**
	 * Возвращает позицию узла node в wired-представлении его родителя
	 */

	private int getNodePos(TariffTreeNode node)
	{
		int pos = -1;
		// Positions are looked up among this node's siblings by identity. Any node that is not a
		// sibling gives -1.
		List<TariffTreeNode> brothers = parent.getChilds();

		int size = brothers.size();

		for (int i = 0; i < size; i++)
		{
			if (brothers.get(i) == node)
			{
				pos = i;
				break;
			}
		}

		return pos;
	}

	/**
	 * Поместить данный узел на позицию узла node, а тот - на позицию данного узла
	 */

	private void exchangeByNode(TariffTreeNode node)
	{
		int code1 = this.id;
		int code2 = node.getId();

		// The server decides whether the swap is allowed. If it refuses, neither the view nor the
		// children list changes.
		boolean possibility = tree.checkForSwap(code1, code2);
		if (!possibility)
			return;

		DefaultMutableTreeNode viewParent = (DefaultMutableTreeNode) parent.getViewableTreeNode();
		int thisPos = this.getNodePos(this);
		int opponentPos = this.getNodePos(node); // позиция узла в списке детей родителя

		// изменить порядок узлов в визуальном представлении невозможно, можно только удалить и тут же вставить в нужную позицию
		if (opponentPos > thisPos)
		{ // перемещение данного узла
			// Swing has no reorder call, so the node is removed and reinserted. When the opponent
			// is below, removing this node shifts it up by one, so inserting at opponentPos puts
			// this node just after it. Example: this at 1, opponent at 2; after the removal the
			// opponent is at 1, and inserting at 2 places this after it.
			viewParent.remove(thisPos);
			viewParent.insert(this.getViewableTreeNode(), opponentPos); // т.к. при удалении считается - индекс по первому удалённому уменьшается
		}
		else
		{ // перемещение оппонента
			// The opponent is above, so it is taken out and reinserted at thisPos. Removing the
			// opponent shifts this node up one, so the opponent lands right after it.
			viewParent.remove(opponentPos);
			viewParent.insert(node.getViewableTreeNode(), thisPos);
		}

		List<TariffTreeNode> brothers = this.parent.getChilds();

		// The list is swapped only after the view, using the positions read before the view was
		// changed.
		brothers.set(thisPos, node);
		brothers.set(opponentPos, this);

		tree.changePos(code1, code2);

		tree.updateTree();
		this.markNeedFlush(this);
	}

	/**
	 * Изменить родителя текущего узла
	 */

	@Override
	public void changeParent(TariffTreeNode parent)
	{
		TariffTreeNode oldParent = this.parent;
		this.parent = parent;
		// This removes the node from the old parent's list and view. Adding the view node to the
		// new parent also detaches it from its previous view parent.
		oldParent.removeChild(this);
		parent.addChild(this);

		this.markNeedFlush(parent);
	}

	/**
	 * Заполнить справочный combo box данными
	 */

	protected void buildDirectoryCombo(Directory dir, JComboBox<IdTitle> combo)
	{
		// The first item has id -1, the same value getIdFromDirectoryCombo returns when nothing is
		// selected.
		combo.addItem(new IdTitle(-1, "Не выбрано"));

		if (dir != null)
		{
			for (IdTitle di : dir.getItems())
				combo.addItem(di);
		}
	}

	/**
	 * Установить позицию по Id
	 */

	protected void setDirectoryItemSelection(JComboBox<? extends IdTitle> combo, int id)
	{
		for (int i = 0; i < combo.getItemCount(); i++)
		{
			IdTitle di = combo.getItemAt(i);

			if (di != null && di.getId() == id)
			{
				combo.setSelectedIndex(i);
				break;
			}
		}
	}

	/**
	 * Вытаскиваем из combo Id выбранного элемента
	 */

	protected int getIdFromDirectoryCombo(JComboBox<? extends IdTitle> combo)
	{
		int result = -1;

		IdTitle di = (IdTitle) combo.getSelectedItem();

		if (di != null)
		{
			result = di.getId();
		}

		return result;
	}

	/**
	 * Получить в виде панели (главное окно - GridBagLayout) интерфейс для добавления одной записи в справочник
	 */

	protected JPanel getDirectoryAddPanel(final Directory directory, final BGComboBox<IdTitle> combo, final boolean addNo)
	{
		JPanel result = new JPanel(new GridBagLayout());

		final BGTextField titleField = new BGTextField();
		titleField.setMinimumSize(new Dimension(200, 24));
		titleField.setPreferredSize(new Dimension(200, 24));

		JButton addButton = new JButton("+");
		addButton.setMargin(new Insets(2, 2, 2, 2));
		addButton.setFont(new Font("Arial", Font.BOLD, 12));

		result.add(titleField, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 0, 0), 0, 0));
		result.add(addButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 5, 0, 0), 0, 0));

		ActionListener al = new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				String title = titleField.getText();

				// A blank title, or one the directory already knows (code > 0), does nothing.
				if (Utils.notBlankString(title))
					if (directory.getCode(title) <= 0) // если элемент ещё не добавлен
					{
						directory.addValue(title); // добавить в справочник
						combo.removeAllItems(); // очистить комбо
						DefaultTariffTreeNode.this.buildDirectoryCombo(directory, combo); // повторно заполнить комбо

						// The "-- нет --" item has id 0 and goes in front of the "Не выбрано"
						// item. Index 1 then selects "Не выбрано".
						if (addNo)
						{
							IdTitle di = new IdTitle();
							di.setId(0);
							di.setTitle("-- нет --");
							combo.insertItemAt(di, 0);
							combo.setSelectedIndex(1);
						}
						else
							combo.setSelectedIndex(0);
						titleField.setText("");
						combo.updateUI();
					}

			}

		};

		addButton.addActionListener(al);
		// Enter in the text field triggers the same handler as the "+" button.
		titleField.addActionListener(al);

		return result;
	}

	/**
	 * Обработать нажатие на ОК при редактировании данных узла
	 */
	protected void editOk()
	{
		// An error in serializeData or saveData is shown to the user, and editing is still stopped
		// afterwards.
		try
		{
			this.serializeData();
			this.saveData();
		}
		catch (Exception ex)
		{
			ClientUtils.showErrorMessageDialog(ex);
		}
		this.tree.getViewableTree().stopEditing();
		this.tree.updateTree();
	}

	/**
	 * Проверить валидность дочерних узлов
	 */
	@Override
	public boolean checkNode()
	{
		if (this.check < 0)
		{
			// The server result is cached, so later calls do not ask again until check is reset.
			this.check = tree.checkNode(this.getId(), this.mtree_id) ? 1 : 0;
		}
		return this.check == 1;
	}

	/**
	 * Исправить все дочерние узлы
	 */

	public void fixNode()
	{
		this.tree.fixNode(this.getId(), this.mtree_id);
		// The node is marked valid without asking the server again.
		this.check = 1;
	}

	/**
	 * Добавить строку на панель редактора. String - имя поля, JComponent - само поле
	 */

	protected void addField(JPanel panel, String labelText, JComponent component)
	{
		// Each field takes two rows, with the label placed above its component.
		panel.add(new JLabel(labelText), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
		panel.add(component, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(3, 0, 0, 0), 0, 0));
	}

	/**
	 * Возвращает id модуля тарифа, к которому относится узел
	 */

	protected int getModuleId(TariffTreeNode parent)
	{
		// This walks up to the root. The result is 0 when the root is not a
		// DefaultRootTariffTreeNode.
		TariffTreeNode p = parent.getParent();
		if (p == null)
		{
			return parent instanceof DefaultRootTariffTreeNode
					?
					((DefaultRootTariffTreeNode) parent).getModuleId()
					:
					0;
		}
		else
		{
			return getModuleId(p);
		}
	}

	/**
	 * Получить значение переменной тарифа. В случаях, если переменная автовыбор и ей не присвоено значение, используется родительское значение
	 */

	protected String getTariffVarValue(TariffVar tariffVar)
	{
		// A variable with a positive top id and an empty own default takes the parent's default.
		return tariffVar.getTopId() > 0 && tariffVar.getDefaultValue().isEmpty() ? tariffVar.getParentDefaultValue()
				: tariffVar.getDefaultValue();
	}
}
