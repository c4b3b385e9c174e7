/*
 * Deletes a contract's rows from the kernel tables and from module and plugin data, can first save
 * those rows as XML inside a zip archive, and can restore or clone a contract from such an
 * archive. The constructor loads the module-to-package map from the database and resolves the
 * archive folder. removeContract then asks the event processor whether deletion is allowed. If
 * saving is requested, saveContract builds the XML through serializeContract and writes it into
 * currentFolder, and only after that does deleteContract run its deletes through cached prepared
 * statements. Cached statements and two config DAOs stay open until close(), so an instance should
 * be closed after use, for example with try-with-resources.
 */
package seltevo.billing.server.contract;

import seltevo.billing.server.ApplicationModule;
import seltevo.billing.server.contract.bean.ContractParameterManager;
import seltevo.billing.server.contract.bean.ContractUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.transform.dom.DOMResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.config.server.bean.ContractModuleConfigDao;
import ru.seltevo.bgbilling.kernel.contract.config.server.bean.ContractPluginConfigDao;
import ru.seltevo.bgbilling.kernel.contract.pattern.server.bean.ContractPatternDao;
import ru.seltevo.bgbilling.kernel.contract.period.server.bean.ContractPeriodDao;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.system.ContractDeleteEvent;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.bgbilling.kernel.plugin.server.inpoint.SerializeContract;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.XMLDatabaseSerializer;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.ZipUtils;

/**
 * Класс проедназначен для корректного удаления данных контракта
 * Также с данным классом связан архив удалённых контрактов
 */
public class ContractRemover implements AutoCloseable {
    /**
     * Shared by the static helpers isInside and getModule as well as by the instance methods.
     */
    private static final Logger logger = LogManager.getLogger();

    /**
     * Connection supplied by the caller and used by every query, DAO and helper here; close() does
     * not close it.
     */
    private Connection con;
    /**
     * Module id as a string mapped to its server package name; the value is null when the LEFT
     * JOIN finds no installed module, and serializeContract skips such modules.
     */
    private Map<String, String> modulesPackages = new HashMap<String, String>();
    /**
     * Service id mapped to module id, loaded from the service table together with modulesPackages.
     */
    private Map<String, Integer> serviceModules = new HashMap<String, Integer>();

    /**
     * Used here only to look up contract titles, for the title-list cleanup and for archive file
     * names.
     */
    private ContractUtils _cu;

    /**
     * Null when the relative "archive" directory is missing from the process working directory,
     * which also leaves currentFolder null.
     */
    private File archiveFolder; // folder "archive"
    /**
     * Null when the requested subfolder resolves outside archiveFolder or cannot be created; each
     * archive method checks for this before touching files.
     */
    private File currentFolder; // current folder in archive folder

    private ContractPeriodDao contractPeriodDao;
    private ContractModuleConfigDao contractModuleConfigDao;
    private ContractPluginConfigDao contractPluginConfigDao;
    /**
     * Keyed by exact SQL text, so each distinct delete query is prepared once per instance and
     * reused for every contract passed to removeContracts.
     */
    private Map<String,PreparedStatement> psCach = new HashMap<String, PreparedStatement>();

    /**
     * Runs in this order: ContractUtils, then the package lookups, which throw SQLException if a
     * query fails, then the folders, then the DAOs. Folder problems never throw; they only leave
     * the folder fields null.
     */
    public ContractRemover(Connection con, String folder) throws SQLException {
        this.con = con;

        _cu = new ContractUtils(con);

        initServerPackages();

        // папка для сохранения контрактов
        initFolders(folder);

        contractPeriodDao = new ContractPeriodDao(con);
        contractModuleConfigDao = new ContractModuleConfigDao(con, 0);
        contractPluginConfigDao = new ContractPluginConfigDao(con, 0);
    }

