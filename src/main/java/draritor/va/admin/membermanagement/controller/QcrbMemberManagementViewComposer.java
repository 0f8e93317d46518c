/*
 * Shows one member's record in an admin view, with profile labels, ID image buttons, the member's
 * organization membership and balance, a paged book ledger with export and receipt reprint, and
 * lock and unlock actions. doAfterCompose reads the member from the arg map, looks up Spring
 * services, fills the labels and renders the membership and image grids. The shared condition map
 * and offsetBookLedger hold the current ledger query: the View and Search buttons rebuild
 * condition and call searchBookLedger, the paging listener changes only the offset and calls
 * refreshModel, and export reuses condition. Lock and unlock change orgMember after a confirm
 * dialog and record an activity, and a full unlock also fetches a temporary PIN from a remote API
 * and emails it to the member.
 */
package draritor.va.admin.membermanagement.controller;

import com.google.gson.Gson;

import draritor.va.core.base.BaseSearchByParam;
import draritor.va.core.bean.EmailContent;
import draritor.va.core.bean.UpdatePinResponse;
import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.common.util.ReportUtils;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.DataSwitching;
import draritor.va.core.entity.EmailDTO;
import draritor.va.core.entity.Lookup;
import draritor.va.core.entity.Member;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationMember;
import draritor.va.core.entity.User;
import draritor.va.core.entity.role.FunctionGroup;
import draritor.va.core.entity.view.BookLedgerView;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.BookLedgerViewService;
import draritor.va.core.service.CityService;
import draritor.va.core.service.CountryService;
import draritor.va.core.service.EmailService;
import draritor.va.core.service.LookupService;
import draritor.va.core.service.OrganizationBankService;
import draritor.va.core.service.OrganizationMemberService;
import draritor.va.core.service.ProvinceService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.exception.BusinessException;
import draritor.va.core.services.PushAPI;
import draritor.va.core.validator.ComponentValidation;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.mail.MessagingException;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.apache.log4j.Logger;
import org.zkoss.image.AImage;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Button;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Groupbox;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Image;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

/**
 * Composer for the member detail page. The fields arg, modelList and gridSearchResult are used but
 * not declared here, so they are inherited through CommonSearchComposer.
 */
public class QcrbMemberManagementViewComposer extends CommonSearchComposer {
	private static final long serialVersionUID = -1531673043788794522L;

	private static final Logger logger = Logger.getLogger(QcrbMemberManagementViewComposer.class);
	private Window winQcrbMemberManagementView;
	private Window winMemberManagementViewLock;	
	private Window winMemberManagementViewUnLock;
	/**
	 * These component fields are never assigned in this class, yet they are used right after
	 * super.doAfterCompose, so they must be wired to page components by the time it returns.
	 */
	private Div divSearchResultBookLedger;	
	private Grid gridContact;
	private Grid gridAddress;
	private Grid gridSearchResultBookLedger;
	private Row kyc;

	private Groupbox GBBookLedger;

	private Label lblAccountNumber;
	private Label lblPassword;
	private Label lblFullName;
	private Label lblFirstName;
	private Label lblMiddleName;
	private Label lblLastName;
	private Label lblMobileNumber;
	private Label lblPlaceOfBirth;
	private Label lblDateOfBirth;
	private Label lblGender;
	private Label lblIdType;
	private Label lblIdNo;
	private Label lblEmail;
	private Label lblAddress;	
	private Label lblPresentAddress;
	private Label lblCountry;
	private Label lblProvince;
	private Label lblCity;
	private Label lblPostalCode;
	private Label lblBarangay;
	private Label lblNationality;
	private Label lblNatureOfWork;
	private Label lblSourceOfFunds;
	private Label lblEstimatedMonthlyIncome;
	private Label lblPep;
	
	private Datebox bookLedgerDateFrom;
	private Datebox bookLedgerDateTo;
	
	private Label bookLedgerInquiryTime;
	private Label bookLedgerAccount;
	private Label bookLedgerPeriod;
	
	/**
	 * The member being shown, taken from the arg map. Every label, the image grid, the ledger's
	 * accountId and the lock and unlock activity records come from it.
	 */
	private Member membership;
	private User admin;
	private Organization adminCo;
	/**
	 * Loaded from the service by member id in doAfterCompose and shown in the membership grid. It
	 * is a separate object from orgMember, which lock and unlock change and save.
	 */
	private OrganizationMember organizationMember;

	private String currency;
	/**
	 * A fixed mask shown in the password label in place of any stored value.
	 */
	private static final String PASSWORD = "********";

	private Paging pagingBookLedger;
	/**
	 * Zero-based row offset of the ledger page now shown. It is computed as page index times
	 * limitBookLedger, so page 2 with a limit of 10 gives offset 20.
	 */
	private int offsetBookLedger;
	/**
	 * Page size from the MAX_ROW_PER_PAGE system parameter. It is used both as the fetch limit and
	 * as the paging component's page size.
	 */
	private int limitBookLedger;
	private int countBookLedger;
	/**
	 * Running row number for the ledger renderer. It is reset to offset plus one before each
	 * fetch, so with offset 20 the first row shows 21.
	 */
	private int indexNo;

	/**
	 * Filter passed to the ledger queries and to export. doAfterCompose seeds it with the member
	 * id, and each View or valid Search replaces it with a new map.
	 */
	private Map<String, Object> condition = new HashMap<String, Object>();
	
