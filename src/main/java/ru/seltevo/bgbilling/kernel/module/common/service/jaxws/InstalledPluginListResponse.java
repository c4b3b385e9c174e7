/*
 * Response wrapper for installedPluginList, returning installed plugins as the same
 * BGInstalledModule beans used for installed modules.
 */
package ru.seltevo.bgbilling.kernel.module.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.module.common.bean.BGInstalledModule;

@XmlRootElement(name = "installedPluginListResponse", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "installedPluginListResponse", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
public class InstalledPluginListResponse {

  /**
   * Unqualified return elements are written one per list entry, in list order, and a null list
   * produces no elements; the field is named _return because return is a keyword.
   */
  @XmlElement(name = "return", namespace = "")
  private List<BGInstalledModule> _return;

  public InstalledPluginListResponse() {
  }

  public List<BGInstalledModule> getReturn() {
    return this._return;
  }

  public void setReturn(List<BGInstalledModule> _return) {
    this._return = _return;
  }

}
