package ru.seltevo.bgbilling.kernel.customer.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.time.LocalDateTime;
import java.util.List;

import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerAccount;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerContract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerPropertyParam;
import ru.seltevo.bgbilling.kernel.customer.common.bean.Customer;
import ru.seltevo.bgbilling.kernel.customer.common.bean.CustomerContactType;
import ru.seltevo.bgbilling.kernel.customer.common.bean.CustomerEmployee;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.common.xml.XmlAdapters;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;

/**
 * SOAP contract for customer operations. The wrapper classes in the jaxws package mirror each
 * method's parameters and return value, so renaming a WebParam or changing its type must be
 * matched in the wrapper, or existing clients stop binding. XmlSeeAlso registers EntityAttr,
 * CustomerPropertyParam and CustomerContract with JAXB, so subtypes of these that are reached only
 * through polymorphic fields can still be marshalled.
 */
@WebService
@XmlSeeAlso({ EntityAttr.class, CustomerPropertyParam.class, CustomerContract.class })
public interface CustomerService
{
    /**
     * Получение списка сотрудников-контактных лиц, привязанных к клиенту.
     *
     * @param customerId ID клиента
     * @return список сотрудников
     */
    @WebMethod
    public List<CustomerEmployee> customerEmployeeList(@WebParam(name = "customerId") int customerId) throws Exception;

    /**
     * Обновление данных о сотруднике-контактном лице.
     *
     * @param customerId ID клиента
     * @param customerEmployee данные о сотруднике-контактном лице
     * @return UUID сотрудника
     */
    @WebMethod
    public String customerEmployeeUpdate(@WebParam(name = "customerId") int customerId,
            @WebParam(name = "customerEmployee") CustomerEmployee customerEmployee) throws Exception;

    /**
     * Удаляет сотрудника-контактное лицо.
     *
     * @param customerId ID клиента
     * @param customerEmployeeUUID UUID удаляемого сотрудника
     * @return UUID сотрудника
     */
    @WebMethod
    public String customerEmployeeDelete(@WebParam(name = "customerId") int customerId,
            @WebParam(name = "customerEmployeeUUID") String customerEmployeeUUID)
            throws Exception;

    /**
     * Получение клиента по номеру лицевого счета, привязанного к договору клиента
     *
     * @param account номер лицевого счета
     * @return клиент или null
     * @throws Exception
     */
    @WebMethod
    public Customer customerByAccount(@WebParam(name = "account") long account) throws Exception;

    /**
    * Поиск клиентов.
    *
    * @param customerType тип искомых клиентов
    * @param filters фильтры
    * @param page постраничный вывод
    * @param sort порядок сортировки
    * @return список клиентов, удовлетворяющих условиям фильтрации и постраничного вывода
    */
   @WebMethod
   public SearchResult<Customer> searchCustomerList(
           @WebParam(name = "customerType") Customer.CustomerType customerType,
           @WebParam(name = "filters") List<KeyValue> filters,
           @WebParam(name = "page") Page page,
           @WebParam(name = "sort") String[] sort) throws Exception;

  /**
   * Список лицевых счетов, привязанных клиенту
   *
   * @param customerId ID клиента
   * @return список привязанных клиенту лицевых счетов
   * @throws Exception
   */
  @WebMethod
  public List<CustomerAccount> customerAccounts(@WebParam(name = "customerId") int customerId) throws Exception;
  
  /**
   * Добавление лицевого счета клиенту
   *
   * @param customerId ID клиента
   * @param account номер добавляемого лицевого счета
   * @return привязанный клиенту лицевых счет
   * @throws Exception
   */
  @WebMethod
  public CustomerAccount customerAccountAdd(@WebParam(name = "customerId") int customerId,
          @WebParam(name = "account") long account) throws Exception;
  
  /**
   * Привязка лицевого счета к клиенту
   *
   * @param customerId ID клиента
   * @param contractId ID договора, в который следует добавить лицевой счет
   * @param account номер добавляемого лицевого счета
   * @throws Exception
   */
  @WebMethod
  public void customerAccountSet(@WebParam(name = "customerId") int customerId,
          @WebParam(name = "contractId") int contractId,
          @WebParam(name = "account") long account) throws Exception;
  
  /**
   * Отвязка лицевого счета от клиента
   *
   * @param customerId ID клиента
   * @param account номер отвязываемого лицевого счета
   * @throws Exception
   */
  @WebMethod
  public void customerAccountDelete(@WebParam(name = "customerId") int customerId,
          @WebParam(name = "account") long account) throws Exception;

   // Параметры клиента.
   @WebMethod
   public String customerParameterGet(
           @WebParam(name = "contractId") int contractId)
           throws Exception;

