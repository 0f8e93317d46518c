/*
 * Drives the member-management search screen: a search counts the matching organization members,
 * then loads one page of them into a grid whose renderer adds status labels and View, Lock and
 * UnLock buttons. doAfterCompose must run first, because it loads the services, the signed-in
 * admin, the page size and the admin's granted functions that every later method reads. The fields
 * offset, limit and count carry paging state between the search button, the paging listener and
 * refresh(). count is always set before search() or refreshModel() reads it. Lock and UnLock open
 * modal pages, and closing or cancelling either one calls refresh(), which recounts and reloads
 * from the first page.
 */
package draritor.va.admin.membermanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.Member;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationMember;
import draritor.va.core.entity.User;
import draritor.va.core.entity.role.Function;
import draritor.va.core.entity.role.FunctionGroup;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.FunctionGroupService;
import draritor.va.core.service.OrganizationMemberService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.exception.BusinessException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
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
 * The Class MemberManagementComposer.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class MemberManagementComposer extends CommonSearchComposer {

	private static final long serialVersionUID = 52245484711746005L;

	/** The Constant logger. */
	private static final Logger logger = Logger.getLogger(MemberManagementComposer.class);
	
	/** The member management search window. */
	private Window winMemberManageSearch;

	/** The txt member va. */
	private Textbox txtMemberVa;
	
	private Textbox txtMemberName;
	/** The db effective date from. */
	private Datebox dbEffectiveDateFrom;

	/** The db effective date to. */
	private Datebox dbEffectiveDateTo;

	// Organization picker, filled and shown only for a system admin; its first item holds null and
	// stands for no choice.
	private Listbox lbCo;

	// Row that holds lbCo, made visible only for a SYS_ADM admin.
	private Row rowCo;
	private Row selectSubcode;
	/** The Paging */
	private Paging paging;
	// Start row of the current page: 0 after a new search or refresh, page index times limit after
	// a paging click.
	private int offset;
	// Rows per page, read from the MAX_ROW_PER_PAGE system parameter in doAfterCompose.
	private int limit;
	// Total matches from the last count, used as the pager's total size; paging keeps this value
	// and does not recount.
	private int count;

	/** The system parameter service. */
	private SystemParameterService systemParameterService;
	private OrganizationService organizationService;
	private OrganizationMemberService organizationMemberService;
	private ActivityService activityService;
	private FunctionGroupService functionGroupService;
	private OrganizationMember organizationMember;

	private User admin;
	// The admin's function group; its code filters every count and list query, and the code
	// HELPDESK_APPROVAL changes how the lock buttons are enabled.
	private FunctionGroup functionGroup;
	// Null for a system admin, otherwise the admin's organization code.
	private String issuer;
	private Set<Object[]> addSubcode;
	// Functions granted to the admin's group; the renderer shows Lock or UnLock only when
	// MEMBER_MGMT_LOCK or MEMBER_MGMT_UNLOCK is among them.
	private List<Function> selectedFunctions;

	/** The max login attempt. */
	private Integer maxLoginAttempt;
	// Maps member status codes to display text; it is filled at the end of doAfterCompose, so a
	// row rendered earlier would get null for its status.
	private Map<String, String> memberStatusMap = new HashMap<String, String>();

	/*
	 * (non-Javadoc)
	 * @see draritor.va.core.controller.CommonSearchComposer#doAfterCompose(org.zkoss .zk.ui.Component)
	 */
	@Override
	public void doAfterCompose(Component comp)
			throws Exception {
		// The parent's setup runs before any component field below is used.
		super.doAfterCompose(comp);
		functionGroupService = (FunctionGroupService) SpringUtil.getBean("functionGroupService");

		// admin
		admin = ContextHelper.getUser();
		functionGroup = admin.getFunctionGroup();
		systemParameterService = (SystemParameterService) SpringUtil
				.getBean("systemParameterService");
		organizationService = (OrganizationService) SpringUtil
				.getBean("organizationService");
		organizationMemberService = (OrganizationMemberService) SpringUtil
				.getBean("organizationMemberService");
		activityService = (ActivityService) SpringUtil
				.getBean("activityService");
		// MAX_LOGIN_ATTEMPT must hold an integer, since Integer.valueOf throws
		// NumberFormatException on anything else and composition stops.
		maxLoginAttempt = Integer.valueOf(systemParameterService
				.getSystemParameterByCode("MAX_LOGIN_ATTEMPT")
				.getSystemParameterValue());

		// Starts with an empty model; search() and refreshModel() replace it with a new list on
		// each query.
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());

		limit = Integer.parseInt(systemParameterService
				.getSystemParameterByCode("MAX_ROW_PER_PAGE")
				.getSystemParameterValue());
		// A paging click queries the chosen page again through OnPagingEventListener.
		paging.addEventListener("onPaging", new OnPagingEventListener());

		// only for systemAdmin
		if (admin.getType().trim().equalsIgnoreCase("SYS_ADM")) {
			rowCo.setVisible(true);
			issuer = null;
			// selectCO
			Listitem pleaseSelectCO = new Listitem();
			pleaseSelectCO.setValue(null);
			pleaseSelectCO.setLabel(CommonFns
					.getLabel("va.common.pleaseselect"));
			pleaseSelectCO.setParent(lbCo);
			pleaseSelectCO.setSelected(true);

			// other CO
			List<Organization> listCO = organizationService
					.getAllOrganization();
			// Each item holds the Organization object itself, and getOrganization() reads it back
			// from the selection.
			for (Organization organization : listCO) {
				Listitem listitem = new Listitem();
				listitem.setValue(organization);
				listitem.setLabel(organization.getName());
				listitem.setParent(lbCo);
			}
		} else {
			rowCo.setVisible(false);
			issuer = admin.getOrganization().getOrganizationCode();
		}

		// The granted functions are loaded once here and then checked for every rendered row.
		Long functionGroupid = admin.getFunctionGroup().getFunctionGroupId();
		selectedFunctions = new ArrayList<Function>(functionGroupService.getSelectedFunctionsByFunctionGroupId(functionGroupid));
		// binding components
		bindComponents();
		memberStatusMap.put("ACT", "Unregister");
		memberStatusMap.put("UPG", "Registered");
		memberStatusMap.put("CLS", "Closed");
	}

	/**
	 * Method for bind event listener for each component.
	 */
	private void bindComponents() {
		// Each change to the start date makes the end date accept only later dates, as "after "
		// followed by the start date formatted by FormatterUtil; clearing the start date removes
		// the rule.
		dbEffectiveDateFrom.addEventListener("onChange",
				new SerializableEventListener<Event>() {
					private static final long serialVersionUID = -5818255426587958999L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onChange")) {
							if (dbEffectiveDateFrom.getValue() != null) {
								dbEffectiveDateTo
										.setConstraint("after "
												+ FormatterUtil
														.dateboxConstraintFormat(dbEffectiveDateFrom
																.getValue()));
							} else {
								dbEffectiveDateTo.setConstraint("");
							}
						}
					}
				});
	}

	/**
	 *
	 * Navigate to the given page.
	 *
	 * @param url
	 *            the url
	 * @param args
	 *            the args
	 * @param currentComponent
	 *            the current component
	 */
	@Override
	protected void navigateTo(String url, Map<String, Object> args,
			Component currentComponent) {
		super.navigateTo(url, args, currentComponent);
	}

	// Starts a new search from row 0: counts the matches into count, then calls search() to load
	// the first page.
	public void onClick$btnSearch() {
		offset = 0;
		try {
			if (admin.getType().trim().equalsIgnoreCase("SYS_ADM")) {
				// The placeholder item holds null, so a system admin who has not chosen an
				// organization gets only an alert and no query runs.
				if (lbCo.getSelectedItem().getValue() == null) {
					Messagebox.show(
							CommonFns
									.getLabel("va.co.business.message.alert.select.co"),
							CommonFns.getLabel("va.common.error"), Messagebox.OK,
							Messagebox.EXCLAMATION);
				} else {
					String memberName = txtMemberName.getValue();
					String memberVa = txtMemberVa.getValue();

					// Empty dates stay null. A set end date moves to one millisecond before
					// midnight so its whole day is included, and a start date loses its time so it
					// begins at midnight.
					Date effectiveTo = dbEffectiveDateTo.getValue() == null ? null :
						FormatterUtil.setOneMilisecondBeforeMidnight(dbEffectiveDateTo
							.getValue());
					Date effectiveFrom = dbEffectiveDateFrom.getValue() == null ? null :
						FormatterUtil.discardTimeDetail(dbEffectiveDateFrom
							.getValue());
					// The count uses the same criteria as the list query in search(), so the
					// pager's total agrees with the rows it pages through.
					count = organizationMemberService.countOrganizationMember(
							functionGroup.getFunctionGroupCode(), memberVa,
							memberName, getOrganization(), effectiveFrom,
							effectiveTo).intValue();
					search();
				}
			} else {
				// A non-system admin skips the organization check; getOrganization() then returns
				// the admin's own organization when one is set.
				String memberName = txtMemberName.getValue();
				String memberVa = txtMemberVa.getValue();
				Date effectiveTo = dbEffectiveDateTo.getValue() == null ? null :
					FormatterUtil.setOneMilisecondBeforeMidnight(dbEffectiveDateTo
						.getValue());
				Date effectiveFrom = dbEffectiveDateFrom.getValue() == null ? null :
					FormatterUtil.discardTimeDetail(dbEffectiveDateFrom
						.getValue());
				count = organizationMemberService.countOrganizationMember(
						functionGroup.getFunctionGroupCode(), memberVa,
						memberName,getOrganization(), effectiveFrom,
						effectiveTo).intValue();
				search();
			}
		} catch (Exception e) {
			// Any failure is printed and shown, and the grid keeps its previous content.
			e.printStackTrace();
			Messagebox.show(e.getMessage(), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
		}
	}
	/**
	 * Method for get Organization.
	 *
	 * @return organization
	 */

	private Organization getOrganization(){
		// An admin who has an organization always searches within it; only an admin without one
		// uses the lbCo selection, and gets null when that selection is the placeholder.
		Organization organization = null;
		if(admin.getOrganization() == null && lbCo.getSelectedItem().getValue() == null){
			return null;
		} else if (admin.getOrganization() == null && lbCo.getSelectedItem().getValue() != null) {
			organization = lbCo.getSelectedItem().getValue();
		} else {
			organization = admin.getOrganization();
		}
		return organization;
	}

	/*
	 * Do member management search for the criteria given.
	 */
	protected void search() {
		// Loads up to limit rows from offset, using the same criteria as the count. It puts the
		// pager back on page 0 with count as its total and replaces the grid model, so callers
		// must set count and offset first.
		try {
			String memberName = txtMemberName.getValue();
			String memberVa = txtMemberVa.getValue();
			Date effectiveTo = FormatterUtil
					.setOneMilisecondBeforeMidnight(dbEffectiveDateTo
							.getValue());
			Date effectiveFrom = FormatterUtil
					.discardTimeDetail(dbEffectiveDateFrom
							.getValue());
			List<OrganizationMember> list = organizationMemberService
					.findOrganizationMember(functionGroup
							.getFunctionGroupCode(), memberVa,
							memberName,getOrganization(),
							effectiveFrom, effectiveTo, offset, limit);

			// add paging
			paging.setTotalSize(count);
			paging.setPageSize(limit);
			// Page 0 matches the offset of 0 that every caller of search() sets beforehand.
			paging.setActivePage(0);
			paging.setDetailed(true);
			// Attaching the pager to divSearchResult keeps it with the result grid.
			paging.setParent(divSearchResult);

			// modelList for paging
			modelList = new ListModelList();
			// A null or empty result still installs an empty model, so the grid clears rather than
			// keeping old rows.
			if (list != null && list.size() > 0) {
				modelList.addAll(list);
			}
			gridSearchResult.setModel(modelList);
			divSearchResult.setVisible(true);

		} catch (BusinessException e) {
			logger.error(e);
			Messagebox.show(e.getMessage(), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
		}

	}

	/* ========================== GRID RENDERER AND EVENT HANDLING ========================== */
	/**
	 * Creates the grid row renderer.
	 *
	 * @return the serializable row renderer
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		// Each row gets five labels (login id, name, status, effective from, effective to) and
		// then an action area. Any exception while building a row is logged, and the row keeps
		// only the cells added before it.
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 112257226428925146L;

			public void render(Row row, Object data, final int ind)
					throws Exception {

				// The model is only ever filled from findOrganizationMember results, so every data
				// item is an OrganizationMember.
				renderDataRow(row, (OrganizationMember) data);
			}

			private void renderDataRow(Row row, final OrganizationMember orgmemb) {
				Member membership = orgmemb.getMember();
				try {

					new Label(membership.getLoginId()).setParent(row);
					String upgradeStatus = "";
					// A verified flag of 2 adds " UPGRADE" after the name, so a name N shows as "N
					// UPGRADE".
					if(membership.getVerifiedFlag()==2){
						upgradeStatus = " UPGRADE";
					}
					new Label(membership.getName()+upgradeStatus).setParent(row);
					String status;
					// Closed outranks locked. Any failed retry already shows "Locked" here, while
					// the buttons below count the member as locked only at maxLoginAttempt retries.
					if (membership.getStatus().equalsIgnoreCase("CLS")) {
						status = memberStatusMap.get(membership.getStatus());
					} else if (membership.getOrganizationMember().getLocked()
							|| membership.getOrganizationMember()
									.getRetryCounter() > 0) {
						status = "Locked";
					} else {
						status = memberStatusMap.get(membership.getStatus());
					}
					new Label(status).setParent(row);

					new Label(FormatterUtil.dateFormat(membership
							.getEffectiveDateFrom()))
							.setParent(row);
					new Label(FormatterUtil.dateFormat(membership
							.getEffectiveDateTo()))
							.setParent(row);

					Div actionDiv = new Div();

					Button btnUnLock = new Button("UnLock");
					Button btnLock = new Button("Lock");
					// lock/unlock buttons are shown only when the admin's function group grants them
					btnLock.setVisible(false);
					btnUnLock.setVisible(false);
					// Every granted function is checked, so either button, both or neither may
					// become visible.
					Iterator<Function> iter = selectedFunctions.iterator();
					while(iter.hasNext()) {
						Function function = iter.next();
						if(function.getFunctionCode().equals("MEMBER_MGMT_UNLOCK")) {
							btnUnLock.setVisible(true);
						}
						if(function.getFunctionCode().equals("MEMBER_MGMT_LOCK")) {
							btnLock.setVisible(true);
						}
					}

					Button viewButton = new Button("View");
					viewButton.setParent(actionDiv);
					viewButton
							.addEventListener("onClick",
									new SerializableEventListener<Event>() {
										private static final long serialVersionUID = 4354792252688672235L;

										@Override
										public void onEvent(Event event)
												throws Exception {
											String eventName = event.getName();
											// Members of the organization whose id is 42 open the
											// Qcrb view page and all others open the standard
											// view; both get the same arguments.
											if (orgmemb.getOrganization()
													.getOrganizationId() == 42) {
												if (eventName.equals("onClick")) {
													navigateTo(
																	 "~./va/membermanagement/QcrbMemberManagementView.zul",
																	getArgs(
																			membership,
																			orgmemb),
																	winMemberManageSearch);
												}
											} else {
												if (eventName.equals("onClick")) {
													navigateTo(
																	 "~./va/membermanagement/memberManagementView.zul",
																	getArgs(
																			membership,
																			orgmemb),
																	winMemberManageSearch);
												}
											}
										}
									});
					// role review
					boolean isHelpDesk = functionGroup.getFunctionGroupCode()
							.equalsIgnoreCase("HELPDESK_APPROVAL");

					// check status lock (if locked == true OR retry counter >=
					// maxLoginAttempt)
					boolean isLocked = orgmemb.getLocked() == null ? false
							: (orgmemb.getLocked() || (orgmemb
									.getRetryCounter() >= maxLoginAttempt));

					// Worked case for the enabling below, with maxLoginAttempt 3 on a member who
					// is not closed: a retry counter of 3 counts as locked, so Lock is disabled
					// and UnLock enabled. A counter of 2 does not, so Lock is enabled and UnLock
					// disabled. A null locked flag always counts as unlocked.
					btnLock.setParent(actionDiv);
					btnUnLock.setParent(actionDiv);

					// if user's status closed, disable both buttons
					if (membership.getStatus().equalsIgnoreCase("CLS")) {
						// A closed member's buttons are both disabled whatever the lock state.
						btnLock.setDisabled(true);
						btnUnLock.setDisabled(true);
					}

					// if user's status locked
					else if (isLocked) {
						// disable lock button
						btnLock.setDisabled(true);

						// if role is helpdesk and apprved for unlock, enable
						// lock and disable unlock
						if (isHelpDesk && orgmemb.getApproveUnlock()) {
							// A help-desk admin looking at a locked member whose unlock is
							// approved gets the reverse: Lock enabled and UnLock disabled.
							btnLock.setDisabled(false);
							btnUnLock.setDisabled(true);
						}

						// otherwise
					} else {
						// disable unlock button
						btnUnLock.setDisabled(true);
					}

					// Lock opens its page as a modal; when that modal is closed or cancelled,
					// refresh() reloads the list from page one.
					btnLock.addEventListener(Events.ON_CLICK,
							new SerializableEventListener<Event>() {

								/** The Constant serialVersionUID. */
								private static final long serialVersionUID = 1L;

								@Override
								public void onEvent(Event event)
										throws Exception {
									String eventName = event.getName();
									if (eventName.equals("onClick")) {

										showPopup(
												new EventListener<Event>() {

													@Override
													public void onEvent(
															Event event)
															throws Exception {

														refresh();

													}
												},
												getArgs(membership, orgmemb),
												"~./va/membermanagement/memberManagementViewLock.zul");
									}

								}
							});

					// UnLock works the same way as Lock, but opens the unlock page.
					btnUnLock
							.addEventListener(
									Events.ON_CLICK,
									new SerializableEventListener<Event>() {

										/** The Constant serialVersionUID. */
										private static final long serialVersionUID = 1L;

										@Override
										public void onEvent(Event event)
												throws Exception {
											String eventName = event.getName();
											if (eventName.equals("onClick")) {

												showPopup(
														new EventListener<Event>() {

															@Override
															public void onEvent(
																	Event event)
																	throws Exception {

																refresh();

															}
														},
														getArgs(membership,
																orgmemb),
														"~./va/membermanagement/memberManagementViewUnLock.zul");
											}

										}
									});

					// The action area is added last, so it is the sixth cell, after the five
					// labels.
					actionDiv.setParent(row);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}

		};
	}

	// Turns a pager click into a row offset and reloads that page without recounting; for example,
	// with limit 10 the page index 2 gives offset 20.
	public final class OnPagingEventListener implements
	SerializableEventListener<Event> {
		private static final long serialVersionUID = -8125552194305537782L;

		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();					// activePage
																	// starts
																	// from 0
				offset = pageNo * limit;
				refreshModel(offset);
			}
		}
	}

	// Reloads the page at offset using the current filter fields and keeps the stored count as the
	// total. Unlike search(), it leaves the pager on the page the user chose, and a
	// BusinessException is only logged.
	void refreshModel(int offset) {
		try {
			modelList.clear();
			// rebuilds model
			String memberName = txtMemberName.getValue();
			String memberVa = txtMemberVa.getValue();
			Date effectiveTo = FormatterUtil
					.setOneMilisecondBeforeMidnight(dbEffectiveDateTo
							.getValue());
			Date effectiveFrom = FormatterUtil
					.discardTimeDetail(dbEffectiveDateFrom
							.getValue());
			List<OrganizationMember> list = organizationMemberService
					.findOrganizationMember(functionGroup
							.getFunctionGroupCode(), memberVa,
							memberName, getOrganization(),
							effectiveFrom, effectiveTo, offset, limit);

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
	 * Builds the arguments passed to the member pages.
	 *
	 * @param membership the member
	 * @param orgMember the organization member
	 * @return the args
	 * @throws Exception
	 */
	public Map<String, Object> getArgs(Member membership,
			OrganizationMember orgMember) throws Exception {
		// The opened page receives the member under membership, its organization member under
		// orgMember, and this composer under comp.
		Map<String, Object> args = new HashMap<String, Object>();

		args.put("orgMember", orgMember);
		args.put("membership", membership);
		args.put("comp", this);
		return args;
	}

	// Opens the view as a modal with no parent component.
	public static void showPopup(EventListener<Event> eventListener,
			Map<String, Object> args, String view) throws InterruptedException {
		openModal(view, null, args, eventListener);
	}

	public static void openModal(String page, Component parent,
			Map<String, Object> obMap, EventListener<Event> onCloseListener)
			throws InterruptedException {
		// Each argument is set as an execution attribute and is also passed as the creation
		// argument map.
		for (Map.Entry<String, Object> entry : obMap.entrySet()) {
			Executions.getCurrent().setAttribute(entry.getKey(),
					entry.getValue());
		}
		Executions.getCurrent().setAttribute("zk.ui.util.PARENT", null);
		// getWindow walks up from the created root to the first Window; if none is found, nothing
		// is shown and the listener is never attached.
		Component component = getWindow(Executions.createComponents(page, parent,
				obMap));

		if (component instanceof Window) {
			Window window = (Window) component;
			// One listener handles both close and cancel, so dismissing the modal either way
			// triggers it.
			if (onCloseListener != null) {
				window.addEventListener(Events.ON_CLOSE, onCloseListener);
				window.addEventListener(Events.ON_CANCEL, onCloseListener);
			}
			window.setBorder(true);
			window.setClosable(true);
			window.setTitle(CommonFns.getLabel("va.admin.systemsettingmanagement.membermanagement.view.screen"));
			window.setWidth("1000px");

			window.doModal();
		}
	}

	// Returns comp when it is null or a Window, otherwise recurses to its parent; reaching the top
	// without finding a Window gives null.
	public static Component getWindow(Component comp) {
		if ((comp == null) || (comp instanceof Window)) {
			return comp;
		}
		return getWindow(comp.getParent());
	}

	// Goes back to the first page and recounts before search(), so the listing and the pager match
	// the data after a lock or unlock.
	public void refresh() throws BusinessException {

		offset = 0;
		String memberName = txtMemberName.getValue();
		String memberVa = txtMemberVa.getValue();
		Date effectiveTo = FormatterUtil
				.setOneMilisecondBeforeMidnight(dbEffectiveDateTo
						.getValue());
		Date effectiveFrom = FormatterUtil
				.discardTimeDetail(dbEffectiveDateFrom
						.getValue());

		count = organizationMemberService.countOrganizationMember(
				functionGroup.getFunctionGroupCode(), memberVa,
				memberName, getOrganization(), effectiveFrom,
				effectiveTo).intValue();

		search();
	}

}
