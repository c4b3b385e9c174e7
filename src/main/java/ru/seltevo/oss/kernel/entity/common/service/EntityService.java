package ru.seltevo.oss.kernel.entity.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrAddress;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpec;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttrListItem;
import ru.seltevo.oss.kernel.entity.common.bean.dto.EntitySpecDTO;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecType;

/**
 * SOAP service for entity specs and their attributes; XmlSeeAlso makes EntitySpecDTO known to the
 * binding, since it appears only inside a generic List.
 */
@WebService
@XmlSeeAlso(EntitySpecDTO.class)
public interface EntityService {

	/**
	 * Получение списка спецификаций на объекты.
	 *
	 * @return {@link EntitySpec} список спецификаций
	 */
	List<EntitySpec> entitySpecList() throws BGException, BGMessageException;

	/**
	 * Получение списка спецификаций DTO на объекты.
	 *
	 * @return {@link EntitySpecDTO} список спецификаций
	 */
	List<EntitySpecDTO> entitySpecDtoList() throws BGException, BGMessageException;

    /**
     * Указание спецификации на объекты
     *
     * @param id идентификатор спецификации
     * @return {@link EntitySpec} спецификация
     */
    EntitySpec entitySpecGet(@WebParam(name = "id") int id) throws BGException, BGMessageException;

    /**
     * Добавление/изменение спецификации на объекты.
     *
     * @param entitySpec {@link EntitySpec} сущность, данные
     */
    int entitySpecUpdate(@WebParam(name = "entitySpec") EntitySpec entitySpec) throws BGException, BGMessageException;

    /**
     * Получание списка спецификаций аттрибутов ентити
     *
     * @return {@link EntitySpecAttr} список спецификаций аттрибутов
     */
    List<EntitySpecAttr> entitySpecAttrList() throws BGException, BGMessageException;

    /**
    * Получание списка спецификаций аттрибутов ентити по типу
    *
    * @param type типа спецификации
    * @return {@link EntitySpecAttr} список спецификаций аттрибутов
    */
    List<EntitySpecAttr> entitySpecAttrListByType(@WebParam(name = "type") int type) throws BGException, BGMessageException;

    /**
    * Получание спецификаций аттрибута ентити
    *
    * @param id аттрибута
    * @return {@link EntitySpecAttr} спецификация аттрибута
    */
    EntitySpecAttr entitySpecAttrGet(@WebParam(name = "id") int id) throws BGException, BGMessageException;

    /**
     * Добавление/изменение аттрибута сущности.
     *
     * @param entitySpecAttr аттрибут
     */
    int entitySpecAttrUpdate(@WebParam(name = "entitySpecAttr") EntitySpecAttr entitySpecAttr) throws BGException, BGMessageException;

    /**
     * Получание списка значений в listAttr
     *
     * @return {@link EntitySpecAttrListItem} список
     */
    List<EntitySpecAttrListItem> entitySpecAttrListItemList(@WebParam(name = "entitySpecId") int entitySpecId) throws BGException, BGMessageException;

    /**
     * Добавление/изменение элемента списка в listAttr.
     *
     * @param entitySpecAttrListItem {@link EntitySpecAttrListItem} сущность, данные
     */
    int entitySpecAttrListItemUpdate(int entitySpecId, EntitySpecAttrListItem entitySpecAttrListItem) throws BGException, BGMessageException;

    /**
     * Удаление элемента списка в listAttr.
     *
     * @param entitySpecId идентификатор
     * @param id идентификатор элемента
     */
    void entitySpecAttrListItemDelete(@WebParam(name = "entitySpecId") int entitySpecId, @WebParam(name = "id") int id) throws BGException, BGMessageException;

    /**
     * Удаление аттрибута сущности.
     *
     * @param id аттрибута
     */
    void entitySpecAttrDelete(@WebParam(name = "id") int id) throws BGException, BGMessageException;

    /**
     * Returns the address attribute of one entity; the spec id, spec type and module id together
     * select where the entity lives.
     */
    EntityAttrAddress entityAttrAddressGet(@WebParam(name = "entityId") int entityId,
                                           @WebParam(name = "entitySpecId") int entitySpecId,
                                           @WebParam(name = "entitySpecType") EntitySpecType entitySpecType,
                                           @WebParam(name = "moduleId") int moduleId) throws BGException, BGMessageException;
}
