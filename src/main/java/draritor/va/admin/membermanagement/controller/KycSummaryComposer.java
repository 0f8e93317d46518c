/*
 * Shows the KYC requests of the logged-in admin's organization in a paged grid. The list can be
 * filtered by customer name, phone and mobile, by one chosen step and by one chosen status.
 * doAfterCompose looks up the services, fills the step and status listboxes, reads the page size
 * from system parameter MAX_ROW_PER_PAGE and runs the first search. Every query passes the current
 * text boxes, the two filter lists and the organization id. A search first fetches all matches to
 * set the total count and then fetches one page from the offset. A page change works out a new
 * offset and fetches again.
 */
package draritor.va.admin.membermanagement.controller;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import draritor.va.admin.membermanagement.report.TransactionReportKycUtils;
import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.constant.StepConstant;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.KycRequest;
import draritor.va.core.entity.Member;
import draritor.va.core.entity.OrganizationMember;
import draritor.va.core.entity.User;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.EmailService;
import draritor.va.core.service.FunctionGroupService;
import draritor.va.core.service.KycRequestService;
import draritor.va.core.service.OrganizationMemberService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.exception.BusinessException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

/**
 * KYC summary approval
 *
 */
public class KycSummaryComposer extends CommonSearchComposer {

	private static final long serialVersionUID = 52245484711746005L;
	private final static Logger logger = Logger.getLogger(KycSummaryComposer.class);
	private Window winIdentificationApproval;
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
	private Paging paging;
	private int indexSearch;
	/**
	 * Zero-based index of the first row on the current page; it is reset to 0 by each new search
	 * and set from the page number when paging.
	 */
	private int offset;
	/**
	 * Page size, parsed from MAX_ROW_PER_PAGE; it is also the query limit, while -1 is passed when
	 * every match is wanted for counting.
	 */
	private int limit;
	/**
	 * Total number of matches for the current filters, used as the paging total size.
	 */
	private int count;
	private SystemParameterService systemParameterService;
	private OrganizationService organizationService;
	private OrganizationMemberService organizationMemberService;
	private FunctionGroupService functionGroupService;
	private EmailService emailService;
	private ActivityService activityService;
	private OrganizationMember organizationMember;
	
	private KycRequestService kycRequestService;
	private User admin;
	private String userRole;

	/**
	 * Copy of the page fetched by search(); refreshModel does not update it.
	 */
	private List<KycRequest> membersOnThisPage;
	private Textbox txtCustomerName;
	private Textbox txtCustomerPhone;
	private Textbox txtCustomerMobile;
	private Datebox uploadKyc;
	/**
	 * The onSelect listeners clear and refill these filter lists, so each holds at most one code.
	 * A list is empty while its please-select item is chosen.
	 */
	private List<String> listProgress = new ArrayList<String>();
	private List<String> listStatus = new ArrayList<String>();
	private Listbox lblType;
	private Listbox lblStatus;
	private Row type;
	private Row status;
	/**
	 * Report template path handed to TransactionReportKycUtils by getReport.
	 */
	public static final String TRX_TEMPLATE = "/reportmember/transaction_summary.jasper";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		functionGroupService = (FunctionGroupService) SpringUtil.getBean("functionGroupService");
		admin =  ContextHelper.getUser();
		kycRequestService = (KycRequestService) SpringUtil.getBean("kycRequestService");
		systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		organizationService = (OrganizationService) SpringUtil.getBean("organizationService");
		organizationMemberService = (OrganizationMemberService) SpringUtil.getBean("organizationMemberService");
		emailService = (EmailService) SpringUtil.getBean("emailService");
		activityService = (ActivityService) SpringUtil.getBean("activityService");
		
		 // This dereferences admin.getFunctionGroup(), so a user without a function group throws
		 // here before the listboxes are built.
		 System.out.println("kyc summary login by = "+admin.getFunctionGroup().getFunctionGroupCode());
		 
			 // The role is a fixed value and is not taken from the function group code printed
			 // above.
			 userRole = "CO_ADM";

			 
			 // The placeholder has a null value and starts selected; the onSelect listener treats
			 // null as no step filter.
			 Listitem pleaseSelectCO = new Listitem();
			 pleaseSelectCO.setValue(null);
			 pleaseSelectCO.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
			 pleaseSelectCO.setParent(lblType);
			 pleaseSelectCO.setSelected(true);
			 
