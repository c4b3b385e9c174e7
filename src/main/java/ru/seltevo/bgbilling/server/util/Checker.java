/*
 * Runs a fixed set of consistency checks over billing contracts and mails the combined report. The
 * constructor reads settings from the setup file, builds a pooled DataSource through
 * getDataSource, then calls each check in turn. Every check borrows its own connection, selects
 * contracts by title regex or by a column value, numbers each offending contract title under a
 * heading, and appends OK when none is found. The report strings are joined in call order and sent
 * as one plain-text message; the checks share only the pool and do not depend on each other's
 * order.
 */
package ru.seltevo.bgbilling.server.util;

import seltevo.billing.server.contract.bean.ContractModuleManager;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.ConnectionFactory;
import org.apache.commons.dbcp2.DriverManagerConnectionFactory;
import org.apache.commons.dbcp2.PoolableConnection;
import org.apache.commons.dbcp2.PoolableConnectionFactory;
import org.apache.commons.dbcp2.PoolingDataSource;
import org.apache.commons.pool2.impl.GenericObjectPool;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.mail.server.MailMsg;
import ru.seltevo.bgbilling.kernel.admin.mail.server.bean.MailData;

/**
 * Основнй класс автоматической проверки
 */

public class Checker {
    /**
     * Pool sizes used when the setup has no db.minIdle, db.maxIdle or db.maxActive value.
     */
    private static final int MIN_IDLE_DEFAULT = 1;

    private static final int MAX_IDLE_DEFAULT = 20;

    private static final int MAX_ACTIVE_DEFAULT = 300;

    /**
     * Keys under which the database user and password are put into the driver properties.
     */
    private static final String PROPERTY_USER = "user";

    private static final String PROPERTY_PASSWORD = "password";

    /**
     * Set once in the constructor before any check runs; each check draws its connection from this
     * pool.
     */
    private DataSource dataSource = null;

    public Checker() throws BGException {
	// Database settings and the mail settings passed to MailMsg both come from the data.data setup
	// file.
	DefaultServerSetup setup = new DefaultServerSetup("data.data");

	dataSource = getDataSource(setup);

	StringBuilder result = new StringBuilder();

	result.append(checkContractCheckFlag());
	result.append(checkContractPatternCommentId());

	// Masks are regular expressions applied to the contract title in SQL, so ^DU matches titles
	// starting with DU; the module list is a comma-separated string parsed inside the check.
	result.append(checkContractModule("^DU", "6,10,17"));
	result.append(checkContractModule("^DF", "3,4,5,6,17"));
	result.append(checkContractModule("^HU", "6,10,17"));
	result.append(checkContractModule("^HF", "3,4,5,6,17"));

	result.append(checkContractParamGroupIdByContractMask("^DF", 5));
	result.append(checkContractParamGroupIdByContractMask("^HF", 2));
	result.append(checkContractParamGroupIdByContractMask("^DU", 4));
	result.append(checkContractParamGroupIdByContractMask("^HU", 3));

	// Each mask is paired with the helpdesk mode its contracts must have; contracts matching none
	// of these masks are not checked.
	result.append(checkHelpdfeskModeByContractMask("^BS", "package"));
	result.append(checkHelpdfeskModeByContractMask("^B[0-9]+", "off"));
	result.append(checkHelpdfeskModeByContractMask("^[DH]", "on"));

	// Reports open contracts with titles starting HF or HU whose latest balance is below zero or
	// missing.
	result.append(checkBalanceByContractMask("^H[FU]", 0));

	// A mail failure is only printed, so the checks have run but the report is lost.
	try {
	    new MailMsg(setup).sendMessage(new MailData("seltevo.checker").setRecipients("admin@checker.example").setSubject(
		    "BILLING CHECKER").addTextPart("text", result.toString()));
	} catch (Exception ex) {
	    ex.printStackTrace();
	}

    }

