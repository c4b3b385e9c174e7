/*
 * Works on cleared subscription and subscription type tables. It stores a type with a start and
 * lists types by moment, then stores a subscription of contract 12 and lists it with its type
 * title and mode. It ends the subscription, has a second end refused with BGMessageException, and
 * restores it by clearing the end time.
 */
package ru.seltevo.oss.systems.inventory.subscription;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.oss.systems.inventory.subscription.common.bean.Subscription;
import ru.seltevo.oss.systems.inventory.subscription.common.bean.SubscriptionType;
import ru.seltevo.oss.systems.inventory.subscription.server.bean.SubscriptionDao;
import ru.seltevo.oss.systems.inventory.subscription.server.bean.SubscriptionTypeDao;
import ru.seltevo.test.TestDatabase;

/**
 * Subscriptions of a contract to subscription types: made, listed with their type, ended once
 * (a second end is refused) and restored.
 */
public class SubscriptionDaoTest
{
    @Test
    public void subscriptionIsMadeEndedOnceAndRestored()
        throws Exception
    {
        try (Connection con = TestDatabase.connection())
        {
            try (Statement st = con.createStatement())
            {
                st.executeUpdate("DELETE FROM inv_subscription");
                st.executeUpdate("DELETE FROM inv_subscription_type");
            }
            SubscriptionType type = new SubscriptionType();
            type.setTitle("Кино");
            // The type starts on the first day of month 0 and has no end, so a listing in month 5
            // finds it and one a year earlier finds none.
            type.setDateFrom(new GregorianCalendar(2026, 0, 1).getTime());
            new SubscriptionTypeDao(con, 0).update(type);
            assertEquals(1, new SubscriptionTypeDao(con, 0).list(new GregorianCalendar(2026, 5, 1).getTime()).size());
            assertEquals(0, new SubscriptionTypeDao(con, 0).list(new GregorianCalendar(2025, 5, 1).getTime()).size());

            SubscriptionDao dao = new SubscriptionDao(con, 0, 1);
            Date from = new GregorianCalendar(2026, 1, 1).getTime();
            Subscription subscription = new Subscription();
            subscription.setContractId(12);
            subscription.setTypeId(type.getId());
            subscription.setSubscribeMode(3);
            subscription.setTimeFrom(from);
            // The subscribe time is set to the same moment as the start.
            subscription.setSubscribeTime(from);
            dao.update(subscription);

            // Month 1 day 10 falls inside the open subscription, so it is listed, with the type
            // title filled in.
            List<Subscription> list = dao.list(12, new GregorianCalendar(2026, 1, 10).getTime());
            assertEquals(1, list.size());
            assertEquals("Кино", list.get(0).getTypeTitle());
            assertEquals(3, list.get(0).getSubscribeMode());

            subscription.setTimeTo(new GregorianCalendar(2026, 2, 1).getTime());
            // The first update stores the end on day 1 of month 2; the same update again, with the
            // end already set, is refused.
            dao.update(subscription);
            assertThrows(BGMessageException.class, () -> dao.update(subscription));
            // On day 1 of month 3 the subscription has ended, so it is not listed.
            assertEquals(0, dao.list(12, new GregorianCalendar(2026, 3, 1).getTime()).size());

            // Setting the end back to null and updating restores the subscription, and get then
            // reads it with no end time.
            subscription.setTimeTo(null);
            dao.update(subscription);
            assertNull(dao.get(subscription.getId()).getTimeTo());
        }
    }
}
