/*
 * Queue event reporting a line count and a numberConverters string for a module and a voice
 * device. The contract argument is fixed at -1 and the user at 0. Unlike most events here, its
 * no-arg constructor is public and every field has a setter.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;

@XmlRootElement
public class VoiceLogProcessedEvent
        extends QueueEvent
{
    private int voiceDeviceId;
    private int lineCount;
    /**
     * Kept as an opaque string; this class never parses or checks it.
     */
    private String numberConverters;

    public VoiceLogProcessedEvent(int moduleId, int voiceDeviceId, int lineCount, String numberConverters)
    {
        // Only the module id reaches the parent from the caller.
        super(moduleId, -1, 0);
        this.voiceDeviceId = voiceDeviceId;
        this.lineCount = lineCount;
        this.numberConverters = numberConverters;
    }

    /**
     * Leaves both ints at 0 and numberConverters null until the setters run.
     */
    public VoiceLogProcessedEvent()
    {

    }

    public int getVoiceDeviceId()
    {
        return voiceDeviceId;
    }

    public int getLineCount()
    {
        return lineCount;
    }

    public void setVoiceDeviceId(int voiceDeviceId)
    {
        this.voiceDeviceId = voiceDeviceId;
    }

    public void setLineCount(int lineCount)
    {
        this.lineCount = lineCount;
    }

    public String getNumberConverters()
    {
        return numberConverters;
    }


    public void setNumberConverters(String numberConverters)
    {
        this.numberConverters = numberConverters;
    }
}
