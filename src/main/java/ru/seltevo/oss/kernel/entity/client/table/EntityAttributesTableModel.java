/*
 * Table model that shows one row per attribute of an entity's specification, with the attribute
 * name and its value. setData builds the EntityAttrEntry rows. The value column returns the entry
 * itself, so EntityAttributesTable can choose an editor by attribute type and the editors can
 * write changes straight into the entry. For list attributes with no stored title, getValue fills
 * the title in from the spec attribute's list items, fetched once per spec attribute and cached.
 */
package ru.seltevo.oss.kernel.entity.client.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.oss.kernel.entity.common.bean.AbstractSpecAttr;
import ru.seltevo.oss.kernel.entity.common.bean.Entity;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrList;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpec;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttrListItem;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;
import ru.seltevo.oss.kernel.entity.common.service.EntityService;

public class EntityAttributesTableModel extends BGTableModel<EntityAttrEntry> {
	/**
	 * Entity last passed to setData.
	 */
	private Entity current;
	/**
	 * Used to reach EntityService when list item titles must be looked up.
	 */
	private ClientContext context;

	public EntityAttributesTableModel(ClientContext context) {
		super("entityAttr", EntityAttrEntry.class, true);
		this.context = context;
	}

	@Override
	protected void initColumns() {
		addColumnId();
		addColumn("Имя", 300, 300, 300, "title", true, HorizontalAlignmentTableCellRenderer.LEFT());
		addColumn("Значение", null, 160, 160, -1, "value", true, true, HorizontalAlignmentTableCellRenderer.LEFT());
	}

	/**
	 * List items keyed by spec attribute id; filled lazily in getValue and kept across setData
	 * calls.
	 */
	private Map<Integer, List<EntitySpecAttrListItem>> maps = new HashMap<>();

	@Override
	public Object getValue(EntityAttrEntry val, int column) throws BGException {
		final String identifier = getIdentifier(column);
		if ("value".equals(identifier)) {
			// 4 - тип атрибута "список"
			if (val.getSpecAttr().getType() == 4) {
				EntityAttrList entityAttrList = (EntityAttrList) val.getAttr();
				if (entityAttrList != null && entityAttrList.getTitle() == null) {
					List<EntitySpecAttrListItem> list = maps.get(val.specAttr.getId());
					if (list == null) {
						list = context.getPort(EntityService.class).entitySpecAttrListItemList(val.specAttr.getId());
						maps.put(val.specAttr.getId(), list);
					}
					// Linear search by item id: with stored value 7 and items {5 "A", 7 "B"}, the
					// title becomes "B". If no item matches, the title stays null and the cached
					// list is searched again on the next call.
					for (EntitySpecAttrListItem attrListItem : list) {
						if (attrListItem.getId() == entityAttrList.getValue()) {
							entityAttrList.setTitle(attrListItem.getTitle());
							break;
						}
					}
				}
			}
			// The entry itself, not its attribute, is returned so that getCellEditor and the
			// editors can reach the spec attribute and write back to the entry.
			return val;
		}
		return super.getValue(val, column);
	}

	/**
	 * Установить информации о сущности
	 *
	 * @param entity сущность
	 * @param entitySpec спецификация
	 */
	public void setData(Entity entity, EntitySpec entitySpec) {
		current = entity;
		List<EntityAttrEntry> list = new ArrayList<>();
		if (entitySpec != null) {
			for (AbstractSpecAttr specAttr : entitySpec.getAttributeList()) {
				// Rows keep the specification's attribute order, and an attribute the entity lacks
				// gets a null value; a null spec gives an empty table.
				list.add(new EntityAttrEntry(entity, specAttr, current.getEntityAttributes() != null ? current.getEntityAttributes().get(specAttr.getId()) : null));
			}
		}
		super.setData(list);
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (super.isCellEditable(rowIndex, columnIndex)) {
			EntityAttrEntry val = (EntityAttrEntry) table.getValueAt(rowIndex, columnIndex);
			// Only INT, TEXT, DATE and LIST have editors in EntityAttributesTable; other types
			// such as HOUSE stay read-only, and an unknown code throws NoSuchElementException.
			switch (EntitySpecAttrType.optEntitySpecAttrType(val.getSpecAttr().getType()).orElseThrow()) {
				case INT:
				case TEXT:
				case DATE:
				case LIST:
					return true;
				default:
					return false;
			}
		}
		return false;
	}
}
