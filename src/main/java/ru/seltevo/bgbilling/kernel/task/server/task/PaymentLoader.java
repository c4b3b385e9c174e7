/*
 * Loads payment register files from a directory, using the type rules given in the task settings.
 * `initTask` reads the report address, the source and destination directories and the file-type
 * definitions into `typeList`, and it returns false if the address is blank or a directory is
 * unusable. `executeTask` then takes each plain file and matches it to the first type whose name
 * pattern hits. It reads the whole file, builds a register through that type's load pattern,
 * processes the register and moves the file to the processed directory. Each file is committed or
 * rolled back on its own, and any collected errors are mailed to the report address.
 */
package ru.seltevo.bgbilling.kernel.task.server.task;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.seltevo.bgbilling.kernel.admin.mail.server.MailMsg;
import ru.seltevo.bgbilling.kernel.admin.mail.server.mail.MailTaskPaymentLoader;
import ru.seltevo.bgbilling.kernel.integration.common.bean.Register;
import ru.seltevo.bgbilling.kernel.integration.server.bean.RegisterLoadData;
import ru.seltevo.bgbilling.kernel.integration.server.bean.RegisterLoadPattern;
import ru.seltevo.bgbilling.kernel.integration.server.bean.RegisterLoadPatternManager;
import ru.seltevo.bgbilling.kernel.integration.server.bean.RegisterManager;
import ru.seltevo.bgbilling.kernel.task.server.TaskBase;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;

/**
 * Задача загрузки реестров платежей.
 * Параметры:
 *          load.from.dir   Директория, из которой брать файлы
 *          processed.to.dir   Директория, в которую перемещать обработанные файлы
 *          report.mail     Адрес для отправки на него списка ошибок загрузки
 *          filetype.id - таблица с описанием типов загружаемых файлов
 *                name_pattern (регулярное выражение с именем файла)
 *                load_pattern (код шаблона загрузки)
 *                position_date (номер группы регулярного выражения, из которой берётся дата)
 *                date_format (формат, в котором расположена дата, если требуется)
 * Пример для параметров задачи
 * load.from.dir: /tmp/load
 * processed.to.dir:  /tmp/processed
 * report.mail: reports@example.com
 * filetype.1.name_pattern:  icma(.+)\\.lst
 * filetype.1.load_pattern:  payments_load
 * filetype.1.position_date: 1
 * filetype.1.date_format:   ddMMyy
 */
