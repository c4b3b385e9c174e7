package ru.seltevo.bgbilling.modules.tv.common.bean;

import ru.seltevo.common.model.Id;

/**
 * An account of the television module: the device (set-top box or access) it is served on.
 */
public class TvAccount extends Id
{
    /**
     * Read from the deviceId column by TvAccountDao; it is 0 when never set.
     */
    private int deviceId;

    public int getDeviceId()
    {
        return deviceId;
    }

    public void setDeviceId(int deviceId)
    {
        this.deviceId = deviceId;
    }
}
