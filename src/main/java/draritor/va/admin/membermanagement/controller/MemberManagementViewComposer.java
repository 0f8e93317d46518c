/*
 * Backs an admin screen that shows one member's profile, their organization membership, their
 * identity document images and a paged ledger of their transactions. From there the admin can
 * export the ledger, reprint receipts for some biller payments, and lock or unlock the membership.
 * doAfterCompose reads the member and organization member from the arg map, looks up the Spring
 * services, fills the profile labels and loads the organization and contact grids. Ledger searches
 * store their criteria in the shared condition map and reset offsetBookLedger, and paging and
 * export reuse that map. Each grid-loading method reassigns the inherited modelList, so paging
 * expects a ledger search to have run last.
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
import draritor.va.core.entity.City;
import draritor.va.core.entity.Country;
import draritor.va.core.entity.DataSwitching;
import draritor.va.core.entity.EmailDTO;
import draritor.va.core.entity.Lookup;
import draritor.va.core.entity.Member;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationMember;
import draritor.va.core.entity.Province;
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
 * arg, gridSearchResult and modelList are used here but not declared, so they come from
 * CommonSearchComposer or its ancestors.
 */
public class MemberManagementViewComposer extends CommonSearchComposer {

	private static final long serialVersionUID = -1531673043788794522L;
	private static final Logger logger = Logger.getLogger(MemberManagementViewComposer.class);

	/**
	 * None of the component fields below is assigned in this class. doAfterCompose reads them only
	 * after super.doAfterCompose, which must have filled them.
	 */
	private Window winMemberManagementView ;
	private Window winMemberManagementViewLock ;
	private Window winMemberManagementViewUnLock ;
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
	private Label lblLastName;
	private Label lblMobileNumber;
	private Label lblPlaceOfBirth;
	private Label lblDateOfBirth;
	private Label lblGender;
	private Label lblIdType;
	private Label lblIdNo;
	private Label lblEmail;
	private Label lblAddress;
	private Label lblCountry;
	private Label lblProvince;
	private Label lblCity;
	private Label lblPostalCode;
	private Label lblBarangay;
	private Label lblNationality;
	private Label lblNatureOfWork;
	private Label lblSourceOfFunds;
	private Label lblPep;
	private Datebox bookLedgerDateFrom;
	private Datebox bookLedgerDateTo;
	private Label bookLedgerInquiryTime;
	private Label bookLedgerAccount;
	private Label bookLedgerPeriod;
	
	/**
	 * The member passed in as "membership". It feeds every profile label, the accountId search
	 * key, the export and receipt file names, and the activity records.
	 */
	private Member membership;
	private User admin;
	private Organization adminCo;
	/**
	 * Loaded from the service by the member id and used only by search() to build the organization
	 * grid. Lock and unlock act on orgMember instead.
	 */
	private OrganizationMember organizationMember;
	private String currency;
	/**
	 * A fixed mask shown in place of any stored password, so the password label never shows member
	 * data.
	 */
	private static final String PASSWORD = "********";
	private Paging pagingBookLedger;
	/**
	 * Row offset of the ledger page being shown. A new search sets it to 0, and paging sets it to
	 * page times limitBookLedger.
	 */
	private int offsetBookLedger;
	/**
	 * Page size, read from the MAX_ROW_PER_PAGE system parameter in doAfterCompose.
	 */
	private int limitBookLedger;
	private int countBookLedger;
	/**
	 * Running row number for the ledger grid. It is set to offsetBookLedger + 1 before each load
	 * and incremented once per rendered row, so page 2 with a limit of 10 numbers its rows from
	 * 21.
	 */
	private int indexNo;
	/**
	 * Criteria for the latest ledger search. The View button and the search button replace it;
	 * paging and export read it as left.
	 */
	private Map<String, Object> condition = new HashMap<String, Object>();
	private Button btnExport;
	private Button btnUnLock;
	private Button btnLock;
	private Listbox listBoxExport;
	private Boolean isLock = false;
	/**
	 * These values are the export list's item values and are passed unchanged as the format
	 * argument to ReportUtils.
	 */
	private String[] exportList = new String[] { 
			"PDF", "CSV", "EXCEL" };
	
