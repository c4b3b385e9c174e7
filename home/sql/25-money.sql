-- Money: payments, charges and their types, extra payment data, the monthly balance and accounts, reserves,
-- limits (scheduled changes, temporary lowering, manage mode, log) and autopayment.

CREATE TABLE contract_payment_types (
  id int NOT NULL AUTO_INCREMENT,
  title varchar(255) NOT NULL DEFAULT '',
  type tinyint NOT NULL DEFAULT 0,
  flag tinyint NOT NULL DEFAULT 0,
  up int NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
);
CREATE TABLE contract_payment (
  id int NOT NULL AUTO_INCREMENT,
  cid int NOT NULL,
  dt date NOT NULL,
  pt int NOT NULL,
  uid int NOT NULL DEFAULT 0,
  summa decimal(15,5) NOT NULL DEFAULT 0,
  comment varchar(255) NOT NULL DEFAULT '',
  lm timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  PRIMARY KEY (id),
  KEY cid_dt (cid, dt)
);
CREATE TABLE contract_payment_deleted LIKE contract_payment;
CREATE TABLE payment_info (id int NOT NULL AUTO_INCREMENT, payment_id int NOT NULL, `key` varchar(255) NOT NULL, value text, PRIMARY KEY (id), KEY payment_id (payment_id));

CREATE TABLE contract_charge_types (
  id int NOT NULL AUTO_INCREMENT,
  title varchar(255) NOT NULL DEFAULT '',
  type tinyint NOT NULL DEFAULT 0,
  flag tinyint NOT NULL DEFAULT 0,
  up int NOT NULL DEFAULT 0,
  payback tinyint NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
);
CREATE TABLE contract_charge (
  id int NOT NULL AUTO_INCREMENT,
  cid int NOT NULL,
  dt date NOT NULL,
  pt int NOT NULL,
  uid int NOT NULL DEFAULT 0,
  summa decimal(15,5) NOT NULL DEFAULT 0,
  comment varchar(255) NOT NULL DEFAULT '',
  payback tinyint NOT NULL DEFAULT 0,
  lm timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  PRIMARY KEY (id),
  KEY cid_dt (cid, dt)
);

-- balance of a month: summa1 incoming, summa2 payments, summa3 accounts, summa4 charges
CREATE TABLE contract_balance (
  cid int NOT NULL,
  yy smallint NOT NULL,
  mm tinyint NOT NULL,
  summa1 decimal(15,5) NOT NULL DEFAULT 0,
  summa2 decimal(15,5) NOT NULL DEFAULT 0,
  summa3 decimal(15,5) NOT NULL DEFAULT 0,
  summa4 decimal(15,5) NOT NULL DEFAULT 0,
  PRIMARY KEY (cid, yy, mm)
);
CREATE TABLE contract_account (
  yy smallint NOT NULL,
  mm tinyint NOT NULL,
  cid int NOT NULL,
  sid int NOT NULL,
  summa decimal(15,5) NOT NULL DEFAULT 0,
  PRIMARY KEY (cid, yy, mm, sid)
);
CREATE TABLE contract_account_detail (
  contract_id int NOT NULL,
  service_id int NOT NULL,
  object_id int NOT NULL DEFAULT 0,
  entity_module_id int NOT NULL DEFAULT 0,
  entity_id int NOT NULL DEFAULT 0,
  entity_title varchar(255) NOT NULL DEFAULT '',
  date_from datetime DEFAULT NULL,
  date_to datetime DEFAULT NULL,
  amount decimal(15,5) NOT NULL DEFAULT 0,
  cost decimal(15,5) NOT NULL DEFAULT 0,
  sum decimal(15,5) NOT NULL DEFAULT 0,
  comment varchar(255) NOT NULL DEFAULT '',
  KEY contract_id (contract_id, date_from)
);

-- reserves
CREATE TABLE contract_reserve_types (id int NOT NULL AUTO_INCREMENT, title varchar(255) NOT NULL DEFAULT '', used tinyint NOT NULL DEFAULT 1, PRIMARY KEY (id));
CREATE TABLE contract_reserve (
  id int NOT NULL AUTO_INCREMENT,
  cid int NOT NULL,
  typeId int NOT NULL,
  sum decimal(15,5) NOT NULL DEFAULT 0,
  dateCreate datetime NOT NULL,
  dateTo datetime DEFAULT NULL,
  dateClose datetime DEFAULT NULL,
  comment varchar(255) DEFAULT NULL,
  PRIMARY KEY (id),
  KEY cid (cid)
);
CREATE TABLE contract_reserve_total (cid int NOT NULL, sum decimal(15,5) NOT NULL DEFAULT 0, PRIMARY KEY (cid));

-- limit
CREATE TABLE contract_limit_period (
  id int NOT NULL AUTO_INCREMENT,
  cid int NOT NULL,
  dt date NOT NULL,
  uid int NOT NULL DEFAULT 0,
  value decimal(15,5) NOT NULL DEFAULT 0,
  status varchar(10) NOT NULL DEFAULT 'on',
  PRIMARY KEY (id),
  KEY cid (cid)
);
CREATE TABLE contract_limit_manage (
  id int NOT NULL AUTO_INCREMENT,
  cid int NOT NULL,
  clp_id int DEFAULT NULL,
  date1 date DEFAULT NULL,
  date2 date DEFAULT NULL,
  summ decimal(15,5) NOT NULL DEFAULT 0,
  rest decimal(15,5) NOT NULL DEFAULT 0,
  status tinyint NOT NULL DEFAULT 0,
  pids varchar(255) NOT NULL DEFAULT '',
  PRIMARY KEY (id),
  KEY cid (cid)
);
CREATE TABLE contract_limit_manage_mode (cid int NOT NULL, mode tinyint NOT NULL DEFAULT 0, cnt int NOT NULL DEFAULT 0, PRIMARY KEY (cid));
CREATE TABLE log_contract_limit_manage_mode (dt datetime NOT NULL, uid int NOT NULL, mode tinyint NOT NULL, cid int NOT NULL, KEY cid (cid));
CREATE TABLE log_contract_limit (
  id int NOT NULL AUTO_INCREMENT,
  cid int NOT NULL,
  dt datetime NOT NULL,
  uid int NOT NULL DEFAULT 0,
  nvalue decimal(15,5) NOT NULL DEFAULT 0,
  comment varchar(255) NOT NULL DEFAULT '',
  days int NOT NULL DEFAULT 0,
  PRIMARY KEY (id),
  KEY cid (cid)
);

-- autopayment periods on a contract
CREATE TABLE contract_autopayment (
  id int NOT NULL AUTO_INCREMENT,
  contract_id int NOT NULL,
  module_id int NOT NULL,
  date_from datetime DEFAULT NULL,
  date_to datetime DEFAULT NULL,
  user_from int NOT NULL DEFAULT 0,
  user_to int NOT NULL DEFAULT 0,
  PRIMARY KEY (id),
  KEY contract_id (contract_id)
);
