package ru.seltevo.bgbilling.kernel.admin.web.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.json.JSONArray;

import ru.seltevo.common.xml.XmlAdapters;

/**
 * Служебный класс.
 */
@XmlRootElement(name = "updateContractSearchModuleParams",
                namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType( name = "updateContractSearchModuleParams", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/", propOrder = {"className", "params"})
public class UpdateContractSearchModuleParams
{
    // Must match the WebParam name className; propOrder puts it before params.
    @XmlElement(name = "className", namespace = "")
    private java.lang.String className;
    // The adapter must match the one on the service parameter or the JSONArray will not
    // round-trip.
    @XmlJavaTypeAdapter( XmlAdapters.JSONArrayAdapter.class )
    @XmlElement(name = "params", namespace = "")
    private JSONArray params;

    /**
     * 
     * @return
     *     returns String
     */
    public java.lang.String getClassName() {
        return this.className;
    }

    /**
     * 
     * @param className
     *     the value for the className property
     */
    public void setClassName(java.lang.String className) {
        this.className = className;
    }

    /**
     * 
     * @return
     *     returns JSONArray
     */
    public org.json.JSONArray getParams() {
        return this.params;
    }

    /**
     * 
     * @param params
     *     the value for the params property
     */
    public void setParams(org.json.JSONArray params) {
        this.params = params;
    }
}