	/**
	 * The leading slash makes getResourceAsStream resolve these report templates from the
	 * classpath root.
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
	/**
	 * The organization member passed in as "orgMember". Lock and unlock change this object and
	 * save it.
	 */
	private OrganizationMember orgMember;
	private ActivityService activityService;
	/**
	 * The logged-in admin's function group. Its code decides whether an unlock is applied at once
	 * or only flagged for approval.
	 */
	private FunctionGroup functionGroup;
	private EmailService emailService;


	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		try {
			super.doAfterCompose(comp);
			// Both arg entries must be present. A null membership fails at the next line, and the
			// catch below then skips all remaining setup.
			membership = (Member) arg.get("membership");
			orgMember = (OrganizationMember) arg.get("orgMember");
			condition.put("accountId", membership.getMemberId());
			lookupService = (LookupService) SpringUtil.getBean("lookupService");
			countryService = (CountryService) SpringUtil.getBean("countryService");
			provinceService = (ProvinceService) SpringUtil.getBean("provinceService");
			cityService = (CityService) SpringUtil.getBean("cityService");
			organizationBankService = (OrganizationBankService) SpringUtil.getBean("organizationBankService");
			organizationMemberService = (OrganizationMemberService) SpringUtil
					.getBean("organizationMemberService");
			bookLedgerViewService = (BookLedgerViewService) SpringUtil.getBean("bookLedgerViewService");
			systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
			activityService = (ActivityService) SpringUtil.getBean("activityService");
			emailService = (EmailService) SpringUtil.getBean("emailService");
			// A missing or non-numeric MAX_ROW_PER_PAGE value throws here, and the screen keeps
			// only what was set before this step.
			limitBookLedger = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());
			// The ledger area stays hidden until the View button in the organization grid shows
			// it.
			divSearchResultBookLedger.setVisible(false);
			pagingBookLedger.addEventListener("onPaging", new OnPagingEventListener());
			organizationMember = organizationMemberService.getOrganizationMemberByMembershipId(membership.getMemberId());
			admin = ContextHelper.getUser();
			functionGroup = admin.getFunctionGroup();
			// adminCo stays null for an admin with no organization.
			adminCo = null;
			if (admin.getOrganization() != null) {
				adminCo = admin.getOrganization();
			}
			// Maps "M" and "F" to Male and Female case-insensitively, shows any other stored value
			// as it is, and shows an empty string when the gender is null.
			String gender = "";
			if (membership.getMemberDetail().getGender() != null) {
				String dbGender = membership.getMemberDetail().getGender();
				if (dbGender.equalsIgnoreCase("M")) {
					dbGender = "Male";
				}
				if (dbGender.equalsIgnoreCase("F")) {
					dbGender = "Female";
				}
				gender = dbGender;
			}
			lblAccountNumber.setValue(membership.getLoginId());
			lblPassword.setValue(PASSWORD);
			// last word of the full name is the last name, the rest the first name
			String fullname = membership.getName();
			String firstname = "";
			String lastname = "";
			// Example: "A B C" splits into three parts, giving lastname "C". The loop runs for i =
			// 0 and 1, giving firstname " A B", with a leading space from the concatenation. A
			// one-word name leaves both fields empty.
			if (fullname.split(" ").length > 1) {
				lastname = fullname.split(" ")[fullname.split(" ").length - 1];
			}
			for (int i = 0; i < fullname.split(" ").length - 1; i++) {
				firstname = firstname + " " + fullname.split(" ")[i];
			}
			lblFullName.setValue(fullname);
			lblFirstName.setValue(firstname);
			lblLastName.setValue(lastname);
			lblDateOfBirth.setValue(FormatterUtil.dateFormat(membership.getMemberDetail().getDateOfBirth()));
			lblMobileNumber.setValue(membership.getMobileNumber());
			kyc.setVisible(false);
			// Only a verified flag of 2 shows the KYC row and fills its labels. For any other flag
			// those labels keep their page values.
			if(membership.getVerifiedFlag() == 2) {
				kyc.setVisible(true);
				lblPlaceOfBirth.setValue(membership.getMemberDetail().getPlaceOfBirth());
				lblIdNo.setValue(membership.getMemberDetail().getIdNumber() == null ? "" : membership.getMemberDetail().getIdNumber());
				if (membership.getMemberDetail().getIdType() != null) {
					// Resolves the stored id type to its display value through the IDC_TYPE lookup
					// group. A missing lookup throws, and the outer catch ends setup.
					lblIdType.setValue(lookupService.getLookupByGroupCodeAndCode("IDC_TYPE", membership.getMemberDetail().getIdType()).getLookupValue());
				}
			}
			lblGender.setValue(gender);
			// Both branches set the same email, so the admin's organization does not change what
			// is shown.
			if (adminCo != null) {
				lblEmail.setValue(membership.getEmail());
			} else {
				lblEmail.setValue(membership.getEmail());
			}
			lblAddress.setValue(membership.getMemberDetail().getAddress() == null ? "" : membership.getMemberDetail().getAddress());
			Country c = countryService.getCountryByCode(membership.getMemberDetail().getCountry());
			lblCountry.setValue(c == null ? "" : c.getCountryValue());
			Province p = provinceService.getProvinceByCode(membership.getMemberDetail().getProvince());
			lblProvince.setValue(p == null ? "" : p.getProvinceValue());
			// The city is matched by its code together with the member's province code, not by
			// city code alone.
			City ct = cityService.getCityByCodeAndProvinceId(membership.getMemberDetail().getCity(), membership.getMemberDetail().getProvince());
			lblCity.setValue(ct == null ? "" : ct.getCityValue());
			lblBarangay.setValue(membership.getMemberDetail().getBarangay() == null ? "" : membership.getMemberDetail().getBarangay());
			lblPostalCode.setValue(membership.getMemberDetail().getPostalCode() == null ? "" : membership.getMemberDetail().getPostalCode());
			lblNationality.setValue(membership.getMemberDetail().getNationality() == null ? "" : membership.getMemberDetail().getNationality());
			lblNatureOfWork.setValue(membership.getMemberDetail().getJob() == null ? "" : membership.getMemberDetail().getJob().getName());
			lblSourceOfFunds.setValue(membership.getMemberDetail().getSourceOfFunds() == null ? "" : membership.getMemberDetail().getSourceOfFunds());
			// Nested ternary: a null flag gives an empty string, true gives "Yes" and false gives
			// "No".
			String isPep = membership.getMemberDetail().getIsPep() == null ? "" : membership.getMemberDetail().getIsPep() ? "Yes" : "No";
			lblPep.setValue(isPep);
			// Both date boxes default to today, so the first search covers the current day.
			bookLedgerDateFrom.setValue(new Date());
			bookLedgerDateTo.setValue(new Date());
			// This placeholder has a null value and is selected first, so bindComponents leaves
			// export disabled until a real format is picked.
			Listitem listItemExport = new Listitem();
			listItemExport.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
			listItemExport.setValue(null);
			listItemExport.setSelected(true);
			listItemExport.setParent(listBoxExport);
			for (int i = 0; i < exportList.length; i++) {
				Listitem listItem = new Listitem();
				listItem.setValue(exportList[i]);
				listItem.setLabel(exportList[i]);
				listItem.setParent(listBoxExport);
			}
			modelList = new ListModelList();
			gridSearchResult.setRowRenderer(createGridRowRenderer());
			// searchContact runs after search and reassigns modelList, so after setup modelList
			// holds the contact grid's list.
			search();
			searchContact();
            bindComponents();
		}

		catch (Exception e) {
            // A setup failure is printed and not rethrown, so the window opens with whatever was
            // filled before the failing step.
            e.printStackTrace();
        }
	}
	
	/**
	 * Keeps the export button enabled only while the selected format item has a non-null value.
	 * Picking the placeholder again disables it.
	 */
	private void bindComponents() {
		
	    listBoxExport.addEventListener("onSelect", new SerializableEventListener() {
                    public void onEvent(Event event)throws Exception{
            String eventName = event.getName();
            if (eventName.equals("onSelect")){            	
            	if(listBoxExport.getSelectedItem().getValue()!=null){
					btnExport.setDisabled(false);
				}
				else{
					btnExport.setDisabled(true);
				}
            }
        }
      });
	  
	    }
	
	protected void navigateTo(String url, Map<String, Object> args, Component currentComponent) {
		super.navigateTo(url, args, currentComponent);
	}

	/**
	 * Returns to the member list page, replacing this window.
	 */
	public void onClick$btnBack() {
		navigateTo("~./va/membermanagement/memberManagement.zul", null, winMemberManagementView);
	}

	/**
	 * Renders the organization grid row: organization code, name, balance with a View button,
	 * status lookup and the effective dates.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 112257226428925146L;

			public void render(Row row, Object data, int ind) throws Exception {
				renderDataRow(row, (OrganizationMember) data);
			}

			private void renderDataRow(Row row, final OrganizationMember organizationMember) {
				try {
					new Label(organizationMember.getOrganization().getOrganizationCode()).setParent(row);
					new Label(organizationMember.getOrganization().getName()).setParent(row);
					
					Div actionDivBalance = new Div();
					Button btnViewBalance = new Button("View");
					btnViewBalance.setStyle("margin-left: 10px");
					
					// The balance summary is formatted by FormatterUtil and placed before the View
					// button in the same cell.
					new Label(FormatterUtil.bigDecimalFormat(organizationMember.getBalanceSummary())).setParent(actionDivBalance);
					btnViewBalance.setParent(actionDivBalance);
					
					// View starts a fresh ledger search from the date boxes, with the offset at 0,
					// and shows the ledger area. Unlike the search button, it skips isValidDate
					// and leaves the inquiry header labels as they are.
					btnViewBalance.addEventListener("onClick", new SerializableEventListener() {
						private static final long serialVersionUID = 4354792252688672235L;
						
						public void onEvent(Event event) {
							String eventName = event.getName();
							if (eventName.equals("onClick")) {
								condition = new HashMap<String, Object>();
								offsetBookLedger = 0;
								// The start date is cut to midnight and the end date moved to one
								// millisecond before the next midnight. A range of one day
								// therefore covers 00:00:00.000 through 23:59:59.999 of that day.
								Date dateFrom = bookLedgerDateFrom != null ? FormatterUtil.discardTimeDetail(bookLedgerDateFrom.getValue()) : null;
								Date dateTo = bookLedgerDateTo != null ? FormatterUtil.setOneMilisecondBeforeMidnight(bookLedgerDateTo.getValue()) : null;
								condition.put("accountId", membership.getMemberId());
								if (dateFrom != null) {
									condition.put("dateFrom", dateFrom);
								}
								if (dateTo != null) {
									condition.put("dateTo", dateTo);
								}
								searchBookLedger(condition);
								divSearchResultBookLedger.setVisible(true);
							}
						}
					});
					actionDivBalance.setParent(row);
					
					// Status code "INA" is used unless the member's verified flag is 2, which
					// gives "UPG". The shown text comes from the STATUS lookup group, or is empty
					// when no lookup is found.
					String status = "INA";
					if(organizationMember.getMember().getVerifiedFlag() == 2) {
						status = "UPG";
					}
					Lookup l = lookupService.getLookupByGroupCodeAndCode("STATUS", status);
					String val = l == null ? "" : l.getLookupValue();
					new Label(val).setParent(row);
					new Label(FormatterUtil.dateFormat(organizationMember.getMember().getEffectiveDateFrom())).setParent(row);
					new Label(FormatterUtil.dateFormat(organizationMember.getMember().getEffectiveDateTo())).setParent(row);
				}
				catch (Exception e) {
					// A failure leaves this row with only the cells added before it and is logged.
					logger.error(e.getMessage(), e);
				}
			}

		};
	}

	@SuppressWarnings("unchecked")
	protected void search() {
		List<OrganizationMember> organizationMembers = new ArrayList<OrganizationMember>();
		// This local copy takes the service-loaded organizationMember and hides the orgMember
		// field within this method.
		OrganizationMember orgMember = organizationMember;
		// An admin without an organization is never counted as a member of the member's
		// organization. Otherwise the two organization codes must match exactly.
		boolean isMemberOfCO = admin.getOrganization() == null ? false : orgMember
					.getOrganization().getOrganizationCode()
					.equals(admin.getOrganization().getOrganizationCode());
		// The admin type is trimmed and compared case-insensitively, so " sys_adm " also counts.
		boolean isSuperAdmin = admin.getType().trim().equalsIgnoreCase("SYS_ADM");
		if (isMemberOfCO || isSuperAdmin) {
			organizationMembers.add(orgMember);
		}
		modelList = new ListModelList();
		// An empty list leaves the grid empty when neither condition holds.
		modelList.addAll(organizationMembers);
		gridSearchResult.setModel(modelList);

	}
	
	/**
	 * Shows the member as the only row of the contact grid, with buttons for the document images.
	 */
	protected void searchContact() {
		List<Member> contacts = new ArrayList<Member>();
		contacts.add(membership);
		gridContact.setRowRenderer(createGridRowRendererContact());
		modelList = new ListModelList();
		modelList.addAll(contacts);
		gridContact.setModel(modelList);
	}
	
	protected SerializableRowRenderer createGridRowRendererContact() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 112257226428925146L;

			public void render(Row row, Object data, int ind) throws Exception {
				renderDataRow(row, (Member) data);
			}

			private void renderDataRow(Row row, final Member contact) {
				try {
					// Each image is built from stored bytes. Null bytes give a null image, and
					// that image's button is disabled. An IOException while building the images
					// skips the whole row.
					final AImage selfie = (contact.getMemberDetail().getFileSelfieIdCard() == null) ? null
							: new AImage("selfie.jpg", contact.getMemberDetail().getFileSelfieIdCard());	
					final AImage ktp = (contact.getMemberDetail().getFileIdCard() == null) ? null
							: new AImage("ktp.jpg", contact.getMemberDetail().getFileIdCard());	
					final AImage signature = (contact.getMemberDetail().getFileSignatureIdCard() == null) ? null
							: new AImage("signature.jpg", contact.getMemberDetail().getFileSignatureIdCard());
					
					Button btnKtp = new Button("View Ktp");
					if(ktp==null)
						btnKtp.setDisabled(true);
					// Each click builds a new modal from the same template, adds the image inside
					// an Hbox, and opens it.
					btnKtp.addEventListener("onClick", new SerializableEventListener() {
						private static final long serialVersionUID = 4354792252688672235L;
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals("onClick")) {
								String template ="~./va/membermanagement/modalPicture.zul";				    	        
					    		Window imgWin = (Window) Executions.createComponents(template, null, null);
					    		Hbox hboxImg = new Hbox();
					    		Image image = new Image();
					    		image.setContent(ktp);
					    		image.setParent(hboxImg);
								// The id "image" is set on a component in a newly created window,
								// so repeated clicks do not clash on it.
								image.setId("image");
								hboxImg.setParent(imgWin);
					    		imgWin.doModal();
							}
						}
					});
					btnKtp.setParent(row);
					
					Button btnSignature = new Button("View Signature");
					if(signature==null)
						btnSignature.setDisabled(true);
					btnSignature.addEventListener("onClick", new SerializableEventListener() {
						private static final long serialVersionUID = 4354792252688672235L;
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals("onClick")) {
								String template ="~./va/membermanagement/modalPicture.zul";				    	        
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
					if(selfie==null)
						btnSelfie.setDisabled(true);
					btnSelfie.addEventListener("onClick", new SerializableEventListener() {
						private static final long serialVersionUID = 4354792252688672235L;
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals("onClick")) {
								String template ="~./va/membermanagement/modalPicture.zul";				    	        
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
					// On an image read failure the row gets no buttons; the error is only printed.
					e.printStackTrace();
				}
			}
		};
	}

	@SuppressWarnings("unchecked")
	protected void searchBookLedger(Map<String, Object> condition) {
		modelList = new ListModelList();
		// Row numbering starts from the page offset because the renderer reads and increments this
		// field.
		indexNo = offsetBookLedger + 1;
		BaseSearchByParam<BookLedgerView> baseBookLedger = bookLedgerViewService.findMemberTransaction(condition,
				offsetBookLedger, limitBookLedger);
		// The total match count is narrowed to int for the paging bar.
		countBookLedger = (int) baseBookLedger.getCount();
		List<BookLedgerView> bookLedger = baseBookLedger.getList();
		gridSearchResultBookLedger.setRowRenderer(createGridRowBookLedger());
		pagingBookLedger.setTotalSize(countBookLedger);
		pagingBookLedger.setPageSize(limitBookLedger);
		// A new search always shows page 0, which matches callers setting offsetBookLedger to 0
		// first.
		pagingBookLedger.setActivePage(0);
		pagingBookLedger.setDetailed(true);
		// Moves the paging bar under the ledger result div on every search.
		pagingBookLedger.setParent(divSearchResultBookLedger);
		
		// A null or empty result leaves an empty model, so the grid shows no rows instead of the
		// previous ones.
		if (bookLedger != null && bookLedger.size() > 0) {
			modelList.addAll(bookLedger);
		}
		gridSearchResultBookLedger.setModel(modelList);
	}

	/**
	 * Turns a page change into an offset and reloads that page with the stored condition.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {

		private static final long serialVersionUID = -8125552194305537782L;

		public void onEvent(Event event) {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// Example: active page 3 with a limit of 10 gives offset 30, so the rows are
				// numbered from 31.
				offsetBookLedger = pageNo * limitBookLedger;
				refreshModel();
			}
		}

	}

	@SuppressWarnings("unchecked")
	void refreshModel() {
		try {
			indexNo = offsetBookLedger + 1;
			modelList.clear();
			BaseSearchByParam<BookLedgerView> baseBookLedger = bookLedgerViewService.findMemberTransaction(condition,
					offsetBookLedger, limitBookLedger);
			countBookLedger = (int) baseBookLedger.getCount();
			List<BookLedgerView> bookLedger = baseBookLedger.getList();
			// Only the total size is refreshed here. Page size and active page stay as the paging
			// bar set them.
			pagingBookLedger.setTotalSize(countBookLedger);
			modelList = new ListModelList();
			if (bookLedger != null && bookLedger.size() > 0) {
				modelList.addAll(bookLedger);
			}
			gridSearchResultBookLedger.setModel(modelList);
		}

		catch (Exception e) {
			// A failed reload is logged, and the grid keeps the model it had before, which was
			// cleared above.
			logger.error(e);
		}
	}

	public void onClick$btnSearchBookLedger() {
		try {
			// The condition is replaced only for a valid date range. After a rejected one it keeps
			// the last search's criteria, and the grid keeps its rows until the next valid search.
			offsetBookLedger = 0;
			// The inquiry time, account and period labels are updated before validation, so they
			// change even when the date range is rejected.
			bookLedgerInquiryTime.setValue(FormatterUtil.dateTimestampFullFormat24Hours(new Date()));
			bookLedgerAccount.setValue(membership.getName());
			bookLedgerPeriod.setValue(FormatterUtil.dateFullFormat(bookLedgerDateFrom.getValue()) + " - " + FormatterUtil.dateFullFormat(bookLedgerDateTo.getValue()));
			Date dateFrom = bookLedgerDateFrom != null ? FormatterUtil.discardTimeDetail(bookLedgerDateFrom.getValue()) : null;
			Date dateTo = bookLedgerDateTo != null ? FormatterUtil.setOneMilisecondBeforeMidnight(bookLedgerDateTo.getValue()) : null;
			// Results are shown only when the range passes isValidDate. This handler does not
			// itself make the ledger area visible.
			if(ComponentValidation.isValidDate(bookLedgerDateFrom, bookLedgerDateTo)) {
				condition = new HashMap<String, Object>();
				if (dateFrom != null) {
					condition.put("dateFrom", dateFrom);
				}
				if (dateTo != null) {
					condition.put("dateTo", dateTo);
				}
				condition.put("accountId", membership.getMemberId());
				searchBookLedger(condition);
			}
		}

		catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Renders one ledger row: running number, post date, transaction type, payment method, a
	 * transaction number cell with an optional reprint button, description, amount, debit/credit
	 * and balance.
	 */
	protected SerializableRowRenderer createGridRowBookLedger() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 112257226428925146L;

			public void render(Row row, Object data, int ind) throws Exception {
				renderDataRow(row, (BookLedgerView) data);
			}

			private void renderDataRow(Row row, final BookLedgerView bookLedgerView) {
				try {
					// Reads the shared counter and increments it, so rows are numbered in the
					// order they are rendered.
					new Label(String.valueOf(indexNo++)).setParent(row);
					new Label(bookLedgerView.getPostDate()).setParent(row);
					new Label(bookLedgerView.getTransTypeName()).setParent(row);
					// A null or empty payment method is shown as "-".
					new Label(bookLedgerView.getPaymentMethod() == null || bookLedgerView.getPaymentMethod().isEmpty() ? "-" : bookLedgerView.getPaymentMethod()).setParent(row);
					
					Div actionDivCetakUlang = new Div();
					Button btnViewCetakUlang = new Button("Cetak Ulang Struk");
					btnViewCetakUlang.setStyle("margin-left: 10px");
					
					new Label(bookLedgerView.getTransactionNumber()).setParent(actionDivCetakUlang);
					
					// receipt reprint only for approved BPJS / PLN biller transactions
					if(bookLedgerView.getBillerType()!=null&&!bookLedgerView.getBillerType().isEmpty()&&
							(bookLedgerView.getStatus().equals("APP"))&&
							(bookLedgerView.getBillerType().equals("BPJS")||
									bookLedgerView.getBillerType().equals("PLN_PRABAYAR")||
									bookLedgerView.getBillerType().equals("PLN_PULSA_PASCABAYAR"))) {
						
						// Outside this condition only the transaction number appears in the cell.
						// The status is read only after a non-empty biller type is found, so it
						// must then be non-null.
						btnViewCetakUlang.setParent(actionDivCetakUlang);
					
					    btnViewCetakUlang.addEventListener("onClick", new SerializableEventListener() {
						    private static final long serialVersionUID = 4354792252688672235L;
	
						    public void onEvent(Event event) {
							    String eventName = event.getName();
							    if (eventName.equals("onClick")) {
							    	// The click reprints the receipt from the data stored on this
							    	// ledger row.
							    	cetakUlangStrukBiller(bookLedgerView);
							    }
						    }
					    });
					}
				    actionDivCetakUlang.setParent(row);
				    
					// A null or empty description is shown as "-".
					new Label(bookLedgerView.getDescription()!=null&&!bookLedgerView.getDescription().equals("")?bookLedgerView.getDescription():"-").setParent(row);
					new Label(FormatterUtil.bigDecimalFormat(bookLedgerView.getTrxAmount())).setParent(row);
					new Label(bookLedgerView.getDebitCredit()).setParent(row);
					new Label(bookLedgerView.getBalance()).setParent(row);
				}

				catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}

		};
	}

	public void onClick$btnExport() {
		// Export is enabled only after a non-null format is selected, so the selected item here
		// holds one of "PDF", "CSV" or "EXCEL".
		logger.info("export to " + listBoxExport.getSelectedItem().getValue());
		Map<String, Object> mapParameter = new HashMap<String, Object>();
		String periode = "-";
		// The period reads "-" only when no start date is set. Otherwise it is built from both
		// date boxes.
		if (bookLedgerDateFrom.getValue() != null && bookLedgerDateTo != null) {
			periode = FormatterUtil.dateFullFormat(bookLedgerDateFrom.getValue()) + " - " + FormatterUtil.dateFullFormat(bookLedgerDateTo.getValue());
		}
		mapParameter.put("member", membership.getName());
		mapParameter.put("periode", periode);
		// The ledger report template is loaded from the classpath for each export.
		InputStream templateStream = this.getClass().getResourceAsStream(REPORT_PATH);
		// Export runs the last search's condition over all matching rows, not just the current
		// page. Before any search, the condition holds only the member.
		List<BookLedgerView> exportList = bookLedgerViewService.findAllMemberTransaction(condition);
		// Each BookLedgerView in the list becomes one report record.
		JRDataSource datasource = new JRBeanCollectionDataSource(exportList);
		ReportUtils reportUtils = new ReportUtils();
		// The download is named after the member's name followed by "-book-ledger".
		String fileName = membership.getName() + "-book-ledger";
		// The selected list value is passed as the output format for ReportUtils.
		reportUtils.downloadReportDetail(fileName, templateStream, datasource, mapParameter, listBoxExport.getSelectedItem().getValue());
	}
	
	/**
	 * Asks for confirmation, then either unlocks the membership at once or, for a
	 * HELPDESK_APPROVAL admin, only marks it as approved for unlock. Either way it records an
	 * activity, shows a result message and closes the unlock window.
	 */
	public void onClick$btnUnlock(){
		String message = "va.admin.systemsettingmanagement.membermanagement.message.unlock.confirm";
		boolean isHelpDesk = functionGroup.getFunctionGroupCode().equalsIgnoreCase("HELPDESK_APPROVAL");
		// The result message is chosen before the dialog, with a waiting text for helpdesk and a
		// success text for others.
		String notif = isHelpDesk ? "va.admin.systemsettingmanagement.usermaintenance.message.unlock.waiting" : "va.admin.systemsettingmanagement.usermaintenance.message.unlock.success";
		Messagebox.show(CommonFns.getLabel(message), CommonFns.getLabel("va.common.question"), Messagebox.OK | Messagebox.CANCEL, "z-msgbox z-msgbox-question",new EventListener() {
			public void onEvent(Event e) throws BusinessException, MessagingException {
				if ("onOK".equals(e.getName())) {	
					String requestFrom = "";
					// For KEPALA_PENGAWAS, requestFrom takes the approveBy value already stored.
					// It must be read before setApproveBy below overwrites it with this admin's
					// login.
					if(functionGroup.getFunctionGroupCode().equalsIgnoreCase("KEPALA_PENGAWAS")) {
						requestFrom = orgMember.getApproveBy();
					}
					// helpdesk only requests the unlock; others unlock directly
					if(!isHelpDesk) {
						// The direct unlock clears the lock, resets the retry counter to 0, clears
						// the approval flag and saves before the PIN is requested.
						orgMember.setLocked(false);
						orgMember.setRetryCounter(0);
						orgMember.setApproveUnlock(false);
						orgMember.setApproveBy(admin.getLoginId());
						organizationMemberService.updateOrganizationMember(orgMember);
						activityService.createActivity(admin.getLoginId(), membership.getLoginId(), "Unlock Member", "User "+admin.getLoginId()+" unlocking user "+membership.getLoginId(), "UNLOCKED", "SETTLED", requestFrom);
						try {
							// The unlock is already saved and its activity recorded, so a failed
							// PIN request or email is only logged and the unlock stays in effect.
							sendTemporaryPinToEmail(orgMember);
						} catch (Exception ex) {
							logger.error("failed send email to "+orgMember.getMember().getEmail());
						}
					} else {
						// The helpdesk path leaves the locked flag and retry counter unchanged and
						// only sets approveUnlock to true and approveBy to this admin.
						orgMember.setApproveUnlock(true);
						orgMember.setApproveBy(admin.getLoginId());
						organizationMemberService.updateOrganizationMember(orgMember);
						activityService.createActivity(admin.getLoginId(), membership.getLoginId(), "Unlock Member", "User "+admin.getLoginId()+" unlocking user "+membership.getLoginId(), "UNLOCKED", "SETTLED", requestFrom);
					}
					Messagebox.show(CommonFns.getLabel(notif), CommonFns.getLabel("va.common.success"), Messagebox.OK, "z-msgbox z-msgbox-information");
					// Posting onClose to the unlock window closes it after the message is shown.
					Events.postEvent("onClose", winMemberManagementViewUnLock, null);
				}
			}
		});
	}

	/**
	 * Requests a temporary PIN for the member's account and issuer organization from the URL in
	 * the URLWOI system parameter, then mails it. A failure flag in the reply throws
	 * BusinessException before any email is built. Template and sender are those of the
	 * member's organization.
	 */
	public void sendTemporaryPinToEmail(OrganizationMember orgMember) throws MessagingException, BusinessException {
		Member member = orgMember.getMember();
		// The PIN service endpoint is the URLWOI system parameter value with
		// "/member/updatePinMember" appended.
		String url = systemParameterService.getSystemParameterByCode("URLWOI").getSystemParameterValue();
		url = url + "/member/updatePinMember";
		Map<String, String> mapRequest = new HashMap<>();
		mapRequest.put("account", member.getLoginId());
		mapRequest.put("issuer",orgMember.getOrganization().getOrganizationCode());
		// The request body is a JSON object with the keys account (member login id) and issuer
		// (organization code).
		String jsonRequest = new Gson().toJson(mapRequest);
		String result = new PushAPI().sendPostApiJson(url, jsonRequest);
		UpdatePinResponse response = new Gson().fromJson(result, UpdatePinResponse.class);
        if(response.getFailure()) {
        	throw new BusinessException();
        }
        String pinTemp = response.getPin();
        EmailContent emailDto = new EmailContent();
        emailDto.setAccountName(member.getName());
		emailDto.setPinTemp(pinTemp);
		// The email template is picked by the code "UNLOCKAPPROVE" and the member's organization
		// id. setMessageWithParam then fills in the account name and temporary PIN.
		String template = emailService.emailContent("UNLOCKAPPROVE", orgMember.getOrganization().getOrganizationId());
		String emailContent = emailService.setMessageWithParam(template, emailDto);
		EmailDTO mail = new EmailDTO();
		mail.setEmailBody(emailContent);
		mail.setEmailSubject("Persetujuan Unlock Akun");
		mail.setEmailTo(member.getEmail());

		logger.info("send email to "+mail.getEmailTo());
		// Sending goes through the member's organization, to the member's stored email address.
		emailService.sendEmailSample(orgMember.getOrganization(), mail);
	}

	/**
	 * After confirmation, locks the membership, clears any pending unlock approval, records an
	 * activity, shows a success message and closes the lock window. The lock takes effect the same
	 * way for every function group.
	 */
	public void onClick$btnLock(){
		String message = "va.admin.systemsettingmanagement.membermanagement.message.lock.confirm";
		boolean isHelpDesk = functionGroup.getFunctionGroupCode().equalsIgnoreCase("HELPDESK_APPROVAL");
		Messagebox.show(CommonFns.getLabel(message), CommonFns.getLabel("va.common.question"), Messagebox.OK | Messagebox.CANCEL, "z-msgbox z-msgbox-question",new EventListener() {
			public void onEvent(Event e) throws BusinessException {
				if ("onOK".equals(e.getName())) {	
					String requestFrom = "";
					// As in unlock, requestFrom is read from approveBy before this admin's login
					// replaces it.
					if(functionGroup.getFunctionGroupCode().equalsIgnoreCase("KEPALA_PENGAWAS")) {
						requestFrom = orgMember.getApproveBy();
					}
					// Clearing approveUnlock together with the lock removes any unlock that was
					// pending approval.
					orgMember.setLocked(true);
					orgMember.setApproveUnlock(false);
					orgMember.setApproveBy(admin.getLoginId());
					organizationMemberService.updateOrganizationMember(orgMember);
					activityService.createActivity(admin.getLoginId(), membership.getLoginId(), "Lock Member", "User "+admin.getLoginId()+" locking user "+membership.getLoginId(), "LOCKED", "SETTLED", requestFrom);
					Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.usermaintenance.message.lock.success"), CommonFns.getLabel("va.common.success"), Messagebox.OK, "z-msgbox z-msgbox-information");
					Events.postEvent("onClose", winMemberManagementViewLock, null);
				}
			}
		});
	}

