/*
 * Tests the member-management screens and report helpers: activity and member-activity history
 * search with paging and per-organization visibility, their exports, transaction monitoring with
 * encrypted totals, and the Jasper report and datasource code. Screen tests seed rows with SQL,
 * sign in and read the grid through the Harness. Code that must run inside a ZK event goes in the
 * static job field, and the Probe composer calls it when a test clicks Run on test/probe, leaving
 * its return value in result. The tests expect coadm to see organization 1 rows but not those of
 * 999, and sysadmin to see both.
 */
package draritor.va.membermanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.WebDriverWait;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.util.GenericForwardComposer;

import draritor.va.Harness;
import draritor.va.admin.membermanagement.report.ActivityData;
import draritor.va.admin.membermanagement.report.JasperDatasourceService;
import draritor.va.core.bean.TransactionHeaderReportModel;
import draritor.va.core.bean.TransactionLineFee;
import draritor.va.core.entity.TransactionHeader;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class ActivityMonitoringTest {

	/**
	 * Static, so the test thread and the web app's event thread share it: a test sets job before
	 * clicking Run.
	 */
	static Callable<Object> job;
	/**
	 * Written by Probe on the event thread and read by the test afterwards.
	 */
	static Object result;

	/** Composer of the test page test/probe.zul: Run calls job within a ZK event. */
	public static class Probe extends GenericForwardComposer<Component> {
		/**
		 * ZK's forward composer binds this method by its name to the onClick event of the
		 * component with id btnRun.
		 */
		public void onClick$btnRun() throws Exception {
			result = job.call();
		}
	}

	@Test
	void searchPagesAndKeepsACoAdminToTheirOrganization() throws Exception {
		Harness h = Harness.get();
		String p = unique("s");
		insert(p, 12);
		// One extra row in organization 999 with the same prefix, which coadm must not see and
		// which brings sysadmin's total to 13.
		activity(p + "-other", 999L, 0);
		search(h, "coadm", "activityHistory", "txtFromUserId", p, "[ 1 - 10 / 12 ]");
		assertEquals(10, rows(h).size());
		// Newest first: p-1 is one minute old and p-12 twelve, so p-1 heads page one and p-12 ends
		// page two.
		assertTrue(rows(h).get(0).endsWith(p + "-1"), rows(h).get(0));
		h.nextPage();
		h.see("[ 11 - 12 / 12 ]");
		assertEquals(2, rows(h).size());
		assertTrue(rows(h).get(1).endsWith(p + "-12"), rows(h).get(1));
		assertTrue(!h.text().contains(p + "-other"));
		// The 999 row is zero minutes old, so for sysadmin it becomes the newest and heads page
		// one.
		search(h, "sysadmin", "activityHistory", "txtFromUserId", p, "[ 1 - 10 / 13 ]");
		assertTrue(rows(h).get(0).endsWith(p + "-other"), rows(h).get(0));
	}

	@Test
	void downloadsTheWholeResultAsPdfCsvAndExcel() throws Exception {
		Harness h = Harness.get();
		String p = unique("d");
		insert(p, 12);
		search(h, "coadm", "activityHistory", "txtFromUserId", p, "[ 1 - 10 / 12 ]");
		// Each pair is the export dropdown label and the extension of the downloaded file.
		for (String[] f : new String[][] { { "PDF", "pdf" }, { "CSV", "csv" }, { "EXCEL", "xls" } }) {
			h.select("listBoxExport", f[0]);
			h.click("Download");
			// download deletes the file once read, so a later export with the same name is not
			// mistaken for this one.
			String text = text(h.download("Activity_History." + f[1]), f[1]);
			assertTrue(text.contains("From User") && text.contains(p + "-12") && text.contains("value " + p + "-1"), text);
			// Splitting on the prefix gives one more piece than matches, so 12 means the whole
			// result was exported, not only the ten rows shown.
			assertEquals(12, text.split("value " + p).length - 1, text);
		}
	}

	@Test
	void memberHistorySearchPagesAndKeepsAllButSysAdminToTheirOrganization() throws Exception {
		Harness h = Harness.get();
		String p = unique("m");
		for (int i = 1; i <= 12; i++) {
			memberActivity(p + "-" + i, 1L, i);
		}
		memberActivity(p + "-other", 999L, 0);
		search(h, "coadm", "activityMemberHistory", "txAccount", p, "[ 1 - 10 / 12 ]");
		assertEquals(10, rows(h).size());
		// The row ends with the description, Signed in as plus the account.
		assertTrue(rows(h).get(0).endsWith("Signed in as " + p + "-1"), rows(h).get(0));
		h.nextPage();
		h.see("[ 11 - 12 / 12 ]");
		assertEquals(2, rows(h).size());
		assertTrue(rows(h).get(1).endsWith(p + "-12"), rows(h).get(1));
		search(h, "sysadmin", "activityMemberHistory", "txAccount", p, "[ 1 - 10 / 13 ]");
		assertTrue(rows(h).get(0).endsWith(p + "-other"), rows(h).get(0));
	}

	@Test
	void monitoringListsTheOrganizationsRecordsDecryptedAndSearchReloads() throws Exception {
		Harness h = Harness.get();
		String p = unique("t");
		Harness.sql("INSERT INTO transaction_type (trans_type_code, trans_type_name) VALUES (?, ?)", p, "Transfer " + p);
		// The mobile number 08 plus p is what the phone filter searches for later.
		Object member = Harness.one("INSERT INTO member (login_id, name, mobile_number) VALUES (?, 'Monitored', ?) RETURNING member_id", "va" + p, "08" + p);
		for (int i = 1; i <= 11; i++) {
			// Minutes run 11..21 and totals 1001.50..1011.50, so i = 11 is the newest row, at
			// 10:21 with 1011.50.
			monitoring(member, 1L, p, "2090-01-01 10:" + (10 + i) + ":00", (1000 + i) + ".50");
		}
		// An organization 999 total that coadm's list must never show.
		monitoring(member, 999L, p, "2095-01-01 10:00:00", "7777.77");
		// Counts every organization 1 row, including other tests' rows, because the screen lists
		// them all before any filter; the 2090 dates put this test's rows first in the
		// newest-first order.
		long count = (Long) Harness.one("SELECT count(*) FROM transaction_monitoring WHERE organization_id = 1");
		h.signIn("coadm", "password");
		h.open("membermanagement/transactionMonitoring");
		h.see("[ 1 - 10 / " + count + " ]");
		// Cells come one per line: date, login, type name, interval and the decrypted total.
		assertEquals("01-01-2090 10:21\nva" + p + "\nTransfer " + p + "\nDAILY\n1011.50", rows(h).get(0));
		assertTrue(!h.text().contains("7777.77"));
		h.nextPage();
		// Page two ends at 20 or at count, whichever is smaller.
		h.see("[ 11 - " + Math.min(count, 20) + " / " + count + " ]");
		// Page one holds i = 11 down to 2, so page two starts with i = 1 and its total 1001.50.
		assertTrue(rows(h).get(0).endsWith("1001.50"), rows(h).get(0));
		// Inserted after the page loaded, so only a fresh query from Search can show it; at 11:00
		// it is the newest row.
		monitoring(member, 1L, p, "2090-01-01 11:00:00", "9999.99");
		h.click("Search");
		h.see("[ 1 - 10 / " + (count + 1) + " ]");
		assertTrue(rows(h).get(0).endsWith("9999.99"), rows(h).get(0));
		// Another member's 2091 row, which the phone filter must drop.
		monitoring(Harness.one("INSERT INTO member (login_id, name) VALUES (?, 'Other') RETURNING member_id", "vo" + p), 1L, p,
				"2091-06-01 08:00:00", "4444.44");
		monitoring(member, 1L, p, "2091-06-01 09:00:00", "5555.55");
		h.type("txtPhoneNumber", "08" + p);
		h.click("Search");
		// This member has 11 + 1 + 1 = 13 rows in organization 1; the other member's and the 999
		// rows are excluded.
		h.see("[ 1 - 10 / 13 ]");
		// Adding the 2091 range leaves only the 09:00 row with 5555.55.
		h.type("dbEffDateFrom", "2091-01-01");
		h.type("dbEffDateTo", "2091-12-31");
		h.click("Search");
		h.see("[ 1 - 1 / 1 ]");
		assertTrue(rows(h).get(0).endsWith("5555.55"), rows(h).get(0));
	}

	@Test
	void exportsTransactionHeadersThroughTheNamedTemplate() throws Exception {
		Harness h = Harness.get();
		String code = unique("T");
		Harness.sql("INSERT INTO transaction_type (trans_type_code, trans_type_name) VALUES (?, ?)", code, "Top Up " + code);
		// The header exists only in memory, but the report is expected to show the type name
		// inserted above rather than just the code.
		TransactionHeader th = new TransactionHeader();
		th.setTransactionTypeCode(code);
		th.setSrcAccountNumber("SRC-" + code);
		th.setDstAccountNumber("DST-" + code);
		th.setAccountedAmount(new BigDecimal("1250.50"));
		th.setDescription("Top up by transfer");
		th.setTransactionTimeStamp(Timestamp.valueOf("2024-01-15 10:30:00"));
		h.signIn("coadm", "password");
		for (String[] f : new String[][] { { "pdf", "pdf" }, { "CSV", "csv" }, { "excel", "xls" } }) {
			// The lambda captures f and th and runs on the server when Run is clicked; format
			// names are passed in mixed case.
			job = () -> {
				new ActivityData().downloadReport(List.of(th), new HashMap<>(), f[0], "/reportmember/transaction_report.jasper");
				return null;
			};
			h.open("test/probe");
			h.click("Run");
			String text = text(h.download("report." + f[1]), f[1]);
			// The date is expected day first with slashes, and the amount with a thousands comma.
			for (String s : new String[] { "15/01/2024", "Top Up " + code, "SRC-" + code, "DST-" + code, "Top up by transfer", "1,250.50" }) {
				assertTrue(text.contains(s), s + " in " + text);
			}
		}
		job = () -> {
			// A template path that does not exist; the page must show a message naming it.
			new ActivityData().downloadReport(List.of(th), new HashMap<>(), "pdf", "/reportmember/missing.jasper");
			return null;
		};
		h.open("test/probe");
		h.click("Run");
		h.see("Report /reportmember/missing.jasper could not be");
	}

	@Test
	void feeLinesGetReadableStatusLabels() throws Exception {
		List<TransactionLineFee> fees = new ArrayList<>();
		// Each code pairs with the label at the same position below, and HLD has no label and
		// comes back unchanged.
		for (String status : new String[] { "APP", "PND", "SUB", "REJ", "CAN", "EXP", "RFN", "HLD" }) {
			TransactionLineFee fee = new TransactionLineFee();
			fee.setStatus(status);
			fee.setTransactionTimeStamp(new java.util.Date());
			fees.add(fee);
		}
		Harness h = Harness.get();
		h.signIn("coadm", "password");
		// Cleared so the wait below sees only this job's value.
		result = null;
		job = () -> new JasperDatasourceService().getDataSourceLinesFee(fees);
		h.open("test/probe");
		h.click("Run");
		new WebDriverWait(h.driver, Duration.ofSeconds(20)).until(d -> result != null);
		List<String> labels = ((JRBeanCollectionDataSource) result).getData().stream()
				.map(m -> ((TransactionHeaderReportModel) m).getStatus()).collect(Collectors.toList());
		assertEquals(List.of("Approved", "Pending", "Submited", "Rejected", "Cancelled", "Expired", "Refund", "HLD"), labels);
	}

	/** count activities of organization 1 from user p-1 (newest) to p-count. */
	private static void insert(String p, int count) throws Exception {
		// Row i is i minutes old, so p-1 is the newest and p-count the oldest.
		for (int i = 1; i <= count; i++) {
			activity(p + "-" + i, 1L, i);
		}
	}

	private static void activity(String from, Long organizationId, int minutesAgo) throws Exception {
		// created_date is now minus minutesAgo * 60000 ms, and the L suffix keeps the product in
		// long arithmetic.
		Harness.sql("INSERT INTO activity (from_user_id, to_user_id, type, description, value, status, request_from,"
				+ " organization_id, created_date) VALUES (?, 'member01', 'LOCK', 'Lock member', ?, 'SUCCESS', 'web', ?, ?)",
				from, "value " + from, organizationId, new Timestamp(System.currentTimeMillis() - minutesAgo * 60000L));
	}

	private static void memberActivity(String account, Long organizationId, int minutesAgo) throws Exception {
		Harness.sql("INSERT INTO activity_member (organization_id, account, ref_id, type, description, created_date)"
				+ " VALUES (?, ?, 'REF1', 'LOGIN', ?, ?)", organizationId, account, "Signed in as " + account,
				new Timestamp(System.currentTimeMillis() - minutesAgo * 60000L));
	}

	/** A monitoring record whose total is encrypted as the platform does (AES under crypto.key). */
	private static void monitoring(Object member, Long organizationId, String type, String created, String total)
			throws Exception {
		// The total is stored only encrypted, so the screen must decrypt it to show values such as
		// 1011.50.
		Harness.sql("INSERT INTO transaction_monitoring (organization_id, member_id, transaction_type, interval_name,"
				+ " total_amount_security, created_date) VALUES (?, ?, ?, 'DAILY', ?, ?)", organizationId, member, type,
				Harness.encrypt(total), Timestamp.valueOf(created));
	}

	/** A short id no other test uses (downloaded reports wrap long ones). */
	private static String unique(String kind) {
		// 2176782336 is 36^6, so the suffix has at most six base-36 digits, keeping ids short
		// enough that reports don't wrap them.
		return kind + Long.toString(System.nanoTime() % 2176782336L, 36);
	}

	/** Searches the page by one field and waits for the pager to show info. */
	private static void search(Harness h, String user, String page, String field, String value, String info) {
		h.signIn(user, "password");
		h.open("membermanagement/" + page);
		h.type(field, value);
		h.click("Search");
		h.see(info);
	}

	private static List<String> rows(Harness h) {
		// A row's text joins its cells with line breaks.
		return h.byId("gridSearchResult").findElements(By.cssSelector(".z-row")).stream().map(WebElement::getText)
				.collect(Collectors.toList());
	}

	/** The text of a downloaded pdf, csv or xls file. */
	private static String text(byte[] file, String format) throws Exception {
		if (format.equals("pdf")) {
			return Harness.pdf(file);
		}
		if (format.equals("csv")) {
			return new String(file);
		}
		StringBuilder text = new StringBuilder();
		DataFormatter formatter = new DataFormatter();
		// Reads each cell of the first sheet in row order, formatted as Excel shows it and
		// followed by a semicolon.
		new HSSFWorkbook(new ByteArrayInputStream(file)).getSheetAt(0)
				.forEach(row -> row.forEach(cell -> text.append(formatter.formatCellValue(cell)).append(';')));
		return text.toString();
	}
}