    /**
     * Проверка установки флага "СКРЫТЫЙ" для договоров закрытых на текущую дату.
     */
    private String checkContractCheckFlag() {
	StringBuilder result = new StringBuilder(
		"\nПроверка флага СКРЫТЫЙ для договоров закрытых на текущую дату...\t");

	int count = 0;
	Connection con = null;
	try {
	    con = dataSource.getConnection();
	    Statement st = con.createStatement();
	    // Lists contracts with del=1 whose date2 is empty or later than now, i.e. marked while
	    // still open; isNull and now() are MySQL functions.
	    String query = "SELECT title, del, date1, date2 FROM contract WHERE del=1 AND ( isNull(date2) OR date2>now() )";
	    ResultSet rs = st.executeQuery(query);
	    // Each hit is numbered from 1 on its own indented line; the same numbering pattern is used
	    // in every check.
	    while (rs.next()) {
		result.append("\n\t");
		count ++;
		result.append(count);
		result.append(") ");
		result.append(rs.getString("title"));
	    }
	    rs.close();
	    st.close();
	} catch (SQLException ex) {
	    ex.printStackTrace();
	} finally {
	    // Called in every case, including after an SQL error, with the borrowed connection or
	    // null.
	    ServerUtils.closeConnection(con);
	}
	if (count == 0) {
	    result.append("OK\n");
	}

	return result.toString();
    }

    /**
     * Проверка на невыбранный шаблон комментария в договоре.
     */
    private String checkContractPatternCommentId() {
	StringBuilder result = new StringBuilder(
		"\nПроверка \"код шаблона комментария в договоре == 0\"...\t");

	int count = 0;
	Connection con = null;
	try {
	    con = dataSource.getConnection();
	    Statement st = con.createStatement();
	    ResultSet rs = st
		    .executeQuery("SELECT title FROM contract WHERE title_pattern_id=0");
	    while (rs.next()) {
		result.append("\n\t");
		count ++;
		result.append(count);
		result.append(") ");
		result.append(rs.getString("title"));
	    }
	    rs.close();
	    st.close();
	} catch (SQLException ex) {
	    ex.printStackTrace();
	} finally {
	    ServerUtils.closeConnection(con);
	}
	if (count == 0) {
	    result.append("OK\n");
	}

	return result.toString();
    }

    /**
     * Проверка соответствия списка дополнительных модулей для договоров с указанной
     * маской.
     * 
     * @param contractMask
     *            маска для отбора договоров
     * @param moduleIds
     *            список идентификаторов модулей через запятую
     */
    private String checkContractModule(String contractMask, String moduleIds) throws BGException {
	StringBuilder result = new StringBuilder(
		"\nПроверка соответствия списка модулей ("+ moduleIds +") по шаблону договора ("+ contractMask +")...\t");

	int count = 0;
	Connection con = null;
	try {
	    // Parses the expected ids first; a non-numeric entry throws NumberFormatException, which
	    // is not an SQLException and so escapes both the check and the constructor.
	    Set<Integer> moduleSet = new HashSet<Integer>();
	    for (String moduleId : moduleIds.split(",")) {
		moduleSet.add(Integer.parseInt(moduleId.trim()));
	    }

	    con = dataSource.getConnection();
	    // The manager works on this same borrowed connection, so it must be created after
	    // getConnection.
	    ContractModuleManager manager = new ContractModuleManager(con);

	    String query = "SELECT id, title FROM contract WHERE title REGEXP ?";
	    PreparedStatement ps = con.prepareStatement(query);
	    ps.setString(1, contractMask);

	    ResultSet rs = ps.executeQuery();
	    while (rs.next()) {
		// The two sets are compared in both directions: flagA means an expected module is missing,
		// and flagB means the contract has a module not in the list. Example with 6,10,17: a
		// contract with {6,10} gets flagA, one with {6,10,17,3} gets flagB, and one with {6,10,3}
		// gets both.
		Set<Integer> contractModuleSet = manager.getContractModuleSet(rs.getInt("id"));

		boolean flagA = false;
		for (int moduleId : moduleSet) {
		    if (!contractModuleSet.contains(moduleId)) {
			flagA = true;
			break;
		    }
		}

		boolean flagB = false;
		for (int moduleId : contractModuleSet) {
		    if (!moduleSet.contains(moduleId)) {
			flagB = true;
			break;
		    }
		}

		if (flagA || flagB) {
		    result.append("\n\t");
		    count ++;
		    result.append(count);
		    result.append(") ");
		    result.append(rs.getString("title"));

		    if (flagA) {
			result.append(" [не все модули]");
		    }
		    if (flagB) {
			result.append(" [лишние модули]");
		    }
		}
	    }
	    rs.close();
	    ps.close();
	} catch (SQLException ex) {
	    ex.printStackTrace();
	} finally {
	    ServerUtils.closeConnection(con);
	}

	if (count == 0) {
	    result.append("OK\n");
	}

	return result.toString();
    }