	private Button btnExport;	
	private Button btnUnLock;
	private Button btnLock;
	private Listbox listBoxExport;
	private Boolean isLock = false;
	/**
	 * Export formats offered in the listbox. The chosen string is passed unchanged to ReportUtils
	 * as the report format.
	 */
	private String [] exportList = new String[]{"PDF", "CSV", "EXCEL"};
	/**
	 * Jasper templates are read from the classpath with getResourceAsStream when a report is
	 * built.
	 */
	private final String REPORT_PATH = "/reportmember/member_view_ledger_report.jasper";
	private final String REPORT_STRUK_PLNPREPAID_PATH = "/reportmember/cetak_ulang_struk_plnprepaid.jasper";
	private final String REPORT_STRUK_PLNPOSTPAID_PATH = "/reportmember/cetak_ulang_struk_plnpostpaid.jasper";
	private final String REPORT_STRUK_BPJS_PATH = "/reportmember/cetak_ulang_struk_bpjs.jasper";

	private LookupService lookupService;
	private CountryService countryService;
	private ProvinceService provinceService;
	private CityService cityService;
	private OrganizationMemberService organizationMemberService;
	private OrganizationBankService organizationBankService;
	private BookLedgerViewService bookLedgerViewService;
	private SystemParameterService systemParameterService;
	private OrganizationMember orgMember;
	private ActivityService activityService;
	private FunctionGroup functionGroup;
	private EmailService emailService;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// All setup steps run in one try block. A failure at any step is printed and shown, and
		// every label, grid and listener after it stays unset.
		try {
			// Must run first, because arg and the wired components are used by every later step.
			super.doAfterCompose(comp);
			// Both values come from the arg map given by the page that opened this view.
			// membership must be present, because its id is read on the next step.
			this.membership = (Member) arg.get("membership");
			this.orgMember = (OrganizationMember) arg.get("orgMember");
			condition.put("accountId", membership.getMemberId());
			this.lookupService = (LookupService) SpringUtil.getBean("lookupService");
			this.countryService = (CountryService) SpringUtil.getBean("countryService");
			this.provinceService = (ProvinceService) SpringUtil.getBean("provinceService");
			this.cityService = (CityService) SpringUtil.getBean("cityService");

			this.organizationBankService = (OrganizationBankService) SpringUtil.getBean("organizationBankService");
			this.organizationMemberService = (OrganizationMemberService) SpringUtil.getBean("organizationMemberService");
			this.bookLedgerViewService = (BookLedgerViewService) SpringUtil.getBean("bookLedgerViewService");
			this.systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");	
			this.activityService = (ActivityService) SpringUtil.getBean("activityService");
			this.emailService = (EmailService) SpringUtil.getBean("emailService");
			// The parsed value drives page size for the whole view. A non-numeric value throws
			// here and ends setup through the catch below.
			limitBookLedger = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());
			
			// The ledger area stays hidden until the View button on the membership row is clicked.
			divSearchResultBookLedger.setVisible(false);
			// The listener changes only offsetBookLedger and then calls refreshModel, which reuses
			// the current condition.
			pagingBookLedger.addEventListener("onPaging", new OnPagingEventListener());
			
			// Fetched again by member id, not taken from orgMember, and then rendered by search().
			this.organizationMember = organizationMemberService.getOrganizationMemberByMembershipId(membership.getMemberId());
			this.admin = ContextHelper.getUser();
			functionGroup = admin.getFunctionGroup();
			this.adminCo = null;
			
			// adminCo stays null for an admin with no organization.
			if (admin.getOrganization() != null) {
				this.adminCo = admin.getOrganization();
			}
			
			// Any gender code other than "M" or "m" is shown as Female.
			String gender = membership.getMemberDetail().getGender().equalsIgnoreCase("M") ? "Male" : "Female";
			
			lblAccountNumber.setValue(membership.getLoginId());
			lblPassword.setValue(PASSWORD);
			
			String fullname = membership.getName();
			String firstname = "";
			String middlename = "";
			String lastname = "";
			
			// The name is split on single spaces. The last word becomes the last name, the word
			// before it the middle name, and every earlier word the first name, each with a
			// leading space. For "A B C D" this gives last "D", middle "C" and first " A B". A
			// two-word name gets first " A", last "B" and no middle name, and a one-word name fills
			// only the full name label.
			if(fullname.split(" ").length > 1) {
				lastname = fullname.split(" ")[fullname.split(" ").length - 1];
			}
			
			if(fullname.split(" ").length > 2) {
				middlename = fullname.split(" ")[fullname.split(" ").length - 2];
			}
			
			for (int i = 0; i < fullname.split(" ").length - (middlename.isEmpty() ? 1 : 2); i++) {
				firstname += " " + fullname.split(" ")[i];
			}
			
			lblFullName.setValue(fullname);
			lblFirstName.setValue(firstname);
			lblMiddleName.setValue(middlename);
			lblLastName.setValue(lastname);
			
			lblDateOfBirth.setValue(FormatterUtil.dateFormat(membership.getMemberDetail().getDateOfBirth()));	
			lblMobileNumber.setValue(membership.getMobileNumber());

			// The KYC row is made visible for every member.
			kyc.setVisible(true);
			lblPlaceOfBirth.setValue(membership.getMemberDetail().getPlaceOfBirth());
			lblIdNo.setValue(String.valueOf(membership.getMemberDetail().getIdNumber()) == null ? "" : membership.getMemberDetail().getIdNumber());
			
			
			// The ID type code is turned into display text through the IDC_TYPE lookup group. With
			// no ID type, the label keeps its page value.
			if (membership.getMemberDetail().getIdType() != null) {
				lblIdType.setValue(
						lookupService.getLookupByGroupCodeAndCode("IDC_TYPE", membership.getMemberDetail().getIdType()).getLookupValue());
			}
			
			lblGender.setValue(gender);

			if (adminCo != null) {
				lblEmail.setValue(membership.getEmail());				
			} else {
				lblEmail.setValue(membership.getEmail());
			}

