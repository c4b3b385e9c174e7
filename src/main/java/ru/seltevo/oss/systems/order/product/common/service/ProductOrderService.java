package ru.seltevo.oss.systems.order.product.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalAccessException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.oss.systems.inventory.product.common.bean.Product;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductOffering;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductSpecActivationMode;

/**
 * Список и активация предлагаемых номенклатурных единиц для договоров.
 */
@WebService
public interface ProductOrderService {

    /**
     * Список предлагаемых номенклатурных единиц для договора.
     *
     * @param moduleId       идентификатор модуля
     * @param contractId     идентификатор договора
     * @param accountId      идентификатор лицевого счета
     * @param productSpecId  идентификатор продуктовой спецификации
     * @param time           дата на которую возвращается список
     * @param availableOnly  возвращать только доступные продукты
     * @param customer       использовать ограничения активации продуктов
     * @return список предлагаемых номенклатурных единиц
     * @throws BGException
     */
    List<ProductOffering> productOfferingList(
            @WebParam(name = "moduleId") Integer moduleId,
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "accountId") int accountId,
            @WebParam(name = "productSpecId") int productSpecId,
            @WebParam(name = "time") Date time,
            @WebParam(name = "availableOnly") boolean availableOnly,
            @WebParam(name = "customer") boolean customer)
            throws BGException, BGMessageException, BGIllegalAccessException, BGIllegalArgumentException;

    /**
     * Список возможных продуктов для тарифа
     *
     * @param moduleId       идентификатор модуля
     * @param tariffId       идентификатор тарифного плана
     * @param time           дата на которую возвращается список
     * @param availableOnly  возвращать только доступные продукты
     * @return список возможных продуктов для тарифа
     */
    List<ProductOffering> productTariffOfferingList(
        @WebParam(name = "moduleId") Integer moduleId,
        @WebParam(name ="tariffId") int tariffId,
        @WebParam(name = "time") Date time,
        @WebParam(name = "availableOnly") boolean availableOnly)
        throws BGException, BGMessageException, BGIllegalAccessException, BGIllegalArgumentException;


    /**
     * Активация продукта.
     *
     * @param product  продукт, для которого задаются данные активации
     * @param customer использовать ограничения активации продуктов
     * @param sync     синхронно выполнить операцию
     * @return идентификатор активации
     * @throws BGException
     */
    @WebMethod(operationName="productActivateOld")
    @RequestWrapper(className = "ru.seltevo.oss.systems.order.product.common.jaxws.ProductActivateOldRequest")
    @ResponseWrapper(className = "ru.seltevo.oss.systems.order.product.common.jaxws.ProductActivateOldResponse")
    @Deprecated
    int productActivate(
            @WebParam(name = "product") Product product,
            @WebParam(name = "customer") boolean customer,
            @WebParam(name = "sync") boolean sync)
            throws BGException, BGMessageException, BGIllegalAccessException, BGIllegalArgumentException;

    /**
     * Активация продукта.
     *
     * @param product  продукт, для которого задаются данные активации
     * @param time     дата активации
     * @param customer использовать ограничения активации продуктов
     * @param sync     синхронно выполнить операцию
     * @return идентификатор активации
     * @throws BGException
     */
    int productActivate(
            @WebParam(name = "product") Product product,
            @WebParam(name = "time") Date time,
            @WebParam(name = "customer") boolean customer,
            @WebParam(name = "sync") boolean sync)
            throws BGException, BGMessageException, BGIllegalAccessException, BGIllegalArgumentException;



    /**
     * Деактивация продукта.
     *
     * @param contractId идентификатор договора
     * @param productId  идентификатор продукта
     * @param time       время операции
     * @param customer   использовать ограничения активации продуктов
     * @param sync       синхронно выполнить операцию
     * @throws BGException
     */
    @WebMethod(operationName="productDeactivateOld")
    @RequestWrapper(className = "ru.seltevo.oss.systems.order.product.common.jaxws.ProductDeactivateOldRequest")
    @ResponseWrapper(className = "ru.seltevo.oss.systems.order.product.common.jaxws.ProductDeactivateOldResponse")
    @Deprecated
    void productDeactivate(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "productId") int productId,
            @WebParam(name = "time") Date time,
            @WebParam(name = "customer") boolean customer,
            @WebParam(name = "sync") boolean sync) throws BGException, BGMessageException, BGIllegalAccessException, BGIllegalArgumentException;


    /**
     * Деактивация продукта.
     *
     * @param contractId        идентификатор договора
     * @param productId         идентификатор продукта
     * @param time              время операции
     * @param customer          использовать ограничения активации продуктов
     * @param sync              синхронно выполнить операцию
     * @param now               деактивировать немедленно
     * @throws BGException
     */
    void productDeactivate(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "productId") int productId,
            @WebParam(name = "time") Date time,
            @WebParam(name = "customer") boolean customer,
            @WebParam(name = "sync") boolean sync,
            @WebParam(name = "now") boolean now)
            throws BGException, BGMessageException, BGIllegalAccessException, BGIllegalArgumentException;


    /**
     * Повторная активация продукта.
     */
    public void productReactivate(@WebParam(name = "contractId") int contractId,
                                            @WebParam(name = "productId") int productId,
                                            @WebParam(name = "sync") boolean sync
    ) throws BGException;


    /**
     * Данные активации номенклатурной единицы
     *
     * @param moduleId           идентификатор модуля
     * @param contractId         идентификатор договора
     * @param accountId          идентификатор лицевого счета
     * @param productSpecId      идентификатор продуктовой спецификации
     * @param activationModeId   идентификатор режима активации
     * @param time               дата, на которую возвращаются данные
     * @param availableOnly      возвращать только доступные продукты
     * @param customer           использовать ограничения активации продуктов
     * @return данные активации номенклатурной единицы
     * @throws BGException
     */
    ProductOffering productOfferingGet(
            @WebParam(name = "moduleId") Integer moduleId,
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "accountId") int accountId,
            @WebParam(name = "productSpecId") int productSpecId,
            @WebParam(name = "activationModeId") int activationModeId,
            @WebParam(name = "time") Date time,
            @WebParam(name = "availableOnly") boolean availableOnly,
            @WebParam(name = "customer") boolean customer)
            throws BGException, BGMessageException, BGIllegalAccessException, BGIllegalArgumentException;

    /**
     * Список активных продуктов договора
     */
    List<Product> activeProductList(
            int contractId,
            int accountId,
            Date date)
            throws BGException;

    /**
     * Коррекция периода активации
     */
    void adjustProductPeriod(final Product product,
                             final ProductSpecActivationMode activationMode,
                             final boolean create);

    /**
     * Разрешение активации продуктов
     */
    void isAllowProductActivate(
            @WebParam(name = "moduleId") int moduleId,
            @WebParam(name = "contractId") int contractId)
            throws BGException, BGMessageException;

    /**
     * Список доступных продуктов
     */
    List<ProductOffering> productAvailableList(
            @WebParam(name = "moduleId") int moduleId,
            @WebParam (name = "contractId") int contractId,
            @WebParam(name = "date") Date date)
            throws BGException, BGMessageException;

}
