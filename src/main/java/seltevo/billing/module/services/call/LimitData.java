/*
 * Mutable holder for one limit: a numeric type, two parameters, two dates kept as strings, a
 * services string, a time condition, a comment and a flag marking it as new. Every field has a
 * plain setter and getter. clone builds a copy through the setters, and toString joins all fields
 * into one "name = value" line.
 */
package seltevo.billing.module.services.call;

public class LimitData implements Cloneable {

    /**
     * Set only through a constructor or setNew; the no-arg constructor leaves it false.
     */
    private boolean isNew = false;
    /**
     * Defaults to type 1; the other text fields default to empty strings.
     */
    private int type = 1;
    private String param1 = "";
    private String param2 = "";
    private String date1 = "";
    private String date2 = "";
    /**
     * Unlike the other text fields this starts null, so toString prints "services = null" until it
     * is set.
     */
    private String services = null;
    private String timeCondition = "";
    private String comment = "";

    public LimitData() {
        this(false);
    }

    public LimitData(boolean isNew) {
        this.isNew = isNew;
    }

    public void setNew(boolean value) {
        isNew = value;
    }

    public void setServices(String services) {
        this.services = services;
    }

    public void setTimeCondition(String timeCondition) {
        this.timeCondition = timeCondition;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public void setParam2(String param2) {
        this.param2 = param2;
    }

    public void setDate1(String date1) {
        this.date1 = date1;
    }
    
    public void setDate2(String date2) {
        this.date2 = date2;
    }

    public boolean isNew() {
        return isNew;
    }

    public int getType() {
        return type;
    }

    public String getComment() {
        return comment;
    }

    public String getParam1() {
        return param1;
    }

    public String getParam2() {
        return param2;
    }

    public String getDate1() {
        return date1;
    }
    
    public String getDate2() {
        return date2;
    }

    public String getTimeCondition() {
        return timeCondition;
    }

    public String getServices() {
        return services;
    }

    /**
     * Builds the copy through the no-arg constructor instead of super.clone, copying every field
     * but isNew, so the copy starts with isNew false. The strings are shared references, and since
     * Java strings are immutable, changing one object's fields does not affect the other.
     */
    @Override
    public Object clone() {
        LimitData limitData = new LimitData();
        limitData.setType(type);
        limitData.setDate1(date1);
        limitData.setDate2(date2);
        limitData.setParam1(param1);
        limitData.setParam2(param2);
        limitData.setServices(services);
        limitData.setTimeCondition(timeCondition);
        limitData.setComment(comment);

        return limitData;
    }

    @Override
    public String toString() {
        // A fresh object prints as "isNew = false; type = 1; param1 = ; param2 = ; date1 = ; date2
        // = ; services = null; timeCondition = ; comment = ".
        StringBuffer buf = new StringBuffer();

        buf.append("isNew = ");
        buf.append(isNew);
        buf.append("; type = ");
        buf.append(type);
        buf.append("; param1 = ");
        buf.append(param1);
        buf.append("; param2 = ");
        buf.append(param2);
        buf.append("; date1 = ");
        buf.append(date1);
        buf.append("; date2 = ");
        buf.append(date2);
        buf.append("; services = ");
        buf.append(services);
        buf.append("; timeCondition = ");
        buf.append(timeCondition);
        buf.append("; comment = ");
        buf.append(comment);

        return buf.toString();
    }
}
