-- Contracts: the contract, its parameters, groups and labels, objects, statuses, patterns, scripts, tariffs and
-- services on it, notes, periods, module config, web logon log, customers and the deletion rules.

CREATE TABLE contract (
  id int NOT NULL AUTO_INCREMENT,
  title varchar(150) NOT NULL DEFAULT '',
  pswd varchar(32) NOT NULL DEFAULT '',
  comment varchar(255) NOT NULL DEFAULT '',
  gr bigint NOT NULL DEFAULT 0,
  title_pattern_id int NOT NULL DEFAULT 0,
  date1 date DEFAULT NULL,
  date2 date DEFAULT NULL,
  mode tinyint NOT NULL DEFAULT 0,
  closesumma decimal(15,5) NOT NULL DEFAULT 0,
  pgid int NOT NULL DEFAULT 0,
  fc tinyint NOT NULL DEFAULT 0,
  del tinyint NOT NULL DEFAULT 0,
  scid int NOT NULL DEFAULT 0,
  sub_list text,
  sub_mode tinyint NOT NULL DEFAULT 0,
  status tinyint NOT NULL DEFAULT 0,
  status_date date DEFAULT NULL,
  domainId int NOT NULL DEFAULT 0,
  last_tariff_change datetime DEFAULT NULL,
  PRIMARY KEY (id),
  KEY title (title),
  KEY scid (scid)
);

CREATE TABLE log_contract_mode (dt datetime NOT NULL, uid int NOT NULL, value tinyint NOT NULL, cid int NOT NULL, KEY cid (cid));
CREATE TABLE log_contract_face (dt datetime NOT NULL, uid int NOT NULL, value tinyint NOT NULL, cid int NOT NULL, KEY cid (cid));
CREATE TABLE log_contract_pswd (dt datetime NOT NULL, uid int NOT NULL, cid int NOT NULL, KEY cid (cid));
CREATE TABLE contract_password_once (contract_title varchar(150) NOT NULL, password varchar(32) NOT NULL, dt datetime NOT NULL, PRIMARY KEY (contract_title));

CREATE TABLE contract_history_open_log (
  user_id int NOT NULL,
  contract_id int NOT NULL,
  last_open datetime NOT NULL,
  PRIMARY KEY (user_id, contract_id)
);

CREATE TABLE contract_search_implementation (
  id int NOT NULL AUTO_INCREMENT,
  title varchar(255) NOT NULL DEFAULT '',
  implClass varchar(255) NOT NULL DEFAULT '',
  moduleTitle varchar(255) NOT NULL DEFAULT '',
  moduleId int NOT NULL DEFAULT 0,
  enable tinyint NOT NULL DEFAULT 1,
  PRIMARY KEY (id)
);

-- notes
CREATE TABLE contract_comment (
  id int NOT NULL AUTO_INCREMENT,
  cid int NOT NULL,
  dt datetime DEFAULT NULL,
  uid int NOT NULL DEFAULT 0,
  subject varchar(255) NOT NULL DEFAULT '',
  comment text,
  visibled tinyint NOT NULL DEFAULT 0,
  PRIMARY KEY (id),
  KEY cid (cid)
);
CREATE TABLE contract_comment_patterns (id int NOT NULL AUTO_INCREMENT, title varchar(255) NOT NULL DEFAULT '', pat varchar(255) NOT NULL DEFAULT '', PRIMARY KEY (id));

CREATE TABLE contract_period (
  id int NOT NULL AUTO_INCREMENT,
  contract_id int NOT NULL,
  date_from datetime DEFAULT NULL,
  date_to datetime DEFAULT NULL,
  generate_event tinyint NOT NULL DEFAULT 0,
  user_id int NOT NULL DEFAULT 0,
  job_id int NOT NULL DEFAULT 0,
  lm timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  PRIMARY KEY (id),
  KEY contract_id (contract_id)
);

-- modules on a contract and their per-contract settings
CREATE TABLE contract_module (cid int NOT NULL, mid int NOT NULL, PRIMARY KEY (cid, mid));
CREATE TABLE contract_module_config (contract_id int NOT NULL, module_id int NOT NULL, `key` varchar(255) NOT NULL, value text, PRIMARY KEY (contract_id, module_id, `key`));
CREATE TABLE contract_plugin_config (contract_id int NOT NULL, plugin_id int NOT NULL, `key` varchar(255) NOT NULL, value text, PRIMARY KEY (contract_id, plugin_id, `key`));