    /**
     * Инициализация папок для сохранения контрактов
     * @param folder - сабпапка в основной
     */
    private void initFolders(String folder) {
        // A relative path, so it is resolved against the process working directory rather than any
        // configured location.
        archiveFolder = new File("archive");
        if (!archiveFolder.exists() || !archiveFolder.isDirectory()) {
            archiveFolder = null;
        } else {
            String currentFolderPath = archiveFolder.getAbsolutePath() + File.separator;
            boolean inside = true;
            // Null, empty, "/" and "\\" all select the archive root itself; any other value is
            // appended, e.g. folder "old" gives "<abs archive>/old/".
            if (folder != null && !folder.equals("/") && !folder.equals("\\") && folder.length()>0) {
                currentFolderPath += folder + File.separator;
                // Only a named subfolder needs this check; the canonical path catches values such
                // as "../x" that would resolve outside the archive.
                inside = isInside(archiveFolder, new File(currentFolderPath));
            }

            if (!inside) {
                currentFolder = null;
            } else {
                currentFolder = new File(currentFolderPath);
                if (!currentFolder.exists() || !currentFolder.isDirectory()) {
                    // mkdir creates a single level, so for "a/b" with "a" missing the call fails
                    // and currentFolder stays null.
                    if (!currentFolder.mkdir()) {
                        currentFolder = null;
                    }
                }
            }
        }
    }