    /**
     * Проверка соответствия ИД группы параметров договоров с указанной маской.
     * 
     * @param contractMask
     *            маска для отбора договоров
     * @param paramGroupId
     *            ИД группы параметров
     */
    private String checkContractParamGroupIdByContractMask(String contractMask, int paramGroupId) {
	StringBuilder result = new StringBuilder(
		"\nПроверка соответствия группы параметров ("+ paramGroupId +") по шаблону договора ("+ contractMask +")...\t");

	int count = 0;
	Connection con = null;
	try {
	    con = dataSource.getConnection();
	    String query = "SELECT pgid, title FROM contract WHERE title REGEXP ?";
	    PreparedStatement ps = con.prepareStatement(query);
	    ps.setString(1, contractMask);

	    ResultSet rs = ps.executeQuery();
	    while (rs.next()) {
		// Column 1 is pgid; a NULL pgid reads as 0 and is reported unless the expected group is 0.
		if (rs.getInt(1) != paramGroupId) {
		    result.append("\n\t");
		    count ++;
		    result.append(count);
		    result.append(") ");
		    result.append(rs.getString("title"));
		}
	    }
	    rs.close();
	    ps.close();
	} catch (SQLException ex) {
	    ex.printStackTrace();
	} finally {
	    ServerUtils.closeConnection(con);
	}

	if (count == 0) {
	    result.append("OK\n");
	}

	return result.toString();
    }

    /**
     * Проверка соответствия режима helpedesk для договоров с указанной маской.
     * 
     * @param contractMask
     *            маска для отбора договоров
     * @param helpdeskMode
     *            режим работы заявок
     */
    private String checkHelpdfeskModeByContractMask(String contractMask, String helpdeskMode) {
	StringBuilder result = new StringBuilder(
		"\nПроверка соответствия режима helpdesk ("+ helpdeskMode +") по шаблону договора ("+ contractMask +")...\t");

	int count = 0;
	Connection con = null;
	try {
	    con = dataSource.getConnection();

	    // The LEFT JOIN keeps contracts without a mode.id row, giving a null value that is then
	    // reported as a mismatch.
	    String query ="SELECT title, value FROM contract AS c LEFT JOIN helpdesk_param_13 AS p ON c.id=p.cid AND p.name='mode.id' WHERE c.title REGEXP ?";
	    PreparedStatement ps = con.prepareStatement(query);
	    ps.setString(1, contractMask);

	    ResultSet rs = ps.executeQuery();
	    while (rs.next()) {
		String value = rs.getString("value");
		// Only an exact string match passes; for example, a contract with mode off under the on
		// mask is listed.
		if (value != null && helpdeskMode.equals(value)) {
		    continue;
		}
		result.append("\n\t");
		count ++;
		result.append(count);
		result.append(") ");
		result.append(rs.getString("title"));
	    }
	    rs.close();
	    ps.close();
	} catch (SQLException ex) {
	    ex.printStackTrace();
	} finally {
	    ServerUtils.closeConnection(con);
	}

	if (count == 0) {
	    result.append("OK\n");
	}

	return result.toString();
    }

    /**
     * Проверка договоров с указанной маской на условие снижение баланса до указанной
     * суммы.
     * 
     * @param contractMask
     *            маска для отбора договоров
     * @param summa
     *            проверяемая сумма
     */
    private String checkBalanceByContractMask(String contractMask, int summa) {
	StringBuilder result = new StringBuilder(
		"\nПроверка договоров у которых баланс меньше - "+ summa +" по шаблону договора ("+ contractMask +")...\t");

	int count = 0;
	Connection con = null;
	BigDecimal summaBalance = BigDecimal.ZERO;
	try {
	    String query = null;

	    con = dataSource.getConnection();

	    // Prepared once and reused for every contract. yy*12+mm turns year and month into one
	    // rising number, so year 5 month 2 (62) sorts before year 4 month 12 (60), and LIMIT 1
	    // keeps the latest month.
	    query = "SELECT summa1 + summa2 - summa3 - summa4 FROM contract_balance WHERE cid=? ORDER BY yy*12+mm DESC LIMIT 1";
	    PreparedStatement psBalance = con.prepareStatement(query);

	    // Only contracts with no end date, or an end date in the future, are checked.
	    query = "SELECT id, title FROM contract WHERE title REGEXP ? AND ( date2 is null OR date2>now() )";
	    PreparedStatement ps = con.prepareStatement(query);
	    ps.setString(1, contractMask);

	    ResultSet rs = ps.executeQuery();
	    while (rs.next()) {
		BigDecimal balance = null;

		int contractId = rs.getInt("id");
		psBalance.setInt(1, contractId);
		ResultSet rsBalance = psBalance.executeQuery();
		// At most one row comes back; when there is none, balance stays null.
		while (rsBalance.next()) {
		    balance = rsBalance.getBigDecimal(1);
		}
		rsBalance.close();

		// intValue drops the fraction toward zero, so with summa 0 a balance of -0.50 becomes 0
		// and passes, while -1.20 becomes -1 and is reported.
		if (balance != null && balance.intValue() >= summa) {
		    continue;
		}
		
		result.append("\n\t");
		count ++;
		result.append(count);
		result.append(") ");
		result.append(rs.getString("title"));
		// Contracts without any balance row are listed without an amount and add nothing to the
		// total.
		if (balance != null) {
		    result.append(" [");
		    result.append(balance.toPlainString());
		    result.append("]");
		    summaBalance = summaBalance.add(balance);
		}
	    }
	    rs.close();
	    ps.close();
	    psBalance.close();
	} catch (SQLException ex) {
	    ex.printStackTrace();
	} finally {
	    ServerUtils.closeConnection(con);
	}

	if (count == 0) {
	    result.append("OK\n");
	} else {
	    // The total sums only the listed balances; for example, -100 and -25.5 give -125.5.
	    result.append("\nИтого: ");
	    result.append(summaBalance.toPlainString());
	}

	return result.toString();
    }

