/*
 * Shared string constants for member management: the action labels Edit, Delete, View, Lock,
 * Unlock and Add Subcode, the status codes ACT and INA, a helpdesk approval key, and the function
 * codes for lock, unlock and subcode actions.
 */
package draritor.va.admin.membermanagement.constant;

public class CommonConstant {
	public static final String EDIT = "Edit";
    public static final String DELETE = "Delete";
    public static final String VIEW = "View";
    public static final String LOCKED = "Lock";
    public static final String UNLOCKED = "Unlock";
    public static final String ADD_SUBCODE = "Add Subcode";
    public static final String ACTIVE = "ACT";
    public static final String INACTIVE = "INA";
    public static final String HELPDESK_APPROVAL = "HELPDESK_APPROVAL";
    /**
     * Function codes are plain strings, so they must match exactly the codes that permission
     * checks compare against.
     */
    public static final String UNLOCK_FUNCTION_CODE = "MEMBER_MGMT_UNLOCK";
    public static final String LOCK_FUNCTION_CODE = "MEMBER_MGMT_LOCK";
    
    public static final String SUBCODE_FUNCTION_CODE = "MEMBER_MGMT_SUBCODE";
}
