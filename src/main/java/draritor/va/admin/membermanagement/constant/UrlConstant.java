/*
 * Paths of the ZUL page files for the member-management screens: member search, edit and view
 * (with lock and unlock variants), agent add, edit, view and verification, top-up and overdraft
 * amounts, recurring bill pool, subcode setup and identification approval. Controllers pass these
 * paths when they navigate or open a window. Each path starts with ZK's "~./" prefix, so ZK loads
 * the page as a resource from the classpath rather than from the web application folder. Renaming
 * or moving a ZUL file under va/membermanagement means updating the matching constant here, or the
 * screen fails to load at runtime.
 */
package draritor.va.admin.membermanagement.constant;

public class UrlConstant {
	public static final String ADDRESS_ADD_SCREEN = "~./va/membermanagement/addressAdd.zul";
	public static final String CHANGE_VA_SCREEN = "~./va/membermanagement/changeVa.zul";
	public static final String CONTACT_ADD_SCREEN = "~./va/membermanagement/contactAdd.zul";
	public static final String MEMBER_SEARCH_SCREEN = "~./va/membermanagement/memberManagement.zul";
	public static final String MEMBER_EDIT_SCREEN = "~./va/membermanagement/memberManagementEdit.zul";
	public static final String MEMBER_VIEW_SCREEN = "~./va/membermanagement/memberManagementView.zul";
	/**
	 * Separate view page for QCRB members, apart from the general member view screen.
	 */
	public static final String QCRB_MEMBER_VIEW_SCREEN = "~./va/membermanagement/QcrbMemberManagementView.zul";
	public static final String MEMBER_VIEW_LOCK_SCREEN = "~./va/membermanagement/memberManagementViewLock.zul";
	public static final String MEMBER_VIEW_UNLOCK_SCREEN = "~./va/membermanagement/memberManagementViewUnLock.zul";
	public static final String AGENT_SEARCH_SCREEN = "~./va/membermanagement/agentManagement.zul";
	public static final String AGENT_ADD_SCREEN = "~./va/membermanagement/agentManagementAdd.zul";
	public static final String AGENT_PERSONAL_DATA_SCREEN = "~./va/membermanagement/agentPersonalData.zul";
	public static final String AGENT_EDIT_SCREEN = "~./va/membermanagement/agentManagementEdit.zul";
	public static final String AGENT_SECURITY_DATA_SCREEN = "~./va/membermanagement/agentSecurityData.zul";
	public static final String VERIFICATION_SCREEN = "~./va/membermanagement/agentVerificationScreen.zul";
	public static final String TOP_UP_AGENT_AMOUNT_VALUE = "~./va/membermanagement/topUpAgentAmountValue.zul";
	public static final String AGENT_VIEW_SCREN = "~./va/membermanagement/agentManagementView.zul";
	public static final String OVERDRAFT_AGENT_AMOUNT_VALUE = "~./va/membermanagement/overDraftAgentAmountValue.zul";
	public static final String REC_BILL_DETAIL = "~./va/membermanagement/recurringBillPoolDetail.zul";
	public static final String REC_BILL_SEARCH = "~./va/membermanagement/recurringBillPoolSearch.zul";
	public static final String REC_BILL_UPDATE = "~./va/membermanagement/recurringBillUpdate.zul";
    public static final String ADD_SUBCODE_SETUP = "~./va/membermanagement/subcodeSetup.zul";
    public static final String IDENTIFICATION_APPROVAL_REASON = "~./va/membermanagement/identificationApprovalReason.zul";
    
    /**
     * View screen for member operations, separate from MEMBER_VIEW_SCREEN.
     */
    public static final String MEMBEROPERATION_VIEW_SCREEN = "~./va/membermanagement/memberManagementOperationView.zul";
}
