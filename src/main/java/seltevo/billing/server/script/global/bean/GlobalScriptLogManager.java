package seltevo.billing.server.script.global.bean;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.script.server.bean.GlobalScriptLogDao;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;

@Deprecated
public class GlobalScriptLogManager {
    /**
     * Возвращает лог работы скриптов
     * @param start начало периода
     * @param end конец периода
     */
    public List<GlobalScriptLog> getScriptLogList(Date start, Date end, Page page){
        List<GlobalScriptLog> result = new ArrayList<>();
        String tableName = ServerUtils.getMonthTableName("log_gscript_process", new GregorianCalendar().getTime());
        Connection trashCon = Setup.getSetup().getDBTrashOrMasterConnectionFromPool(tableName);
        try(GlobalScriptLogDao logDao = new GlobalScriptLogDao(trashCon, tableName)) {

            for(ru.seltevo.bgbilling.kernel.script.common.bean.GlobalScriptLog log : logDao.getScriptLogList(new Period(start, end), null, page)){
                GlobalScriptLog logO = new GlobalScriptLog();
                logO.setData(log.getData());
                logO.setTime(log.getDate());
                logO.setTitle(log.getTitle());
                result.add(logO);
            }
        } catch (BGException e) {
            e.printStackTrace();
        } finally {
            // The pooled connection is returned whether or not the read succeeded.
            ServerUtils.closeConnection(trashCon);
        }
        return result;
    }

    /**
     * Записывает лог процесса
     * @param functionName функция которая была запущена
     * @param out выходной поток из которого собрали данные
     * @param err поток из которого собрали данные ошибок
     * @param ex исключения обработанные при запуске потока
     * @param startTime время отсчета запуска скрипта
     * @throws BGException
     */
    public String writeLog(String functionName, String out, String err, String ex, Calendar startTime) throws BGException{
        String report = "";
        String tableName = ServerUtils.getMonthTableName("log_gscript_process", new GregorianCalendar().getTime());
        Connection trashCon = Setup.getSetup().getDBTrashOrMasterConnectionFromPool(tableName);

        try(GlobalScriptLogDao logDao = new GlobalScriptLogDao(trashCon, tableName)){
             report = logDao.writeLog(functionName, out, err, ex, startTime);
        } catch (Exception e) {
            throw new BGException(e);
        } finally {
            ServerUtils.closeConnection(trashCon);
        }
        return report;
    }
}
