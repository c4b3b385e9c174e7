/*
 * Finds contracts whose customer has a given INN. It looks up customers by the "/customer/inn" key
 * and collects the ids of the contracts linked to each found customer at the current moment. It
 * then loads each contract, drops those the filters exclude, and turns the rest into JSON rows
 * with id, title, status, colour and today's balance. The contract type filter picks which
 * customer kinds are searched, a set removes duplicate contract ids, and metadata() describes the
 * columns of those rows.
 */
package ru.seltevo.bgbilling.kernel.contract.search.server.searchimpl;

import jakarta.xml.ws.Holder;

import java.sql.Connection;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerContract;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.customer.CustomerDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.util.BalanceUtils;
import ru.seltevo.bgbilling.kernel.contract.search.common.ContractSearchableFilters;
import ru.seltevo.bgbilling.kernel.contract.search.server.AbstractContractSearchable;
import ru.seltevo.bgbilling.kernel.customer.common.bean.Customer;
import ru.seltevo.bgbilling.kernel.customer.common.bean.Customer.CustomerType;
import ru.seltevo.common.model.Page;

public class SearchContractsByCustomerInn  extends AbstractContractSearchable {
  private final String CONTRACT_STATUS = "status";

  @Override
  public boolean check(String searchData) {
    // Accepts an optional leading sign followed only by digits, so an empty string or mixed input
    // such as "12a4" is rejected here.
    if (!searchData.matches("[-+]?\\d+")) {
      return false;
    }
    // The length limit counts the sign too, so "1234567890" (10 characters) passes while a
    // 13-character string is rejected.
    if (searchData.length() > 12) {
      return false;
    }
    return true;
  }

  @Override
  public List<JSONObject> search (String searchData, int moduleId, ContractSearchableFilters filters, Holder<Page> pageHolder) throws BGException {
    ServerContext serverContext = ServerContext.get();
    Connection con = serverContext.getConnection();
    List<JSONObject> result = new ArrayList<>();

    Set<Integer> cidsOfCustomer = new HashSet<>();
    CustomerDao customerDao = new CustomerDao(con);
    String CUSTOMER_INN_KEY= "/customer/inn";

    // A type of -1 means no type is chosen, so both JUR_CUSTOMER and FIZ_CUSTOMER customers are
    // searched; otherwise 0 selects FIZ_CUSTOMER and any other value selects JUR_CUSTOMER.
    if (filters.getTypeContract() == -1) {
      JSONArray customers = customerDao.searchByKey(CustomerType.JUR_CUSTOMER, CUSTOMER_INN_KEY, searchData);
      for (int x=0; x<customers.length(); x++) {
        JSONObject customer = customers.optJSONObject(x);
        // optInt yields 0 when the record has no usable id, and getCidsOfCustomer returns an empty
        // set for that; addAll into the shared set merges contract ids that several customers have
        // in common.
        cidsOfCustomer.addAll(getCidsOfCustomer(customer.optInt("id"), customerDao));
      }

      customers = customerDao.searchByKey(CustomerType.FIZ_CUSTOMER, CUSTOMER_INN_KEY, searchData);
      for (int x=0; x<customers.length(); x++) {
        JSONObject customer = customers.optJSONObject(x);
        cidsOfCustomer.addAll(getCidsOfCustomer(customer.optInt("id"), customerDao));
      }
    } else {
      Customer.CustomerType type = filters.getTypeContract() == 0 ? CustomerType.FIZ_CUSTOMER : CustomerType.JUR_CUSTOMER;
      JSONArray customers = customerDao.searchByKey(type, CUSTOMER_INN_KEY, searchData);

      for (int x=0; x<customers.length(); x++) {
        JSONObject customer = customers.optJSONObject(x);
        cidsOfCustomer.addAll(getCidsOfCustomer(customer.optInt("id"), customerDao));
      }
    }

    // The DAO and the balance helper are opened once for the whole loop and closed when it ends,
    // so convertJSONFromContract is called only inside this block.
    try (ContractDao contractDao = new ContractDao(con, serverContext.getUserId()); BalanceUtils balanceUtils = new BalanceUtils(con)) {
      for (Integer cid : cidsOfCustomer) {
        Contract contract = contractDao.get(cid);
        // A contract id with no loaded contract is skipped rather than failing the search; row
        // order follows the HashSet iteration, not any sort.
        if (contract == null || !checkContractOnFilters(contract, filters)) continue;
        result.add(convertJSONFromContract(contract, balanceUtils));
      }
    }

    return result;
  }

  private Set<Integer> getCidsOfCustomer(int customerId, CustomerDao customerDao) throws BGException {
    // Non-positive ids are treated as absent; for a real customer, the contract links valid at
    // LocalDateTime.now() are mapped to contract ids.
    if (customerId > 0) {
      return new HashSet<>(customerDao.getCustomerContracts(customerId, LocalDateTime.now()).stream().map(CustomerContract::getContractId).toList());
    }
    return Collections.emptySet();
  }

  private boolean checkContractOnFilters(Contract contract, ContractSearchableFilters filters) {
    if (!filters.isShowSubContracts() && contract.isSub()) {
      return false;
    }
    if (!filters.isShowHidden() && contract.isHidden()) {
      return false;
    }
    return true;
  }

  private JSONObject convertJSONFromContract(Contract contract, BalanceUtils balanceUtils) {
    JSONObject object = new JSONObject();
    object.put("cid", contract.getId());
    object.put("contractTitle", contract.getTitle());
    object.put("status", contract.getStatus());
    // Any status above 0 marks the row red; status 0 gets an empty colour.
    object.put("color", (contract.getStatus() > 0) ? "red" : "");
    // The balance is taken for today's date, with one lookup per contract row.
    object.put("balance", balanceUtils.getBalance(LocalDate.now(), contract.getId()));
    return object;
  }

  @Override
  public JSONObject metadata() {
    JSONObject metadata = new JSONObject();
    JSONArray titles = new JSONArray();

    titles.put(getTitleContractId("ID договора"));
    titles.put(getTitleContractTitle("Название"));
    // The status column uses the same "status" key that convertJSONFromContract writes, so the
    // column matches the row value.
    titles.put(getTitle(CONTRACT_STATUS, "Статус"));
    titles.put(getTitleContractBalance("Баланс"));

    metadata.put("titles", titles);
    return metadata;
  }

  @Override
  public String getTitle() {
    return "Поиск договоров по ИНН клиента";
  }
}
