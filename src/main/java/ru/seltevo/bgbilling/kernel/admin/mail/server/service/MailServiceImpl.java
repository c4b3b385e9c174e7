/*
 * A web service for mail administration. It lists mail components and their mails from MailCache,
 * and it reads and saves per-mail MailConfig records together with the shared ("default", 0,
 * "default") config. It also reads and edits the mail settings stored as key=value lines in the
 * active config 0. Config reads go through MailConfigCache, and updates write through
 * MailConfigDao and then reset that cache so the next read sees the change. Only keys in the keys
 * list can be listed or changed.
 */
package ru.seltevo.bgbilling.kernel.admin.mail.server.service;

import jakarta.jws.WebService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.admin.mail.common.bean.MailConfig;
import ru.seltevo.bgbilling.kernel.admin.mail.common.dto.MailComponentDto;
import ru.seltevo.bgbilling.kernel.admin.mail.common.dto.MailDto;
import ru.seltevo.bgbilling.kernel.admin.mail.common.service.MailService;
import ru.seltevo.bgbilling.kernel.admin.mail.server.bean.MailCache;
import ru.seltevo.bgbilling.kernel.admin.mail.server.bean.MailConfigCache;
import ru.seltevo.bgbilling.kernel.admin.mail.server.bean.MailConfigDao;
import ru.seltevo.bgbilling.kernel.admin.mail.server.bean.MailData;
import ru.seltevo.bgbilling.kernel.config.common.bean.ConfigData;
import ru.seltevo.bgbilling.kernel.config.server.bean.ConfigDAO;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.system.ModuleConfigModifiedEvent;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.admin.mail.common.service.MailService")
public class MailServiceImpl extends AbstractService implements MailService {

    @Override
    public List<MailComponentDto> mailComponentList() throws BGException, BGMessageException {
        return MailCache.getMailComponentList();
    }

    @Override
    public List<MailDto> mailList(String componentId) throws BGException, BGMessageException {
        // A componentId made only of digits is taken as a module id and replaced by that installed
        // module's name, so "5" becomes the name of module 5. Any other id is used as given.
        if (componentId.matches("^\\d+$")) {
            componentId = ModuleCache.getInstance().getModule(Utils.parseInt(componentId)).getInstalledModule().getName();
        }
        // A component with no cached list gives an empty list, never null.
        return Optional.ofNullable(MailCache.getMailList(componentId)).orElse(Collections.emptyList())
                .stream().map(MailData::toMailDto).toList();
    }

    @Override
    public MailConfig mailConfigGet(String componentId, int moduleId, String key) throws BGException, BGMessageException {
        MailConfig mailConfig = MailConfigCache.getMailConfig(componentId, moduleId, key);
        // If nothing is stored, a new config carrying the requested ids is returned, so the caller
        // always gets an object to edit.
        if (mailConfig == null) {
            mailConfig = new MailConfig();
            mailConfig.setComponentId(componentId);
            mailConfig.setModuleId(moduleId);
            mailConfig.setKey(key);
        }

        // шаблон по умолчанию
        MailConfig defaultMailConfig = MailConfigCache.getMailConfig("default", 0, "default");
        // Each mail's default pattern and handler are taken from the custom fields of the shared
        // default config. If that config is missing, they keep whatever the loaded config held.
        if (defaultMailConfig != null) {
            mailConfig.setPatternDefault(defaultMailConfig.getPatternCustom());
            mailConfig.setHandlerDefault(defaultMailConfig.getHandlerCustom());
        }

        return mailConfig;
    }

    @Override
    public void mailConfigUpdate(MailConfig mailConfig) throws BGException, BGMessageException {
        try (MailConfigDao mailConfigDao = new MailConfigDao(getConnection())) {
            // The mail's own config is saved first, and then its default fields are synced back to
            // the shared default config.
            mailConfigDao.update(mailConfig);

            MailConfig defaultMailConfig = MailConfigCache.getMailConfig("default", 0, "default");
            // With no shared config stored yet, a new one is built with componentId and key set to
            // "default".
            if (defaultMailConfig == null) {
                defaultMailConfig = new MailConfig();
                defaultMailConfig.setComponentId("default");
                defaultMailConfig.setKey("default");
            }

            // This is a null-safe inequality test that writes only when exactly one side is null
            // or both are set and differ. null vs null and "A" vs "A" are skipped, while "A" vs
            // "B" and "A" vs null are written.
            if ((mailConfig.getPatternDefault() == null && defaultMailConfig.getPatternCustom() != null)
                    || (mailConfig.getPatternDefault() != null && defaultMailConfig.getPatternCustom() == null)
                    || (mailConfig.getPatternDefault() != null && defaultMailConfig.getPatternCustom() != null && !mailConfig.getPatternDefault().equals(defaultMailConfig.getPatternCustom()))) {
                // запишем в шаблон по умолчанию
                defaultMailConfig.setPatternCustom(mailConfig.getPatternDefault());
                mailConfigDao.update(defaultMailConfig);
            }

            if ((mailConfig.getHandlerDefault() == null && defaultMailConfig.getHandlerCustom() != null)
                    || (mailConfig.getHandlerDefault() != null && defaultMailConfig.getHandlerCustom() == null)
                    || (mailConfig.getHandlerDefault() != null && defaultMailConfig.getHandlerCustom() != null && !mailConfig.getHandlerDefault().equals(defaultMailConfig.getHandlerCustom()))) {
                // запишем обработчик по умолчанию
                defaultMailConfig.setHandlerCustom(mailConfig.getHandlerDefault());
                // If both the pattern and the handler changed, the shared config is written twice,
                // and the second write carries both changes.
                mailConfigDao.update(defaultMailConfig);
            }

            // The cache is reset after all writes, so a later mailConfigGet reloads the stored
            // values.
            MailConfigCache.resetCache();
        }
    }

