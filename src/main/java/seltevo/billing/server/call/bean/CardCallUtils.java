/*
 * Creates a login for a contract from a card's code and PIN, then records the new login in a log
 * table, all on one connection passed in by the caller. createLogin checks the card status, loads
 * the contract, and inserts a row into the user_login table suffixed with mid. It then logs the
 * generated id. Errors are printed rather than thrown, and -1 means no login id was obtained.
 */
package seltevo.billing.server.call.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.modules.card.server.bean.Card;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;

public class CardCallUtils {
    private Connection con;
    /**
     * Appended to the user_login_ table name and also written to the log row, so it chooses the
     * target table.
     */
    private int mid = -1;

    public CardCallUtils(Connection con, int mid) {
        super();
        this.con = con;
        this.mid = mid;
    }

    public int createLogin(int cid, Card card, int sessionCount) {
        int id = -1;

        // Only cards with status 1 or 2 get a login; a null card or any other status returns -1.
        if (card != null && (card.getStatus() == 2 || card.getStatus() == 1)) {
            String query = null;
            PreparedStatement ps = null;

            try (ContractDao contractDao = new ContractDao(con, 0)) {
                Contract contract = contractDao.get(cid);

                if (contract != null) {
                    query = "INSERT INTO user_login_" + mid
                            + " ( cid, login, pswd, date1, date2, comment, session ) VALUES ( ?, ?, ?, ?, ?, ?, ? )";
                    ps = con.prepareStatement(query);

                    ps.setInt(1, contract.getId());
                    ps.setLong(2, card.getCardCode());
                    ps.setString(3, card.getCardPinCode());

                    ps.setDate(4, TimeUtils.convertDateToSqlDate(contract.getDateFrom()));
                    ps.setDate(5, TimeUtils.convertDateToSqlDate(contract.getDateTo()));

                    ps.setString(6, "Card N " + card.getId());
                    ps.setInt(7, sessionCount);
                    ps.executeUpdate();
                    ps.close();

                    // Read on the same connection straight after the insert and before the log
                    // insert runs; id is set here, so a failure in the log step still returns it.
                    id = ServerUtils.lastInsertId(con);
                    query = "INSERT INTO log_login_pswd VALUES ( NOW(), 0, ?, ? )";
                    ps = con.prepareStatement(query);
                    ps.setInt(1, mid);
                    ps.setInt(2, id);

	                ps.executeUpdate();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (ps != null) {
                    try {
                        ps.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        return id;
    }
}
