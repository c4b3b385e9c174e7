/*
 * Base class for handlers that apply a MailConfig to MailData; it adds no behaviour and only
 * re-declares applyMailConfig as abstract, so every concrete subclass must implement it.
 */
package ru.seltevo.bgbilling.kernel.admin.mail.common.handler;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.mail.common.bean.MailConfig;
import ru.seltevo.bgbilling.kernel.admin.mail.server.bean.MailData;

/**
 * Абстрактный класс для выполнения кастомных задач
 */
public abstract class MailConfigAbstractHandler implements MailConfigHandler{
    @Override
    public abstract void applyMailConfig( MailData mailData, MailConfig mailConfig ) throws BGException;
}
