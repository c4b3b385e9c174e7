-- The modules of this program: "call" (dial-up logins, NAS, RADIUS; with the phone
-- directories: zones, codes, cost and range maps) as module 1 and "load" (data sources) as module 2,
-- and their tables. Tables named *_<mid> belong to one module instance.

INSERT INTO installed_modules (name, title, type, pack_client, pack_server) VALUES
  ('call', 'Dial-Up', 'module', 'seltevo.billing.module.services.call', 'seltevo.billing.server.call'),
  ('load', 'Загрузка данных', 'module', 'seltevo.billing.module.services.load', 'seltevo.billing.server.load');

INSERT INTO module (id, title, name) VALUES (1, 'Dial-Up', 'call'), (2, 'Загрузка данных', 'load');

-- "call", module 1: logins, aliases, connect limits and their time conditions
CREATE TABLE user_login_1 (
  id int NOT NULL AUTO_INCREMENT,
  cid int NOT NULL,
  object_id int NOT NULL DEFAULT 0,
  login varchar(100) NOT NULL,
  pswd varchar(100) NOT NULL DEFAULT '',
  date1 date DEFAULT NULL,
  date2 date DEFAULT NULL,
  session int NOT NULL DEFAULT 0,
  status tinyint NOT NULL DEFAULT 0,
  comment varchar(250) NOT NULL DEFAULT '',
  rp_mode int NOT NULL DEFAULT 0,
  realm_group varchar(100) NOT NULL DEFAULT '',
  PRIMARY KEY (id),
  KEY cid (cid),
  KEY login (login)
);

CREATE TABLE user_alias_1 (
  login_id int NOT NULL,
  login_alias varchar(100) NOT NULL,
  KEY login_id (login_id)
);

CREATE TABLE user_login_limit_1 (
  id int NOT NULL AUTO_INCREMENT,
  lid int NOT NULL,
  sid varchar(250) DEFAULT NULL,
  type_con int NOT NULL DEFAULT 0,
  param1 varchar(250) DEFAULT NULL,
  param2 varchar(250) DEFAULT NULL,
  date1 date DEFAULT NULL,
  date2 date DEFAULT NULL,
  comment varchar(250) NOT NULL DEFAULT '',
  num int NOT NULL DEFAULT 0,
  PRIMARY KEY (id),
  KEY lid (lid)
);

CREATE TABLE user_login_condition_1 (
  llid int NOT NULL,
  hh int NOT NULL DEFAULT 0,
  dw int NOT NULL DEFAULT 0,
  dm int NOT NULL DEFAULT 0,
  mm int NOT NULL DEFAULT 0,
  KEY llid (llid)
);

CREATE TABLE IF NOT EXISTS log_login_pswd (
  dt datetime NOT NULL,
  uid int NOT NULL,
  lid int NOT NULL,
  mid int NOT NULL,
  KEY lid (lid, mid)
);

-- NAS, their configs, services on NAS ports, RADIUS attribute pairs
CREATE TABLE nas_1 (
  id int NOT NULL AUTO_INCREMENT,
  identifier varchar(250) NOT NULL DEFAULT '',
  secret varchar(100) NOT NULL DEFAULT '',
  ipaddr bigint NOT NULL DEFAULT 0,
  date1 date DEFAULT NULL,
  date2 date DEFAULT NULL,
  comment varchar(250) NOT NULL DEFAULT '',
  config_id int NOT NULL DEFAULT 0,
  common_config_id varchar(250) NOT NULL DEFAULT '',
  vendor int NOT NULL DEFAULT 0,
  script text,
  PRIMARY KEY (id)
);

