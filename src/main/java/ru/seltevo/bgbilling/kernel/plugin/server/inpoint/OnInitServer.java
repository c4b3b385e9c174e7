package ru.seltevo.bgbilling.kernel.plugin.server.inpoint;

/**
 * Точка расширения вызываемая при инициализации плагина
 */
public interface OnInitServer
{
    /**
     * Called after the plugin order is final and all maps are filled.
     */
    void onInitServer(String applicationName);

}
