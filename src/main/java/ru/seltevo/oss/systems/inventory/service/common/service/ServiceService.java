package ru.seltevo.oss.systems.inventory.service.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import java.util.Date;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.oss.systems.inventory.service.common.bean.Service;
import ru.seltevo.oss.systems.inventory.service.common.bean.ServiceSpec;

/**
 * Определяет методы работы со спецификациями услуг и с услугами,
 * привязанными к продуктам договора.
 *
 */
@WebService
public interface ServiceService {

    /**
     * Получение списка спецификаций услуг.
     *
     * @param moduleId - id модуля
     * @param dateFrom - дата начала действия услуги
     * @param dateTo - дата окончания действия услуги
     * @param title - наименование искомой услуги
     * @return список объектов ServiceSpec (не дерево!)
     * @throws BGException
     */
    List<ServiceSpec> serviceSpecList(
            @WebParam(name = "moduleId") Integer moduleId,
            @WebParam(name = "dateFrom") Date dateFrom,
            @WebParam(name = "dateTo") Date dateTo,
            @WebParam(name = "title") String title
    ) throws BGException;

    /**
     * Возвращает дерево спецификаций услуг.
     *
     * @param moduleId - id модуля
     * @param dateFrom - дата начала действия услуги
     * @param dateTo - дата окончания действия услуги
     * @param title - наименование искомой услуги
     * @return корневой объект ServiceSpec
     * @throws BGException
     */
    ServiceSpec serviceSpecTree(
            @WebParam(name = "moduleId") Integer moduleId,
            @WebParam(name = "dateFrom") Date dateFrom,
            @WebParam(name = "dateTo") Date dateTo,
            @WebParam(name = "title") String title
    ) throws BGException;

    /**
     * Возвращает объект спецификации услуги по заданному идентификатору.
     *
     * @param id - идентификатор спецификации услуги
     * @return объект ServiceSpec
     * @throws BGException
     */
    ServiceSpec serviceSpecGet(
            @WebParam(name = "id") int id
    ) throws BGException;

    /**
     * Обновление спецификации услуги.
     *
     * @param serviceSpec - услуга для записи, только заполненные поля
     * @return идентификатор услуги
     * @throws BGException
     */
    int serviceSpecUpdate(
            @WebParam(name = "serviceSpec") ServiceSpec serviceSpec
    ) throws BGException;

    /**
     * Удаление спецификации услуги.
     *
     * @param id - идентификатор удаляемой услуги
     * @throws BGException
     */
    void serviceSpecDelete(
            @WebParam(name = "id") int id
    ) throws BGException;

    /**
     * Перенос услуг.
     *
     * @param parentId - идентификатор услуги-родителя
     * @param ids - список идентификаторов услуг для переноса
     * @throws BGException
     */
    void serviceSpecMove(
            @WebParam(name = "parentId") int parentId,
            @WebParam(name = "ids") Set<Integer> ids
    ) throws BGException;

    /**
     * Получение списка услуг, привязанных к продуктам определённого договора.
     *
     * @param contractId - идентификатор договора
     * @param productId - идентификатор продукта, для которого надо вернуть
     * списки услуг
     * @return список объектов Service
     * @throws BGException
     */
    List<Service> serviceList(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "productId") int productId
    ) throws BGException;

    /**
     * Обновление услуг привязанных к продуктам переданного договора.
     *
     * @param service - услуга для записи на продукт, только заполненные поля
     * @return идентификатор услуги у продукта
     * @throws BGException
     */
    int serviceUpdate(
            @WebParam(name = "service") Service service
    ) throws BGException;

    /**
     * Удаление услуги у определённого продукта.
     *
     * @param contractId - идентификатор договора
     * @param id - идентификатор услуги для продукта
     * @throws BGException
     */
    void serviceDelete(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "id") int id
    ) throws BGException;

    /**
     * Удаление всех услуг продукта.
     *
     * @param contractId - идентификатор договора
     * @param productId - идентификатор продукта, у которого надо удалить
     * услуги
     * @throws BGException
     */
    void serviceDeleteByProduct(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "productId") int productId
    ) throws BGException;

}
