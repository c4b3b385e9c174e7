/*
 * Declares a SOAP web service contract, through JAX-WS, for admin tasks. It looks up contract
 * entries by number or title or by a query and returns the matching ID or TITLE values. It also
 * lists modules, deletes periodic-process error records by ID, and searches those error messages
 * by text, month, period and page. Every operation can throw BGException or BGMessageException.
 * The request and response wrapper classes in the jaxws package mirror each method's parameters
 * and return value element by element.
 */
package ru.seltevo.bgbilling.kernel.admin.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.admin.common.bean.FieldNameSQL;
import ru.seltevo.bgbilling.kernel.admin.errorlog.common.bean.PeriodicProcessErrorMessage;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

@WebService
@XmlSeeAlso({IdTitle.class, BGModule.class, PeriodicProcessErrorMessage.class})
public interface AdminService
{
    /**
     * Возвращает найденные номера или названия договоров.
     */
    @WebMethod
    List<IdTitle> getContractEntries(
            @WebParam(name = "values") String values,
            @WebParam(name = "byTitle") boolean byTitle)
            throws BGException, BGMessageException;

    /**
     * Получение списка модулей
     */
    @WebMethod
    List<BGModule> getModules()
            throws BGException, BGMessageException;

    /**
     * Получить список значений договоров, подходящих под запрос.
     */
    @WebMethod
    List<String> getContractEntriesFromSqlQuery(
            @WebParam(name = "query") String query,
            @WebParam(name = "fieldNameSQL") FieldNameSQL fieldNameSQL)
            throws BGException, BGMessageException;

    /**
     * Удаление записей об ошибках
     */
    @WebMethod
    void periodicErrorDelete(
            @WebParam(name = "periodicErrorIds") List<Integer> periodicErrorIds)
            throws BGException, BGMessageException;

    /**
     * Поиск сообщений об ошибке периодического процесса
     */
    @WebMethod
    SearchResult<PeriodicProcessErrorMessage> periodicProcessErrorMessageSearch(
            @WebParam(name = "contains") String contains,
            @WebParam(name = "month") Date month,
            @WebParam(name = "period") Period period,
            @WebParam(name = "page") Page page)
            throws BGException, BGMessageException;
}