-- parameters: definitions, groups and the value tables of each type
CREATE TABLE contract_parameters_pref (
  id int NOT NULL AUTO_INCREMENT,
  pt int NOT NULL DEFAULT 1,
  title varchar(255) NOT NULL DEFAULT '',
  sort int NOT NULL DEFAULT 0,
  script text,
  flags int NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
);
CREATE TABLE contract_parameter_group_name (id int NOT NULL AUTO_INCREMENT, title varchar(255) NOT NULL DEFAULT '', PRIMARY KEY (id));
CREATE TABLE contract_parameter_group (gid int NOT NULL, pid int NOT NULL, PRIMARY KEY (gid, pid));

CREATE TABLE contract_parameter_type_1 (cid int NOT NULL, pid int NOT NULL, val varchar(255) NOT NULL DEFAULT '', PRIMARY KEY (cid, pid));
CREATE TABLE contract_parameter_type_1_log (cid int NOT NULL, pid int NOT NULL, val varchar(255), dt_change datetime NOT NULL, user_id int NOT NULL, KEY cid_pid (cid, pid));
CREATE TABLE contract_parameter_type_2 (
  cid int NOT NULL,
  pid int NOT NULL,
  hid int DEFAULT NULL,
  flat varchar(10) DEFAULT NULL,
  room varchar(5) NOT NULL DEFAULT '',
  pod int DEFAULT 0,
  floor int DEFAULT 0,
  address varchar(255) DEFAULT NULL,
  comment varchar(255) DEFAULT NULL,
  format_key varchar(45) DEFAULT '',
  PRIMARY KEY (cid, pid),
  KEY hid (hid)
);
CREATE TABLE contract_parameter_type_2_log (cid int NOT NULL, pid int NOT NULL, val varchar(255), dt_change datetime NOT NULL, user_id int NOT NULL, KEY cid_pid (cid, pid));
CREATE TABLE contract_parameter_type_3 (cid int NOT NULL, pid int NOT NULL, email varchar(255) NOT NULL DEFAULT '', eid int NOT NULL DEFAULT 0, PRIMARY KEY (cid, pid));
CREATE TABLE contract_parameter_type_3_log (cid int NOT NULL, pid int NOT NULL, val varchar(255), dt_change datetime NOT NULL, user_id int NOT NULL, KEY cid_pid (cid, pid));
CREATE TABLE contract_parameter_type_4 (cid int NOT NULL, pid int NOT NULL, val1 int NOT NULL, val2 int NOT NULL, KEY cid_pid (cid, pid));
CREATE TABLE contract_parameter_type_4_log (cid int NOT NULL, pid int NOT NULL, val varchar(255), dt_change datetime NOT NULL, user_id int NOT NULL, KEY cid_pid (cid, pid));
CREATE TABLE contract_parameter_type_4_directory (id int NOT NULL AUTO_INCREMENT, title varchar(255) NOT NULL DEFAULT '', PRIMARY KEY (id));
CREATE TABLE contract_parameter_type_5 (cid int NOT NULL, pid int NOT NULL, val tinyint NOT NULL DEFAULT 0, PRIMARY KEY (cid, pid));
CREATE TABLE contract_parameter_type_5_log (cid int NOT NULL, pid int NOT NULL, val varchar(255), dt_change datetime NOT NULL, user_id int NOT NULL, KEY cid_pid (cid, pid));
CREATE TABLE contract_parameter_type_6 (cid int NOT NULL, pid int NOT NULL, val date DEFAULT NULL, PRIMARY KEY (cid, pid));
CREATE TABLE contract_parameter_type_6_log (cid int NOT NULL, pid int NOT NULL, val varchar(255), dt_change datetime NOT NULL, user_id int NOT NULL, KEY cid_pid (cid, pid));
CREATE TABLE contract_parameter_type_7 (cid int NOT NULL, pid int NOT NULL, val int NOT NULL DEFAULT 0, custom_value varchar(255) NOT NULL DEFAULT '', PRIMARY KEY (cid, pid));
CREATE TABLE contract_parameter_type_7_values (id int NOT NULL AUTO_INCREMENT, pid int NOT NULL DEFAULT 0, title varchar(255) NOT NULL DEFAULT '', inUse tinyint NOT NULL DEFAULT 1, PRIMARY KEY (id));
CREATE TABLE contract_parameter_type_7_log (cid int NOT NULL, pid int NOT NULL, val int, title varchar(255), dt_change datetime NOT NULL, user_id int NOT NULL, KEY cid_pid (cid, pid));
CREATE TABLE contract_parameter_type_8 (cid int NOT NULL, pid int NOT NULL, val int NOT NULL DEFAULT 0, PRIMARY KEY (cid, pid));
CREATE TABLE contract_parameter_type_8_log (cid int NOT NULL, pid int NOT NULL, val int, title varchar(255), dt_change datetime NOT NULL, user_id int NOT NULL, KEY cid_pid (cid, pid));
CREATE TABLE contract_parameter_type_phone (cid int NOT NULL, pid int NOT NULL, value varchar(255) NOT NULL DEFAULT '', PRIMARY KEY (pid, cid));
CREATE TABLE contract_parameter_type_phone_item (cid int NOT NULL, pid int NOT NULL, n tinyint NOT NULL, phone varchar(16) DEFAULT NULL, format varchar(2) DEFAULT NULL, comment varchar(255) DEFAULT NULL, PRIMARY KEY (pid, cid, n), KEY phone (phone));
CREATE TABLE contract_parameter_type_phone_log (cid int NOT NULL, pid int NOT NULL, val varchar(255) DEFAULT NULL, data text, dt_change datetime NOT NULL, user_id int NOT NULL, KEY cid_pid (cid, pid));
CREATE TABLE contract_parameter_type_multilist (cid int NOT NULL, pid int NOT NULL, val varchar(255) NOT NULL DEFAULT '', PRIMARY KEY (cid, pid));
CREATE TABLE contract_parameter_type_multilist_item (cid int NOT NULL, pid int NOT NULL, val int NOT NULL DEFAULT 0, custom_value varchar(255) NOT NULL DEFAULT '', KEY cid_pid (cid, pid));
CREATE TABLE contract_parameter_type_multilist_values (id int NOT NULL AUTO_INCREMENT, pid int NOT NULL DEFAULT 0, title varchar(255) NOT NULL DEFAULT '', inUse tinyint NOT NULL DEFAULT 1, PRIMARY KEY (id));
CREATE TABLE contract_parameter_type_multilist_log (cid int NOT NULL, pid int NOT NULL, val varchar(255), dt_change datetime NOT NULL, user_id int NOT NULL, KEY cid_pid (cid, pid));

