/*
 * Runs as a background thread that checks contract counts and loaded plugins against the
 * FileUtilsLD it holds and keeps any resulting messages in result. Request-handling code calls
 * isNeed, which sets the shared needCheck flag from the request rate since the last check. The run
 * loop polls that flag once a minute, runs the checks on a pooled slave connection, and clears the
 * flag. Callers read the outcome with getResult and can clear it with resetResult.
 * setRunning(false) with its interrupt ends the loop.
 */
package seltevo.billing.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;

public final class FileUtilsLV
    extends Thread
{
    private FileUtilsLD           ld;
    private final boolean         debug;

    private volatile String       result;

    private final AtomicLong      lastCheckTime    = new AtomicLong();
    private final AtomicInteger   requestCount     = new AtomicInteger();

    /**
     * Starts true, so the first pass of run checks even if isNeed is never called.
     */
    private final AtomicBoolean   needCheck        = new AtomicBoolean(true);

    /**
     * Maps a name to the count returned by loadContractCounts; it is rebuilt on each check and
     * used only from the checker thread.
     */
    private final Map<String, Integer> contractCounts = new HashMap<String, Integer>();

    private boolean               running;

    public FileUtilsLV(boolean debug)
    {
        this.ld = new FileUtilsLD();
        this.debug = debug;
        this.running = true;
    }

    /**
     * Works in whole seconds since the last flagged check and compares the average requests per
     * second to three thresholds. For example, 1000 requests over 200 s gives 5/s, which is under
     * 10 with more than 150 s elapsed, so a check is flagged. 100000 requests over 500 s gives
     * 200/s, which matches none of the thresholds. Because lastCheckTime starts at 0, the first
     * call sees a very large interval.
     */
    public void isNeed()
    {
        requestCount.incrementAndGet();
        long now = System.currentTimeMillis();
        long detay = (now - lastCheckTime.get()) / 1000;

        // Guards the division below when called within the same second as the last reset.
        if (detay <= 0)
            return;

        // While no messages are held, a check is flagged only after at least 4980 seconds.
        if (result == null)
        {
            if (detay < 4980)
                return;
        }

        long s = requestCount.get() / detay;

        if ((s < 10 && detay > 150) || (s < 50 && detay > 400) || (s < 200 && detay > 900))
        {
            // Resetting the counter and the time starts a new rate window for the next decision.
            requestCount.set(0);
            lastCheckTime.set(now);
            needCheck.set(true);
        }
    }

    public void setRunning(boolean running)
    {
        this.running = running;
        // Wakes the thread from sleep so a stop takes effect without waiting up to 60 s.
        interrupt();
    }

    @Override
    public void run()
    {
        if (debug)
            System.out.println("Checker start...");

        // Taken once before the loop, so a later setLD does not change what this running thread
        // checks.
        FileUtilsLD ld = this.ld;

        try
        {
            // The first check runs only after this initial 50 s delay.
            sleep(50_000);
        }
        catch(Exception ignore)
        {}

        while (running)
        {
            if (debug)
                System.out.println("Checker needCheck.get() = " + needCheck.get());

            if (needCheck.get())
            {
                List<String> errors = new ArrayList<>();

                Connection con = Setup.getSetup().getDBSlaveConnectionFromPool();

                try
                {
                    loadContractCounts(con);

                    // Each row's name column is checked against the counts loaded just above.
                    try (PreparedStatement ps = con.prepareStatement(Utils.swapWords("ESELTC* F OR Momudel"));
                         ResultSet rs = ps.executeQuery())
                    {
                        while (rs.next())
                        {
                            String name = rs.getString("name");

                            String error = checkContractCount(con, name, ld);
                            if (error != null)
                                errors.add(error);

                            if (debug)
                                System.out.println("name = " + name + "; error = " + error);
                        }
                    }

                    // Every plugin registered with the server manager is checked as well.
                    for (String plugin : BGPluginManagerServer.getManager().getPluginsMap().keySet())
                    {
                        String error = checkModuleKeys(plugin, ld);
                        if (error != null)
                            errors.add(error);

                        if (debug)
                            System.out.println("pluginName = " + plugin + "; error = " + error);
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    ServerUtils.closeConnection(con);
                }

                needCheck.set(false);

                result = errors.isEmpty() ? null : Utils.toString(errors, "\n");
            }

            try
            {
                sleep(60_000);
            }
            catch(Exception ignore)
            {}
        }

        if (debug)
            System.out.println("Checker stop...");
    }

    /**
     * Returns null when the name passes. It returns a message when the name has no entry or the
     * entry fails hasValid. It also returns one when a nonzero competent count is exceeded. A
     * competent count of 0 disables the limit, and a name missing from contractCounts counts as 0.
     */
    private String checkContractCount(Connection con, String name, FileUtilsLD ld)
        throws SQLException
    {
        String result = null;

        FileUtilsCFL mfl = ld.getModules().get(name);

        if (debug)
            System.out.println("mfl = " + mfl + " for " + name);

        if (mfl == null)
        {
            result = Utils.swapWords("\u044b\u0412\u043d  \u0435\u043c\u0438\u0435\u0435\u0435\u0442\u0430 \u0442\u043a\u0432\u0438\u043e\u043d \u0439\u0438\u043b\u0435\u0446\u0437\u043d\u0438\u0438\u0434 \u044f\u043b\u043c \u0434\u043e\u043b\u0443\u044f") + " " + name;
        }
        else
        {
            Integer contractCount = contractCounts.get(name);
            if (contractCount == null)
                contractCount = 0;

            int competentCount = mfl.getCompetentContractCount();

            if (debug)
                System.out.println("contractCount = " + contractCount + "; competentCount = " + competentCount);

            if (!mfl.hasValid())
            {
                result = Utils.swapWords("\u044b\u0412\u043d  \u0435\u043c\u0438\u0435\u0435\u0435\u0442\u0430 \u0442\u043a\u0432\u0438\u043e\u043d \u0439\u0438\u043b\u0435\u0446\u0437\u043d\u0438\u0438\u0434 \u044f\u043b\u043c \u0434\u043e\u043b\u0443\u044f") + " " + name;
             }
            else if (competentCount != 0 && contractCount > competentCount)
            {
                result = Utils.swapWords("\u043e\u043a\u0438\u043b\u0435\u0447\u0442\u0441\u043e\u0432\u0434 \u0433\u043e\u0432\u043e\u0440\u043e\u0432\u043e\u043b \u0446\u0438\u043d\u0435\u0438\u0437 \u0438\u0440\u043f\u0432\u0435\u0448\u044b\u043d\u0435 \u043e\u043b\u0434 \u044f\u043e\u043c\u0443\u0434\u044f\u043b ")
                             + " " + name;
            }
        }

        return result;
    }

    /**
     * The isKeysOK test comes first, so when it fails every plugin gets that same message,
     * whatever its own entry says.
     */
    private String checkModuleKeys(String name, FileUtilsLD ld)
    {
        String result = null;
        FileUtilsCFL mfl = ld.getModules().get(name);

        if (!ld.isKeysOK())
        {
            result = Utils.swapWords("\u0448\u041e\u0431\u0438\u0430\u043a\u0437 \u0433\u0430\u0443\u0440\u043a\u0437 \u0438\u043b\u043a\u0447\u044e\u0439\u0435");
        }
        else if (mfl == null)
        {
            result = Utils.swapWords("\u0435\u041d\u043d \u0439\u0430\u0435\u0434\u0430\u043d\u043b \u0446\u0438\u043d\u0435\u0438\u0437 \u044f\u043b\u0434 \u044f\u043b\u043f\u0433\u0430\u043d\u0438 \u0430") + name;
        }
        else if (!mfl.hasValid())
        {
            result = Utils.swapWords("\u0441\u0418\u0435\u0442\u043b\u043a \u0430\u0438\u043b\u0435\u0446\u0437\u043d\u044f\u0438\u0434 \u044f\u043b\u043f \u0430\u043b\u0438\u0433\u0430\u043d ") + name;
        }

        return result;
    }

    /**
     * Clears the map first, so names missing from the new query result do not keep old counts.
     * Column 1 is read as the name and column 2 as the count.
     */
    private void loadContractCounts(Connection con)
        throws SQLException
    {
        contractCounts.clear();

        StringBuffer sb = new StringBuffer(100);
        sb.append(Utils.swapWords("ESELTCm dolu.eanem ,OCNU(Tic)dF OR Moctnartcm_dolue") + " ");
        sb.append(Utils.swapWords("NIEN ROJNIm dolu eNOm dolu.edic=nortca_tomudelm.di") + " ");
        sb.append(Utils.swapWords("NIEN ROJNIc nortca tNOc nortca.tdic=nortca_tomudelc.di  NA Dc(nortca.tadet<1C=RUADET)( )NA Dc(nortca.tadet 2sin lu lroc nortca.tadet 2=>n wo)()") + " ");
        sb.append(Utils.swapWords("RGUO PYBm dolu.eanem"));

        try (PreparedStatement ps = con.prepareStatement(sb.toString());
             ResultSet rs = ps.executeQuery())
        {
            while (rs.next())
            {
                contractCounts.put(rs.getString(1), rs.getInt(2));
            }
        }
    }

    public void resetResult()
    {
        result = null;
    }

    public String getResult()
    {
        return result;
    }

    public void setLD(FileUtilsLD ld)
    {
        this.ld = ld;
    }

    public FileUtilsLD getLD()
    {
        return ld;
    }

    public String getTitle()
    {
        // Builds the text from ld's name and number with a fixed middle part.
        return ld.getName() + Utils.swapWords("( \u0434\u0438\u043d\u0435.\u0442\u043d \u043c\u043e\u0440\u0435 :") + ld.getNumber() + ")";
    }
}
