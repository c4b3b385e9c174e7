package ru.seltevo.bgbilling.modules.voiceip.client;

/**
 * Help topic of the module service panels (ServicePanel opens help by this class's name); the
 * "voiceip" module itself is not part of this program.
 */
public class ServicePropertiesPanel
{
}
