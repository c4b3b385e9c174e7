package ru.seltevo.bgbilling.kernel.contract.api.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffChangeData;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffCounter;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffEntry;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffGroup;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffMasterData;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffVar;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.PersonalTariff;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.enums.ContractTariffMasterDataMode;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.MapHolder;

@WebService
@XmlSeeAlso({IdTitle.class, ContractTariffVar.class})
public interface ContractTariffService
{
    // Besides the contract and date, the list can be narrowed to one entity by module id and
    // entity id.
    public List<ContractTariff> contractTariffList(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "date") Date date,
            @WebParam(name = "entityModuleId") int entityModuleId,
            @WebParam(name = "entityId") int entityId
            ) throws BGException,BGMessageException;

    // Returns an int rather than the saved bean.
    public int contractTariffUpdate(@WebParam(name = "contractTariff") ContractTariff contractTariff) throws BGException, BGMessageException;

    // Deletes by the contract tariff's own id; no contract id is passed.
    public void contractTariffDelete(@WebParam(name = "id") int id) throws BGException, BGMessageException;

    // Same filter as contractTariffList, but the module id goes on the wire as "entityMid" rather
    // than "entityModuleId".
    public List<ContractTariffEntry> contractTariffEntryList(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "date") Date date,
            @WebParam(name = "entityMid") int entityMid,
            @WebParam(name = "entityId") int entityId
    ) throws BGException, BGMessageException;

    // Looks up by the contract tariff's own id alone.
    public ContractTariff contractTariffGet(@WebParam(name = "id") int id) throws BGException, BGMessageException;

    // Lists the personal tariffs of one contract.
    public List<PersonalTariff> personalTariffList(@WebParam(name = "contractId") int contractId) throws BGException, BGMessageException;

    // Looks up by personal tariff id alone, with no contract id.
    public PersonalTariff personalTariffGet(@WebParam(name = "id") int id) throws BGException, BGMessageException;

    // Takes the contract id along with the bean, and returns an int.
    public int personalTariffUpdate(@WebParam(name = "contractId") int contractId, @WebParam(name = "personalTariff") PersonalTariff personalTariff)
        throws BGException, BGMessageException;

    // Takes both the contract id and the personal tariff id, and returns an int.
    public int personalTariffDelete(@WebParam(name = "contractId") int contractId, @WebParam(name = "personalTariffId") int personalTariffId)
        throws BGException, BGMessageException;

    // The tariff group and the from and to plan ids define the transition whose available dates
    // are returned.
    public List<Date> contractTariffChangeAvailableDateList(@WebParam(name = "contractId") int contractId, @WebParam(name = "tariffGroupId") int tariffGroupId,
            @WebParam(name = "fromTariffPlanId") int fromTariffPlanId, @WebParam(name = "toTariffPlanId") int toTariffPlanId)
        throws BGException, BGMessageException;

    // Customer-side change; the result comes back as a String, not a bean.
    public String contractTariffChangeByCustomer(@WebParam(name = "contractId") int contractId, @WebParam(name = "contractTariffChangeData") ContractTariffChangeData contractTariffChangeData)
        throws BGException, BGMessageException;

    // Customer-side cancel of one contract tariff, returning a String like the change call.
    public String contractTariffCancelByCustomer(@WebParam(name = "contractId") int contractId, @WebParam(name = "contractTariffId") int contractTariffId)
        throws BGException, BGMessageException;

    /**
     * Метод возвращает мапу разрешенных изменений.
     *
     * @param contractId идентификатор договора
     * @return объект мапы в формате
     * <br>Ключ: идентификатор тарифного плана (текущего)
     * <br>Значение: список разрешенных для перехода тарифных планов
     * @throws BGException
     * @throws BGMessageException
     */
    public MapHolder<Integer, List<Integer>> contractTariffChangeAvailableMap(@WebParam(name = "contractId") int contractId) throws BGException, BGMessageException;

    /**
     * Метод возвращает список тарифов с учетом параметров фильтра, переданных в запросе.
     *
     * @param contractId
     * @param tariffPlanId
     * @param moduleId
     * @param showUsed
     * @param useFilter
     * @return
     * @throws BGException
     * @throws BGMessageException
     */
    public List<IdTitle> contractTariffListByParam(@WebParam(name = "contractId") int contractId, @WebParam(name = "tariffPlanId") int tariffPlanId,
            @WebParam(name = "moduleId") int moduleId, @WebParam(name = "showUsed") boolean showUsed, @WebParam(name = "useFilter") boolean useFilter,
            @WebParam(name = "tariffGroupId") int tariffGroupId) throws BGException, BGMessageException;

    /**
     * Возвращает тарифную группу для данного договора.
     * <br>Если тарифная группа не задана, вернется {@code ContractTariffGroup} объект с {@code tariffGroupId = 0}</p>
     *
     * @param contractId Идентификатор договора
     * @return ContractTariffGroup
     * @throws BGException
     * @throws BGMessageException
     */
    public ContractTariffGroup contractTariffGroupGet(@WebParam(name = "contractId") int contractId) throws BGException, BGMessageException;

    /**
     * Устанавливает тарифную группу для данного договора.
     *
     * @param contractId Идентификатор договора
     * @param tariffGroupId Идентификатор тарифной группы
     * @throws BGException
     * @throws BGMessageException
     */
    public void contractTariffGroupSet(@WebParam(name = "contractId") int contractId, @WebParam(name = "tariffGroupId") int tariffGroupId)
        throws BGException, BGMessageException;

    // Returns id and title pairs rather than module beans.
    public List<IdTitle> contractTariffModuleList(@WebParam(name = "contractId") int contractId) throws BGException, BGMessageException;

    /**
     * Получить список тарифных групп доступных для данного договора.
     *
     * @param contractId Идентификатор договора
     * @return List<TariffGroup>
     * @throws BGException
     * @throws BGMessageException
     */
    public List<TariffGroup> contractTariffGroupList(@WebParam(name = "contractId") int contractId) throws BGException, BGMessageException;

    /**
     * Возвращает список переменных тарифа.
     *
     * @param contractTariffId идентификатор тарифа понтракта
     * @return список переменных тарифа
     * @throws BGException
     * @throws BGMessageException
     */
    public List<ContractTariffVar> contractTariffVars(@WebParam(name = "contractTariffId") int contractTariffId)
            throws BGException, BGMessageException;

    /**
     * Сохраняет или добавляет значение переменной тарифа условного тарифа договора в базу (если поле contractTariffId =< 0).
     *
     * @param contractTariffVar переменная тарифа
     * @throws BGException
     * @throws BGMessageException
     */
    public void contractTariffVarUpdate(@WebParam(name = "contractTariffVar") ContractTariffVar contractTariffVar)
            throws BGException, BGMessageException;

    /**
     * Удаляет переменную условного тарифа договора и все связанные с ней данные.
     *
     * @param contractTariffVar переменная тарифа
     * @throws BGException
     * @throws BGMessageException
     */
    public void contractTariffVarDelete(@WebParam(name = "contractTariffVar") ContractTariffVar contractTariffVar)
            throws BGException, BGMessageException;


    /**
     * Возвращает список счетчиков тарифа.
     *
     * @param contractTariffId идентификатор тарифа понтракта
     * @return список счетчиков тарифа
     * @throws BGException
     * @throws BGMessageException
     */
    public List<ContractTariffCounter> contractTariffCounters(@WebParam(name = "contractTariffId") int contractTariffId)
            throws BGException, BGMessageException;

    /**
     * Сохраняет или добавляет значение счетчика тарифа условного тарифа договора в базу (если поле contractTariffId =< 0).
     *
     * @param contractTariffCounter счетчик тарифа
     * @throws BGException
     * @throws BGMessageException
     */
    public void contractTariffCounterUpdate(@WebParam(name = "contractTariffCounter") ContractTariffCounter contractTariffCounter)
            throws BGException, BGMessageException;

    /**
     * Удаляет счетчик условного тарифа договора.
     *
     * @param contractTariffCounter счетчик
     * @throws BGException
     * @throws BGMessageException
     */
    public void contractTariffCounterDelete(@WebParam(name = "contractTariffCounter") ContractTariffCounter contractTariffCounter)
            throws BGException, BGMessageException;

    /**
     * Возвращает объект контракт тарифа и доступных значений.
     *
     * @param contractId идентификатор договор
     * @param mode мод получения объекта
     * @param contractTariffId идентификатор контракт тарифа
     * @return контракт тариф и доступных значений
     * @throws BGException
     * @throws BGMessageException
     */
    public ContractTariffMasterData contractTariffMasterDataGet(@WebParam(name = "contractId") int contractId, @WebParam(name = "mode") ContractTariffMasterDataMode mode,
        @WebParam(name = "contractTariffId") int contractTariffId) throws BGException, BGMessageException;

    /**
     * Групповая установка тарифной группы.
     *
     * @param contractCardIds идентификаторы договоров
     * @param tariffPlanIds идентификаторы тарифных планов
     * @param tariffGroupId Идентификатор тарифной группы
     * @param moduleId Идентификатор модуля
     *
     * @throws BGException
     * @throws BGMessageException
     */
    public void groupOperationSetTariffGroup(String contractCardIds, String tariffPlanIds, int tariffGroupId, int moduleId)
        throws BGException, BGMessageException;
}
