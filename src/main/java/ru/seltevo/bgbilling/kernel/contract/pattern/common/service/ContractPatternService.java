/*
 * Remote service contract for contract patterns, published through JAX-WS. It lists, saves and
 * deletes named numbers, returns the next index for a named number title, and lists patterns
 * together with their contract parameters and tariffs. Each operation has a request and a response
 * wrapper class in the jaxws package, whose element names follow the WebParam names here, for
 * example contractPatternId. Every method declares BGException, and four of the seven also declare
 * BGMessageException.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPatternNamedNumber;
import ru.seltevo.bgbilling.kernel.contract.pattern.common.dto.ContractParameterData;
import ru.seltevo.bgbilling.kernel.contract.pattern.common.dto.ContractPatternInfo;
import ru.seltevo.bgbilling.kernel.contract.pattern.common.dto.ContractTariffData;

/**
 * Marks the interface as a JAX-WS endpoint interface, so its methods become service operations.
 */
@WebService
@XmlSeeAlso({
        // XmlSeeAlso adds these two DTO classes to the JAXB binding context, so list items of
        // these types can be marshalled and unmarshalled.
        ContractTariffData.class,
        ContractParameterData.class
})
public interface ContractPatternService {

    /**
     * Функция получения списка числовых меток шаблона договора
     *
     * @return List<ContractPatternNamedNumber>
     */
    List<ContractPatternNamedNumber> numedNumberPatternList() throws BGException;

    /**
     * Сохранение числовых меток и их данных
     */
    void updateNamedNumber(@WebParam(name = "namedNumber") ContractPatternNamedNumber namedNumber)
            throws BGException;

    /**
     * Следующий индекс числовой метки
     */
    int getNextNamedNumberIndex(@WebParam(name = "title") String title) throws BGException;

    /**
     * Удаление числовой метки
     */
    void deleteNamedNumber(@WebParam(name = "id") int id) throws BGException, BGMessageException;

    /**
     * Список шаблонов
     */
    List<ContractPatternInfo> contractPatternlist(@WebParam(name = "nondef") String nondef)
            throws BGException, BGMessageException;

    /**
     * Список параметров договора шаблона
     */
    List<ContractParameterData> contractPatternContractParameterList(
            @WebParam(name = "contractPatternId") int contractPatternId)
            throws BGException, BGMessageException;

    /**
     * Список тарифов шаблона договора
     */
    List<ContractTariffData> contractPatternTariffList(
            @WebParam(name = "contractPatternId") int contractPatternId)
            throws BGException, BGMessageException;
}
