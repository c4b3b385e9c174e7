/*
 * Date panel framed by a compound border with a title outside and 5-pixel padding inside, whose
 * title can be read and changed. It also accepts a java.util.Date and passes it on as a LocalDate
 * converted by TimeUtils.
 */
package seltevo.billing.module.common;

import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.common.TimeUtils;

public class BGControlPanelDate extends BGControlPanelDateNoB
{
    public BGControlPanelDate() {
        setBorder(BorderFactory.createCompoundBorder(
                new BGTitleBorder(" Дата "),
                new EmptyBorder(0, 5, 5, 5)));
    }

    /**
     * Changes the title in place when the outer border is titled, builds a new titled frame when
     * there is no border, and leaves any other border untouched.
     */
    public void setTitleBorderName(String title) {
        Border b = getBorder();
        if(b instanceof CompoundBorder) {
            b = ((CompoundBorder) b).getOutsideBorder();
        }
        if(b instanceof TitledBorder) {
            ((TitledBorder) b).setTitle(title);
        } else if(b == null) {
            setBorder(BorderFactory.createCompoundBorder(
                    new BGTitleBorder(title),
                    new EmptyBorder(0, 5, 5, 5)));
        }
    }

    public String getTitleBorderName() {
        Border b = getBorder();
        // заголовок находится во внешней части составной рамки
        if(b instanceof CompoundBorder) {
            b = ((CompoundBorder) b).getOutsideBorder();
        }
        // Expects the outer part to be the BGTitleBorder set by the constructor or
        // setTitleBorderName.
        return ((BGTitleBorder) b).getTitle();
    }

    public void setDate(Date date) {
        setLocalDate(TimeUtils.convertDateToLocalDate(date));
    }
}
