/*
 * Drives the helpdesk complaint screens in the browser through the shared Harness, seeding members
 * and complaints straight into the database and then checking both the screen and the stored rows.
 * member and complaint build fixtures, while search and decide reach a screen the same way for
 * several tests. Fixture keys carry System.nanoTime so repeated inserts in one run do not collide.
 * Every test signs in first, because the Harness keeps one browser for all tests.
 */
package draritor.va.helpdesk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;

import draritor.va.Harness;

class HelpdeskTest {

	private final Harness h = Harness.get();

	/**
	 * Declared only so the checked exception from Harness.get in the field initializer can
	 * propagate, since Java requires every constructor to declare it.
	 */
	HelpdeskTest() throws Exception {
	}

	/** A member of organization 1, with its organization member id. */
	static long member(String loginId) throws Exception {
		// The member row needs a member_detail row first, and RETURNING hands back each new key to
		// chain the next insert.
		Object detail = Harness.one("INSERT INTO member_detail (date_of_birth) VALUES ('1990-03-05') RETURNING member_detail_id");
		Object member = Harness.one("INSERT INTO member (login_id, name, email, status, verified_flag, member_detail_id) "
				+ "VALUES (?, ?, ?, 'ACT', 0, ?) RETURNING member_id", loginId, "Member " + loginId, loginId + "@example.com", detail);
		// Complaints reference this organization_member id, not the member id.
		return (Long) Harness.one("INSERT INTO organization_member (organization_id, member_id, locked, retry_counter, approve_unlock) "
				+ "VALUES (1, ?, false, 0, false) RETURNING organization_member_id", member);
	}

	/**
	 * created is cast to timestamp in SQL, so it must be text PostgreSQL parses, such as
	 * 2001-01-05 11:00; complaint_type_id is always 1.
	 */
	static void complaint(long orgMember, String tix, String status, String created) throws Exception {
		Harness.sql("INSERT INTO complaint (complaint_tix, complaint_type_id, organization_member_id, status, name, mail, created_date) "
				+ "VALUES (?, 1, ?, ?, 'Ani', 'ani@example.com', ?::timestamp)", tix, orgMember, status, created);
	}

	/**
	 * Dates are typed as yyyy-MM-dd text, and each type blurs the box so ZK receives the value
	 * before Search is clicked.
	 */
	private void search(String from, String to) {
		h.open("helpdesk/helpdeskSearch");
		h.type("dbCreateDateFrom", from);
		h.type("dbCreateDateTo", to);
		h.click("Search");
	}

	/**
	 * Counts only the rows on the grid's current page.
	 */
	private int rows() {
		return h.byId("gridSearchResult").findElements(By.cssSelector(".z-row")).size();
	}

	@Test
	void searchPagesTheRangeAndTheApproverSeesOnlyCreated() throws Exception {
		long om = member("hs" + System.nanoTime());
		for (int i = 1; i <= 11; i++) {
			// The day is i % 9 + 1, so i = 1..8 give days 2..9, i = 9 gives day 1, and i = 10 and
			// 11 give days 2 and 3, all inside the searched January range.
			complaint(om, "PAGE" + i, "CREATED", "2001-01-0" + (i % 9 + 1) + " 14:00");
		}
		// coadm sees this CLOSED row, giving 10 + 2 = 12 rows, while helpdesk sees only the 11
		// CREATED ones.
		complaint(om, "PAGE-CLOSED", "CLOSED", "2001-01-05 11:00");
		h.signIn("coadm", "password");
		search("2001-01-01", "2001-01-31");
		assertEquals(10, rows());
		// The grid shows dates day first with seconds, hence the -2001 14:00:00 fragment.
		assertTrue(h.text().contains("-2001 14:00:00"), h.text());
		assertEquals(0, h.driver.findElements(By.xpath("//tr[contains(., 'CLOSED')]//button")).size());
		h.nextPage();
		assertEquals(2, rows());
		// The CLOSED row has no button, so two View buttons on page two mean neither of its rows
		// is the CLOSED one.
		assertEquals(2, h.byId("gridSearchResult").findElements(By.xpath(".//button[normalize-space()='View']")).size());

		h.signIn("helpdesk", "password");
		search("2001-01-01", "2001-01-31");
		assertFalse(h.text().contains("CLOSED"));
		assertTrue(h.text().contains("[ 1 - 10 / 11 ]"), h.text());
	}

