/*
 * Sets up a fresh organization for each test instance, then drives the co-brand cash-out page and
 * the unit cash-out approval page through Harness and checks the database afterwards. Both the
 * organization's balance row and its main bank hold 1,000,000, the co-brand holds 5,000, and three
 * users are cloned from coadm. Unit requests are inserted straight into cashout_unit_request at a
 * chosen step, so each test starts the workflow where it needs. state, one and Harness.rows read
 * back steps, statuses and balances. expect and confirm close each message box and wait for it to
 * vanish, so the next check never matches a stale one.
 */
package draritor.va.membermanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import draritor.va.Harness;

/** Co-brand cash-out and the two-stage unit cash-out approval, each in its own organization. */
class CashoutTest {

	private final Harness h;
	/**
	 * A base-36 nanoTime suffix that keeps the organization code, login ids, co-brand account and
	 * unit names unique, so tests can share one database without colliding.
	 */
	private final String k = Long.toString(System.nanoTime(), 36);
	private final long org;

	CashoutTest() throws Exception {
		h = Harness.get();
		// JUnit builds a new instance for each test method by default, so every test gets its own
		// organization and its own balances.
		org = id("INSERT INTO organization (organization_code, name) VALUES (?, ?) RETURNING organization_id", k, k);
		Harness.sql("INSERT INTO organization_balance (organization_id, balance_summary) VALUES (?, 1000000)", org);
		Harness.sql("INSERT INTO organization_bank (organization_id, bank_id, account_number, fund_type, currency, balance, main_bank)"
				+ " VALUES (?, 1, '77', 'CURRENT_ACCOUNT', 'IDR', 1000000, TRUE)", org);
		// Copies only organization 1's CASH% mail templates; the approval and rejection mails
		// checked later are rendered from these copies.
		Harness.sql("INSERT INTO email_template (type, organization_id, subject, contents) SELECT type, ?, subject, contents"
				+ " FROM email_template WHERE organization_id = 1 AND type LIKE 'CASH%'", org);
		long coBrand = id("INSERT INTO co_brand (organization_id, account, name, balance_summary) VALUES (?, ?, 'Brand7', 5000)"
				+ " RETURNING co_brand_id", org, "88" + k);
		// Each pair is a login prefix and a function_group_id. Password and type are copied from
		// the coadm row. The tests use cb as the co-brand user, kp as the first-step reviewer and
		// fin as the finance reviewer.
		for (String[] u : new String[][] { { "cb", "2" }, { "kp", "5" }, { "fin", "7" } }) {
			Harness.sql("INSERT INTO users (login_id, password, name, type, function_group_id, organization_id, co_brand_id)"
					+ " SELECT ?, password, ?, 'CO_ADM', ?, ?, ? FROM users WHERE login_id = 'coadm'", u[0] + k, u[0] + k,
					Long.valueOf(u[1]), org, coBrand);
		}
	}

	private static long id(String insert, Object... params) throws Exception {
		// Harness.one gives back whatever numeric type the driver returns for the RETURNING
		// column, so the value goes through Number before longValue.
		return ((Number) Harness.one(insert, params)).longValue();
	}

	private Object one(String query) throws Exception {
		// Binds this test's organization id as the only parameter, so every query passed here must
		// have exactly one placeholder.
		return Harness.one(query, org);
	}

	/** Clicks Cashout and expects this message, then closes it. */
	private void expect(String message) {
		h.click("Cashout");
		h.see(message);
		h.click("OK");
		// Waiting until the message is gone keeps the next expect from matching the box that was
		// just closed.
		h.gone(message);
	}

	private void form(String amount) {
		// Fills every field with valid values; tests then overwrite txtAmount to reach one rule at
		// a time.
		h.select("lbDstBankName", "Bank Negara Indonesia");
		h.type("txtDstAccountNumber", "1234567890");
		h.type("txtDstAccountName", "Budi Tujuh");
		h.type("txtAmount", amount);
		h.type("txtNote", "Payout " + k);
	}

	@Test
	void coBrandFormChecksItsFieldsInOrder() throws Exception {
		h.signIn("cb" + k, "password");
		h.open("membermanagement/cashoutCoBrand");
		// The header must show the co-brand account, its name and its balance_summary of 5000,
		// formatted as 5,000.00.
		assertTrue(h.text().contains("88" + k) && h.text().contains("Brand7") && h.text().contains("5,000.00"));
		// Each following step fills one more field, so the messages prove the checks run in this
		// order and stop at the first failure.
		expect("Please choose the bank.");
		h.select("lbDstBankName", "Bank Negara Indonesia");
		expect("Please fill in the account number.");
		h.type("txtDstAccountNumber", "12a");
		expect("The account number must contain digits only.");
		h.type("txtDstAccountNumber", "1234567890");
		expect("Please fill in the account name.");
		h.type("txtDstAccountName", "Budi");
		expect("Please fill in the amount.");
		h.type("txtAmount", "10x");
		expect("The amount must contain digits only.");
		h.type("txtAmount", "-5000");
		// A minus sign counts as a non-digit, so a negative amount fails the same check as
		// letters.
		expect("The amount must contain digits only.");
		h.type("txtAmount", "200000");
		expect("Please fill in the note.");
	}

