/*
 * Request wrapper for searchTariffPlans, carrying the label ids, module ids, the showUsed value
 * and the paging settings as separate unqualified elements.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.common.model.Page;

@XmlRootElement(name = "searchTariffPlans", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "searchTariffPlans", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/", propOrder = {
    "labelIds",
	"moduleIds",
    "showUsed",
    "page"
})
public class SearchTariffPlans {

    @XmlElement(name = "labelIds", namespace = "")
    private List<Integer> labelIds;
	@XmlElement(name = "moduleIds", namespace = "")
	private List<Integer> moduleIds;
    // This is a primitive int, so a missing element reads as 0. The two lists and page stay null
    // in that case.
    @XmlElement(name = "showUsed", namespace = "")
    private int showUsed;
    @XmlElement(name = "page", namespace = "")
    private Page page;

	public List<Integer> getLabelIds() {
		return labelIds;
	}

	public void setLabelIds(List<Integer> labelIds) {
		this.labelIds = labelIds;
	}

	public List<Integer> getModuleIds() {
		return moduleIds;
	}

	public void setModuleIds(List<Integer> moduleIds) {
		this.moduleIds = moduleIds;
	}

	public int getShowUsed() {
		return showUsed;
	}

	public void setShowUsed(int showUsed) {
		this.showUsed = showUsed;
	}

	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}
}
