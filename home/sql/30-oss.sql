-- Schema of the OSS tables: address directory, domains, entities and their attributes, inventory (IP, VLAN and phone
-- resources, device ports), products, services, subscriptions, and the old IP/number resources.
-- The inventory resource tables carry the module id in their names; the ones here are those of module 0 (the kernel).

-- address directory
CREATE TABLE address_country (id int NOT NULL AUTO_INCREMENT, title varchar(150) NOT NULL DEFAULT '', PRIMARY KEY (id));
CREATE TABLE address_city (id int NOT NULL AUTO_INCREMENT, country_id int NOT NULL DEFAULT 0, title varchar(150) NOT NULL DEFAULT '',
  title_prefix varchar(50) DEFAULT '', title_suffix varchar(50) DEFAULT '', pos int NOT NULL DEFAULT 0, PRIMARY KEY (id), KEY country_id (country_id));
CREATE TABLE address_area (id int NOT NULL AUTO_INCREMENT, cityid int NOT NULL DEFAULT 0, title varchar(150) NOT NULL DEFAULT '',
  title_prefix varchar(50) DEFAULT '', title_suffix varchar(50) DEFAULT '', PRIMARY KEY (id), KEY cityid (cityid));
CREATE TABLE address_quarter (id int NOT NULL AUTO_INCREMENT, cityid int NOT NULL DEFAULT 0, title varchar(150) NOT NULL DEFAULT '',
  title_prefix varchar(50) DEFAULT '', title_suffix varchar(50) DEFAULT '', PRIMARY KEY (id), KEY cityid (cityid));
CREATE TABLE address_street (id int NOT NULL AUTO_INCREMENT, cityid int NOT NULL DEFAULT 0, title varchar(150) NOT NULL DEFAULT '',
  title_prefix varchar(50) DEFAULT '', title_suffix varchar(50) DEFAULT '', p_index varchar(50) NOT NULL DEFAULT '', PRIMARY KEY (id), KEY cityid (cityid));
CREATE TABLE address_house (id int NOT NULL AUTO_INCREMENT, streetid int NOT NULL DEFAULT 0, areaid int NOT NULL DEFAULT 0,
  quarterid int NOT NULL DEFAULT 0, house int NOT NULL DEFAULT 0, frac varchar(30) NOT NULL DEFAULT '', amount int NOT NULL DEFAULT 0,
  box_index varchar(50) NOT NULL DEFAULT '', comment text, PRIMARY KEY (id), KEY streetid (streetid));
CREATE TABLE address_config (table_id varchar(50) NOT NULL, record_id int NOT NULL, `key` varchar(100) NOT NULL, value text,
  PRIMARY KEY (table_id, record_id, `key`));
CREATE TABLE house_coordinates (house_id int NOT NULL, latitude double NOT NULL DEFAULT 0, longitude double NOT NULL DEFAULT 0, PRIMARY KEY (house_id));


-- entities; the attribute value tables (entity_attr_<type>[_<suffix>]) are created by their DAOs
CREATE TABLE entity (id int NOT NULL AUTO_INCREMENT, entitySpecId int NOT NULL DEFAULT 0, title varchar(255) NOT NULL DEFAULT '', PRIMARY KEY (id));
CREATE TABLE entity_spec (id int NOT NULL AUTO_INCREMENT, title varchar(255) NOT NULL DEFAULT '', entitySpecTypeId int NOT NULL DEFAULT 0,
  entityTitleMacros varchar(255) NOT NULL DEFAULT '', comment text, hidden tinyint NOT NULL DEFAULT 0, PRIMARY KEY (id));
CREATE TABLE entity_spec_attr (id int NOT NULL AUTO_INCREMENT, title varchar(255) NOT NULL DEFAULT '', type int NOT NULL DEFAULT 0, comment text,
  PRIMARY KEY (id));
CREATE TABLE entity_spec_attr_link (entitySpecId int NOT NULL, entitySpecAttrId int NOT NULL, pos int NOT NULL DEFAULT 0,
  PRIMARY KEY (entitySpecId, entitySpecAttrId));
CREATE TABLE entity_spec_attr_list (id int NOT NULL AUTO_INCREMENT, entitySpecAttrId int NOT NULL, title varchar(255) NOT NULL DEFAULT '',
  PRIMARY KEY (id), KEY entitySpecAttrId (entitySpecAttrId));

-- IP resources (module 0)
CREATE TABLE inv_ip_category_0 (id int NOT NULL AUTO_INCREMENT, parentId int NOT NULL DEFAULT 0, title varchar(255) NOT NULL DEFAULT '', comment text,
  PRIMARY KEY (id));
