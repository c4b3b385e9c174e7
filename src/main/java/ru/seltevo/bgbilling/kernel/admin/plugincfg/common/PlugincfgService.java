package ru.seltevo.bgbilling.kernel.admin.plugincfg.common;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;

/**
 * Web service interface. Its operation and parameter names form the SOAP contract, so renaming a
 * method or a WebParam changes the wire messages.
 */
@WebService
public interface PlugincfgService {
    /**
     * возвращает список установленных плагинов
     */
    List<PluginItem> getPlugins() throws BGException;

    /**
     * возвращает информацию о плагине c идентификатором id
     */
    PluginItem getPlugin(@WebParam(name = "id") int pid) throws BGException;

    /**
     * запоминает измения в параметрах плагина.
     * Внимание - нужно ВСЕГДА передавать полный текст конфигурации,
     * частичный вариант не поддерживается. Конфигурационная строка не может быть null
     */
    void updatePlugin(@WebParam(name = "plugin") PluginItem plugin) throws BGException;
}
