/*
 * Hosts filter panels in a tabbed pane and gives them a lazily created supplier of entity spec
 * attributes grouped by type code.
 */
package ru.seltevo.oss.kernel.entity.client.filter;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.swing.JTabbedPane;

import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttr;

public class FilterPanel extends BGUPanel {

	protected JTabbedPane tabbedPane;
	
	private Supplier<Map<Integer, List<EntitySpecAttr>>> entitySpecAttrMap;
	
	public FilterPanel(final ClientContext context) {
		super(new BorderLayout(), context);
	}

	protected Supplier<Map<Integer, List<EntitySpecAttr>>> getEntitySpecAttrMap() {
		// The supplier is created once but reloads the directory on each get, grouping attributes
		// by type. For example, types 1, 1 and 5 give {1: two items, 5: one item}. On failure it
		// shows an error dialog and returns whatever was grouped so far, possibly an empty map.
		if (entitySpecAttrMap == null)  {
			entitySpecAttrMap = () -> {
				Map<Integer, List<EntitySpecAttr>> result = new HashMap<>();
				try {
					List<EntitySpecAttr> listAll = getContext().getDirectory(EntitySpecAttr.class, 0).list();
					for (EntitySpecAttr sa : listAll) {
						List<EntitySpecAttr> list = result.get(sa.getType());
						if (list == null)
							result.put(sa.getType(), list = new ArrayList<>());
						list.add(sa);
					}
					return result;
				} catch (Exception ex) {
					ClientUtils.showErrorMessageDialog(ex);
				}
				return result;
			};
		}
		return entitySpecAttrMap;
	}

	@Override
	protected void jbInit() throws Exception {
		tabbedPane = new JTabbedPane();
		// Added without a constraint, the tab pane goes to the centre of the BorderLayout and
		// fills the panel.
		add(tabbedPane);
	}

}
