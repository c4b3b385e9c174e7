-- Tariffs: plans, their trees, labels, groups, variables, options, time types, services.
-- contract_tariff, contract_tree_link (contracts) and service, module, installed_modules (kernel) are defined by 20-contracts.sql and 00-kernel.sql.

CREATE TABLE tariff_plan (
  id int NOT NULL AUTO_INCREMENT,
  title varchar(250) NOT NULL DEFAULT '',
  title_web varchar(250) DEFAULT NULL,
  use_title_in_web tinyint(1) NOT NULL DEFAULT 1,
  used tinyint(1) NOT NULL DEFAULT 0,
  face tinyint NOT NULL DEFAULT 0,
  mask varchar(250) DEFAULT NULL,
  contract_label_ids varchar(250) NOT NULL DEFAULT '',
  config text,
  comment varchar(250) DEFAULT NULL,
  description text,
  tree_id int NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
);

CREATE TABLE tariff_tree (
  id int NOT NULL AUTO_INCREMENT,
  parent_tree int NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
);

CREATE TABLE module_tariff_tree (
  id int NOT NULL AUTO_INCREMENT,
  tree_id int NOT NULL,
  mid int NOT NULL,
  parent_tree int NOT NULL DEFAULT 0,
  lm datetime DEFAULT NULL,
  data longblob,
  PRIMARY KEY (id),
  KEY tree_mid (tree_id, mid)
);

CREATE TABLE mtree_node (
  id int NOT NULL AUTO_INCREMENT,
  parent_node int NOT NULL DEFAULT 0,
  mtree_id int NOT NULL,
  type varchar(100) NOT NULL,
  data text,
  pos int NOT NULL DEFAULT 0,
  PRIMARY KEY (id),
  KEY mtree_id (mtree_id),
  KEY parent_node (parent_node)
);

CREATE TABLE tariff_label (
  id int NOT NULL AUTO_INCREMENT,
  parent_id int NOT NULL DEFAULT 0,
  title varchar(250) NOT NULL DEFAULT '',
  PRIMARY KEY (id)
);

CREATE TABLE tariff_label_link (
  tariff_id int NOT NULL,
  label_id int NOT NULL,
  PRIMARY KEY (tariff_id, label_id)
);

CREATE TABLE tariff_group (
  id int NOT NULL AUTO_INCREMENT,
  title varchar(250) NOT NULL DEFAULT '',
  tm int NOT NULL DEFAULT 0,
  df int NOT NULL DEFAULT 0,
  pos int NOT NULL DEFAULT 0,
  domain_id int NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
);

CREATE TABLE tariff_group_tariff (
  tgid int NOT NULL,
  tpid int NOT NULL,
  date1 date DEFAULT NULL,
  date2 date DEFAULT NULL,
  comment varchar(250) NOT NULL DEFAULT '',
  KEY tgid (tgid)
);

CREATE TABLE tariff_vars (
  id int NOT NULL AUTO_INCREMENT,
  up_id int NOT NULL DEFAULT 0,
  top_id int NOT NULL DEFAULT 0,
  title varchar(250) NOT NULL DEFAULT '',
  type varchar(100) NOT NULL DEFAULT '',
  default_value text,
  parent_default_value text,
  module_id int NOT NULL DEFAULT 0,
  tariff_id int NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
);

CREATE TABLE tariff_option (
  id int NOT NULL AUTO_INCREMENT,
  title varchar(250) NOT NULL DEFAULT '',
  tariff_ids varchar(1000) NOT NULL DEFAULT '',
  contract_labels varchar(1000) NOT NULL DEFAULT '',
  contract_groups bigint NOT NULL DEFAULT 0,
  comment varchar(250) DEFAULT NULL,
  description text,
  config text,
  date1 date DEFAULT NULL,
  date2 date DEFAULT NULL,
  depends varchar(1000) NOT NULL DEFAULT '',
  incompatible varchar(1000) NOT NULL DEFAULT '',
  hideForWeb tinyint(1) NOT NULL DEFAULT 0,
  hide_for_web_contract_labels varchar(1000) NOT NULL DEFAULT '',
  hideForWebContractGroups bigint NOT NULL DEFAULT 0,
  hideForWebContractGroupsMode int NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
);

CREATE TABLE tariff_option_activate_mode (
  id int NOT NULL AUTO_INCREMENT,
  option_id int NOT NULL,
  title varchar(250) NOT NULL DEFAULT '',
  charge_type_id int NOT NULL DEFAULT 0,
  charge_summa decimal(15,5) NOT NULL DEFAULT 0,
  period_mode int NOT NULL DEFAULT 0,
  period_col int NOT NULL DEFAULT 0,
  period_activate varchar(255) DEFAULT NULL,
  deactivation_mode int NOT NULL DEFAULT 0,
  reactivation_mode int NOT NULL DEFAULT 0,
  delete_mode int NOT NULL DEFAULT 0,
  delete_charge_mode int NOT NULL DEFAULT 0,
  date1 date DEFAULT NULL,
  date2 date DEFAULT NULL,
  PRIMARY KEY (id),
  KEY option_id (option_id)
);

CREATE TABLE contract_tariff_option (
  id int NOT NULL AUTO_INCREMENT,
  cid int NOT NULL,
  time_from datetime DEFAULT NULL,
  time_to datetime DEFAULT NULL,
  option_id int NOT NULL,
  activated_mode int NOT NULL DEFAULT 0,
  activated_time datetime DEFAULT NULL,
  deactivated_time datetime DEFAULT NULL,
  charge_id int NOT NULL DEFAULT 0,
  summa decimal(15,5) NOT NULL DEFAULT 0,
  uid int NOT NULL DEFAULT 0,
  option_comment varchar(250) DEFAULT NULL,
  PRIMARY KEY (id),
  KEY cid (cid)
);

-- cost types of the tariff detail (directory of the service cost node)
CREATE TABLE tariff_detail_cost_type (
  id int NOT NULL AUTO_INCREMENT,
  title varchar(250) NOT NULL DEFAULT '',
  PRIMARY KEY (id)
);

CREATE TABLE time_range (
  id int NOT NULL AUTO_INCREMENT,
  title varchar(250) NOT NULL DEFAULT '',
  PRIMARY KEY (id)
);

CREATE TABLE time_type (
  id int NOT NULL AUTO_INCREMENT,
  title varchar(250) NOT NULL DEFAULT '',
  data text,
  PRIMARY KEY (id)
);

