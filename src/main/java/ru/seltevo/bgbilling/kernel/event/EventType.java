package ru.seltevo.bgbilling.kernel.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.jms.DeliveryMode;
import javax.jms.Message;

/**
 * Inherited, so a subclass of an event takes on its parent's delivery settings.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
/**
 * Внутренние настройки (Defaults) для событий
 */
public @interface EventType
{
    /**
     * Тип доставки события: 
     * DELIVERY_MODE_NON_PERSISTENT 1 - Сообщение не сохраняется в хранилище брокера, что значительно повышает производительность
     * DELIVERY_MODE_PERSISTENT 2 - Сообщение сохраняется и событие не должно быть утеряно если брокер закрылся или "упал"
     * Значение по умолчанию: {@link DeliveryMode#PERSISTENT}
     */
    int deliveryMode() default DeliveryMode.PERSISTENT;
    
    /**
     * Значение приоритета
     * Значение по умолчанию: {@link Message#DEFAULT_PRIORITY  }
     */
    int priority() default Message.DEFAULT_PRIORITY;
    
    /**
     * Время хранения сообщения, если брокер не успел доставить событие по получателям
     * 
     * <ul>
     * <li> <code>0</code> - сообщение никогда не истечет</li>
     * <li> <code>X!=0</code> - сообщение будет удалено по прошетсвии X мс с момента получения событие брокером</li>
     * </ul>
     *  Значение по умолчанию: 0
     */
    long timeToLive() default 0;
    
    /**
     * Специальный атрибут, используется JMS, чтобы предотвратить получение событий клиентом в той же сессии<br>
     */
    boolean noLocal() default false;

    /**
     * Умолчательный режим синхронизации для любых новых сессий ({@link ConnectionFactory#createSession(boolean, int)} )<br>
     * по умолчанию устанавливается в {@link Session#AUTO_ACKNOWLEDGE} (см. {@link Connection#createSession(int)})
     */
    boolean autoAcknowledge() default true;

    /**
     * The default is an empty string.
     */
    String network() default "";
}
