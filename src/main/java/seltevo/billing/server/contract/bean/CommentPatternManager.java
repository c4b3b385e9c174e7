/*
 * Builds a contract's comment text from a stored comment pattern and lists patterns and the
 * contracts that use them, running every query on the one connection passed to the constructor.
 * updateContractComment reads the contract's title_pattern_id and, when it is positive, stores the
 * output of transformValueToComment in contract.comment. That method loads the pattern text,
 * passes it through a ContractCommentPatternEvent so listeners can replace it, then fills
 * ${param_N} placeholders with contract parameter values and ${client:key} placeholders with
 * values from the linked customer's JSON data. Failures in the event and substitution stages are
 * logged, not thrown, so the partly filled text is still returned.
 */
package seltevo.billing.server.contract.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerLink;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.customer.CustomerDao;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.ContractCommentPatternEvent;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;

public class CommentPatternManager {

    private final Logger logger = LogManager.getLogger();
    /**
     * Supplied by the caller; no method in this class closes it.
     */
    private Connection con;

    public CommentPatternManager(Connection connection) {
        this.con = connection;
    }

    /**
     * Возвращает список шаблонов комментариев.
     *
     * @return List<IdTitle>
     * @throws SQLException
     */
    public List<IdTitle> getContractCommentPatternList()
            throws SQLException {
        // Items come back sorted by title because of the ORDER BY.
        List<IdTitle> list = new ArrayList<>();

        try (PreparedStatement psSelect = con.prepareStatement("""
                SELECT id, title
                FROM contract_comment_patterns
                ORDER BY title""");
             ResultSet rs = psSelect.executeQuery()) {
            while (rs.next()) {
                list.add(new IdTitle(rs.getInt(1), rs.getString(2)));
            }
        }

        return list;
    }