-- groups (bits of contract.gr) and the label tree
CREATE TABLE contract_group (
  id int NOT NULL,
  title varchar(255) NOT NULL DEFAULT '',
  enable tinyint NOT NULL DEFAULT 1,
  editable tinyint NOT NULL DEFAULT 1,
  comment varchar(255) NOT NULL DEFAULT '',
  PRIMARY KEY (id)
);
CREATE TABLE contract_label (
  id int NOT NULL AUTO_INCREMENT,
  parent_id int NOT NULL DEFAULT 0,
  title varchar(255) NOT NULL DEFAULT '',
  type tinyint NOT NULL DEFAULT 0,
  sort_position int NOT NULL DEFAULT 0,
  comment varchar(255) NOT NULL DEFAULT '',
  forbidden tinyint NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
);
CREATE TABLE contract_label_link (contract_id int NOT NULL, label_id int NOT NULL, PRIMARY KEY (contract_id, label_id), KEY label_id (label_id));

-- statuses of contracts and objects
CREATE TABLE contract_status (
  id int NOT NULL AUTO_INCREMENT,
  cid int NOT NULL,
  object_id int NOT NULL DEFAULT 0,
  status tinyint NOT NULL DEFAULT 0,
  date1 date DEFAULT NULL,
  date2 date DEFAULT NULL,
  comment varchar(255) NOT NULL DEFAULT '',
  PRIMARY KEY (id),
  KEY cid (cid)
);
CREATE TABLE contract_status_log (
  id int NOT NULL AUTO_INCREMENT,
  date datetime NOT NULL,
  uid int NOT NULL DEFAULT 0,
  cid int NOT NULL,
  object_id int NOT NULL DEFAULT 0,
  status tinyint NOT NULL DEFAULT 0,
  date1 date DEFAULT NULL,
  date2 date DEFAULT NULL,
  comment varchar(255) NOT NULL DEFAULT '',
  PRIMARY KEY (id),
  KEY cid (cid)
);

