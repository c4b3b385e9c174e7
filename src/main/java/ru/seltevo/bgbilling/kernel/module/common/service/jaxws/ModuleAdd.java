/*
 * Request wrapper for moduleAdd, carrying the module code and its title as two unqualified
 * elements.
 */
package ru.seltevo.bgbilling.kernel.module.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the element sequence to module then title, matching the parameter order of
 * moduleAdd; its entries name the Java fields, so renaming a field means updating propOrder too.
 */
@XmlRootElement(name = "moduleAdd", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "moduleAdd", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/", propOrder = {"module","title"})
public class ModuleAdd {

    @XmlElement(name = "module", namespace = "")
    private String module;
    @XmlElement(name = "title", namespace = "")
    private String title;

    public ModuleAdd() {
    }

    public String getModule() {
        return this.module;
    }
  
    public void setModule(String module) {
        this.module = module;
    }

    public String getTitle() {
        return this.title;
    }
  
    public void setTitle(String title) {
        this.title = title;
    }

}
