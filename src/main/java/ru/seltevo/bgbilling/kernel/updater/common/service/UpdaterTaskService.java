/*
 * Declares the SOAP web service contract for browsing updater tasks: a paged search filtered by
 * status, the run logs of one task, and the stored text of a single run log. @XmlSeeAlso makes the
 * task and log beans known to JAXB for these messages.
 */
package ru.seltevo.bgbilling.kernel.updater.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.updater.common.bean.UpdaterTask;
import ru.seltevo.bgbilling.kernel.updater.common.bean.UpdaterTaskLog;
import ru.seltevo.bgbilling.kernel.updater.common.bean.UpdaterTaskLogStatus;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

@WebService
@XmlSeeAlso( { UpdaterTask.class, UpdaterTaskLog.class })
public interface UpdaterTaskService
{
    @WebMethod
    SearchResult<UpdaterTask> searchUpdaterTask(UpdaterTaskLogStatus status, Page page) throws BGException;

    @WebMethod
    List<UpdaterTaskLog> getUpdaterTaskLogList(int taskId) throws BGException;

    @WebMethod
    String getUpdaterTaskLog(int updaterTaskLogId) throws BGException;
}