/**
 * Rebuilds a biller receipt as a one-page PDF download from the switching data stored on the
 * ledger row. The biller type picks the template and parameters, and any type other than the three
 * handled produces nothing.
 */
public void cetakUlangStrukBiller(BookLedgerView bookLedgerView) {
		
		Map<String, Object> mapParameter = new HashMap<String, Object>();
		String periode = "-";
		
		Gson gson = new Gson();
		// The row's switching data is JSON, parsed with Gson into DataSwitching. Every receipt
		// field below is read from it.
		DataSwitching dataSwitching = gson.fromJson(bookLedgerView.getDataSwitching(), DataSwitching.class);
		
		final String DECIMAL_FORMAT = "#,###,###,###,##0.00";
		final String DECIMAL_FORMAT_COMMA_NO_DECIMAL = "#,###,###,###,##0";
		// Italian symbols give a dot as thousands separator and a comma as decimal mark. For
		// example, 1234567.25 prints "1.234.567,25" with this formatter and "1.234.567" with the
		// no-decimal one.
		DecimalFormat formatter = new DecimalFormat(DECIMAL_FORMAT, new DecimalFormatSymbols(Locale.ITALIAN));
		DecimalFormat formatterNoDecimal = new DecimalFormat(DECIMAL_FORMAT_COMMA_NO_DECIMAL, new DecimalFormatSymbols(Locale.ITALIAN));
				
		// Prepaid receipts carry meter, token, kWh and the fee lines (stamp duty, VAT, street
		// lighting tax, installment). Totals and the admin fee are printed without decimals.
		if(bookLedgerView.getBillerType().equals("PLN_PRABAYAR")) {
			mapParameter.put("tanggal", FormatterUtil.dateTimestampFormat(bookLedgerView.getSettlementDate()));
			mapParameter.put("idPelanggan", dataSwitching.getNoPelanggan());
			mapParameter.put("noMeter", dataSwitching.getNoMeter());
			mapParameter.put("nama", dataSwitching.getNama());
			mapParameter.put("tarifDaya", dataSwitching.getTarifDaya());
			mapParameter.put("noRef", dataSwitching.getRef());
			mapParameter.put("rpBayar", "Rp "+formatterNoDecimal.format(dataSwitching.getTotalBayar()));
			mapParameter.put("meterai", "Rp "+formatter.format(dataSwitching.getBiayaMaterai()));
			mapParameter.put("ppn", "Rp "+formatter.format(dataSwitching.getBiayaPpn()));
			mapParameter.put("ppj", "Rp "+formatter.format(dataSwitching.getBiayaPpj()));
			mapParameter.put("angsuran", "Rp "+formatter.format(dataSwitching.getBiayaAngsuran()));
			mapParameter.put("rpStroomToken", "Rp "+formatter.format(dataSwitching.getBiayaToken()));
			mapParameter.put("jumlahKwh", dataSwitching.getJumlahKwh());
			mapParameter.put("stroomToken", dataSwitching.getToken());
			mapParameter.put("adminBank", "Rp "+formatterNoDecimal.format(dataSwitching.getBiayaAdmin()));
			mapParameter.put("pesan", dataSwitching.getPesan());
						
			InputStream templateStream = this.getClass().getResourceAsStream(REPORT_STRUK_PLNPREPAID_PATH);
			
			ReportUtils reportUtils = new ReportUtils();
			String fileName = "cetak-ulang-struk-plnprepaid-" + membership.getName() + "-" + dataSwitching.getRef();
			// JREmptyDataSource(1) supplies one blank record, so the receipt prints once, filled
			// entirely from the parameter map.
			reportUtils.downloadReportDetail(fileName, templateStream, new JREmptyDataSource(1), mapParameter, "pdf");
		} else if(bookLedgerView.getBillerType().equals("PLN_PULSA_PASCABAYAR")) {
			// Postpaid receipts carry billing period, meter reading and arrears in place of the
			// token fields.
			mapParameter.put("tanggal", FormatterUtil.dateTimestampFormat(bookLedgerView.getSettlementDate()));
			mapParameter.put("idPelanggan", dataSwitching.getNoPelanggan());
			mapParameter.put("nama", dataSwitching.getNama());
			mapParameter.put("tarifDaya", dataSwitching.getTarifDaya());
			mapParameter.put("blth", dataSwitching.getBlth());
			mapParameter.put("standMeter", dataSwitching.getStandMeter());
			mapParameter.put("totalTagihan", "Rp "+formatterNoDecimal.format(dataSwitching.getTotalTagihan()));
			mapParameter.put("noRef", dataSwitching.getRef());
			mapParameter.put("adminBank", "Rp "+formatterNoDecimal.format(dataSwitching.getBiayaAdmin()));
			mapParameter.put("totalBayar", "Rp "+formatterNoDecimal.format(dataSwitching.getTotalBayar()));
			mapParameter.put("jumlahTunggakan", dataSwitching.getJumlahTunggakan());
			mapParameter.put("pesan", dataSwitching.getPesan());
						
			InputStream templateStream = this.getClass().getResourceAsStream(REPORT_STRUK_PLNPOSTPAID_PATH);
			
			ReportUtils reportUtils = new ReportUtils();
			String fileName = "cetak-ulang-struk-plnpostpaid-" + membership.getName() + "-" + dataSwitching.getRef();
			// Named "cetak-ulang-struk-plnpostpaid-", then the member's name, then the reference,
			// and rendered as PDF like the prepaid case.
			reportUtils.downloadReportDetail(fileName, templateStream, new JREmptyDataSource(1), mapParameter, "pdf");
		} else if(bookLedgerView.getBillerType().equals("BPJS")) {
			
			// BPJS receipts use the reference as transaction id and format the settlement date
			// twice, once in the mobile transaction format and once as a timestamp.
			mapParameter.put("idTransaksi", dataSwitching.getRef());
			mapParameter.put("tanggalTransaksiMobile", FormatterUtil.dateFormatTransactionMobile(bookLedgerView.getSettlementDate()));
			mapParameter.put("tanggal", FormatterUtil.dateTimestampFormat(bookLedgerView.getSettlementDate()));
			mapParameter.put("noVaKepalaKeluarga", dataSwitching.getNoVaKepalaKeluarga());
			mapParameter.put("noVa", dataSwitching.getNoVa());
			mapParameter.put("nama", dataSwitching.getNama());
			mapParameter.put("jumlahAnggotaKeluarga", dataSwitching.getJumlahAnggotaKeluarga());
			mapParameter.put("periode", dataSwitching.getPeriode());
			mapParameter.put("totalTagihan", "Rp "+formatterNoDecimal.format(dataSwitching.getTotalTagihan()));
			mapParameter.put("adminBank", "Rp "+formatterNoDecimal.format(dataSwitching.getBiayaAdmin()));
			mapParameter.put("totalBayar", "Rp "+formatterNoDecimal.format(dataSwitching.getTotalBayar()));
			mapParameter.put("pesan", dataSwitching.getPesan());
			
			InputStream templateStream = this.getClass().getResourceAsStream(REPORT_STRUK_BPJS_PATH);
			
			ReportUtils reportUtils = new ReportUtils();
			String fileName = "cetak-ulang-struk-bpjs-" + membership.getName() + "-" + dataSwitching.getRef();
			// Named "cetak-ulang-struk-bpjs-" plus the member's name and reference, and rendered
			// as PDF with a single blank record.
			reportUtils.downloadReportDetail(fileName, templateStream, new JREmptyDataSource(1), mapParameter, "pdf");
		}
		
	}
	
}
