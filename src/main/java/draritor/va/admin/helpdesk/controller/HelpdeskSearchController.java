/*
 * Lists helpdesk complaints created within a date range, one page at a time. doAfterCompose
 * fetches the repositories, installs the row renderer and paging listener, reads the page size
 * from the MAX_ROW_PER_PAGE system parameter and fills the type list. A search click counts all
 * matches, loads the first page and resets the pager. Each later page change calls refreshModel,
 * which queries again with the new offset and the same limit. Each row shows type, creation time,
 * status and member, with a View button to the complaint's detail page unless the status is
 * CLOSED.
 */
package draritor.va.admin.helpdesk.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.Complaint;
import draritor.va.core.entity.ComplaintType;
import draritor.va.core.entity.OrganizationMember;
import draritor.va.core.entity.User;
import draritor.va.core.repository.ComplaintRepository;
import draritor.va.core.repository.ComplaintTypeRepository;
import draritor.va.core.repository.OrganizationMemberRepository;
import draritor.va.core.repository.custom.ComplaintCustomeRepository;
import draritor.va.core.service.SystemParameterService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Button;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;
import org.zkoss.zul.event.ZulEvents;

public class HelpdeskSearchController extends CommonSearchComposer {

	private static final long serialVersionUID = -1752803816091038304L;
	
	private Window winHelpdeskSearch;
	private OrganizationMemberRepository organizationMemberRepository;
	private ComplaintTypeRepository complaintTypeRepository;
	private SystemParameterService systemParameterService;
	private ComplaintRepository complaintRepository;
	private ComplaintCustomeRepository complaintCustomeRepository;
	
	
	
	private List<ComplaintType> complainttypes;
	private List<Complaint> complaints;
	
	private Listbox lblType;
	private Datebox dbCreateDateFrom;
	private Datebox dbCreateDateTo;
	
	private User admin;
	private int indexSearch;
	/**
	 * This is passed as the first filter to every query and stays null until a search by an
	 * approval admin sets it.
	 */
	private String user;
	
	private Paging paging;
	/**
	 * offset is the first row of the current page, limit is the page size taken from the system
	 * parameter, and count is the total number of matches found by the last search.
	 */
	private int offset;
	private int limit;
	private int count;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		admin = ContextHelper.getUser();
		organizationMemberRepository = (OrganizationMemberRepository) SpringUtil.getBean("organizationMemberRepository");
		complaintTypeRepository = (ComplaintTypeRepository) SpringUtil.getBean("complaintTypeRepository");
		complaintRepository = (ComplaintRepository) SpringUtil.getBean("complaintRepository");
		complaintCustomeRepository = (ComplaintCustomeRepository) SpringUtil.getBean("complaintCustomeRepository");
		systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
		
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		paging.addEventListener(ZulEvents.ON_PAGING, new OnPagingEventListener());
		
