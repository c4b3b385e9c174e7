-- Administration: roles and rights, menus, logs, mail, web cabinet menus, UI table layouts,
-- licences kept in the database, update tasks. (Staff users, module configs, plugin configs, the action log and
-- the periodic errors are kernel tables: 00-kernel.sql.)

-- roles, permission kits, action groups and the actions granted
CREATE TABLE role (
  id int NOT NULL AUTO_INCREMENT,
  title varchar(250) NOT NULL DEFAULT '',
  menu_id int NOT NULL DEFAULT 0,
  childs varchar(1000) NOT NULL DEFAULT '',
  permission_kit_ids varchar(1000) NOT NULL DEFAULT '',
  PRIMARY KEY (id)
);
CREATE TABLE permission_kit (
  id int NOT NULL AUTO_INCREMENT,
  title varchar(250) NOT NULL DEFAULT '',
  description text,
  contract_labels text,
  domens text,
  bgs_action_ids mediumtext,
  bgs_group_action_ids text,
  pids text,
  contract_objects text,
  PRIMARY KEY (id)
);
CREATE TABLE bgs_action_group (id int NOT NULL AUTO_INCREMENT, title varchar(250) NOT NULL DEFAULT '', bgs_action_ids mediumtext, PRIMARY KEY (id));
CREATE TABLE bgs_user_action (uid int NOT NULL DEFAULT 0, bgs_action_group_id int NOT NULL DEFAULT 0, mid varchar(50) NOT NULL, aid varchar(50) NOT NULL, KEY uid (uid), KEY bgs_action_group_id (bgs_action_group_id));
CREATE TABLE bgs_user_action_expression (
  id int NOT NULL AUTO_INCREMENT,
  component_id varchar(100) NOT NULL DEFAULT '',
  title varchar(250) NOT NULL DEFAULT '',
  service_id int NOT NULL DEFAULT 0,
  service_name varchar(250) NOT NULL DEFAULT '',
  service_operation varchar(250) NOT NULL DEFAULT '',
  service_expression text,
  PRIMARY KEY (id)
);
-- right groups and rules
CREATE TABLE user_group_right (id int NOT NULL AUTO_INCREMENT, parent_id int NOT NULL DEFAULT 0, module_id int NOT NULL DEFAULT 0, title varchar(250) NOT NULL DEFAULT '', type tinyint NOT NULL DEFAULT 0, PRIMARY KEY (id));
CREATE TABLE user_right_rule (id int NOT NULL AUTO_INCREMENT, group_id int NOT NULL DEFAULT 0, module_id int NOT NULL DEFAULT 0, title varchar(250) NOT NULL DEFAULT '', type tinyint NOT NULL DEFAULT 0, active tinyint(1) NOT NULL DEFAULT 1, rule text, PRIMARY KEY (id));
-- rights monitoring: recordings of requests and requests of no registered action
CREATE TABLE bgs_request_record (
  id int NOT NULL AUTO_INCREMENT,
  start_record_time datetime DEFAULT NULL,
  stop_record_time datetime DEFAULT NULL,
  all_actions_count int NOT NULL DEFAULT 0,
  actions mediumtext,
  title varchar(250) NOT NULL DEFAULT '',
  user_id int NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
);
CREATE TABLE bgs_request_unregistration (
  module_id varchar(50) DEFAULT NULL,
  action varchar(250) DEFAULT NULL,
  service varchar(250) DEFAULT NULL,
  operation varchar(250) DEFAULT NULL,
  contract_id int NOT NULL DEFAULT 0,
  user_id int NOT NULL DEFAULT 0,
  last_time datetime DEFAULT NULL
);
-- client menus and the items hidden from users and groups
CREATE TABLE bgs_menu (id int NOT NULL AUTO_INCREMENT, title varchar(250) NOT NULL DEFAULT '', data mediumtext, `default` tinyint(1) NOT NULL DEFAULT 0, PRIMARY KEY (id));
CREATE TABLE user_menu (uid int NOT NULL, menu_id varchar(250) NOT NULL, hidden tinyint(1) NOT NULL DEFAULT 1, PRIMARY KEY (uid, menu_id));
CREATE TABLE bgs_group_menu (gid int NOT NULL, menu_id varchar(250) NOT NULL, hidden tinyint(1) NOT NULL DEFAULT 1, PRIMARY KEY (gid, menu_id));
-- user groups of the old rights scheme, read by the converter to roles
CREATE TABLE bgs_group (id int NOT NULL AUTO_INCREMENT, title varchar(250) NOT NULL DEFAULT '', comment varchar(250) NOT NULL DEFAULT '', menu_id int NOT NULL DEFAULT 0, cgr bigint NOT NULL DEFAULT 0, cgr_mode tinyint NOT NULL DEFAULT 0, pids text, opids text, PRIMARY KEY (id));
CREATE TABLE bgs_group_action (gid int NOT NULL, mid varchar(50) NOT NULL, aid varchar(50) NOT NULL, KEY gid (gid));
CREATE TABLE bgs_user_group (uid int NOT NULL, gid int NOT NULL, PRIMARY KEY (uid, gid));
-- the oldest rights scheme (old actions GetGroupList, GetUserActionsAndGroups, LogViewer...)
CREATE TABLE user_group (gr_code int NOT NULL AUTO_INCREMENT, gr_name varchar(250) NOT NULL DEFAULT '', PRIMARY KEY (gr_code));
CREATE TABLE user_group_entry (gr_code int NOT NULL, parent_gr_code int NOT NULL, KEY gr_code (gr_code));
CREATE TABLE user_group_access (gr_code int NOT NULL, ma_id varchar(50) NOT NULL, KEY gr_code (gr_code));
CREATE TABLE user_group_member (user_id int NOT NULL, gr_code int NOT NULL, KEY user_id (user_id));
CREATE TABLE user_user_access (user_id int NOT NULL, ma_id varchar(50) NOT NULL, KEY user_id (user_id));
CREATE TABLE user_module_action (id int NOT NULL AUTO_INCREMENT, description varchar(250) NOT NULL DEFAULT '', module varchar(100) NOT NULL DEFAULT '', action varchar(100) NOT NULL DEFAULT '', type tinyint NOT NULL DEFAULT 1, PRIMARY KEY (id));


