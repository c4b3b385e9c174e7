/*
 * Provides the shared base for attribute filter panels: a check list and a combo of entity spec
 * attributes, and a refresh action that refills them. The attributes come from the supplied map of
 * type code to attribute list, looked up with this panel's type code. When no map is supplied,
 * they come instead from the contract module's OpenContract reply. Subclasses build their own
 * controls after calling jbInit here and turn user input into a filter through getFilter and
 * clearFilter.
 */
package ru.seltevo.oss.kernel.entity.client.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.client.list.BGUCheckList;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttr;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttr;

public abstract class FilterEntityAttrDefaultPanel<F extends FilterEntityAttr> extends BGUPanel {
	
	protected BGUCheckList<EntitySpecAttr> paramsList;
	protected BGUComboBox<EntitySpecAttr> paramsCombo;
	private final Integer parameterType;
	/**
	 * The supplier is called on every refresh, so each refresh sees the map as the supplier builds
	 * it at that moment.
	 */
	private Supplier<Map<Integer, List<EntitySpecAttr>>> parameterTypeMap; 
	
	public FilterEntityAttrDefaultPanel(int parameterType, Supplier<Map<Integer, List<EntitySpecAttr>>> parameterTypeMap) {
		this.parameterType = parameterType;
		this.parameterTypeMap = parameterTypeMap;
	}

	@Override
	protected void jbInit() {
		paramsList = new BGUCheckList<>();
		paramsCombo = new BGUComboBox<>();
	}

	@Override
	protected void initActions() {
		// Without a map this base refresh does nothing; subclasses may override it to use the
		// server fallback in updateParameters.
		new AbstractBGUPanel.BGActionRefresh(event -> {
			if (parameterTypeMap != null) {
				updateParameters();
			}
		});
	}
	/**
	 * Turns each child element of node into an attribute with its id and title attributes, always
	 * typed as an address attribute; a null or childless node gives an empty list.
	 */
	public static List<EntitySpecAttr> buildList(Node node) {
		final List<EntitySpecAttr> result = new ArrayList<>();
		if (node != null && node.hasChildNodes()) {
			for (Element item : XMLUtils.elements(node.getChildNodes())) {
				EntitySpecAttr attr = new EntitySpecAttr();
				attr.setType(EntitySpecAttrType.ADDRESS.getCode());
				attr.setId(Utils.parseInt(XMLUtils.getAttribute(item, "id", null)));
				attr.setTitle(XMLUtils.getAttribute(item, "title", null));
				result.add(attr);
			}
		}
		return result;
	}


	protected void setParameters(Element parameters, boolean buildList, boolean buildCombo) {
		if (buildList) {
			paramsList.setData(buildList(parameters));
		}
	}

	/**
	 * Uses only the first parameters element whose pt attribute equals paramType, and elements
	 * without pt are skipped.
	 */
	protected void setParameters(Element params, String paramType, boolean buildList, boolean buildCombo) {
		NodeList list = params.getElementsByTagName("parameters");
	    for (int index = 0; index < list.getLength(); index++) {
			Element parameters = (Element) list.item(index);
			String pt = XMLUtils.getAttribute(parameters, "pt", null);
			if (pt != null && paramType.equals(pt)) {
				setParameters(parameters, buildList, buildCombo);
				break;
			}
	    }
	}

	public void updateParameters() {
		updateParameters(true, false);
	}

	/**
	 * The server fallback always fills the list from the parameters group with pt 2, whatever the
	 * flags say.
	 */
	protected void updateParameters(boolean buildList, boolean buildCombo) {
		if (parameterTypeMap == null) {
			Request request = getContext()
					.newRequest("OpenContract");
			request.setModule("contract");
			Document doc = getContext().getDocument(request);
			if (ClientUtils.checkStatus(doc)) {
				setParameters(doc.getDocumentElement(), "2", true, false);
			}
		} else {
			// A type code missing from the map leaves both controls unchanged.
			List<EntitySpecAttr> params = parameterTypeMap.get().get(parameterType);
			if (params != null) {
				if (buildList) {
					paramsList.setData(params);
				}
				if (buildCombo) {
					paramsCombo.setData(params);
				}
			}
		}
	}
	
	public abstract F getFilter();

	public abstract void clearFilter();

}
