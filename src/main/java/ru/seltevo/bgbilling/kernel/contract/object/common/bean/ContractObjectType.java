/*
 * Type of a contract object, built on EntitySpec and marked as a directory item tied to
 * ContractObjectTypeModifiedEvent. builder() creates the instance first and then binds the inner
 * Builder to it, because a non-static inner class needs an enclosing object; build() only
 * delegates to EntitySpec.Builder.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.bean;

import ru.seltevo.bgbilling.kernel.contract.object.common.event.ContractObjectTypeModifiedEvent;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpec;

@DirectoryItem(eventClass = ContractObjectTypeModifiedEvent.class)
public class ContractObjectType extends EntitySpec {

    public static Builder builder() {
        ContractObjectType contractObjectType = new ContractObjectType();
        return contractObjectType.new Builder(contractObjectType);
    }

    public class Builder extends EntitySpec.Builder<ContractObjectType> {

        private Builder(ContractObjectType contractObjectType) {
            super(contractObjectType);
        }

        @Override
        public ContractObjectType build() {
            return super.build();
        }
    }
}
