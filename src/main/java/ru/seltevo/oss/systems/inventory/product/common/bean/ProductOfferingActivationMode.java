/*
 * Describes one way to charge for a product: it links a ProductSpecActivationMode with an
 * activation price, a period unit and count, and a price per period. It builds display text from
 * these fields. getPricePeriodString turns the period into a count string through TimeUtils.
 * getPriceString joins the cost with that period. getGuiTitle adds both to the mode's title. The
 * setters for the two derived strings do nothing, so those values are always computed. The Builder
 * fills a new or given instance and gives it up on build.
 */
package ru.seltevo.oss.systems.inventory.product.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.math.BigDecimal;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.GuiTitlable;

/**
 * способ тарификации (активация,период тарификации,стоимость активации).
 */
public class ProductOfferingActivationMode
    implements GuiTitlable
{

    private ProductSpecActivationMode productSpecActivationMode;

    /**
     * стоимость подключения
     */
    private BigDecimal activationPrice;

    /**
     * единица варьирования периода
     */
    private int periodMode;

    /**
     * сколько раз периодов данного типа для реализации полного периода услуги
     */
    private int periodAmount;

    /**
     * цена за период тарификации
     */
    private BigDecimal price;

    public ProductOfferingActivationMode() {
    }

    /**
     * Sets only the mode and price. activationPrice stays null and periodMode stays 0, which falls
     * to the default branch of getPricePeriodString.
     */
    public ProductOfferingActivationMode(
            ProductSpecActivationMode productSpecActivationMode,
            BigDecimal price) {
        super();
        this.productSpecActivationMode = productSpecActivationMode;
        this.price = price;
    }

    public ProductSpecActivationMode getProductSpecActivationMode() {
        return productSpecActivationMode;
    }

    public void setProductSpecActivationMode(
            ProductSpecActivationMode productSpecActivationMode) {
        this.productSpecActivationMode = productSpecActivationMode;
    }

    /**
     * стоимость подключения
     */
    @XmlAttribute
    public BigDecimal getActivationPrice() {
        return activationPrice;
    }

    public void setActivationPrice(BigDecimal activationPrice) {
        this.activationPrice = activationPrice;
    }

    /**
     * единица варьирования периода
     */
    @XmlAttribute
    public int getPeriodMode() {
        return periodMode;
    }

    public void setPeriodMode(int periodMode) {
        this.periodMode = periodMode;
    }

    /**
     * сколько раз периодов данного типа для реализации полного периода услуги
     */
    @XmlAttribute
    public int getPeriodAmount() {
        return periodAmount;
    }

    public void setPeriodAmount(int periodAmount) {
        this.periodAmount = periodAmount;
    }

    /**
     * цена за период тарификации
     */
    @XmlAttribute
    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    /**
     * Ignores its argument, so any incoming priceString is dropped and getPriceString recomputes
     * it from price.
     */
    public void setPriceString(String String) {
    }

    @XmlAttribute
    public String getPriceString() {
        // Without a price there is no price text, and getGuiTitle then appends nothing.
        if (price == null)
            return null;
        // For price 100, periodMode 1 and periodAmount 1, this is Utils.formatCost(100) + "/" +
        // TimeUtils.formatCount(12, 1).
        return Utils.formatCost(price) + "/" + getPricePeriodString();
    }

    @XmlAttribute
    public String getPricePeriodString() {
        // поле для TimeUtils.formatCount по единице периода
        int field;
        // Any periodMode other than 1 to 4, including the default 0, falls to field 2. For
        // example, periodMode 3 with periodAmount 2 calls formatCount(5, 2).
        switch (periodMode) {
        case 1:
            field = 12;
            break;
        case 2:
            field = 10;
            break;
        case 3:
            field = 5;
            break;
        case 4:
            field = 3;
            break;
        default:
            field = 2;
            break;
        }
        return TimeUtils.formatCount(field, this.periodAmount);

    }

    /**
     * Ignores its argument; the period string is always derived from periodMode and periodAmount.
     */
    public void setPricePeriodString(String nil) {
    }


    /**
     * Delegates without a null check, so an instance without a mode throws NullPointerException
     * here, while getGuiTitle returns "null".
     */
    @Override
    public String toString() {
        return productSpecActivationMode.toString();
    }


    @Override
    public String getGuiTitle()
    {
        if (productSpecActivationMode == null)
            return "null";
        String result = productSpecActivationMode.getGuiTitle();
        // A null or empty title is replaced using the mode's id; id 5 gives "Без названия (5)".
        if (result == null || result.length() == 0)
            result = "Без названия (" + productSpecActivationMode.getId() + ")";

        // Price text is added only when price is set. compareTo treats 0.00 as zero, so a zero
        // activation price is omitted: title "X" with activation 0.00 gives "X за " plus the price
        // string, and with activation 50 it gives the formatted 50, a comma, then the price
        // string.
        if (price != null) {
            if (activationPrice != null && BigDecimal.ZERO.compareTo(activationPrice) != 0)
                result += " за " + Utils.formatCost(activationPrice) + ", " + getPriceString();
            else
                result += " за " + getPriceString();
        }
        return result;
    }


    public static class Builder {
        private ProductOfferingActivationMode mode;

        /**
         * A null argument gets a fresh instance; otherwise the given object itself is edited.
         */
        private Builder(ProductOfferingActivationMode productOfferingActivationMode) {
            mode = productOfferingActivationMode == null ? new ProductOfferingActivationMode() : productOfferingActivationMode;
        }

        /**
         * No builder setter covers productSpecActivationMode; set it through the class setter.
         */
        public Builder setActivationPrice(BigDecimal activationPrice) {
            mode.activationPrice = activationPrice;
            return this;
        }

        public Builder setPrice(BigDecimal price) {
            mode.price = price;
            return this;
        }

        public Builder setPeriodMode(int periodMode) {
            mode.periodMode = periodMode;
            return this;
        }

        public Builder setPeriodAmount(int periodAmount) {
            mode.periodAmount = periodAmount;
            return this;
        }

        /**
         * The finally block clears mode after the return value is taken, so a builder is
         * single-use. A second build returns null, and any setter after build throws
         * NullPointerException.
         */
        public ProductOfferingActivationMode build() {
            try {
                return mode;
            } finally {
                mode = null;
            }
        }
    }

    public static Builder builder() {
        return new Builder(null);
    }

    /**
     * Edits the passed mode in place; null behaves like builder().
     */
    public static Builder builder(ProductOfferingActivationMode productOfferingActivationMode) {
        return new Builder(productOfferingActivationMode);
    }
}
