package ru.seltevo.bgbilling.kernel.event;

/**
 * Тип доставки события: 
 * DELIVERY_MODE_NON_PERSISTENT 1 - Сообщение не сохраняется в хранилище брокера, что значительно повышает производительность
 * DELIVERY_MODE_PERSISTENT 2 - Сообщение сохраняется и событие не должно быть утеряно если брокер закрылся или "упал"
 */
@interface EventDelivery
{
    /**
     * Default 2 is the persistent mode described above.
     */
    int deliveryMode() default 2;
}