-- objects of contracts
CREATE TABLE object (
  id int NOT NULL AUTO_INCREMENT,
  cid int NOT NULL,
  type_id int NOT NULL DEFAULT 0,
  title varchar(255) NOT NULL DEFAULT '',
  date1 date DEFAULT NULL,
  date2 date DEFAULT NULL,
  pos int NOT NULL DEFAULT 0,
  status tinyint NOT NULL DEFAULT 0,
  status_date date DEFAULT NULL,
  PRIMARY KEY (id),
  KEY cid (cid)
);
CREATE TABLE object_type (id int NOT NULL AUTO_INCREMENT, title varchar(255) NOT NULL DEFAULT '', comment varchar(255) NOT NULL DEFAULT '', ishidden tinyint NOT NULL DEFAULT 0, name_macros varchar(255) NOT NULL DEFAULT '', PRIMARY KEY (id));
CREATE TABLE object_type_module (type_id int NOT NULL, mid int NOT NULL, PRIMARY KEY (type_id, mid));
CREATE TABLE object_type_param (type_id int NOT NULL, param_id int NOT NULL, pos int NOT NULL DEFAULT 0, PRIMARY KEY (type_id, param_id));
CREATE TABLE object_param (id int NOT NULL AUTO_INCREMENT, title varchar(255) NOT NULL DEFAULT '', type int NOT NULL DEFAULT 1, flags int NOT NULL DEFAULT 0, history tinyint NOT NULL DEFAULT 0, comment varchar(255) DEFAULT NULL, PRIMARY KEY (id));
CREATE TABLE object_list_value (id int NOT NULL AUTO_INCREMENT, param_id int NOT NULL, title varchar(255) NOT NULL DEFAULT '', PRIMARY KEY (id));
CREATE TABLE object_param_value_text (object_id int NOT NULL, param_id int NOT NULL, value varchar(255) NOT NULL DEFAULT '', PRIMARY KEY (object_id, param_id));
CREATE TABLE object_param_value_date (object_id int NOT NULL, param_id int NOT NULL, value date DEFAULT NULL, PRIMARY KEY (object_id, param_id));
CREATE TABLE object_param_value_list (object_id int NOT NULL, param_id int NOT NULL, value int NOT NULL DEFAULT 0, PRIMARY KEY (object_id, param_id));
CREATE TABLE object_param_value_flag (object_id int NOT NULL, param_id int NOT NULL, value tinyint NOT NULL DEFAULT 0, PRIMARY KEY (object_id, param_id));
CREATE TABLE object_param_value_address (
  object_id int NOT NULL,
  param_id int NOT NULL,
  hid int DEFAULT NULL,
  flat varchar(10) DEFAULT NULL,
  room varchar(5) NOT NULL DEFAULT '',
  pod int DEFAULT 0,
  floor int DEFAULT 0,
  address varchar(255) DEFAULT NULL,
  comment varchar(255) DEFAULT NULL,
  format_key varchar(45) DEFAULT '',
  PRIMARY KEY (object_id, param_id)
);

-- history of object parameter values (object_param.flags bit 1)
CREATE TABLE object_param_value_text_log (object_id int NOT NULL, param_id int NOT NULL, value varchar(255), dt_change datetime NOT NULL, user_id int NOT NULL, KEY object_param (object_id, param_id));
CREATE TABLE object_param_value_date_log (object_id int NOT NULL, param_id int NOT NULL, value date, dt_change datetime NOT NULL, user_id int NOT NULL, KEY object_param (object_id, param_id));
CREATE TABLE object_param_value_list_log (object_id int NOT NULL, param_id int NOT NULL, value int, title varchar(255), dt_change datetime NOT NULL, user_id int NOT NULL, KEY object_param (object_id, param_id));
CREATE TABLE object_param_value_flag_log (object_id int NOT NULL, param_id int NOT NULL, value tinyint, dt_change datetime NOT NULL, user_id int NOT NULL, KEY object_param (object_id, param_id));
CREATE TABLE object_param_value_address_log (object_id int NOT NULL, param_id int NOT NULL, value varchar(255), dt_change datetime NOT NULL, user_id int NOT NULL, KEY object_param (object_id, param_id));

