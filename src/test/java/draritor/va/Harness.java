package draritor.va;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.mail.internet.MimeMessage;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.WebDriverWait;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * The one test harness: the web app in an embedded Jetty on a free loopback port against the
 * PostgreSQL test database (schema laid fresh), a local SMTP server, the SMS gateway and WOI stand-ins
 * (stubs/), and headless Chromium.
 */
public class Harness {

	/** The PostgreSQL test database; -Dtest.db names another one. */
	public static final String DB_URL = "jdbc:postgresql://127.0.0.1:5432/" + System.getProperty("test.db", "test");
	private static Harness instance;

	public final String base;
	public final ChromeDriver driver;
	public final GreenMail mail;
	public final Path downloads;
	/** The WOI stand-in, which the URLWOI system parameter names. */
	public final String woi;

	public static synchronized Harness get() throws Exception {
		if (instance == null) {
			instance = new Harness();
		}
		return instance;
	}

	private Harness() throws Exception {
		try (Connection c = DriverManager.getConnection(DB_URL, "postgres", "");
				Statement st = c.createStatement()) {
			st.execute(Files.readString(Path.of("src/main/resources/schema.sql")));
			st.execute(Files.readString(Path.of("src/main/resources/data.sql")));
		}
		System.setProperty("sms.url", "http://127.0.0.1:" + stub("stubs/SmsStub.java") + "/sms");
		woi = "http://127.0.0.1:" + stub("stubs/WoiStub.java");
		sql("UPDATE system_parameter SET system_parameter_value = ? WHERE system_parameter_code = 'URLWOI'", woi);
		mail = new GreenMail(new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		System.setProperty("db.url", DB_URL);
		System.setProperty("mail.smtp.port", String.valueOf(mail.getSmtp().getPort()));

		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		base = "http://127.0.0.1:" + server.getURI().getPort();

		downloads = Files.createTempDirectory("va-downloads");
		System.setProperty("webdriver.chrome.driver", "/usr/bin/chromedriver");
		ChromeOptions options = new ChromeOptions();
		options.setBinary("/usr/bin/chromium");
		options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-quic", "--no-first-run",
				"--disable-background-networking", "--disable-component-update", "--disable-sync",
				"--disable-dev-shm-usage", "--window-size=1400,1000");
		options.setExperimentalOption("prefs", java.util.Map.of("download.default_directory", downloads.toString()));
		driver = new ChromeDriver(options);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			driver.quit();
			mail.stop();
		}));
	}

	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Starts a stand-in on a free port and gives the port once it listens (it prints one line then). */
	private static int stub(String file) throws Exception {
		int port = freePort();
		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), file,
				String.valueOf(port)).redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		return port;
	}

	/** The messages the SMS stand-in received for this number, one JSON object a line. */
	public String sms(String number) throws Exception {
		URL url = new URL(System.getProperty("sms.url") + "?to=" + URLEncoder.encode(number, StandardCharsets.UTF_8));
		return new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Signs out whoever is signed in, signs in through the sign-in page and waits until it lands. */
	public void signIn(String loginId, String password) {
		driver.manage().deleteAllCookies();
		driver.get(base + "/login");
		driver.findElement(By.name("username")).sendKeys(loginId);
		driver.findElement(By.name("password")).sendKeys(password);
		driver.findElement(By.cssSelector("button[type=submit]")).click();
		new WebDriverWait(driver, Duration.ofSeconds(20)).until(d -> !d.getCurrentUrl().endsWith("/login"));
		if (driver.getCurrentUrl().endsWith("/index.zul")) {
			waitZk();
		}
	}

	/** Opens a screen of the menu, e.g. "helpdesk/helpdeskSearch", and waits for ZK. */
	public void open(String page) {
		driver.get(base + "/index.zul?page=" + page);
		waitZk();
	}

	/** Waits until the page has loaded and drawn ZK and no request of it is pending. */
	public void waitZk() {
		try {
			Thread.sleep(300); // lets ZK send the request an action has queued
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		new WebDriverWait(driver, Duration.ofSeconds(20)).until(d -> Boolean.TRUE.equals(((JavascriptExecutor) d)
				.executeScript("return !!window.zk && zk.loading == 0 && !zk.mounting && !zAu.processing();")));
	}

	/** The element of the ZK component with this id. */
	public WebElement byId(String id) {
		return (WebElement) driver.executeScript("var w = zk.$('$" + id + "'); return w.$n('real') || w.$n();");
	}

	public void type(String id, String text) {
		WebElement input = byId(id);
		input.clear();
		input.sendKeys(text);
		driver.executeScript("arguments[0].blur();", input);
		waitZk();
	}

	/** Picks the item with this label in a dropdown (a listbox in select mold). */
	public void select(String id, String label) {
		new Select(byId(id)).selectByVisibleText(label);
		waitZk();
	}

	/** Waits for a downloaded file whose name contains part, and gives its bytes. */
	public byte[] download(String part) throws Exception {
		for (int i = 0; i < 100; i++) {
			try (var files = Files.list(downloads)) {
				var file = files.filter(f -> f.getFileName().toString().contains(part)
						&& !f.getFileName().toString().endsWith(".crdownload")).findFirst();
				if (file.isPresent()) {
					byte[] bytes = Files.readAllBytes(file.get());
					Files.delete(file.get());
					return bytes;
				}
			}
			Thread.sleep(200);
		}
		throw new AssertionError("no download named like " + part);
	}

	/** Clicks the first visible button with this label. */
	public void click(String label) {
		driver.findElements(By.xpath("//button[normalize-space()='" + label + "']")).stream()
				.filter(WebElement::isDisplayed).findFirst().orElseThrow().click();
		waitZk();
	}

	/** Clicks the button with this label in the grid row that shows text. */
	public void clickIn(String text, String label) {
		new WebDriverWait(driver, Duration.ofSeconds(10)).until(d -> d.findElement(By.xpath("//tr[contains(@class,'z-row')][contains(., '"
				+ text + "')]//button[normalize-space()='" + label + "']"))).click();
		waitZk();
	}

	public void nextPage() {
		driver.findElement(By.cssSelector(".z-paging-next")).click();
		waitZk();
	}

	/** The text of each grid header or cell whose content is wider than its box or has a button sticking out. */
	public String clipped() {
		return (String) driver.executeScript("var out = [];"
				+ "document.querySelectorAll('.z-column-content, .z-row-content').forEach(function (c) {"
				+ " var r = c.getBoundingClientRect(), spills = [].some.call(c.querySelectorAll('.z-button'), function (b) {"
				+ " var e = b.getBoundingClientRect(); return e.left < r.left - 1 || e.right > r.right + 1; });"
				+ " if (spills || c.scrollWidth > c.clientWidth + 1) out.push(c.innerText); });"
				+ "return out.join('\\n');");
	}

	public String text() {
		return driver.findElement(By.tagName("body")).getText();
	}

	/** Waits until the page shows text and none of gone (the page answers a moment after a click). */
	public void see(String text, String... gone) {
		new WebDriverWait(driver, Duration.ofSeconds(20)).withMessage(this::text)
				.until(d -> text().contains(text) && Arrays.stream(gone).noneMatch(text()::contains));
	}

	/** Waits until the page no longer shows text. */
	public void gone(String text) {
		see("", text);
	}

	/** Subject and body of each mail sent to this address, waiting a few seconds for the first. */
	public List<String> mails(String to) throws Exception {
		List<String> found = new ArrayList<>();
		for (int i = 0; i < 50 && found.isEmpty(); i++) {
			Thread.sleep(100);
			for (MimeMessage m : mail.getReceivedMessages()) {
				if (m.getAllRecipients()[0].toString().equals(to)) {
					found.add(m.getSubject() + "\n" + m.getContent());
				}
			}
		}
		return found;
	}

	/** The text of every page of a PDF. */
	public static String pdf(byte[] pdf) throws Exception {
		PdfReader reader = new PdfReader(pdf);
		StringBuilder text = new StringBuilder();
		for (int page = 1; page <= reader.getNumberOfPages(); page++) {
			text.append(new PdfTextExtractor(reader).getTextFromPage(page)).append('\n');
		}
		return text.toString();
	}

	/** An amount encrypted as the platform stores it (AES under crypto.key, Base64). */
	public static String encrypt(String text) throws Exception {
		Properties settings = new Properties();
		settings.load(Files.newInputStream(Path.of("src/main/resources/va.properties")));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(settings.getProperty("crypto.key").getBytes(StandardCharsets.UTF_8), "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	/** Runs an insert or update with parameters. */
	public static int sql(String statement, Object... params) throws Exception {
		try (Connection c = DriverManager.getConnection(DB_URL, "postgres", "");
				PreparedStatement ps = c.prepareStatement(statement)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			return ps.executeUpdate();
		}
	}

	/** The first column of the first row of a query (e.g. an INSERT ... RETURNING). */
	public static Object one(String query, Object... params) throws Exception {
		return rows(query, params).get(0)[0];
	}

	/** The rows of a query, each an array of its columns. */
	public static List<Object[]> rows(String query, Object... params) throws Exception {
		try (Connection c = DriverManager.getConnection(DB_URL, "postgres", "");
				PreparedStatement ps = c.prepareStatement(query)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			List<Object[]> rows = new ArrayList<>();
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Object[] row = new Object[rs.getMetaData().getColumnCount()];
					for (int i = 0; i < row.length; i++) {
						row[i] = rs.getObject(i + 1);
					}
					rows.add(row);
				}
			}
			return rows;
		}
	}
}