CREATE TABLE inv_ip_resource_0 (id int NOT NULL AUTO_INCREMENT, categoryId int NOT NULL DEFAULT 0, addressFrom varbinary(16) NOT NULL,
  addressTo varbinary(16) NOT NULL, dateFrom date DEFAULT NULL, dateTo date DEFAULT NULL, router varchar(255) NOT NULL DEFAULT '',
  subnetMask varchar(255) NOT NULL DEFAULT '', dns varchar(255) NOT NULL DEFAULT '', config text, comment text, dynamic tinyint NOT NULL DEFAULT 0,
  prefixLength smallint NOT NULL DEFAULT 0, flags tinyint NOT NULL DEFAULT 0, PRIMARY KEY (id), KEY categoryId (categoryId));
CREATE TABLE inv_ip_resource_subscription (id int NOT NULL AUTO_INCREMENT, ipResourceId int NOT NULL DEFAULT 0, addressFrom varbinary(16) NOT NULL,
  addressTo varbinary(16) NOT NULL, dateFrom date DEFAULT NULL, dateTo date DEFAULT NULL, subscriberId int NOT NULL DEFAULT 0,
  subscriberTitle varchar(255) NOT NULL DEFAULT '', PRIMARY KEY (id), KEY ipResourceId (ipResourceId));
CREATE TABLE inv_ip_resource_subscription_real (id int NOT NULL AUTO_INCREMENT, ipResourceId int NOT NULL DEFAULT 0,
  addressFrom varbinary(16) NOT NULL, addressTo varbinary(16) NOT NULL, dateFrom date DEFAULT NULL, dateTo date DEFAULT NULL,
  subscriberId int NOT NULL DEFAULT 0, subscriberTitle varchar(255) NOT NULL DEFAULT '', PRIMARY KEY (id));

-- VLAN resources (module 0)
CREATE TABLE inv_vlan_category (id int NOT NULL AUTO_INCREMENT, parentId int NOT NULL DEFAULT 0, title varchar(255) NOT NULL DEFAULT '', PRIMARY KEY (id));
CREATE TABLE inv_vlan_resource (id int NOT NULL AUTO_INCREMENT, title varchar(255) NOT NULL DEFAULT '', vlanFrom int NOT NULL DEFAULT 0,
  vlanTo int NOT NULL DEFAULT 0, dateFrom date DEFAULT NULL, dateTo date DEFAULT NULL, comment text, categoryId int NOT NULL DEFAULT 0, PRIMARY KEY (id));
CREATE TABLE inv_vlan_resource_subscription (id int NOT NULL AUTO_INCREMENT, vlanResId int NOT NULL DEFAULT 0, vlan int NOT NULL DEFAULT 0,
  dateFrom date DEFAULT NULL, dateTo date DEFAULT NULL, subscriberType tinyint NOT NULL DEFAULT 0, subscriberId int NOT NULL DEFAULT 0,
  subscriberTitle varchar(255) NOT NULL DEFAULT '', PRIMARY KEY (id), KEY vlanResId (vlanResId));

-- phone number resources (module 0)
CREATE TABLE inv_phone_category (id int NOT NULL AUTO_INCREMENT, parentId int NOT NULL DEFAULT 0, title varchar(255) NOT NULL DEFAULT '', PRIMARY KEY (id));
CREATE TABLE inv_phone_resource (id int NOT NULL AUTO_INCREMENT, phoneFrom bigint NOT NULL DEFAULT 0, phoneTo bigint NOT NULL DEFAULT 0,
  dateFrom date DEFAULT NULL, dateTo date DEFAULT NULL, comment text, categoryId int NOT NULL DEFAULT 0, PRIMARY KEY (id));
CREATE TABLE inv_phone_resource_subscription (id int NOT NULL AUTO_INCREMENT, phoneResId bigint NOT NULL DEFAULT 0, phone bigint NOT NULL DEFAULT 0,
  dateFrom date DEFAULT NULL, dateTo date DEFAULT NULL, subscriberId int NOT NULL DEFAULT 0, subscriberTitle varchar(255) NOT NULL DEFAULT '',
  PRIMARY KEY (id), KEY phoneResId (phoneResId));

-- device groups and ports (module 0)
CREATE TABLE inv_device_group_0 (id int NOT NULL AUTO_INCREMENT, parentId int NOT NULL DEFAULT 0, title varchar(255) NOT NULL DEFAULT '', comment text,
  PRIMARY KEY (id));
CREATE TABLE inv_device_port (deviceId int NOT NULL, port int NOT NULL, title varchar(255) NOT NULL DEFAULT '', status int NOT NULL DEFAULT 0,
  ipCategoryId int NOT NULL DEFAULT 0, comment text, PRIMARY KEY (deviceId, port));
