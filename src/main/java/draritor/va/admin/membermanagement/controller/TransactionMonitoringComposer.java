/*
 * Drives a ZK search screen that lists the transaction monitoring records of the logged-in user's
 * organization in a paged grid, filtered by phone number and a from/to date range. doAfterCompose
 * resolves the Spring services, caches transaction type names and the page size, then wires the
 * listeners and runs the first search. Each search first fetches the full result to learn the
 * total for the Paging component. It then fetches only the rows for the current offset and page
 * size into a fresh ListModelList bound to the grid. The fields offset, limit and count are shared
 * by the search, paging and refresh methods.
 */
package draritor.va.admin.membermanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.CryptoUtil;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationMember;
import draritor.va.core.entity.TransactionMonitoring;
import draritor.va.core.entity.TransactionType;
import draritor.va.core.entity.User;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.EmailService;
import draritor.va.core.service.FunctionGroupService;
import draritor.va.core.service.KycRequestService;
import draritor.va.core.service.OrganizationBankService;
import draritor.va.core.service.OrganizationMemberService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.OrganizationUnitService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.TransactionMonitoringService;
import draritor.va.core.service.TransactionTypeService;
import draritor.va.core.service.exception.BusinessException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class TransactionMonitoringComposer extends CommonSearchComposer {

	private static final long serialVersionUID = 52245484711746005L;
	private static final Logger logger = Logger.getLogger(TransactionMonitoringComposer.class);
	private Window winTransactionMonitoring;
	public static final String EDIT = "Edit";
	public static final String DELETE = "Delete";
	public static final String VIEW = "View";
	public static final String LOCKED = "Lock";
	public static final String UNLOCKED = "Unlock";
	public static final String ADD_SUBCODE = "Add Subcode";
	public final static String ACTIVE = "ACT";
	public final static String INACTIVE = "INA";	
	public static final String UNLOCK_FUNCTION_CODE = "MEMBER_MGMT_UNLOCK";
	public static final String LOCK_FUNCTION_CODE = "MEMBER_MGMT_LOCK";
	public static final String SUBCODE_FUNCTION_CODE = "MEMBER_MGMT_SUBCODE";
	private Paging paging;
	/**
	 * offset is the zero-based index of the first row of the shown page, limit is the page size
	 * read from MAX_ROW_PER_PAGE, and count is the total number of matching records used as the
	 * paging total; indexSearch is offset plus one.
	 */
	private int indexSearch, offset, limit, count;
	private SystemParameterService systemParameterService;
	private OrganizationService organizationService;
	private TransactionTypeService transactionTypeService;
	private OrganizationUnitService organizationUnitService;
	private OrganizationMemberService organizationMemberService;
	private OrganizationBankService organizationBankService;
	private FunctionGroupService functionGroupService;
	private EmailService emailService;
	private ActivityService activityService;
	private OrganizationMember organizationMember;
	private KycRequestService kycRequestService;
	private TransactionMonitoringService transactionMonitoringService;
	private User admin;
	private Organization organization;
	private List<TransactionMonitoring> membersOnThisPage;
	private Textbox txtPhoneNumber;
	private Datebox dbEffDateFrom,dbEffDateTo;
	private List<String> listStatus = new ArrayList<String>();
	private Row type;
	/**
	 * Maps transaction type codes to display names; filled once in doAfterCompose and read by the
	 * row renderer for every row.
	 */
	private Map<String, String> trxTypes;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		this.functionGroupService = (FunctionGroupService) SpringUtil.getBean("functionGroupService");
		this.admin = ContextHelper.getUser();
		this.transactionMonitoringService = (TransactionMonitoringService)SpringUtil.getBean("transactionMonitoringService");
		this.systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		this.organizationService = (OrganizationService) SpringUtil.getBean("organizationService");
		this.organizationUnitService = (OrganizationUnitService) SpringUtil.getBean("organizationUnitService");
		this.organizationBankService = (OrganizationBankService) SpringUtil.getBean("organizationBankService");
		this.organizationMemberService = (OrganizationMemberService) SpringUtil.getBean("organizationMemberService");
		this.emailService = (EmailService) SpringUtil.getBean("emailService");
		this.activityService = (ActivityService) SpringUtil.getBean("activityService");	
		this.transactionTypeService = (TransactionTypeService) SpringUtil.getBean("transactionTypeService");
		
		// The type name map is built before the renderer is installed and before showList runs,
		// because rendering looks up each row's code in it; if a code appears twice, the later
		// name wins.
		List<TransactionType> transactionTypes = transactionTypeService.getAllTransactionType();
		
		trxTypes = new HashMap<String, String>();
		for(TransactionType transactionType: transactionTypes) {
			trxTypes.put(transactionType.getTransTypeCode(), transactionType.getTransTypeName());
		}

		System.out.println("cashout unit login by = " + admin.getFunctionGroup().getFunctionGroupCode());
		// The organization is reloaded by id from the logged-in user's organization, and every
		// query on this screen is scoped to that id.
		organization = organizationService.getOrganizationById(admin.getOrganization().getOrganizationId());
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		// The page size must be read before showList, because search and paging both use limit; a
		// non-numeric parameter value makes parseInt throw and aborts the composition.
		limit = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());
		
		bindComponents();
		showList();
		
	}
	
	/**
	 * Pages the grid, and keeps the "to" date constrained to fall after the chosen "from" date.
	 */
	private void bindComponents() {
		// Apabila ada listener tambahan, tambahkan di bawah ini
		paging.addEventListener("onPaging", new OnPagingEventListener());

		// Choosing a from date adds an "after" constraint to the to date box; clearing the from
		// date sets an empty constraint, so the to date is no longer checked against it.
		dbEffDateFrom.addEventListener("onChange", new SerializableEventListener<Event>() {

			private static final long serialVersionUID = -5818255426587958999L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals("onChange")) {
					if (dbEffDateFrom.getValue() != null) {
						dbEffDateTo.setConstraint("after "
								+ FormatterUtil.dateboxConstraintFormat(dbEffDateFrom.getValue()));
					} else {
						dbEffDateTo.setConstraint("");
					}
				}
			}
		});
	}
	
	@Override
	protected void navigateTo(String url, Map<String, Object> args, Component currentComponent) {
		super.navigateTo(url, args, currentComponent);
	}
	
	/**
	 * Starts from the first page. A limit of -1 fetches every matching record, so count holds the
	 * total before search loads the first page; any exception is only logged, leaving the grid as
	 * it was.
	 */
	public void showList() {
		offset = 0;
		
	
		try {
			String phoneNumber = txtPhoneNumber.getValue();
			Date effectiveFrom = FormatterUtil.discardTimeDetail(dbEffDateFrom.getValue());
			Date effectiveTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbEffDateTo.getValue());
			List<TransactionMonitoring> list = 
					transactionMonitoringService.getTransactionMonitoring(this.organization.getOrganizationId(), phoneNumber, effectiveFrom, effectiveTo, offset, -1);
			count = list.size();
			search();
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}


	/**
	 * Loads the page at the current offset; callers must set count and offset first, since the
	 * paging total comes from count. The paging bar is reset to page 0 and attached to
	 * divSearchResult, and the grid gets a new model so rows from an earlier search are dropped.
	 * Only BusinessException is caught here.
	 */
	protected void search() {
		try {
			
			String phoneNumber = txtPhoneNumber.getValue();
			Date effectiveFrom = FormatterUtil.discardTimeDetail(dbEffDateFrom.getValue());
			Date effectiveTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbEffDateTo.getValue());
			List<TransactionMonitoring> list = 
					transactionMonitoringService.getTransactionMonitoring(organization.getOrganizationId(), phoneNumber, effectiveFrom, effectiveTo, offset, limit);
			// Keeps its own list of the loaded page in membersOnThisPage, separate from the list
			// held by the grid model below.
			membersOnThisPage = new ArrayList<TransactionMonitoring>();
			membersOnThisPage.addAll(list);
			paging.setTotalSize(count);
			paging.setPageSize(limit);
			paging.setActivePage(0);
			paging.setDetailed(true);
			paging.setParent(divSearchResult);
			modelList = new ListModelList();
			if (list != null && list.size() > 0) {
				modelList.addAll(list);
			}
			gridSearchResult.setModel(modelList);
			divSearchResult.setVisible(true);				
		} catch (BusinessException e) {
			logger.error(e);
		}
	}
	
	/**
	 * Renders each row as five labels in grid column order: created date-time, member login id,
	 * transaction type name, interval, and the decrypted total amount. The type name comes from
	 * trxTypes, so a code missing from that map yields null text. Any exception while building a
	 * row is logged, and the labels added so far stay in the row.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 112257226428925146L;
			
			@Override
			public void render(Row row, Object data, int ind) throws Exception {
				renderDataRow(row, (TransactionMonitoring) data);
			}
			
			private void renderDataRow(Row row, TransactionMonitoring data) {
				try {
					new Label(FormatterUtil.datetimeFormat(data.getCreatedDate())).setParent(row);
					new Label(data.getMember().getLoginId()).setParent(row);
					new Label(trxTypes.get(data.getTransactionType())).setParent(row);
					new Label(data.getInterval()).setParent(row);
					new Label(CryptoUtil.decrypt(data.getTotalAmountSecurity())).setParent(row);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
		};
	}
	
	public void onClick$btnApproveAll() {
	}
	
	/**
	 * Shows an exclamation message box titled with the va.common.error label; a failure to show it
	 * is only logged.
	 */
	private void showError(String message) {
		try {
			Messagebox.show(message, CommonFns.getLabel("va.common.error"), Messagebox.OK,
					Messagebox.EXCLAMATION);
		} catch (Exception e) {
			logger.error(e);
		}
	}
	
	/**
	 * Turns a page change into a row offset and reloads that page; for example, with limit 20,
	 * moving to page index 2 gives offset 40. Events that are not a PagingEvent are ignored.
	 */
	public final class OnPagingEventListener implements SerializableEventListener<Event> {

		private static final long serialVersionUID = -8125552194305537782L;

		@Override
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
	 * Reloads one page after a page change and re-runs the unlimited query, so the paging total
	 * reflects records added or removed since the last search. The offset parameter hides the
	 * field of the same name, which the paging listener sets before calling. indexSearch becomes
	 * the 1-based number of the first row, e.g. 41 for offset 40. Unlike search, it does not reset
	 * the active page.
	 */
	void refreshModel(int offset) {
		try {
			this.indexSearch = offset + 1;
			modelList.clear();
			String phoneNumber = txtPhoneNumber.getValue();
			Date effectiveFrom = FormatterUtil.discardTimeDetail(dbEffDateFrom.getValue());
			Date effectiveTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbEffDateTo.getValue());
			// total count over all records, page content limited to the page size
			List<TransactionMonitoring> listCount = 
					transactionMonitoringService.getTransactionMonitoring(organization.getOrganizationId(), phoneNumber, effectiveFrom, effectiveTo, 0, -1);
					List<TransactionMonitoring> list = 
					transactionMonitoringService.getTransactionMonitoring(organization.getOrganizationId(), phoneNumber, effectiveFrom, effectiveTo, offset, limit);


			count = listCount.size();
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
	 * Starts a new search from the first page with the current filters: offset is reset to 0, and
	 * the total count is taken before search loads the page rows.
	 */
	public void onClick$btnSearch() {
		try {
			offset = 0;
			this.indexSearch = offset + 1;
			String phoneNumber = txtPhoneNumber.getValue();
			Date effectiveFrom = FormatterUtil.discardTimeDetail(dbEffDateFrom.getValue());
			Date effectiveTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbEffDateTo.getValue());
			List<TransactionMonitoring> list = 
					transactionMonitoringService.getTransactionMonitoring(organization.getOrganizationId(), phoneNumber, effectiveFrom, effectiveTo, offset, -1);
			count = list.size();
			search();
			
		} catch (BusinessException e) {
			logger.error(e);
		}
	}
	
	/**
	 * Formats a date as year-month-day with a new SimpleDateFormat on each call; null gives an
	 * empty string.
	 */
	public String datetoString(Date date) {
		if (date == null) {
			return "";
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}
}