			// Each optional detail falls back to an empty string, so no label is given null.
			lblAddress.setValue(
					membership.getMemberDetail().getPermanentAddress() == null ? "" : membership.getMemberDetail().getPermanentAddress());
			lblPresentAddress.setValue(
					membership.getMemberDetail().getAddress() == null ? "" : membership.getMemberDetail().getAddress());
			lblCountry.setValue(
					membership.getMemberDetail().getCountry() == null ? "" : membership.getMemberDetail().getCountry());
			lblProvince.setValue(
					membership.getMemberDetail().getProvince() == null ? "" : membership.getMemberDetail().getProvince());
			lblCity.setValue(
					membership.getMemberDetail().getCity() == null ? "" : membership.getMemberDetail().getCity());
			lblBarangay.setValue(
					membership.getMemberDetail().getBarangay() == null ? "" : membership.getMemberDetail().getBarangay());
			lblPostalCode.setValue(
					membership.getMemberDetail().getPostalCode() == null ? "" : membership.getMemberDetail().getPostalCode());
			lblNationality.setValue(
					membership.getMemberDetail().getNationality() == null ? "" : membership.getMemberDetail().getNationality());
			// Job and estimated income are objects, so their name fields are shown rather than the
			// objects.
			lblNatureOfWork.setValue(
					membership.getMemberDetail().getJob() == null ? "" : membership.getMemberDetail().getJob().getName());
			lblSourceOfFunds.setValue(
					membership.getMemberDetail().getSourceOfFunds() == null ? "" : membership.getMemberDetail().getSourceOfFunds());
			lblEstimatedMonthlyIncome.setValue(
					membership.getMemberDetail().getEstimatedMonthlyIncome() == null ? "" : membership.getMemberDetail().getEstimatedMonthlyIncome().getEstimatedMonthlyIncomeName());
			
			// Both date boxes start at the current date and time, so a first View or Search covers
			// today.
			bookLedgerDateFrom.setValue(new Date());
			bookLedgerDateTo.setValue(new Date());
			
			// The placeholder item has a null value and is selected first. The listener in
			// bindComponents keeps Export disabled whenever this item is selected.
			Listitem listItemExport = new Listitem();
	        listItemExport.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
	        listItemExport.setValue(null);
	        listItemExport.setSelected(true);
	        listItemExport.setParent(listBoxExport);
	        
	        // One item per format, with label and value the same string.
	        for (int i = 0; i < exportList.length; i++) {
	        	Listitem listItem = new Listitem();
	        	listItem.setValue(exportList[i]);
	        	listItem.setLabel(exportList[i]);
	        	listItem.setParent(listBoxExport);
	        	
	        }
			
			// modelList is a single inherited field that search, searchContact and the ledger
			// methods each reassign, so it points at whichever grid model was set last.
			modelList = new ListModelList();
			// Order matters: the renderer must be set before search() sets the model that it
			// renders.
			gridSearchResult.setRowRenderer(createGridRowRenderer());
			search();
			
