/*
 * Task that checks every source active on the date of the previous hour. For each one it counts,
 * in that month's source_data table, how many hours were loaded, how many loaded hours have zero
 * size and how many were processed. It lists each source that falls short of the hours elapsed
 * since the month began. The report is built in one buffer after a fixed header and is mailed only
 * if a source line was added. The connection comes from the pool, is always returned in the
 * finally block, and errors are logged.
 */
package seltevo.billing.server.load;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import ru.seltevo.bgbilling.kernel.admin.mail.server.MailMsg;
import ru.seltevo.bgbilling.kernel.admin.mail.server.bean.MailData;
import ru.seltevo.bgbilling.kernel.task.server.TaskBase;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;

public class TestLoadAndProcess extends TaskBase {

    @Override
    public String getDescription() {
        return null;
    }

    public TestLoadAndProcess() {
        setup = new Setup("data", "data");
    }

    @Override
    protected boolean initTask() {
        return true;
    }

    @Override
    protected void executeTask() {

        Connection con = setup.getDBConnectionFromPool();

        try {
            //---диапазон----------------------------------------------------------------------------------------
            Calendar cal = new GregorianCalendar();
            Calendar startMonth = (Calendar) cal.clone();
            startMonth.set(Calendar.DAY_OF_MONTH, 1);
            startMonth.set(Calendar.HOUR_OF_DAY, 0);
            // Whole hours since midnight of the first day; startMonth keeps the current minutes,
            // so the difference is exact, e.g. day 3 at 14:25 gives 2*24+14 = 62.
            int hourAll = (int) ((cal.getTimeInMillis() - startMonth.getTimeInMillis()) / 3600000);
            // cal now marks the start of the previous full hour, and it picks the table month, the
            // source date filter and the dt upper bound.
            cal.add(Calendar.HOUR_OF_DAY, -1);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.SECOND, 0);
            StringBuffer buf = new StringBuffer("hourAll = ");
            buf.append(hourAll);
            buf.append("\n");
            buf.append("\n[source_id] source_title => no load/zero-length/no process\n");
            // Length of the header alone, used later to tell whether any source line was appended.
            int headerLength = buf.length();

            String query = null;
            //---дата--------------------------------------------------------------------------
            java.sql.Date date = new java.sql.Date(cal.getTime().getTime());
            Timestamp time = new Timestamp(cal.getTime().getTime());
            SimpleDateFormat yyyymm = new SimpleDateFormat("yyyyMM");
            //текущий месяц
            query = "SELECT * FROM source_data_" + yyyymm.format(cal.getTime()) + " WHERE source_id=? AND dt<=?";
            PreparedStatement psSelectSourceData = con.prepareStatement(query);
            query = "SELECT * FROM source WHERE ( isNull( date1 ) OR date1<=? ) AND ( isNull( date2 ) OR date2>=? )";
            PreparedStatement psSelectSource = con.prepareStatement(query);
            psSelectSource.setDate(1, date);
            psSelectSource.setDate(2, date);
            ResultSet rs = psSelectSource.executeQuery();

            // в rs лежат исходные коллекторы актуальные сегодня
            while (rs.next()) {
                int loadHourCount = 0;
                int processHourCount = 0;
                int zeroSizeHourCount = 0;
                // The first column of the source row is taken as the source id.
                int source_id = rs.getInt(1);
                psSelectSourceData.setInt(1, source_id);
                psSelectSourceData.setTimestamp(2, time);
                ResultSet rs1 = psSelectSourceData.executeQuery();
                while (rs1.next()) {
                    int process = rs1.getInt("process");
                    long modTime = rs1.getLong("modtime");
                    // Bit 0x2, the label set by ActionAddLabel, or a positive modification time
                    // counts the hour as loaded; a zero size counts as an empty file only when the
                    // hour was not labelled.
                    if ((process & 0x2) > 0 || modTime > 0) {
                        loadHourCount++;
                        if (rs1.getLong("size") == 0 && (process & 0x2) == 0) {
                            zeroSizeHourCount++;
                        }
                    }
                    // Bit 0x1 or 0x2 counts the hour as processed, so a labelled hour counts as
                    // both loaded and processed.
                    if ((process & 0x3) > 0) {
                        processHourCount++;
                    }
                }
                // The line shows missing loads, zero-size hours and missing processing, e.g. with
                // hourAll 62, 60 loaded, 1 zero-size and 58 processed it reads => 2/1/4.
                if (loadHourCount < hourAll || processHourCount < hourAll) {
                    buf.append("[");
                    buf.append(source_id);
                    buf.append("] ");
                    buf.append(rs.getString("title"));
                    buf.append(" => ");
                    buf.append(hourAll - loadHourCount);
                    buf.append("/");
                    buf.append(zeroSizeHourCount);
                    buf.append("/");
                    buf.append(hourAll - processHourCount);
                    buf.append("\n");
                }
            }
            // The task's own email setting wins, then the global mail.to.email; with neither, no
            // mail is sent.
            String email = taskSetup.get("email", setup.get("mail.to.email", null));


            // Mail is sent only when at least one source line was added after the header.
            if (email != null && buf.length() > headerLength) {
                new MailMsg(setup).sendMessage(
                        new MailData("test.load.and.process")
                                .setRecipients(email)
                                .setSubject("TestLoadAndProcess")
                                .addTextPart("text", buf.toString()));
            }
        } catch (Exception ex) {
            getLogger().error(ex.getMessage(), ex);
        } finally {
            ServerUtils.closeConnection(con);
        }
    }

    /**
     * Runs one check from the command line, using the setup the constructor builds.
     */
    public static void main(String[] args) {
        TestLoadAndProcess test = new TestLoadAndProcess();
        test.initTask(test.setup, 0, "");
        test.executeTask();
    }
}
