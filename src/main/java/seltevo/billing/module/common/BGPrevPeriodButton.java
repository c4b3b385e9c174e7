/*
 * Navigation button labelled "<" that sets forward false and reports "prevPeriod".
 */
package seltevo.billing.module.common;

class BGPrevPeriodButton
        extends BGNavButton {

    public BGPrevPeriodButton(ModelPeriod model) {
        super(model);
        setText("<");
        forward = false;
        propertyName = "prevPeriod";
    }
}
