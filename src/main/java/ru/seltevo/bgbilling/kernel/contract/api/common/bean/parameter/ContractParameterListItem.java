package ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter;

import ru.seltevo.bgbilling.kernel.contract.api.common.event.ContractParameterListItemModifiedEvent;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractParameterService;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttrListItem;

/**
 * Value of a list-type contract parameter; changes are published as
 * ContractParameterListItemModifiedEvent.
 */
@DirectoryItem(eventClass = ContractParameterListItemModifiedEvent.class, serviceClass = ContractParameterService.class)
public class ContractParameterListItem
        extends EntitySpecAttrListItem
{
    /**
     * Версия класса для сериализации.
     */
    private static final long serialVersionUID = -3523159822055689583L;

    /**
     * Пустой конструктор.
     */
    public ContractParameterListItem()
    {
    }

    /**
     * Конструктор.
     *
     * @param id          идентификатор
     * @param parameterId идентификатор параметра лицевого счета
     * @param title       значение
     */
    public ContractParameterListItem(int id, int parameterId, String title)
    {
        // The parent stores the id, the owning parameter and the displayed title.
        super(id, parameterId, title);
    }

    /**
     * Конструктор.
     *
     * @param id          идентификатор
     * @param parameterId идентификатор параметра лицевого счета
     * @param title       значение
     */
    public ContractParameterListItem(int id, int parameterId, String title, boolean inUse)
    {
        // inUse is passed to the parent unchanged; this class adds no state of its own.
        super(id, parameterId, title, inUse);
    }

}
