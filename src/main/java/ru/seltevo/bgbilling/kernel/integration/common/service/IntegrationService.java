package ru.seltevo.bgbilling.kernel.integration.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.integration.common.bean.Register;
import ru.seltevo.bgbilling.kernel.integration.common.bean.RegisterItem;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.Result;
import ru.seltevo.common.model.SearchResult;

/**
 * Сервис для работы с платежными реестрами
 */
@WebService
@XmlSeeAlso({KeyValue.class, RegisterItem.class, Register.class, Result.class})
public interface IntegrationService {

    /**
     * Получение списка шаблонов загрузки
     *
     * @param registerType тип реестра
     * @return список шаблонов загрузки
     */
    @WebMethod
    List<KeyValue> getLoadPatternList(
            @WebParam(name = "registerType") int registerType
    ) throws BGException, BGMessageException;

    /**
     * Получение списка реестров за указанный период
     *
     * @param registerType тип реестра (0-платежный, 1-реестр проводок)
     * @param period       период
     * @return список реестров
     * @throws BGException
     * @throws BGMessageException
     */
    @WebMethod
    SearchResult<Register> searchRegistersRowList(
            @WebParam(name = "registerType") int registerType,
            @WebParam(name = "period") Period period
    ) throws BGException, BGMessageException;

    /**
     * загрузить реестр из файла
     *
     * @param patternId
     *            идентификатор шаблона загрузки
     * @param registerType
     *            тип реестра
     * @param file
     *            файл реестра
     * @param date
     *            дата, назначаемая добавляемому реестру
     * @param title
     *            название добавляемого реестра
     * @return идентификатор нового реестра
     */
    @WebMethod
    int loadRegister(
            @WebParam(name = "patternId") String patternId,
            @WebParam(name = "registerType") int registerType,
            @WebParam(name = "file") String file,
            @WebParam(name = "date") Date date,
            @WebParam(name = "title") String title
    ) throws BGException, BGMessageException;

    /**
     * Удалить реестр
     * @param registerType тип реестра
     * @param registerId идентификатор реестра
     * @throws BGException
     * @throws BGMessageException
     */
    @WebMethod
    void deleteRegister(
            @WebParam(name = "registerType") int registerType,
            @WebParam(name = "registerId") int registerId
    ) throws BGException, BGMessageException;

    /**
     * Список строк реестра
     * @param registerId идентификатор реестра
     * @return список строк реестра
     * @throws BGException
     * @throws BGMessageException
     */
    @WebMethod
    Result<RegisterItem> registerItems(
            @WebParam(name = "registerId") int registerId
    ) throws BGException, BGMessageException;

    /**
     * Откатить реестр
     *
     * @param registerType тип реестра
     * @param registerId идентификатор реестра
     * @throws BGException
     * @throws BGMessageException
     */
    @WebMethod
    void rollbackRegister(
            @WebParam(name = "registerType") int registerType,
            @WebParam(name = "registerId") int registerId
    ) throws BGException, BGMessageException;

    /**
     * Провести реестр
     *
     * @param registerType тип реестра
     * @param registerId идентификатор реестра
     * @throws BGException
     * @throws BGMessageException
     */
    @WebMethod
    void processRegister(
            @WebParam(name = "registerType") int registerType,
            @WebParam(name = "registerId") int registerId
    ) throws BGException, BGMessageException;
}