			 List<String> liststep = new ArrayList<String>();
			 liststep.add("REQ_TO_RVW");
			 liststep.add("REQ_TO_APP");
			 liststep.add("REQ_TO_RJT");
			 liststep.add("REQ_TO_RPT_BY_HELPDESK");
			 liststep.add("REQ_TO_RPT_BY_KEPALA_PENGAWAS");
			 liststep.add("REQ_TO_BLK_BY_KEPATUHAN");
			 liststep.add("REQ_TO_BLK_BY_KEPALA_PENGAWAS");
			 liststep.add("DONE");
			 
			 // Each step code becomes an item whose value is the raw code and whose label comes
			 // from StepConstant.getMessage.
			 for (String step : liststep) {
				 
				 Listitem listitem = new Listitem();
				 String label = StepConstant.getMessage(step);
				 System.out.println(label);
				 listitem.setValue(step);
				 listitem.setLabel(label);
				 listitem.setParent(lblType);
			}
			 type.setVisible(true);
		 
		 // The status placeholder works like the step one: a null value means no status filter.
		 Listitem pleaseSelectStatus = new Listitem();
		 pleaseSelectStatus.setValue(null);
		 pleaseSelectStatus.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		 pleaseSelectStatus.setParent(lblStatus);
		 pleaseSelectStatus.setSelected(true);
		
		 List<String> liststatus = new ArrayList<String>();
		 liststatus.add("OPEN");
		 liststatus.add("APPROVED");
		 liststatus.add("REJECTED");
		 liststatus.add("REPORTED");
		 