    @Override
    public List<KeyValue> configList() throws BGException, BGMessageException {
        Setup setup = Setup.getSetup();
        List<KeyValue> values = new ArrayList<>();
        // Values come from Setup in the order of keys, and a key with no setting is reported as an
        // empty string.
        keys.forEach(key -> values.add(new KeyValue(key, setup.get(key, ""))));
        return values;
    }

    @Override
    public void configParamUpdate(KeyValue keyValue) throws BGException, BGMessageException {
        // A null argument or a key outside the list is rejected before the config is read.
        if (keyValue == null || !keys.contains(keyValue.getKey())) {
            throw new BGMessageException("Недопустимый параметр");
        }
        String value = keyValue.getValue();
        // Line breaks are refused because the config is stored as one key=value per line, so a
        // value containing "\n" would add extra lines.
        if (value != null && (value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0)) {
            throw new BGMessageException("Недопустимое значение параметра");
        }

        try (ConfigDAO configDAO = new ConfigDAO(getConnection())) {
            ConfigData configData = configDAO.getActiveConfig(0);
            if (configData == null) {
                throw new BGMessageException("Конфиг не найден");
            }

            boolean add = true;

            List<String> list = new ArrayList<>();
            // The config is rebuilt line by line. A line starting with "key=" gets the new value,
            // or is dropped when the new value is blank, and every other line is kept in order.
            // For example, "a=1\nmail.debug=true" with mail.debug set to "false" gives
            // "a=1\nmail.debug=false", and with "" it gives "a=1".
            for (String line : configData.getConfig().split("\n")) {
                // Including "=" in the prefix stops key mail.smtp.host from matching a line such
                // as "mail.smtp.hostname=x". Each line carrying the key is handled, not only the
                // first.
                if (line.startsWith(keyValue.getKey() + "=")) {
                    add = false;

                    if (Utils.isBlankString(keyValue.getValue())) {
                        continue;
                    }

                    line = keyValue.getKey() + "=" + keyValue.getValue();
                }
                list.add(line);
            }

            // If no line carried the key, a new key=value line is appended at the end.
            if (add) {
                list.add(keyValue.getKey() + "=" + keyValue.getValue());
            }

            configData.setConfig(Utils.toString(list, "\n"));
            configDAO.update(configData);

            // The event is published after commit, so listeners see the stored config; it carries
            // module 0 and the calling userId.
            EventProcessor.getInstance().publishAfterCommit(new ModuleConfigModifiedEvent(0, userId));
        }
    }

    /**
     * The parameters configList returns and configParamUpdate accepts, with their order setting
     * the order of configList.
     */
    private List<String> keys = Arrays.asList(
            "mail.smtp.host"            // ИМЯ ИЛИ АЙПИ АДРЕС SMTP СЕРВЕРА
            , "mail.smtp.port"          // ПОРТ ДЛЯ ПОДКЛЮЧЕНИЯ К СЕРВЕРУ
            , "mail.smtp.user"          // ЛОГИН ДЛЯ АВТОРИЗАЦИИ НА СЕРВЕРЕ
            , "mail.smtp.auth"          // ВКЛ/ВЫКЛ АВТОРИЗАЦИЮ
            , "mail.smtp.starttls.enable"    // ВКЛ/ВЫКЛ STARTTLS
            , "mail.smtp.submitter"
            , "mail.smtp.localhost"     // ЛОКАЛЬНОЕ ИМЯ, КОТОРОЕ БУДЕТ ОТПРАВЛЯТЬСЯ ДЛЯ КОМАНДЫ EHLO
            , "mail.smtp.connectiontimeout"  // ТАЙМАУТ В МС ДЛЯ НАЧАЛА ПОДКЛЮЧЕНИЯ К СОКЕТУ, БЕЗ ЗНАЧЕНИЯ - БЕСКОНЕЧНОГО
            , "mail.smtp.timeout"            // ТАЙМАУТ В МС ДЛЯ СОКЕТА,БЕЗ ЗНАЧЕНИЯ - БЕСКОНЕЧНОГО
            , "mail.smtp.writetimeout"       // ТАЙМАУТ В МС ДЛЯ ОТПРАВКИ ДАННЫХ В СОКЕТ, БЕЗ ЗНАЧЕНИЯ - БЕСКОНЕЧНОГО
            , "mail.smtp.ssl.enable"         // ВКЛ/ВЫКЛ SSL
            , "mail.smtp.proxy.host"         // ПРОКСИ
            , "mail.smtp.proxy.port"         // ПОРТ
            , "mail.from.email"           // Адрес, используемый в качестве отправителя
            , "mail.encoding"             // Кодировка писем
            , "mail.debug"
    );
}
