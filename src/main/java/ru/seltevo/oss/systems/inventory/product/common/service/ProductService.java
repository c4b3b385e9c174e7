package ru.seltevo.oss.systems.inventory.product.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.common.xml.XmlAdapters;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttr;
import ru.seltevo.oss.systems.inventory.product.common.bean.Product;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductPeriod;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductSpec;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductSpecActivationMode;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductSpecServiceLink;

@WebService
public interface ProductService {

	/**
	 * Получить тарифный план.
	 *
	 * @param id Идентификатор тарифного плана
	 * @return Тарифный план
	 * @throws BGException Общая ошибка
	 * @throws BGMessageException	Ошибка обработки для пользователя
	 */
	public ProductSpec productSpecGet( @WebParam(name = "id") int id ) throws BGException, BGMessageException;

	/**
	 * Получить тарифный план.
	 *
	 * @param identifier Идентификатор тарифного плана
	 * @return Тарифный план
	 * @throws BGException Общая ошибка
	 * @throws BGMessageException	Ошибка обработки для пользователя
	 */
	public ProductSpec productSpecGetByIdentifier( @WebParam(name = "identifier") String identifier ) throws BGException, BGMessageException;

	/**
	 * Получить список тарифных планов верхнего уровня.
	 *
	 * @param moduleId Идентификатор модуля
	 * @param dateFrom Дата начала фильтра
	 * @param dateTo Дата конца фильтра
	 * @param title Название
	 * @param entityFilter Дополнительные фильтры
	 * @return Список тар.планов
	 * @throws BGException Общая ошибка
	 * @throws BGMessageException	Ошибка обработки для пользователя
	 */
	public List<ProductSpec> productSpecList( @WebParam(name = "moduleId") Integer moduleId,
			@WebParam(name = "dateFrom") Date dateFrom,
			@WebParam(name = "dateTo") Date dateTo,
			@WebParam(name = "title") String title,
			@WebParam(name = "entityFilter") List<FilterEntityAttr> entityFilter) throws BGException, BGMessageException;

	/**
	 * Получить корневой тарифный план.
	 *
	 * @param moduleId Идентификатор модуля
	 * @param dateFrom Дата начала фильтра
	 * @param dateTo Дата конца фильтра
	 * @param title Название
	 * @param entityFilter Дополнительные фильтры
	 * @return Корневой тарифный план
	 * @throws BGException Общая ошибка
	 * @throws BGMessageException	Ошибка обработки для пользователя
	 */
	public ProductSpec productSpecRoot( @WebParam(name = "moduleId") Integer moduleId,
										@WebParam(name = "dateFrom") Date dateFrom,
										@WebParam(name = "dateTo") Date dateTo,
										@WebParam(name = "title") String title,
										@WebParam(name = "entityFilter") List<FilterEntityAttr> entityFilter) throws BGException, BGMessageException;

	/**
	 * Получить дерево тарифных планов.
	 *
	 * @param moduleId Идентификатор модуля
	 * @return Дерево
	 * @throws BGException Общая ошибка
	 * @throws BGMessageException	Ошибка обработки для пользователя
	 */
	@XmlJavaTypeAdapter(type = JSONObject.class, value = XmlAdapters.JSONAdapter.class)
	public JSONObject productSpecTree(@WebParam(name = "moduleId") int moduleId) throws BGException, BGMessageException;

	/**
	 * Создать/Изменить тарифный план
	 *
	 * @param productSpec Тарифный план
	 * @return Идентификатор тарифного плана
	 * @throws BGException Общая ошибка
	 * @throws BGMessageException	Ошибка обработки для пользователя
	 */
	public int productSpecUpdate( @WebParam(name = "productSpec") ProductSpec productSpec ) throws BGException, BGMessageException;

	/**
	 * Удалить тариф по идентификатору.
	 *
	 * @param id Идентификатор тарифного плана
	 * @throws BGException Общая ошибка
	 * @throws BGMessageException	Ошибка обработки для пользователя
	 */
	public void productSpecDelete( @WebParam(name = "id") int id ) throws BGException, BGMessageException;

	/**
	 * Получить список режимов активации.
	 *
	 * @return Список режимов активации
	 * @throws BGException Общая ошибка
	 * @throws BGMessageException	Ошибка обработки для пользователя
	 */
	public List<ProductSpecActivationMode> productSpecActivationModeList() throws BGException, BGMessageException;

	/**
	 * Получить режим активации по идентификатору.
	 *
	 * @param id Идентификатор режима активации
	 * @return Режим активации
	 * @throws BGException Общая ошибка
	 * @throws BGMessageException	Ошибка обработки для пользователя
	 */
	public ProductSpecActivationMode productSpecActivationModeGet( @WebParam(name = "id") int id ) throws BGException, BGMessageException;

	/**
	 * Создать/Изменить режим активации
	 *
	 * @param productSpecActivationMode Редактируемый режим активации
	 * @return Идентификатор режима активации
	 * @throws BGException Общая ошибка
	 * @throws BGMessageException	Ошибка обработки для пользователя
	 */
	public int productSpecActivationModeUpdate(@WebParam(name = "productSpecActivationMode") ProductSpecActivationMode productSpecActivationMode) throws BGException, BGMessageException;

	/**
	 * Удалить режим активации по идентификатору.
	 *
	 * @param id Идентификатор режима активации
	 * @throws BGException Общая ошибка
	 * @throws BGMessageException	Ошибка обработки для пользователя
	 */
	public void productSpecActivationModeDelete( @WebParam(name = "id") int id ) throws BGException, BGMessageException;

