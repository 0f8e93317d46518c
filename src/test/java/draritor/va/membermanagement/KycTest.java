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
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.WebDriverWait;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import draritor.va.Harness;
import draritor.va.SmsGateway;

/** Identification (KYC) approval, its reason popup, the KYC report and the KYC summary. */
class KycTest {

	private static final String[] STEPS = { "REQ_TO_RVW", "REQ_TO_APP", "REQ_TO_RJT", "REQ_TO_RPT_BY_HELPDESK",
			"REQ_TO_RPT_BY_KEPALA_PENGAWAS", "REQ_TO_BLK_BY_KEPATUHAN", "REQ_TO_BLK_BY_KEPALA_PENGAWAS", "DONE" };

	private final Harness h = Harness.get();

	KycTest() throws Exception {
	}

	@Test
	void eachRoleListsItsStepsWithPicturesBySearchAndPages() throws Exception {
		long org = org("L1");
		for (int i = 0; i < STEPS.length; i++) {
			request(org, "Lia Step" + i, "08130000" + i, STEPS[i], "OPEN");
		}
		Harness.sql("UPDATE member_detail SET job_id = NULL WHERE id_number = '3273081300006'");
		Map<String, String> steps = Map.of("helpdesk", "06", "kepalapengawas", "1235", "kepatuhan", "4");
		for (Map.Entry<String, String> role : steps.entrySet()) {
			open(role.getKey() + "_L1", "identificationApproval");
			for (int i = 0; i < STEPS.length; i++) {
				assertEquals(role.getValue().contains("" + i), h.text().contains("Lia Step" + i), role.getKey() + " " + STEPS[i]);
			}
		}
		open("coadm_L1", "identificationApproval");
		h.select("lblType", "REQ_TO_RJT");
		h.click("Search");
		see("Lia Step2", "Lia Step0");

		open("helpdesk_L1", "identificationApproval");
		assertEquals("-", h.driver.findElement(By.xpath("//tr[contains(@class,'z-row')][contains(., 'Lia Step6')]/td[9]")).getText());
		int[] widths = { 40, 42, 41 };
		String[] buttons = { "View ID", "View Signature", "View Photo" };
		for (int i = 0; i < 3; i++) {
			act("Lia Step0", buttons[i]);
			new WebDriverWait(h.driver, Duration.ofSeconds(10)).until(d -> (Long) h.driver.executeScript(
					"var i = zk.$('$image'); return i && i.$n() ? i.$n().naturalWidth : 0;") > 0);
			assertEquals((long) widths[i], h.driver.executeScript("return zk.$('$image').$n().naturalWidth;"), buttons[i]);
			press("Close");
			new WebDriverWait(h.driver, Duration.ofSeconds(10)).until(d -> h.driver.executeScript("return !zk.$('$imgWin');"));
		}
		h.type("txtCustomerName", "step6");
		h.type("txtCustomerPhone", "081300006");
		h.click("Search");
		see("Lia Step6", "Lia Step0");

		for (int i = 10; i < 20; i++) {
			request(org, "Lia Page" + i, "0813100" + i, "REQ_TO_RVW", "OPEN");
		}
		h.open("membermanagement/identificationApproval");
		see("[ 1 - 10 / 12 ]", "Lia Step0");
		nextPage();
		see("[ 11 - 12 / 12 ]", "Lia Page10");
	}

	/** A new organization with organization 1's mail and SMS texts and a copy of its users, named loginId_code. */
	static long org(String code) throws Exception {
		long id = (Long) Harness.rows("INSERT INTO organization (organization_code, name, email) VALUES (?, ?, ?) RETURNING organization_id",
				code, "Org " + code, "kyc@" + code + ".local").get(0)[0];
		Harness.sql("INSERT INTO email_template (type, organization_id, subject, contents)"
				+ " SELECT type, ?, subject, contents FROM email_template WHERE organization_id = 1", id);
		Harness.sql("INSERT INTO sms_content (type, organization_id, content) SELECT type, ?, content FROM sms_content WHERE organization_id = 1", id);
		Harness.sql("INSERT INTO users (login_id, password, name, type, function_group_id, organization_id)"
				+ " SELECT login_id || '_' || ?, password, name, type, function_group_id, ? FROM users WHERE organization_id = 1", code, id);
		return id;
	}

