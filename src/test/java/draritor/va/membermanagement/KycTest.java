/*
 * Builds organizations cloned from organization 1 (mail templates, SMS texts and users renamed
 * loginId_code) and members with KYC requests seeded at any step. It then drives the
 * identification approval and KYC summary pages as the helpdesk, kepalapengawas, kepatuhan, coadm
 * and sysadmin users. Each action is checked in the database through kyc, which polls because the
 * write may land after the message box shows. It is also checked through member, the captured
 * mails and SMS, and downloaded PDFs. The seven pictures of a request are blank PNG squares of 40
 * to 46 pixels, so a width or a byte array tells which file a page or member row holds.
 */
package draritor.va.membermanagement;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.WebDriverWait;

import draritor.va.Harness;

/** Identification (KYC) approval, its reason popup, the KYC report and the KYC summary. */
class KycTest {

	/**
	 * Index order matters: the role map below names, by index, the steps each role should list.
	 * For example, kepatuhan's 4 is REQ_TO_RPT_BY_KEPALA_PENGAWAS.
	 */
	private static final String[] STEPS = { "REQ_TO_RVW", "REQ_TO_APP", "REQ_TO_RJT", "REQ_TO_RPT_BY_HELPDESK",
			"REQ_TO_RPT_BY_KEPALA_PENGAWAS", "REQ_TO_BLK_BY_KEPATUHAN", "REQ_TO_BLK_BY_KEPALA_PENGAWAS", "DONE" };

	private final Harness h = Harness.get();

	KycTest() throws Exception {
	}

	@Test
	void eachRoleListsItsStepsWithPicturesBySearchAndPages() throws Exception {
		// org copies organization 1's users with the suffix _L1, which is why the logins below
		// read helpdesk_L1 and so on.
		long org = org("L1");
		for (int i = 0; i < STEPS.length; i++) {
			request(org, "Lia Step" + i, "08130000" + i, STEPS[i], "OPEN");
		}
		// The digits are STEPS indexes: helpdesk lists 0 and 6, kepalapengawas lists 1, 2, 3 and
		// 5, and kepatuhan lists 4. No role lists DONE, index 7.
		Map<String, String> steps = Map.of("helpdesk", "06", "kepalapengawas", "1235", "kepatuhan", "4");
		for (Map.Entry<String, String> role : steps.entrySet()) {
			open(role.getKey() + "_L1", "identificationApproval");
			for (int i = 0; i < STEPS.length; i++) {
				// Using the string of i as a digit lookup works only because there are fewer than
				// ten steps.
				assertEquals(role.getValue().contains("" + i), h.text().contains("Lia Step" + i), role.getKey() + " " + STEPS[i]);
			}
			assertEquals("", h.clipped(), role.getKey());
		}
		open("coadm_L1", "identificationApproval");
		// After filtering by REQ_TO_RJT, Step2 shows and Step0 does not; after REQ_TO_APP, Step1
		// shows and Step2 does not.
		h.select("lblType", "REQ_TO_RJT");
		h.click("Search");
		h.see("Lia Step2", "Lia Step0");
		h.select("lblType", "REQ_TO_APP");
		h.click("Search");
		h.see("Lia Step1", "Lia Step2");

		open("helpdesk_L1", "identificationApproval");
		// The widths follow the picture columns in request. The ID card is 40, the selfie with ID
		// card 41 and the signature 42, so View Photo shows the selfie with the ID card.
		int[] widths = { 40, 42, 41 };
		String[] buttons = { "View ID", "View Signature", "View Photo" };
		for (int i = 0; i < 3; i++) {
			h.clickIn("Lia Step0", buttons[i]);
			// The picture loads after the popup opens, so this waits until naturalWidth is
			// non-zero before reading it.
			new WebDriverWait(h.driver, Duration.ofSeconds(10)).until(d -> (Long) h.driver.executeScript(
					"var i = zk.$('$image'); return i && i.$n() ? i.$n().naturalWidth : 0;") > 0);
			assertEquals((long) widths[i], h.driver.executeScript("return zk.$('$image').$n().naturalWidth;"), buttons[i]);
			shown("Close");
			h.click("Close");
			// Waits for the popup widget to be gone before the next button opens another one.
			new WebDriverWait(h.driver, Duration.ofSeconds(10)).until(d -> h.driver.executeScript("return !zk.$('$imgWin');"));
		}
		// The name matches ignoring case, and together with the phone only Step6 remains.
		h.type("txtCustomerName", "step6");
		h.type("txtCustomerPhone", "081300006");
		h.click("Search");
		h.see("Lia Step6", "Lia Step0");

		for (int i = 10; i < 20; i++) {
			// Ten more REQ_TO_RVW requests bring helpdesk's list to 12, two over the page size of
			// 10.
			request(org, "Lia Page" + i, "0813100" + i, "REQ_TO_RVW", "OPEN");
		}
		h.open("membermanagement/identificationApproval");
		// Step0 is not on the first page, and the second page holds the last two rows without
		// Page10.
		h.see("[ 1 - 10 / 12 ]", "Lia Step0");
		h.nextPage();
		h.see("[ 11 - 12 / 12 ]", "Lia Page10");
		// The name filter keeps the ten Page requests together on a single page.
		h.type("txtCustomerName", "lia page");
		h.click("Search");
		h.see("[ 1 - 10 / 10 ]");

		// The system administrator (no organization) lists and pages every organization's requests;
		// a member without a job still gets a row and a report.
		Harness.sql("UPDATE member_detail SET job_id = NULL WHERE id_number = '3273081310019'");
		// The cleared ID number, 3273081310019, is 3273 plus Page19's mobile 081310019. The member
		// left without a job is therefore Lia Page19, whose PDF is downloaded next.
		open("sysadmin", "identificationApproval");
		// The total counts the requests of every organization in the database, not just L1, so the
		// expected pager follows whatever other tests have inserted.
		long all = (Long) Harness.one("SELECT count(*) FROM kyc_request");
		h.see("[ 1 - 10 / " + all + " ]");
		assertTrue(pdf("Lia Page19").contains("Lia Page19"));
		h.nextPage();
		h.see("Lia Step7", "Lia Page19");
		// min keeps the end of the second page correct when fewer than 20 requests exist in all.
		h.see("[ 11 - " + Math.min(20, all) + " / " + all + " ]");
	}

