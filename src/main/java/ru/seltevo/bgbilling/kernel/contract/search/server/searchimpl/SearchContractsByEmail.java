/*
 * Finds contracts by email text stored in contract parameters. A SQL query collects the ids of
 * contracts whose email column contains the search text, stopping a little over twenty. Each
 * contract that passes the sub-contract and hidden filters becomes a JSON row with id, title,
 * status, colour and today's balance.
 */
package ru.seltevo.bgbilling.kernel.contract.search.server.searchimpl;

import jakarta.xml.ws.Holder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.util.BalanceUtils;
import ru.seltevo.bgbilling.kernel.contract.search.common.ContractSearchableFilters;
import ru.seltevo.bgbilling.kernel.contract.search.server.AbstractContractSearchable;
import ru.seltevo.common.model.Page;

public class SearchContractsByEmail extends AbstractContractSearchable {
  private final String CONTRACT_STATUS = "status";

  @Override
  public boolean check(String searchData) {

    // Any non-blank string containing an "@" passes, so "a@" is enough to enable this search.
    return searchData != null && !searchData.trim().isEmpty() && searchData.contains("@");
  }

  @Override
  public List<JSONObject> search (String searchData, int moduleId, ContractSearchableFilters filters, Holder<Page> pageHolder) throws BGException {
    ServerContext serverContext = ServerContext.get();
    Connection con = serverContext.getConnection();
    Set<Integer> cids = new HashSet<>();
    // INSTR returns the 1-based position of the text in email, or 0 when it is absent, so the
    // WHERE keeps rows where the search text appears anywhere in the address.
    String sql = "SELECT * FROM contract_parameter_type_3 WHERE INSTR(email,?)";

    try (PreparedStatement psSelect = con.prepareStatement(sql)) {
      psSelect.setString(1, searchData);

      try (ResultSet resultSet = psSelect.executeQuery()) {
        while (resultSet.next()) {
          cids.add(resultSet.getInt("cid"));

          // The set holds distinct ids, so the loop stops once the 21st distinct contract is
          // added; repeated rows for one contract do not count toward the cap.
          if (cids.size() > 20) break;
        }
      }
    } catch (Exception ex) {
      // Any failure in the query is only printed, and the method goes on with the ids collected so
      // far, possibly none, returning an empty or partial list instead of throwing.
      ex.printStackTrace();
    }

    List<JSONObject> result = new ArrayList<>();
    try (ContractDao contractDao = new ContractDao(con, serverContext.getUserId()); BalanceUtils balanceUtils = new BalanceUtils(con)) {
      for (Integer cid : cids) {
        Contract contract = contractDao.get(cid);
        // Unknown contracts are skipped, as are sub-contracts and hidden contracts when they were
        // not requested.
        if (contract == null || (!filters.isShowSubContracts() && contract.isSub())
            || (!filters.isShowHidden() && contract.isHidden())) continue;
        result.add(convertJSONFromContract(contract, balanceUtils));
      }
    }
    return result;
  }


  @Override
  public String getTitle() {
    return "Поиск договоров по Email из параметров договора (полное совпадение адреса)";
  }


  private JSONObject convertJSONFromContract(Contract contract, BalanceUtils balanceUtils) {
    JSONObject object = new JSONObject();
    object.put("cid", contract.getId());
    object.put("contractTitle", contract.getTitle());
    object.put("status", contract.getStatus());
    object.put("color", (contract.getStatus() > 0) ? "red" : "");
    object.put("balance", balanceUtils.getBalance(LocalDate.now(), contract.getId()));
    return object;
  }
}
