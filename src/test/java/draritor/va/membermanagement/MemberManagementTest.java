/*
 * Seeds members of organization 1 or 42 with SQL, each with a KYC detail and a 60 by 30 ID card
 * picture, plus ledger lines for them. It then drives the member management search, view, book
 * ledger, exports, receipt reprint, lock, unlock and picture popup through Harness. Assertions
 * read the page text, count elements by exact text and parse downloaded PDF, CSV and Excel files.
 * They also query organization_member and activity, and read the captured mails. The suffix u
 * keeps VA logins and names unique per test instance, so tests can share one database.
 */
package draritor.va.membermanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.extractor.ExcelExtractor;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;

import draritor.va.Harness;

class MemberManagementTest {

	private final Harness h;
	private final String u = Long.toString(System.nanoTime(), 36);

	MemberManagementTest() throws Exception {
		h = Harness.get();
	}

	/** A member of the organization, with a KYC detail and an ID card picture; gives its member id. */
	private long member(String va, String name, long organization, boolean locked) throws Exception {
		// A blank 60 by 30 PNG is stored as the ID card; the member gets no selfie, which leaves
		// View Selfie disabled later.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(60, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		Object detail = Harness.one("INSERT INTO member_detail (gender, place_of_birth, id_type, id_number, address,"
				+ " permanent_address, is_pep, file_id_card, country) VALUES ('F', 'Bandung', 'KTP', '3201', 'Jl. Merdeka 1',"
				+ " 'Jl. Asal 2', TRUE, ?, 'ID') RETURNING member_detail_id", png.toByteArray());
		// effective_date_from is now(), which is why a date-to filter in 2020 finds none of these
		// members.
		long id = (Long) Harness.one("INSERT INTO member (login_id, name, email, mobile_number, status, verified_flag,"
				+ " effective_date_from, member_detail_id) VALUES (?, ?, ?, '0812', 'UPG', 2, now(), ?) RETURNING member_id",
				va, name, va + "@member.local", detail);
		// approve_by 'helpdesk' is what the direct unlock later records as request_from. The 1500
		// balance shows as 1,500.00.
		Harness.sql("INSERT INTO organization_member (organization_id, member_id, locked, retry_counter, approve_unlock,"
				+ " approve_by, balance_summary) VALUES (?, ?, ?, 0, FALSE, 'helpdesk', 1500)", organization, id, locked);
		return id;
	}

	private void ledgerLine(long member, String number, String biller, String status, String json) throws Exception {
		// Each line is a CSHWD debit of 25,000 leaving 75,000. The receipt test varies biller
		// type, status and the data_switching JSON.
		Object header = Harness.one("INSERT INTO transaction_header (transaction_number, transaction_type_code, status,"
				+ " description, transaction_time_stamp) VALUES (?, 'CSHWD', ?, ?, now()) RETURNING transaction_header_id",
				number, status, "Pay " + number);
		Harness.sql("INSERT INTO transaction_line (transaction_header_id, member_id, debit_credit, amount,"
				+ " balance_after_trx, biller_type, settlement_date, data_switching) VALUES (?, ?, 'D', 25000, 75000, ?,"
				+ " now(), ?)", header, member, biller, json);
	}

	/** Signs in, searches the VA and opens its view. */
	private void openView(String user, String va) {
		search(user, va);
		h.click("View");
	}

	/** Signs in and searches the member search for the VA. */
	private void search(String user, String va) {
		h.signIn(user, "password");
		h.open("membermanagement/memberManagement");
		h.type("txtMemberVa", va);
		h.click("Search");
	}

	private int count(String text) {
		// Counts elements whose whole text equals the value, so S plus u plus 1 does not also
		// match S plus u plus 10 through 12.
		return h.driver.findElements(By.xpath("//*[text()='" + text + "']")).size();
	}

	private boolean shown(String label) {
		// Counts only displayed buttons, so hidden ones do not make it true.
		return h.driver.findElements(By.xpath("//button[normalize-space()='" + label + "']")).stream()
				.anyMatch(WebElement::isDisplayed);
	}

	@Test
	void searchNeedsAnOrganizationForSysAdmAndPages() throws Exception {
		// Twelve members, two more than a page of 10; only the first one is locked.
		for (int i = 1; i <= 12; i++) {
			member("S" + u + i, "Paged " + u, 1, i == 1);
		}
		h.signIn("sysadmin", "password");
		h.open("membermanagement/memberManagement");
		h.type("txtMemberName", "Paged " + u);
		h.click("Search");
		// sysadmin has no organization, so a search needs one chosen first.
		assertTrue(h.text().contains("Please select an organization first."));
		h.click("OK");
		h.select("lbCo", "Organization 01");
		h.click("Search");
		assertEquals(10, count("Paged " + u + " UPGRADE"));
		// The first page holds ten rows showing Registered. The locked S plus u plus 1 appears
		// only on page two, where one row shows Locked.
		assertEquals(10, count("Registered"));
		assertEquals(0, count("S" + u + "1"));
		h.nextPage();
		assertEquals(1, count("S" + u + "1"));
		assertEquals(1, count("Locked"));
		assertEquals(2, count("Paged " + u + " UPGRADE"));
		// An unlock on page two lists the first page again, and mails the PIN though the admin has no organization.
		h.clickIn("S" + u + "1", "UnLock");
		// The dialog's confirm button is clicked by id, and waitZk lets the request finish before
		// the two message boxes are closed.
		h.byId("btnUnlock").click();
		h.waitZk();
		h.click("OK");
		h.click("OK");
		// After the unlock the list is back on page one, with ten rows.
		assertEquals(10, count("Paged " + u + " UPGRADE"));
		assertEquals(1, h.mails("S" + u + "1@member.local").size());
		// Dates are dd-MM-yyyy, and every member started at now(), so an end in 2020 leaves none.
		h.type("dbEffectiveDateTo", "01-01-2020");
		h.click("Search");
		assertEquals(0, count("Paged " + u + " UPGRADE"));
	}

	@Test
	void viewShowsProfileKycAndOrganizationRow() throws Exception {
		// The country row must exist for the view to show Indonesia, since member_detail holds
		// only the code ID.
		Harness.sql("INSERT INTO country (country_code, country_value) VALUES ('ID', 'Indonesia')");
		member("V" + u, "Siti Nur Aisyah", 1, false);
		openView("coadm", "V" + u);
		String page = h.text();
		// Each value must appear somewhere on the page, covering the stored profile, the KYC
		// detail and the ORG01 organization row with its balance.
		for (String s : new String[] { "V" + u, "********", "Siti Nur Aisyah", "Aisyah", "Female", "Bandung",
				"KTP (Identity Card)", "3201", "Jl. Merdeka 1", "Indonesia", "Yes", "ORG01", "1,500.00", "Upgraded" }) {
			assertTrue(page.contains(s), s);
		}
		// Organization 1's view has no middle-name field; organization 42's view does.
		assertFalse(page.contains("Middle name"));
		h.click("Back");
		assertTrue(h.byId("txtMemberVa").isDisplayed());
	}

	@Test
	void membersOfOrganization42OpenTheirOwnView() throws Exception {
		// ON CONFLICT DO NOTHING lets this run against a database where organization 42 already
		// exists.
		Harness.sql("INSERT INTO organization (organization_id, organization_code, name) VALUES (42, 'ORG42',"
				+ " 'Organization 42') ON CONFLICT DO NOTHING");
		Harness.sql("INSERT INTO estimated_monthly_income (estimated_monthly_income, estimated_monthly_income_name)"
				+ " VALUES ('M1', 'Up to 5 million')");
		long id = member("Q" + u, "Budi Santoso Wijaya", 42, false);
		member("W" + u, "Dewi Lestari", 42, false);
		// The highest income id is the row just inserted; it is linked through the member's detail
		// so the view shows its name.
		Harness.sql("UPDATE member_detail SET estimated_monthly_income_id = (SELECT max(estimated_monthly_income_id)"
				+ " FROM estimated_monthly_income) WHERE member_detail_id = (SELECT member_detail_id FROM member"
				+ " WHERE member_id = ?)", id);
		h.signIn("sysadmin", "password");
		h.open("membermanagement/memberManagement");
		h.select("lbCo", "Organization 42");
		h.type("txtMemberVa", "Q" + u);
		h.click("Search");
		h.click("View");
		String page = h.text();
		// The three-word name is split with Santoso as middle name. permanent_address shows as is,
		// and address shows under Present address.
		for (String s : new String[] { "Middle name\nSantoso", "Jl. Asal 2", "Present address\nJl. Merdeka 1",
				"Up to 5 million", "ORG42", "1,500.00" }) {
			assertTrue(page.contains(s), s);
		}
		h.click("Back");
		h.select("lbCo", "Organization 42");
		h.type("txtMemberVa", "W" + u);
		h.click("Search");
		h.click("View");
		// The two-word name gives Dewi as first name.
		assertTrue(h.text().contains("First name\nDewi\n"), h.text());
	}

	@Test
	void ledgerPagesAndRefusesAnEndBeforeTheStart() throws Exception {
		long id = member("L" + u, "Ledger " + u, 1, false);
		// Another member's line in the same organization must stay out of this ledger and out of
		// its export.
		ledgerLine(member("O" + u, "Other " + u, 1, false), "O" + u, null, "APP", null);
		for (int i = 1; i <= 12; i++) {
			// Zero-padded numbers T plus u plus -01 to -12.
			ledgerLine(id, "T" + u + "-" + (i < 10 ? "0" : "") + i, null, "APP", null);
		}
		openView("coadm", "L" + u);
		h.click("View");
		// The first page shows -12 but not -02. The second page holds -01 and a grid cell reading
		// 11, but not -03.
		assertEquals(1, count("T" + u + "-12"));
		assertEquals(0, count("T" + u + "-02"));
		h.nextPage();
		assertEquals(1, h.byId("gridSearchResultBookLedger").findElements(By.xpath(".//*[text()='11']")).size());
		assertEquals(1, count("T" + u + "-01"));
		assertEquals(0, count("T" + u + "-03"));
		// The end date, 1 January 2030, is one day before the start date.
		h.type("bookLedgerDateFrom", "02-01-2030");
		h.type("bookLedgerDateTo", "01-01-2030");
		h.click("Search");
		assertTrue(h.text().contains("The end date must not be before the start date"));
		// A refused range leaves the previous listing on the page.
		assertEquals(1, count("T" + u + "-01"));
		// Export after the refused range keeps to this member's rows.
		h.select("listBoxExport", "CSV");
		h.click("Export");
		String csv = new String(h.download("Ledger " + u + "-book-ledger.csv"), StandardCharsets.UTF_8);
		// CSV fields are separated by semicolons, so ;T plus u plus -01; is one whole field.
		assertTrue(csv.contains(";T" + u + "-01;") && !csv.contains("O" + u), csv);
	}

	@Test
	void ledgerExportsAsPdfCsvAndExcel() throws Exception {
		long id = member("E" + u, "Export " + u, 1, false);
		ledgerLine(id, "X" + u, null, "APP", null);
		openView("coadm", "E" + u);
		h.click("View");
		// Export stays disabled until a format is chosen.
		assertFalse(h.byId("btnExport").isEnabled());
		assertEquals("", h.clipped());
		h.select("listBoxExport", "PDF");
		h.click("Export");
		String pdf = Harness.pdf(h.download("Export " + u + "-book-ledger.pdf"));
		assertTrue(pdf.contains("Pay X" + u) && pdf.contains("Payment method") && pdf.contains("Transaction number"), pdf);
		h.select("listBoxExport", "CSV");
		h.click("Export");
		String csv = new String(h.download("Export " + u + "-book-ledger.csv"), StandardCharsets.UTF_8);
		assertTrue(csv.contains("\nPost date;Transaction type;Payment method;Transaction number;Description;Amount;D/C;Balance\n")
				&& csv.contains(";Cash Withdrawal;;X" + u + ";Pay X" + u + ";25,000.00;D;75,000.00"), csv);
		h.select("listBoxExport", "EXCEL");
		h.click("Export");
		// The XLS is read with POI's HSSF classes, whose extractor separates cells with tabs.
		try (HSSFWorkbook xls = new HSSFWorkbook(new ByteArrayInputStream(h.download("Export " + u + "-book-ledger.xls")))) {
			String text = new ExcelExtractor(xls).getText();
			assertTrue(text.contains("Post date\tTransaction type\tPayment method\tTransaction number\tDescription"), text);
		}
	}

	@Test
	void approvedBillerRowsReprintTheirReceipts() throws Exception {
		long id = member("R" + u, "Receipt " + u, 1, false);
		// Money fields shared by all three receipts; each receipt must print the 2500 biayaAdmin
		// as Rp 2.500.
		String money = "\"totalBayar\":20000,\"biayaMaterai\":0,\"biayaPpn\":0,\"biayaPpj\":500,\"biayaAngsuran\":0,"
				+ "\"biayaToken\":19500,\"biayaAdmin\":2500,\"totalTagihan\":17500";
		ledgerLine(id, "P1" + u, "PLN_PRABAYAR", "APP", "{\"ref\":\"REFPRE" + u + "\",\"noMeter\":\"14012345678\","
				+ "\"token\":\"1234-5678-9012\"," + money + "}");
		ledgerLine(id, "P2" + u, "PLN_PULSA_PASCABAYAR", "APP", "{\"ref\":\"REFPOST" + u + "\",\"blth\":\"JAN24\"," + money + "}");
		ledgerLine(id, "P3" + u, "BPJS", "APP", "{\"ref\":\"REFBPJS" + u + "\",\"noVa\":\"8888801\"," + money + "}");
		// A PEN row with empty JSON gets no reprint button, so four rows give three buttons.
		ledgerLine(id, "P4" + u, "BPJS", "PEN", "{}");
		openView("coadm", "R" + u);
		h.click("View");
		assertEquals(3, h.driver.findElements(By.xpath("//button[normalize-space()='Cetak Ulang Struk']")).size());
		// Each row holds a ledger number prefix, the receipt kind in the file name, a reference
		// prefix and a value only that receipt prints: token, blth or noVa.
		String[][] receipts = { { "P1", "plnprepaid", "REFPRE", "1234-5678-9012" }, { "P2", "plnpostpaid", "REFPOST", "JAN24" },
				{ "P3", "bpjs", "REFBPJS", "8888801" } };
		for (String[] r : receipts) {
			h.clickIn(r[0] + u, "Cetak Ulang Struk");
			// The file is named struk-, then the kind, the member name and the ref value from the
			// JSON.
			String pdf = Harness.pdf(h.download("struk-" + r[1] + "-Receipt " + u + "-" + r[2] + u + ".pdf"));
			assertTrue(pdf.contains(r[3]) && pdf.contains("Rp 2.500"), r[1]);
		}
	}

	@Test
	void lockLocksTheMemberAndRecordsIt() throws Exception {
		member("K" + u, "Lock " + u, 1, false);
		search("cofin", "K" + u);
		// cofin may view, but can neither lock nor unlock.
		assertTrue(shown("View") && !shown("Lock") && !shown("UnLock"));
		search("coadm", "K" + u);
		// UnLock is disabled for a member who is not locked.
		assertFalse(h.driver.findElement(By.xpath("//button[normalize-space()='UnLock']")).isEnabled());
		h.click("Lock");
		// The lock dialog names the member and the organization before btnLock confirms.
		assertTrue(h.text().contains("Lock " + u) && h.text().contains("Organization 01"));
		h.byId("btnLock").click();
		h.waitZk();
		h.click("OK");
		assertTrue(h.text().contains("The member has been locked."));
		h.click("OK");
		assertTrue(h.text().contains("Locked"));
		// The lock is stored on organization_member and recorded as a Lock Member activity from
		// coadm to the VA in organization 1.
		assertEquals(true, Harness.one("SELECT locked FROM organization_member om JOIN member m USING (member_id)"
				+ " WHERE m.login_id = ?", "K" + u));
		assertEquals(1, Harness.rows("SELECT 1 FROM activity WHERE to_user_id = ? AND type = 'Lock Member'"
				+ " AND from_user_id = 'coadm' AND organization_id = 1", "K" + u).size());
	}

	@Test
	void helpdeskUnlockOnlyFlagsTheRequest() throws Exception {
		member("H" + u, "Helpdesk " + u, 1, true);
		unlock("helpdesk", "H" + u);
		assertTrue(h.text().contains("The unlock request is waiting for approval."));
		h.click("OK");
		Object[] row = Harness.rows("SELECT locked, approve_unlock, retry_counter FROM organization_member"
				+ " JOIN member USING (member_id) WHERE login_id = ?", "H" + u).get(0);
		// A helpdesk unlock leaves locked true and only sets approve_unlock. No PIN mail goes out,
		// and Lock stays enabled.
		assertEquals(true, row[0]);
		assertEquals(true, row[1]);
		assertTrue(h.driver.findElement(By.xpath("//button[normalize-space()='Lock']")).isEnabled());
		assertEquals(List.of(), h.mails("H" + u + "@member.local"));
	}

	@Test
	void directUnlockResetsTheMemberAndMailsATemporaryPin() throws Exception {
		member("D" + u, "Direct " + u, 1, true);
		member("F" + u, "Failed " + u, 1, true);
		// retry_counter 3 and a pending approve_unlock must both be cleared by the unlock.
		Harness.sql("UPDATE organization_member SET retry_counter = 3, approve_unlock = TRUE WHERE member_id ="
				+ " (SELECT member_id FROM member WHERE login_id = ?)", "D" + u);
		unlock("kepalapengawas", "D" + u);
		assertTrue(h.text().contains("The member has been unlocked"));
		Object[] row = Harness.rows("SELECT locked, approve_unlock, retry_counter, approve_by FROM organization_member"
				+ " JOIN member USING (member_id) WHERE login_id = ?", "D" + u).get(0);
		assertEquals(false, row[0]);
		assertEquals(false, row[1]);
		assertEquals(0, row[2]);
		// approve_by becomes the unlocking user, while the activity takes the earlier approve_by,
		// helpdesk, as request_from.
		assertEquals("kepalapengawas", row[3]);
		assertEquals(1, Harness.rows("SELECT 1 FROM activity WHERE to_user_id = ? AND type = 'Unlock Member'"
				+ " AND request_from = 'helpdesk'", "D" + u).size());
		List<String> mails = h.mails("D" + u + "@member.local");
		assertEquals(1, mails.size());
		// The mail must carry a six-digit temporary PIN.
		assertTrue(mails.get(0).matches(".*\nDear Direct " + u + ",.*temporary PIN is \\d{6}\\..*"), mails.get(0));
		// With the PIN service down the member is still unlocked, but no mail goes out.
		String woi = "UPDATE system_parameter SET system_parameter_value = ? WHERE system_parameter_code = 'URLWOI'";
		// ServerSocket(0) takes a free port, which closes again when the try block ends, so URLWOI
		// points to a port nobody listens on.
		try (ServerSocket closed = new ServerSocket(0)) {
			Harness.sql(woi, "http://127.0.0.1:" + closed.getLocalPort());
		}
		unlock("coadm", "F" + u);
		// URLWOI is set back to h.woi right after the unlock, before the assertions.
		Harness.sql(woi, h.woi);
		assertTrue(h.text().contains("The member has been unlocked"));
		assertEquals(false, Harness.one("SELECT locked FROM organization_member JOIN member USING (member_id)"
				+ " WHERE login_id = ?", "F" + u));
		assertEquals(List.of(), h.mails("F" + u + "@member.local"));
	}

	private void unlock(String user, String va) {
		search(user, va);
		h.click("UnLock");
		h.byId("btnUnlock").click();
		h.waitZk();
		h.click("OK");
	}

	@Test
	void picturePopupTurnsScalesAndCloses() throws Exception {
		member("G" + u, "Picture " + u, 1, false);
		openView("coadm", "G" + u);
		// The member has no selfie picture, so View Selfie is disabled.
		assertFalse(h.driver.findElement(By.xpath("//button[normalize-space()='View Selfie']")).isEnabled());
		h.click("View Ktp");
		h.click("Rotate");
		h.click("+");
		// Rotate turns the picture by 90 degrees, and + raises the zoom from 1 to 1.25; - then
		// brings it back to 1.
		assertEquals("rotate(90deg) 1.25", h.driver.executeScript("var s = zk.$('$image').$n().style; return s.transform + ' ' + s.zoom"));
		h.click("-");
		assertEquals("1", h.driver.executeScript("return zk.$('$image').$n().style.zoom"));
		h.click("Close");
		// Close removes the image widget, so zk.$ finds nothing.
		assertEquals(null, h.driver.executeScript("return zk.$('$image')"));
	}
}