	@Test
	void coBrandRulesCountTheFeeWhereTheBalanceIsConcerned() throws Exception {
		Harness.sql("INSERT INTO fee_rule (fee_rule_code, organization_id, trans_type_code, currency, status, value_type, percentage)"
				+ " VALUES ('F', ?, 'CSHWD', 'IDR', 'ACT', 'PERCENTAGE', 1.5)", org);
		// The three rows set a minimum of 100,000, a maximum of 900,000 and another 100,000
		// minimum that the remaining-balance message quotes.
		Harness.sql("INSERT INTO organization_rule (organization_id, trans_type_id, master_rule_id, minimum, maximum)"
				+ " VALUES (?, 1, 1, 100000, NULL), (?, 1, 2, NULL, 900000), (?, 1, 3, 100000, NULL)", org, org, org);
		h.signIn("cb" + k, "password");
		h.open("membermanagement/cashoutCoBrand");
		form("990000");
		// With the 1.5 percent fee, 990,000 costs 1,004,850, which is more than the organization
		// balance of 1,000,000.
		expect("The balance is not enough for this cash-out.");
		h.type("txtAmount", "50000");
		expect("The amount is below the minimum of 100,000.00.");
		h.type("txtAmount", "950000");
		// 950,000 is over the maximum; it would also leave too little balance, so the maximum is
		// checked before the remaining balance.
		expect("The amount is above the maximum of 900,000.00.");
		h.type("txtAmount", "890000");
		// 890,000 passes the maximum even though it totals 903,350 with its 13,350 fee, so the
		// maximum applies to the bare amount. The remainder, 1,000,000 − 903,350 = 96,650, is
		// under 100,000.
		expect("The remaining balance would fall below the minimum of 100,000.00.");
		h.type("txtAmount", "880000");
		// 880,000 plus a 13,200 fee is 893,200, which leaves 106,800, so the confirmation opens
		// and shows the total and the fee.
		h.click("Cashout");
		h.see("893,200.00");
		assertTrue(h.text().contains("13,200.00"));
	}

	@Test
	void confirmedCoBrandCashoutDebitsTheOrganizationAndRecordsIt() throws Exception {
		Harness.sql("INSERT INTO fee_rule (fee_rule_code, organization_id, trans_type_code, currency, status, value_type, rate)"
				+ " VALUES ('F', ?, 'CSHWD', 'IDR', 'ACT', 'FIXED_RATE', 2500)", org);
		h.signIn("cb" + k, "password");
		h.open("membermanagement/cashoutCoBrand");
		form("200000");
		h.click("Cashout");
		h.see("202,500.00");
		assertTrue(h.text().contains("Budi Tujuh") && h.text().contains("2,500.00"));
		// Cancel must close the confirmation without debiting anything; the second Cashout reopens
		// it.
		h.click("Cancel");
		h.gone("202,500.00");
		h.click("Cashout");
		h.see("202,500.00");
		h.click("Confirm");
		h.see("The cash-out has been done.");
		h.click("OK");
		h.gone("The cash-out has been done.");
		// A finished cash-out clears the amount field.
		assertEquals("", h.byId("txtAmount").getAttribute("value"));
		// 1,000,000 minus the 202,500 total, fee included, leaves 797,500.
		assertEquals(0, new BigDecimal("797500").compareTo((BigDecimal) one(
				"SELECT balance_summary FROM organization_balance WHERE organization_id = ?")));
		Object[] trx = Harness.rows("SELECT transaction_type_code, src_account_number, dst_account_number, accounted_amount, description"
				+ " FROM transaction_header WHERE organization_id = ?", org).get(0);
		// The source is the co-brand account, while destination and description come from the
		// form. accounted_amount carries the fee.
		assertEquals("CSHWD 88" + k + " 1234567890 202500.00 Payout " + k, trx[0] + " " + trx[1] + " " + trx[2] + " " + trx[3] + " " + trx[4]);
		assertEquals(1L, one("SELECT count(*) FROM activity WHERE organization_id = ? AND type = 'Cashout CoBrand'"));
	}