    /**
     * Возвращает объект DataSource
     */
    public static final DataSource getDataSource(DefaultServerSetup setup) {
	PoolingDataSource source = null;

	// A missing driver, URL, user or password comes back as null; a null driver makes
	// Class.forName throw, and the method then returns null.
	String dbDriver = setup.get("db.driver", null);
	String dbURL = setup.get("db.url", null);
	String dbUser = setup.get("db.user", null);
	String dbPswd = setup.get("db.pswd", null);

	int minIdle = setup.getInt("db.minIdle", MIN_IDLE_DEFAULT);
	int maxIdle = setup.getInt("db.maxIdle", MAX_IDLE_DEFAULT);
	int maxActive = setup.getInt("db.maxActive", MAX_ACTIVE_DEFAULT);

	Properties properties = new Properties();
	// User and password are added only when set, so an absent value leaves no credentials entry
	// for the driver.
	setDataSourceProperty(properties, PROPERTY_USER, dbUser);
	setDataSourceProperty(properties, PROPERTY_PASSWORD, dbPswd);

	// Each connection is validated with SELECT 1 when borrowed, not when returned.
	boolean testOnBorrow = true;
	boolean testOnReturn = false;

	try {
	    // load the database driver
	    Class.forName(dbDriver).getConstructor().newInstance();

	    ConnectionFactory connectionFactory = new DriverManagerConnectionFactory(dbURL,
		    properties);

	    PoolableConnectionFactory poolableConnectionFactory = new PoolableConnectionFactory(
		    connectionFactory, null);

	    // The pool makes its connections through the factory, and the factory is linked back
	    // below through setPool; both links are needed.
	    GenericObjectPool<PoolableConnection> connectionPool = new GenericObjectPool<PoolableConnection>(
		    poolableConnectionFactory);

	    connectionPool.setMinIdle(minIdle);
	    connectionPool.setMaxIdle(maxIdle);
	    connectionPool.setMaxTotal(maxActive);
	    connectionPool.setTestOnBorrow(testOnBorrow);
	    connectionPool.setTestOnReturn(testOnReturn);

	    // Connections default to auto-commit and read-write, so each check's SELECT runs outside
	    // any explicit transaction.
	    poolableConnectionFactory.setDefaultAutoCommit(true);
	    poolableConnectionFactory.setDefaultReadOnly(false);
	    poolableConnectionFactory.setValidationQuery("SELECT 1");
	    poolableConnectionFactory.setPool(connectionPool);

	    source = new PoolingDataSource(connectionPool);

	} catch (Exception ex) {
	    ex.printStackTrace();
	}

	return source;
    }

    /**
     * Skips null keys and values because Properties, being a Hashtable, rejects nulls.
     */
    private static final void setDataSourceProperty(Properties properties, String key, String value) {
	if (key != null && value != null) {
	    properties.setProperty(key, value);
	}
    }

    /**
     * Entry point: the constructor runs all checks and sends the mail, and any exception that
     * escapes it is printed.
     */
    public static void main(String[] args) {
	try {
	    new Checker();

	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
}