CREATE TABLE nas_config_1 (
  id int NOT NULL AUTO_INCREMENT,
  nas_id int NOT NULL DEFAULT 0,
  dt datetime DEFAULT NULL,
  title varchar(250) NOT NULL DEFAULT '',
  uid int NOT NULL DEFAULT 0,
  config text,
  PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS nas_service_link (
  id int NOT NULL AUTO_INCREMENT,
  nas_id int NOT NULL,
  sid int NOT NULL,
  param1 varchar(250) NOT NULL DEFAULT '',
  param2 varchar(250) NOT NULL DEFAULT '',
  PRIMARY KEY (id)
);

CREATE TABLE radius_pair_1 (
  id int NOT NULL AUTO_INCREMENT,
  pair_name varchar(250) NOT NULL DEFAULT '',
  pair_value varchar(250) NOT NULL DEFAULT '',
  pair_realm varchar(100) NOT NULL DEFAULT '',
  PRIMARY KEY (id)
);

CREATE TABLE radius_pair_set_1 (
  id int NOT NULL AUTO_INCREMENT,
  set_id int NOT NULL DEFAULT 0,
  realm varchar(100) NOT NULL DEFAULT '',
  PRIMARY KEY (id)
);

CREATE TABLE radius_pair_ip_1 (
  id int NOT NULL AUTO_INCREMENT,
  ip varchar(100) NOT NULL DEFAULT '',
  realm varchar(100) NOT NULL DEFAULT '',
  PRIMARY KEY (id)
);

-- phone directories of module 1: destinations, geographic codes, zones and zone maps, cost and range maps
CREATE TABLE dest_1 (
  id int NOT NULL AUTO_INCREMENT,
  title varchar(250) NOT NULL DEFAULT '',
  PRIMARY KEY (id)
);

CREATE TABLE geographic_code_1 (
  code varchar(20) NOT NULL,
  dest_id int NOT NULL,
  start_level tinyint NOT NULL DEFAULT 0,
  end_level tinyint NOT NULL DEFAULT 0,
  PRIMARY KEY (code)
);

CREATE TABLE tariff_zone_1 (
  id int NOT NULL AUTO_INCREMENT,
  title varchar(100) NOT NULL DEFAULT '',
  PRIMARY KEY (id)
);

CREATE TABLE zone_map_1 (
  id int NOT NULL AUTO_INCREMENT,
  title varchar(200) NOT NULL,
  PRIMARY KEY (id)
);

CREATE TABLE zone_map_item_1 (
  map_id int NOT NULL,
  code varchar(20) NOT NULL,
  zone_id int NOT NULL DEFAULT 0,
  start_level tinyint NOT NULL DEFAULT 0,
  end_level tinyint NOT NULL DEFAULT 0,
  UNIQUE KEY map_code (map_id, code),
  KEY zone_id (zone_id)
);

CREATE TABLE cost_map_1 (
  id int NOT NULL AUTO_INCREMENT,
  title varchar(250) NOT NULL DEFAULT '',
  PRIMARY KEY (id)
);

CREATE TABLE cost_map_item_1 (
  id int NOT NULL AUTO_INCREMENT,
  map_id int NOT NULL,
  code varchar(50) NOT NULL,
  cost decimal(15,5) DEFAULT NULL,
  title varchar(250) DEFAULT NULL,
  comment varchar(250) DEFAULT NULL,
  PRIMARY KEY (id),
  KEY map_id (map_id)
);

CREATE TABLE range_map_1 (
  id int NOT NULL AUTO_INCREMENT,
  title varchar(250) NOT NULL DEFAULT '',
  PRIMARY KEY (id)
);

CREATE TABLE range_map_item_1 (
  id int NOT NULL AUTO_INCREMENT,
  mapId int NOT NULL,
  rangeFrom varchar(50) NOT NULL,
  rangeTo varchar(50) NOT NULL,
  dateFrom date DEFAULT NULL,
  dateTo date DEFAULT NULL,
  title varchar(250) DEFAULT NULL,
  comment varchar(250) DEFAULT NULL,
  PRIMARY KEY (id),
  KEY mapId (mapId)
);

-- "load", module 2: sources and the load/process task queues (source_data_YYYYMM is created on demand)
CREATE TABLE source (
  id int NOT NULL AUTO_INCREMENT,
  mid int NOT NULL,
  title varchar(250) NOT NULL DEFAULT '',
  date1 date DEFAULT NULL,
  date2 date DEFAULT NULL,
  comment varchar(250) DEFAULT NULL,
  source_type int NOT NULL DEFAULT 0,
  host_or_dir varchar(250) DEFAULT NULL,
  user varchar(100) DEFAULT NULL,
  pswd varchar(100) DEFAULT NULL,
  config text,
  PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS task_load (
  id int NOT NULL AUTO_INCREMENT,
  param int NOT NULL,
  dt datetime NOT NULL,
  count int NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS task_proccess (
  mid int NOT NULL,
  dt datetime NOT NULL,
  param int NOT NULL DEFAULT 0,
  KEY task_mid (mid, dt)
);