-- patterns and named number counters
CREATE TABLE contract_pattern (
  id int NOT NULL AUTO_INCREMENT,
  title varchar(255) NOT NULL DEFAULT '',
  closesumma decimal(15,5) NOT NULL DEFAULT 0,
  tpid varchar(255) NOT NULL DEFAULT '',
  contract_groups bigint NOT NULL DEFAULT 0,
  mode tinyint NOT NULL DEFAULT 0,
  pgid int NOT NULL DEFAULT 0,
  fc tinyint NOT NULL DEFAULT 0,
  dtl int NOT NULL DEFAULT 0,
  tgid varchar(255) NOT NULL DEFAULT '',
  scrid varchar(255) NOT NULL DEFAULT '',
  name_pattern varchar(255) DEFAULT NULL,
  data longtext,
  patid int NOT NULL DEFAULT 0,
  domainId int NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
);
CREATE TABLE contract_pattern_modules (pid int NOT NULL, mid int NOT NULL, PRIMARY KEY (pid, mid));
CREATE TABLE contract_pattern_services (pid int NOT NULL, sid int NOT NULL, PRIMARY KEY (pid, sid));
CREATE TABLE contract_pattern_named_numbers (
  id int NOT NULL AUTO_INCREMENT,
  title varchar(255) NOT NULL,
  comment varchar(255) DEFAULT NULL,
  count_number int NOT NULL DEFAULT 0,
  ln int NOT NULL DEFAULT 0,
  PRIMARY KEY (id),
  UNIQUE KEY title (title)
);

-- scripts bound to contracts
CREATE TABLE contract_script (
  id int NOT NULL AUTO_INCREMENT,
  cid int NOT NULL,
  script_id int NOT NULL,
  date1 date DEFAULT NULL,
  date2 date DEFAULT NULL,
  comment varchar(255) NOT NULL DEFAULT '',
  PRIMARY KEY (id),
  KEY cid (cid)
);

-- tariffs and services on contracts
CREATE TABLE contract_tariff (
  id int NOT NULL AUTO_INCREMENT,
  cid int NOT NULL,
  tpid int NOT NULL,
  date1 date DEFAULT NULL,
  date2 date DEFAULT NULL,
  comment varchar(255) NOT NULL DEFAULT '',
  pos int NOT NULL DEFAULT 0,
  emid int NOT NULL DEFAULT 0,
  eid int NOT NULL DEFAULT 0,
  replaced_from int NOT NULL DEFAULT 0,
  tariff_group_id int NOT NULL DEFAULT 0,
  PRIMARY KEY (id),
  KEY cid (cid)
);
CREATE TABLE contract_tariff_vars (contract_tariff_id int NOT NULL, tariff_var_id int NOT NULL, value varchar(255) NOT NULL DEFAULT '', PRIMARY KEY (contract_tariff_id, tariff_var_id));
CREATE TABLE contract_tariff_group (id int NOT NULL AUTO_INCREMENT, cid int NOT NULL, gid int NOT NULL, date1 date DEFAULT NULL, date2 date DEFAULT NULL, PRIMARY KEY (id), KEY cid (cid));
CREATE TABLE contract_tree_link (
  id int NOT NULL AUTO_INCREMENT,
  cid int NOT NULL,
  tree_id int NOT NULL,
  date1 date DEFAULT NULL,
  date2 date DEFAULT NULL,
  title varchar(255) NOT NULL DEFAULT '',
  title_web varchar(255) NOT NULL DEFAULT '',
  pos int NOT NULL DEFAULT 0,
  emid int NOT NULL DEFAULT 0,
  eid int NOT NULL DEFAULT 0,
  config text,
  PRIMARY KEY (id),
  KEY cid (cid)
);
CREATE TABLE contract_service (
  id int NOT NULL AUTO_INCREMENT,
  cid int NOT NULL,
  sid int NOT NULL,
  date1 date DEFAULT NULL,
  date2 date DEFAULT NULL,
  comment varchar(255) NOT NULL DEFAULT '',
  emid int NOT NULL DEFAULT 0,
  eid int NOT NULL DEFAULT 0,
  PRIMARY KEY (id),
  KEY cid (cid)
);

