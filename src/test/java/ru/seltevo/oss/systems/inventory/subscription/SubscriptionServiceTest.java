/*
 * Creates three subscription types through the service of a test context: a base one, one that
 * depends on it, and one incompatible with it. It checks which of them the available-types list
 * offers before and after contract 31 subscribes to the base. It then checks that the service
 * refuses a subscription of the incompatible type and a type with nothing set. The context's
 * connection is closed in finally whatever the outcome.
 */
package ru.seltevo.oss.systems.inventory.subscription;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.oss.OssTestContext;
import ru.seltevo.oss.systems.inventory.subscription.common.bean.Subscription;
import ru.seltevo.oss.systems.inventory.subscription.common.bean.SubscriptionType;
import ru.seltevo.oss.systems.inventory.subscription.common.service.SubscriptionService;

/**
 * The types a contract may subscribe to beside its subscriptions (depends and incompatible),
 * through the subscription service as the server creates it.
 */
public class SubscriptionServiceTest
{
    /**
     * Saves a new type through subscriptionTypeUpdate and returns the same object; callers read
     * getId from it right after, so the test relies on the id being set on the passed instance.
     */
    private static SubscriptionType type(SubscriptionService service, String title, Set<Integer> depends, Set<Integer> incompatible)
        throws Exception
    {
        SubscriptionType type = new SubscriptionType();
        type.setTitle(title);
        type.setDepends(depends);
        type.setIncompatible(incompatible);
        service.subscriptionTypeUpdate(type);
        return type;
    }

    @Test
    public void availableTypesFollowDependsAndIncompatible()
        throws Exception
    {
        ServerContext context = OssTestContext.context(0);
        try
        {
            SubscriptionService service = context.getService(SubscriptionService.class, 0);
            SubscriptionType base = type(service, "Базовый", Set.of(), Set.of());
            SubscriptionType extra = type(service, "Дополнительный", Set.of(base.getId()), Set.of());
            SubscriptionType other = type(service, "Другой", Set.of(), Set.of(base.getId()));
            Date now = new Date();

            List<SubscriptionType> beforeBase = service.subscriptionTypeListAvailable(0, now, List.of(), false, false);
            // The filter keeps only the three ids made here, so types already in the database
            // cannot change the compared set; extra is expected to be missing because base is not
            // yet among the subscriptions.
            assertEquals(Set.of(base.getId(), other.getId()), beforeBase.stream().map(t -> t.getId()).filter(Set.of(base.getId(), extra.getId(), other.getId())::contains)
                .collect(java.util.stream.Collectors.toSet()));

            Subscription subscription = new Subscription();
            subscription.setContractId(31);
            subscription.setTypeId(base.getId());
            service.subscriptionUpdate(subscription, false);
            Subscription stored = service.subscriptionGet(subscription.getId());
            // The copy read back is checked, not the object passed in, since user id 1 is filled
            // in on save and not by the test.
            assertEquals(1, stored.getUserId());

            // With the stored base subscription passed as current, base itself and other
            // (incompatible with base) are expected to drop out, leaving only extra.
            List<SubscriptionType> afterBase = service.subscriptionTypeListAvailable(0, new Date(), List.of(stored), false, false);
            assertEquals(Set.of(extra.getId()), afterBase.stream().map(t -> t.getId()).filter(Set.of(base.getId(), extra.getId(), other.getId())::contains)
                .collect(java.util.stream.Collectors.toSet()));

            Subscription incompatible = new Subscription();
            incompatible.setContractId(31);
            incompatible.setTypeId(other.getId());
            // Called with true as the second argument, unlike the save of base; other is
            // incompatible with the base that contract 31 already holds, so BGMessageException is
            // expected.
            assertThrows(BGMessageException.class, () -> service.subscriptionUpdate(incompatible, true));
            // A type with no title and nothing else set is refused as well.
            assertThrows(BGMessageException.class, () -> service.subscriptionTypeUpdate(new SubscriptionType()));
        }
        finally
        {
            context.getConnection().close();
        }
    }
}