public class PaymentLoader
    extends TaskBase
{
    private String reportMail;
    private File loadFromDir;
    private File processedToDir;

    /**
     * Filled by `initTask` in configuration order. `executeTask` uses the first matching entry, so
     * order decides which type wins when patterns overlap.
     */
    private List<FileType> typeList = new ArrayList<FileType>();

    @Override
    public String getDescription()
    {
        return defaultDescription + "Задача загрузки реестров платежей. Из директории: " +
                (loadFromDir != null ? loadFromDir.getAbsolutePath() : "") + ". В директорию: " +
                (processedToDir != null ? processedToDir.getAbsolutePath() : "") + ".";
    }

    @Override
    protected boolean initTask()
    {
        reportMail = taskSetup.get("report.mail", null);
        if(Utils.isBlankString(reportMail))
        {
            getLogger().error("Parameter report.mail not defined!");
            return false;
        }

        loadFromDir = new File(taskSetup.get("load.from.dir", ""));
        if(!loadFromDir.exists() || !loadFromDir.isDirectory() || !loadFromDir.canRead())
        {
            getLogger().error("Can't read from directory '" + loadFromDir.getName() + "'");
            return false;
        }

        processedToDir = new File(taskSetup.get("processed.to.dir", ""));
        if(!processedToDir.exists() || !processedToDir.isDirectory() || !processedToDir.canWrite())
        {
            getLogger().error("Can't write to directory '" + processedToDir.getName() + "'");
            return false;
        }

        // загрузка типов файлов
        getLogger().debug("Load file types");
        RegisterLoadPatternManager patternManager = new RegisterLoadPatternManager(setup);
        try
        {
            Map<String, RegisterLoadPattern> patternMap = patternManager.getLoadPatternMap();

            // Yields one key/value map per configured `filetype.` entry. The local name shadows
            // the field, hence `this.typeList` below.
            List<Map<String, String>> typeList = taskSetup.parseObjects("filetype.");
            for(Map<String, String> type : typeList)
            {
                FileType fileType = new FileType();
                fileType.id = type.get("id");

                try
                {
                    // A missing or invalid regular expression throws, and the type is logged and
                    // skipped.
                    fileType.namePattern = Pattern.compile(type.get("name_pattern"));
                }
                catch(Exception e)
                {
                    getLogger().error("Error name_pattern parse for type " + fileType.id);
                    continue;
                }

                String loadPatternKey = type.get("load_pattern");
                // The `load_pattern` value must be a key of the loaded pattern map. An unknown key
                // drops the type.
                fileType.loadPattern = patternMap.get(loadPatternKey);
                if(fileType.loadPattern == null)
                {
                    getLogger().error("Not found load pattern with id=" + loadPatternKey);
                    continue;
                }

                fileType.datePosition = Utils.parseInt(type.get("position_date"));
                // Only a positive group number enables date extraction from the name. Otherwise no
                // format is built and the file's modification time is used.
                if(fileType.datePosition > 0)
                {
                    try
                    {
                        fileType.dateFormat = new SimpleDateFormat(type.get("date_format"));
                    }
                    catch(Exception e)
                    {
                        getLogger().error("Incorrect date_format in type " + fileType.id);
                        continue;
                    }
                }

                this.typeList.add(fileType);
            }

            getLogger().info("Loaded " + this.typeList.size() + " file types.");
        }
        catch(Exception e)
        {
            // A failure while loading patterns or types is only logged. Initialization still
            // succeeds with whatever types were already added.
            getLogger().error(e);
        }

        return true;
    }

    @Override
    protected void executeTask()
    {
        Connection con = setup.getDBConnectionFromPool();
        try
        {
            // Auto-commit is turned off so that each file's loading and processing commit or roll
            // back as one unit. The saved value is restored only if the loop finishes without an
            // exception.
            boolean autoCommit = con.getAutoCommit();
            con.setAutoCommit(false);

            RegisterManager registerManager = new RegisterManager(con);

            StringBuilder errors = new StringBuilder(100);

            File[] files = loadFromDir.listFiles();
            for(File file : files)
            {
                if(file.isDirectory())
                    continue;

                String name = file.getName();
                getLogger().info("Found file " + name);

                FileType fileType = null;
                Matcher m = null;
                for(FileType type : typeList)
                {
                    m = type.namePattern.matcher(name);
                    // `find` accepts a match anywhere in the name. `m` keeps the matching type's
                    // matcher for the date group. With pattern `icma(.+)\.lst` and format
                    // `ddMMyy`, group 1 is the text between "icma" and ".lst".
                    if(m.find())
                    {
                        fileType = type;
                        break;
                    }
                }

                if(fileType == null)
                {
                    errors.append("Не найден тип для файла " + name + "\n");
                    getLogger().error("Not found type for file " + name);
                    // An unmatched file is noted, left in the source directory and skipped.
                    con.commit();
                    continue;
                }

                RegisterLoadData data = new RegisterLoadData();
                // The modification time is the default date. A failed parse keeps it and only adds
                // an error line.
                data.date = new Date(file.lastModified());
                if(fileType.datePosition > 0)
                {
                    try
                    {
                        data.date = fileType.dateFormat.parse(m.group(fileType.datePosition));
                    }
                    catch(Exception e)
                    {
                        errors.append("Ошибка извлечения даты из мени файла " + name + "\n");
                    }
                }
                data.title = name;

                FileInputStream fis = new FileInputStream(file);
                data.file = Utils.readByBlock(fis);
                fis.close();

                // `loadRegister` fills `data.errorCount` and `data.loadLog`. A register loaded
                // with errors is still processed and moved, and its log goes into the report.
                Register register = fileType.loadPattern.loadRegister(con, data);

                if(data.errorCount > 0)
                {
                    errors.append("\nФайл " + name + " обработан с ошибками:\n");
                    errors.append(data.loadLog);
                }

                registerManager.processRegister(0, register);

                // The file keeps its name in the processed directory. If the move fails, this
                // file's database work is rolled back and the file stays in place, so the next run
                // will see it again.
                if(!file.renameTo(new File(processedToDir.getAbsolutePath() + File.separator + file.getName())))
                {
                    con.rollback();
                    errors.append("Не удалось переместить файл " + name + "\n");
                    getLogger().error("Can't move file " + name);
                    continue;
                }

                con.commit();
            }

            con.setAutoCommit(autoCommit);

            // Mail goes out only when at least one error line was collected.
            if(Utils.notBlankString(errors.toString()))
            {
                new MailMsg(setup)
                    .sendMessage(new MailTaskPaymentLoader().setRecipients(reportMail)
                                 .setSubject("Ошибки загрузки реестров платежей")
                                 .addTextPart("text", errors.toString()));
            }
        }
        catch(Exception e)
        {
            getLogger().error(e.getMessage(), e);
            // Stores the failure in the inherited `error` field. The connection is still closed in
            // `finally`.
            error = e;
        }
        finally
        {
            ServerUtils.closeConnection(con);
        }
    }

    /**
     * Holds one parsed `filetype.` definition. `dateFormat` is set only when `datePosition` is
     * positive.
     */
    private static class FileType
    {
        public String id;
        public int datePosition;
        public Pattern namePattern;
        public DateFormat dateFormat;
        public RegisterLoadPattern loadPattern;
    }
}
