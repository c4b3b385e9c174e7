/*
 * Checks the static period and deactivationEnd methods of ContractTariffOptionActivateManager
 * against one fixed moment, 10 March 2026 at 14:30:00, once for each activation mode and each
 * deactivation mode named. Whole Date values are compared, so every result must match to the
 * second. Each end asserted falls one second before the next day or month begins.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.server.bean;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOptionActivateMode;

/**
 * The period an activation mode gives an option, and when a deactivation ends it.
 */
public class ContractTariffOptionActivateManagerTest
{
    private static Date time(int year, int month, int day, int hour, int minute, int second)
    {
        // GregorianCalendar counts months from zero, so the helper takes the usual 1-based month
        // and subtracts one; time(2026, 3, 10, ...) is 10 March.
        return new GregorianCalendar(year, month - 1, day, hour, minute, second).getTime();
    }

    @Test
    public void periodBeginsAndEndsAsTheModeSays()
    {
        Date now = time(2026, 3, 10, 14, 30, 0);
        // Three days from 14:30:00 on the 10th reach 14:30:00 on the 13th, and the period ends one
        // second earlier, at 14:29:59.
        assertArrayEquals(new Date[] { now, time(2026, 3, 13, 14, 29, 59) },
            ContractTariffOptionActivateManager.period(TariffOptionActivateMode.MODE_DAYS, 3, now));
        // The rest of March is skipped: one month from the next month runs from 1 April 00:00:00
        // to the last second of 30 April.
        assertArrayEquals(new Date[] { time(2026, 4, 1, 0, 0, 0), time(2026, 4, 30, 23, 59, 59) },
            ContractTariffOptionActivateManager.period(TariffOptionActivateMode.MODE_MONTHS_FROM_NEXT, 1, now));
        // The period starts at the first of the current month although the moment given is the
        // 10th, so it covers all of March.
        assertArrayEquals(new Date[] { time(2026, 3, 1, 0, 0, 0), time(2026, 3, 31, 23, 59, 59) },
            ContractTariffOptionActivateManager.period(TariffOptionActivateMode.MODE_MONTHS_FROM_THIS, 1, now));
        // rounded end: from now to the start of the month the period reaches
        assertArrayEquals(new Date[] { now, time(2026, 3, 31, 23, 59, 59) },
            ContractTariffOptionActivateManager.period(TariffOptionActivateMode.MODE_MONTHS_FROM_NOW, 1, now));
    }

    @Test
    public void deactivationEndsNowOrAtTheEndOfTheUnit()
    {
        Date now = time(2026, 3, 10, 14, 30, 0);
        // Deactivating now gives back the moment passed in, unchanged.
        assertEquals(now, ContractTariffOptionActivateManager.deactivationEnd(TariffOptionActivateMode.DEACTIVATE_MODE_NOW, now));
        // A day deactivation ends at the last second of the same calendar day.
        assertEquals(time(2026, 3, 10, 23, 59, 59), ContractTariffOptionActivateManager.deactivationEnd(TariffOptionActivateMode.DEACTIVATE_MODE_DAY, now));
        // A month deactivation ends at the last second of March, the 31st.
        assertEquals(time(2026, 3, 31, 23, 59, 59), ContractTariffOptionActivateManager.deactivationEnd(TariffOptionActivateMode.DEACTIVATE_MODE_MONTH, now));
    }
}