	@Test
	void approvalTakesTheHelpdeskThenKepalaPengawasAndVerifiesAndMailsTheMember() throws Exception {
		long id = request(org("A1"), "Adi Approve", "081400001", "REQ_TO_RVW", "OPEN");
		open("helpdesk_A1", "identificationApproval");
		h.clickIn("Adi Approve", "Approve");
		ok();
		// The helpdesk approval only moves the step to REQ_TO_APP and records Helpdesk as last
		// updater. The member stays at 0 and ACT until the second approval.
		kyc(id, "REQ_TO_APP", "OPEN", null, "Helpdesk");
		// The row leaves helpdesk's list while Approve all stays on the page.
		h.see("Approve all", "Adi Approve");
		assertEquals(List.of(0, "ACT"), member(id).subList(0, 2));

		open("kepalapengawas_A1", "identificationApproval");
		h.clickIn("Adi Approve", "Approve");
		ok();
		kyc(id, "DONE", "APPROVED", null, "Kepala Pengawas");
		List<Object> member = member(id);
		// The final approval sets verified_flag 2 and status UPG. It also copies pictures from the
		// request to member_detail: the 40-pixel ID card and the 46-pixel left selfie, the last of
		// the seven.
		assertEquals(List.of(2, "UPG"), member.subList(0, 2));
		assertArrayEquals(png(40), (byte[]) member.get(2));
		assertArrayEquals(png(46), (byte[]) member.get(3));
		assertEquals("Sign Up - Success\nDear Adi Approve, your identification has been verified and your account is now upgraded.",
				h.mails("adi.approve@mail.local").get(0));
	}

