package ru.seltevo.bgbilling.kernel.plugin.server.inpoint;

/**
 * Точка расширения вызываемая при деинициализации плагина
 */
public interface OnDestroyServer
{
    /**
     * Called with the application name before the plugin registry is cleared.
     */
    void onDestroyServer(String applicationName);
}