	/** A unit of the organization holding a request of 150000 at the step; gives the request id. */
	private long request(String unitName, String step) throws Exception {
		// The unit account 55 plus k becomes the source account of the finance approval
		// transaction. The unit email is where approval and rejection mails are looked up.
		long unit = id("INSERT INTO unit (name, account_number, email) VALUES (?, ?, ?) RETURNING unit_id", unitName, "55" + k,
				unitName + "@unit.local");
		// The unit balance starts at 0; only a rejection gives the 150,000 back to it.
		long orgUnit = id("INSERT INTO organization_unit (organization_id, unit_id, balance_summary) VALUES (?, ?, 0)"
				+ " RETURNING organization_unit_id", org, unit);
		// step_by gets the kp login only for rows that start at a finance step, as if the first
		// reviewer had already approved them.
		return id("INSERT INTO cashout_unit_request (organization_unit_id, amount, amount_security, dst_bank_id,"
				+ " destination_bank_account, destination_cust_name, reason, step, step_by, status, created_date)"
				+ " VALUES (?, 150000, ?, 2, '4455', 'Siti', 'Monthly', ?, ?, 'OPEN', now()) RETURNING cashout_unit_request_id",
				orgUnit, Harness.encrypt("150000"), step, step.endsWith("FINANCE") ? "kp" + k : null);
	}

	private String state(long request) throws Exception {
		// Gives step, status and unit balance joined by spaces, for example REQ_TO_RVW_BY_FINANCE
		// OPEN 0.00.
		Object[] r = Harness.rows("SELECT c.step, c.status, u.balance_summary FROM cashout_unit_request c"
				+ " JOIN organization_unit u USING (organization_unit_id) WHERE cashout_unit_request_id = ?", request).get(0);
		return r[0] + " " + r[1] + " " + r[2];
	}

	private void decide(String login, String button) {
		h.signIn(login + k, "password");
		h.open("membermanagement/cashoutUnitApproval");
		confirm(button);
	}

	/** Clicks the row's button and answers OK to its question. */
	private void confirm(String button) {
		h.click(button);
		h.see("Are you sure");
		h.click("OK");
		h.gone("Are you sure");
	}

	@Test
	void approvalGoesThroughSupervisorThenFinance() throws Exception {
		// Two requests sit at the first step; only Toko is approved, and Warung stays there to
		// show the filtering.
		long request = request("Toko" + k, "REQ_TO_RVW_BY_KEPALA_PENGAWAS");
		request("Warung" + k, "REQ_TO_RVW_BY_KEPALA_PENGAWAS");
		h.signIn("kp" + k, "password");
		h.open("membermanagement/cashoutUnitApproval");
		h.see("Warung" + k);
		assertEquals("", h.clipped());
		// The lower-case term still finds Toko plus k, so the name filter ignores case.
		h.type("txtMerchantName", "toko");
		h.click("Search");
		h.gone("Warung" + k);
		assertTrue(h.text().contains("Toko" + k) && h.text().contains("150000") && h.text().contains("Bank Rakyat Indonesia"));
		confirm("Approve");
		h.gone("Toko" + k);
		// The first-step approval leaves the unit balance at 0.00 and sends no mail.
		assertEquals("REQ_TO_RVW_BY_FINANCE OPEN 0.00", state(request));
		assertEquals(List.of(), h.mails("Toko" + k + "@unit.local"));
		h.signIn("fin" + k, "password");
		h.open("membermanagement/cashoutUnitApproval");
		// Warung is still at the first step, so finance does not list it.
		assertFalse(h.text().contains("Warung" + k));
		confirm("Approve");
		assertEquals("DONE APPROVED 0.00", state(request));
		// The finance approval takes 150,000 from both the organization balance and its bank:
		// 1,000,000 − 150,000 = 850,000 each.
		assertEquals(0, new BigDecimal("850000").compareTo((BigDecimal) one("SELECT balance_summary FROM organization_balance WHERE organization_id = ?")));
		assertEquals(0, new BigDecimal("850000").compareTo((BigDecimal) one("SELECT balance FROM organization_bank WHERE organization_id = ?")));
		assertEquals("55" + k + " 4455", Harness.one("SELECT src_account_number || ' ' || dst_account_number FROM transaction_header"
				+ " WHERE organization_id = ? AND transaction_type_code = 'CSHWD'", org));
		assertTrue(h.mails("Toko" + k + "@unit.local").get(0).startsWith("Cash-out approved\nDear Toko" + k + ", the cash-out of IDR 150000.00"));
		// string_agg with an empty separator joins the request_from of every APPROVE activity. The
		// result equals the kp login only if no other approval row carries a non-empty value.
		assertEquals("kp" + k, one("SELECT string_agg(request_from, '') FROM activity WHERE organization_id = ? AND value = 'APPROVE'"));
	}