-- deletion rules
CREATE TABLE contract_delete_time (
  id int NOT NULL AUTO_INCREMENT,
  name varchar(255) NOT NULL DEFAULT '',
  gr bigint NOT NULL DEFAULT 0,
  date1 date DEFAULT NULL,
  date2 date DEFAULT NULL,
  time int NOT NULL DEFAULT 0,
  comment varchar(255) NOT NULL DEFAULT '',
  params text,
  PRIMARY KEY (id)
);
CREATE TABLE contract_delete_money (
  id int NOT NULL AUTO_INCREMENT,
  name varchar(255) NOT NULL DEFAULT '',
  gr bigint NOT NULL DEFAULT 0,
  date1 date DEFAULT NULL,
  date2 date DEFAULT NULL,
  time int NOT NULL DEFAULT 0,
  comment varchar(255) NOT NULL DEFAULT '',
  params text,
  money decimal(15,5) NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
);

-- subscriber cabinet logons
CREATE TABLE contract_logon_ok (cid int NOT NULL, dt datetime NOT NULL, ip varchar(50) NOT NULL DEFAULT '', session_id varchar(100) NOT NULL DEFAULT '', user varchar(50) NOT NULL DEFAULT '', KEY cid (cid, dt));
CREATE TABLE contract_logon_error (cid int NOT NULL, login varchar(150) NOT NULL DEFAULT '', dt datetime NOT NULL, ip varchar(50) NOT NULL DEFAULT '', error_code int NOT NULL DEFAULT 0, request_data text, KEY cid (cid, dt));
CREATE TABLE contract_logon_last (cid int NOT NULL, dt datetime NOT NULL, n int NOT NULL DEFAULT 0, ip varchar(50) NOT NULL DEFAULT '', PRIMARY KEY (cid));
-- daily limit of the cabinet's change requests: lim -1 the common limit, 0 none
CREATE TABLE web_request_limit (cid int NOT NULL, lim int NOT NULL DEFAULT -1, PRIMARY KEY (cid));
CREATE TABLE web_request_count (cid int NOT NULL, date date NOT NULL, count int NOT NULL DEFAULT 0, PRIMARY KEY (cid));
-- mailings a contract is subscribed to (kept in the archive of a deleted contract)
CREATE TABLE user_dispatch (cid int NOT NULL, dispatch_id int NOT NULL, PRIMARY KEY (cid, dispatch_id));
-- notifications of the cabinet (plugin notification)
CREATE TABLE contract_notification (id int NOT NULL AUTO_INCREMENT, cid int NOT NULL, dt datetime NOT NULL, title varchar(255) NOT NULL DEFAULT '', text text, is_read tinyint NOT NULL DEFAULT 0, PRIMARY KEY (id), KEY cid (cid));

-- customers
CREATE TABLE customer (id int NOT NULL AUTO_INCREMENT, type char(1) NOT NULL DEFAULT 'f', data longtext, PRIMARY KEY (id));
CREATE TABLE customer_link (customer_id int NOT NULL, contract_id int NOT NULL, date_from datetime DEFAULT NULL, date_to datetime DEFAULT NULL, account bigint NOT NULL DEFAULT 0, KEY customer_id (customer_id), KEY contract_id (contract_id));
CREATE TABLE customer_account (account bigint NOT NULL AUTO_INCREMENT, customer_id int NOT NULL DEFAULT 0, user_id int NOT NULL DEFAULT 0, PRIMARY KEY (account), KEY customer_id (customer_id));
CREATE TABLE customer_log (
  id int NOT NULL AUTO_INCREMENT,
  customer_id int NOT NULL,
  update_time datetime NOT NULL,
  user_id int NOT NULL DEFAULT 0,
  field_key varchar(255) NOT NULL DEFAULT '',
  field_value text,
  old tinyint NOT NULL DEFAULT 0,
  PRIMARY KEY (id),
  KEY customer_id (customer_id)
);