			// The image grid is built after the membership grid, and bindComponents then attaches
			// the export listener.
			searchContact();
			bindComponents();
		} catch (Exception e) {
			e.printStackTrace();
			Messagebox.show(e.getMessage(), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
		}
	}
	
	/**
	 * Enables Export only while a real format is selected. The placeholder's null value disables
	 * it again.
	 */
	private void bindComponents() {
		listBoxExport.addEventListener(Events.ON_SELECT, new SerializableEventListener() {
			public void onEvent(Event event) throws Exception {
				if (event.getName().equals(Events.ON_SELECT)) {
					if (listBoxExport.getSelectedItem().getValue() != null) {
						btnExport.setDisabled(false);
					} else {
						btnExport.setDisabled(true);
					}
				}
			}
		});
	}
	
	/**
	 * Delegates to the superclass unchanged.
	 */
	protected void navigateTo(String url, Map<String, Object> args, Component currentComponent) {
		super.navigateTo(url, args, currentComponent);
	}

	/**
	 * Returns to the member list page and passes no arguments.
	 */
	public void onClick$btnBack() {
		navigateTo("~./va/membermanagement/memberManagement.zul", null, winQcrbMemberManagementView);
	}
	
	/**
	 * Renders a membership row: organization code, organization name, formatted balance with a
	 * View button, status text and the member's effective dates.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 112257226428925146L;

			@Override
			public void render(Row row, Object data, int ind) throws Exception {
				renderDataRow(row, (OrganizationMember) data);
			}

			private void renderDataRow(Row row, final OrganizationMember organizationMember) {
				try {
					new Label(organizationMember.getOrganization().getOrganizationCode()).setParent(row);
					new Label(organizationMember.getOrganization().getName()).setParent(row);
					Div actionDivBalance = new Div();
					final Button btnViewBalance = new Button("View");
					btnViewBalance.setStyle("margin-left: 10px");
					new Label(FormatterUtil.bigDecimalFormat(organizationMember.getBalanceSummary()))					
							.setParent(actionDivBalance);
					btnViewBalance.setParent(actionDivBalance);
					btnViewBalance.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						private static final long serialVersionUID = 4354792252688672235L;
	
						@Override
						public void onEvent(Event event) {
							String eventName = event.getName();
	
							if (eventName.equals(Events.ON_CLICK)) {
								// View starts a fresh ledger query at the first page. Unlike the
								// Search button, it does not call ComponentValidation.isValidDate,
								// and it does not update the inquiry header labels.
								condition = new HashMap<>();
								offsetBookLedger = 0;
						
								// The null checks test the Datebox components, not their values.
								Date dateFrom = bookLedgerDateFrom != null ? FormatterUtil.discardTimeDetail(bookLedgerDateFrom.getValue()) : null;
								Date dateTo = bookLedgerDateTo != null ? FormatterUtil.setOneMilisecondBeforeMidnight(bookLedgerDateTo.getValue()) : null;
								
								condition.put("accountId", membership.getMemberId());
								if (dateFrom != null)
									condition.put("dateFrom", dateFrom);
								if (dateTo != null)
									condition.put("dateTo", dateTo);
								
								
								searchBookLedger(condition);								
								divSearchResultBookLedger.setVisible(true);
							}
						}
	
					});
					actionDivBalance.setParent(row);
					
					// The status code is INA unless the member's verified flag is 2, which gives
					// UPG. The shown text is that code's value in the STATUS lookup group, or
					// empty if the lookup returns null.
					String status = "INA";
					
					if (organizationMember.getMember().getVerifiedFlag() == 2)
						status = "UPG";
					Lookup l = lookupService.getLookupByGroupCodeAndCode("STATUS", status);

					String val = l == null ? "" : l.getLookupValue();
					new Label(val).setParent(row);
										
					new Label(FormatterUtil.dateFormat(organizationMember.getMember().getEffectiveDateFrom())).setParent(row);					
					new Label(FormatterUtil.dateFormat(organizationMember.getMember().getEffectiveDateTo())).setParent(row);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}

		};
	}

	/**
	 * Puts at most one row, organizationMember, into the grid. The row is shown only when the
	 * admin's organization code equals the member's organization code, or when the admin type
	 * trimmed equals SYS_ADM ignoring case, so "sys_adm " also qualifies. Otherwise the grid is
	 * empty.
	 */
	protected void search() {
		List<OrganizationMember> organizationMembers = new ArrayList<>();
		
		OrganizationMember orgMember = this.organizationMember;
		boolean isMemberOfCO = admin.getOrganization() != null && orgMember.getOrganization().getOrganizationCode().equals(admin.getOrganization().getOrganizationCode());
		boolean isSuperAdmin = admin.getType().trim().equalsIgnoreCase("SYS_ADM");
		if (isMemberOfCO || isSuperAdmin) {
			organizationMembers.add(orgMember);
		}							

		modelList = new ListModelList();
		modelList.addAll(organizationMembers);
		gridSearchResult.setModel(modelList);
	}

	/**
	 * Builds a one-row grid for the member whose renderer adds the three ID image buttons.
	 */
	protected void searchContact() {
		List<Member> contacts = new ArrayList<>();
		
		contacts.add(membership);
		gridContact.setRowRenderer(createGridRowRendererContact());

		modelList = new ListModelList();
		modelList.addAll(contacts);
		gridContact.setModel(modelList);
	}
	
	/**
	 * Renderer for the image row: it wraps each stored file in an image and adds one button per
	 * image, which opens the image in a modal.
	 */
	protected SerializableRowRenderer createGridRowRendererContact() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 112257226428925146L;

			@Override
			public void render(Row row, Object data, int ind) throws Exception {
				renderDataRow(row, (Member) data);
			}

			private void renderDataRow(Row row, final Member contact) {
				try {
					// Each image is built from stored bytes under a fixed name. Missing bytes give
					// a null image, and its button is disabled.
					final AImage selfie = contact.getMemberDetail().getFileSelfieIdCard() == null ? null : (new AImage("selfie.jpg",
							contact.getMemberDetail().getFileSelfieIdCard()));
					final AImage ktp = contact.getMemberDetail().getFileIdCard() == null ? null : (new AImage("ktp.jpg",
							contact.getMemberDetail().getFileIdCard()));
					final AImage signature = contact.getMemberDetail().getFileSignatureIdCard() == null ? null : (new AImage("signature.jpg",
							contact.getMemberDetail().getFileSignatureIdCard()));
					
					Button btnKtp = new Button("View Ktp");
					if (ktp == null)
						btnKtp.setDisabled(true);
					
					btnKtp.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						private static final long serialVersionUID = 4354792252688672235L;
	
						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
	
							if (eventName.equals(Events.ON_CLICK)) {
								String template = "~./va/membermanagement/modalPicture.zul";
								// Each click builds a new window from modalPicture.zul, puts the
								// image in an Hbox inside it and opens it as a modal. The
								// signature and selfie buttons repeat these steps with their own
								// image.
								Window imgWin = (Window) Executions.createComponents(template, null, null);
								
								Hbox hboxImg = new Hbox();
								Image image = new Image();
								image.setContent(ktp);
								image.setParent(hboxImg);
								image.setId("image");
								hboxImg.setParent(imgWin);
								imgWin.doModal();
							}
						}
	
					});
					btnKtp.setParent(row);
					
					Button btnSignature = new Button("View Signature");
					if (signature == null)
						btnSignature.setDisabled(true);
					
					btnSignature.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						private static final long serialVersionUID = 4354792252688672235L;
	
						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
	
							if (eventName.equals(Events.ON_CLICK)) {
								String template = "~./va/membermanagement/modalPicture.zul";
								Window imgWin = (Window) Executions.createComponents(template, null, null);
								
								Hbox hboxImg = new Hbox();
								Image image = new Image();
								image.setContent(signature);
								image.setParent(hboxImg);
								image.setId("image");
								hboxImg.setParent(imgWin);
								imgWin.doModal();
							}
						}
	
					});
					btnSignature.setParent(row);
					
					Button btnSelfie = new Button("View Selfie");
					if (selfie == null)
						btnSelfie.setDisabled(true);
					
					btnSelfie.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						private static final long serialVersionUID = 4354792252688672235L;
	
						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
	
							if (eventName.equals(Events.ON_CLICK)) {
								String template = "~./va/membermanagement/modalPicture.zul";
								Window imgWin = (Window) Executions.createComponents(template, null, null);
								
								Hbox hboxImg = new Hbox();
								Image image = new Image();
								image.setContent(selfie);
								image.setParent(hboxImg);
								image.setId("image");
								hboxImg.setParent(imgWin);
								imgWin.doModal();
							}
						}
	
					});
					btnSelfie.setParent(row);
					
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		};
	}

	/**
	 * Fetches one ledger page at offsetBookLedger for the given condition and resets the paging
	 * control to page 0 with the new total. Callers set the offset to 0 first, so the fetched rows
	 * match the active page.
	 */
	protected void searchBookLedger(Map<String, Object> condition) {
		modelList = new ListModelList();

		// Reset before the model is set so that the renderer numbers rows from the offset.
		indexNo = offsetBookLedger + 1;
		BaseSearchByParam<BookLedgerView> baseBookLedger = bookLedgerViewService.findMemberTransaction(condition, offsetBookLedger, limitBookLedger);
		countBookLedger = (int) baseBookLedger.getCount();
		List<BookLedgerView> bookLedger = baseBookLedger.getList();

		// The renderer is replaced on each search.
		gridSearchResultBookLedger.setRowRenderer(createGridRowBookLedger());
		pagingBookLedger.setTotalSize(countBookLedger);
		pagingBookLedger.setPageSize(limitBookLedger);
		pagingBookLedger.setActivePage(0);
		pagingBookLedger.setDetailed(true);
		pagingBookLedger.setParent(divSearchResultBookLedger);

		// A null or empty result leaves the model empty. The grid shows no rows, while paging
		// still shows the count.
		if (bookLedger != null && bookLedger.size() > 0) {
			modelList.addAll(bookLedger);
		}

		gridSearchResultBookLedger.setModel(modelList);
	}
	
	/**
	 * Turns a paging event into a new offset. Page 3 with a limit of 25 gives offset 75, and
	 * refreshModel then fetches rows 76 to 100.
	 */
	public final class OnPagingEventListener implements SerializableEventListener<Event> {
		private static final long serialVersionUID = -8125552194305537782L;

		@Override
		public void onEvent(Event event) {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				offsetBookLedger = pageNo * limitBookLedger;
				refreshModel();
			}
		}
	}

	@SuppressWarnings("deprecation")
	void refreshModel() {
		try {
			// Reset so that numbering continues from the page offset. The renderer increments it
			// once per rendered row.
			indexNo = offsetBookLedger + 1;
			modelList.clear();

			BaseSearchByParam<BookLedgerView> baseBookLedger = bookLedgerViewService.findMemberTransaction(condition, offsetBookLedger, limitBookLedger);
			countBookLedger = (int) baseBookLedger.getCount();
			List<BookLedgerView> bookLedger = baseBookLedger.getList();
			pagingBookLedger.setTotalSize(countBookLedger);
			modelList = new ListModelList();
			if (bookLedger != null && bookLedger.size() > 0) {
				modelList.addAll(bookLedger);
			}
			gridSearchResultBookLedger.setModel(modelList);
		} catch (Exception e) {
			logger.error(e);
		}
	}

	@SuppressWarnings("deprecation")
	public void onClick$btnSearchBookLedger() {
		try {			
			offsetBookLedger = 0;
			// The header labels are set before the date check, so they change even when the range
			// is rejected and no search runs. The condition of the last search stays until then.
			bookLedgerInquiryTime.setValue(FormatterUtil.dateTimestampFullFormat24Hours(new Date()));
			bookLedgerAccount.setValue(membership.getName());
			
			// The period label uses the raw box values, including any time part.
			bookLedgerPeriod.setValue(FormatterUtil.dateFullFormat(bookLedgerDateFrom.getValue()) + " - " + FormatterUtil.dateFullFormat(bookLedgerDateTo.getValue()));
			
			Date dateFrom = bookLedgerDateFrom != null ? FormatterUtil.discardTimeDetail(bookLedgerDateFrom.getValue()) : null;
			Date dateTo = bookLedgerDateTo != null ? FormatterUtil.setOneMilisecondBeforeMidnight(bookLedgerDateTo.getValue()) : null;

			
			if (ComponentValidation.isValidDate(bookLedgerDateFrom, bookLedgerDateTo)) {
				condition = new HashMap<>();
				if (dateFrom != null)
					condition.put("dateFrom", dateFrom);
				if (dateTo != null)
					condition.put("dateTo", dateTo);

			condition.put("accountId", membership.getMemberId());

			searchBookLedger(condition);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Renders one ledger entry: row number, post date, type, payment method, transaction number
	 * with an optional reprint button, description, amount, debit or credit, and balance.
	 */
	protected SerializableRowRenderer createGridRowBookLedger() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 112257226428925146L;

			@Override
			public void render(Row row, Object data, int ind) throws Exception {
				renderDataRow(row, (BookLedgerView) data);
			}

			private void renderDataRow(Row row, final BookLedgerView bookLedgerView) {
				try {
					// The number is the shared counter's value at render time, not the row index
					// ind.
					new Label(String.valueOf(indexNo++)).setParent(row);
					new Label(bookLedgerView.getPostDate()).setParent(row);
					new Label(bookLedgerView.getTransTypeName()).setParent(row);
					
					// A null or empty payment method shows as "-".
					new Label(bookLedgerView.getPaymentMethod() != null && !bookLedgerView.getPaymentMethod().isEmpty() ? bookLedgerView.getPaymentMethod() : "-").setParent(row);
					Div actionDivCetakUlang = new Div();
					final Button btnViewCetakUlang = new Button("Cetak Ulang Struk");
					btnViewCetakUlang.setStyle("margin-left: 10px");
					new Label(bookLedgerView.getTransactionNumber()).setParent(actionDivCetakUlang);
					
					// cetak ulang struk jika status = APP dan billerType BPJS, PLN_PRABAYAR atau PLN_PULSA_PASCABAYAR
					if ( bookLedgerView.getBillerType() != null && !bookLedgerView.getBillerType().isEmpty() && bookLedgerView.getStatus().equals("APP") && 
							(bookLedgerView.getBillerType().equals("BPJS") || 
							bookLedgerView.getBillerType().equals("PLN_PRABAYAR") || 
							bookLedgerView.getBillerType().equals("PLN_PULSA_PASCABAYAR")) ) {
						// The reprint button is attached only when the condition above holds.
						// Otherwise the cell shows only the transaction number.
						btnViewCetakUlang.setParent(actionDivCetakUlang);
				
						btnViewCetakUlang.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
							private static final long serialVersionUID = 4354792252688672235L;
		
							@Override
							public void onEvent(Event event) {
								String eventName = event.getName();
		
								if (eventName.equals(Events.ON_CLICK)) {
									// Passes the row's own view object, so each button reprints
									// its own transaction.
									cetakUlangStrukBiller(bookLedgerView);
								}
							}
		
						});
					}
					actionDivCetakUlang.setParent(row);				
				
					// A null or empty description shows as "-".
					new Label(bookLedgerView.getDescription() != null && !bookLedgerView.getDescription().equals("") ? bookLedgerView.getDescription() : "-").setParent(row);
					new Label(FormatterUtil.bigDecimalFormat(bookLedgerView.getTrxAmount())).setParent(row);
					new Label(bookLedgerView.getDebitCredit()).setParent(row);
					// The balance is shown as given, while the amount goes through
					// bigDecimalFormat.
					new Label(bookLedgerView.getBalance()).setParent(row);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
		};
	}
	
	public void onClick$btnExport() {
		// The selected item's value is the format string from exportList. The button is enabled
		// only when a real format is selected.
		logger.info("export to " + listBoxExport.getSelectedItem().getValue());
		Map<String, Object> mapParameter = new HashMap<String, Object>();
		String periode = "-";
		// Periode stays "-" when the from-date box is empty.
		if (bookLedgerDateFrom.getValue() != null && bookLedgerDateTo != null) {
			periode = FormatterUtil.dateFullFormat(bookLedgerDateFrom.getValue()) + " - " + FormatterUtil.dateFullFormat(bookLedgerDateTo.getValue());			
		}

		mapParameter.put("member", membership.getName());
		mapParameter.put("periode", periode);
		
		InputStream templateStream = getClass().getResourceAsStream(REPORT_PATH);
		// Export fetches every row matching the condition of the last search, not just the current
		// page. Before any search, the condition holds only the member.
		List<BookLedgerView> exportList = bookLedgerViewService.findAllMemberTransaction(condition);
		JRDataSource dataSource = new JRBeanCollectionDataSource(exportList);
		ReportUtils reportUtils = new ReportUtils();
		// The download name is the member's name followed by "-book-ledger".
		String fileName = membership.getName() + "-book-ledger";
		reportUtils.downloadReportDetail(fileName, templateStream, dataSource, mapParameter,
				listBoxExport.getSelectedItem().getValue());
	}
	
	/**
	 * Asks for confirmation, then applies the unlock. A HELPDESK_APPROVAL function group only sets
	 * approveUnlock and the approver and leaves the lock flag alone. Any other group clears the
	 * lock, resets the retry counter to 0 and emails a temporary PIN. The success text is chosen
	 * before the dialog to match these two paths.
	 */
	public void onClick$btnUnlock() {
		String message = "va.admin.systemsettingmanagement.membermanagement.message.unlock.confirm";
		boolean isHelpDesk =  functionGroup.getFunctionGroupCode().equalsIgnoreCase("HELPDESK_APPROVAL");
		String notif = isHelpDesk ? "va.admin.systemsettingmanagement.usermaintenance.message.unlock.waiting" : "va.admin.systemsettingmanagement.usermaintenance.message.unlock.success";

		Messagebox.show(CommonFns.getLabel(message), CommonFns.getLabel("va.common.question"),
				Messagebox.OK + Messagebox.CANCEL, Messagebox.QUESTION, new EventListener() {
					public void onEvent(Event e) throws BusinessException, MessagingException {
						if ("onOK".equals(e.getName())) {
							String requestFrom = "";
							// For KEPALA_PENGAWAS, requestFrom takes the previous approver. It
							// must be read here, before setApproveBy overwrites that value below.
							// For other groups it stays empty.
							if (functionGroup.getFunctionGroupCode().equalsIgnoreCase("KEPALA_PENGAWAS")){
								requestFrom = orgMember.getApproveBy();
							}
							
							if (isHelpDesk) {
								orgMember.setApproveUnlock(true);
								orgMember.setApproveBy(admin.getLoginId());
								organizationMemberService.updateOrganizationMember(orgMember);
								
								activityService.createActivity(admin.getLoginId(), membership.getLoginId(),
										"Unlock Member", "User " + admin.getLoginId() + " unlocking user "
												+ membership.getLoginId(),
										"UNLOCKED", "SETTLED", requestFrom);
							} else {
								orgMember.setLocked(false);
								orgMember.setRetryCounter(0);
								orgMember.setApproveUnlock(false);
								orgMember.setApproveBy(admin.getLoginId());
								organizationMemberService.updateOrganizationMember(orgMember);
								
								activityService.createActivity(admin.getLoginId(), membership.getLoginId(),
										"Unlock Member", "User " + admin.getLoginId() + " unlocking user "
												+ membership.getLoginId(),
										"UNLOCKED", "SETTLED", requestFrom);
								
								// The unlock is already saved and recorded, so an email failure is
								// only logged, and success is still shown.
								try {
									sendTemporaryPinToEmail(orgMember);
								} catch (Exception ex) {
									logger.error("failed send email to " + orgMember.getMember().getEmail());
								}
							}
							Messagebox.show(CommonFns.getLabel(notif),
									CommonFns.getLabel("va.common.success"), Messagebox.OK, Messagebox.INFORMATION);
							// Closes the unlock window by posting an onClose event to it.
							Events.postEvent("onClose", winMemberManagementViewUnLock, null);
						}
					}
				});
				
	}
	
	/**
	 * Posts the member's login id and organization code as JSON to the URLWOI system parameter
	 * plus "/member/updatePinMember". It reads the returned PIN and emails it using the
	 * organization's UNLOCKAPPROVE template. A response with the failure flag set throws
	 * BusinessException before any email is built.
	 */
	public void sendTemporaryPinToEmail(OrganizationMember orgMember) throws MessagingException, BusinessException {		
		Member member = orgMember.getMember();		
		String url = systemParameterService.getSystemParameterByCode("URLWOI").getSystemParameterValue();
		url += "/member/updatePinMember";		
		Map<String, String>mapRequest = new HashMap<>();
		
		mapRequest.put("account", member.getLoginId());
		mapRequest.put("issuer", orgMember.getOrganization().getOrganizationCode());		
		String jsonRequest = new Gson().toJson(mapRequest);
		String result = new PushAPI().sendPostApiJson(url, jsonRequest);
		UpdatePinResponse response = new Gson().fromJson(result, UpdatePinResponse.class);
		if (response.getFailure()) {
			throw new BusinessException();
		}				
		String pinTemp = response.getPin();		
		EmailContent emailDto = new EmailContent();
		emailDto.setAccountName(member.getName());
		emailDto.setPinTemp(pinTemp);

		// The template and the sender are those of the member's organization.
		String template = emailService.emailContent("UNLOCKAPPROVE", orgMember.getOrganization().getOrganizationId());
		// The template is filled with the member's name and the temporary PIN through
		// EmailContent.
		String emailContent = emailService.setMessageWithParam(template, emailDto);
		EmailDTO mail = new EmailDTO();
		mail.setEmailBody(emailContent);
		mail.setEmailSubject("Persetujuan Unlock Akun");
		mail.setEmailTo(member.getEmail());
		logger.info("send email to " + mail.getEmailTo());
		// Sent through the member's organization, to the member's email address.
		emailService.sendEmailSample(orgMember.getOrganization(), mail);
	}
	/**
	 * Asks for confirmation, then sets the lock flag, clears approveUnlock, records the admin as
	 * approver, saves and records a LOCKED activity. Every confirmed lock applies directly,
	 * whatever the function group. Only requestFrom depends on it, read before the approver is
	 * overwritten.
	 */
	public void onClick$btnLock() {
		String message = "va.admin.systemsettingmanagement.membermanagement.message.lock.confirm";
		boolean isHelpDesk =  functionGroup.getFunctionGroupCode().equalsIgnoreCase("HELPDESK_APPROVAL");

		Messagebox.show(CommonFns.getLabel(message), CommonFns.getLabel("va.common.question"),
				Messagebox.OK + Messagebox.CANCEL, Messagebox.QUESTION, new EventListener() {
					public void onEvent(Event e) throws BusinessException {
						if ("onOK".equals(e.getName())) {
							String requestFrom = "";
							if (functionGroup.getFunctionGroupCode().equalsIgnoreCase("KEPALA_PENGAWAS")){
								requestFrom = orgMember.getApproveBy();
							}
							
							orgMember.setLocked(true);
							orgMember.setApproveUnlock(false);
							orgMember.setApproveBy(admin.getLoginId());
							organizationMemberService.updateOrganizationMember(orgMember);
							
							activityService.createActivity(admin.getLoginId(), membership.getLoginId(),
									"Lock Member", "User " + admin.getLoginId() + " locking user "
											+ membership.getLoginId(),
									"LOCKED", "SETTLED", requestFrom);
							
							Messagebox.show(
									CommonFns.getLabel("va.admin.systemsettingmanagement.usermaintenance.message.lock.success"),
									CommonFns.getLabel("va.common.success"), Messagebox.OK, Messagebox.INFORMATION);
							// Closes the lock window by posting an onClose event to it.
							Events.postEvent("onClose", winMemberManagementViewLock, null);
						}
					}
				});
	}
	
	/**
	 * Rebuilds a receipt from the transaction's stored DataSwitching JSON and downloads it as a
	 * PDF. The template and parameters depend on the biller type, and a type not handled below
	 * produces no download.
	 */
	public void cetakUlangStrukBiller(BookLedgerView bookLedgerView) {
		Map<String, Object> mapParameter = new HashMap<String, Object>();
		String periode = "-";
		Gson gson = new Gson();
		DataSwitching dataSwitching = gson.fromJson(bookLedgerView.getDataSwitching(), DataSwitching.class);		
		String DECIMAL_FORMAT = "#,###,###,###,##0.00"; 
		String DECIMAL_FORMAT_COMMA_NO_DECIMAL = "#,###,###,###,##0"; 
		// Italian symbols use "." for grouping and "," for decimals. So 1234567.5 becomes
		// "1.234.567,50" with formatter and "1.234.568" with formatterNoDecimal, whose default
		// HALF_EVEN rounding goes to the even 8.
		DecimalFormat formatter = new DecimalFormat(DECIMAL_FORMAT, new DecimalFormatSymbols(Locale.ITALIAN));
		DecimalFormat formatterNoDecimal = new DecimalFormat(DECIMAL_FORMAT_COMMA_NO_DECIMAL, new DecimalFormatSymbols(Locale.ITALIAN));
		
		if (bookLedgerView.getBillerType().equals("PLN_PRABAYAR")) {

			mapParameter.put("tanggal", FormatterUtil.dateTimestampFormat(bookLedgerView.getSettlementDate()));
			mapParameter.put("idPelanggan", dataSwitching.getNoPelanggan());
			mapParameter.put("noMeter", dataSwitching.getNoMeter());
			mapParameter.put("nama", dataSwitching.getNama());
			mapParameter.put("tarifDaya", dataSwitching.getTarifDaya());
			mapParameter.put("noRef", dataSwitching.getRef());
			mapParameter.put("rpBayar", "Rp " + formatterNoDecimal.format(dataSwitching.getTotalBayar()));
			mapParameter.put("meterai", "Rp " + formatter.format(dataSwitching.getBiayaMaterai()));
			mapParameter.put("ppn", "Rp " + formatter.format(dataSwitching.getBiayaPpn()));
			mapParameter.put("ppj", "Rp " + formatter.format(dataSwitching.getBiayaPpj()));
			mapParameter.put("angsuran", "Rp " + formatter.format(dataSwitching.getBiayaAngsuran()));
			mapParameter.put("rpStroomToken", "Rp " + formatter.format(dataSwitching.getBiayaToken()));
			mapParameter.put("jumlahKwh", dataSwitching.getJumlahKwh());
			mapParameter.put("stroomToken", dataSwitching.getToken());
			mapParameter.put("adminBank", "Rp " + formatterNoDecimal.format(dataSwitching.getBiayaAdmin()));
			mapParameter.put("pesan", dataSwitching.getPesan());
			
			InputStream templateStream = getClass().getResourceAsStream(REPORT_STRUK_PLNPREPAID_PATH);
			ReportUtils reportUtils = new ReportUtils();
			String fileName = "cetak-ulang-struk-plnprepaid-" + membership.getName() + "-" +  dataSwitching.getRef();
			// JREmptyDataSource(1) supplies a single empty record, so the report prints once and
			// takes all its values from mapParameter.
			reportUtils.downloadReportDetail(fileName, templateStream, new JREmptyDataSource(1), mapParameter, "pdf");
		} else if (bookLedgerView.getBillerType().equals("PLN_PULSA_PASCABAYAR")) { // cetak ulang struk pln postpaid			
			
			mapParameter.put("tanggal", FormatterUtil.dateTimestampFormat(bookLedgerView.getSettlementDate()));
			mapParameter.put("idPelanggan", dataSwitching.getNoPelanggan());
			mapParameter.put("nama", dataSwitching.getNama());
			mapParameter.put("tarifDaya", dataSwitching.getTarifDaya());
			mapParameter.put("blth", dataSwitching.getBlth());
			mapParameter.put("standMeter", dataSwitching.getStandMeter());
			mapParameter.put("totalTagihan", "Rp " + formatterNoDecimal.format(dataSwitching.getTotalTagihan()));
			mapParameter.put("noRef", dataSwitching.getRef());
			mapParameter.put("adminBank", "Rp " + formatterNoDecimal.format(dataSwitching.getBiayaAdmin()));
			mapParameter.put("totalBayar", "Rp " + formatterNoDecimal.format(dataSwitching.getTotalBayar()));
			mapParameter.put("jumlahTunggakan", dataSwitching.getJumlahTunggakan());
			mapParameter.put("pesan", dataSwitching.getPesan());
			
			InputStream templateStream = getClass().getResourceAsStream(REPORT_STRUK_PLNPOSTPAID_PATH);
			ReportUtils reportUtils = new ReportUtils();
			// The file name joins the receipt kind, the member's name and the transaction
			// reference.
			String fileName = "cetak-ulang-struk-plnpostpaid-" + membership.getName() + "-" +  dataSwitching.getRef();
			reportUtils.downloadReportDetail(fileName, templateStream, new JREmptyDataSource(1), mapParameter, "pdf");
		} else if (bookLedgerView.getBillerType().equals("BPJS")) { // cetak ulang struk bpjs
			// The BPJS receipt shows the settlement date in two formats, one for the mobile
			// transaction date and one timestamp.
			mapParameter.put("idTransaksi", dataSwitching.getRef());
			mapParameter.put("tanggalTransaksiMobile", FormatterUtil.dateFormatTransactionMobile(bookLedgerView.getSettlementDate()));
			mapParameter.put("tanggal", FormatterUtil.dateTimestampFormat(bookLedgerView.getSettlementDate()));
			mapParameter.put("noVaKepalaKeluarga", dataSwitching.getNoVaKepalaKeluarga());
			mapParameter.put("noVa", dataSwitching.getNoVa());
			mapParameter.put("nama", dataSwitching.getNama());
			mapParameter.put("jumlahAnggotaKeluarga", dataSwitching.getJumlahAnggotaKeluarga());
			mapParameter.put("periode", dataSwitching.getPeriode());
			mapParameter.put("totalTagihan", "Rp " + formatterNoDecimal.format(dataSwitching.getTotalTagihan()));
			mapParameter.put("adminBank", "Rp " + formatterNoDecimal.format(dataSwitching.getBiayaAdmin()));
			mapParameter.put("totalBayar", "Rp " + formatterNoDecimal.format(dataSwitching.getTotalBayar()));			
			mapParameter.put("pesan", dataSwitching.getPesan());
					
			InputStream templateStream = getClass().getResourceAsStream(REPORT_STRUK_BPJS_PATH);
			ReportUtils reportUtils = new ReportUtils();
			String fileName = "cetak-ulang-struk-bpjs-" + membership.getName() + "-" + dataSwitching.getRef();
			reportUtils.downloadReportDetail(fileName, templateStream, new JREmptyDataSource(1), mapParameter, "pdf");
		}	
	}
}