CREATE TABLE inv_device_port_subscription_0 (id int NOT NULL AUTO_INCREMENT, deviceId int NOT NULL DEFAULT 0, port int NOT NULL DEFAULT 0,
  dateFrom date DEFAULT NULL, dateTo date DEFAULT NULL, subscriberId int NOT NULL DEFAULT 0, subscriberTitle varchar(255) NOT NULL DEFAULT '',
  PRIMARY KEY (id), KEY deviceId (deviceId, port));
CREATE TABLE inv_device_interface_index (id int NOT NULL AUTO_INCREMENT, deviceId int NOT NULL DEFAULT 0, interfaceId int NOT NULL DEFAULT 0,
  timeFrom datetime DEFAULT NULL, timeTo datetime DEFAULT NULL, ifIndex int NOT NULL DEFAULT 0, PRIMARY KEY (id), KEY deviceId (deviceId, interfaceId));

-- products and services
CREATE TABLE inv_product_spec (id int NOT NULL AUTO_INCREMENT, entityId int NOT NULL DEFAULT 0, moduleId int NOT NULL DEFAULT 0,
  parentId int NOT NULL DEFAULT 0, periodic tinyint NOT NULL DEFAULT 0, title varchar(255) DEFAULT NULL, identifier varchar(255) DEFAULT NULL,
  tariffIds varchar(255) DEFAULT NULL, contractLabels varchar(255) DEFAULT NULL, comment text, description text,
  dateFrom date DEFAULT NULL, dateTo date DEFAULT NULL, depends varchar(255) DEFAULT NULL, incompatible varchar(255) DEFAULT NULL,
  hideForCustomer tinyint NOT NULL DEFAULT 0, hideForContractLabels varchar(255) DEFAULT NULL, hideForContractGroupsMode tinyint NOT NULL DEFAULT 0,
  activationByCustomer tinyint NOT NULL DEFAULT 0, deactivationByCustomer tinyint NOT NULL DEFAULT 0, notRealtime tinyint NOT NULL DEFAULT 0,
  priority int NOT NULL DEFAULT 0, data text, sort int NOT NULL DEFAULT 0, PRIMARY KEY (id), KEY moduleId (moduleId));
CREATE TABLE inv_product_spec_activation_mode (id int NOT NULL AUTO_INCREMENT, moduleId int NOT NULL DEFAULT 0, productSpecId int NOT NULL DEFAULT 0,
  title varchar(255) NOT NULL DEFAULT '', dateFrom date DEFAULT NULL, dateTo date DEFAULT NULL, periodMode int NOT NULL DEFAULT 0,
  periodAmount int NOT NULL DEFAULT 0, deactivationMode int NOT NULL DEFAULT 0, reactivationMode int NOT NULL DEFAULT 0, PRIMARY KEY (id));
CREATE TABLE inv_product_spec_service_link (id int NOT NULL AUTO_INCREMENT, productSpecId int NOT NULL DEFAULT 0, serviceSpecId int NOT NULL DEFAULT 0,
  dateFrom date DEFAULT NULL, dateTo date DEFAULT NULL, comment text, PRIMARY KEY (id), KEY productSpecId (productSpecId));
CREATE TABLE inv_product (id int NOT NULL AUTO_INCREMENT, contractId int NOT NULL DEFAULT 0, accountId int NOT NULL DEFAULT 0,
  productSpecId int NOT NULL DEFAULT 0, activationModeId int NOT NULL DEFAULT 0, timeFrom datetime DEFAULT NULL, timeTo datetime DEFAULT NULL,
  activationTime datetime DEFAULT NULL, activationPrice decimal(15,5) DEFAULT NULL, deactivationTime datetime DEFAULT NULL, userId int NOT NULL DEFAULT 0,
  deviceProductId varchar(255) DEFAULT NULL, deviceState smallint NOT NULL DEFAULT 0, comment text, description text, PRIMARY KEY (id),
  KEY contractId (contractId));
CREATE TABLE inv_product_period (id int NOT NULL AUTO_INCREMENT, contractId int NOT NULL DEFAULT 0, accountId int NOT NULL DEFAULT 0,
  productSpecId int NOT NULL DEFAULT 0, productId int NOT NULL DEFAULT 0, activationTime datetime DEFAULT NULL, timeFrom datetime DEFAULT NULL,
  timeTo datetime DEFAULT NULL, prolongationTime datetime DEFAULT NULL, flags int NOT NULL DEFAULT 0, version int NOT NULL DEFAULT 0, PRIMARY KEY (id),
  KEY contractId (contractId), KEY productId (productId));