	@Test
	void approveAllTakesEveryRequestOfEveryPageTheRoleMayApprove() throws Exception {
		long org = org("B1");
		// Eleven requests spill onto a second page, so Approve all clicked on page two must still
		// move the ten on page one.
		long[] ids = new long[11];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = request(org, "Bea All" + (10 + i), "0814100" + (10 + i), "REQ_TO_RVW", "OPEN");
		}
		// kepalapengawas also lists REQ_TO_RJT requests, yet its Approve all must leave this one
		// alone.
		long rejected = request(org, "Bea Reject", "081410099", "REQ_TO_RJT", "OPEN");
		open("helpdesk_B1", "identificationApproval");
		h.nextPage();
		h.click("Approve all");
		ok();
		for (long id : ids) {
			kyc(id, "REQ_TO_APP", "OPEN");
		}
		open("kepalapengawas_B1", "identificationApproval");
		h.click("Approve all");
		ok();
		for (long id : ids) {
			kyc(id, "DONE", "APPROVED");
		}
		kyc(rejected, "REQ_TO_RJT", "OPEN");
		assertEquals(List.of(2, "UPG"), member(ids[10]).subList(0, 2));
		assertTrue(h.mails("bea.all20@mail.local").get(0).startsWith("Sign Up - Success"));
	}

	@Test
	void rejectTakesTheHelpdeskReasonThenKepalaPengawasMailsAndTextsTheMember() throws Exception {
		long org = org("R1");
		long id = request(org, "Rina Reject", "081500001", "REQ_TO_RVW", "OPEN");
		open("helpdesk_R1", "identificationApproval");
		h.clickIn("Rina Reject", "Reject");
		// The reason popup opens a moment after the click, so this waits for its Save button
		// before typing.
		shown("Save");
		h.type("txtReason", "Blurred ID card");
		h.click("Save");
		assertTrue(ok().contains("Your data has been saved"));
		// The helpdesk reject keeps the request OPEN at REQ_TO_RJT with the typed reason; the
		// final reject belongs to kepalapengawas.
		kyc(id, "REQ_TO_RJT", "OPEN", "Blurred ID card", "Helpdesk");
		h.see("Approve all", "Rina Reject");

		// Without its SMS text the reject is saved all the same, after the mail went out.
		long noSms = request(org, "Rudi Nosms", "081500002", "REQ_TO_RJT", "OPEN");
		// Renaming the organization's SMS texts to NONE leaves no REGISTERKYCREJECT text for the
		// reject to send.
		Harness.sql("UPDATE sms_content SET type = 'NONE' WHERE organization_id = ?", org);
		open("kepalapengawas_R1", "identificationApproval");
		h.clickIn("Rudi Nosms", "Reject");
		assertTrue(ok().contains("Your data has been saved"));
		kyc(noSms, "DONE", "REJECTED");
		assertEquals("", h.sms("081500002"));
		// The text is restored before Rina's reject, which must send its SMS.
		Harness.sql("UPDATE sms_content SET type = 'REGISTERKYCREJECT' WHERE organization_id = ?", org);
		// The kepalapengawas page is still open, so Rina's row is rejected from it without signing
		// in again.
		h.clickIn("Rina Reject", "Reject");
		assertTrue(ok().contains("Your data has been saved"));
		kyc(id, "DONE", "REJECTED", "Blurred ID card", "Kepala Pengawas");
		// A rejected member keeps verified_flag 0 and status ACT.
		assertEquals(List.of(0, "ACT"), member(id).subList(0, 2));
		assertEquals("Sign Up - Failed\nDear Rina Reject, your identification could not be verified. Reason: Blurred ID card.",
				h.mails("rina.reject@mail.local").get(0));
		// The SMS is captured as one JSON line holding the number, the REGISTERKYCREJECT text, an
		// empty sender and the organization id.
		assertEquals("{\"to\":\"081500001\",\"message\":\"Your identification could not be verified. Please submit your data again.\","
				+ "\"sender\":\"\",\"organizationId\":" + org + "}\n", h.sms("081500001"));
	}

	@Test
	void reportAndBlockGoThroughEachRoleAndLockTheMember() throws Exception {
		long id = request(org("P1"), "Pia Report", "081600001", "REQ_TO_RVW", "OPEN");
		// Each row holds a user prefix, a button, the expected step and the expected status. The
		// request passes helpdesk, kepalapengawas, kepatuhan, kepalapengawas and helpdesk in turn,
		// and becomes REPORTED at kepatuhan's Already Reported.
		String[][] turns = { { "helpdesk", "Report", "REQ_TO_RPT_BY_HELPDESK", "OPEN" },
				{ "kepalapengawas", "Report", "REQ_TO_RPT_BY_KEPALA_PENGAWAS", "OPEN" },
				{ "kepatuhan", "Already Reported", "REQ_TO_BLK_BY_KEPATUHAN", "REPORTED" },
				{ "kepalapengawas", "Block Member", "REQ_TO_BLK_BY_KEPALA_PENGAWAS", "REPORTED" },
				{ "helpdesk", "Block Member", "DONE", "REPORTED" } };
		for (String[] turn : turns) {
			open(turn[0] + "_P1", "identificationApproval");
			h.clickIn("Pia Report", turn[1]);
			ok();
			kyc(id, turn[2], turn[3]);
		}
		// The last Block Member shows a second message box, after the one the loop closed,
		// announcing the lock.
		assertTrue(ok().contains("The member has been locked."));
		assertEquals(List.of(true), Arrays.asList(Harness.rows("SELECT om.locked FROM kyc_request k JOIN organization_member om"
				+ " USING (organization_member_id) WHERE kyc_request_id = ?", id).get(0)));
	}

	@Test
	void downloadGivesTheKycPdfOfTheAdminsOrganization() throws Exception {
		request(org("D1"), "Dina Plain", "081700001", "REQ_TO_RVW", "OPEN");
		// Organization code 202311 gets the QCRB layout of the KYC PDF; D1 gets the plain layout.
		request(org("202311"), "Dewi Qcrb", "081700002", "REQ_TO_RVW", "OPEN");
		open("helpdesk_D1", "identificationApproval");
		String plain = pdf("Dina Plain");
		// The plain layout prints permanent_address, the birth date as 17-05-1990 and the job, but
		// not the income from the profile JSON. The QCRB layout prints address, gender, the income
		// and the PEP flag.
		assertTrue(plain.startsWith("KYC detail\n") && plain.contains("Dina Plain") && plain.contains("Jl. Asia 2, Bandung")
				&& plain.contains("17-05-1990") && plain.contains("Teacher") && !plain.contains("EMI-5TO10"), plain);
		open("helpdesk_202311", "identificationApproval");
		String qcrb = pdf("Dewi Qcrb");
		assertTrue(qcrb.startsWith("KYC detail (QCRB)") && qcrb.contains("Dewi Qcrb") && qcrb.contains("Jl. Merdeka 1")
				&& qcrb.contains("Female") && qcrb.contains("EMI-5TO10") && qcrb.contains("PEP Y"), qcrb);
	}

	@Test
	void summaryFiltersByStepStatusNameAndNumbersAndPages() throws Exception {
		long org = org("S1");
		for (int i = 10; i < 21; i++) {
			// Eleven DONE APPROVED requests plus three others make 14 rows, 10 of them on the
			// first page.
			request(org, "Sari Pg" + i, "0818000" + i, "DONE", "APPROVED");
		}
		request(org, "Sari Rvw", "081800001", "REQ_TO_RVW", "OPEN");
		request(org, "Sari Rjt", "081800002", "DONE", "REJECTED");
		request(org, "Sari Blk", "081800003", "REQ_TO_BLK_BY_KEPATUHAN", "REPORTED");
		open("coadm_S1", "kycSummary");
		h.see("[ 1 - 10 / 14 ]", "Sari Pg10");
		// The cells run in order: VA login, name, a yyyy-MM-dd date, two cells reading -, the step
		// label and the status. The (?s) flag lets \s+ span the line breaks between cells.
		assertTrue(h.driver.findElement(By.xpath("//tr[contains(@class,'z-row')][contains(., 'Sari Blk')]")).getText()
				.matches("(?s)VA-SariBlk\\s+Sari Blk\\s+\\d{4}-\\d\\d-\\d\\d\\s+-\\s+-\\s+Block requested by compliance\\s+REPORTED"));
		h.nextPage();
		h.see("[ 11 - 14 / 14 ]", "Sari Blk");
		// The step filter is chosen by its label, not by the raw step code.
		h.select("lblType", "Block requested by compliance");
		h.click("Search");
		h.see("Sari Blk", "Sari Pg", "Sari Rjt");
		h.select("lblType", "Done");
		h.select("lblStatus", "REJECTED");
		h.click("Search");
		h.see("Sari Rjt", "Sari Pg", "Sari Blk");
		// Setting both lists back to the placeholder clears those filters before the name filter
		// is tried.
		h.select("lblType", "-- Please Select --");
		h.select("lblStatus", "-- Please Select --");
		h.type("txtCustomerName", "sari rvw");
		h.click("Search");
		h.see("Sari Rvw", "Sari Rjt", "Sari Pg");
		h.type("txtCustomerName", "");
		h.type("txtCustomerPhone", "081800002");
		h.click("Search");
		h.see("Sari Rjt", "Sari Rvw", "Sari Blk");
		h.type("txtCustomerPhone", "");
		h.type("txtCustomerMobile", "081800003");
		h.click("Search");
		h.see("Sari Blk", "Sari Rjt", "Sari Pg");
	}

	/** A new organization with organization 1's mail and SMS texts and a copy of its users, named loginId_code. */
	static long org(String code) throws Exception {
		// The cast needs organization_id to come back as a Long.
		long id = (Long) Harness.one("INSERT INTO organization (organization_code, name, email) VALUES (?, ?, ?) RETURNING organization_id",
				code, "Org " + code, "kyc@" + code + ".local");
		Harness.sql("INSERT INTO email_template (type, organization_id, subject, contents)"
				+ " SELECT type, ?, subject, contents FROM email_template WHERE organization_id = 1", id);
		Harness.sql("INSERT INTO sms_content (type, organization_id, content) SELECT type, ?, content FROM sms_content WHERE organization_id = 1", id);
		// Copies every user of organization 1 with _ and the code appended to login_id, keeping
		// password, type and function group. helpdesk thus becomes helpdesk_L1 in organization L1.
		Harness.sql("INSERT INTO users (login_id, password, name, type, function_group_id, organization_id)"
				+ " SELECT login_id || '_' || ?, password, name, type, function_group_id, ? FROM users WHERE organization_id = 1", code, id);
		return id;
	}

	/**
	 * A member of the organization (login id VA-name, mail first.last@mail.local, ID number 3273mobile, job Teacher)
	 * with a KYC request at step whose seven pictures are squares of 40 to 46 pixels; gives the request id.
	 */
	static long request(long org, String name, String mobile, String step, String status) throws Exception {
		// The profile JSON is stored on the request as given; its EMI-5TO10 income and PEP flag
		// are what the QCRB PDF prints.
		String profile = "{\"name\":\"" + name + "\",\"memberDetail\":{\"dateOfBirth\":642902400000,\"isPep\":true,"
				+ "\"estimatedMonthlyIncome\":{\"estimatedMonthlyIncome\":\"EMI-5TO10\"}}}";
		Object[] params = { "3273" + mobile, "VA-" + name.replace(" ", ""), name, name.replace(" ", ".").toLowerCase() + "@mail.local",
				mobile, "77" + mobile, org, profile, step, status, png(40), png(41), png(42), png(43), png(44), png(45), png(46) };
		// One statement inserts job, member_detail, member, organization_member and kyc_request
		// through chained CTEs, each taking the id returned by the one before. Every call adds a
		// new Teacher job row.
		return (Long) Harness.one("WITH j AS (INSERT INTO job (name) VALUES ('Teacher') RETURNING job_id),"
				+ " d AS (INSERT INTO member_detail (gender, date_of_birth, place_of_birth, id_type, id_number, address, permanent_address,"
				+ " kyc_city, nationality, job_id, source_of_funds) SELECT 'F', '1990-05-17', 'Bandung', 'KTP', ?, 'Jl. Merdeka 1',"
				+ " 'Jl. Asia 2', 'Bandung', 'ID', job_id, 'Salary' FROM j RETURNING member_detail_id),"
				+ " m AS (INSERT INTO member (login_id, name, email, mobile_number, account_number, status, verified_flag, member_detail_id)"
				+ " SELECT ?, ?, ?, ?, ?, 'ACT', 0, member_detail_id FROM d RETURNING member_id),"
				+ " om AS (INSERT INTO organization_member (organization_id, member_id, locked) SELECT ?, member_id, FALSE FROM m"
				+ " RETURNING organization_member_id) INSERT INTO kyc_request (organization_member_id, profile, step, status, file_id_card,"
				+ " file_selfie_id_card, file_signature_id_card, file_selfie_up, file_selfie_down, file_selfie_right, file_selfie_left,"
				+ " created_date) SELECT organization_member_id, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, now() FROM om RETURNING kyc_request_id",
				params);
	}

	static byte[] png(int size) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Writes a black square PNG of the given size; the size is stored in the image header, so
		// pictures of different sizes never give equal byte arrays.
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** Waits until the request has these step, status, reason and last updater (as many as given), then compares. */
	static void kyc(long id, Object... expected) throws Exception {
		List<Object> actual = null;
		// Polls up to 50 times, 200 ms apart, for about 10 seconds. The sleep sits in the update
		// part, so a match breaks out without sleeping.
		for (int i = 0; i < 50; i++, Thread.sleep(200)) {
			// Only as many columns as there are expected values get compared, so callers can leave
			// out reason and last updater.
			actual = Arrays.asList(Harness.rows("SELECT step, status, reason, last_update_by FROM kyc_request WHERE kyc_request_id = ?", id)
					.get(0)).subList(0, expected.length);
			if (actual.equals(Arrays.asList(expected))) {
				break;
			}
		}
		// When no poll matched, the assert reports the last row that was read.
		assertEquals(Arrays.asList(expected), actual);
	}

	/** Downloads the KYC PDF of the row showing name; checks it holds the seven pictures and gives its text. */
	String pdf(String name) throws Exception {
		h.clickIn(name, "Download");
		// The download first shows a message box that has to be closed.
		ok();
		byte[] pdf = h.download("kyc-VA-" + name.replace(" ", ""));
		// ISO_8859_1 maps each byte to one char, so the binary PDF survives the conversion.
		// Splitting with limit -1 keeps trailing parts, making the part count minus one the number
		// of image objects, here 7.
		assertEquals(7, new String(pdf, StandardCharsets.ISO_8859_1).split("/Subtype/Image", -1).length - 1);
		return Harness.pdf(pdf);
	}

	/** Verified flag, status, ID card and left selfie of the member of the request. */
	static List<Object> member(long id) throws Exception {
		return Arrays.asList(Harness.rows("SELECT m.verified_flag, m.status, d.file_id_card, d.file_selfie_left FROM kyc_request k"
				+ " JOIN organization_member om USING (organization_member_id) JOIN member m USING (member_id)"
				+ " JOIN member_detail d USING (member_detail_id) WHERE kyc_request_id = ?", id).get(0));
	}

	/** Signs in and opens the page. */
	void open(String user, String page) {
		h.signIn(user, "password");
		h.open("membermanagement/" + page);
	}

	/** Waits until a button with this label shows (a popup shows a moment after the answer that opens it). */
	void shown(String label) {
		// Only a visible button ends the wait; hidden buttons with the same label do not. The wait
		// gives up after 10 seconds.
		new WebDriverWait(h.driver, Duration.ofSeconds(10)).until(d -> d.findElements(By.xpath("//button[normalize-space()='" + label + "']"))
				.stream().anyMatch(WebElement::isDisplayed));
	}

	/** Answers the message box with OK and gives the page text it showed. */
	String ok() {
		shown("OK");
		// The text is read before OK, so it still holds the message.
		String text = h.text();
		h.click("OK");
		return text;
	}
}
