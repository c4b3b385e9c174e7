package ru.seltevo.oss.kernel.entity.server.bean;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

/**
 * Keeps the address texts of one kind of bean (contracts, contract objects, entities) up to date
 * when an item of the address directory changes. Each instance registers itself on creation;
 * {@link #onUpdate} then rebuilds, for every registered kind, the stored texts of the addresses in
 * the houses of the changed item.
 */
public abstract class AddressItemModifiedEventListener
{
    /**
     * A copy-on-write list lets onUpdate iterate a snapshot while another thread registers a
     * listener. Nothing is ever removed, so every instance ever built stays registered.
     */
    private static final List<AddressItemModifiedEventListener> LISTENERS = new CopyOnWriteArrayList<>();

    public AddressItemModifiedEventListener()
    {
        // Each construction registers once more, so two instances of one kind make onUpdate
        // rebuild that kind's texts twice.
        LISTENERS.add(this);
    }

    /**
     * The DAO of the beans whose addresses this listener keeps, over the context's connection.
     */
    protected abstract AbstractEntityAttrDao<?> newDao(ServerContext context);

    /**
     * @param clazz the class of the changed item: City, Area, Street, Quarter or House
     * @param id its id
     */
    public static void onUpdate(ServerContext context, Class<?> clazz, int id)
        throws BGException
    {
        for (AddressItemModifiedEventListener listener : LISTENERS)
        {
            try (AbstractEntityAttrDao<?> dao = listener.newDao(context))
            {
                EntityAttrDefaultDao<?> addressDao = dao.getEntityAttrDao(EntitySpecAttrType.ADDRESS.getCode());
                // A kind whose DAO has no attribute DAO for the address type is skipped.
                if (addressDao != null)
                {
                    ((EntityAttrAddressDao)addressDao).onUpdate(context, clazz, id);
                }
            }
            catch (SQLException e)
            {
                // The first SQL failure ends the loop, and the listeners after it are not run.
                throw new BGException(e);
            }
        }
    }
}