    /**
     * Возвращает список договоров по шаблону комментария.
     *
     * @param patid int
     * @return List<Integer>
     * @throws SQLException
     */
    public List<Integer> getCidsByPatternId(int patid)
            throws SQLException {
        List<Integer> cids = new ArrayList<>();
        String query = "SELECT id FROM contract WHERE title_pattern_id=?";
        PreparedStatement ps = con.prepareStatement(query);
        ps.setInt(1, patid);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            // The id column is read as a string and converted with Utils.parseInt rather than read
            // with getInt.
            cids.add(Utils.parseInt(rs.getString(1)));
        }
        rs.close();
        ps.close();
        return cids;
    }

    /**
     * Обновляет комментарий договора по его шаблону.
     *
     * @param contractId int
     * @throws BGException
     */
    public void updateContractComment(int contractId)
            throws BGException {

        // Zero means no pattern; it also stays zero when no contract row matches, which skips the
        // update below.
        int patternId = 0;

        String query = "SELECT title_pattern_id FROM contract WHERE id=?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, contractId);
            try(ResultSet rs = ps.executeQuery()){
                // If more than one row matched, the last value read would win.
                while (rs.next()) {
                    patternId = rs.getInt(1);
                }
            }
        } catch (Exception ex) {
            throw new BGException(ex);
        }

        // Contracts without a pattern keep their current comment untouched.
        if(patternId > 0) {
            query = "UPDATE contract SET comment=? WHERE id=?";
            try (PreparedStatement ps = con.prepareStatement(query)) {
                ps.setString(1, transformValueToComment(patternId, contractId));
                ps.setInt(2, contractId);
                ps.executeUpdate();
            } catch (Exception ex) {
                throw new BGException(ex);
            }
        }
    }

    /**
     * Формирует комментарий договора по шаблону.
     *
     * @param patternId int
     * @param contractId int
     * @return String
     * @throws java.sql.SQLException
     */
    public String transformValueToComment(int patternId, int contractId) throws SQLException {
        // Stays empty when the pattern id has no row, but the event below is still raised with
        // that empty text.
        String rawValue = "";

        String query = "SELECT pat FROM contract_comment_patterns WHERE id=?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, patternId);
            try(ResultSet rs = ps.executeQuery()){
                if (rs.next()) {
                    rawValue = rs.getString(1);
                }
            }
        }

        ContractCommentPatternEvent event = new ContractCommentPatternEvent(contractId, rawValue);
        try {
            // A listener's result replaces the database text; if the request throws BGException,
            // the error is logged and the database text is used.
            rawValue = EventProcessor.getInstance().request(event).getCommentPattern();
        } catch (BGException e) {
            logger.error(e);
        }

        // Blank text skips all substitution and is returned as it is.
        if (Utils.notBlankString(rawValue)) {
            Set<Integer> pids = getPids(rawValue);
            if (!pids.isEmpty()) {
                try (ContractDao contractDao = new ContractDao(con, 0)) {
                    // Values for all the ids in the pattern are fetched in one call, keyed by
                    // parameter id.
                    Map<Integer, String> values = contractDao.getContractParameterValuesForParameterIds(contractId, pids);
                    for (int key : pids) {
                        // quoteReplacement keeps any $ or \ in a value literal. Example: "Tel:
                        // ${param_5}" with value "123" for id 5 becomes "Tel: 123"; a missing
                        // value goes through Utils.maskNull.
                        rawValue = rawValue.replaceAll("\\$\\{param_" + key + "\\}", Matcher.quoteReplacement(Utils.maskNull(values.get(key))));
                    }
                } catch (Exception e) {
                    // rawValue is reassigned after each replacement, so the ones already made
                    // survive a failure here.
                    logger.error(e);
                }
            }

            // Client keys are collected after parameter substitution, so a parameter value that
            // itself holds ${client:...} is also expanded.
            Set<String> clientKeys = getClientKeys(rawValue);
            if (!clientKeys.isEmpty()) {
                CustomerDao customerDao = new CustomerDao(con);
                try {
                    // The customer link is looked up as of the current time; with no link, the
                    // client placeholders remain in the text.
                    Optional<CustomerLink> customerLink = customerDao.getCustomerLink(contractId, LocalDateTime.now());
                    if (customerLink.isPresent()) {
                        JSONObject customer = customerDao.getCustomerDataJson(customerLink.get().getCustomerId());
                        for (String key : clientKeys) {
                            // Pattern.quote makes characters in the key match literally. optQuery
                            // treats the key as a JSON pointer, so "${client:/name}" is replaced
                            // by the customer's name field; String.valueOf turns a missing result
                            // into "null".
                            rawValue = rawValue.replaceAll("\\$\\{client:" + Pattern.quote(key) + "\\}", Matcher.quoteReplacement(String.valueOf(customer.optQuery(key))));
                        }
                    }
                } catch (Exception e) {
                    logger.error(e);
                }
            }
        }
        return rawValue;
    }

    /**
     * Возвращает набор идентификаторов параметров договора в шаблоне.
     *
     * @param val String
     * @return Set<Integer>
     */
    private Set<Integer> getPids(String val) {
        // Insertion order follows first appearance in the text, and repeated placeholders are
        // collected once.
        Set<Integer> result = new LinkedHashSet<>();
        String find = "${param_";
        int last = 0;
        while(true) {
            int found = val.indexOf(find, last);
            if(found == -1) break;
            // Searching resumes just past the marker, so each placeholder is visited once.
            last = found + find.length();
            found = val.indexOf("}", last);
            // The digits between the marker and the next "}" are parsed, e.g. "${param_12}" gives
            // 12.
            Integer pid = Utils.parseInt(val.substring(last, found));
            result.add(pid);
        }
        return result;
    }

    /**
     * Возвращает набор ключей данных контрагента в шаблоне.
     *
     * @param val String
     * @return Set<String>
     */
    private Set<String> getClientKeys(String val) {
        Set<String> result = new LinkedHashSet<>();
        String find = "${client:";
        int last = 0;
        while(true) {
            int found = val.indexOf(find, last);
            if(found == -1) {
                break;
            }
            last = found + find.length();
            found = val.indexOf("}", last);
            // The raw key text is kept, e.g. "${client:/a/b}" yields "/a/b".
            result.add(val.substring(last, found));
        }

        return result;
    }

}