		// The parameter value must parse as an int, or composing the page fails with a
		// NumberFormatException.
		limit = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());

		// The placeholder is added before the types and selected, with a null value. None of the
		// queries below read this list's selection.
		Listitem pleaseSelectCO = new Listitem();
		pleaseSelectCO.setValue(null);
		pleaseSelectCO.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelectCO.setParent(lblType);
		pleaseSelectCO.setSelected(true);
		
		complainttypes = complaintTypeRepository.findAll();
		
		for (ComplaintType complaintType : complainttypes) {

			Listitem listitem = new Listitem();

			listitem.setValue(complaintType);
			listitem.setLabel(complaintType.getType());
			listitem.setParent(lblType);
		}
		
		// Each change of the start date puts an "after" constraint on the end date, built from the
		// formatted start date, so an end date that is not after the start is refused. Clearing
		// the start date removes the constraint.
		dbCreateDateFrom.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {

			private static final long serialVersionUID = -5818255426587958999L;

			public void onEvent(Event event) throws Exception {

				String eventName = event.getName();
				if (eventName.equals(Events.ON_CHANGE)) {
						if (dbCreateDateFrom.getValue() != null) {
							dbCreateDateTo.setConstraint("after "
									+ FormatterUtil.dateboxConstraintFormat(dbCreateDateFrom.getValue()));
						} else {
							dbCreateDateTo.setConstraint("");
						}
				}
			}
		});
	
	}
	
	public void onClick$btnSearch() {
		Date effDateFrom = FormatterUtil.discardTimeDetail(dbCreateDateFrom.getValue());
		Date effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbCreateDateTo.getValue());
		
		// Only this function group code sets the filter. Other groups do not reset it, so it keeps
		// whatever value an earlier search left.
		if(admin.getFunctionGroup().getFunctionGroupCode().equals("HELPDESK_APPROVAL")) {
			user = "approval";
		}
		
		// The paging total is sized from this list; the grid then shows the first page, and later
		// page changes query again with an offset and the limit.
		complaints = complaintCustomeRepository.getComplaintList(user, null, effDateFrom, effDateTo, 0, -1);
		count = complaints.size();
		complaints = complaintCustomeRepository.getComplaintList(user, null, effDateFrom, effDateTo, 0, limit);

		paging.setTotalSize(count);
		paging.setPageSize(limit);
		// Resetting to page 0 keeps the pager in step with the first page just loaded into the
		// model.
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.setParent(divSearchResult);

		modelList = new ListModelList();
		
		if (complaints != null && complaints.size() > 0) 
			modelList.addAll(complaints);

		gridSearchResult.setModel(modelList);

		divSearchResult.setVisible(true);	
	}
	
	public final class OnPagingEventListener implements SerializableEventListener {

		private static final long serialVersionUID = -8125552194305537782L;

		/**
		 * The offset is the page index times the page size. For example, page index 2 with a limit
		 * of 10 gives offset 20, which covers rows 21 to 30.
		 */
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				offset = pageNo * limit;
				refreshModel(offset);
			}
		}
	}
	
	void refreshModel(int offset) {
		// The dates are read from the boxes again on every page change, while count and user keep
		// the values from the last search.
		Date effDateFrom = FormatterUtil.discardTimeDetail(dbCreateDateFrom.getValue());
		Date effDateTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbCreateDateTo.getValue());
		complaints = complaintCustomeRepository.getComplaintList(user, null, effDateFrom, effDateTo, offset, limit);

		// indexSearch becomes the one-based number of the page's first row, so offset 20 gives 21.
		indexSearch = offset +1;
		modelList.clear();
		
		paging.setTotalSize(count);
		
		// A fresh model is set on each page change so the grid renders only the rows of the new
		// page.
		modelList = new ListModelList();
		
		if (complaints != null && complaints.size() > 0) 
			modelList.addAll(complaints);

		gridSearchResult.setModel(modelList);
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 112257226428925146L;

			public void render(Row row, Object data, int ind) throws Exception {
				renderDataRow(row, (Complaint) data);
			}

			private void renderDataRow(Row row , Complaint complaint) {
				// The member is fetched once per rendered row, and its name and email, joined by a
				// space, fill the fourth column.
				OrganizationMember orgMemb = organizationMemberRepository.findOne(complaint.getOrganizationMemberId());
				new Label(complaint.getComplaintType().getType()).setParent(row);
				new Label(convertDate(complaint.getCreatedDate())).setParent(row);
				new Label(complaint.getStatus()).setParent(row);
				new Label(orgMemb.getMember().getName() + " " + orgMemb.getMember().getEmail()).setParent(row);
				
				// CLOSED rows get no action cell, so only complaints in other statuses can be
				// opened from this list.
				if(!complaint.getStatus().equals("CLOSED")) {
					Div actionDiv = new Div();
					Button view = new Button(CommonFns.getLabel("va.common.view"));
					view.setParent(actionDiv);
					view.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						private static final long serialVersionUID = 8686595874058670153L;

						public void onEvent(Event event) throws Exception {

							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								navigateTo("~./va/helpdesk/helpdeskView.zul", getArgs(complaint), winHelpdeskSearch);
							}
						}
					});
					
					actionDiv.setParent(row);
				}
			}
			
			// Any exception while formatting, such as a null date, is printed, and the cell then
			// shows an empty string.
			private String convertDate (Date date) {
				// HH is the 24-hour clock, so 14:05 shows as 14:05.
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
				String ret = "";
				
				try {
					ret = sdf.format(date);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return ret; 
			}
		};
	}
	
	protected void search() {
		
	}
	
	/**
	 * Wraps the complaint under the key "complaint" for the page that the View button opens.
	 */
	public Map<String, Object> getArgs(Complaint complaint) throws Exception {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("complaint", complaint);
		return args;
	}

	public void onClick$btnRegister() {
		navigateTo("~./va/helpdesk/helpdeskAdd.zul", null, winHelpdeskSearch);
	}
}
