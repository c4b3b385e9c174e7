package ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter;

import ru.seltevo.bgbilling.kernel.contract.api.common.event.ContractParameterMultiListItemModifiedEvent;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractParameterService;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.common.SerialUtils;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttrMultiListItem;

/**
 * Value of a multi-list contract parameter; changes are published as
 * ContractParameterMultiListItemModifiedEvent.
 */
@DirectoryItem(eventClass = ContractParameterMultiListItemModifiedEvent.class, serviceClass = ContractParameterService.class)
public class ContractParameterMultiListItem    extends EntitySpecAttrMultiListItem
{
 
    /**
     * Версия класса для сериализации
     */
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID( ContractParameterMultiListItem.class );

    /**
     * Пустой конструктор.
     */
    public ContractParameterMultiListItem()
    {
    }

    /**
     * Конструктор.
     * 
     * @param id идентификатор
     * @param parameterTypeId идентификатор параметра лицевого счета
     * @param title значение
     */
    public ContractParameterMultiListItem(int id, int parameterTypeId, String title)
    {
        // parameterTypeId is the owning parameter id and is passed to the parent as is.
        super(id, parameterTypeId, title);
    }

    /**
     * Конструктор.
     * 
     * @param id идентификатор
     * @param parameterTypeId идентификатор параметра лицевого счета
     * @param title значение
     */
    public ContractParameterMultiListItem(int id, int parameterTypeId, String title, boolean inUse)
    {
        // inUse is passed to the parent unchanged; this class adds no state of its own.
        super(id, parameterTypeId, title, inUse);
    }
}
