-- Scripts and automation: event scripts and BeanShell functions, global scripts, script libraries
-- and backups, dynamic code, the scheduler, MQ publishing.
-- The month tables log_gscript_process_YYYYMM, log_function_process_YYYYMM and the job tables <name>_job... are
-- created by the code on first use.

-- contract scripts: the sets of functions that contracts get through contract_script
CREATE TABLE script (
  id int NOT NULL AUTO_INCREMENT,
  title varchar(255) NOT NULL DEFAULT '',
  PRIMARY KEY (id)
);

-- BeanShell functions of a script and the event types each one handles ("mid_eventId")
CREATE TABLE script_function (
  id int NOT NULL AUTO_INCREMENT,
  script_id int NOT NULL DEFAULT 0,
  title varchar(255) NOT NULL DEFAULT '',
  code longtext,
  user_id int NOT NULL DEFAULT 0,
  change_time timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  PRIMARY KEY (id),
  KEY script_id (script_id)
);

CREATE TABLE script_function_event_type (
  fid int NOT NULL,
  mid varchar(20) NOT NULL,
  event_id varchar(255) NOT NULL,
  KEY fid (fid)
);

-- the event types that scripts may handle: module ("0" the kernel, "pN" plugin N) and event class;
-- event_mode 0 for global scripts, 1 for contract scripts
CREATE TABLE script_event_type (
  id int NOT NULL AUTO_INCREMENT,
  mid varchar(20) NOT NULL DEFAULT '0',
  event_id varchar(255) NOT NULL,
  title varchar(255) NOT NULL DEFAULT '',
  event_mode tinyint NOT NULL DEFAULT 1,
  PRIMARY KEY (id)
);

INSERT INTO script_event_type (mid, event_id, title, event_mode) VALUES
  ('0', 'ru.seltevo.bgbilling.kernel.event.events.ContractParamChangedEvent', 'Изменен параметр договора', 1),
  ('0', 'ru.seltevo.bgbilling.kernel.event.events.ContractStatusChangedEvent', 'Изменен статус договора', 1),
  ('0', 'ru.seltevo.bgbilling.kernel.event.events.ContractCreatedEvent', 'Создан договор', 1),
  ('0', 'ru.seltevo.bgbilling.kernel.event.events.TimerEvent', 'Событие таймера', 1),
  ('0', 'ru.seltevo.bgbilling.kernel.event.events.system.ContractWebMessagesEvent', 'Сообщения в личном кабинете', 1);

-- dynamic event scripts: the class that handles events with the key "mid_eventClass", for contracts with the
-- script script_id (-1 for all)
CREATE TABLE event_script_link (
  id int NOT NULL AUTO_INCREMENT,
  class_name varchar(255) NOT NULL,
  event_key varchar(255) NOT NULL,
  script_id int NOT NULL DEFAULT -1,
  title varchar(255) NOT NULL DEFAULT '',
  PRIMARY KEY (id)
);

-- global scripts: dynamic classes (global_script_link) and old BeanShell ones (global_script)
CREATE TABLE global_script_link (
  id int NOT NULL AUTO_INCREMENT,
  title varchar(255) NOT NULL DEFAULT '',
  class_name varchar(255) NOT NULL DEFAULT '',
  PRIMARY KEY (id)
);

CREATE TABLE global_script (
  id int NOT NULL AUTO_INCREMENT,
  title varchar(255) NOT NULL DEFAULT '',
  script longtext,
  user_id int NOT NULL DEFAULT 0,
  change_time timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  PRIMARY KEY (id)
);

-- script libraries, included by name (bgbs://...ScriptLibrary/name)
CREATE TABLE script_library (
  id int NOT NULL AUTO_INCREMENT,
  name varchar(255) NOT NULL,
  title varchar(255) NOT NULL DEFAULT '',
  script longtext,
  user_id int NOT NULL DEFAULT 0,
  change_time timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  PRIMARY KEY (id),
  UNIQUE KEY name (name)
);

-- saved copies of scripts; type 0 global script, 1 function, 2 library
CREATE TABLE script_backup (
  id int NOT NULL AUTO_INCREMENT,
  script_id int NOT NULL,
  title varchar(255) NOT NULL DEFAULT '',
  script longtext,
  user_id int NOT NULL DEFAULT 0,
  comment varchar(255) DEFAULT NULL,
  type tinyint NOT NULL DEFAULT 0,
  change_time timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  PRIMARY KEY (id),
  KEY script_type (script_id, type)
);

-- dynamic code: the users' templates
CREATE TABLE script_custom_template (
  id int NOT NULL AUTO_INCREMENT,
  title varchar(255) NOT NULL DEFAULT '',
  create_date datetime DEFAULT NULL,
  date_last_mod datetime DEFAULT NULL,
  user_id int NOT NULL DEFAULT 0,
  template_data longtext,
  comment varchar(255) DEFAULT NULL,
  extension varchar(50) DEFAULT NULL,
  PRIMARY KEY (id)
);

-- the scheduler: tasks with their schedule masks (0 = every value; module_id "0" the kernel, "pN" plugin N, -2 a
-- batch of dependent tasks), the classes of old tasks, the run queue, the periodic runs going on, the log of runs
CREATE TABLE scheduled_class (
  id int NOT NULL AUTO_INCREMENT,
  class varchar(255) NOT NULL,
  title varchar(255) NOT NULL DEFAULT '',
  PRIMARY KEY (id)
);

CREATE TABLE scheduled_tasks (
  id int NOT NULL AUTO_INCREMENT,
  mm int NOT NULL DEFAULT 0,
  dm int NOT NULL DEFAULT 0,
  dw int NOT NULL DEFAULT 0,
  hh int NOT NULL DEFAULT 0,
  min bigint NOT NULL DEFAULT 0,
  date1 date DEFAULT NULL,
  date2 date DEFAULT NULL,
  status tinyint NOT NULL DEFAULT 1,
  class_id int NOT NULL DEFAULT 0,
  class varchar(255) DEFAULT NULL,
  module_id varchar(20) NOT NULL DEFAULT '0',
  prior int NOT NULL DEFAULT 5,
  comment varchar(255) DEFAULT NULL,
  params text,
  dependent_tasks text,
  PRIMARY KEY (id)
);

CREATE TABLE scheduled_task_run (
  id int NOT NULL AUTO_INCREMENT,
  data longblob,
  description varchar(255) NOT NULL DEFAULT '',
  executed tinyint NOT NULL DEFAULT 0,
  start_time datetime DEFAULT NULL,
  PRIMARY KEY (id)
);

CREATE TABLE scheduled_periodic_run (
  id int NOT NULL,
  description varchar(255) NOT NULL DEFAULT '',
  amount int NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
);

CREATE TABLE scheduled_task_log (
  id int NOT NULL AUTO_INCREMENT,
  task_id int NOT NULL,
  title varchar(255) DEFAULT NULL,
  start_time datetime(3) NOT NULL,
  finish_time datetime(3) NOT NULL,
  PRIMARY KEY (id),
  KEY task_start (task_id, start_time)
);

-- MQ publishing: the servers and the events sent to them
CREATE TABLE publish_event_server (
  id int NOT NULL AUTO_INCREMENT,
  title varchar(255) NOT NULL DEFAULT '',
  data text,
  PRIMARY KEY (id)
);

CREATE TABLE publish_event (
  id int NOT NULL AUTO_INCREMENT,
  title varchar(255) NOT NULL DEFAULT '',
  data text,
  PRIMARY KEY (id)
);
