DROP VIEW IF EXISTS book_ledger_view;
DROP TABLE IF EXISTS sms_content, email_template, city, province, country, system_parameter, lookup, organization_rule,
	fee_rule, transaction_monitoring, transaction_line, transaction_header, transaction_type, cashout_unit_request,
	organization_unit, unit, kyc_request, activity_member, activity, complaint, complaint_type, organization_member,
	member, member_detail, estimated_monthly_income, job, users, co_brand, organization_bank, organization_balance,
	organization, bank, master_rule, function_group_function, function, function_group CASCADE;

CREATE TABLE function_group (
	function_group_id BIGSERIAL PRIMARY KEY,
	function_group_code VARCHAR NOT NULL UNIQUE,
	function_group_name VARCHAR
);

CREATE TABLE function (
	function_id BIGSERIAL PRIMARY KEY,
	function_code VARCHAR NOT NULL UNIQUE,
	function_name VARCHAR
);

CREATE TABLE function_group_function (
	function_group_id BIGINT NOT NULL REFERENCES function_group,
	function_id BIGINT NOT NULL REFERENCES function,
	PRIMARY KEY (function_group_id, function_id)
);

CREATE TABLE master_rule (
	master_rule_id BIGSERIAL PRIMARY KEY,
	rule_code VARCHAR NOT NULL,
	rule_name VARCHAR
);

CREATE TABLE bank (
	bank_id BIGSERIAL PRIMARY KEY,
	bank_code VARCHAR,
	bank_name VARCHAR
);

CREATE TABLE organization (
	organization_id BIGSERIAL PRIMARY KEY,
	organization_code VARCHAR NOT NULL UNIQUE,
	name VARCHAR,
	email VARCHAR
);

CREATE TABLE organization_balance (
	organization_balance_id BIGSERIAL PRIMARY KEY,
	organization_id BIGINT UNIQUE REFERENCES organization,
	balance_summary NUMERIC(19,2)
);

CREATE TABLE organization_bank (
	organization_bank_id BIGSERIAL PRIMARY KEY,
	organization_id BIGINT REFERENCES organization,
	bank_id BIGINT REFERENCES bank,
	account_number VARCHAR,
	fund_type VARCHAR,
	currency VARCHAR,
	balance NUMERIC(19,2),
	main_bank BOOLEAN
);

CREATE TABLE co_brand (
	co_brand_id BIGSERIAL PRIMARY KEY,
	organization_id BIGINT REFERENCES organization,
	account VARCHAR,
	name VARCHAR,
	balance_summary NUMERIC(19,2)
);

CREATE TABLE users (
	user_id BIGSERIAL PRIMARY KEY,
	login_id VARCHAR NOT NULL UNIQUE,
	password VARCHAR NOT NULL,
	name VARCHAR,
	type VARCHAR NOT NULL,
	function_group_id BIGINT REFERENCES function_group,
	organization_id BIGINT REFERENCES organization,
	co_brand_id BIGINT REFERENCES co_brand
);

CREATE TABLE job (
	job_id BIGSERIAL PRIMARY KEY,
	name VARCHAR
);

CREATE TABLE estimated_monthly_income (
	estimated_monthly_income_id BIGSERIAL PRIMARY KEY,
	estimated_monthly_income VARCHAR,
	estimated_monthly_income_name VARCHAR
);

CREATE TABLE member_detail (
	member_detail_id BIGSERIAL PRIMARY KEY,
	date_of_birth TIMESTAMP,
	gender VARCHAR,
	place_of_birth VARCHAR,
	id_type VARCHAR,
	id_number VARCHAR,
	address VARCHAR,
	permanent_address VARCHAR,
	country VARCHAR,
	province VARCHAR,
	city VARCHAR,
	barangay VARCHAR,
	district VARCHAR,
	village VARCHAR,
	postal_code VARCHAR,
	kyc_barangay VARCHAR,
	kyc_city VARCHAR,
	kyc_province VARCHAR,
	kyc_postal_code VARCHAR,
	nationality VARCHAR,
	job_id BIGINT REFERENCES job,
	estimated_monthly_income_id BIGINT REFERENCES estimated_monthly_income,
	source_of_funds VARCHAR,
	is_pep BOOLEAN,
	tax_type VARCHAR,
	tax_number VARCHAR,
	file_id_card BYTEA,
	file_selfie_id_card BYTEA,
	file_signature_id_card BYTEA,
	file_selfie_up BYTEA,
	file_selfie_down BYTEA,
	file_selfie_right BYTEA,
	file_selfie_left BYTEA
);

