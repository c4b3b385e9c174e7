/*
 * Serves entity specifications, their attributes and the list items of attributes as a web service
 * endpoint. Most reads and writes go to the context directory for the bean class, keyed by 0 or,
 * for list items, by the owning spec id. Attribute lists instead come from an EntitySpecAttrDao on
 * the service connection. Update methods return the bean's id as read after the update. Deleting
 * an attribute first scans every spec for a reference to it and then asks ProductSpecDao whether
 * removal is allowed.
 */
package ru.seltevo.oss.kernel.entity.server.service;

import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.oss.kernel.entity.common.bean.AbstractSpecAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrAddress;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpec;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttrListItem;
import ru.seltevo.oss.kernel.entity.common.bean.dto.EntitySpecDTO;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecType;
import ru.seltevo.oss.kernel.entity.common.service.EntityService;
import ru.seltevo.oss.kernel.entity.server.bean.EntitySpecAttrDao;
import ru.seltevo.oss.systems.inventory.product.server.bean.ProductSpecDao;

@WebService(endpointInterface = "ru.seltevo.oss.kernel.entity.common.service.EntityService")
public class EntityServiceImpl
	extends AbstractService
	implements EntityService
{

	@Override
	public EntitySpec entitySpecGet(int id) throws BGException {
		return context.getDirectory(EntitySpec.class, 0).get(id);
	}

	@Override
	public List<EntitySpec> entitySpecList() throws BGException {
		return context.getDirectory(EntitySpec.class, 0).list();
	}

	@Override
	public List<EntitySpecDTO> entitySpecDtoList() throws BGException, BGMessageException {
		// Each spec from the directory is converted to its DTO one by one, and Stream.toList gives
		// an unmodifiable list.
		return context.getDirectory(EntitySpec.class, 0)
			.list().stream()
			.map(EntitySpec::toEntitySpecDTO)
			.toList();
	}

	@Override
	public int entitySpecUpdate(EntitySpec e) throws BGException {
		context.getDirectory(EntitySpec.class, 0).update(e);
		return e.getId();
	}

	@Override
	public EntitySpecAttr entitySpecAttrGet(int id) throws BGException {
		return context.getDirectory(EntitySpecAttr.class, 0).get(id);
	}

	@Override
	public List<EntitySpecAttr> entitySpecAttrList() throws BGException {
		// Try-with-resources closes the DAO once the list has been read, and also when the query
		// throws.
		try (EntitySpecAttrDao dao = new EntitySpecAttrDao(getConnection())) {
			return dao.list();
		}
	}

	@Override
	public List<EntitySpecAttr> entitySpecAttrListByType(int type) throws BGException {
		try (EntitySpecAttrDao dao = new EntitySpecAttrDao(getConnection())) {
			return dao.listByType(type);
		}
	}

	@Override
	public int entitySpecAttrUpdate(EntitySpecAttr e) throws BGException {
		context.newDirectory(EntitySpecAttr.class, 0).update(e);
		return e.getId();
	}

	@Override
	public List<EntitySpecAttrListItem> entitySpecAttrListItemList(int entitySpecId) throws BGException {
		return context.getDirectory(EntitySpecAttrListItem.class, entitySpecId).list();
	}

	@Override
	public int entitySpecAttrListItemUpdate(int entitySpecId, EntitySpecAttrListItem item) throws BGException {
		context.getDirectory(EntitySpecAttrListItem.class, entitySpecId).update(item);
		return item.getId();
	}

	@Override
	public void entitySpecAttrListItemDelete(int entitySpecId, int id) throws BGException {
		context.getDirectory(EntitySpecAttrListItem.class, entitySpecId).delete(id);
	}

	@Override
	public void entitySpecAttrDelete(int id) throws BGException {

		// The first spec whose attribute list holds this id stops the delete with a user-facing
		// message, before any database check runs. An id bound to no spec passes through.
		for (EntitySpec s : entitySpecList()) {
			for (AbstractSpecAttr a : s.getAttributeList()) {
				if (a.getId() == id) {
					throw new BGMessageException("Невозможно удалить, т.к. атрибут привязан к сущности.");
				}
			}
		}

		// The DAO is closed in the finally block whether the check passes, refuses or throws.
		ProductSpecDao productSpecDao = new ProductSpecDao(getConnection());
		try {
			// Only a true answer from checkEntitySpecAttrDelete reaches the directory delete, and
			// false becomes a user-facing message about linked values.
			if (productSpecDao.checkEntitySpecAttrDelete(id)) {
				context.getDirectory(EntitySpecAttr.class, 0).delete(id);
			} else {
				throw new BGMessageException("Невозможно удалить, т.к. существуют связанные значения.");
			}
		} finally {
			productSpecDao.close();
		}
	}

	@Override
	public EntityAttrAddress entityAttrAddressGet(int entityId, int entitySpecId, EntitySpecType entitySpecType, int moduleId) throws BGException, BGMessageException {
		return null;
	}

}
