/*
 * Tree node for a contract editor's navigation tree. Column 0 is the node itself, shown through
 * toString as its title, and later columns come from a values array. A node may name a
 * ContractSubPanel class. On a selection event, actionPerformed calls showComponent, which calls
 * getComponent to build the panel once, add it to a CardLayout parent under the node's id, and
 * switch to that card. Nodes listed in groupNode share one panel: if one of them has already built
 * it, this node reuses that instance and takes that node's id, so the same card is shown.
 */
package seltevo.billing.module.common.table;

import java.awt.CardLayout;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;

import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.table.tree.TreeNode;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.base.client.ContractEditor;
import ru.seltevo.bgbilling.kernel.contract.base.client.ContractSubPanel;

public class BGTreeNode extends TreeNode<BGTreeNode>
{
	protected static final Icon folderIcon = ClientUtils.getIcon("node.png");
	protected static final Icon leafIcon = ClientUtils.getIcon("leaf.png");
	
	
	private String title = null;
	private final Class<? extends ContractSubPanel> panelClass;
	private ContractSubPanel component = null;
	
	private Object[] values = null;
	protected Map<String, Object> attribute = new HashMap<String, Object>(8);
	
	protected final Icon icon;
	protected boolean editable;

	//Лист узлов которые будут открываться на этом же дереве с этой же панели с новым контекстом this
	List<BGTreeNode> groupNode = new ArrayList<BGTreeNode>();

	public List<BGTreeNode> getGroupNode() {
		return groupNode;
	}

	public void setGroupNode(List<BGTreeNode> groupNode) {
		this.groupNode = groupNode;
	}


	public BGTreeNode()
    {
		this(null, null);
	}

	public BGTreeNode(String title, Object value)
    {
		this(title, value, null);
	}

	
	public BGTreeNode(String title, Object value, Class<? extends ContractSubPanel> panelClass)
    {
		this(title, value, panelClass, null);
	}

	
	public BGTreeNode(String title, Object value, Class<? extends ContractSubPanel> panelClass, String icon)
    {
		this.title = title;
		// The single constructor value lands at table column 1.
		this.values = new Object[1];
		this.values[0] = value;
		this.panelClass = panelClass;
		this.loaded = true;
		this.icon = icon!=null ? ClientUtils.getIcon(icon) : null;
		// The id defaults to hashCode() and becomes the CardLayout card name.
		id = hashCode();
	}
	
	
	public Class<? extends ContractSubPanel> getPanelClass()
    {
		return panelClass;
	}

	
	/**
	 * Null keys and null values are ignored, so getAttribute returns null only for a missing or
	 * null key.
	 */
	public void setAttribute(String key, Object value)
    {
		if(key!=null && value!=null)
			attribute.put(key, value);
	}

	
	public Object getAttribute(String key)
    {
		return key!=null ? attribute.get(key) : null;
	}
	
	
	public void setTitle(String title)
    {
		this.title = title;
	}

	
	public void setValue(Object[] values)
    {
		this.values = values;
	}

	
	/**
	 * Column numbers are offset by one: setValueAt(x, 1) writes values[0], and column 0 or an
	 * out-of-range column is ignored.
	 */
	public void setValueAt(Object value, int column)
    {
		if(values!=null && column-1>-1 && column-1<values.length)
			values[column-1] = value;
	}
	

	@Override
	public Object getValueAt(int column)
    {
		// With a null title, column 0 reaches the bounds check below, which rejects index -1 and
		// returns null.
		if(column==0 && title!=null)
			return this;
		if(values!=null && column-1>-1 && column-1<values.length)
			return values[column-1];
		return null;
	}
	
	
	@Override
	public String toString()
    {
		return title==null ? "" : title;
	}

	
	@Override
	public Icon getIcon()
    {
		// Priority: an explicit icon, then the leaf icon for leaves, then the folder icon.
		if(icon!=null)
			return icon;
		
		if(isLeaf())
			return leafIcon;
		
		return folderIcon;
	}


	/**
	 * Возвращает и если не создан создаёт компонент.
	 *
	 * @param parentPanel  родительская панель.
	 * @param parent  редактор договора в котором создаётся этот компонент.
	 * @return  компонент или null.
	 */
	public ContractSubPanel getComponent(JPanel parentPanel, ContractEditor parent)
    {
		// Only the first call with a panel class builds anything; later calls return the cached
		// component.
		if (component == null && panelClass != null)
        {
			boolean isCreated = false;
			// Reuses the panel from the first group node that has already built one, and copies
			// its id so showComponent flips to the existing card.
			for (BGTreeNode gNode : groupNode)
			{
				if (gNode.isComponentCreated())
				{
					component = gNode.getComponent(parentPanel, parent);
					this.id = gNode.getId();
					isCreated = true;
					break;
				}
			}

			if (!isCreated)
			{
				// Pushes a kernel context carrying the editor's contract id for the time the panel
				// is built; the finally block pops it even when building fails.
				ClientContext context = new ClientContext("kernel", 0, parent.getContractId(), null, null);
				ClientContext.push(context);

				try
				{
					// A public constructor taking exactly one JPanel is preferred and receives
					// parentPanel; otherwise the public no-argument constructor is used.
					Constructor<?> constructors[] = panelClass.getConstructors();
					for (Constructor<?> constructor : constructors)
         			{
						if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0].equals(JPanel.class))
						{
							component = (ContractSubPanel) constructor.newInstance(parentPanel);
						}
					}

					if (component == null)
					{
						component = panelClass.getConstructor().newInstance();
					}

					// The card name matches the String.valueOf(id) that showComponent passes to
					// CardLayout.show.
					parentPanel.add(component, String.valueOf(id));
			        component.setParentComponent(parent);
				}
				catch (Exception e)
				{
					// If construction fails, component stays null, so the next selection tries
					// again.
					e.printStackTrace();
				}
				finally
				{
					ClientContext.pop();
				}
			}
		}

		return component;
	}

	
	public boolean isComponentCreated()
    {
		return component != null;
	}


	/**
	 * При необходимости создаёт и показывает компонент, относящийся к этому узлу.
	 *
     * @param parentPanel  родительская панель.
     * @param parentLayout  layout родительской панели.
	 * @param parent  редактор договора в котором создаётся или показывается этот компонент.
     * @return  компонент или null.
	 */
	public ContractSubPanel showComponent(JPanel parentPanel, CardLayout parentLayout, ContractEditor parent)
    {
		ContractSubPanel result = getComponent(parentPanel, parent);
		if(result!=null)
			parentLayout.show(parentPanel, String.valueOf(this.id));

		return result;
	}


	/**
	 * Вызывается при любом action на дереве.
	 *
	 * @param e  событие.
	 * @param parentPanel  родительская панель.
	 * @param parentLayout  layout родительской панели.
	 * @param parent  редактор договора в котором создаётся или показывается этот компонент.
     * @return  компонент или null.
	 */
	public ContractSubPanel actionPerformed(EventObject e, JPanel parentPanel, CardLayout parentLayout, ContractEditor parent)
	{
		// Only tree selection events show a panel; any other event returns null.
		return (e instanceof TreeSelectionEvent) ? showComponent(parentPanel, parentLayout, parent) : null;
	}


	public boolean isEditable()
	{
		return editable;
	}

	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}

    private int getId() {
		return id;
    }

}
