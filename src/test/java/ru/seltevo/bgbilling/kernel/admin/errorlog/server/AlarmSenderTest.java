package ru.seltevo.bgbilling.kernel.admin.errorlog.server;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * An alarm goes out again only when its interval passed since the last one of the same key.
 */
public class AlarmSenderTest
{
    @Test
    public void alarmsOfAKeyAreThrottled()
    {
        // A fresh key, so no earlier call with the same key can affect the results.
        String key = "test." + System.nanoTime();
        assertTrue(AlarmSender.needAlarmSend(key, 1000, 500));
        // 1400 - 1000 = 400 is under 500, so the alarm is held back.
        assertFalse(AlarmSender.needAlarmSend(key, 1400, 500));
        assertTrue(AlarmSender.needAlarmSend(key + ".other", 1400, 500));
        // 1500 - 1000 = 500: a full interval is enough, and the call held back at 1400 did not
        // move the mark.
        assertTrue(AlarmSender.needAlarmSend(key, 1500, 500));
    }
}
