/*
 * Copies the action definitions kept in XML files under a working-directory "actions" folder into
 * right groups and right rules in the database, all during construction with the given connection.
 * kernel.xml is read first under a root group with module id 0, then one file per module, named
 * after the module, under that module's own root group. Each "group" element becomes a right group
 * and recurses into its nested groups. Its "service" and "action" children become rules whose rule
 * text is JSON written by Jackson. Errors are logged, not thrown, so a failing file does not stop
 * the files after it.
 */
package ru.seltevo.bgbilling.kernel.container.security.server;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.GroupRight;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.RightType;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserRightRule;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserRightRuleAction;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserRightRuleService;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.GroupRightDao;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.UserRightRuleDao;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.server.bean.ModuleManager;
import ru.seltevo.common.XMLUtils;

public class SynchronizeXmlActionWithDatabase {

    private final Logger logger = LogManager.getLogger();

    /**
     * Building the object runs the whole synchronization at once; no field keeps the connection
     * afterwards.
     */
    protected SynchronizeXmlActionWithDatabase(Connection connection) {
        sync(connection);
    }

    private void sync(Connection con) {
        logger.info("Synchronization xml actions with database");
        // A relative path, so it resolves against the process working directory; without the
        // folder nothing is synchronized at all.
        File actionsCatalog = new File("actions");
        if (!actionsCatalog.exists() || !actionsCatalog.isDirectory()) {
            logger.error("Catalog BGBillingServer/actions not found!");
            return;
        }

        GroupRightDao groupRightDao = new GroupRightDao(con);
        UserRightRuleDao userRightRuleDao = new UserRightRuleDao(con);

        // The root group below is written before this file is opened, so a missing kernel.xml
        // still leaves a kernel root group in the database; the FileNotFoundException is logged
        // and the module pass still runs.
        File kernelActions = new File(actionsCatalog, "kernel.xml");
        try {
            GroupRight groupRight = new GroupRight();
            // Parent 0 and module 0 mark the top-level kernel group; every kernel group read from
            // the file carries module id 0 as well.
            groupRight.setParentId(0);
            groupRight.setTitle("Ядро");
            groupRight.setModuleId(0);
            groupRight.setType(RightType.SYSTEM);
            groupRightDao.update(groupRight);

            Document doc = XMLUtils.parseDocument(new InputSource(new FileInputStream(kernelActions)));
            for (Element groupElement : XMLUtils.selectElements(doc, "/actions/group")) {
                // The id read from the root group after update becomes the parent of each
                // top-level group, so update must run before this loop.
                syncGroup(groupRight.getId(), 0, groupElement, groupRightDao, userRightRuleDao);
            }
        } catch (Exception e) {
            logger.error(e);
        }

        ModuleManager moduleManager = new ModuleManager(con);
        try {
            for (BGModule module : moduleManager.getModules(null)) {
                File moduleActions = new File(actionsCatalog, module.getName() + ".xml");
                // Unlike the kernel file, existence is checked before any group is written, so a
                // module without a file gets no root group.
                if (!moduleActions.exists()) {
                    logger.error(moduleActions.getPath() + " - файл не найден!!!");
                    continue;
                }
                // This inner try keeps one module's parse or database error from ending the loop
                // over the remaining modules.
                try {
                    GroupRight groupRight = new GroupRight();
                    groupRight.setParentId(0);
                    groupRight.setTitle("Модуль " + module.getTitle());
                    groupRight.setModuleId(module.getId());
                    groupRight.setType(RightType.SYSTEM);
                    groupRightDao.update(groupRight);

                    Document doc = XMLUtils.parseDocument(new InputSource(new FileInputStream(moduleActions)));
                    for (Element groupElement : XMLUtils.selectElements(doc, "/actions/group")) {
                        syncGroup(groupRight.getId(), module.getId(), groupElement, groupRightDao, userRightRuleDao);
                    }
                } catch (Exception e) {
                    logger.error(e);
                }
            }
        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * Writes one group, then its service rules, then its action rules, then recurses into nested
     * groups, so the database tree follows the XML nesting. The group is updated first because its
     * id becomes the group id of every child rule and the parent id of every child group. A
     * BGException from either DAO propagates to the per-file catch in sync, abandoning the rest of
     * that file.
     */
    private void syncGroup(int parentId, int moduleId, Element element, GroupRightDao groupRightDao, UserRightRuleDao userRightRuleDao) throws BGException {
        String title = element.getAttribute("title");

        GroupRight groupRight = new GroupRight();
        groupRight.setParentId(parentId);
        groupRight.setTitle(title);
        groupRight.setModuleId(moduleId);
        groupRight.setType(RightType.SYSTEM);
        groupRightDao.update(groupRight);

        for (Element serviceElement : XMLUtils.selectElements(element, "service")) {
            syncRule(groupRight.getId(), moduleId, serviceElement, userRightRuleDao);
        }
        for (Element actionElement : XMLUtils.selectElements(element, "action")) {
            syncRule(groupRight.getId(), moduleId, actionElement, userRightRuleDao);
        }
        for (Element groupElement : XMLUtils.selectElements(element, "group")) {
            syncGroup(groupRight.getId(), moduleId, groupElement, groupRightDao, userRightRuleDao);
        }
    }

    /**
     * Builds one rule tied to the given module and group and titled from the element. The rule
     * text depends on the element name: a "service" element gives the JSON of a
     * UserRightRuleService holding its name and operation, and an "action" element gives the JSON
     * of a UserRightRuleAction holding its mask.
     */
    private void syncRule(int groupId, int moduleId, Element element, UserRightRuleDao userRightRuleDao) throws BGException {
        ObjectMapper mapper = new ObjectMapper();
        UserRightRule userRightRule = UserRightRule.builder()
                .setModuleId(moduleId)
                .setRightGroupId(groupId)
                .setTitle(element.getAttribute("title"))
                .build();
        try {
            if("service".equals(element.getNodeName())) {
                UserRightRuleService rightRuleService = new UserRightRuleService();
                rightRuleService.setName(element.getAttribute("name"));
                rightRuleService.setOperation(element.getAttribute("operation"));
                userRightRule.setRule(mapper.writeValueAsString(rightRuleService));
            } else if ("action".equals(element.getNodeName())) {
                UserRightRuleAction rightRuleAction = new UserRightRuleAction();
                rightRuleAction.setMask(element.getAttribute("mask"));
                userRightRule.setRule(mapper.writeValueAsString(rightRuleAction));
            }
            userRightRuleDao.update(userRightRule);
        } catch (JsonProcessingException e) {
            logger.error(e);
        }
    }
}
