/*
 * Describes one price entry for a ProductSpec: an enable flag, a period mode and amount, a price,
 * a description and the list of ProductOfferingActivationMode options. Its identity and display
 * come from productSpec: getId returns that spec's id, getGuiTitle returns its title, and toString
 * prints it. The nested Builder always starts from a new object and returns that same object from
 * build.
 */
package ru.seltevo.oss.systems.inventory.product.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlElements;

import java.math.BigDecimal;
import java.util.List;

import ru.seltevo.common.model.GuiTitlable;
import ru.seltevo.common.model.Idable;

/**
 * объект по одной расценке для тарифа, включает данные по периоду и стоимости
 */
public class ProductOffering
    implements  Idable,
                GuiTitlable
{

    private boolean enable;

    private int periodMode;

    private int periodAmount;

    private BigDecimal price;

    private String description;

    /**
     * The only source of this offering's id, GUI title and string form.
     */
    private ProductSpec        productSpec;

    // список вариантов активации
    private List<ProductOfferingActivationMode> activationModeList;


    public ProductSpec getProductSpec() {
        return productSpec;
    }

    public void setProductSpec(ProductSpec productSpec) {
        this.productSpec = productSpec;
    }

    /**
     * The wrapper element has no name given, so JAXB names it after the property,
     * activationModeList; each entry inside is a productOfferingActivationMode element.
     */
    @XmlElementWrapper
    @XmlElements({
        @XmlElement(name = "productOfferingActivationMode")
    })
    public List<ProductOfferingActivationMode> getActivationModeList() {
        return activationModeList;
    }

    public void setActivationModeList(
            List<ProductOfferingActivationMode> activationModeList) {
        this.activationModeList = activationModeList;
    }

    @XmlAttribute
    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @XmlAttribute
    public int getPeriodMode() {
        return periodMode;
    }

    public void setPeriodMode(int periodMode) {
        this.periodMode = periodMode;
    }

    @XmlAttribute
    public int getPeriodAmount() {
        return periodAmount;
    }

    public void setPeriodAmount(int periodAmount) {
        this.periodAmount = periodAmount;
    }

    @XmlAttribute
    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * String.valueOf turns a missing spec into the text "null" instead of throwing.
     */
    @Override
    public String toString()
    {
        return String.valueOf(
            productSpec
        );
    }

    /**
     * No constructor takes an existing offering, so each builder fills a new one. Repeated build
     * calls return that one object.
     */
    public static class Builder {
        private ProductOffering productOffering = null;

        private Builder() {
            productOffering = new ProductOffering();
        }

        public Builder setProductSpec(ProductSpec productSpec) {
            productOffering.productSpec = productSpec;
            return this;
        }

        public Builder setActivationModeList(List<ProductOfferingActivationMode> activationModeList) {
            productOffering.activationModeList = activationModeList;
            return this;
        }

        public Builder setEnable(boolean enable) {
            productOffering.enable = enable;
            return this;
        }

        public Builder setPeriodMode(int periodMode) {
            productOffering.periodMode = periodMode;
            return this;
        }

        public Builder setPeriodAmount(int periodAmount) {
            productOffering.periodAmount = periodAmount;
            return this;
        }

        public Builder setPrice(BigDecimal price) {
            productOffering.price = price;
            return this;
        }

        public Builder setDescription(String description) {
            productOffering.description = description;
            return this;
        }

        public ProductOffering build() {
            return productOffering;
        }
    }

    public static Builder builder() {
        return new Builder();
    }


    /**
     * Falls back to 0 when no spec is set: spec id 7 gives 7, and no spec gives 0.
     */
    @Override
    public int getId()
    {
        return ( productSpec!=null ? productSpec.getId() : 0 );
    }

    /**
     * Unlike getId there is no null check, so a missing productSpec throws NullPointerException
     * here.
     */
    @Override
    public String getGuiTitle()
    {
        return productSpec.getTitle();
    }
}
