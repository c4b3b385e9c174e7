package seltevo.billing.server.call.bean.event;

/**
 * Номера событий модуля Call.
 */
public class CallEventNumbers
{
    /**
     * Событие перед удалением логина.
     */
    public static final int BEFORE_LOGIN_DELETE_EVENT = 100;
    /**
     * Событие после обновления логина.
     */
    public static final int AFTER_LOGIN_UPDATE_EVENT = 101;

    /**
     * Событие перед аутентификацией
     */
    public static final int RADIUS_AUTHENTICATE_EVENT = 120;
}