	/**
	 * A member of the organization (login id VA-name, mail first.last@mail.local, ID number 3273mobile, job Teacher)
	 * with a KYC request at step whose seven pictures are squares of 40 to 46 pixels; gives the request id.
	 */
	static long request(long org, String name, String mobile, String step, String status) throws Exception {
		String profile = "{\"name\":\"" + name + "\",\"memberDetail\":{\"dateOfBirth\":642902400000,\"isPep\":true,"
				+ "\"estimatedMonthlyIncome\":{\"estimatedMonthlyIncome\":\"EMI-5TO10\"}}}";
		Object[] params = { "3273" + mobile, "VA-" + name.replace(" ", ""), name, name.replace(" ", ".").toLowerCase() + "@mail.local",
				mobile, "77" + mobile, org, profile, step, status, png(40), png(41), png(42), png(43), png(44), png(45), png(46) };
		return (Long) Harness.rows("WITH j AS (INSERT INTO job (name) VALUES ('Teacher') RETURNING job_id),"
				+ " d AS (INSERT INTO member_detail (gender, date_of_birth, place_of_birth, id_type, id_number, address, permanent_address,"
				+ " kyc_city, nationality, job_id, source_of_funds) SELECT 'F', '1990-05-17', 'Bandung', 'KTP', ?, 'Jl. Merdeka 1',"
				+ " 'Jl. Asia 2', 'Bandung', 'ID', job_id, 'Salary' FROM j RETURNING member_detail_id),"
				+ " m AS (INSERT INTO member (login_id, name, email, mobile_number, account_number, status, verified_flag, member_detail_id)"
				+ " SELECT ?, ?, ?, ?, ?, 'ACT', 0, member_detail_id FROM d RETURNING member_id),"
				+ " om AS (INSERT INTO organization_member (organization_id, member_id, locked) SELECT ?, member_id, FALSE FROM m"
				+ " RETURNING organization_member_id) INSERT INTO kyc_request (organization_member_id, profile, step, status, file_id_card,"
				+ " file_selfie_id_card, file_signature_id_card, file_selfie_up, file_selfie_down, file_selfie_right, file_selfie_left,"
				+ " created_date) SELECT organization_member_id, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, now() FROM om RETURNING kyc_request_id",
				params).get(0)[0];
	}

	static byte[] png(int size) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** Waits until the request has these step, status, reason and last updater (as many as given), then compares. */
	static void kyc(long id, Object... expected) throws Exception {
		List<Object> actual = null;
		for (int i = 0; i < 50; i++, Thread.sleep(200)) {
			actual = Arrays.asList(Harness.rows("SELECT step, status, reason, last_update_by FROM kyc_request WHERE kyc_request_id = ?", id)
					.get(0)).subList(0, expected.length);
			if (actual.equals(Arrays.asList(expected))) {
				break;
			}
		}
		assertEquals(Arrays.asList(expected), actual);
	}

	void open(String user, String page) {
		h.signIn(user, "password");
		h.open("membermanagement/" + page);
	}

	/** Clicks the button with this label in the grid row that shows text. */
	void act(String text, String label) {
		h.driver.findElement(By.xpath("//tr[contains(@class,'z-row')][contains(., '" + text + "')]//button[normalize-space()='" + label + "']")).click();
		h.waitZk();
	}

	/** Waits for a shown button with this label (popups show a moment after the answer) and clicks it. */
	void press(String label) {
		new WebDriverWait(h.driver, Duration.ofSeconds(10)).until(d -> d.findElements(By.xpath("//button[normalize-space()='" + label + "']"))
				.stream().anyMatch(WebElement::isDisplayed));
		h.click(label);
	}

	/** Answers the message box with OK and gives the page text it showed. */
	String ok() {
		new WebDriverWait(h.driver, Duration.ofSeconds(10)).until(d -> d.findElements(By.xpath("//button[normalize-space()='OK']"))
				.stream().anyMatch(WebElement::isDisplayed));
		String text = h.text();
		h.click("OK");
		return text;
	}

	/** Waits until the page shows the one text and not the other (the page answers a moment after a click). */
	void see(String shown, String hidden) {
		new WebDriverWait(h.driver, Duration.ofSeconds(10)).until(d -> h.text().contains(shown) && !h.text().contains(hidden));
	}

	void nextPage() {
		h.driver.findElement(By.cssSelector(".z-paging-next")).click();
		h.waitZk();
	}
}
