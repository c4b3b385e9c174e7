package ru.seltevo.bgbilling.kernel.contract.api.server.bean.customer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerAccount;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerContract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerLink;
import ru.seltevo.bgbilling.kernel.customer.common.bean.Customer;
import ru.seltevo.bgbilling.kernel.customer.common.bean.CustomerContactType;
import ru.seltevo.bgbilling.kernel.customer.common.bean.CustomerEmployee;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.PeriodWithTime;
import ru.seltevo.common.model.SearchResult;

public class CustomerDao {

	public static final String TABLE_CUSTOMER = "customer";
	public static final String TABLE_CUSTOMER_LOG = "customer_log";
	public static final String TABLE_CUSTOMER_LINK = "customer_link";
	public static final String TABLE_CUSTOMER_ACCOUNT = "customer_account";

	private Connection con;
	private static final Logger logger = LogManager.getLogger();

	/**
	 * Создает экземпляр дао контрагентов с переданным параметром.
	 * 
	 * @param con коннект
	 */
	public CustomerDao(Connection con) {
		this.con = con;
	}

	/**
	 * Заполняет результат поиска контрагентами по фильтру.
	 * 
	 * @param searchResult результат поиска со страницей и списком контрагентов
	 * @param customerType тип контрагента
	 * @param filters фильтры для контрагента
	 * @throws BGException
	 */
	public void searchCustomer(SearchResult<Customer> searchResult, Customer.CustomerType customerType, List<KeyValue> filters) throws BGException {
		Page page = searchResult.getPage();
		List<Customer> list = searchResult.getList();
		boolean filter = (filters != null && !filters.isEmpty());
		// SQL_CALC_FOUND_ROWS lets foundRows() report the total ignoring the page LIMIT. It has to
		// be read on the same connection right after this query.
		String query = "SELECT SQL_CALC_FOUND_ROWS * FROM customer WHERE type=?" + (filter ? getSQLFilter(filters) : "") + (page != null ? page.sqlLimit() : "");
		try (PreparedStatement ps = con.prepareStatement(query)) {
			int index = 1;
			ps.setString(index++, customerType.getType());
			if (filter) {
				for (KeyValue keyValue : filters) {
					ps.setString(index++, keyValue.getKey());
					// The filter value is wrapped in % on both sides, giving a substring match.
					// Any % or _ inside the value keeps its LIKE meaning.
					ps.setString(index++, "%" + keyValue.getValue() + "%");
				}
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					list.add(Customer.builder().setId(rs.getInt("id"))
										.setCustomerType(Customer.CustomerType.defineType(rs.getString("type")))
										.setData(rs.getString("data"))
									.build());
				}
			}
			if (page != null) {
				page.setRecordCount(ServerUtils.foundRows(con));
			}
		} catch (SQLException ex) {
			throw new BGException(ex);
		}
		if (!list.isEmpty()) {
			List<Integer> customerIds = list.stream().map(a -> a.getId()).toList();
			// The ids are concatenated into the SQL text rather than bound as parameters. Only
			// links still active at the current time are counted.
			query = "SELECT customer_id, COUNT(contract_id) AS contract_count FROM customer_link WHERE (`date_to` IS NULL OR `date_to` >= now()) AND customer_id IN (" + Utils.toString(customerIds) + ") GROUP BY customer_id";
			try (
				PreparedStatement ps = con.prepareStatement(query);
				ResultSet rs = ps.executeQuery();) {
				while (rs.next()) {
					int customerid = rs.getInt("customer_id");
					int contractCount = rs.getInt("contract_count");
					// Customers with no active links keep their default contract count.
					list.stream().filter(a -> a.getId() == customerid).findFirst().ifPresent(a -> { a.setContractCount(contractCount); });
				}
			} catch (SQLException ex) {
				throw new BGException(ex);
			}
		}
	}

	/**
	 * Возвращает фильтр по модели фильтра.
	 * 
	 * @param filters модель фильтра
	 * @return фильтр
	 */
	private String getSQLFilter(List<KeyValue> filters) {
		// One subquery is added per filter, and each contributes two parameters, a key and a LIKE
		// pattern. The filters are joined with AND, so a customer must match all of them.
		return (filters != null && !filters.isEmpty()) ? (" AND id IN ( SELECT customer_id FROM customer_log WHERE old=0 AND field_key=? AND field_value LIKE ? )".repeat(filters
						.size())) : "";
	}

	/**
	 * Возвращает связь с контрагентом по договору
	 * @param contractId идентификатор договора
	 * @param dateTime время
	 * @return связь с контрагентом
	 * @throws BGException
	 */
	public Optional<CustomerLink> getCustomerLink(int contractId, LocalDateTime dateTime) throws BGException {
		CustomerLink customerLink = null;
		// Both ends of the period are inclusive. A null date_to means the link is open-ended.
		String query = "SELECT * FROM " + CustomerDao.TABLE_CUSTOMER_LINK + " WHERE contract_id=? AND ( date_from<=? AND (date_to IS NULL OR date_to>=?))";
		try (PreparedStatement ps = con.prepareStatement(query)) {
			int index = 1;
			ps.setInt(index++, contractId);
			ps.setTimestamp(index++, TimeUtils.convertLocalDateTimeToTimestamp(dateTime));
			ps.setTimestamp(index, TimeUtils.convertLocalDateTimeToTimestamp(dateTime));
			try (ResultSet rs = ps.executeQuery()) {
				// If several periods cover the instant, the last row returned wins.
				while (rs.next()) {
					customerLink = CustomerLink.builder()
							.setCustomerId(rs.getInt("customer_id"))
							.setContractId(rs.getInt("contract_id"))
							.setCustomerAccount(rs.getLong("account"))
							.setPeriod(new PeriodWithTime(rs.getTimestamp("date_from"), rs.getTimestamp("date_to")))
						.build();
				}
			}
		} catch (SQLException e) {
			throw new BGException(e);
		}
		return Optional.ofNullable(customerLink);
	}

	/**
	 * Добавляет связь с контрагентом
	 * @param customerLink модель связи с контрагентом
	 * @throws BGException
	 */
	public void addCustomerLink(CustomerLink customerLink) throws BGException {
		// A null link is silently ignored.
		if (customerLink == null) {
			return;
		}
		String query = "INSERT INTO customer_link SET customer_id=?, contract_id=?, date_from=?, date_to=?";
		try (PreparedStatement ps = con.prepareStatement(query)) {
			int index = 1;
			ps.setInt(index++, customerLink.getCustomerId());
			ps.setInt(index++, customerLink.getContractId());
			ps.setTimestamp(index++, TimeUtils.convertLocalDateTimeToTimestamp(customerLink.getPeriod().getLocalDateTimeFrom()));
			ps.setTimestamp(index, TimeUtils.convertLocalDateTimeToTimestamp(customerLink.getPeriod().getLocalDateTimeTo()));
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new BGException(e);
		}
	}

	/**
	 * Добавляет нового контрагента по типу контрагента
	 *
	 * @param type тип контрагента
	 * @return идентификатор нового контрагента
	 * @throws BGException
	 */
	public int getNewCustomerId(Customer.CustomerType type) throws BGException {
		try (PreparedStatement ps = con.prepareStatement("INSERT INTO " + CustomerDao.TABLE_CUSTOMER + " SET `type`=?, `data`=?", Statement.RETURN_GENERATED_KEYS)) {
			ps.setString(1, type.getType());
			// A new customer starts with an empty JSON object, so the JSON updaters above always
			// have an object to parse.
			ps.setString(2, "{}");
			ps.executeUpdate();
			return ServerUtils.lastInsertId(ps);
		} catch (SQLException e) {
			throw new BGException(e);
		}
	}

	/**
	 * Обновляет значение у контрагента по ключу в базе данных.
	 *
	 * @param customerId идентификатор контрагента
	 * @param fieldKey ключ
	 * @param fieldValue значение
	 * @param userId идентификатор юзера
	 * @return данные клиента
	 * @throws BGException
	 */
	public String updateCustomerFieldValue(int customerId, String fieldKey, String fieldValue, int userId) throws BGException {
		String data = null;
		String querySelect = "SELECT data FROM " + CustomerDao.TABLE_CUSTOMER + " WHERE id=?";
		String queryUpdate = "UPDATE " + CustomerDao.TABLE_CUSTOMER + " SET data=? WHERE id=? AND data=?";
		try (PreparedStatement psSelect = con.prepareStatement(querySelect); PreparedStatement psUpdate = con.prepareStatement(queryUpdate)) {
			// This is an optimistic-concurrency loop. The UPDATE matches only while data still
			// equals the text that was read, so a concurrent writer makes it affect 0 rows and the
			// loop re-reads and retries. The loop only ends once the write succeeds or no change
			// is needed.
			while (true) {
				// Получаем клиента из базы данных
				String oldData = "{}";
				psSelect.setInt(1, customerId);
				try (ResultSet rs = psSelect.executeQuery()) {
					while (rs.next()) {
						oldData = rs.getString("data");
					}
				}
				JSONObject customerFromDB = new JSONObject(oldData);

				// Получаем от json класс наследия родителя контрагента
				JSONObject parentOfCustomer = customerFromDB;
				// The key is a slash path with an optional leading slash, for example
				// "/customer/name" becomes ["customer","name"]. Missing intermediate objects are
				// created along the way.
				String[] fields = (fieldKey.startsWith("/") ? fieldKey.substring(1) : fieldKey).split("/");
				for (int index = 0; index < fields.length - 1; index++) {
					// Вытаскиваем нужный класс по ключу
					JSONObject innerParent = parentOfCustomer.optJSONObject(fields[index]);
					if (innerParent == null) {
						// Создаем json класс если он не найден под ключом
						innerParent = new JSONObject();
						parentOfCustomer.put(fields[index], innerParent);
					}
					parentOfCustomer = innerParent;
				}

				// Вытаскиваем значение по ключу и проверяем на идентичность с новым значением
				String key = fields[fields.length - 1];
				// getString throws if the existing value under the key is not a string.
				String oldText = parentOfCustomer.has(key) ? parentOfCustomer.getString(key) : null;
				data = oldData;
				// When the value is unchanged, the write is skipped, but the log entry below is
				// still written.
				if (oldText == null || !oldText.equals(fieldValue)) {
					// определяем контакт и если да, на удаление это или добавление
					if (Utils.isBlankString(fieldValue) && isContactField(fieldKey)) {
						// The contact lookup is a query relative to the document root. If nothing
						// is found there, contacts is null and nothing is removed.
						JSONObject contacts = (JSONObject) customerFromDB.optQuery("/customer/contact");
						if (contacts != null && contacts.has(key)) {
							contacts.remove(key);
						}
					} else if (Utils.isBlankString(fieldValue)) {
						// удаляем
						if (parentOfCustomer.has(key)) {
							parentOfCustomer.remove(key);
						}
					} else {
						// обновляем строковое значение
						parentOfCustomer.put(key, fieldValue);
					}

					// Приобразуем json класс с построчными данными и обновляем таблицу
					data = customerFromDB.toString();
					psUpdate.setString(1, data);
					psUpdate.setInt(2, customerId);
					psUpdate.setString(3, oldData);
					int updateRow = psUpdate.executeUpdate();
					if (logger.isDebugEnabled()) {
						logger.debug("updateCustomerFieldValue() => customerId = {}; newData = {}; oldData = {}; updateRow = {}", customerId, data, oldData, updateRow);
					}
					// A write that affected 0 rows means the data changed since it was read, so
					// the loop re-reads and reapplies the change.
					if (updateRow <= 0) {
						continue;
					}
				}

				// Обновляем лог действий
				updateLog(customerId, fieldKey, fieldValue, userId);
				break;
			}
		} catch (SQLException e) {
			throw new BGException(e);
		}
		return data;
	}

	/**
	 * Обновление контакта у клиента.
	 *
	 * @param customerId идентификатор клиента.
	 * @param contactType тип контакта
	 * @param value значение
	 * @param userId идентификатор пользователя
	 * @return данные клиента
	 * @throws BGException
	 */
	public String updateCustomerContact(int customerId, CustomerContactType contactType, String value, int userId) throws BGException {
		String data = null;
		String querySelect = "SELECT data FROM " + CustomerDao.TABLE_CUSTOMER + " WHERE id=?";
		String queryUpdate = "UPDATE " + CustomerDao.TABLE_CUSTOMER + " SET data=? WHERE id=? AND data=?";
		try (PreparedStatement psSelect = con.prepareStatement(querySelect); PreparedStatement psUpdate = con.prepareStatement(queryUpdate)) {
			// This uses the same compare-and-swap retry loop as updateCustomerFieldValue. The loop
			// breaks early when the result equals what was read, so an unchanged contact causes no
			// UPDATE.
			while (true) {
				// Получаем клиента из базы
				String oldData = "{}";
				psSelect.setInt(1, customerId);
				try (ResultSet rs = psSelect.executeQuery()) {
					while (rs.next()) {
						oldData = rs.getString("data");
					}
				}
				JSONObject customerFromDB = new JSONObject(oldData);

				//  Получаем от json класс наследия родителя контрагента
				JSONObject customer = (JSONObject) customerFromDB.optQuery("/customer");
				if (customer == null) {
					// Создаем json класс если он не найден под ключом
					customer = new JSONObject();
					customerFromDB.put("customer", customer);
				}

				// Вытаскиваем json класс с контактами элемента или добавляем новый если не найден класс
				JSONObject contact = (JSONObject) customerFromDB.optQuery("/customer/contact");
				if (contact == null) {
					contact = new JSONObject();
					customer.put("contact", contact);
				}

				// определяем ключ запроса
				String key = contactType.name().toLowerCase();

				// определяем значение к ключу
				if (Utils.notEmptyString(value)) {
					// The value must be a JSON array text. A non-empty value that is not an array
					// makes the constructor throw, and that exception is not caught here.
					contact.put(key, new JSONArray(value));
				} else if (contact.has(key)) {
					contact.remove(key);
				}

				// прерываем цикл если значения идентичны
				data = customerFromDB.toString();
				// If the serialized result is identical to the stored text, the write is skipped.
				// The comparison is textual, so a stored text formatted differently from
				// toString() still triggers one write.
				if (oldData.equals(data)) {
					break;
				}

				// Приобразуем json класс с построчными данными и обновляем таблицу у документа
				psUpdate.setString(1, data);
				psUpdate.setInt(2, customerId);
				psUpdate.setString(3, oldData);
				int updateRow = psUpdate.executeUpdate();
				if (logger.isDebugEnabled()) {
					logger.debug("updateCustomerContact() => customerId = {}; newData = {}; oldData = {}; updateRow = {}", customerId, data, oldData, updateRow);
				}
				if (updateRow > 0) {
					break;
				}
			}

			// Добавляем лог
			StringBuilder emails = new StringBuilder();
			if (Utils.notEmptyString(value)) {
				// The log value is the "value" field of each array element, joined with "; ". For
				// example, two elements with values a@x and b@x give "a@x; b@x".
				new JSONArray(value).forEach(a -> emails.append(emails.length() > 0 ? "; " : "").append(((JSONObject) a).optString("value")));
			}
			// The log is written on every call, even when the stored data did not change.
			updateLog(customerId, contactType.key, emails.toString(), userId);
		} catch (SQLException e) {
			throw new BGException(e);
		}
		return data;
	}

	/**
	 * Обновление банков.
	 *
	 * @param customerId идентификатор клиента.
	 * @param text строка для обработки
	 * @param userId идентификатор пользователя
	 * @return данные клиента
	 * @throws BGException
	 */
	public String updateCustomerBank(int customerId, String text, int userId) throws BGException {
		String data = null;
		String querySelect = "SELECT data FROM " + CustomerDao.TABLE_CUSTOMER + " WHERE id=?";
		String queryUpdate = "UPDATE " + CustomerDao.TABLE_CUSTOMER + " SET data=? WHERE id=? AND data=?";
		try (PreparedStatement psSelect = con.prepareStatement(querySelect); PreparedStatement psUpdate = con.prepareStatement(queryUpdate)) {
			while (true) {
				// Получаем клиента из базы
				String oldData = "{}";
				psSelect.setInt(1, customerId);
				try (ResultSet rs = psSelect.executeQuery()) {
					while (rs.next()) {
						oldData = rs.getString("data");
					}
				}
				JSONObject customerFromDB = new JSONObject(oldData);

				//  Получаем от json класс наследия родителя контрагента
				JSONObject customer = (JSONObject) customerFromDB.optQuery("/customer");
				if (customer == null) {
					// Создаем json класс если он не найден под ключом
					customer = new JSONObject();
					customerFromDB.put("customer", customer);
				}

				// сносим старый обьект банков
				customer.remove("bank");

				// добавляем новый обьект банков если он есть
				if (Utils.notEmptyString(text)) {
					customer.put("bank", new JSONArray(text));
				}

				// прерываем цикл если значения идентичны
				data = customerFromDB.toString();
				if (oldData.equals(data)) {
					break;
				}

				// Приобразуем json класс с построчными данными и обновляем таблицу у документа
				psUpdate.setString(1, data);
				psUpdate.setInt(2, customerId);
				psUpdate.setString(3, oldData);
				int updateRow = psUpdate.executeUpdate();
				if (logger.isDebugEnabled()) {
					logger.debug("updateCustomerBank() => customerId = {}; newData = {}; oldData = {}; updateRow = {}", customerId, data, oldData, updateRow);
				}
				if (updateRow > 0) {
					break;
				}
			}

			// Добавляем лог
			StringBuilder banks = new StringBuilder();
			if (Utils.notEmptyString(text)) {
				new JSONArray(text).forEach(a -> banks.append(banks.length() > 0 ? "; " : "").append(((JSONObject) a).optString("value")));
			}
			updateLog(customerId, "/customer/bank", banks.toString(), userId);
		} catch (SQLException e) {
			throw new BGException(e);
		}
		return data;
	}

	/**
	 * Возвращает список сотрудников контрагента.
	 *
	 * @param customerId идентификатор клиента.
	 * @return список сотрудников
	 * @throws BGException
	 */
	public List<CustomerEmployee> customerEmployeeList(int customerId) throws BGException {
		String query = "SELECT data FROM " + CustomerDao.TABLE_CUSTOMER + " WHERE id=?";
		try (PreparedStatement ps = con.prepareStatement(query)) {
			List<CustomerEmployee> customerEmployees = new ArrayList<>();
			ps.setInt(1, customerId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					JSONObject json = new JSONObject(rs.getString("data"));
					if (json != null) {
						JSONArray array = (JSONArray) json.optQuery("/customer/employee");
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								customerEmployees.add(CustomerEmployee.fromJSON(array.getJSONObject(i)));
							}
						}
					}
				}
			}
			return customerEmployees;
		} catch (SQLException e) {
			throw new BGException(e);
		}
	}

	/**
	 * Добавляет или обновляет сотрудника контрагента
	 *
	 * @param customerId идентификатор клиента
	 * @param value сотрудник
	 * @param userId идентификатор юзера
	 * @return данные клиента
	 * @throws BGException
	 */
	public String customerEmployeeUpdate(int customerId, CustomerEmployee value, int userId) throws BGException {
		String data = null;
		String querySelect = "SELECT data FROM " + CustomerDao.TABLE_CUSTOMER + " WHERE id=?";
		String queryUpdate = "UPDATE " + CustomerDao.TABLE_CUSTOMER + " SET data=? WHERE id=? AND data=?";
		try (PreparedStatement psSelect = con.prepareStatement(querySelect); PreparedStatement psUpdate = con.prepareStatement(queryUpdate)) {
			// The UUID is assigned before the retry loop so every attempt, and the log key, use
			// the same identifier.
			if (Utils.isEmptyString(value.getUuid())) {
				value.setUuid(UUID.randomUUID().toString());
			}
			while (true) {
				// Получаем клиента из базы
				String oldData = "{}";
				psSelect.setInt(1, customerId);
				try (ResultSet rs = psSelect.executeQuery()) {
					while (rs.next()) {
						oldData = rs.getString("data");
					}
				}
				JSONObject customerFromDB = new JSONObject(oldData);

				// Получаем от json класс наследия родителя контрагента
				JSONObject customer = (JSONObject) customerFromDB.optQuery("/customer");
				if (customer == null) {
					// Создаем json класс если он не найден под ключом
					customer = new JSONObject();
					customerFromDB.put("customer", customer);
				}

				// Получаем от json класс наследия родителя контрагента
				JSONArray employee = (JSONArray) customer.optQuery("/employee");
				if (employee == null) {
					// Создаем json класс если он не найден под ключом
					employee = new JSONArray();
					customer.put("employee", employee);
				}

				// заполняем нужными данными
				boolean update = false;
				String uuid = value.getUuid();
				for (int i = 0; i < employee.length(); i++) {
					JSONObject json = employee.getJSONObject(i);
					// Every element with a matching uuid is replaced. A new element is appended
					// only when none matched.
					if (json.optString("uuid").equals(uuid)) {
						employee.put(i, value.toJSON());
						update = true;
					}
				}
				if (!update) {
					employee.put(value.toJSON());
				}

				// Обновляем клиента
				data = customerFromDB.toString();
				if (!oldData.equals(data)) {
					psUpdate.setString(1, data);
					psUpdate.setInt(2, customerId);
					psUpdate.setString(3, oldData);
					int updateRow = psUpdate.executeUpdate();
					if (logger.isDebugEnabled()) {
						logger.debug("updateCustomerEmployee() => customerId = {}; newData = {}; oldData = {}; updateRow = {}", customerId, data, oldData, updateRow);
					}
					if (updateRow <= 0) {
						continue;
					}
				}

				// Обновляем лог документа
				updateLog(customerId, "/customer/employee-" + value.getUuid(), value.toJSON().toString(), userId);
				break;
			}
		} catch (SQLException e) {
			throw new BGException(e);
		}
		return data;
	}

	/**
	 * Удаляет сотрудника по идентификатору uuid
	 *
	 * @param customerId идентификатор контрагента
	 * @param uuid идентификатор сотрудника
	 * @param userId идентификатор юзера
	 * @return данные обновленного клиента
	 * @throws BGException
	 */
	public String customerEmployeeDelete(int customerId, String uuid, int userId) throws BGException {
		String data = null;
		String querySelect = "SELECT data FROM " + CustomerDao.TABLE_CUSTOMER + " WHERE id=?";
		String queryUpdate = "UPDATE " + CustomerDao.TABLE_CUSTOMER + " SET data=? WHERE id=? AND data=?";
		try (PreparedStatement psSelect = con.prepareStatement(querySelect); PreparedStatement psUpdate = con.prepareStatement(queryUpdate)) {
			while (true) {
				// Получаем клиента из базы
				String oldData = "{}";
				psSelect.setInt(1, customerId);
				try (ResultSet rs = psSelect.executeQuery()) {
					while (rs.next()) {
						oldData = rs.getString("data");
					}
				}
				JSONObject customerFromDB = new JSONObject(oldData);

				// Получаем от json класс наследия родителя контрагента
				JSONObject customer = (JSONObject) customerFromDB.optQuery("/customer");
				if (customer == null) {
					// создаем json класс если он не найден под ключом
					customer = new JSONObject();
					customerFromDB.put("customer", customer);
				}

				// Получаем от json класс наследия родителя контрагента
				JSONArray employee = (JSONArray) customer.optQuery("/employee");
				if (employee == null) {
					// создаем json класс если он не найден под ключом
					employee = new JSONArray();
					customer.put("employee", employee);
				}

				// удаляем сотрудника с нужным uuid
				for (int i = 0; i < employee.length(); i++) {
					JSONObject json = employee.getJSONObject(i);
					// Only the first element with a matching uuid is removed.
					if (json.optString("uuid").equals(uuid)) {
						employee.remove(i);
						break;
					}
				}

				// Обновляем клиента
				data = customerFromDB.toString();
				if (!oldData.equals(data)) {
					psUpdate.setString(1, data);
					psUpdate.setInt(2, customerId);
					psUpdate.setString(3, oldData);
					int updateRow = psUpdate.executeUpdate();
					if (logger.isDebugEnabled()) {
						logger.debug("updateCustomerEmployee() => customerId = {}; newData = {}; oldData = {}; updateRow = {}", customerId, data, oldData, updateRow);
					}
					if (updateRow <= 0) {
						continue;
					}
				}

				// Обновляем лог документа
				updateLog(customerId, "/customer/employee-" + uuid, null, userId);
				break;
			}
		} catch (SQLException e) {
			throw new BGException(e);
		}
		return data;
	}

	/**
	 * Проверяет значение на контакт клиента
	 * 
	 * @param fieldKey ключ для проверки
	 * @return true, если ключ относится к контакту
	 */
	private boolean isContactField(String fieldKey) {
		// определяем несколько полей для определения контакта
		return fieldKey.contains("phone") || fieldKey.contains("home_phone") || fieldKey.contains("email");
	}

	/**
	 * Обновление лога параметров клиента.
	 *
	 * @param customerId идентификатор клиента.
	 * @param fieldKey ключ поля
	 * @param fieldValue значение поля
	 * @param userId идентификатор пользователя который создал
	 * @throws SQLException
	 */
	private void updateLog(int customerId, String fieldKey, String fieldValue, int userId) throws SQLException {
		// делаем валидный адрес поля параметра
		if (!fieldKey.startsWith("/")) {
			fieldKey = "/" + fieldKey;
		}
		if (isContactField(fieldKey) && !fieldKey.startsWith("/customer/contact")) {
			fieldKey = "/customer/contact" + fieldKey;
		}
		// Earlier entries for the same key are flagged old=1 first, so at most the newly inserted
		// row stays current (old=0). The lookups in getCustomerParameter, searchByKey and
		// getSQLFilter rely on this.
		String queryUpdate = "UPDATE " + CustomerDao.TABLE_CUSTOMER_LOG + " SET `old`=1 WHERE customer_id=? AND `field_key`=?";
		String queryInsert = "INSERT INTO " + CustomerDao.TABLE_CUSTOMER_LOG + " SET `customer_id`=?, `update_time`=NOW(), `user_id`=?, `field_key`=?, `field_value`=?";
		try (PreparedStatement psUpdate = con.prepareStatement(queryUpdate); PreparedStatement psInsert = con.prepareStatement(queryInsert)) {
			// старые при новых значениях помечаем флагом как ненужные
			psUpdate.setInt(1, customerId);
			psUpdate.setString(2, fieldKey);
			psUpdate.executeUpdate();

			// добавляем новое значение
			int parameterIndex = 1;
			psInsert.setInt(parameterIndex++, customerId);
			psInsert.setInt(parameterIndex++, userId);
			psInsert.setString(parameterIndex++, fieldKey);
			psInsert.setString(parameterIndex, Utils.maskBlank(fieldValue, ""));
			psInsert.executeUpdate();
		}
	}

	/**
	 * Возвращает данные контрагента
	 * 
	 * @param customerId идентификатор клиента
	 * @return данные клиента
	 */
	public JSONObject getCustomerDataJson(int customerId) throws BGException {
		// Non-positive ids return an empty object without any query. A positive id with no row
		// makes getCustomer return null, and getData() then fails.
		if (customerId <= 0) {
			return new JSONObject();
		}
		return new JSONObject(getCustomer(customerId).getData());
	}

	/**
	 * Возвращает модель клиента по идентификатору.
	 * 
	 * @param customerId идентификатор клиента
	 * @return клиент
	 * @throws BGException
	 */
	public Customer getCustomer(int customerId) throws BGException {
		Customer customer = null;
		try (PreparedStatement psSelect = con.prepareStatement("SELECT * FROM " + CustomerDao.TABLE_CUSTOMER + " WHERE id=?")) {
			psSelect.setInt(1, customerId);
			try (ResultSet rs = psSelect.executeQuery();) {
				while(rs.next()) {
					customer = Customer.builder()
															.setId(customerId)
															.setCustomerType(Customer.CustomerType.defineType(rs.getString("type")))
															.setData(rs.getString("data"))
														.build();
				}
			}
		} catch (SQLException e) {
			throw new BGException(e);
		}
		// The result is null when no row has this id.
		return customer;
	}

	/**
	 * Ищет клиента по переданным параметрам
	 * 
	 * @param customerType тип клиента для поиска
	 * @param key ключ поиска клиента
	 * @param value данные к ключу поиска клиента
	 * @return массив json клиентов
	 * @throws BGException
	 */
	public JSONArray searchByKey(Customer.CustomerType customerType, String key, String value) throws BGException {
		JSONArray customers = new JSONArray();
		// The WHERE conditions on cl make this LEFT JOIN behave as an inner join, so only
		// customers whose current log value for the key equals the value exactly are returned.
		String query = "SELECT c.`id`, c.`data` FROM " + CustomerDao.TABLE_CUSTOMER + " AS c LEFT JOIN " + CustomerDao.TABLE_CUSTOMER_LOG
						+ " AS cl ON cl.`customer_id`=c.`id` WHERE c.`type`=? AND cl.`old`=0 AND cl.`field_key`=? AND cl.`field_value`=?";
		try (PreparedStatement psSelect = con.prepareStatement(query)) {
			int parameterIndex = 1;
			psSelect.setString(parameterIndex++, customerType.getType());
			psSelect.setString(parameterIndex++, key);
			psSelect.setString(parameterIndex, value);
			ResultSet rs = psSelect.executeQuery();
			while (rs.next()) {
				JSONObject customerFromDB = new JSONObject(rs.getString("data"));
				JSONObject customer = new JSONObject();
				if (customerType == Customer.CustomerType.JUR_CUSTOMER) {
					customer.put("id", rs.getInt("id"));
					customer.put("title", customerFromDB.optQuery(Customer.CustomerJur.NAME.key()));
					customer.put("inn", customerFromDB.optQuery(Customer.CustomerJur.INN.key()));
					customer.put("ogrn", customerFromDB.optQuery(Customer.CustomerJur.OGRN.key()));
				} else if (customerType == Customer.CustomerType.FIZ_CUSTOMER) {
					StringBuilder fio = new StringBuilder();
					Object last = customerFromDB.optQuery(Customer.CustomerFiz.LAST_NAME.key());
					fio.append((last == null) ? "" : (last + " "));
					Object first = customerFromDB.optQuery(Customer.CustomerFiz.FIRST_NAME.key());
					fio.append((first == null) ? "" : (first + " "));
					Object middle = customerFromDB.optQuery(Customer.CustomerFiz.MIDDLE_NAME.key());
					fio.append((middle == null) ? "" : (middle));
					StringBuilder passport = new StringBuilder();
					Object passportRF = customerFromDB.optQuery(Customer.CustomerFizDocument.PASSPORT_RF.key());
					if (passportRF != null) {
						JSONObject passportObject = (JSONObject) passportRF;
						passport.append(passportObject.optString("series")).append(" ").append(passportObject.optString("number"));
					}
					Object birthday = customerFromDB.optQuery(Customer.CustomerFiz.BIRTHDAY.key());
					customer.put("id", rs.getInt("id"));
					customer.put("title", fio.toString().trim());
					// The birthday is expected as an ISO date string, for example 2000-01-31,
					// which becomes 31.01.2000. Any other format throws, and the exception is
					// wrapped in BGException.
					customer.put("birthday", (birthday == null) ? "" : TimeUtils.format(LocalDate.parse((String) birthday), "dd.MM.yyyy"));
					customer.put("passport", passport.toString().trim());
				}
				customers.put(customer);
			}
			rs.close();
		} catch (Exception e) {
			throw new BGException(e);
		}
		return customers;
	}

	/**
	 * Устанавливает связь между контрагентом и договором.
	 * 
	 * @param contractId идентификатор договора
	 * @param customerId идентификатор клиента
	 * @param linkDateTimeFrom дата начала связи
	 * @throws BGException
	 */
	public void setCustomerLink(int contractId, int customerId, LocalDateTime linkDateTimeFrom) throws BGException {
		// A null start time does nothing at all, so the existing links are left untouched.
		if (linkDateTimeFrom == null) {
			return;
		}
		String selectQuery = "SELECT * FROM " + CustomerDao.TABLE_CUSTOMER_LINK + " WHERE contract_id=?";
		String insertQuery = "INSERT INTO " + CustomerDao.TABLE_CUSTOMER_LINK + " SET contract_id=?, customer_id=?, date_from=?";
		String updateQuery = "UPDATE " + CustomerDao.TABLE_CUSTOMER_LINK + " SET date_to=? WHERE contract_id=? AND customer_id=? AND date_from=?";
		String deleteQuery = "DELETE FROM " + CustomerDao.TABLE_CUSTOMER_LINK + " WHERE contract_id=? AND customer_id=? AND date_from=? AND date_to<=>?";
		try (PreparedStatement psSelect = con.prepareStatement(selectQuery); PreparedStatement psInsert = con.prepareStatement(insertQuery);
						PreparedStatement psUpdate = con.prepareStatement(updateQuery); PreparedStatement psDelete = con.prepareStatement(deleteQuery)) {
			int parameterIndex = 1;
			psSelect.setInt(parameterIndex++, contractId);
			try (ResultSet rs = psSelect.executeQuery()) {
				while (rs.next()) {
					int linkCustomerId = rs.getInt("customer_id");
					LocalDateTime dateFrom = TimeUtils.convertTimestampToLocalDateTime(rs.getTimestamp("date_from"));
					LocalDateTime dateTo = TimeUtils.convertTimestampToLocalDateTime(rs.getTimestamp("date_to"));
					// Если период связи был задан раньше по этому договору и контрагенту и period.getTo() < linkDateTimeFrom, то ничего не делаем.
					if (dateFrom != null && dateFrom.isBefore(linkDateTimeFrom) && dateTo != null && dateTo.isBefore(linkDateTimeFrom)) {
						continue;
					}
					// Если period.getFrom() != null и linkDateTimeFrom < period.getFrom() (увели дату старта), то просто удаляем строку
					else if (dateFrom != null && linkDateTimeFrom.isBefore(dateFrom)) {
						parameterIndex = 1;
						psDelete.setInt(parameterIndex++, contractId);
						psDelete.setInt(parameterIndex++, linkCustomerId);
						psDelete.setTimestamp(parameterIndex++, rs.getTimestamp("date_from"));
						psDelete.setTimestamp(parameterIndex, rs.getTimestamp("date_to"));
						psDelete.executeUpdate();
						continue;
					}
					// Если period.getFrom() < linkDateTimeFrom, и period.getTo() == null или period.getTo() > linkDateTimeFrom, то обновляет
					else if ((dateFrom != null && dateFrom.isBefore(linkDateTimeFrom)) && (dateTo == null || linkDateTimeFrom.isBefore(dateTo))) {
						parameterIndex = 1;
						psUpdate.setTimestamp(parameterIndex++, TimeUtils.convertLocalDateTimeToTimestamp(linkDateTimeFrom.minusSeconds(1)));
						psUpdate.setInt(parameterIndex++, contractId);
						psUpdate.setInt(parameterIndex++, linkCustomerId);
						psUpdate.setTimestamp(parameterIndex, rs.getTimestamp("date_from"));
						psUpdate.executeUpdate();
					}
				}
			}
			// Добавляем связь;
			parameterIndex = 1;
			psInsert.setInt(parameterIndex++, contractId);
			psInsert.setInt(parameterIndex++, customerId);
			psInsert.setTimestamp(parameterIndex, TimeUtils.convertLocalDateTimeToTimestamp(linkDateTimeFrom));
			psInsert.executeUpdate();
		} catch (Exception e) {
			throw new BGException(e);
		}
	}

	/**
	 * Возвращает договора клиента по указанной дате.
	 * 
	 * @param customerId идентификатор клиента
	 * @param onTime дата на момент времени нужно выбрать договора
	 * @return список договоров
	 * @throws BGException
	 */
	public List<CustomerContract> getCustomerContracts(int customerId, LocalDateTime onTime) throws BGException {
		List<CustomerContract> contracts = new ArrayList<>();
		String selectQuery = "SELECT c.id, c.title, c.comment, cl.account FROM " + CustomerDao.TABLE_CUSTOMER_LINK + " AS cl LEFT JOIN contract AS c ON c.id=cl.contract_id WHERE cl.customer_id=?"
						+ ((onTime != null) ? (" AND ( cl.date_from IS NULL OR cl.date_from<?) AND ( cl.date_to IS NULL OR cl.date_to>? )") : "");
		try (PreparedStatement psSelect = con.prepareStatement(selectQuery)) {
			int parameterIndex = 1;
			psSelect.setInt(parameterIndex++, customerId);
			if (onTime != null) {
				psSelect.setTimestamp(parameterIndex++, TimeUtils.convertLocalDateTimeToTimestamp(onTime));
				psSelect.setTimestamp(parameterIndex, TimeUtils.convertLocalDateTimeToTimestamp(onTime));
			}
			try (ResultSet rs = psSelect.executeQuery()) {
				while (rs.next()) {
					int id = rs.getInt("id");
					// Links whose contract row is missing come back from the LEFT JOIN with id 0,
					// and they are skipped.
					if (id > 0) {
						contracts.add(CustomerContract.builder()
															.setContractId(id)
															.setTitle(rs.getString("title"))
															.setComment(rs.getString("comment"))
															.setAccount(rs.getLong("account"))
														.build());
					}
				}
			}
		} catch (Exception e) {
			throw new BGException(e);
		}
		return contracts;
	}

	/**
	 * Отвязывает клиента от договора.
	 * 
	 * @param contractId идентификатор договора
	 * @param unlinkTime дата отвязывания клиента
	 * @return результат успешно ли
	 * @throws BGException
	 */
	public boolean setCustomerUnlinkContract(int contractId, LocalDateTime unlinkTime) throws BGException {
		// Only the open link is closed. The method returns false when the contract has no open
		// link.
		String updateQuery = "UPDATE " + CustomerDao.TABLE_CUSTOMER_LINK + " SET date_to=? WHERE contract_id=? AND date_to IS NULL";
		try (PreparedStatement psUpdate = con.prepareStatement(updateQuery)) {
			int parameterIndex = 1;
			psUpdate.setTimestamp(parameterIndex++, TimeUtils.convertLocalDateTimeToTimestamp(unlinkTime));
			psUpdate.setInt(parameterIndex, contractId);
			return psUpdate.executeUpdate() > 0;
		} catch (Exception e) {
			throw new BGException(e);
		}
	}

	/**
	 * Возвращает историю значений параметра клиента.
	 * 
	 * @param customerId идентификатор клиента
	 * @param fieldKey ключ параметра
	 * @param lastRecordCount количество последних записей, 0 - все
	 * @return список логов в виде json строки
	 * @throws BGException
	 */
	public String getCustomerParameterHistory(int customerId, String fieldKey, int lastRecordCount) throws BGException {
		JSONArray jsonArray = new JSONArray();
		try (PreparedStatement psSelect = con
						.prepareStatement("SELECT * FROM " + CustomerDao.TABLE_CUSTOMER_LOG + " WHERE `customer_id`=? AND `field_key`=? ORDER BY `update_time` DESC " + ((lastRecordCount > 0) ? " LIMIT ?" : ""))) {
			int parameterIndex = 1;
			psSelect.setInt(parameterIndex++, customerId);
			psSelect.setString(parameterIndex++, fieldKey);
			if (lastRecordCount > 0) {
				psSelect.setInt(parameterIndex, lastRecordCount);
			}
			try (ResultSet rs = psSelect.executeQuery()) {
				while (rs.next()) {
					JSONObject json = new JSONObject();
					json.put("value", rs.getString("field_value"));
					json.put("date", TimeUtils.format(rs.getTimestamp("update_time"), "dd.MM.yyyy HH:mm:ss"));
					json.put("userId", rs.getInt("user_id"));
					jsonArray.put(json);
				}
			}
		} catch (Exception e) {
			throw new BGException(e);
		}
		return jsonArray.toString();
	}

	/**
	 * Возвращает текущее значение параметра клиента.
	 * 
	 * @param customerId идентификатор клиента
	 * @param fieldKey ключ параметра
	 * @return значение параметра
	 * @throws BGException
	 */
	public String getCustomerParameter(int customerId, String fieldKey) throws BGException {
		String value = null;
		String query = "SELECT * FROM " + CustomerDao.TABLE_CUSTOMER_LOG + " WHERE `customer_id`=? AND old=0 AND `field_key`=?";
		try (PreparedStatement psSelect = con.prepareStatement(query)) {
			int parameterIndex = 1;
			psSelect.setInt(parameterIndex++, customerId);
			psSelect.setString(parameterIndex++, fieldKey);
			try (ResultSet rs = psSelect.executeQuery()) {
				// If several current rows exist, the last one read is returned.
				while (rs.next()) {
					value = rs.getString("field_value");
				}
			}
		} catch (Exception e) {
			throw new BGException(e);
		}
		return value;
	}

	/**
	 * Удаление контрагента.
	 *
	 * @param customerId идентификатор клиента.
	 * @throws BGException
	 */
	public void deleteCustomer(int customerId) throws BGException {
		String queryDelete = "DELETE FROM " + CustomerDao.TABLE_CUSTOMER + " WHERE id=?";
		String queryDeleteLog = "DELETE FROM " + CustomerDao.TABLE_CUSTOMER_LOG + " WHERE customer_id=?";
		String queryDeleteLink = "DELETE FROM " + CustomerDao.TABLE_CUSTOMER_LINK + " WHERE customer_id=?";
		try (PreparedStatement psDelete = con.prepareStatement(queryDelete); PreparedStatement psDeleteLog = con.prepareStatement(queryDeleteLog);
						PreparedStatement psDeleteLink = con.prepareStatement(queryDeleteLink)) {
			// There is no transaction handling here. Each delete commits or fails according to the
			// connection's own settings.
			psDelete.setInt(1, customerId);
			psDelete.executeUpdate();
			psDeleteLog.setInt(1, customerId);
			psDeleteLog.executeUpdate();
			psDeleteLink.setInt(1, customerId);
			psDeleteLink.executeUpdate();
		} catch (SQLException ex) {
			throw new BGException(ex);
		}
	}

	/**
	 * Возвращает контрагента по лицевому счету.
	 * 
	 * @param account лицевой счет
	 * @return контагента или null если небыло найдено
	 */
	public Customer customerByCustomerAccount(long account) throws BGException {
		Customer customer = null;
		String query = "SELECT * FROM " + CustomerDao.TABLE_CUSTOMER_ACCOUNT + " AS ca LEFT JOIN " + CustomerDao.TABLE_CUSTOMER + " AS c ON c.id=ca.customer_id WHERE ca.account=?";
		try (PreparedStatement ps = con.prepareStatement(query)) {
			ps.setLong(1, account);
			try (ResultSet rs = ps.executeQuery()) {
				// A customer_account row without a matching customer still yields a Customer,
				// built from null columns.
				while (rs.next()) {
					customer = Customer.builder()
															.setId(rs.getInt("id"))
															.setCustomerType(Customer.CustomerType.defineType(rs.getString("type")))
															.setData(rs.getString("data"))
														.build();
				}
			}
		} catch (Exception ex) {
			throw new BGException(ex);
		}
		return customer;
	}

	/**
	 * Получение списка лицевых счетов, включая нулевой.
	 * 
	 * @param customerId идентификатор контрагента
	 * @return список с моделью счета и количеством привязанным к нему договоров
	 */
	public List<CustomerAccount> customerAccounts(int customerId) throws BGException {
		List<CustomerAccount> accounts = new ArrayList<>();
		// The first element is always a default account entry, added before the real accounts are
		// listed.
		accounts.add(new CustomerAccount());
		String querySelect = "SELECT * FROM " + CustomerDao.TABLE_CUSTOMER_ACCOUNT + " WHERE `customer_id`=? ORDER BY `account`";
		String querySelectCount = "SELECT `account`, COUNT(*) FROM " + CustomerDao.TABLE_CUSTOMER_LINK
						+ " WHERE `customer_id`=? AND `date_from`<now() AND `date_to` IS NULL GROUP BY `account`";
		try (PreparedStatement psSelect = con.prepareStatement(querySelect); PreparedStatement psSelectCount = con.prepareStatement(querySelectCount)) {
			psSelect.setInt(1, customerId);
			try (ResultSet rs = psSelect.executeQuery()) {
				while (rs.next()) {
					accounts.add(new CustomerAccount(rs.getLong("account"), 0));
				}
			}
			psSelectCount.setInt(1, customerId);
			try (ResultSet rs = psSelectCount.executeQuery()) {
				while (rs.next()) {
					long account = rs.getLong(1);
					int count = rs.getInt(2);
					accounts.stream().filter(a -> a.getAccount() == account).forEach(a -> a.setContractCount(count));
				}
			}
		} catch (SQLException ex) {
			throw new BGException(ex);
		}
		return accounts;
	}

	/**
	 * Добавляет лицевой счет по идентификатору контрагента.
	 * 
	 * @param customerId идентификатор контрагента
	 * @param account лицевой счет
	 * @param userId идентификатор пользователя
	 * @return добавленный лицевой счет
	 */
	public CustomerAccount customerAccountAdd(int customerId, long account, int userId) throws BGException {
		CustomerAccount customerAccount = new CustomerAccount();
		customerAccount.setAccount(account);
		long freeStart = Setup.getSetup().getLong("customer.account.mode.free.start", 0L);
		String accountMode = Setup.getSetup().get("customer.account.mode", "max");
		// The "free" mode looks for the first gap in the account numbers at or above the
		// configured start. The user variable @account carries the previous row's account into the
		// next row, so each pair reads (previous, current). The first pair whose current differs
		// from previous+1 yields previous+1. For example, with accounts 5, 6 and 8 and a start of
		// 5, the pairs are (NULL,5), (5,6) and (6,8), and the result is 7. The first row's NULL
		// makes a+1 NULL, so that row is never selected.
		String querySelect = "SELECT a+1 FROM (SELECT @account a, @account := `account` b FROM " + CustomerDao.TABLE_CUSTOMER_ACCOUNT
						+ ", (SELECT @account := NULL)T WHERE `account`>=? ORDER BY `account`)T WHERE a+1<>b LIMIT 1";
		// The explicit account column is left out only when a non-positive account is requested
		// outside "free" mode. In that case the database generates the number, and the insert
		// binds just customer_id and user_id. This column list must match the parameter binding at
		// the insert below, where account is bound only when it is greater than 0.
		String queryInsert = "INSERT " + CustomerDao.TABLE_CUSTOMER_ACCOUNT + " SET " + ((account <= 0 && !"free".equals(accountMode)) ? "" : "`account`=?, ") + "`customer_id`=?, `user_id`=?";
		String queryUpdate = "UPDATE " + CustomerDao.TABLE_CUSTOMER_ACCOUNT + " SET `customer_id`=? WHERE `account`=? AND `customer_id`=0";
		try (PreparedStatement psSelect = con.prepareStatement(querySelect); PreparedStatement psUpdate = con.prepareStatement(queryUpdate);
						PreparedStatement psInsert = con.prepareStatement(queryInsert, Statement.RETURN_GENERATED_KEYS)) {
			if (account == 0 && "free".equals(accountMode)) {
				psSelect.setLong(1, freeStart);
				try (ResultSet rs = psSelect.executeQuery()) {
					while (rs.next()) {
						account = rs.getLong(1);
					}
				}
				// If no gap is found, no row comes back and account stays 0, so the number after
				// the highest account at or above the start is taken, or the start itself (at
				// least 1) when no such account exists.
				if (account == 0) {
					try (PreparedStatement psMax = con.prepareStatement("SELECT MAX(`account`) FROM " + CustomerDao.TABLE_CUSTOMER_ACCOUNT + " WHERE `account`>=?")) {
						psMax.setLong(1, freeStart);
						try (ResultSet rs = psMax.executeQuery()) {
							account = rs.next() ? rs.getLong(1) + 1 : 1;
						}
					}
					account = Math.max(account, Math.max(freeStart, 1));
				}
			}
			customerAccount.setAccount(account);
			boolean update = false;
			// Rows with customer_id=0 hold account numbers that were released by
			// customerAccountDelete. Such a number is reclaimed by the update first, and a new row
			// is inserted only when no released row matched.
			if (account > 0) {
				psUpdate.setInt(1, customerId);
				psUpdate.setLong(2, account);
				update = psUpdate.executeUpdate() > 0;
			}
			// This branch runs when the account is not positive, or when no released row with that
			// number existed.
			if (!update) {
				int index = 1;
				if (account > 0) {
					psInsert.setLong(index++, account);
				}
				psInsert.setInt(index++, customerId);
				psInsert.setInt(index++, userId);
				psInsert.executeUpdate();
				// The returned account is replaced by the generated key from the insert.
				customerAccount.setAccount(ServerUtils.lastInsertLongId(psInsert));
			}
		} catch (SQLException ex) {
			throw new BGException(ex);
		}
		return customerAccount;
	}

	/**
	 * Отвязывает лицевой счет от контрагента, если к нему не привязаны действующие договора.
	 * 
	 * @param customerId идентификатор контрагента
	 * @param account лицевой счет
	 */
	public void customerAccountDelete(int customerId, long account) throws BGException {
		// Only active, open links of this customer on the account block the release.
		String querySelect = "SELECT count(*) FROM " + CustomerDao.TABLE_CUSTOMER_LINK + " WHERE `account`=? AND `customer_id`=? AND date_from<now() AND date_to IS NULL";
		// Releasing sets customer_id=0 instead of deleting the row, so customerAccountAdd can
		// later reclaim the number.
		String queryUpdate = "UPDATE " + CustomerDao.TABLE_CUSTOMER_ACCOUNT + " SET customer_id=0 WHERE account=?";
		try (PreparedStatement psSelect = con.prepareStatement(querySelect); PreparedStatement psUpdate = con.prepareStatement(queryUpdate)) {
			psSelect.setLong(1, account);
			psSelect.setInt(2, customerId);
			try (ResultSet rs = psSelect.executeQuery()) {
				int count = 0;
				while (rs.next()) {
					count = rs.getInt(1);
				}
				if (count > 0) {
					throw new BGMessageException("Удаление не возможно, есть привязанные договора (" + count + " дог.)");
				}
				psUpdate.setLong(1, account);
				psUpdate.executeUpdate();
			}
		} catch (SQLException ex) {
			throw new BGException(ex);
		}
	}

	/**
	 * Перепривязывает договор к клиентскому аккаунту.
	 * 
	 * @param customerId идентификатор контрагента
	 * @param contractId идентификатор договора
	 * @param account лицевой счет
	 */
	public void customerAccountSet(int customerId, int contractId, long account) throws BGException {
		// Only the link that is currently active is re-pointed. Closed links and future links keep
		// their account.
		String query = "UPDATE " + CustomerDao.TABLE_CUSTOMER_LINK + " SET `account`=? WHERE `customer_id`=? AND `contract_id`=? AND `date_from`<=now() AND `date_to` IS NULL";
		try (PreparedStatement ps = con.prepareStatement(query)) {
			ps.setLong(1, account);
			ps.setInt(2, customerId);
			ps.setInt(3, contractId);
			ps.executeUpdate();
		} catch (SQLException ex) {
			throw new BGException(ex);
		}
	}

}
