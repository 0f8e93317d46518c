package draritor.va.core.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the AES-encrypted amounts stored by the platform, with the crypto.key setting.
 */
public class CryptoUtil {

	private static final String ALGORITHM = "AES/ECB/PKCS5Padding";
	private static final String KEY_SETTING = "crypto.key";

	/**
	 * Decrypts a Base64 AES cipher text into its UTF-8 text.
	 */
	public static String decrypt(String encrypted) throws GeneralSecurityException, IOException {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key().getBytes(StandardCharsets.UTF_8), "AES"));
		return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.trim())), StandardCharsets.UTF_8);
	}

	/**
	 * The crypto.key system property, else the value in va.properties on the class path.
	 */
	private static String key() throws IOException {
		String key = System.getProperty(KEY_SETTING);
		if (key != null) {
			return key;
		}
		Properties settings = new Properties();
		try (InputStream in = CryptoUtil.class.getResourceAsStream("/va.properties")) {
			if (in == null) {
				throw new IOException("va.properties not found on the class path");
			}
			settings.load(in);
		}
		return settings.getProperty(KEY_SETTING);
	}
}
