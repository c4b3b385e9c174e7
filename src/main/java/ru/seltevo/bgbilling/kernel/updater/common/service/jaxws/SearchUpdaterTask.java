/*
 * JAXB request wrapper for searchUpdaterTask, carrying the status filter as arg0 and the paging
 * settings as arg1. It matches the two parameters of UpdaterTaskService.searchUpdaterTask in the
 * same order.
 */
package ru.seltevo.bgbilling.kernel.updater.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.updater.common.bean.UpdaterTaskLogStatus;
import ru.seltevo.common.model.Page;

@XmlRootElement(name = "searchUpdaterTask", namespace = "http://service.common.updater.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "searchUpdaterTask", namespace = "http://service.common.updater.kernel.bgbilling.seltevo.ru/", propOrder = { "arg0", "arg1" })
public class SearchUpdaterTask
{
    // A null status is carried as an absent element. In UpdaterTaskDao a null status means that
    // tasks are not filtered by status.
    @XmlElement(name = "arg0", namespace = "")
    private UpdaterTaskLogStatus arg0;

    @XmlElement(name = "arg1", namespace = "")
    private Page arg1;

    public UpdaterTaskLogStatus getArg0()
    {
        return this.arg0;
    }

    public void setArg0( UpdaterTaskLogStatus arg0 )
    {
        this.arg0 = arg0;
    }

    public Page getArg1()
    {
        return this.arg1;
    }

    public void setArg1( Page arg1 )
    {
        this.arg1 = arg1;
    }

}
