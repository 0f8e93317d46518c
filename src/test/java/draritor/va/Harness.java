package draritor.va;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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

/**
 * The one test harness: the web app in an embedded Jetty on a free loopback port against the
 * PostgreSQL test database (schema laid fresh), a local SMTP server, and headless Chromium.
 */
public class Harness {

	/** The PostgreSQL test database; -Dtest.db names another one. */
	public static final String DB_URL = "jdbc:postgresql://127.0.0.1:5432/" + System.getProperty("test.db", "test");
	private static Harness instance;

	public final String base;
	public final ChromeDriver driver;
	public final GreenMail mail;
	public final Path downloads;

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

	/** Signs out whoever is signed in, then signs in through the sign-in page. */
	public void signIn(String loginId, String password) {
		driver.manage().deleteAllCookies();
		driver.get(base + "/login");
		driver.findElement(By.name("username")).sendKeys(loginId);
		driver.findElement(By.name("password")).sendKeys(password);
		driver.findElement(By.cssSelector("button[type=submit]")).click();
		new WebDriverWait(driver, Duration.ofSeconds(20)).until(d -> !d.getCurrentUrl().endsWith("/login"));
	}

	/** Opens a screen of the menu, e.g. "helpdesk/helpdeskSearch", and waits for ZK. */
	public void open(String page) {
		driver.get(base + "/index.zul?page=" + page);
		waitZk();
	}

	/** Waits until the page has loaded ZK and no request of it is pending. */
	public void waitZk() {
		try {
			Thread.sleep(300); // lets ZK send the request an action has queued
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		new WebDriverWait(driver, Duration.ofSeconds(20)).until(d -> Boolean.TRUE.equals(((JavascriptExecutor) d)
				.executeScript("return !!window.zk && zk.loading == 0 && !zAu.processing();")));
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

	public String text() {
		return driver.findElement(By.tagName("body")).getText();
	}

	public List<MimeMessage> mails() {
		return List.of(mail.getReceivedMessages());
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
