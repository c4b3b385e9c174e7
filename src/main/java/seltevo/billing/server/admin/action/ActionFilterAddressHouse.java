/*
 * Searches houses in the address directory by city, area, street, quarter, house number and
 * fraction, one page at a time, and writes each match as a row with fields f0 to f13.
 * HouseDao.list does the filtering and paging. The page's record count is read after that call to
 * fill allRecord and the paging attributes. Fields f10 to f13 carry the ids of the city, area,
 * quarter and street shown as titles in f2 to f5.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.SQLException;
import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Page;
import ru.seltevo.oss.kernel.directories.address.common.bean.House;
import ru.seltevo.oss.kernel.directories.address.server.bean.HouseDao;

/** поиск домов  <br>

 * 
 */
public class ActionFilterAddressHouse extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        // Defaults differ: city and street default to 0, while area, quarter and house default to
        // -1. HouseDao decides which of these values means no filter.
        int cityid = getIntParameter("cityid", 0);
        int streetid = getIntParameter("streetid", 0);
        int areaid = getIntParameter("areaid", -1);
        int quarterid = getIntParameter("quarterid", -1);
    	int house = getIntParameter("house", -1);
        String frac = getParameter("frac", "");

		Page page = getPage();
        Element table = createElement(rootNode, "table");
        
        Element data = createElement(table, "data");
        
        HouseDao houseDao = new HouseDao(con);
        
        List<House> list = houseDao.list(cityid, areaid, streetid, quarterid, house, frac, page);
        
        // The DAO is closed as soon as the list is read, before the rows are built.
        houseDao.close();
        
        for(House h : list)
        {
        	int s = h.getHouse();
        	
            Element row = createElement(data, "row");

        	row.setAttribute("f0", String.valueOf(h.getId()));
            row.setAttribute("f1", h.getPostIndex());
            row.setAttribute("f2", h.getCity().getTitle());
            // Area and quarter may be absent; a fixed placeholder title is shown instead of
            // failing.
            row.setAttribute("f3", h.optArea().map(IdTitle::getTitle).orElse("Не указан"));
            row.setAttribute("f4", h.optQuarter().map(IdTitle::getTitle).orElse("Не указан"));
            row.setAttribute("f5", h.getStreet().getTitle());
            // The house number and fraction are joined, and a number of 0 or less is left out.
            // Number 12 with fraction a gives 12a, and number 0 with fraction a gives just a.
            row.setAttribute("f6", (s > 0 ? String.valueOf(s) : "") + h.getFrac());
            row.setAttribute("f7", String.valueOf(h.getAmount()));
            row.setAttribute("f8", "");
            row.setAttribute("f9", h.getComment());
            row.setAttribute("f10", String.valueOf(h.getCity().getId()));
            row.setAttribute("f11", String.valueOf(h.getArea().getId()));
            row.setAttribute("f12", String.valueOf(h.getQuarter().getId()));
            row.setAttribute("f13", String.valueOf(h.getStreet().getId()));
            
        }
        table.setAttribute("allRecord", String.valueOf(page.getRecordCount()));
        setPageAttribute(table, page);
    }
}
