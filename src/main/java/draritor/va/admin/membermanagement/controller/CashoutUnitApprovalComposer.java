/*
 * Lists pending cashout requests from organization units and runs them through two review stages:
 * a "KEPALA_PENGAWAS" user moves a request on to finance, then a "CO_FIN" user settles it.
 * doAfterCompose looks up the Spring services and maps the logged-in user's function group to a
 * review step, and every query filters on that step, the merchant-name box and the admin's
 * organization. Each grid row gets Approve and Reject buttons whose confirmation dialogs re-read
 * the stored request before changing it. Approval at the finance stage checks balances, deducts
 * and emails; rejection reverses the balance, logs an activity and emails. Paging and search share
 * the offset, limit, count and modelList fields.
 */
package draritor.va.admin.membermanagement.controller;

import draritor.va.admin.membermanagement.report.TransactionReportKycUtils;
import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.CryptoUtil;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.CashoutUnitRequest;
import draritor.va.core.entity.EmailDTO;
import draritor.va.core.entity.EmailTemplate;
import draritor.va.core.entity.KycRequest;
import draritor.va.core.entity.Member;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationBank;
import draritor.va.core.entity.OrganizationMember;
import draritor.va.core.entity.Unit;
import draritor.va.core.entity.User;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.CashoutUnitRequestService;
import draritor.va.core.service.EmailService;
import draritor.va.core.service.FunctionGroupService;
import draritor.va.core.service.KycRequestService;
import draritor.va.core.service.OrganizationBankService;
import draritor.va.core.service.OrganizationMemberService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.OrganizationUnitService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.TransactionService;
import draritor.va.core.service.exception.BusinessException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Button;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class CashoutUnitApprovalComposer extends CommonSearchComposer {
	private static final long serialVersionUID = 52245484711746005L;
	private static final Logger logger = Logger.getLogger(CashoutUnitApprovalComposer.class);
	
	/**
	 * Both codes are passed as the template type to sendEmailApproveReject, which looks up the
	 * email template by this type for the admin's organization.
	 */
	private static final String CASHOUT_APPROVE = "CASHAPPROVE";
	private static final String CASHOUT_REJECT = "CASHREJECT";

	private Window winCashoutUnitApproval;

	public static final String EDIT = "Edit";
	public static final String DELETE = "Delete";
	public static final String VIEW = "View";
	public static final String LOCKED = "Lock";
	public static final String UNLOCKED = "Unlock";
	public static final String ADD_SUBCODE = "Add Subcode";

	public static final String ACTIVE = "ACT";
	public static final String INACTIVE = "INA";

	public static final String UNLOCK_FUNCTION_CODE = "MEMBER_MGMT_UNLOCK";
	public static final String LOCK_FUNCTION_CODE = "MEMBER_MGMT_LOCK";
	public static final String SUBCODE_FUNCTION_CODE = "MEMBER_MGMT_SUBCODE";

	/**
	 * The paging fields work together: limit is the page size, offset is the first row of the
	 * current page, count is the total number of matching requests, and indexSearch is offset plus
	 * one.
	 */
	private Paging paging;
	private int indexSearch;
	private int offset;
	private int limit;

	private int count;
	private SystemParameterService systemParameterService;

	private OrganizationService organizationService;

	private TransactionService transactionService;
	
	private OrganizationUnitService organizationUnitService;

	private OrganizationMemberService organizationMemberService;

	private OrganizationBankService organizationBankService;
	
	private FunctionGroupService functionGroupService;

	private EmailService emailService;

	private ActivityService activityService;

	private OrganizationMember organizationMember;

	private KycRequestService kycRequestService;
	
	private CashoutUnitRequestService cashoutUnitRequestService;
	
	private User admin;
	
	private String userRole;
	
	/**
	 * Review step whose requests this user may act on; every list query filters on it, so it must
	 * be set before showList runs.
	 */
	private String step;
	
	private Organization organization;

	private List<CashoutUnitRequest> membersOnThisPage;
	
	private Textbox txtMerchantName;
	
	private Datebox uploadKyc;

	private List<String> listStatus = new ArrayList<String>();

	private Row type;

	public static final String TRX_TEMPLATE = "/reportmember/transaction_summary.jasper";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		functionGroupService = (FunctionGroupService) SpringUtil.getBean("functionGroupService");

		admin = ContextHelper.getUser();

		cashoutUnitRequestService = (CashoutUnitRequestService) SpringUtil.getBean("cashoutUnitRequestService");

		systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		
		organizationService = (OrganizationService) SpringUtil.getBean("organizationService");
		
		organizationUnitService = (OrganizationUnitService) SpringUtil.getBean("organizationUnitService");
		
		organizationBankService = (OrganizationBankService) SpringUtil.getBean("organizationBankService");
		
		organizationMemberService = (OrganizationMemberService) SpringUtil.getBean("organizationMemberService");

		emailService = (EmailService) SpringUtil.getBean("emailService");

		activityService = (ActivityService) SpringUtil.getBean("activityService");

		transactionService = (TransactionService) SpringUtil.getBean("transactionService");

		System.out.println("cashout unit login by = " + admin.getFunctionGroup().getFunctionGroupCode());
		// The organization is loaded here and again before each approval's balance checks.
		this.organization = organizationService.getOrganizationById(admin.getOrganization().getOrganizationId());

		// Only these two function groups set userRole and step; for any other group both remain
		// null.
		if (admin.getFunctionGroup().getFunctionGroupCode().equalsIgnoreCase("KEPALA_PENGAWAS")) {
			this.userRole = "KEPALA_PENGAWAS";
			this.step = "REQ_TO_RVW_BY_KEPALA_PENGAWAS";
		}
		else if (admin.getFunctionGroup().getFunctionGroupCode().equalsIgnoreCase("CO_FIN")) {
			this.userRole = "CO_FIN";
			this.step = "REQ_TO_RVW_BY_FINANCE";
		}

		this.modelList = new ListModelList();
		this.gridSearchResult.setRowRenderer(createGridRowRenderer());
		// The page size comes from the MAX_ROW_PER_PAGE system parameter; a non-numeric value
		// makes parseInt throw out of doAfterCompose before the list is shown.
		this.limit = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());
		// Page changes go to OnPagingEventListener, which recomputes offset and calls refreshModel
		// rather than search.
		this.paging.addEventListener("onPaging", new OnPagingEventListener());

		showList();
	}

	@Override
	protected void navigateTo(String url, Map<String, Object> args, Component currentComponent) {
		super.navigateTo(url, args, currentComponent);
	}

	public void showList() {
		// A fresh list always starts at the first row, matching the active page that search resets
		// to 0.
		this.offset = 0;

		try {

			String merchantName = txtMerchantName.getValue();

			// A limit of -1 fetches every matching row, so the list size serves as the total count
			// for the paging control.
			List<CashoutUnitRequest> list = cashoutUnitRequestService.getCashoutUnitRequestByName(this.step, merchantName, this.organization.getOrganizationId(), null,	null, this.offset, -1);
			this.count = list.size();

			search();

		} catch (Exception e) {
			// Any failure is only logged, so the grid keeps whatever it showed before.
			logger.error(e.getMessage());
		}
	}

	protected void search() {
		try {

			String merchantName = txtMerchantName.getValue();

			// Fetches just the current page, from offset for limit rows, using the count that the
			// caller computed beforehand.
			List<CashoutUnitRequest> list = cashoutUnitRequestService.getCashoutUnitRequestByName(this.step, merchantName, this.organization.getOrganizationId(), null,	null, this.offset, this.limit);

			this.membersOnThisPage = new ArrayList();
			this.membersOnThisPage.addAll(list);

			this.paging.setTotalSize(this.count);
			this.paging.setPageSize(this.limit);

			// Jumps back to the first page, since callers have set offset to 0 before calling
			// search.
			this.paging.setActivePage(0);
			this.paging.setDetailed(true);
			// Re-parents the paging control into the result div on every search; divSearchResult
			// is made visible below.
			this.paging.setParent(this.divSearchResult);
			this.modelList = new ListModelList();
			// On an empty or null result the grid still gets a new, empty model, which clears the
			// previous rows.
			if ((list != null) && (list.size() > 0)) {

				this.modelList.addAll(list);
			}

			this.gridSearchResult.setModel(this.modelList);

			this.divSearchResult.setVisible(true);
		} catch (BusinessException e) {
			logger.error(e);
		}
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 112257226428925146L;

			@Override
			public void render(Row row, Object data, int ind) throws Exception {
				renderDataRow(row, (CashoutUnitRequest) data);
			}

			private void renderDataRow(Row row, final CashoutUnitRequest data) {
				try {
					// Each label appended to the row becomes one cell, in the order created here.
					Label merchantName = new Label(data.getOrganizationUnit().getUnit().getName());
					merchantName.setParent(row);
					
					Label dateTime = new Label(datetoString(data.getCreatedDate()));
					dateTime.setParent(row);

					// The displayed amount is decrypted from amountSecurity, while the balance
					// checks and emails use getAmount().
					Label amount = new Label(CryptoUtil.decrypt(data.getAmountSecurity()));
					amount.setParent(row);
					
					Label balance = new Label(data.getOrganizationUnit().getBalanceSummary().toString());
					balance.setParent(row);

					Label dstBankName = new Label(data.getDstBank().getBankName());
					dstBankName.setParent(row);
					
					Label dstBankNumber = new Label(data.getDestinationBankAccount());
					dstBankNumber.setParent(row);
					
					Label dstBankAccount = new Label(data.getDestinationCustName());
					dstBankAccount.setParent(row);

					Div actionDiv = new Div();
					// Buttons appear only when the row's step matches the stage of the user's
					// role; otherwise the row gets an empty action div.
					if ((data.getStep().equals("REQ_TO_RVW_BY_KEPALA_PENGAWAS")  && userRole.equalsIgnoreCase("KEPALA_PENGAWAS")) || 
							((data.getStep().equals("REQ_TO_RVW_BY_FINANCE")  && userRole.equalsIgnoreCase("CO_FIN")))) {
						Button btnApprove = new Button("Approve");
						btnApprove.setParent(actionDiv);
						// The click only opens a confirmation; all changes happen in the dialog
						// listener, and only when the user picks OK.
						btnApprove.addEventListener("onClick", event -> {

							Messagebox.show("Are you sure you want to approve this merchant cashout ?", CommonFns.getLabel("va.common.question"), Messagebox.OK | Messagebox.CANCEL, Messagebox.QUESTION, new EventListener() {

								@Override
								public void onEvent(Event event) throws Exception {
									if (event.getName().equalsIgnoreCase("onOk")) {

										organization = organizationService.getOrganizationById(organization.getOrganizationId());
										// The organization's CO balance is checked first, then the
										// main bank balance; either shortfall stops the approval
										// before anything is saved.
										if(isSufficientCOBalance(organization, data.getAmount()).equals(false)){
											Messagebox.show("Insufficient CO Balance!", CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
											return;
										} else if(isSufficientBankBalance(organization, data.getAmount()).equals(false)){
											Messagebox.show("Insufficient Bank Balance!", CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.ERROR);
											return;
										}

										// The request is re-read by id so that its stored step can
										// be compared with the step shown in the row.
										CashoutUnitRequest cUnit = cashoutUnitRequestService.getCashoutUnitRequestById(data.getCashoutUnitRequestId());
										String requestFrom = "";

										// Both the rendered step and the stored step must match;
										// if another reviewer moved the request in the meantime,
										// the else branch reports it instead of acting twice.
										if (data.getStep().equals("REQ_TO_RVW_BY_KEPALA_PENGAWAS") && cUnit.getStep().equals("REQ_TO_RVW_BY_KEPALA_PENGAWAS")) {
											//jika role user adalah KEPALA PENGAWAS
											data.setStep("REQ_TO_RVW_BY_FINANCE");
											data.setStatus("OPEN");
											data.setLastUpdateBy(admin.getUserId());
											data.setStepBy(admin.getLoginId());
											data.setLastUpdateDate(new Date());
											// Supervisor approval only hands the request on: it is
											// saved with step REQ_TO_RVW_BY_FINANCE and status
											// OPEN, and stepBy records who passed it on.
											cashoutUnitRequestService.saveCashoutUnitRequest(data);

										} else if (data.getStep().equals("REQ_TO_RVW_BY_FINANCE") && cUnit.getStep().equals("REQ_TO_RVW_BY_FINANCE")) {
											//jika role user adalah CO_FIN

											requestFrom = cUnit.getStepBy();

											// Deduction runs before the email, so a
											// MessagingException from sending leaves onEvent after
											// the deduction and before the activity entry and the
											// list refresh.
											transactionService.deductCashoutUnitByApprove(data.getOrganizationUnit().getUnit(),	data, admin.getUserId());

											sendEmailApproveReject(data.getOrganizationUnit().getUnit(), data, CASHOUT_APPROVE);
										}
										else
										{
											Messagebox.show("This account has been reviewed", CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
											return;
										}

										// One activity entry is written for either stage, with
										// action APPROVE and result SETTLED.
										activityService.createActivity(admin.getName(), data.getOrganizationUnit().getUnit().getName(), "Cashout RequestApproval", "Admin user " + admin.getName() + " approving merchant cashout " + data.getOrganizationUnit().getUnit().getName(), "APPROVE", "SETTLED", requestFrom);
										// showList reloads from page 0, so a request that has
										// moved past this user's step drops out of the grid.
										showList();
									}
								}
							});

						});
					}
					if ((data.getStep().equals("REQ_TO_RVW_BY_KEPALA_PENGAWAS")  && userRole.equalsIgnoreCase("KEPALA_PENGAWAS")) || 
							((data.getStep().equals("REQ_TO_RVW_BY_FINANCE")  && userRole.equalsIgnoreCase("CO_FIN")))) {
						Button btnReject = new Button("Reject");
						btnReject.setParent(actionDiv);
						btnReject.addEventListener("onClick", event -> {

							Messagebox.show("Are you sure you want to reject this merchant cashout ?", CommonFns.getLabel("va.common.question"), Messagebox.OK | Messagebox.CANCEL, Messagebox.QUESTION, new EventListener() {

								@Override
								public void onEvent(Event event) throws Exception {
									if (event.getName().equalsIgnoreCase("onOk")) {
										
										// As with approval, the stored copy decides whether the
										// request is still at the rendered step.
										CashoutUnitRequest cUnit = cashoutUnitRequestService.getCashoutUnitRequestById(data.getCashoutUnitRequestId());
										String requestFrom = "";

										if (data.getStep().equals("REQ_TO_RVW_BY_KEPALA_PENGAWAS") && cUnit.getStep().equals("REQ_TO_RVW_BY_KEPALA_PENGAWAS")) {
											//jika role user adalah KEPALA PENGAWAS
											data.setStep("REJECTED_BY_KEPALA_PENGAWAS");
											data.setStatus("REJECTED");
											data.setLastUpdateBy(admin.getUserId());
											data.setLastUpdateDate(new Date());
										} else if (data.getStep().equals("REQ_TO_RVW_BY_FINANCE") && cUnit.getStep().equals("REQ_TO_RVW_BY_FINANCE")) {
											//jika role user adalah CO_FIN
											
											requestFrom = cUnit.getStepBy();
											
											data.setStep("REJECTED_BY_FINANCE");
											data.setStatus("REJECTED");
											data.setLastUpdateBy(admin.getUserId());
											data.setLastUpdateDate(new Date());
										}
										else
										{
											Messagebox.show("This account has been reviewed", CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);

											return;
										}

										// proses reverse back balance
				                        if (transactionService.reverseBalanceCashout(data, admin.getUserId())) {
				                            logger.info("balance has been reverse");
				                        } else {
				                            logger.info("failed reverse balance");
				                            showError("The balance could not be reversed!");
				                            return;
				                        }	                        
				                        
										activityService.createActivity(admin.getName(), data.getOrganizationUnit().getUnit().getName(), "Cashout RequestApproval", "Admin user " + admin.getName() + " reject merchant cashout " + data.getOrganizationUnit().getUnit().getName(), "REJECTED", "-", requestFrom);

										// The reject email goes out only after the reversal
										// succeeded and the activity was recorded.
										sendEmailApproveReject(data.getOrganizationUnit().getUnit(), data, CASHOUT_REJECT);
										showList();
									}
								}
							});

						});
					}

					// The action div is attached even when it has no buttons, so every row gets
					// the same cells.
					actionDiv.setParent(row);

				} catch (Exception e) {
					// A failure while rendering is logged per row, so that row can end up with
					// only the cells created before the error.
					logger.error(e.getMessage(), e);
				}
			}
		};
	}

	public void onClick$btnApproveAll() {

	}

	private void getReport(String format, Member member, KycRequest data) {
		try {
			Map<String, Object> searchCriteria = new HashMap<String, Object>();
			TransactionReportKycUtils reportUtils = new TransactionReportKycUtils();

			searchCriteria.put("date", FormatterUtil.dateFormat(new Date()));
			searchCriteria.put("name", member.getName());
			searchCriteria.put("idNumber", member.getMemberDetail().getIdNumber());
			searchCriteria.put("birthDate", FormatterUtil.dateFormat(member.getMemberDetail().getDateOfBirth()));
			searchCriteria.put("birthPlace", member.getMemberDetail().getPlaceOfBirth());
			searchCriteria.put("gender", member.getMemberDetail().getGender());
			searchCriteria.put("provinsi", member.getMemberDetail().getProvince());
			searchCriteria.put("kota", member.getMemberDetail().getCity());
			searchCriteria.put("kecamatan", member.getMemberDetail().getDistrict());
			searchCriteria.put("kelurahan", member.getMemberDetail().getVillage());
			searchCriteria.put("alamatLengkap", member.getMemberDetail().getAddress());
			searchCriteria.put("kodePos", member.getMemberDetail().getPostalCode());
			searchCriteria.put("job", member.getMemberDetail().getJob() != null ? member.getMemberDetail().getJob().getName() : null);

			System.out.println("---foto ktp ok 2--");

			InputStream ktp = new ByteArrayInputStream(data.getFileIdCard());
			InputStream selfie = new ByteArrayInputStream(data.getFileSelfieIdCard());
			InputStream tandaTangan = new ByteArrayInputStream(data.getFileSignatureIdCard());

			searchCriteria.put("ktpId", ktp);
			searchCriteria.put("fotoSelfie", selfie);
			searchCriteria.put("tandaTangan", tandaTangan);

			System.out.println("--lancar 1--");

			reportUtils.downloadReportLines(searchCriteria, "pdf", member, TRX_TEMPLATE, data);
		} catch (WrongValueException e) {
			showError(e.getMessage());
			logger.error(e.getMessage());
		}
	}

	/**
	 * Errors from showing the message box are only logged and never reach the caller.
	 */
	private void showError(String message) {
		try {
			Messagebox.show(message, CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
		} catch (Exception e) {
			logger.error(e);
		}
	}

	/**
	 * Turns a page change into a new offset and reloads only that page.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = -8125552194305537782L;

		@Override
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();

				// The offset is the zero-based page index times the page size; with limit 10, page
				// index 2 gives offset 20.
				offset = pageNo * limit;

				refreshModel(offset);
			}
		}
	}

	/**
	 * Unlike search, the total is recomputed on every page change, so rows added or removed since
	 * the last search are reflected in the paging control.
	 */
	void refreshModel(int offset) {
		try {
			// indexSearch is one-based; offset 20 gives 21.
			indexSearch = offset + 1;

			// The old model is cleared and then replaced with a new ListModelList, which is what
			// the grid ends up bound to.
			modelList.clear();

			String merchantName = txtMerchantName.getValue();

			// One query with limit -1 returns every matching row for the count; the second returns
			// only the page at offset.
			List<CashoutUnitRequest> listCount = cashoutUnitRequestService.getCashoutUnitRequestByName(this.step, merchantName, this.organization.getOrganizationId(), null,	null, 0, -1);
			List<CashoutUnitRequest> list = cashoutUnitRequestService.getCashoutUnitRequestByName(this.step, merchantName, this.organization.getOrganizationId(), null,	null, offset, this.limit);

			// The total comes from the unbounded query, so it can differ from the total that
			// search used.
			this.count = listCount.size();
			this.paging.setTotalSize(this.count);

			this.modelList = new ListModelList();

			if ((list != null) && (list.size() > 0)) {
				this.modelList.addAll(list);
			}

			this.gridSearchResult.setModel(this.modelList);
		} catch (BusinessException e) {
			logger.error(e);
		}
	}

	public void onClick$btnSearch() {
		try {
			// Same flow as showList: reset to the first row, count all matches for the current
			// merchant name, then load the first page through search.
			offset = 0;
			indexSearch = offset + 1;

			String merchantName = txtMerchantName.getValue();

			List<CashoutUnitRequest> list = cashoutUnitRequestService.getCashoutUnitRequestByName(this.step, merchantName, this.organization.getOrganizationId(), null,	null, this.offset, -1);
			this.count = list.size();

			search();

		} catch (BusinessException e) {
			logger.error(e);
		}
	}

	/**
	 * A null date gives an empty string; otherwise the date is formatted as yyyy-MM-dd with a new
	 * SimpleDateFormat on each call.
	 */
	public String datetoString(Date date) {
		if (date == null)
			return "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}

	public void sendEmailApproveReject(Unit unit, CashoutUnitRequest cashout, String type) throws MessagingException {

		// The template is looked up by type (CASHAPPROVE or CASHREJECT) and the admin's
		// organization id.
		EmailTemplate template = emailService.findEmailContentByTypeAndOrgId(type, admin.getOrganization().getOrganizationId());

		// Ten values fill placeholders {0} to {9}: unit name, unit account number, unit name
		// again, bank name, destination account, destination customer name, reason, amount, a
		// literal "0", and amount again.
		String emailContent = new MessageFormat(template.getContents()).format(new String[] { unit.getName(),	unit.getAccountNumber(), unit.getName(), cashout.getDstBank().getBankName(), cashout.getDestinationBankAccount(), cashout.getDestinationCustName(), cashout.getReason(), cashout.getAmount().toString(), "0", cashout.getAmount().toString() });

		EmailDTO mail = new EmailDTO();
		mail.setEmailBody(emailContent);
		mail.setEmailSubject(template.getSubject());
		// The email goes to the unit's own address and is sent on behalf of the admin's
		// organization.
		mail.setEmailTo(unit.getEmail());
		logger.info("send email to " + mail.getEmailTo());
		emailService.sendEmailSample(admin.getOrganization(), mail);
	}

	private Boolean isSufficientCOBalance(Organization organization, BigDecimal amount) {
		// The check passes when the balance is at least the amount; a balance of 500 against an
		// amount of 500 gives true, and 499 gives false.
		return (organization.getOrganizationBalance().getBalanceSummary().compareTo(amount) >= 0);
	}

	private Boolean isSufficientBankBalance(Organization organization, BigDecimal amount) {
		// Only the organization's main bank account is checked, with the same at-least comparison
		// as the CO balance.
		OrganizationBank organizationBank = organizationBankService.findMainOrganizationBank(organization.getOrganizationId());
		return (organizationBank.getBalance().compareTo(amount) >= 0);
	}

}
