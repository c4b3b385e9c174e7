/*
 * Holds one rounding rule as its raw colon-separated string together with a Russian display title,
 * which the list shows through toString.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree.voice;

class RoundListItem
{
    private String data;
    private String title;

    public RoundListItem()
    {
    }

    public String getData()
    {
        return data;
    }

    public void setData(String data)
    {
        this.data = data;
        StringBuffer buf = new StringBuffer();
        if (data != null)
        {
            String[] values = data.split(":");
            // Only a three-part rule gets a title: "0:60:30" reads "От 0 до 60 округлять кратно
            // 30", while null or any other shape leaves the title empty.
            if (values.length == 3)
            {
                buf.append("От ");
                buf.append(values[0]);
                buf.append(" до ");
                buf.append(values[1]);
                buf.append(" округлять кратно ");
                buf.append(values[2]);
            }
        }
        this.title = buf.toString();
    }

    @Override
    public String toString()
    {
        return title;
    }
}