	/**
	 * Переместить тарифы.
	 *
	 * @param parentId Идентификатор нового родителя
	 * @param ids Идентификаторы тарифов
	 */
	public void productSpecMove(@WebParam(name = "parentId") int parentId, @WebParam(name = "ids") Set<Integer> ids) throws BGException, BGMessageException;

	/**
	 * Получить список исходящих связей тарифного плана.
	 *
	 * @return Список исходящих связей
	 * @throws BGException Общая ошибка
	 * @throws BGMessageException	Ошибка обработки для пользователя
	 */
	public List<ProductSpecServiceLink> serviceLinkList(@WebParam(name = "productSpecId") int productSpecId, @WebParam(name = "date") Date date) throws BGException, BGMessageException;

	/**
	 * Обновить список исходящих связей тарифного плана.
	 *
	 * @param linkList Список исходящих связей
	 * @throws BGException Общая ошибка
	 * @throws BGMessageException	Ошибка обработки для пользователя
	 */
	public void serviceLinkUpdate( @WebParam(name = "productSpecId") int productSpecId,  @WebParam(name = "linkList") List<ProductSpecServiceLink> linkList) throws BGException, BGMessageException;


	/**
	 * Получить список товаров.
	 *
	 * @param nonActive Продукты неактивные на момент timeFrom (deactivated < timeFrom or activated > timeTo)
	 * @return list of products
	 * @throws BGException Общая ошибка
	 * @throws BGMessageException	Ошибка обработки для пользователя
	 */
	@WebMethod(operationName = "productListOld")
	@RequestWrapper(className = "ru.seltevo.oss.systems.inventory.product.common.jaxws.ProductListOldRequest")
	@ResponseWrapper(className = "ru.seltevo.oss.systems.inventory.product.common.jaxws.ProductListOldResponse")
	@Deprecated
	public List<Product> productList(@WebParam(name = "moduleId") int moduleId, @WebParam(name = "contractId") int contractId, @WebParam(name = "accountId") int accountId, @WebParam(name = "kernel") boolean kernel, @WebParam(name = "timeFrom") Date timeFrom, @WebParam(name = "timeTo") Date timeTo, @WebParam(name = "intersectTimeFrom") Date intersectTimeFrom, @WebParam(name = "intersectTimeTo") Date intersectTimeTo, @WebParam(name = "nonActive") boolean nonActive  ) throws BGException, BGMessageException;

	/**
	 * Получить список товаров.
	 *
	 * @param nonActive Продукты неактивные на момент timeFrom (deactivated < timeFrom or activated > timeTo)
	 * @param needProductPeriods Загружать периоды товаров
	 * @return list of products
	 */
	public List<Product> productList( @WebParam(name = "moduleId") int moduleId, @WebParam(name = "contractId") int contractId, @WebParam(name = "accountId") int accountId, @WebParam(name = "kernel") boolean kernel, @WebParam(name = "timeFrom") Date timeFrom, @WebParam(name = "timeTo") Date timeTo, @WebParam(name = "intersectTimeFrom") Date intersectTimeFrom, @WebParam(name = "intersectTimeTo") Date intersectTimeTo, @WebParam(name = "nonActive") boolean nonActive, @WebParam(name = "needProductPeriods") boolean needProductPeriods) throws BGException, BGMessageException;

	/**
	 * Создание/изменение товара
	 *
	 * @throws BGException Общая ошибка
	 * @throws BGMessageException	Ошибка обработки для пользователя
	 */
	public int productUpdate( @WebParam(name = "product") Product product) throws BGException, BGMessageException;

	/**
	 * Takes the contract id together with the product id, so callers must name the owning contract
	 * as well as the product.
	 */
	public Product productGet( @WebParam(name = "contractId") int contractId, @WebParam(name = "productId") int productId ) throws BGException, BGMessageException;

	/**
	 * Удаление товара.
	 */
	public void productDelete( @WebParam(name = "contractId") int contractId, @WebParam(name = "productId") int productId) throws BGException, BGMessageException;

	/**
	 * Создание/изменение периода товара услуги на договоре.
	 */
	public int productPeriodUpdate( @WebParam(name = "contractId") int contractId, @WebParam(name = "productPeriod") ProductPeriod productPeriod) throws BGException, BGMessageException;

	/**
	 * Lists the periods of one product on the given contract; both ids are part of the request.
	 */
	public List<ProductPeriod> productPeriodList( @WebParam(name = "contractId") int contractId, @WebParam(name = "productId") int productId ) throws BGException, BGMessageException;

	/**
	 * Periods are removed by their own id, scoped by the contract id, not by the product id.
	 */
	public void productPeriodDelete( @WebParam(name = "contractId") int contractId, @WebParam(name = "productPeriodId") int productPeriodId ) throws BGException, BGMessageException;

	/**
	 * Поиск несовместимых услуг.
	 *
	 * @param moduleId Идентификатор модуля
	 * @return Пары несовместимых услуг
	 */
	public List<String[]> getIncompatibleItems(@WebParam(name = "moduleId") int moduleId) throws BGException, BGMessageException;

	/**
	 * Перемещение товаров в дереве товаров на договоре.
	 *
	 * @param srcProductId ИД перемещаемого товара
	 * @param parentProductId Новый родитель ИД родитель перемещаемого товара
	 * @param childIndex Новой порядковый номер продукта в родителе
	 * @throws BGException Общая ошибка
	 * @throws BGMessageException Ошибка обработки для пользователя
	 */
	public void productTreeReorder(@WebParam(name = "srcProductId") int srcProductId, @WebParam(name = "parentProductId") int parentProductId, @WebParam(name = "childIndex") int childIndex ) throws BGException, BGMessageException;
}