	@Test
	void registerCreatesTheTicketAndMailsIt() throws Exception {
		String login = "reg" + System.nanoTime();
		member(login);
		h.signIn("coadm", "password");
		h.open("helpdesk/helpdeskSearch");
		h.click("Register");
		// Choosing Topup must reveal the transaction id box.
		h.select("lblType", "Topup");
		assertTrue(h.byId("txtTrxId").isDisplayed());
		h.type("txtLoginId", login);
		// Leaving the login box looks the member up and shows its name.
		assertTrue(h.text().contains("Member " + login));
		h.type("txtName", "Ani");
		h.type("txtMail", login + "@mail.test");
		h.type("txtAmount", "50000");
		h.click("Save");
		assertTrue(h.text().contains("Your data has been saved"));
		h.click("OK");
		assertTrue(h.text().contains("Register"));

		List<Object[]> rows = Harness.rows("SELECT complaint_tix, c.status, amount FROM complaint c JOIN organization_member om "
				+ "ON om.organization_member_id = c.organization_member_id JOIN member m ON m.member_id = om.member_id WHERE m.login_id = ?", login);
		assertEquals(1, rows.size());
		String tix = (String) rows.get(0)[0];
		// The ticket starts with the type label and the login followed by an underscore.
		assertTrue(tix.startsWith("Topup" + login + "_"), tix);
		assertEquals("CREATED", rows.get(0)[1]);
		// The amount is read back as the text 50000.
		assertEquals("50000", rows.get(0)[2]);
		assertTrue(h.mails(login + "@mail.test").get(0).contains(tix));
	}

	@Test
	void registerRefusesAnEmptyLoginAnEmptyNameNoTypeAndAnUnknownLogin() throws Exception {
		String login = "chk" + System.nanoTime();
		member(login);
		h.signIn("coadm", "password");
		h.open("helpdesk/helpdeskAdd");
		h.type("txtLoginId", login);
		h.click("Save");
		// The checks fire in a fixed order: a missing name is refused before a missing type, then
		// an unknown login, then an empty one.
		assertMessage("Txt Name");
		h.type("txtName", "Ani");
		h.click("Save");
		assertMessage("Type");
		h.select("lblType", "Other");
		h.type("txtLoginId", "nobody" + login);
		// An unknown login is flagged as soon as the box is left, before any save.
		assertTrue(h.text().contains("USER NOT FOUND"));
		h.click("Save");
		assertMessage("Login Id not Found");
		h.type("txtLoginId", "");
		h.click("Save");
		assertMessage("Login Id");
		// None of the refused saves may have stored a complaint.
		assertEquals(0, Harness.rows("SELECT 1 FROM complaint WHERE name = 'Ani' AND complaint_tix LIKE ?", "%" + login + "%").size());
	}

	private void assertMessage(String message) {
		// The message box text must equal the message exactly, and OK dismisses it so the next
		// click reaches the page.
		assertTrue(h.driver.findElement(By.cssSelector(".z-messagebox")).getText().trim().equals(message), h.text());
		h.click("OK");
	}

	/** Opens the complaint from the search, then Approve or Reject with an action text. */
	private String decide(String button) throws Exception {
		// The ticket doubles as the member's login, so the row showing Member plus the ticket is
		// this complaint's.
		String tix = "DEC" + System.nanoTime();
		complaint(member(tix), tix, "CREATED", "2002-02-02 10:00");
		h.signIn("helpdesk", "password");
		search("2002-02-02", "2002-02-02");
		h.clickIn("Member " + tix, "View");
		assertTrue(h.text().contains(tix));
		h.click(button);
		h.click("Save");
		// Saving with an empty action text is refused first.
		assertMessage("Please Fill the box");
		h.type("txtAction", "checked by phone");
		h.click("Save");
		h.click("OK");
		assertTrue(h.text().contains("Register"));
		return tix;
	}

	@Test
	void approveSavesTheActionAndRecordsTheActivity() throws Exception {
		String tix = decide("Approve");
		assertEquals("APPROVE", Harness.one("SELECT status FROM complaint WHERE complaint_tix = ?", tix));
		assertEquals("checked by phone", Harness.one("SELECT action FROM complaint WHERE complaint_tix = ?", tix));
		// The activity row points back to the complaint through its ticket in to_user_id.
		assertEquals("Approved", Harness.one("SELECT value FROM activity WHERE to_user_id = ? AND type = 'Complaint Approval'", tix));
	}

	@Test
	void rejectSavesAndMailsTheMember() throws Exception {
		String tix = decide("Reject");
		assertEquals("REJECT", Harness.one("SELECT status FROM complaint WHERE complaint_tix = ?", tix));
		assertEquals("Rejected", Harness.one("SELECT value FROM activity WHERE to_user_id = ?", tix));
		// Rejection mails the address that the complaint fixture stores.
		assertTrue(h.mails("ani@example.com").get(0).contains(tix));
	}
}
