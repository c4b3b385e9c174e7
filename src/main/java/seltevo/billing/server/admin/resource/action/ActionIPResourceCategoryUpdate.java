/*
 * Saves an IP resource category built from request parameters through the category manager's
 * updateCategory. The id, parent, title and comment are all taken from the request.
 */
package seltevo.billing.server.admin.resource.action;

import seltevo.billing.server.admin.resource.action.base.ActionBase;
import seltevo.billing.server.admin.resource.bean.IPResourceCategory;
import seltevo.billing.server.admin.resource.bean.IPResourceCategoryManager;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

/**
 * Обновление категории IP ресурсов
 */
public class ActionIPResourceCategoryUpdate extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        // An id of -1 marks an absent parameter and is rejected below, while an id of 0 passes.
        int id = getIntParameter("id", -1);
        int parentId = getIntParameter("parent_id", 0);
        String title = getParameter("title");
        // The comment defaults to an empty string, while the title stays null when absent.
        String comment = getParameter("comment", "");
        // Here mid only has to be non-negative, so 0 passes.
        if(id < 0 || mid < 0)
            throw new BGIllegalArgumentException();

        IPResourceCategory numberCategory = new IPResourceCategory();
        numberCategory.setId(id);
        numberCategory.setParentId(parentId);
        numberCategory.setTitle(title);
        numberCategory.setComment(comment);

        new IPResourceCategoryManager(con, mid).updateCategory(numberCategory);
    }
}
