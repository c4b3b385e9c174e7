/*
 * Describes a contract parameter group as an EntitySpec registered as a directory item with
 * ContractParameterService and ContractParameterGroupModifiedEvent. builder() creates an empty
 * group and wraps it in an inner Builder derived from EntitySpec.Builder, and build() hands back
 * that same group. @XmlSeeAlso makes JAXB aware of ContractParameterGroupAttr when binding this
 * type.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter;

import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.bgbilling.kernel.contract.api.common.event.ContractParameterGroupModifiedEvent;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractParameterService;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpec;

/**
 * Группа параметров лицевых счетов.
 */
@DirectoryItem(serviceClass = ContractParameterService.class, eventClass = ContractParameterGroupModifiedEvent.class)
@XmlSeeAlso(ContractParameterGroupAttr.class)
public class ContractParameterGroup
    extends EntitySpec
{
    /**
     * Версия класса для сериализации
     */
    private static final long serialVersionUID = 6934158770896561107L;

    /**
     * Non-static inner class, so each Builder is tied to the group instance that created it.
     */
    public class Builder
        extends EntitySpec.Builder<ContractParameterGroup>
    {
        private Builder(ContractParameterGroup contractParameterGroup)
        {
        	super(contractParameterGroup);
        }

        @Override
        public ContractParameterGroup build()
        {
            return super.build();
        }
    }

    public static Builder builder()
    {
        final ContractParameterGroup contractParameterGroup = new ContractParameterGroup();
        // The new group serves both as the enclosing instance the inner Builder needs and as the
        // object the base builder fills.
        return contractParameterGroup.new Builder(contractParameterGroup);
    }
}
