-- Schema of the kernel tables, one file an area; the files of this folder are loaded in name order.
-- Create the database with:  mariadb -uroot -e 'CREATE DATABASE bgbilling CHARACTER SET utf8mb4' && cat home/sql/*.sql | mariadb -uroot bgbilling

-- settings and flags of the server (id = key)
CREATE TABLE setup (
  id VARCHAR(255) NOT NULL PRIMARY KEY,
  value TEXT
);
-- a fresh base has nothing to convert
INSERT INTO setup (id, value) VALUES ('convert_groups_to_labels_was_runned', '1'), ('add_column_to_payment_register_item', '1'),
  ('scheduler_converter_was_runned', '1'), ('roles.converter.run', '1');

-- settings of the kernel (mid 0) and of each module, the active version is used
CREATE TABLE module_config (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  mid INT NOT NULL,
  dt DATETIME,
  title VARCHAR(255) NOT NULL DEFAULT '',
  uid INT NOT NULL DEFAULT 0,
  config MEDIUMTEXT,
  active TINYINT(1) NOT NULL DEFAULT 0,
  KEY mid (mid)
);

-- installed components: modules, plugins, updates
CREATE TABLE installed_modules (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  enabled TINYINT(1) NOT NULL DEFAULT 1,
  type VARCHAR(20) NOT NULL,
  name VARCHAR(255) NOT NULL,
  title VARCHAR(255) NOT NULL DEFAULT '',
  version VARCHAR(50) NOT NULL DEFAULT '',
  pack_client VARCHAR(255) NOT NULL DEFAULT '',
  pack_server VARCHAR(255) NOT NULL DEFAULT '',
  init MEDIUMTEXT,
  uninstall MEDIUMTEXT,
  client_zip LONGBLOB,
  UNIQUE KEY name (name)
);

-- instances of the installed modules
CREATE TABLE module (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255) NOT NULL,
  title VARCHAR(255) NOT NULL DEFAULT ''
);

-- services of the module instances
CREATE TABLE service (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  title VARCHAR(255) NOT NULL DEFAULT '',
  mid INT NOT NULL,
  isusing TINYINT(1) NOT NULL DEFAULT 1,
  unit INT NOT NULL DEFAULT 0,
  config TEXT,
  active_date_from DATE,
  active_date_to DATE,
  KEY mid (mid)
);

CREATE TABLE plugin_config (
  pid INT NOT NULL PRIMARY KEY,
  config MEDIUMTEXT
);

-- staff users; id 1 is the administrator (login admin, password admin; pswd is the MD5 hex of the password)
CREATE TABLE user (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  login VARCHAR(100) NOT NULL,
  name VARCHAR(255) NOT NULL DEFAULT '',
  email VARCHAR(255) NOT NULL DEFAULT '',
  descr TEXT,
  pswd VARCHAR(64) NOT NULL DEFAULT '',
  status TINYINT NOT NULL DEFAULT 0,
  dt DATETIME,
  contract_pid INT NOT NULL DEFAULT 0,
  contract_cid INT NOT NULL DEFAULT 0,
  config TEXT,
  menu_id INT NOT NULL DEFAULT 0,
  role_id INT NOT NULL DEFAULT 0,
  UNIQUE KEY login (login)
);
INSERT INTO user (id, login, name, pswd, dt, config) VALUES (1, 'admin', 'Администратор', '21232F297A57A5A743894A0E4A801FC3', NOW(), '');

-- directory of domains (a tree)
CREATE TABLE domain (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  parentId INT NOT NULL DEFAULT 0,
  title VARCHAR(255) NOT NULL,
  comment TEXT
);

-- XML actions running now
CREATE TABLE server_current_actions (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  action VARCHAR(255) NOT NULL,
  query TEXT,
  uid INT NOT NULL,
  u_name VARCHAR(255),
  mid INT NOT NULL DEFAULT 0,
  m_title VARCHAR(255),
  dtime DATETIME
);

-- error log of the background processes and alarms
CREATE TABLE periodic_error (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  dt DATETIME NOT NULL,
  `key` VARCHAR(255),
  title VARCHAR(255),
  text MEDIUMTEXT,
  KEY dt (dt)
);

-- compiled dynamic classes and the interfaces they implement
CREATE TABLE script_classes (
  name VARCHAR(255) NOT NULL PRIMARY KEY,
  data LONGBLOB,
  last_mod BIGINT NOT NULL DEFAULT 0
);
CREATE TABLE script_classes_ifaces (
  name VARCHAR(255) NOT NULL,
  iface VARCHAR(255) NOT NULL,
  KEY name (name),
  KEY iface (iface)
);

-- deferred tasks (e.g. contract status changes)
CREATE TABLE task_future (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  start_time DATETIME NOT NULL,
  module_id INT NOT NULL DEFAULT 0,
  type VARCHAR(50) NOT NULL,
  entity_type VARCHAR(50) NOT NULL,
  entity_id INT NOT NULL,
  data TEXT,
  create_time DATETIME,
  create_user_id INT NOT NULL DEFAULT 0,
  KEY start_time (start_time)
);