-- letters: subject, template and handler chosen for each letter of a component
CREATE TABLE mail_config (
  component_id varchar(100) NOT NULL,
  module_id int NOT NULL DEFAULT 0,
  `key` varchar(100) NOT NULL,
  subject_mode varchar(20) NOT NULL,
  subject_custom text,
  pattern_mode varchar(20) NOT NULL,
  pattern_custom mediumtext,
  handler_mode varchar(20) NOT NULL,
  handler_custom varchar(250) DEFAULT NULL,
  handler_params text,
  PRIMARY KEY (component_id, module_id, `key`)
);

-- web cabinet menus and the menu of each contract
CREATE TABLE web_menu (id int NOT NULL AUTO_INCREMENT, title varchar(250) NOT NULL DEFAULT '', data mediumtext, `default` tinyint(1) NOT NULL DEFAULT 0, PRIMARY KEY (id));
CREATE TABLE contract_web_menu (contract_id int NOT NULL, web_menu_id int NOT NULL, PRIMARY KEY (contract_id));
-- the default menu of the cabinet: the kernel's web actions (module, action and module id of each page)
INSERT INTO web_menu (title, `default`, data) VALUES ('По умолчанию', 1, CONCAT('<group title="Меню">',
  '<item title="Главная" moduleName="contract.dashboard" action="Dashboard" moduleId="0"/>',
  '<item title="Баланс" moduleName="contract.basic" action="Balance" moduleId="0"/>',
  '<item title="Оплата" moduleName="contract.basic" action="Payment" moduleId="0"/>',
  '<item title="Статус" moduleName="contract.basic" action="Status" moduleId="0"/>',
  '<group key="group1" title="Тарифы"><item title="Тарифный план" moduleName="contract.basic" action="TariffPlan" moduleId="0"/>',
  '<item title="Тарифные опции" moduleName="contract.basic" action="TariffOption" moduleId="0"/></group>',
  '<item title="Лимит" moduleName="contract.basic" action="Limit" moduleId="0"/>',
  '<item title="Примечания" moduleName="contract.basic" action="Notes" moduleId="0"/>',
  '<item title="Уведомления" moduleName="contract.basic" action="Notification" moduleId="0"/>',
  '<item title="Карточки" moduleName="contract.basic" action="Cards" moduleId="0"/>',
  '<item title="Дополнительные действия" moduleName="contract.basic" action="AdditionalAction" moduleId="0"/>',
  '<item title="Договоры" moduleName="contract.basic" action="Contracts" moduleId="0"/>',
  '<item title="Параметры" moduleName="contract" action="ContractParameters" moduleId="0"/></group>'));


-- column layout of a user's tables
CREATE TABLE user_tables (userId int NOT NULL, table_module varchar(100) NOT NULL, table_id varchar(250) NOT NULL, widths text, positions text, hiddens text, PRIMARY KEY (userId, table_module, table_id));

-- licences kept in the database (loaded from the licence server)
CREATE TABLE license_data (
  id int NOT NULL,
  active tinyint(1) NOT NULL DEFAULT 0,
  create_date datetime DEFAULT NULL,
  count int NOT NULL DEFAULT 0,
  hash varchar(100) NOT NULL DEFAULT '',
  encrypt_data mediumtext,
  plain_data mediumtext,
  PRIMARY KEY (id)
);

-- update tasks and their runs
CREATE TABLE updater_task (id int NOT NULL AUTO_INCREMENT, task_class varchar(250) NOT NULL, title varchar(250) NOT NULL DEFAULT '', comment text, run_date datetime DEFAULT NULL, status varchar(20) NOT NULL DEFAULT 'NOT_RUN', PRIMARY KEY (id));
CREATE TABLE updater_task_log (id int NOT NULL AUTO_INCREMENT, task_id int NOT NULL, run_date datetime DEFAULT NULL, status varchar(20) NOT NULL, user_id int NOT NULL DEFAULT 0, data mediumtext, PRIMARY KEY (id), KEY task_id (task_id));
