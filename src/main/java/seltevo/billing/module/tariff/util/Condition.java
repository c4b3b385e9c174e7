/*
 * Holds four integer condition values (hour, day of week, day of month and month, in the order the
 * class comment gives) in one array. toString renders the non-zero ones as readable text through
 * MaskUtils, using the same bounds as the editor fields. isEmpty reports whether all four are
 * zero.
 */
package seltevo.billing.module.tariff.util;

import ru.seltevo.bgbilling.common.bean.MaskUtils;

/**
 * Структура базового объекта. Содержит значения диапазонов.
 * <p/>
 * val[0] - часы
 * val[1] - дни недели
 * val[2] - дни месяца
 * val[3] - месяца
 */
public class Condition implements Cloneable
{
    /**
     * Indexes 0 to 3 follow the order in the class comment; toString and isEmpty read all four, so
     * any array passed in must have at least four elements.
     */
    private int[] values = new int[4];

    public Condition()
    {
        this(0, 0, 0, 0);
    }

    public Condition(int[] values)
    {
        setValues(values);
    }


    public Condition(int value1, int value2, int value3, int value4)
    {
        values[0] = value1;
        values[1] = value2;
        values[2] = value3;
        values[3] = value4;
    }

    public void setValues(int[] aValues)
    {
        // The given array itself becomes the state, so later writes to it by the caller show up
        // here.
        values = aValues;
    }

    public int[] getValues()
    {
        return values;
    }

    // преобразование числового значения в строку
    public String toString()
    {
        MaskUtils hour = new MaskUtils(0, 24);
        MaskUtils dw = new MaskUtils(1, 7);
        MaskUtils dm = new MaskUtils(1, 31);
        MaskUtils mounth = new MaskUtils(1, 12);

        StringBuffer buf = new StringBuffer();

        // A zero value is left out. When only the day of week is set, the text starts with a
        // space, and the trim at the end turns it into "день недели => ( ... );".
        if(values[0] > 0)
        {
            buf.append("час => ( ");
            buf.append(hour.longToString(values[0]));
            buf.append(" );");
        }

        if(values[1] > 0)
        {
            buf.append(" день недели => ( ");
            buf.append(dw.longToString(values[1]));
            buf.append(" );");
        }

        if(values[2] > 0)
        {
            buf.append(" день месяца => ( ");
            buf.append(dm.longToString(values[2]));
            buf.append(" );");
        }

        if(values[3] > 0)
        {
            buf.append(" месяц => ( ");
            buf.append(mounth.longToString(values[3]));
            buf.append(" )");
        }

        return buf.toString().trim();
    }

    public boolean isEmpty()
    {
        return (values[0] == 0) && (values[1] == 0) && (values[2] == 0) && (values[3] == 0);
    }

    public Object clone()
    {
        return new Condition(values);
    }
}
