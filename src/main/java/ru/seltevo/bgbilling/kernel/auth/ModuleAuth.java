package ru.seltevo.bgbilling.kernel.auth;

import java.sql.Connection;

/**
 * Интерфейс для дополнительных модулей, которые нашли нужным реализовать собственные способы авторизации
 */
public interface ModuleAuth {
    /**
     * По @login найти модульного пользователя.
     * @param login - логин
     * @param moduleId - идентификатор модуля
     * @param authMode - способ авторизации
     * @param con - соединение с базой данных
     * @return модульный пользователь
     */
    public ModuleUser findModuleUserByLogin(String login, int moduleId, int authMode, Connection con);
}
