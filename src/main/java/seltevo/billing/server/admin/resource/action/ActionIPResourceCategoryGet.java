/*
 * Looks up one IP resource category by its positive id and writes it as a "category" element with
 * id and title attributes. The element holds a nested "comment" element, which stringToLines fills
 * from the comment split into lines. When no category is found, nothing is written, so the
 * response has no category element.
 */
package seltevo.billing.server.admin.resource.action;

import seltevo.billing.server.admin.resource.action.base.ActionBase;
import seltevo.billing.server.admin.resource.bean.IPResourceCategory;
import seltevo.billing.server.admin.resource.bean.IPResourceCategoryManager;

import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

/**
 * Получение категории IP ресурсов
 */
public class ActionIPResourceCategoryGet extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        int id = getIntParameter("id", 0);
        // The id defaults to 0, so an absent id is rejected along with a non-positive mid.
        if(mid <= 0 || id <= 0)
            throw new BGIllegalArgumentException();

        IPResourceCategory category = new IPResourceCategoryManager(con, mid)
            .getCategory(id);
        if(category != null)
        {
            Element categoryEl = createElement(rootNode, "category");
            categoryEl.setAttribute("id", String.valueOf(category.getId()));
            categoryEl.setAttribute("title", category.getTitle());

            Element commentEl = createElement(categoryEl, "comment");
            stringToLines(commentEl, category.getComment());
        }
    }
}
