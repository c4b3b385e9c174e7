/*
 * Posts signed amounts to contracts, each as a charge or a payment dated the first day of the
 * configured month, and then recalculates that contract's balance. Input comes from data lines of
 * contract title, tab and amount or, when data is null, from rows of the text parameter table
 * whose pid is the configured parameterId. execute parses config into the fields date,
 * chargeTypeId, paymentTypeId and comment, and setBalance reads them, so execute must set all four
 * before the first row is processed. Any failure is logged and rethrown as BGException.
 */
package ru.seltevo.bgbilling.kernel.contract.loader.server.utils;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Charge;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Payment;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.ChargeDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.PaymentDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.util.BalanceUtils;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.ContractParameterPrefType;
import ru.seltevo.common.TimeUtils;

public class LoaderBalanceUpdateUtil extends LoaderBase {

	private Date date;
	private int chargeTypeId;
	private int paymentTypeId;
	private String comment;

    @Override
    public String execute(String data, String config) throws BGException {
    	
    	JSONObject configJsonObject = new JSONObject(config);
    	// Defaults to 0 when absent; it is used only on the path where data is null.
    	int parameterId = configJsonObject.optInt("parameterId", 0);
    	Calendar cal = TimeUtils.parseCalendar(configJsonObject.optString("date"), "dd.MM.yyyy");
    	
    	chargeTypeId = configJsonObject.optInt("chargeTypeId");
    	paymentTypeId = configJsonObject.optInt("paymentTypeId");
    	comment = configJsonObject.optString("comment");
    	
		String tableName = ContractParameterPrefType.TYPE_TEXT.getTableName();

		try (
				ContractDao contractDao = new ContractDao(con, 0)
			) {
			try (
					ChargeDao chargeDao = new ChargeDao(con);
					PaymentDao paymentDao = new PaymentDao(con);
					BalanceUtils balanceUtils = new BalanceUtils(con)
			) {
				// Postings are always dated day 1 of the parsed month: a config date on day 15
				// gives a posting on day 1 of the same month and year.
				cal.set(Calendar.DATE, 1);
				date = cal.getTime();

				if (data != null) {
					// Lines are split on \n only; on CRLF input the trailing \r stays in the
					// amount part, and the trim in setBalance removes it.
					for (String line : data.split("\n")) {
						String[] parts = line.split("\t");
						// A blank line, a line with extra columns, or an empty amount (split drops
						// trailing empty strings, so "A-1\t" gives one part) is skipped without a
						// report. An unknown contract title is skipped the same way.
						if (parts.length != 2) {
							continue;
						}
						Contract contract = contractDao.getByTitle(parts[0]);
						if (contract != null) {
							setBalance(contract.getId(), parts[1], chargeDao, paymentDao, balanceUtils);
						}
					}
				} else {
					// Each row of the text parameter table supplies a contract id in cid and an
					// amount string in val.
					String query = "SELECT * FROM "+tableName+" WHERE pid=?";
					try (PreparedStatement psSelect = con.prepareStatement(query)) {
						psSelect.setInt(1, parameterId);

						try (ResultSet resultSet = psSelect.executeQuery()) {
							while(resultSet.next()) {

								int contractId = resultSet.getInt("cid");
								String val = resultSet.getString("val");
								setBalance(contractId, val, chargeDao, paymentDao, balanceUtils);
							}
						}
					}
				}
			}
			
			// The balance update reports nothing back, so doUtil returns null for it.
			return null;
		} catch (Exception e) {
			getLogger().error(e);
			throw new BGException(e);
		}
    }
    
    private void setBalance(int contractId, String val, ChargeDao chargeDao, PaymentDao paymentDao, BalanceUtils balanceUtils) throws BGException {
    	if (getLogger().isDebugEnabled()) {
    		getLogger().debug("contractId = " + contractId);
    		getLogger().debug("inSum = " + val);
    	}
		// Spaces are dropped and a decimal comma becomes a point: " 1 234,50" becomes "1234.50",
		// which posts a payment of 1234.50.
		val = val.trim().replace(" ", "").replace(',', '.');
		if (getLogger().isDebugEnabled()) {
    		getLogger().debug("outSum = " + val);
    	}

		BigDecimal sum = new BigDecimal(val);

		int result = sum.compareTo(BigDecimal.ZERO);
		// BigDecimal.compareTo returns -1, 0 or 1 and ignores scale, so "0.00" counts as zero and
		// nothing is posted or recalculated for it.
		if (result == -1) {
			// списание

			Charge charge = Charge.builder()
					.setUserId(-1)
					.setUserId(0)
					.setContractId(contractId)
					.setTypeId(chargeTypeId)
					.setDate(date)
					.setComment(comment)
					.setSum(sum.negate())
					.setTimeChange(date)
					.build();
			// The charge is stored with the positive amount (−300 becomes a charge of 300), and
			// the balance is then recalculated from the posting date.
			chargeDao.update(charge);
			balanceUtils.updateBalance(date, contractId);

		} else if (result == 1) {
			// зачисление

			Payment payment = Payment.builder()
					.setId(-1)
					.setUserId(0)
					.setContractId(contractId)
					.setTypeId(paymentTypeId)
					.setDate(date)
					.setComment(comment)
					.setSum(sum)
					.setTimeChange(date)
					.build();
			// A positive amount is stored unchanged as a payment with the configured payment type,
			// and the balance is recalculated the same way as for a charge.
			paymentDao.update(payment);
			balanceUtils.updateBalance(date, contractId);
		}
    }
}