  /**
   * Метод изменения параметров клиента
   *
   * @param customerId  ID клиента
   * @param fieldValue  pair ключей
   *                    <ul>
   *                      <li>first - ключ поля</li>
   *                      <li>second - значение поля</li>
   *                    </ul>
   * @param info информация об изменеии
   * @return отчет об изменении
   */
  @WebMethod
  public String customerParameterUpdate(
                                         @WebParam( name = "customerId" ) int customerId,
                                         @WebParam( name = "fieldValue" ) String fieldValue, @WebParam( name = "text" ) String info) throws Exception;
  
  /* ------- Контакты ------- */
  
  /**
   * Обновление (или добавление) контакта контрагента.
   *
   * @param customerId ID клиента
   * @param contactType тип контакта контрагента
   * @param text текстовое описание контакта
   * @return текст изменения
   * @throws Exception
   */
  @WebMethod
  public String customerContactUpdate(@WebParam( name = "customerId" ) int customerId, 
      @WebParam( name = "contactType" ) CustomerContactType contactType, @WebParam( name = "text" ) String text)
      throws Exception;

    /* ------- Банковские реквизиты клиента ------- */

   /**
    * Обновить данные банковских реквизитов клиента.
    *
    * @param customerId ID клиента
    * @return текст изменения
    * @throws Exception
    */
   @WebMethod
   public String customerBankUpdate(@WebParam(name = "customerId") int customerId,
           @WebParam(name = "text") String text) throws Exception;

   /* ------- Клиент ------- */

   /**
    * Создание нового клиента и привязка его к контракту. Лицевой счет создавать не нужно.
    *
    * @param contractId идентификатор контракта
    * @return идентификатор созданного клиента
    */
   @WebMethod
   public int customerNewSet(@WebParam(name = "contractId") int contractId) throws Exception;

   /**
    * Удаляет привязку клиента к контракту.
    *
    * @param customerId ID клиента
    * @throws Exception
    */
   @WebMethod
   public void customerDelete(
           @WebParam(name = "customerId") int customerId) throws Exception;

   /* ------- Поиск ------- */

   /**
    * Поиск клиента, соответствующего заданному условию.
    *
    * @param text патерн поиска
    * @return список найженных клиентов
    */
   @WebMethod
   public String customerSearch(@WebParam(name = "customerType") Customer.CustomerType customerType,
           @WebParam(name = "text") String text) throws Exception;

   /* ------- Привязка клиента к контракту ------- */

   /**
    * Привязка клиента к контракту.
    *
    * @param customerId ID клиента
    * @param contractId ID контракта
    */
   @WebMethod
   public void customerLinkSet(
           @WebParam(name = "contractId") int contractId,
           @WebParam(name = "customerId") int customerId) throws Exception;

   /**
    * Получение списка контрактов, к которым привязан клиент.
    *
    * @param customerId ID клиента
    * @param onTime время
    * @return список контрактов, привязанных к клиенту
    */
   @WebMethod
   public List<CustomerContract> customerContracts(@WebParam(name = "customerId") int customerId,
           @XmlJavaTypeAdapter(type = LocalDateTime.class,
           value = XmlAdapters.LocalDateTimeAdapter.class) @WebParam(name = "onTime") LocalDateTime onTime) throws Exception;

   /**
    * Отвязывает контракт от клиента, если контракт для этого клиента был последним, в случае успешной отвязки
    * так же удаляет клиента.
    *
    * @param contractId ID контракта
    * @param unlinkTime дата отвязки
    * @return false - клиент удален, true - еще остались привязанные контракты к клиенту
    */
   @WebMethod
   public boolean customerUnlinkContract(@WebParam(name = "contractId") int contractId,
           @XmlJavaTypeAdapter(type = LocalDateTime.class,
           value = XmlAdapters.LocalDateTimeAdapter.class) @WebParam(name = "unlinkTime") LocalDateTime unlinkTime) throws Exception;

   /**
    * Возвращает параметры клиента из истории изменения параметров клиента.
    *
    * @param customerId id клиента
    * @param fieldKey ключ поля
    * @param lastRecordCount количество записей, начиная с последней
    * @return параметры клиента
    * @throws Exception
    */
   @WebMethod
   public String customerParameterHistory(@WebParam(name = "customerId") int customerId,
           @WebParam(name = "fieldKey") String fieldKey,
           @WebParam(name = "lastRecordCount") int lastRecordCount) throws Exception;

   /**
    * Адреса електронной почты клиента
    *
    * @param customerId идентификатор клиента
    * @param contractId идентификатор контракта
    * @return списко адроесов
    */
   @WebMethod
   public List<String> customerEmails(@WebParam(name = "customerId") int customerId,
           @WebParam( name = "contractId" ) int contractId) throws Exception;

   /**
    * Возвращает список "настраиваемых параметров". Записи содержат id, наименование, тип, значение параметра
    * @param customerId ID клиента
    * @throws Exception
    */
   @WebMethod
   public List<CustomerPropertyParam> customerPropertyParams(@WebParam(name = "customerId") int customerId) throws Exception;
}