		 // Status items use the raw code as both value and label.
		 for (String statusCode : liststatus) {
			 
			 Listitem listitem = new Listitem();
			 listitem.setValue(statusCode);
			 listitem.setLabel(statusCode);
			 listitem.setParent(lblStatus);
		}
		 status.setVisible(true);
			
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		
		// A non-numeric parameter value makes parseInt throw, which aborts composing before paging
		// is wired.
		limit = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());
		paging.addEventListener("onPaging", new OnPagingEventListener());
		// This runs before the listeners below are added, so the first load uses empty filter
		// lists.
		showList();
		
		// Choosing an item only updates the filter list. The grid changes on the next search click
		// or page change, because both read listProgress and listStatus again.
		lblType.addEventListener("onSelect", event -> {
			listProgress.clear();
			if(lblType.getSelectedItem().getValue() != null) {
				listProgress.add(lblType.getSelectedItem().getValue());
			}
		});
		
		lblStatus.addEventListener("onSelect", event -> {
			listStatus.clear();
			if(lblStatus.getSelectedItem().getValue() != null) {
				listStatus.add(lblStatus.getSelectedItem().getValue());
			}
		});
		
	}

	@Override
	protected void navigateTo(String url, Map<String, Object> args, Component currentComponent) {
		super.navigateTo(url, args, currentComponent);
	}

	/**
	 * Resets to the first page and counts every match by passing -1 as the limit; search() then
	 * loads the page itself. Any exception is only logged, so the grid keeps what it showed
	 * before.
	 */
	public void showList() {
		offset = 0;
		try {
			String customerName = txtCustomerName.getValue();
			String customerPhone = txtCustomerPhone.getValue();
			String customerMobile = txtCustomerMobile.getValue();
			
			List<KycRequest> list = kycRequestService.findUnverifyMemberKycRequest(listProgress ,listStatus,customerPhone,customerName,customerMobile,
									admin.getOrganization().getOrganizationId(),offset,-1);
			count = list.size();
			search();

		}catch (Exception e) {
			logger.error(e.getMessage());
		}
	}

	/**
	 * Loads one page from offset with up to limit rows. The paging bar is set from count and
	 * limit; for example, count 45 with limit 10 gives 5 pages. Only BusinessException is caught
	 * here.
	 */
	protected void search() {
		List<KycRequest> list;
		try {

			String customerName = txtCustomerName.getValue();
			String customerPhone = txtCustomerPhone.getValue();
			String customerMobile = txtCustomerMobile.getValue();
			list = kycRequestService.findUnverifyMemberKycRequest(listProgress ,listStatus,customerPhone,customerName,customerMobile,
					admin.getOrganization().getOrganizationId(),offset,limit);
			
			membersOnThisPage = new ArrayList<KycRequest>();
			membersOnThisPage.addAll(list);
			
			paging.setTotalSize(count);
			paging.setPageSize(limit);
			// The active page is forced to the first one, which matches callers that reset offset
			// to 0 before calling.
			paging.setActivePage(0);
			paging.setDetailed(true);
			paging.setParent(divSearchResult);

			modelList = new ListModelList();
			// A null or empty result leaves an empty model, so the grid is cleared rather than
			// keeping old rows.
			if (list != null && list.size() > 0) {
				modelList.addAll(list);
			}
			gridSearchResult.setModel(modelList);
			divSearchResult.setVisible(true);
			
		} catch (BusinessException e) {
			logger.error(e);
		}
	}	
	

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 112257226428925146L;

			// Each model element is cast to KycRequest, which holds because every model is filled
			// from findUnverifyMemberKycRequest results.
			public void render(Row row, Object data, int ind) throws Exception {
				renderDataRow(row, (KycRequest) data);
			}

			private void renderDataRow(Row row, KycRequest data) {
				try {
					// profile is stored as JSON with dates as epoch milliseconds
					GsonBuilder builder = new GsonBuilder();
					builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
							public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
									throws JsonParseException {
								return new Date(json.getAsJsonPrimitive().getAsLong());
							}
						});
					Gson g = builder.create();
					// If the profile is null, fromJson returns null and the println below throws.
					// If the profile fails to parse, fromJson throws. Either way the catch is
					// reached before any label is added, so that request's row has no cells.
					Member member = g.fromJson(data.getProfile(), Member.class);
					System.out.println("member name = "+member.getName());
				
					// The login id and name come from the linked organization member, not from the
					// parsed profile.
					new Label(data.getOrganizationMember().getMember().getLoginId()).setParent(row);
					new Label(data.getOrganizationMember().getMember().getName()).setParent(row);

					// Dates show as year-month-day through datetoString, and a missing date shows
					// "-".
					new Label(data.getCreatedDate() != null ? datetoString(data.getCreatedDate()) : "-").setParent(row);
					new Label(data.getLastUpdateDate() != null ? datetoString(data.getLastUpdateDate()) : "-").setParent(row);
					new Label(data.getReason() != null ? data.getReason() : "-").setParent(row);
					// The step cell shows the StepConstant message for the code rather than the
					// code itself.
					new Label(data.getStep() != null ? StepConstant.getMessage(data.getStep()) : "-").setParent(row);
					new Label(data.getStatus() != null ? data.getStatus() : "-").setParent(row);

				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
		};
	}

	public void onClick$btnApproveAll() {

	}

	/**
	 * Builds report parameters from today's date, the personal details of the given member and
	 * three image streams. The streams wrap the ID card, selfie and signature byte arrays stored
	 * on the request's own organization member. These are passed with TRX_TEMPLATE to
	 * TransactionReportKycUtils. Only WrongValueException is caught, so other failures propagate
	 * to the caller.
	 */
	private void getReport(String format,Member member,KycRequest data) {
		try {

			Map<String, Object> searchCriteria = new HashMap<String, Object>();

			TransactionReportKycUtils reportUtils = new TransactionReportKycUtils();

			searchCriteria.put("date", FormatterUtil.dateFormat(new Date()));
			searchCriteria.put("name",  member.getName());
			searchCriteria.put("idNumber", member.getMemberDetail().getIdNumber());
			searchCriteria.put("birthDate", FormatterUtil.dateFormat(member.getMemberDetail().getDateOfBirth()));
			searchCriteria.put("birthPlace",member.getMemberDetail().getPlaceOfBirth());
			searchCriteria.put("gender", member.getMemberDetail().getGender());
			searchCriteria.put("provinsi", member.getMemberDetail().getProvince());
			searchCriteria.put("kota", member.getMemberDetail().getCity());
			// These two keys are present but always map to null.
			searchCriteria.put("kecamatan", null);
			searchCriteria.put("kelurahan", null);
			searchCriteria.put("alamatLengkap", member.getMemberDetail().getAddress());
			searchCriteria.put("kodePos", member.getMemberDetail().getKycPostalCode());
			// Job is the job's name, or null when the member detail has no job.
			searchCriteria.put("job",member.getMemberDetail().getJob() != null ? member.getMemberDetail().getJob().getName() : null);
			

			// ByteArrayInputStream throws NullPointerException for a null array, so a missing
			// stored image ends this method with an uncaught exception.
			InputStream ktp = new ByteArrayInputStream(data.getOrganizationMember().getMember().getMemberDetail().getFileIdCard());
			System.out.println("---foto ktp ok--");

			InputStream selfie = new ByteArrayInputStream(data.getOrganizationMember().getMember().getMemberDetail().getFileSelfieIdCard());
			InputStream tandaTangan = new ByteArrayInputStream(data.getOrganizationMember().getMember().getMemberDetail().getFileSignatureIdCard());


			System.out.println("---foto ktp ok 2--");

			searchCriteria.put("ktpId",ktp);
			searchCriteria.put("fotoSelfie",selfie);
			searchCriteria.put("tandaTangan",tandaTangan);

			System.out.println("--lancar 1--");
			reportUtils.downloadReportLines(searchCriteria, "pdf", member,TRX_TEMPLATE,data);
			
		} catch (WrongValueException e) {

			showError(e.getMessage());
			logger.error(e.getMessage());

		}
	}

	/**
	 * If showing the message box itself fails, the error is only logged.
	 */
	private void showError(String message) {
		try {

			Messagebox.show(message, CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);

		} catch (Exception e) {
			logger.error(e);
		}
	}

	/**
	 * Turns the zero-based page picked on the paging bar into a row offset; for example, page 2
	 * with limit 10 gives offset 20, which covers rows 21 to 30.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {

		private static final long serialVersionUID = -8125552194305537782L;

		public void onEvent(Event event) throws Exception {

			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				offset = pageNo * limit;
				refreshModel(offset);
			}
		}
	}

	/**
	 * Fetches the requested page and, separately, every match from offset 0. The total therefore
	 * reflects rows added or removed since the last search. The active page is not reset, so the
	 * paging bar stays on the chosen page.
	 */
	void refreshModel(int offset) {
		try {

			// One-based position of the first row on the page, for example 21 for offset 20.
			indexSearch = offset + 1;

			modelList.clear();
			
			String customerName = txtCustomerName.getValue();
			String customerPhone = txtCustomerPhone.getValue();
			String customerMobile = txtCustomerMobile.getValue();

			List<KycRequest> list = kycRequestService.findUnverifyMemberKycRequest(listProgress ,listStatus,customerPhone,customerName,customerMobile,
					admin.getOrganization().getOrganizationId(),offset,limit);
			List<KycRequest> listcount = kycRequestService.findUnverifyMemberKycRequest(listProgress ,listStatus,customerPhone,customerName,customerMobile,
					admin.getOrganization().getOrganizationId(),0,-1);
			count = listcount.size();
			paging.setTotalSize(count);
			
			modelList = new ListModelList();
			if (list != null && list.size() > 0) {
				modelList.addAll(list);
			}
			gridSearchResult.setModel(modelList);

		} catch (BusinessException e) {
			logger.error(e);
		}
	}

	/**
	 * Same steps as showList: go back to the first page, recount every match and then load the
	 * page. Here only BusinessException is caught.
	 */
	public void onClick$btnSearch() {
		try {

			offset = 0;
			indexSearch = offset + 1;
			String customerName = txtCustomerName.getValue();
			String customerPhone = txtCustomerPhone.getValue();
			String customerMobile = txtCustomerMobile.getValue();

			List<KycRequest> list = kycRequestService.findUnverifyMemberKycRequest(listProgress ,listStatus,customerPhone,customerName,customerMobile,
					admin.getOrganization().getOrganizationId(),offset,-1);
			count = list.size();
			search();
		
		} catch (BusinessException e) {
			logger.error(e);
		}
	}

	/**
	 * A null date gives an empty string. Otherwise the result is the date only, with no time part.
	 */
	public String datetoString(Date date) {

		if (date == null)
			return "";

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);

	}

}
