/*
 * Signs each seeded user in with the shared password and expects the menu. It then expects a wrong
 * password to land on a URL containing error and stay off the menu.
 */
package draritor.va;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SignInTest {

	@Test
	void everySeededUserReachesTheMenuAndAWrongPasswordIsRefused() throws Exception {
		Harness h = Harness.get();
		for (String user : new String[] { "sysadmin", "coadm", "cobusadm", "helpdesk", "kepalapengawas", "kepatuhan", "cofin" }) {
			h.signIn(user, "password");
			assertTrue(h.text().contains("Identification approval"), user);
		}
		h.signIn("coadm", "wrong");
		assertTrue(h.driver.getCurrentUrl().contains("error"));
		assertFalse(h.text().contains("Identification approval"));
	}
}
