/*
 * Shows and edits the attributes of the entity held in a shared reference, as a table with one row
 * per specification attribute. The specification is fetched from the entity service by the
 * entity's specification id. The edit action fetches it synchronously. Refresh fetches it in a
 * background worker and runs when the panel is shown or the new action fires. The ok action copies
 * the row values back onto the referenced entity, keyed by specification attribute id.
 * Address-typed attributes are edited in a separate address dialog.
 */
package ru.seltevo.oss.kernel.entity.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;

import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.param.client.ContractParamAddressEditorDialog;
import ru.seltevo.bgbilling.kernel.contract.param.client.ContractParamEditorData;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.oss.kernel.entity.client.table.EntityAttrEntry;
import ru.seltevo.oss.kernel.entity.client.table.EntityAttributesTable;
import ru.seltevo.oss.kernel.entity.client.table.EntityAttributesTableModel;
import ru.seltevo.oss.kernel.entity.common.bean.AbstractSpecAttr;
import ru.seltevo.oss.kernel.entity.common.bean.Entity;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpec;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntityType;
import ru.seltevo.oss.kernel.entity.common.service.EntityService;

public class EntityAttributesForm extends BGUPanel
{
	private EntityAttributesTable table;
	private EntityAttributesTableModel model;
	/**
	 * Read again at each use rather than cached, so the form follows whatever entity the owner
	 * puts in it; null means there is no entity.
	 */
	private final AtomicReference<? extends Entity> currentRef;

	public EntityAttributesForm(AtomicReference<? extends Entity> currentRef, ClientContext context)
	{
		super(new GridBagLayout(), context);
		this.currentRef = currentRef;
		this.model = new EntityAttributesTableModel(context);
	}

	@Override
	protected void jbInit()
	{
		table = new EntityAttributesTable(model, () -> getContext());
		// Commits a cell that is being edited when the table loses focus, so a value typed just
		// before pressing Ok is kept.
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		add(new JScrollPane(table), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 3, 3, 3), 0, 0));

		addHierarchyListener(e -> {
			// Reloads only for showing-state changes of this panel itself while it is visible;
			// hierarchy events for other components are ignored.
			if (e.getChanged() == this &&
					(e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 &&
					isVisible())
			{
				refresh();
			}
		});

		BGSwingUtilites.handleEdit(table, this, "attribute.edit");
	}

	public void reset()
	{
		// After clearing, the next refresh rebuilds the rows through the empty-table branch.
		model.setData(new ArrayList<>());
	}

	@Override
	protected void initActions()
	{
		new BGActionNew(e -> refresh());

		new BGActionEdit(e -> {
			Entity entity = currentRef.get();
			// Replaces all rows from a freshly fetched specification, so unsaved edits are
			// discarded; with no entity, the model receives null for both.
			model.setData(entity, entity != null
					? getContext()
							.getPort(EntityService.class, 0)
							.entitySpecGet(entity.getEntitySpecId())
					: null);
		});

		new DefaultAction("ok", "Ok")
		{
			@Override
			public void actionPerformedImpl(ActionEvent e)
					throws Exception
			{
				// Rows without a value are skipped, so the entity receives only the attributes
				// that have one; a repeated specification attribute id keeps the last row's value.
				Map<Integer, EntityAttr> entityAttributes = new HashMap<>();
				model.getRows()
						.stream()
						.map(a -> a.getAttr())
						.filter(a -> a != null)
						.forEach(a -> entityAttributes.put(a.getEntitySpecAttrId(), a));

				// If the reference has become null, the collected map is simply dropped.
				if (currentRef.get() != null)
					currentRef.get().setEntityAttributes(entityAttributes);
			}
		};

		new DefaultAction("attribute.edit", "Редактировать атрибут")
		{
			@Override
			public void actionPerformedImpl(ActionEvent e)
					throws Exception
			{
				EntityAttrEntry entityAttrEntry = model.getSelectedRow();
				if (entityAttrEntry != null)
				{
					AbstractSpecAttr sa = entityAttrEntry.getSpecAttr();
					// Only attributes whose spec type matches the ADDRESS code open a dialog;
					// other types do nothing here.
					if (sa != null && sa.getType() == EntitySpecAttrType.ADDRESS.getCode())
					{
						ContractParamEditorData data = new ContractParamEditorData();
						data.setClientContext(getContext());
						// The entity id is passed in the contract id slot, and the
						// ATTRIBUTE_PARAMETER entity type tells the dialog what the id refers to.
						data.setContractId(entityAttrEntry.getEntity().getId());
						data.setParameterId(sa.getId());
						data.setParameterTitle(entityAttrEntry.getTitle());
						data.setEntityType(EntityType.ATTRIBUTE_PARAMETER);
						data.setValue(entityAttrEntry.attr);
						new ContractParamAddressEditorDialog("Редактор аттрибута типа \"Адрес\"", data).open();
						// The value is read back from the editor data once open returns, and then
						// the whole table is redrawn.
						entityAttrEntry.setAttr(data.getValue());
						model.fireTableDataChanged();
					}
				}
			}
		};
	}

	public void refresh()
	{
		// Without an entity there is nothing to load, and the table keeps its current rows.
		if (currentRef.get() == null)
			return;

		new SwingWorker<EntitySpec, Void>()
		{
			@Override
			protected EntitySpec doInBackground()
					throws Exception
			{
				// Runs off the Swing event thread; done() then applies the result on that thread.
				return getContext()
						.getPort(EntityService.class, 0)
						.entitySpecGet(currentRef.get().getEntitySpecId());
			}

			@Override
			protected void done()
			{
				try
				{
					// An empty table is filled straight from the entity and its specification.
					if (model.getRows().size() == 0)
					{
						model.setData(currentRef.get(), get());
					}
					else
					{
						// Otherwise edited values survive. The rows are rebuilt from the spec's
						// attribute list, and each row reuses the value stored under its spec
						// attribute id. For example, rows holding ids 1 and 2 against a spec that
						// now lists 2 and 3 become row 2 with its old value and row 3 with null.
						Map<Integer, EntityAttr> entityAttributes = new HashMap<>();
						for (EntityAttrEntry entry : model.getRows())
						{
							EntityAttr a = entry.getAttr();
							if (a != null)
								entityAttributes.put(a.getEntitySpecAttrId(), a);
						}

						List<EntityAttrEntry> list = new ArrayList<>();
						// A null specification leaves the table empty.
						if (get() != null)
						{
							for (AbstractSpecAttr specAttr : get().getAttributeList())
								list.add(new EntityAttrEntry(currentRef.get(), specAttr,
										entityAttributes.get(specAttr.getId())));
						}
						model.setData(list);
					}

				}
				catch (Exception ex)
				{
					// get() rethrows a failure from the background call, wrapped in an
					// ExecutionException, and it is shown here.
					ClientUtils.showErrorMessageDialog(ex);
				}
			}
		}.execute();
	}
}