CREATE TABLE inv_service_spec (id int NOT NULL AUTO_INCREMENT, entityId int NOT NULL DEFAULT 0, parentId int NOT NULL DEFAULT 0,
  title varchar(255) DEFAULT NULL, moduleId int NOT NULL DEFAULT 0, identifier varchar(255) DEFAULT NULL, dateFrom date DEFAULT NULL,
  dateTo date DEFAULT NULL, comment text, description text, PRIMARY KEY (id));
CREATE TABLE inv_service (id int NOT NULL AUTO_INCREMENT, contractId int NOT NULL DEFAULT 0, accountId int NOT NULL DEFAULT 0,
  productId int NOT NULL DEFAULT 0, serviceSpecId int NOT NULL DEFAULT 0, timeFrom datetime DEFAULT NULL, timeTo datetime DEFAULT NULL,
  deviceState smallint NOT NULL DEFAULT 0, PRIMARY KEY (id), KEY contractId (contractId));

-- subscriptions (module 0)
CREATE TABLE inv_subscription (id int NOT NULL AUTO_INCREMENT, contractId int NOT NULL DEFAULT 0, servId int NOT NULL DEFAULT 0,
  typeId int NOT NULL DEFAULT 0, subscribeMode int NOT NULL DEFAULT 0, timeFrom datetime DEFAULT NULL, timeTo datetime DEFAULT NULL,
  subscriptionTime datetime DEFAULT NULL, unsubscriptionTime datetime DEFAULT NULL, userId int NOT NULL DEFAULT 0, PRIMARY KEY (id),
  KEY contractId (contractId));
CREATE TABLE inv_subscription_type (id int NOT NULL AUTO_INCREMENT, title varchar(255) NOT NULL DEFAULT '', tariffIds varchar(1000) NOT NULL DEFAULT '',
  contractGroups bigint NOT NULL DEFAULT 0, comment varchar(255) DEFAULT NULL, description text, dateFrom date DEFAULT NULL, dateTo date DEFAULT NULL,
  depends varchar(1000) NOT NULL DEFAULT '', incompatible varchar(1000) NOT NULL DEFAULT '', hideForCustomer tinyint NOT NULL DEFAULT 0,
  hideActivationForCustomer tinyint NOT NULL DEFAULT 0, PRIMARY KEY (id));
CREATE TABLE inv_subscription_mode (id int NOT NULL AUTO_INCREMENT, title varchar(255) NOT NULL DEFAULT '', typeId int NOT NULL DEFAULT 0,
  dateFrom date DEFAULT NULL, dateTo date DEFAULT NULL, periodMode int NOT NULL DEFAULT 0, periodValue int NOT NULL DEFAULT 0,
  unsubscribeMode int NOT NULL DEFAULT 0, PRIMARY KEY (id));

-- old IP and number resources; their actions need a module: these are those of module 1 ("call", see 45-modules.sql)
CREATE TABLE ip_resource_category_1 (id int NOT NULL AUTO_INCREMENT, title varchar(200) NOT NULL DEFAULT '', comment varchar(250) NOT NULL DEFAULT '',
  parent_id int NOT NULL DEFAULT 0, PRIMARY KEY (id));
CREATE TABLE ip_resource_range_1 (id int NOT NULL AUTO_INCREMENT, category_id int NOT NULL DEFAULT 0, date1 date DEFAULT NULL, date2 date DEFAULT NULL,
  ip1 bigint NOT NULL, ip2 bigint NOT NULL, PRIMARY KEY (id), KEY idx (category_id, date1, date2, ip1, ip2));
CREATE TABLE ip_resource_use_1 (resource_id int NOT NULL, item_id int NOT NULL DEFAULT 0, cid int NOT NULL DEFAULT 0, date1 date DEFAULT NULL,
  date2 date DEFAULT NULL, ip1 bigint NOT NULL, ip2 bigint NOT NULL, KEY resource_id (resource_id));
CREATE TABLE number_resource_category_1 (id int NOT NULL AUTO_INCREMENT, title varchar(200) NOT NULL DEFAULT '', comment varchar(250) NOT NULL DEFAULT '',
  parent_id int NOT NULL DEFAULT 0, PRIMARY KEY (id));
CREATE TABLE number_resource_1 (id int NOT NULL AUTO_INCREMENT, category_id int NOT NULL DEFAULT 0, date1 date DEFAULT NULL, date2 date DEFAULT NULL,
  number varchar(50) NOT NULL DEFAULT '', PRIMARY KEY (id), KEY number (number));
CREATE TABLE number_resource_use_1 (resource_id int NOT NULL, cid int NOT NULL DEFAULT 0, date1 date DEFAULT NULL, date2 date DEFAULT NULL,
  date_reserve date DEFAULT NULL, comment varchar(255) DEFAULT NULL, reserve_user_id int NOT NULL DEFAULT 0, KEY resource_id (resource_id));