CREATE TABLE member (
	member_id BIGSERIAL PRIMARY KEY,
	login_id VARCHAR NOT NULL,
	name VARCHAR,
	email VARCHAR,
	mobile_number VARCHAR,
	account_number VARCHAR,
	status VARCHAR,
	verified_flag INTEGER,
	effective_date_from TIMESTAMP,
	effective_date_to TIMESTAMP,
	member_detail_id BIGINT REFERENCES member_detail
);

CREATE TABLE organization_member (
	organization_member_id BIGSERIAL PRIMARY KEY,
	organization_id BIGINT REFERENCES organization,
	member_id BIGINT UNIQUE REFERENCES member,
	locked BOOLEAN,
	retry_counter INTEGER,
	approve_unlock BOOLEAN,
	approve_by VARCHAR,
	balance_summary NUMERIC(19,2)
);

CREATE TABLE complaint_type (
	complaint_type_id BIGSERIAL PRIMARY KEY,
	type VARCHAR NOT NULL
);

CREATE TABLE complaint (
	complaint_id BIGSERIAL PRIMARY KEY,
	complaint_tix VARCHAR,
	complaint_type_id BIGINT REFERENCES complaint_type,
	organization_member_id BIGINT REFERENCES organization_member,
	status VARCHAR,
	name VARCHAR,
	mail VARCHAR,
	trx_id VARCHAR,
	amount VARCHAR,
	note VARCHAR,
	action VARCHAR,
	ac_description VARCHAR,
	request_from VARCHAR,
	created_by BIGINT,
	created_date TIMESTAMP,
	last_update_by BIGINT,
	last_update_date TIMESTAMP
);

CREATE TABLE activity (
	activity_id BIGSERIAL PRIMARY KEY,
	from_user_id VARCHAR,
	to_user_id VARCHAR,
	type VARCHAR,
	description VARCHAR,
	value VARCHAR,
	status VARCHAR,
	request_from VARCHAR,
	organization_id BIGINT,
	created_date TIMESTAMP
);

CREATE TABLE activity_member (
	activity_member_id BIGSERIAL PRIMARY KEY,
	organization_id BIGINT,
	account VARCHAR,
	ref_id VARCHAR,
	type VARCHAR,
	description VARCHAR,
	created_date TIMESTAMP
);

CREATE TABLE kyc_request (
	kyc_request_id BIGSERIAL PRIMARY KEY,
	organization_member_id BIGINT REFERENCES organization_member,
	profile TEXT,
	step VARCHAR,
	status VARCHAR,
	reason VARCHAR,
	file_id_card BYTEA,
	file_selfie_id_card BYTEA,
	file_signature_id_card BYTEA,
	file_selfie_up BYTEA,
	file_selfie_down BYTEA,
	file_selfie_right BYTEA,
	file_selfie_left BYTEA,
	created_date TIMESTAMP,
	last_update_by VARCHAR,
	last_update_date TIMESTAMP
);

CREATE TABLE unit (
	unit_id BIGSERIAL PRIMARY KEY,
	name VARCHAR,
	account_number VARCHAR,
	email VARCHAR
);

CREATE TABLE organization_unit (
	organization_unit_id BIGSERIAL PRIMARY KEY,
	organization_id BIGINT REFERENCES organization,
	unit_id BIGINT REFERENCES unit,
	balance_summary NUMERIC(19,2)
);

CREATE TABLE cashout_unit_request (
	cashout_unit_request_id BIGSERIAL PRIMARY KEY,
	organization_unit_id BIGINT REFERENCES organization_unit,
	amount NUMERIC(19,2),
	amount_security VARCHAR,
	dst_bank_id BIGINT REFERENCES bank,
	destination_bank_account VARCHAR,
	destination_cust_name VARCHAR,
	reason VARCHAR,
	step VARCHAR,
	step_by VARCHAR,
	status VARCHAR,
	created_date TIMESTAMP,
	last_update_by BIGINT,
	last_update_date TIMESTAMP
);