	@Test
	void financeCannotApproveBeyondTheOrganizationOrBankBalance() throws Exception {
		long request = request("Kios" + k, "REQ_TO_RVW_BY_FINANCE");
		// 149,999 is one short of the 150,000 request. The next step sets exactly 150,000, which
		// passes, so equality is allowed.
		Harness.sql("UPDATE organization_balance SET balance_summary = 149999 WHERE organization_id = ?", org);
		decide("fin", "Approve");
		h.see("Insufficient CO Balance!");
		Harness.sql("UPDATE organization_balance SET balance_summary = 150000 WHERE organization_id = ?", org);
		// With the organization balance now enough, the bank balance is checked on its own.
		Harness.sql("UPDATE organization_bank SET balance = 149999 WHERE organization_id = ?", org);
		decide("fin", "Approve");
		h.see("Insufficient Bank Balance!");
		// Both refusals leave the request open at the finance step.
		assertEquals("REQ_TO_RVW_BY_FINANCE OPEN 0.00", state(request));
		// the second approval on the same page sees what the first one took
		request("Kedai" + k, "REQ_TO_RVW_BY_FINANCE");
		Harness.sql("UPDATE organization_bank SET balance = 1000000 WHERE organization_id = ?", org);
		// Kios and Kedai each ask 150,000 against 200,000. The first approval leaves 50,000, which
		// the second one refuses.
		Harness.sql("UPDATE organization_balance SET balance_summary = 200000 WHERE organization_id = ?", org);
		decide("fin", "Approve");
		confirm("Approve");
		h.see("Insufficient CO Balance!");
		assertEquals(0, new BigDecimal("50000").compareTo((BigDecimal) one("SELECT balance_summary FROM organization_balance WHERE organization_id = ?")));
	}

	@Test
	void rejectAtEitherStageGivesTheAmountBackToTheUnit() throws Exception {
		long first = request("Depot" + k, "REQ_TO_RVW_BY_KEPALA_PENGAWAS");
		long second = request("Pasar" + k, "REQ_TO_RVW_BY_FINANCE");
		// kp rejects Depot at the first step, then fin rejects Pasar at the finance step; each
		// returns 150,000 to its unit.
		decide("kp", "Reject");
		assertEquals("REJECTED_BY_KEPALA_PENGAWAS REJECTED 150000.00", state(first));
		decide("fin", "Reject");
		assertEquals("REJECTED_BY_FINANCE REJECTED 150000.00", state(second));
		assertTrue(h.mails("Depot" + k + "@unit.local").get(0).startsWith("Cash-out rejected\nDear Depot" + k));
		// The request's reason, Monthly, is quoted in the rejection mail.
		assertTrue(h.mails("Pasar" + k + "@unit.local").get(0).contains("Reason: Monthly."));
		// Of the REJECTED activities with a non-empty request_from, the one read back must be the
		// kp login.
		assertEquals("kp" + k, one("SELECT request_from FROM activity WHERE organization_id = ? AND value = 'REJECTED' AND request_from <> ''"));
	}

	@Test
	void aRequestMovedByAnotherReviewerIsLeftAlone() throws Exception {
		long request = request("Lapak" + k, "REQ_TO_RVW_BY_KEPALA_PENGAWAS");
		for (String button : new String[] { "Approve", "Reject" }) {
			h.signIn("kp" + k, "password");
			h.open("membermanagement/cashoutUnitApproval");
			// The page is opened first so the row gets listed, and only then is the step changed
			// underneath it. The click must therefore act on the stored step, not the listed one.
			Harness.sql("UPDATE cashout_unit_request SET step = 'REQ_TO_RVW_BY_FINANCE' WHERE cashout_unit_request_id = ?", request);
			confirm(button);
			h.see("This account has been reviewed");
			// Restoring the first step lets the second pass of the loop list the row again.
			Harness.sql("UPDATE cashout_unit_request SET step = 'REQ_TO_RVW_BY_KEPALA_PENGAWAS' WHERE cashout_unit_request_id = ?", request);
		}
		assertEquals("REQ_TO_RVW_BY_KEPALA_PENGAWAS OPEN 0.00", state(request));
		// Neither refused action may leave a step change, an activity or a mail behind.
		assertEquals(0L, one("SELECT count(*) FROM activity WHERE organization_id = ?"));
		assertEquals(List.of(), h.mails("Lapak" + k + "@unit.local"));
	}
}