    /**
     * Проверка, что файл находится внутри указанной папки
     */
    private static boolean isInside(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            // The trailing separator stops a sibling with a shared prefix from passing: base
            // "/srv/archive" becomes "/srv/archive/", which "/srv/archive2/x.zip" does not start
            // with.
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            // Canonical paths resolve ".." and symbolic links, and the file itself need not exist
            // for this comparison.
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException ex) {
            // An unresolvable path counts as outside, so callers refuse it.
            logger.error(ex);
            return false;
        }
    }

    /**
     * Получение наименований серверных директорий для каждого модуля
     */
    private void initServerPackages() throws SQLException {
        // The LEFT JOIN keeps every module row, including ones with no installed_modules entry,
        // whose pack_server comes back null.
        String query = "SELECT module.id, im.pack_server FROM module "+
                       "LEFT JOIN installed_modules im ON module.name=im.name";
        try (	PreparedStatement ps = con.prepareStatement(query);
                ResultSet rs = ps.executeQuery() ) {
            while (rs.next()) {
                // Keys are kept as strings so they match the mid strings that serializeContract
                // gets back from contract_module.
                modulesPackages.put(rs.getString(1), rs.getString(2));
            }
        }

        query = "SELECT id, mid FROM service";
        try (	PreparedStatement ps = con.prepareStatement(query);
                ResultSet rs = ps.executeQuery() ) {
            while (rs.next()) {
                serviceModules.put(rs.getString(1), rs.getInt(2));
            }
        }
    }

    /**
     * Удаление списка договоров
     * @param cids - список id-шников договоров
     * @param save - флаг, показывающий нужно ли сохранять данные удаляемого договора
     * @return строка с ошибками удаления
     */
    public String removeContracts(List<Integer> cids, boolean save) throws BGException {
        // One line per failed contract is appended, and a failure does not stop the loop; an empty
        // result means every contract was removed. A BGException from removeContract still
        // propagates and skips the remaining ids.
        StringBuilder result = new StringBuilder();
        String error;

        for (Integer cid : cids)
        {
            error = removeContract(cid, save);
            if (Utils.notBlankString(error)) {
                result.append("Контракт с id=").append(cid).append(" не удален! ").append(error).append("\n");
            }
        }
        return result.toString();
    }

    /**
     * Удаление единичного договора
     * @param contractId - id удаляемого договора
     * @param save - флаг, показывающий нужно ли сохранять данные удаляемого договора
     * @return ошибка удаления, если таковая была
     */
    public String removeContract(int contractId, boolean save) throws BGException {
        // Acts as user id 0.
        return removeContract(contractId, save, 0);
    }

    /**
     * Two steps: a check ContractDeleteEvent (last flag true) lets any handler veto by setting an
     * error, and only then does the removal run. When save is true, a failed archive means nothing
     * is deleted. Returns null on success, or else the veto or failure text.
     */
    public String removeContract(int cid, boolean save, int userId) throws BGException {
        String error = null;
        ContractDeleteEvent checkEvent = new ContractDeleteEvent(0, userId, cid, true);
        // The returned event replaces the local one, because the error is read from whatever
        // request hands back.
        checkEvent = EventProcessor.getInstance().request(checkEvent);
        if (checkEvent.getError() != null) {
            error = checkEvent.getError();
        } else {
            if (save) {
                if (saveContract(cid)) {
                    error = deleteContract(userId, cid);
                } else {
                    error = "Ошибка сохранения договора!";
                }
            } else {
                error = deleteContract(userId, cid);
            }
        }
        return error;
    }

    /**
     * Удаление всех данных контракта
     */
    public String deleteContract(int cid) {
        // Acts as user id 0.
        return deleteContract(0, cid);
    }

    /**
     * Each step runs in the order below, and the first exception ends the sequence, with its
     * message returned instead of null. Deletes that already ran are not undone by this method, so
     * the outcome on failure depends on how the caller manages the connection's transaction.
     */
    public String deleteContract(int userId, int contractId) {
        try {
            // сообщаем всем заинтересованным, что договор удаляют
            EventProcessor.getInstance().request(new ContractDeleteEvent(0, userId, contractId, false));

            // Runs before the contract row is deleted on the next line.
            ContractPatternDao.removeContractTitleFromLastTitles(_cu.getContractTitle(contractId));

            // contract table
            executeDelete("DELETE FROM contract WHERE id=?", contractId);

            // linked tables
            executeDelete("DELETE FROM contract_service WHERE cid=?", contractId);
            executeDelete("DELETE FROM contract_status WHERE cid=?", contractId);
            executeDelete("DELETE FROM contract_status_log WHERE cid=?", contractId);
            executeDelete("DELETE FROM contract_module WHERE cid=?", contractId);
            executeDelete("DELETE FROM contract_payment WHERE cid=?", contractId);
            executeDelete("DELETE FROM contract_payment_deleted WHERE cid=?", contractId);
            executeDelete("DELETE FROM contract_charge WHERE cid=?", contractId);
            // переменные тарифов удаляются до самих тарифов, т.к. выбираются через contract_tariff
            executeDelete("DELETE FROM contract_tariff_vars WHERE contract_tariff_id IN ( SELECT id FROM contract_tariff WHERE cid=? )", contractId);
            executeDelete("DELETE FROM contract_tariff WHERE cid=?", contractId);
            executeDelete("DELETE FROM contract_tariff_option WHERE cid=?", contractId);
            executeDelete("DELETE FROM contract_tariff_group WHERE cid=?", contractId);

            executeDelete("DELETE FROM contract_balance WHERE cid=?", contractId);
            executeDelete("DELETE FROM contract_account WHERE cid=?", contractId);
            // удаляются проводки этого договора, а также проводки уже несуществующих договоров
            executeDelete("DELETE FROM contract_account_detail WHERE contract_id IN ( SELECT DISTINCT `contract_id` FROM (SELECT contract_id FROM `contract_account_detail`) AS d LEFT JOIN `contract` AS c ON c.id=d.contract_id WHERE c.title IS NULL OR d.contract_id=? )", contractId);

            executeDelete("DELETE FROM contract_comment WHERE cid=?", contractId);
            executeDelete("DELETE FROM contract_script WHERE cid=?", contractId);
            executeDelete("DELETE FROM contract_label_link WHERE contract_id=?", contractId);
            // удаление пунктов веб-меню, оставшихся от несуществующих договоров
            try (Statement statement = con.createStatement()) {
                // Ids of web menu rows whose contract no longer exists, including this one now
                // that its row is gone, are copied into a temporary table first, so the following
                // DELETE does not select from the table it deletes from.
                statement.executeUpdate("CREATE TEMPORARY TABLE `contract_web_menu_ids` AS SELECT `contract_id` FROM `contract_web_menu` AS m LEFT JOIN `contract` AS c ON c.id=m.contract_id WHERE c.id IS NULL");
                statement.executeUpdate("DELETE FROM `contract_web_menu` WHERE `contract_id` IN ( SELECT `contract_id` FROM `contract_web_menu_ids` )");
                statement.executeUpdate("DROP TABLE IF EXISTS `contract_web_menu_ids`");
            }

            // periods and configs
            contractPeriodDao.deleteForContract(contractId);
            contractModuleConfigDao.deleteForContract(contractId);
            contractPluginConfigDao.deleteForContract(contractId);

            // contract parameters
            try (ContractParameterManager contractParameterManager = new ContractParameterManager(con)) {
                // Parameter types 1 through 9 and 11 are passed here; no call is made for 10.
                contractParameterManager.deleteParamForContractByType(1, contractId);
                contractParameterManager.deleteParamForContractByType(2, contractId);
                contractParameterManager.deleteParamForContractByType(3, contractId);
                contractParameterManager.deleteParamForContractByType(4, contractId);
                contractParameterManager.deleteParamForContractByType(5, contractId);
                contractParameterManager.deleteParamForContractByType(6, contractId);
                contractParameterManager.deleteParamForContractByType(7, contractId);
                contractParameterManager.deleteParamForContractByType(8, contractId);
                contractParameterManager.deleteParamForContractByType(9, contractId);
                contractParameterManager.deleteParamForContractByType(11, contractId);
            }

            // objects
            List<String> objects = ServerUtils.deleteRowsFromTable(con, "object", "cid", String.valueOf(contractId), "id");
            for (String objectId : objects) {
                ServerUtils.deleteRowsFromTable(con, "object_param_value_address", "object_id", objectId, null);
                ServerUtils.deleteRowsFromTable(con, "object_param_value_date", "object_id", objectId, null);
                ServerUtils.deleteRowsFromTable(con, "object_param_value_list", "object_id", objectId, null);
                ServerUtils.deleteRowsFromTable(con, "object_param_value_text", "object_id", objectId, null);
            }

            // contract per tariffs
            List<String> perTariffs = ServerUtils.deleteRowsFromTable(con, "contract_tree_link", "cid", String.valueOf(contractId), "tree_id");
            for (String treeId : perTariffs) {
                ServerUtils.deleteRowsFromTable(con, "tariff_tree", "id", treeId, null);

                List<String> mtreeIdList =
                        ServerUtils.deleteRowsFromTable(con, "module_tariff_tree", "tree_id", treeId, "id");
                for (String mtreeId : mtreeIdList) {
                    ServerUtils.deleteRowsFromTable(con, "mtree_node", "mtree_id", mtreeId, null);
                }
            }

            // customers
            executeDelete("DELETE FROM `customer_link` WHERE `contract_id`=?", contractId);

            // Null signals success to removeContract and removeContracts.
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return ex.getMessage();
        }
    }

    // поиск в кеше нужного preparedStatement'а и
    // последующее его исполнение
    private void executeDelete(String query, int contractId) throws SQLException {
        // The lookup matches on the exact query string, so the cache works only while each query
        // is constant text with the contract id as its one parameter.
        PreparedStatement ps  = psCach.get(query);
        if ( null == ps ) {
            ps = con.prepareStatement(query);
            psCach.put(query, ps);
        }

        if ( contractId > 0 ) {
            ps.setInt(1, contractId);
        }
        // The row count is ignored; deleting zero rows is not treated as an error.
        ps.executeUpdate();
    }

    /**
     * Логика сохранения всех данных контракта в xml документ
     * @param doc - результат сереализации
     * @param cid - id удаляемого договора
     */
    private boolean serializeContract(Document doc, int cid) {
        // Builds a DOM with a single "tables" root and one child element per row, appended in the
        // order of the calls below. Both restore methods read the children back in that order, so
        // the contract element comes first, which restoreContractClone needs in order to learn the
        // new id before the other rows.
        boolean result = false;
        try {
            String cidStr = String.valueOf(cid);

            Element tables = doc.createElement("tables");
            doc.appendChild(tables);

            ServerUtils.addItemsFromRS(con, tables, "contract", "id", cidStr, null, false, null, null);

            ServerUtils.addItemsFromRS(con, tables, "contract_service", "cid", cidStr, null, false, null, null);
            ServerUtils.addItemsFromRS(con, tables, "contract_status", "cid", cidStr, null, false, null, null);
            ServerUtils.addItemsFromRS(con, tables, "contract_account", "cid", cidStr, null, false, null, null);
            ServerUtils.addItemsFromRS(con, tables, "contract_balance", "cid", cidStr, null, false, null, null);
            ServerUtils.addItemsFromRS(con, tables, "contract_payment", "cid", cidStr, null, false, null, null);
            ServerUtils.addItemsFromRS(con, tables, "contract_payment_deleted", "cid", cidStr, null, false, null, null);
            ServerUtils.addItemsFromRS(con, tables, "contract_charge", "cid", cidStr, null, false, null, null);
            ServerUtils.addItemsFromRS(con, tables, "contract_parameter_type_1", "cid", cidStr, null, false, null, null);
            ServerUtils.addItemsFromRS(con, tables, "contract_parameter_type_2", "cid", cidStr, null, false, null, null);
            ServerUtils.addItemsFromRS(con, tables, "contract_parameter_type_3", "cid", cidStr, null, false, null, null);
            ServerUtils.addItemsFromRS(con, tables, "contract_parameter_type_4", "cid", cidStr, null, false, null, null);
            ServerUtils.addItemsFromRS(con, tables, "contract_parameter_type_5", "cid", cidStr, null, false, null, null);
            ServerUtils.addItemsFromRS(con, tables, "contract_parameter_type_6", "cid", cidStr, null, false, null, null);
            ServerUtils.addItemsFromRS(con, tables, "contract_parameter_type_7", "cid", cidStr, null, false, null, null);
            ServerUtils.addItemsFromRS(con, tables, "contract_parameter_type_8", "cid", cidStr, null, false, null, null);
            ServerUtils.addItemsFromRS(con, tables, "contract_parameter_type_phone", "cid", cidStr, null, false, null, null);
            ServerUtils.addItemsFromRS(con, tables, "contract_parameter_type_phone_item", "cid", cidStr, null, false, null, null);
            ServerUtils.addItemsFromRS(con, tables, "contract_parameter_type_multilist", "cid", cidStr, null, false, null, null);
            ServerUtils.addItemsFromRS(con, tables, "contract_parameter_type_multilist_item", "cid", cidStr, null, false, null, null);
            ServerUtils.addItemsFromRS(con, tables, "user_dispatch", "cid", cidStr, null, false, null, null);
            ServerUtils.addItemsFromRS(con, tables, "contract_tariff", "cid", cidStr, null, false, null, null);
            ServerUtils.addItemsFromRS(con, tables, "contract_comment", "cid", cidStr, null, false, null, null);
            ServerUtils.addItemsFromRS(con, tables, "contract_tariff_option", "cid", cidStr, null, false, null, null);
            ServerUtils.addItemsFromRS(con, tables, "contract_script", "cid", cidStr, null, false, null, null);
            ServerUtils.addItemsFromRS(con, tables, "contract_status_log", "cid", cidStr, null, false, null, null);
            ServerUtils.addItemsFromRS(con, tables, "contract_tariff_group", "cid", cidStr, null, false, null, null);


            //objects
            List<String> objects = ServerUtils.addItemsFromRS(con, tables, "object", "cid", cidStr, "id", false, null, null);
            for (String objectId : objects) {
                ServerUtils.addItemsFromRS(con, tables, "object_param_value_address", "object_id", objectId, null, false, null, null);
                ServerUtils.addItemsFromRS(con, tables, "object_param_value_date", "object_id", objectId, null, false, null, null);
                ServerUtils.addItemsFromRS(con, tables, "object_param_value_list", "object_id", objectId, null, false, null, null);
                ServerUtils.addItemsFromRS(con, tables, "object_param_value_text", "object_id", objectId, null, false, null, null);
            }

            // contract per tariffs
            List<String> perTariffs = ServerUtils.addItemsFromRS(con, tables, "contract_tree_link", "cid", cidStr, "tree_id", false, null, null);
            for (String treeId : perTariffs) {
                ServerUtils.addItemsFromRS(con, tables, "tariff_tree", "id", treeId, null, false, null, null);

                List<String> mtreeIdList =
                        ServerUtils.addItemsFromRS(con, tables, "module_tariff_tree", "tree_id", treeId, "id", false, null, null);
                for (String mtreeId : mtreeIdList) {
                    ServerUtils.addItemsFromRS(con, tables, "mtree_node", "mtree_id", mtreeId, null, false, null, null);
                }
            }


            // One factory serves all writers; each module and plugin gets its own writer over a
            // DOMResult on the same "tables" element, so their output lands under the one root.
            XMLOutputFactory factory = XMLOutputFactory.newInstance();

            // contract_module rows are archived here, and their mid values choose which modules
            // add their own contract data.
            List<String> mids = ServerUtils.addItemsFromRS(con, tables, "contract_module", "cid", cidStr, "mid", false, null, null);
            for (String mid : mids) {
                String packageServer = modulesPackages.get(mid);
                // Modules with no installed server package are skipped without any error.
                if (packageServer==null)
                    continue;

                // A fresh module instance is created for each mid; null means its class could not
                // be loaded, and the module is then left out.
                ApplicationModule am = getModule(packageServer);
                if (am != null) {
                    am.serializeContract(con, cid, Utils.parseInt(mid), factory.createXMLStreamWriter(new DOMResult(tables)), false);
                }
            }

            // сериализуем данные из плагинов
            for (SerializeContract p : BGPluginManagerServer.getManager().getInvokeables(SerializeContract.class, false)) {
                p.serializeContract(con, cid, factory.createXMLStreamWriter(new DOMResult(tables)), false);
            }

            // Reached only when every step finished; any exception is logged and false is
            // returned, which makes saveContract fail and removeContract keep the contract.
            result = true;
        } catch (Exception ex) {
            logger.error(ex);
        }

        return result;
    }

    /**
     * Получение сереализационного бина модуля
     * @param packageServer - наименование пакета с логикой модуля
     */
    private static ApplicationModule getModule(String packageServer) {
        ApplicationModule result = null;
        try {
            // Loads "<package>.Module" through its no-argument constructor, e.g. package "a.b"
            // gives class "a.b.Module"; a class that is not an ApplicationModule fails the cast,
            // and that is caught like a missing class.
            result = (ApplicationModule) Class.forName(packageServer + ".Module").getConstructor().newInstance();
        } catch (Exception ex) {
            logger.error(ex);
        }
        return result;
    }

    /**
     * Общая логика сохранения данных контракта
     * @param contractId - id удаляемого договора
     */
    private boolean saveContract(int contractId) {
        // Successful serialization alone is not enough: with no currentFolder the result is false,
        // so a delete that asks for saving never runs without an archive file.
        Document doc = XMLUtils.newDocument();

        boolean result = serializeContract(doc, contractId);
        if (result) {
            if (currentFolder != null) {
                try {
                    String title = _cu.getContractTitle(contractId, true);
                    // Titles are cut to 100 characters, and slashes become underscores so the
                    // title cannot add path segments: id 42 with title "A/B" gives "42$A_B.zip". A
                    // file with the same id and title is overwritten.
                    if (title.length() > 100){
                        title = title.substring(0, 100);
                    }

                    FileOutputStream fos = new FileOutputStream(
                            currentFolder.getAbsolutePath()+File.separator +
                                    contractId+"$"+
                                    title.replace('\\', '_').replace('/', '_')+".zip"
                    );
                    ZipOutputStream zos = new ZipOutputStream(fos);
                    // A single entry named archive.xml, written as UTF-8; the restore and view
                    // methods read that entry back.
                    zos.putNextEntry(new ZipEntry("archive.xml"));
                    XMLUtils.serialize(doc, zos, "UTF-8");
                    zos.closeEntry();
                    zos.close();
                    fos.flush();
                    fos.close();
                } catch (Exception ex) {
                    logger.error("error save/serialize contract #"+contractId, ex);
                    result = false;
                }
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Получение всех архивных файлов
     * @param fileFilter - часть имени файла (одно значение)
     */
    public List<File> getContractsFromArchive(String fileFilter) {
        // Returns an empty list when there is no folder. The filter is a case-insensitive
        // substring match and null accepts every file, e.g. "ab" matches "42$AB.zip";
        // subdirectories are never included.
        List<File> result = new ArrayList<File>();

        if (currentFolder != null) {
            File[] list = currentFolder.listFiles();
            File arch;
            int size = list.length;
            for (int i=0; i<size; i++) {
                arch = list[i];

                if (arch.isFile()) {
                    if ((fileFilter==null || arch.getName().toLowerCase().indexOf(fileFilter.toLowerCase())>=0)) {
                        result.add(arch);
                    }
                }
            }
        } else {
            System.err.println("No archive folder find!");
        }

        return result;
    }

    /**
     * Логика восстановления договора
     * @param fileName - имя файла с данными удаляемого договора
     */
    public String restoreContract(String fileName) {
        // Inserts every child of "tables" back with its stored ids and columns. A failed insert is
        // added to the result and the remaining elements are still tried. Returns "" on full
        // success.
        String result = "";
        if (currentFolder != null) {
            try {
                File zipFile = new File(currentFolder.getAbsolutePath()+File.separator+fileName);
                // fileName is resolved inside currentFolder, and the canonical check rejects names
                // such as "../x.zip" that would point elsewhere.
                if (isInside(currentFolder, zipFile) && zipFile.exists()) {
                    FileInputStream fileInputStream = new FileInputStream(zipFile);
                    byte[] xml = ZipUtils.getEntry(fileInputStream, null);
                    
                    // Null means no entry was found in the zip, which is reported instead of
                    // parsing anything.
                    if ( xml != null ) {
                    	Document doc = XMLUtils.parseDocument(xml);
	                    for (Element node : XMLUtils.selectElements(doc, "/tables/*")) {
		                    try {
		                    	XMLDatabaseSerializer.insertElementToBase(node, con);
		                    } catch (Exception ex) {
		                        logger.error("error restoreContract.insertElementToBase", ex);
		                        result += "\nОшибка вставки в таблицу "+node.getNodeName()+": "+ex;
		                    }
	                    }
                    }
                    else {
						result = "XML в файле " + zipFile.getAbsolutePath() + " не найден?";
                    }

                    fileInputStream.close();

                    // The archive is deleted only when no insert or read failed, so a partly
                    // failed restore leaves the file in place to be retried or inspected.
                    if (Utils.isBlankString(result)) {
                        if (!zipFile.delete()) {
                            result = "Archive delete error!";
                        }
                    }
                } else {
                    result = "Не найден файл:"+fileName+"("+zipFile.getAbsolutePath()+")";
                }
            } catch (Exception ex) {
                logger.error("error restoreContract", ex);
                result = ex.toString();
            }
        } else {
            result = "Not found archive folder!";
        }

        return result;
    }

    /**
     * Восстановление клона контракта.
     * При восстановлении клона договора подразумевается, что восстанавливается только ядровая часть.
     * Т.е. восстанавливаются данные ядра биллинга, но не восстаналиваются объекты и т.п.
     * @param fileName - имя, из которого будем восстанавливать контракт
     */
    public String restoreContractClone(String fileName) {
        // Creates a new contract from an archive: the contract element is inserted without its id,
        // so the insert produces a new id that becomes cid. After that, only kernel-table elements
        // are inserted, each with cid rewritten and its own id removed. The archive file is kept.
        String result = "";
        if (currentFolder != null) {
            try {
                File zipFile = new File(currentFolder.getAbsolutePath()+File.separator+fileName);
                if (isInside(currentFolder, zipFile) && zipFile.exists()) {
                    FileInputStream fileInputStream = new FileInputStream(zipFile);
                    byte[] xml = ZipUtils.getEntry(fileInputStream, null);

                    if ( xml != null ) {
                    	Document doc = XMLUtils.parseDocument(xml);
	                    Set<String> kernelTables = getKernelTables();
	                    String tableName;
	                    int cid = 0;
	                    for (Element node : XMLUtils.selectElements(doc, "/tables/*")) {
		                    try {
		                        tableName = node.getNodeName();
		                        if (tableName.equals("contract")) {
		                            // для таблицы contract убираем "id" атрибут
		                            // т.е. это будет новый контракт
		                            node.removeAttribute("id");
		                            cid = XMLDatabaseSerializer.insertElementToBase(node, con);
		                        } else {
		                            // Elements before the contract element, or any element when
		                            // the contract insert gave 0, are skipped because cid is still
		                            // 0; tables outside the kernel set, such as object or
		                            // contract_comment, are always skipped.
		                            if (kernelTables.contains(node.getNodeName()) && cid!=0) {
		                                // в остальных таблицах привязываем к новому договору и убираем id
		                                node.setAttribute("cid", String.valueOf(cid));
		                                node.removeAttribute("id");

		                                XMLDatabaseSerializer.insertElementToBase(node, con);
		                            }
		                        }
		                    } catch (Exception ex) {
		                        logger.error("error restoreContractClone.insertElementToBase", ex);
		                        result += "\nОшибка вставки в таблицу "+node.getNodeName()+": "+ex.toString();
		                    }
	                    }
                    }
                    else {
						result = "XML в файле " + zipFile.getAbsolutePath() + " не найден?";
					}

                    fileInputStream.close();
                } else {
                    result = "Не найден файл:"+fileName+"("+zipFile.getAbsolutePath()+")";
                }
            } catch (Exception ex) {
                logger.error("error restoreContractClone", ex);
                result = ex.toString();
            }
        } else {
            result = "No archive folder find!";
        }

        return result;
    }

    /**
     * Для ядра биллинга возвращаем перечень ядровых таблиц
     */
    private static Set<String> getKernelTables() {
        // A subset of what serializeContract writes; tables such as contract_status,
        // contract_status_log, contract_comment, contract_parameter_type_8, the multilist tables
        // and the object tables are not copied into a clone.
        Set<String> result = new HashSet<String>();

        result.add("contract_account");
        result.add("contract_balance");
        result.add("contract_payment");
        result.add("contract_charge");
        result.add("contract_parameter_type_1");
        result.add("contract_parameter_type_2");
        result.add("contract_parameter_type_3");
        result.add("contract_parameter_type_4");
        result.add("contract_parameter_type_5");
        result.add("contract_parameter_type_6");
        result.add("contract_parameter_type_7");
        result.add("contract_parameter_type_phone");
        result.add("contract_parameter_type_phone_item");
        result.add("contract_tariff");
        result.add("contract_service");
        result.add("contract_tariff_group");

        return result;
    }

    /**
     * Получение списка папок архива
     */
    public List<String> getFolders() {
        // "/" comes first and stands for the archive root, matching how initFolders treats "/",
        // followed by the names of direct subdirectories. The list is empty when the archive
        // folder is absent.
        List<String> result = new ArrayList<String>();

        if (archiveFolder != null) {
            File[] files = archiveFolder.listFiles();

            result.add("/");
            for (int i=0; i<files.length; i++) {
                if (files[i].isDirectory()) {
                    result.add(files[i].getName());
                }
            }
        }

        return result;
    }

    /**
     * Получение содержимого архива
     * @param fileName - имя архивного файла
     */
    public String getArchiveContent(String fileName) {
        // Returns "" when there is no folder, or when the file is missing or outside it; otherwise
        // returns the archived XML text.
        String result = "";

        if (currentFolder != null) {
            try {
                File zipFile = new File(currentFolder.getAbsolutePath()+File.separator+fileName);
                if (isInside(currentFolder, zipFile) && zipFile.exists()) {
                    FileInputStream fis = new FileInputStream(zipFile);

                    byte[] xml = ZipUtils.getEntry(fis, null);

                    if (xml != null) {
                        result = new String(xml, "UTF-8");
                        // The bytes are decoded as UTF-8 first so the XML declaration can be read;
                        // if it declares WINDOWS-1251, the same bytes are decoded again as cp1251.
                        if (result.indexOf("encoding=\"WINDOWS-1251\"")!=-1) {
                            result = new String(xml, "cp1251");
                        }
                    }

                    fis.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Puts a line break between adjacent tags for display, e.g. "<a><b/>" becomes "<a>\n<b/>";
        // any "><" inside text content is changed the same way.
        result = result.replace("><", ">\n<");

        return result;
    }

	/**
	 * Closes every cached statement and the module and plugin config DAOs, leaving the connection
	 * to the caller. An exception ends the sequence at that point and is logged, not thrown.
	 */
	@Override
	public void close() {
		try {
			for (PreparedStatement ps : psCach.values()) {
				ps.close();
			}
			contractModuleConfigDao.close();
			contractPluginConfigDao.close();
		}
		catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
}
