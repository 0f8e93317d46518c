/*
 * Searches activity-member records by account and effective-date range and shows them in a paged
 * grid. doAfterCompose looks up the services and reads the page size from the MAX_ROW_PER_PAGE
 * system parameter. It also scopes all queries to the user's organization unless the user is a
 * system administrator. The search button resets offset, counts the whole result set into count,
 * then calls search to load the first page. Page clicks recompute offset and call refreshModel.
 * The fields offset, limit, count and coUser are shared by these paths, so count must come from a
 * search before paging totals mean anything.
 */
package draritor.va.admin.membermanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.ActivityMember;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationMember;
import draritor.va.core.entity.User;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.FunctionGroupService;
import draritor.va.core.service.OrganizationMemberService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.exception.BusinessException;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class ActivityMemberHistoryComposer extends CommonSearchComposer {
	private static final long serialVersionUID = 52245484711746005L;
	private static final Logger logger = Logger.getLogger(ActivityMemberHistoryComposer.class);
	
	private Window winActivityMemberHistory;

	private Textbox txAccount;
	private Datebox dbEffectiveDateFrom;
	private Datebox dbEffectiveDateTo;
	
	private Listbox lbType;
	private Row rowType;

	private Paging paging;
	/**
	 * Row index of the current page's first record, sent to the service as the query offset; it is
	 * 0 after each search.
	 */
	private int offset;
	private int limit;
	/**
	 * Total number of matching rows, set only by onClick$btnSearch and reused by search and
	 * refreshModel for the paging total.
	 */
	private int count;
	
	private SystemParameterService systemParameterService;
	private OrganizationService organizationService;
	private OrganizationMemberService organizationMemberService;
	private ActivityService activityService;
	private FunctionGroupService functionGroupService;
	
	private OrganizationMember organizationMember;
	
	private User admin;
	private String issuer;

	/**
	 * Stays null when the user's function group is SYS_ADM; otherwise it holds the user's
	 * organization id and is passed as the first filter to every activityService query.
	 */
	private Long coUser;
	
	
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		functionGroupService = (FunctionGroupService) SpringUtil.getBean("functionGroupService");
		admin = ContextHelper.getUser();
		// equalsIgnoreCase, so any casing of SYS_ADM counts as a system administrator.
		if(!admin.getFunctionGroup().getFunctionGroupCode().equalsIgnoreCase("SYS_ADM"))
			coUser = admin.getOrganization().getOrganizationId();
		systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		organizationService = (OrganizationService) SpringUtil.getBean("organizationService");
		organizationMemberService=(OrganizationMemberService) SpringUtil.getBean("organizationMemberService");
		activityService = (ActivityService) SpringUtil.getBean("activityService");
		
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		
		// Integer.parseInt throws NumberFormatException if the parameter value is not an integer,
		// which aborts composing. limit serves both as the grid page size and as the query row
		// limit.
		limit = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());	
		
		bindComponents();
	}
	
	private void bindComponents() {
		paging.addEventListener("onPaging", new OnPagingEventListener());
		dbEffectiveDateFrom.addEventListener(Events.ON_CHANGE, new SerializableEventListener<Event>() {

				private static final long serialVersionUID = -5818255426587958999L;

				public void onEvent(Event event) throws Exception {
					String eventName = event.getName();
					
					if (eventName.equals(Events.ON_CHANGE)) {
						if(dbEffectiveDateFrom.getValue() != null) {
							// Each time From changes, To is constrained to dates after it.
							// Clearing From removes the constraint, so an inverted range is only
							// blocked while From holds a value.
							dbEffectiveDateTo.setConstraint("after " + FormatterUtil.dateboxConstraintFormat(dbEffectiveDateFrom.getValue()));
						} else {
							dbEffectiveDateTo.setConstraint("");
						}
					}
				}		
		});
	}
	
	@Override
	protected void navigateTo(String url, Map<String, Object> args, Component currentComponent) {
		super.navigateTo(url, args, currentComponent);
	}
	
	public void onClick$btnSearch() {
		offset = 0;
		
		try {
			String account = txAccount.getValue();

			// search and refreshModel normalize the dates the same way, so the count query and the
			// page queries use identical bounds. Changing one copy alone would make the total
			// disagree with the pages.
			Date effectiveTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbEffectiveDateTo.getValue());
			Date effectiveFrom = FormatterUtil.discardTimeDetail(dbEffectiveDateFrom.getValue());
			// The total is taken by fetching every matching row (offset 0, limit -1) and taking
			// the list size. This query's cost grows with the result set.
			count = activityService.getActivityMember(coUser, account, effectiveFrom, effectiveTo, 0, -1).size();
			search();
		} 
		catch (BusinessException e) {
			logger.error(e.getMessage());
		}
	}

	private Organization getOrganization() {
		return admin.getOrganization();
	}
	
	protected void search() {
		try {
			String account = txAccount.getValue();

			Date effectiveTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbEffectiveDateTo.getValue());
			Date effectiveFrom = FormatterUtil.discardTimeDetail(dbEffectiveDateFrom.getValue());
			
			List<ActivityMember> list = activityService.getActivityMember(coUser, account, effectiveFrom, effectiveTo, offset, limit);
			
			paging.setTotalSize(count);
			paging.setPageSize(limit);
			// Page 0 matches the offset of 0 that onClick$btnSearch sets before calling this
			// method.
			paging.setActivePage(0);
			paging.setDetailed(true);
			
			// The paging bar is attached under divSearchResult here, on the first search, rather
			// than at compose time.
			paging.setParent(divSearchResult);

			modelList = new ListModelList(); 
			// A null or empty list leaves the new model empty, so the grid shows no rows instead
			// of keeping the previous results.
			if(list!=null && list.size() > 0) {
				modelList.addAll(list);
			}

			gridSearchResult.setModel(modelList);

			divSearchResult.setVisible(true);
		} 
		catch (BusinessException e) {
			// On BusinessException the error is only logged, and the grid keeps whatever model it
			// had.
			logger.error(e);
		}
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 112257226428925146L;

			private void renderDataRow(Row row, ActivityMember activity){
				try{
					// Five cells are appended in a fixed order (created time, ref id, account,
					// type, description), and this order must match the grid's columns.
					new Label(FormatterUtil.dateTimestampFullFormat24Hours(activity.getCreatedDate())).setParent(row);
					new Label(activity.getRefId()).setParent(row);
					new Label(activity.getAccount()).setParent(row);
					new Label(activity.getType()).setParent(row);
					new Label(activity.getDescription()).setParent(row);
					
				} catch (Exception e){
					// A failing label leaves the row partly filled; the exception is logged, not
					// rethrown.
					logger.error(e.getMessage(), e);
				}
			}
			
			@Override
			public void render(Row row, Object data, int index) throws Exception {
				renderDataRow(row, (ActivityMember) data);
			}
		   
		  };
	}
	
	public final class OnPagingEventListener implements SerializableEventListener<Event> {
		private static final long serialVersionUID = -8125552194305537782L;

		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;				
				int pageNo = pe.getActivePage();
				// Zero-based page index times page size; for example, page 2 with limit 10 gives
				// offset 20.
				offset = pageNo * limit;
				refreshModel(offset);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	void refreshModel(int offset) {
		try {
			modelList.clear();

			String account = txAccount.getValue();
			Date effectiveTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbEffectiveDateTo.getValue());
			Date effectiveFrom = FormatterUtil.discardTimeDetail(dbEffectiveDateFrom.getValue());
			
			List<ActivityMember> list = activityService.getActivityMember(coUser, account, effectiveFrom, effectiveTo, offset, limit);
			
			paging.setTotalSize(count);
			
			modelList = new ListModelList(); 
			if(list!=null && list.size() > 0) {
				modelList.addAll(list);
			}

			gridSearchResult.setModel(modelList);
		} 
		catch (BusinessException e) {
			logger.error(e);
		}
	}
}
