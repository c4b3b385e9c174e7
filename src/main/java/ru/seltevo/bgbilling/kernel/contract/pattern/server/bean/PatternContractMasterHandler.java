package ru.seltevo.bgbilling.kernel.contract.pattern.server.bean;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.model.ConfigParameter;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractCreateData;
import ru.seltevo.common.model.IdTitle;

/**
 * <h1>Обработчик событий при создании договора</h1>
 */
public interface PatternContractMasterHandler {

    /**
     * Валидация параметров договора.
     * @param contractCreateData данные создаваемого договора
     * @throws BGMessageException ошибка
     */
    default void validateContractParameters(ContractCreateData contractCreateData) throws BGMessageException {}

    /**
     * Переопределение списка тарифов
     * @param contractPatternId id шаблона
     * @param tariffs список тарифов
     * @return список тарифов
     * @throws BGMessageException ошибка
     */
    default List<IdTitle> getTariffs( int contractPatternId, List<IdTitle> tariffs ) throws BGMessageException {
        // By default the incoming list is returned unchanged, so an implementation that only
        // validates leaves the tariffs as they are.
        return tariffs;
    }

    /**
     * Валидация тарифов договора.
     * @param contractCreateData данные создаваемого договора
     * @throws BGMessageException ошибка
     */
    default void validateTariffs(ContractCreateData contractCreateData) throws BGMessageException {}

    /**
     * Параметры подключаемых модулей.
     * @return параметры подключаемых модулей.
     */
    default List<ConfigParameter> configParameterList() {
        // A new mutable list is returned on each call, so callers may add to it without affecting
        // later calls.
        return new ArrayList<>();
    }

}
