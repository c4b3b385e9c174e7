-- Network and integration area: payment and charge registers (RegisterManager). The register items go to
-- monthly tables payment_register_item_YYYYMM that RegisterItemManager creates itself.
CREATE TABLE payment_register (
	id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
	type int NOT NULL DEFAULT 0,
	date date,
	title varchar(250) NOT NULL DEFAULT '',
	processed tinyint(1) NOT NULL DEFAULT 0,
	process_time datetime,
	load_time datetime,
	strings_count int NOT NULL DEFAULT 0,
	error_count int NOT NULL DEFAULT 0,
	summa decimal(15,2) NOT NULL DEFAULT 0,
	load_log longtext,
	pattern_title varchar(250),
	KEY type_date (type, date)
);
