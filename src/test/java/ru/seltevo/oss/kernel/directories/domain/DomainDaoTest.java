/*
 * Builds a three-domain tree through DomainDao on a cleared domain table and reads it back with
 * tree(). It then checks that move and delete refuse, with BGMessageException, changes that would
 * break the tree, and that a valid move reparents a domain. The helper stores each domain under
 * its parent id, where 0 stands for the top level.
 */
package ru.seltevo.oss.kernel.directories.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Set;

import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.oss.kernel.directories.domain.common.bean.Domain;
import ru.seltevo.oss.kernel.directories.domain.server.bean.DomainDao;
import ru.seltevo.test.TestDatabase;

/**
 * The domain tree; a domain is not moved under its own descendant, nor deleted while it has
 * children.
 */
public class DomainDaoTest
{
    /**
     * Returns the stored bean, whose id is set by update, so that later domains can name it as
     * their parent.
     */
    private static Domain domain(DomainDao dao, int parentId, String title)
        throws Exception
    {
        Domain domain = new Domain();
        domain.setParentId(parentId);
        domain.setTitle(title);
        dao.update(domain);
        return domain;
    }

    @Test
    public void domainTreeIsBuiltAndKeptConsistent()
        throws Exception
    {
        try (Connection con = TestDatabase.connection())
        {
            try (Statement st = con.createStatement())
            {
                st.executeUpdate("DELETE FROM domain");
            }
            DomainDao dao = new DomainDao(con);
            Domain city = domain(dao, 0, "Город");
            Domain district = domain(dao, city.getId(), "Район");
            domain(dao, 0, "Область");

            // tree() returns a root whose children are the domains stored with parent 0, here the
            // city and the region.
            Domain root = dao.tree();
            assertEquals(2, root.getChildren().size());
            Domain cityNode = root.getChildren().stream().filter(d -> d.getId() == city.getId()).findFirst().get();
            assertEquals(district.getId(), cityNode.getChildren().get(0).getId());

            // Moving the city under its own child is refused, and so is deleting the city while
            // the district is still under it.
            assertThrows(BGMessageException.class, () -> dao.move(district.getId(), Set.of(city.getId())));
            assertThrows(BGMessageException.class, () -> dao.delete(city.getId()));

            // Parent 0 moves the district to the top level, so the root then has three children.
            dao.move(0, Set.of(district.getId()));
            assertEquals(3, dao.tree().getChildren().size());
        }
    }
}
