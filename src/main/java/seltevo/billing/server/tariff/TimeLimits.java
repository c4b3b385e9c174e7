/*
 * Parses a time restriction from an underscore-separated string and tests calendar moments against
 * it. The hour, day of week, month and day of month values are handed to TimeUtils.checkMasks,
 * while the minute value is tested here as a bit mask.
 */
package seltevo.billing.server.tariff;

import java.util.Calendar;
import java.util.StringTokenizer;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

public class TimeLimits {
/**
 * Each field stays 0 unless its key appears in data.
 */
private long _minute = 0;
private int _hour = 0;
private int _month = 0;
private int _dayOfMonth = 0;
private int _dayOfWeek = 0;
    //data - пары ключ_значение, разделённые символом "_"
    public TimeLimits(String data)
    {
        // Tokens are read in pairs: 'hour_3_minute_5' sets _hour to 3 and _minute to 5. An unknown
        // key is skipped together with its value, and a last key with no value is ignored.
        StringTokenizer st = new StringTokenizer(data,"_");
        while (st.hasMoreTokens())
        {
            String key = st.nextToken();
            if (st.hasMoreTokens())
            {
                String value = st.nextToken();
                if (key.equals("minute"))
                {
                    _minute = Utils.parseLong(value,0);
                    continue;
                }
                if (key.equals("hour"))
                {
                    _hour = Utils.parseInt(value,0);
                    continue;
                }
                if (key.equals("month"))
                {
                    _month = Utils.parseInt(value,0);
                    continue;
                }
                if (key.equals("dayOfMonth"))
                {
                    _dayOfMonth = Utils.parseInt(value,0);
                    continue;
                }
                if (key.equals("dayOfWeek"))
                {
                    _dayOfWeek = Utils.parseInt(value,0);
                    continue;
                }
            }
        }
    }
    
    public boolean checkDate(final Calendar date)
    {
        if (!TimeUtils.checkMasks
        (date, _hour, _dayOfWeek, _month, _dayOfMonth))
        {
            return false;
        }
        // _minute is a bit mask over minutes, bit i for minute i.
        if (_minute > 0 && (_minute & (1L << date.get(Calendar.MINUTE))) == 0)
        {
            return false;
        }
        return true;
    }
}
