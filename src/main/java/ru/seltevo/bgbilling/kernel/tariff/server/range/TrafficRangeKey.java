/*
 * Identifies one traffic counter by a tree node id plus a packed 64-bit key: mode in the top byte,
 * a 4-bit type at bits 52 to 55, and a mode-specific value below (accounting period, month and
 * year, day of year and year, hours since the epoch, or contract option). Static helpers build and
 * decode such keys, and instances are mutable pairs with value-based hashCode and equals.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.range;

import java.util.Calendar;
import java.util.Date;

import ru.seltevo.common.TimeUtils;

/**
 * Ключ ограничения.
 * <p>
 * Содержит идентификатор правила тарификации и ключ счётчика.
 *
 * <pre>
 * +--------+------+---------------------+
 * | MODE   | TYPE |       VALUE         |
 * +--------+------+---------------------+
 * 64      56     52                     0
 * </pre>
 */
public final class TrafficRangeKey
{
    long treeNodeId;
    long key;

    /**
     * The arithmetic shift leaves the top byte, where getKey writes modes 1 to 5 and 11 to 15.
     */
    public static final int getMode(final long key)
    {
        return (int)(key >> 56);
    }

    /**
     * The type sits in the four bits just below the mode; getKey asserts it is 0 to 15 so it fits.
     */
    public static final int getType(final long key)
    {
        return (int)((key >> 52) & 0xF);
    }

    public static final long getId(final long key)
    {
        return (int)(key & 0xFFFFFFFFFFFFFFL);
    }

    /**
     * Builds the value bits for the given mode and then ORs the type in at bit 52; e.g. mode 1,
     * type 3 and accountingPeriodId 7 give 0x0130000000000007, and mode 11 differs only in its top
     * byte, 0x0B. An unknown mode leaves just the type bits, and each mode reads only the argument
     * it needs.
     */
    public static long getKey(final int mode, final int type, final int accountingPeriodId, final int contractTariffOptionId, final Calendar c)
    {
        long key = 0L;

        assert (type >= 0 && type <= 15);

        switch (mode)
        {
            // учётный период
            case 1:
            case 11:
                key |= accountingPeriodId;
                key |= (mode == 1 ? 0x1L : 0xBL) << 56;

                break;

            // месяц
            case 2:
            case 12:
                // Calendar's zero-based month fills the low 16 bits and the year starts at bit 16,
                // the same positions getTime reads back.
                key |= c.get(Calendar.MONTH);
                key |= (long)(c.get(Calendar.YEAR)) << 16;
                key |= (mode == 2 ? 0x2L : 0xCL) << 56;
                break;

            // день
            case 3:
            case 13:
                // Day of year goes in the low bits and the year from bit 24; getTime masks the day
                // with 0xFFFF and the shifted year with 0xFFFF.
                key |= c.get(Calendar.DAY_OF_YEAR);
                key |= ((long)c.get(Calendar.YEAR)) << 24;
                key |= (mode == 3 ? 0x3L : 0xDL) << 56;
                break;

            // час
            case 4:
            case 14:
            {
                // Whole hours since the epoch, taken from the calendar's instant, so the value
                // does not depend on its time zone; getTime restores it by masking 48 bits.
                final long hour = (c.getTimeInMillis() / (1000 * 60 * 60));
                key |= hour;
                key |= (mode == 4 ? 0x4L : 0xEL) << 56;
            }
                break;

            // опция договора
            case 5:
            case 15:
                key |= contractTariffOptionId;
                key |= (mode == 5 ? 0x5L : 0xFL) << 56;
                break;

            default:
                break;
        }

        key |= ((long)type) << 52;

        return key;
    }

    /**
     * Rebuilds the start of the period into the caller's calendar and returns it for month, day
     * and hour modes; any other mode returns null without touching c.
     */
    public static final Calendar getTime(final long key, final Calendar c)
    {
        final int mode = getMode(key);
        switch (mode)
        {
            case 2:
            case 12:
            {
                final int month = (int)(key & 0xFFFF);
                final int year = (int)((key >> 16) & 0xFFFF);
                TimeUtils.clear_HOUR_MIN_MIL_SEC(c);
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.set(Calendar.MONTH, 0);
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month);
                return c;
            }

            case 3:
            case 13:
            {
                final int dayOfYear = (int)(key & 0xFFFF);
                final int year = (int)((key >> 24) & 0xFFFF);
                TimeUtils.clear_HOUR_MIN_MIL_SEC(c);
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.set(Calendar.MONTH, 0);
                c.set(Calendar.YEAR, year);
                c.set(Calendar.DAY_OF_YEAR, dayOfYear);
                return c;
            }

            case 4:
            case 14:
            {
                final long hour = key & 0xFFFFFFFFFFFFL;
                c.setTimeInMillis(hour * (1000 * 60 * 60));
                return c;
            }

            default:
                return null;
        }
    }

    /**
     * Only mode 4 is decoded; the calendar's own time zone determines the hour of day, and every
     * other mode returns -1.
     */
    public static final int getHourOfDay(final long key, final Calendar c)
    {
        final int mode = getMode(key);
        switch (mode)
        {
            case 4:
            {
                final long hour = key & 0xFFFFFFFFFFFFL;
                c.setTimeInMillis(hour * (1000 * 60 * 60));
                return c.get(Calendar.HOUR_OF_DAY);
            }

            default:
                return -1;
        }
    }

    public TrafficRangeKey()
    {
    }

    public TrafficRangeKey(final long treeNodeId, final long key)
    {
        this.treeNodeId = treeNodeId;
        this.key = key;
    }

    public TrafficRangeKey(final long treeNodeId, final int mode, final int type, final int accountingPeriodId, final int contractTariffOptionId, final Calendar time)
    {
        setKey(treeNodeId, mode, type, accountingPeriodId, contractTariffOptionId, time);
    }

    public void setKey(final long treeNodeId, final long key)
    {
        this.treeNodeId = treeNodeId;
        this.key = key;
    }

    public void setKey(final long treeNodeId, final int mode, final int type, final int accountingPeriodId, final int contractTariffOptionId, final Calendar time)
    {
        this.treeNodeId = treeNodeId;
        this.key = getKey(mode, type, accountingPeriodId, contractTariffOptionId, time);
    }

    /**
     * Hash and equality use both treeNodeId and key, so changing either through setKey while the
     * object sits in a hash map leaves it unreachable there.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (this.key ^ (this.key >>> 32));
        result = prime * result + (int) (this.treeNodeId ^ (this.treeNodeId >>> 32));
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;

        final TrafficRangeKey other = (TrafficRangeKey) obj;
        return this.treeNodeId == other.treeNodeId && this.key == other.key;
    }

    /**
     * Shows the node, the mode and the low bits returned by getId, without the type.
     */
    @Override
    public String toString()
    {
        return "RangeKey["
            + this.treeNodeId
            + ':' + getMode(this.key)
            + ':' + getId(this.key)
            + ']';
    }

    public static void main(final String[] args)
    {
        System.out.println(new Date(65535L * 1000L));

        long l = 0xFFFFFFFFFFFFFFFL;

        l = (l / 1000) / 60 / 60;

        l |= 0x500000000000000L;

        System.out.println(Long.toHexString(l));
    }

    public long getTreeNodeId()
    {
        return this.treeNodeId;
    }

    public long getKey()
    {
        return this.key;
    }
}
