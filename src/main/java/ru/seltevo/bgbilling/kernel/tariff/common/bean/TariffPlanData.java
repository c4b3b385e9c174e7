/*
 * Holds summary counts and a comment for a tariff plan next to its IdTitle identity; the counts
 * are plain integers filled by setters and are not checked against each other.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.bean;

import ru.seltevo.common.model.IdTitle;

/**
 * Сводные данные тарифного плана {@link TariffPlan}.
 */
public class TariffPlanData extends IdTitle {

    private int countChild;

    private int countActive;

    private int countAll;

    /**
     * Комментарий для тарифного плана.
     */
    private String comment;

    /**
     * Sets the same values the fields would get anyway: zero for every count and null for the
     * comment.
     */
    public TariffPlanData() {
        this.countChild = 0;
        this.countActive = 0;
        this.countAll = 0;
        this.comment = null;
    }

    public int getCountChild() {
        return countChild;
    }

    public void setCountChild(int countChild) {
        this.countChild = countChild;
    }

    public int getCountActive() {
        return countActive;
    }

    public void setCountActive(int countActive) {
        this.countActive = countActive;
    }

    public int getCountAll() {
        return countAll;
    }

    public void setCountAll(int countAll) {
        this.countAll = countAll;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
