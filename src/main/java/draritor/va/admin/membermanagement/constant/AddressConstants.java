/*
 * Holds the two address type labels, "Main" and "Other".
 */
package draritor.va.admin.membermanagement.constant;

public class AddressConstants {
	public static final String ADDRESS_TYPE_MAIN = "Main";
	public static final String ADDRESS_TYPE_OTHER = "Other";	
}
