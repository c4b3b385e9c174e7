package ru.seltevo.bgbilling.server.util.exslt;

import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Обвертка над класом для работы с параметрами конфигурации
 *
 * */
public class ConfigReader
{
    private Setup setup;

    public ConfigReader()
    {
        setup = Setup.getSetup();
    }

    /**
     * Вовращает значение ключа, если ключ не найден вернется пустое значение
     *
     * @param moduleId
     * @param name
     * @return
     */
    public String getValue(int moduleId, String name)
    {
        // Module id 0 reads the global setup; any other id reads that module's setup. A missing
        // key gives an empty string.
        if (moduleId == 0)
        {
            return setup.get(name, "");
        }

        return setup.getModuleSetup(moduleId).get(name, "");
    }
}
