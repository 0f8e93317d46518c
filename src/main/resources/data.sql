-- Reference data. Explicit ids, then each sequence is moved past them.

INSERT INTO system_parameter (system_parameter_id, system_parameter_code, system_parameter_value) VALUES
	(1, 'MAX_ROW_PER_PAGE', '10'),
	(2, 'MAX_LOGIN_ATTEMPT', '3'),
	(3, 'URLWOI', 'http://127.0.0.1:8090');

INSERT INTO lookup (lookup_id, group_code, code, lookup_value) VALUES
	(1, 'IDC_TYPE', 'KTP', 'KTP (Identity Card)'),
	(2, 'IDC_TYPE', 'PASSPORT', 'Passport'),
	(3, 'STATUS', 'ACT', 'Active'),
	(4, 'STATUS', 'UPG', 'Upgraded'),
	(5, 'STATUS', 'INA', 'Inactive'),
	(6, 'STATUS', 'CLS', 'Closed');

INSERT INTO bank (bank_id, bank_code, bank_name) VALUES
	(1, 'BCA', 'Bank Central Asia'),
	(2, 'BRI', 'Bank Rakyat Indonesia'),
	(3, 'BNI', 'Bank Negara Indonesia'),
	(4, 'MANDIRI', 'Bank Mandiri');

INSERT INTO organization (organization_id, organization_code, name, email) VALUES
	(1, 'ORG01', 'Organization 01', 'admin@org01.local');

INSERT INTO organization_balance (organization_balance_id, organization_id, balance_summary) VALUES
	(1, 1, 100000000.00);

INSERT INTO organization_bank (organization_bank_id, organization_id, bank_id, account_number, fund_type, currency, balance, main_bank) VALUES
	(1, 1, 1, '1000000001', 'CURRENT_ACCOUNT', 'IDR', 100000000.00, TRUE);

INSERT INTO co_brand (co_brand_id, organization_id, account, name, balance_summary) VALUES
	(1, 1, '8800000001', 'Co-Brand 01', 10000000.00);

INSERT INTO transaction_type (transaction_type_id, trans_type_code, trans_type_name) VALUES
	(1, 'CSHWD', 'Cash Withdrawal');

INSERT INTO master_rule (master_rule_id, rule_code, rule_name) VALUES
	(1, 'MIN_AMOUNT', 'Minimum Amount'),
	(2, 'MAX_AMOUNT', 'Maximum Amount'),
	(3, 'MIN_BAL', 'Minimum Balance');

INSERT INTO function_group (function_group_id, function_group_code, function_group_name) VALUES
	(1, 'SYS_ADM', 'System Administrator'),
	(2, 'CO_ADM', 'CO Administrator'),
	(3, 'CO_BUS_ADM', 'CO Business Administrator'),
	(4, 'HELPDESK_APPROVAL', 'Helpdesk Approval'),
	(5, 'KEPALA_PENGAWAS', 'Kepala Pengawas'),
	(6, 'KEPATUHAN', 'Kepatuhan'),
	(7, 'CO_FIN', 'CO Finance');

INSERT INTO function (function_id, function_code, function_name) VALUES
	(1, 'MEMBER_MGMT_LOCK', 'Lock Member'),
	(2, 'MEMBER_MGMT_UNLOCK', 'Unlock Member');

INSERT INTO function_group_function (function_group_id, function_id) VALUES
	(1, 1), (1, 2), (2, 1), (2, 2), (4, 1), (4, 2), (5, 1), (5, 2);

INSERT INTO complaint_type (complaint_type_id, type) VALUES
	(1, 'Topup'),
	(2, 'Refund'),
	(3, 'Other');

-- Password of every user: "password" (BCrypt).
INSERT INTO users (user_id, login_id, password, name, type, function_group_id, organization_id, co_brand_id) VALUES
	(1, 'sysadmin', '$2a$10$p8GmT6ru3qYFG3e5qudkZOCHZWsuiLxQhfMfXWRfECVvbS16nWyZC', 'System Admin', 'SYS_ADM', 1, NULL, NULL),
	(2, 'coadm', '$2a$10$p8GmT6ru3qYFG3e5qudkZOCHZWsuiLxQhfMfXWRfECVvbS16nWyZC', 'CO Admin', 'CO_ADM', 2, 1, 1),
	(3, 'cobusadm', '$2a$10$p8GmT6ru3qYFG3e5qudkZOCHZWsuiLxQhfMfXWRfECVvbS16nWyZC', 'CO Business Admin', 'CO_ADM', 3, 1, NULL),
	(4, 'helpdesk', '$2a$10$p8GmT6ru3qYFG3e5qudkZOCHZWsuiLxQhfMfXWRfECVvbS16nWyZC', 'Helpdesk', 'CO_ADM', 4, 1, NULL),
	(5, 'kepalapengawas', '$2a$10$p8GmT6ru3qYFG3e5qudkZOCHZWsuiLxQhfMfXWRfECVvbS16nWyZC', 'Kepala Pengawas', 'CO_ADM', 5, 1, NULL),
	(6, 'kepatuhan', '$2a$10$p8GmT6ru3qYFG3e5qudkZOCHZWsuiLxQhfMfXWRfECVvbS16nWyZC', 'Kepatuhan', 'CO_ADM', 6, 1, NULL),
	(7, 'cofin', '$2a$10$p8GmT6ru3qYFG3e5qudkZOCHZWsuiLxQhfMfXWRfECVvbS16nWyZC', 'CO Finance', 'CO_ADM', 7, 1, NULL);