CREATE TABLE transaction_type (
	transaction_type_id BIGSERIAL PRIMARY KEY,
	trans_type_code VARCHAR NOT NULL UNIQUE,
	trans_type_name VARCHAR
);

CREATE TABLE transaction_header (
	transaction_header_id BIGSERIAL PRIMARY KEY,
	transaction_number VARCHAR,
	transaction_type_code VARCHAR,
	organization_id BIGINT,
	src_account_number VARCHAR,
	dst_account_number VARCHAR,
	accounted_amount NUMERIC(19,2),
	description VARCHAR,
	status VARCHAR,
	transaction_time_stamp TIMESTAMP
);

CREATE TABLE transaction_line (
	transaction_line_id BIGSERIAL PRIMARY KEY,
	transaction_header_id BIGINT REFERENCES transaction_header,
	account_number VARCHAR,
	member_id BIGINT,
	debit_credit VARCHAR,
	amount NUMERIC(19,2),
	balance_after_trx NUMERIC(19,2),
	status VARCHAR,
	payment_method VARCHAR,
	biller_type VARCHAR,
	settlement_date TIMESTAMP,
	data_switching TEXT
);

CREATE TABLE transaction_monitoring (
	transaction_monitoring_id BIGSERIAL PRIMARY KEY,
	organization_id BIGINT,
	member_id BIGINT REFERENCES member,
	transaction_type VARCHAR,
	interval_name VARCHAR,
	total_amount_security VARCHAR,
	created_date TIMESTAMP
);

CREATE TABLE fee_rule (
	fee_rule_id BIGSERIAL PRIMARY KEY,
	fee_rule_code VARCHAR,
	organization_id BIGINT,
	trans_type_code VARCHAR,
	currency VARCHAR,
	status VARCHAR,
	value_type VARCHAR,
	percentage NUMERIC(19,2),
	rate NUMERIC(19,2)
);

CREATE TABLE organization_rule (
	organization_rule_id BIGSERIAL PRIMARY KEY,
	organization_id BIGINT,
	trans_type_id BIGINT,
	master_rule_id BIGINT,
	minimum NUMERIC(19,2),
	maximum NUMERIC(19,2)
);

CREATE TABLE lookup (
	lookup_id BIGSERIAL PRIMARY KEY,
	group_code VARCHAR NOT NULL,
	code VARCHAR NOT NULL,
	lookup_value VARCHAR
);

CREATE TABLE system_parameter (
	system_parameter_id BIGSERIAL PRIMARY KEY,
	system_parameter_code VARCHAR NOT NULL UNIQUE,
	system_parameter_value VARCHAR
);

CREATE TABLE country (
	country_id BIGSERIAL PRIMARY KEY,
	country_code VARCHAR,
	country_value VARCHAR
);

CREATE TABLE province (
	province_id BIGSERIAL PRIMARY KEY,
	province_code VARCHAR,
	province_value VARCHAR
);

CREATE TABLE city (
	city_id BIGSERIAL PRIMARY KEY,
	city_code VARCHAR,
	province_code VARCHAR,
	city_value VARCHAR
);

CREATE TABLE email_template (
	email_template_id BIGSERIAL PRIMARY KEY,
	type VARCHAR NOT NULL,
	organization_id BIGINT,
	subject VARCHAR,
	contents TEXT
);

CREATE TABLE sms_content (
	sms_content_id BIGSERIAL PRIMARY KEY,
	type VARCHAR NOT NULL,
	organization_id BIGINT,
	content TEXT
);

-- One row per ledger line of a member: the line, its header and its transaction type.
CREATE VIEW book_ledger_view AS
SELECT l.transaction_line_id AS id,
	l.member_id AS account_id,
	to_char(h.transaction_time_stamp, 'DD-MM-YYYY HH24:MI:SS') AS post_date,
	h.transaction_time_stamp AS post_date_time,
	t.trans_type_name,
	l.payment_method,
	h.transaction_number,
	l.biller_type,
	h.status,
	h.description,
	l.amount AS trx_amount,
	l.debit_credit,
	to_char(l.balance_after_trx, 'FM999,999,999,999,990.00') AS balance,
	l.settlement_date,
	l.data_switching
FROM transaction_line l
JOIN transaction_header h ON h.transaction_header_id = l.transaction_header_id
LEFT JOIN transaction_type t ON t.trans_type_code = h.transaction_type_code;
