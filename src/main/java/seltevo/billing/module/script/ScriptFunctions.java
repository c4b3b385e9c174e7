/*
 * Lists the functions of one behaviour script in a table and uses a CardLayout to switch between
 * that table and a FunctionEditor for a single function. In global mode the script id is fixed to
 * "0". Otherwise it comes from the parent's script combo box, and when nothing is selected there
 * no request is sent. New, edit and delete go to the editor while it is showing and act on the
 * table's selected row otherwise. hideEditor switches back to the table and reloads it.
 */
package seltevo.billing.module.script;

import seltevo.billing.module.common.table.BGTable;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.bgbilling.client.common.BGTabPanel;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.script.client.EventScriptTabPanel;
import ru.seltevo.bgbilling.kernel.script.common.service.EventScriptService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.model.IdTitle;

public class ScriptFunctions
	extends BGTabPanel
{
	private boolean globalScript = false;
	private FunctionEditor editor = null;
	private CardLayout cardLayout = new CardLayout();
	private BGTable table = new BGTable();
	private BGUComboBox<IdTitle> script_CB;

	public ScriptFunctions(boolean globalScript, EventScriptTabPanel parent)
	{
		super("ScriptFunctions", "Скрипты поведения");
		module = "script";
		this.globalScript = globalScript;
		// Global mode only replaces the tab id and title that the super call set.
		if(this.globalScript)
		{
			tabTitle = "Скрипт поведения глобальных событий ";
			tabID = "GlobalScriptFunctions";
		}

		editor = new FunctionEditor(this);
		editor.init(module, 0);
		try
		{
			// The combo box is shared with the parent, so the list follows whatever script is
			// selected there. A failure here or in jbInit is shown in a dialog and construction
			// continues.
			script_CB = parent.getScriptCombo();
			jbInit();
		}
		catch(Exception ex)
		{
			ClientUtils.showErrorMessageDialog(ex);
		}
		table.setHeader(rb_name,moduleDoc,"function");
		setData();
		table.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if(e.getClickCount() == 2)
				{
					editItem();
				}
			}
		});
	}

	private void jbInit()
		throws Exception
	{
		JPanel jPanel1 = new JPanel(new GridBagLayout());
		jPanel1.add(new JScrollPane(table), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		setLayout(cardLayout);
		add(editor, "editor");
		add(jPanel1, "table");
		// Both cards are added, but the table card is the one shown first.
		cardLayout.show(this, "table");
	}

	private void startEdit(String id)
	{
		IdTitle scriptItem = script_CB.getSelectedItem();
		// With no script selected, an edit can only start in global mode, where the script id is
		// always "0".
		if(scriptItem != null || globalScript)
		{
			editor.setId(id);
			if (globalScript)
			{
				editor.setScriptId("0");
			}
			else
			{
				editor.setScriptId(Integer.toString(scriptItem.getId()));
			}
			cardLayout.show(this, "editor");
			editor.setData();
		}
	}


	public void hideEditor()
	{
		cardLayout.show(this, "table");
		// Reloads after leaving the editor so the table shows any changes made there.
		setData();
	}

	@Override
	public void setData()
	{
		String scriptId = null;
		if(globalScript)
		{
			scriptId = "0";
		}
		else
		{
			IdTitle scriptItem = script_CB.getSelectedItem();
			if(scriptItem != null)
			{
				scriptId = Integer.toString(scriptItem.getId());
			}
		}
		if(scriptId != null)
		{
			Request req = new Request();
			req.setModule(module);
			req.setAction("FunctionTable");
			req.setAttribute("script_id", scriptId);
			Document doc = getDocument(req);
			if(ClientUtils.checkStatus(doc))
			{
				table.updateData(XMLUtils.selectNode(doc, "/data/table"));
			}
		}
		// Reset even when no request was made, for example when the combo has no selection and the
		// table keeps its previous rows.
		init = false;
	}

	@Override
	public void newItem()
	{
		if(editor.isShowing())
		{
			editor.newItem();
			return;
		}
		startEdit("new");
	}

	@Override
	public void editItem()
	{
		if(editor.isShowing())
		{
			editor.editItem();
			return;
		}
		// The row id is passed on as is, so startEdit gets null when no row is selected.
		String id = ClientUtils.getRowId(table);
		startEdit(id);
	}

	@Override
	public void deleteItem()
	{
		if(editor.isShowing())
		{
			editor.deleteItem();
			return;
		}
		String id = ClientUtils.getRowId(table);
		// Deletion needs both a selected row and a YES answer. After a successful service call the
		// table is reloaded; a BGException is shown and the table is not reloaded.
		if(id != null && JOptionPane.showConfirmDialog(BGClientBase.getFrame(), "Функция удалится вместе с бэкапами. Удалить функцию?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
		{
			try
			{
				getContext().getPort(EventScriptService.class).deleteFunction(Utils.parseInt(id));
				setData();
			}
			catch (BGException e)
			{
				ClientUtils.showErrorMessageDialog(e);
			}
		}
	}

	public boolean isGlobalScript()
	{
		return globalScript;
	}
}
