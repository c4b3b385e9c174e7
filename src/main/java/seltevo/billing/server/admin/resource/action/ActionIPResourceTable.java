/*
 * Streams a table of IP resources to the HTTP response with StAX, without building the result
 * under rootNode. The status parameter picks the source. "free" gives the category's free ranges
 * on on_date, and "busy" gives busy ranges filtered by address bounds or net and mask. Any other
 * value gives all resources of the category with the same filter. Each range becomes a row with
 * id, period, dotted ip1 and ip2, and item_id, nested as data/table/data/row.
 */
package seltevo.billing.server.admin.resource.action;

import seltevo.billing.server.admin.resource.action.base.ActionBase;
import seltevo.billing.server.admin.resource.bean.ip.IPResourceRange;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Calendar;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.bean.IPUtils;
import ru.seltevo.bgbilling.modules.ipn.server.bean.IPNResourceManager;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

/**
 * Таблица IP ресурсов
 */
public class ActionIPResourceTable extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        int categoryId = getIntParameter("category_id", -1);
        Calendar onDate = TimeUtils.convertDateToCalendar(getDateParameter("on_date"));
        String status = getParameter("status");
        String fromNumber   = getParameter("range1"); //ip address
        String toNumber     = getParameter("range2"); //ip address
        String net          = getParameter("net");
        String mask         = getParameter("mask");

        // The presence of net picks the filter mode; ip1 is then the net and ip2 the mask,
        // otherwise they are the range bounds, each 0 when absent or unparsable.
        boolean maskMode    = (net != null);

        long ip1;
        long ip2;

        if(maskMode)
        {
            ip1 = Utils.parseLong(net, 0);
            ip2 = Utils.parseLong(mask, 0);
        }
        else
        {
            ip1 = Utils.parseLong(fromNumber, 0);
            ip2 = Utils.parseLong(toNumber, 0);
        }

        // An absent category_id becomes -1 and is rejected, while 0 passes; status is required.
        // Validation runs before any query.
        if(categoryId < 0 || mid <= 0 || Utils.isBlankString(status))
            throw new BGIllegalArgumentException();

        IPNResourceManager resourceManager = new IPNResourceManager(con, mid);

        Iterable<IPResourceRange> resourceList = null;

        // The "free" source ignores ip1, ip2 and maskMode, and the "all" source ignores onDate.
        if(status.equals("free"))
            resourceList = resourceManager.getFreeResourceIterator(categoryId, onDate);
        else if(status.equals("busy"))
            resourceList = resourceManager.getBusyResourceIterator(categoryId, onDate, ip1, ip2, maskMode);
        else
            resourceList = resourceManager.getResourceIterator(categoryId, ip1, ip2, maskMode);

        try
        {
            // This attribute is set before anything is written to the raw output stream.
            request.setAttribute("contentType", "binary");

            XMLOutputFactory factory = XMLOutputFactory.newInstance();
            // The writer writes straight into the response output stream as UTF-8, matching the
            // encoding declared in the document header.
            XMLStreamWriter w = factory.createXMLStreamWriter(response.getOutputStream(), "UTF-8");

            w.writeStartDocument("UTF-8", "1.0");

            w.writeStartElement("data");
            w.writeAttribute("status", "ok");

            w.writeStartElement("table");

            w.writeStartElement("data");

            // Rows are written one at a time as the iterator yields them, so the whole list is
            // never held as elements.
            for(IPResourceRange resource : resourceList)
            {
                w.writeStartElement("row");

                w.writeAttribute("id", String.valueOf(resource.getId()));
                w.writeAttribute("period", TimeUtils.formatPeriod(
                    resource.getDateFrom(),
                    resource.getDateTo()));
                w.writeAttribute("ip1", IPUtils.convertLongIpToString(resource.getIp1()));
                w.writeAttribute("ip2", IPUtils.convertLongIpToString(resource.getIp2()));
                w.writeAttribute("item_id", String.valueOf(resource.getItemId()));

                w.writeEndElement();
            }
            // The three end calls close, in order, the inner data, table and outer data elements,
            // mirroring the three start calls above.
            w.writeEndElement();

            w.writeEndElement();

            w.writeEndElement();
            w.writeEndDocument();
            // The flush pushes buffered XML into the response stream.
            w.flush();
        }
        catch(XMLStreamException e)
        {
            // Stream errors caused by an I/O failure on the output are dropped silently; other
            // stream errors are printed.
            if(!(e.getCause() instanceof IOException))
                e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }
}
