package draritor.va.core.common.util;

public class CryptoUtil {
}
