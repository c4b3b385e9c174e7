package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import ru.seltevo.common.model.IdTitle;

/**
 *  Bean хранит список идентификаторов и названий доступных пользователю групп параметров договоров
 */
public class ContractParameterGroupName
    extends IdTitle
{
}