-- Placeholders: {otpValue} ticket, {accountName} and {pinTemp} unlock, {name} and {reason} KYC.
-- CASHAPPROVE and CASHREJECT are MessageFormat patterns: {0} unit name, {1} unit account, {2} unit name,
-- {3} destination bank, {4} destination account, {5} destination name, {6} reason, {7} amount, {8} fee, {9} amount.
INSERT INTO email_template (email_template_id, type, organization_id, subject, contents) VALUES
	(1, 'CREATETIX', 1, 'Complaint registered', 'Dear customer, your complaint has been registered with ticket number {otpValue}. We will get back to you soon.'),
	(2, 'REJECTTIX', 1, 'Complaint rejected', 'Dear customer, your complaint with ticket number {otpValue} has been rejected.'),
	(3, 'UNLOCKAPPROVE', 1, 'Persetujuan Unlock Akun', 'Dear {accountName}, your account has been unlocked. Your temporary PIN is {pinTemp}. Please change it after you sign in.'),
	(4, 'KYCAPPROVE', 1, 'Sign Up - Success', 'Dear {name}, your identification has been verified and your account is now upgraded.'),
	(5, 'KYCREJECT', 1, 'Sign Up - Failed', 'Dear {name}, your identification could not be verified. Reason: {reason}.'),
	(6, 'CASHAPPROVE', 1, 'Cash-out approved', 'Dear {0}, the cash-out of IDR {7} from account {1} to {3} account {4} ({5}) has been approved. Fee: {8}. Total: {9}.'),
	(7, 'CASHREJECT', 1, 'Cash-out rejected', 'Dear {2}, the cash-out of IDR {7} from account {1} to {3} account {4} ({5}) has been rejected. Reason: {6}.');

INSERT INTO sms_content (sms_content_id, type, organization_id, content) VALUES
	(1, 'REGISTERKYCREJECT', 1, 'Your identification could not be verified. Please submit your data again.');

SELECT setval(pg_get_serial_sequence('system_parameter', 'system_parameter_id'), (SELECT max(system_parameter_id) FROM system_parameter));
SELECT setval(pg_get_serial_sequence('lookup', 'lookup_id'), (SELECT max(lookup_id) FROM lookup));
SELECT setval(pg_get_serial_sequence('bank', 'bank_id'), (SELECT max(bank_id) FROM bank));
SELECT setval(pg_get_serial_sequence('organization', 'organization_id'), (SELECT max(organization_id) FROM organization));
SELECT setval(pg_get_serial_sequence('organization_balance', 'organization_balance_id'), (SELECT max(organization_balance_id) FROM organization_balance));
SELECT setval(pg_get_serial_sequence('organization_bank', 'organization_bank_id'), (SELECT max(organization_bank_id) FROM organization_bank));
SELECT setval(pg_get_serial_sequence('co_brand', 'co_brand_id'), (SELECT max(co_brand_id) FROM co_brand));
SELECT setval(pg_get_serial_sequence('transaction_type', 'transaction_type_id'), (SELECT max(transaction_type_id) FROM transaction_type));
SELECT setval(pg_get_serial_sequence('master_rule', 'master_rule_id'), (SELECT max(master_rule_id) FROM master_rule));
SELECT setval(pg_get_serial_sequence('function_group', 'function_group_id'), (SELECT max(function_group_id) FROM function_group));
SELECT setval(pg_get_serial_sequence('function', 'function_id'), (SELECT max(function_id) FROM function));
SELECT setval(pg_get_serial_sequence('complaint_type', 'complaint_type_id'), (SELECT max(complaint_type_id) FROM complaint_type));
SELECT setval(pg_get_serial_sequence('users', 'user_id'), (SELECT max(user_id) FROM users));
SELECT setval(pg_get_serial_sequence('email_template', 'email_template_id'), (SELECT max(email_template_id) FROM email_template));
SELECT setval(pg_get_serial_sequence('sms_content', 'sms_content_id'), (SELECT max(sms_content_id) FROM sms_content));
