/*
 * ZK composer for the activity history screen: it searches activity records by from and to user,
 * request origin and an effective date range, shows them in a paged grid, and exports them as PDF,
 * CSV or Excel. doAfterCompose looks up the Spring services, reads the page size and fills the
 * export choices. The search button first counts all matching rows, then search() loads the first
 * page into the grid and a second, unlimited list for export. Paging events call refreshModel with
 * offset = page × limit. CO_ADM users are queried through getActivityCO, scoped to their own
 * organization, and every other user type through getActivity.
 */
package draritor.va.admin.membermanagement.controller;

import com.google.gson.Gson;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.Activity;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationMember;
import draritor.va.core.entity.User;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.FunctionGroupService;
import draritor.va.core.service.OrganizationMemberService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SystemParameterService;
import draritor.va.core.service.exception.BusinessException;
import draritor.va.core.validator.ValidatorUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRCsvExporterParameter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.JRXlsExporterParameter;

import org.apache.log4j.Logger;
import org.springframework.util.ResourceUtils;
import org.zkoss.util.media.AMedia;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Button;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Filedownload;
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

public class ActivityHistoryComposer extends CommonSearchComposer {

	private static final long serialVersionUID = 52245484711746005L;

	private static final Logger logger = Logger.getLogger(ActivityHistoryComposer.class);

	private Window winActivityHistory;

	private Textbox txtFromUserId;

	private Textbox txtToUserId;

	private Textbox txtRequestFrom;

	private Datebox dbEffectiveDateFrom;

	private Datebox dbEffectiveDateTo;

	private Listbox lbType;

	private Listbox listBoxExport;

	private Button btnDownload;

	/**
	 * The download handler compares these values case-insensitively against "pdf", "csv" and
	 * "excel" to pick the exporter.
	 */
	private String[] exportList = new String[] { "PDF", "CSV", "EXCEL" };
	
	private Row rowType;
	
	/**
	 * Same values as the constants in CommonConstant, repeated here as public fields of this
	 * composer.
	 */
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

	/**
	 * Index of the first row of the page shown: 0 after a search, pageNo × limit after a paging
	 * event.
	 */
	private int offset;

	/**
	 * Rows per page, read once from the MAX_ROW_PER_PAGE system parameter.
	 */
	private int limit;

	/**
	 * Total matching rows, set only when the search button is clicked; search() and refreshModel()
	 * reuse it for the paging total.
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
	 * Rows of the current page, as shown in the grid.
	 */
	private List<Activity> list;

	/**
	 * Rows from the current offset with no row limit; this is the data source for the export.
	 */
	private List<Activity> allList;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The services are fetched by bean name from the Spring context through ZK's SpringUtil,
		// since the composer is not itself a Spring bean.
		this.functionGroupService = (FunctionGroupService) SpringUtil.getBean("functionGroupService");

		admin = ContextHelper.getUser();

		this.systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");

		this.organizationService = (OrganizationService) SpringUtil.getBean("organizationService");

		this.organizationMemberService = (OrganizationMemberService) SpringUtil.getBean("organizationMemberService");

		this.activityService = (ActivityService) SpringUtil.getBean("activityService");

		modelList = new ListModelList();

		// The renderer is attached before any model is set, so each row the grid later receives is
		// drawn by renderDataRow.
		gridSearchResult.setRowRenderer(createGridRowRenderer());

		// Integer.parseInt throws NumberFormatException if the parameter value is not numeric, and
		// a missing parameter fails before that; either way composition stops. A value of "20"
		// gives 20 rows per page.
		limit = Integer.parseInt(
				systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());

		// list box for exports
		Listitem listItemExport = new Listitem();

		// A placeholder item with a null value comes first and starts selected; the onSelect
		// listener keeps the download button disabled while it is chosen.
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

		bindComponents();
	}

	private void bindComponents() {

		// Page clicks go to OnPagingEventListener, which recomputes the offset and reloads only
		// that page.
		paging.addEventListener("onPaging", new OnPagingEventListener());

		dbEffectiveDateFrom.addEventListener("onChange", new SerializableEventListener() {

			private static final long serialVersionUID = -5818255426587958999L;

			public void onEvent(Event event) throws Exception {

				String eventName = event.getName();

				if (eventName.equals("onChange")) {
					if (dbEffectiveDateFrom.getValue() != null) {
						// The To datebox gets the constraint "after <from date>", so ZK rejects a
						// To date on or before From; clearing From removes the constraint again.
						dbEffectiveDateTo
								.setConstraint("after " + FormatterUtil.dateboxConstraintFormat(dbEffectiveDateFrom.getValue()));
					} else {
						dbEffectiveDateTo.setConstraint("");
					}
				}

			}
		});

		listBoxExport.addEventListener("onSelect", new SerializableEventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				if (event.getName().equals("onSelect")) {
					// The download button is enabled only when a real format is selected, so
					// onClick$btnDownload receives a non-null format from the UI.
					if (listBoxExport.getSelectedItem().getValue() != null) {
						btnDownload.setDisabled(false);
					} else {
						btnDownload.setDisabled(true);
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
	 * Handles the search button: it computes the total count and then loads the first page.
	 */
	public void onClick$btnSearch() {

		// Resets to the first page, since the filters may have changed.
		offset = 0;

		try {
			
			// Type stays null, so the search does not filter by type.
			String type = null;

			String toUserId = txtToUserId.getValue();

			String fromUserId = txtFromUserId.getValue();

			String requestFrom = txtRequestFrom.getValue();

			// The range is widened to whole days: From is cut to midnight and To becomes
			// 23:59:59.999 of its day. A From of 3 Mar 14:00 and a To of 5 Mar therefore cover 3
			// Mar 00:00 through 5 Mar 23:59:59.999.
			Date effectiveTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbEffectiveDateTo.getValue());
			Date effectiveFrom = FormatterUtil.discardTimeDetail(dbEffectiveDateFrom.getValue());

			// CO_ADM users see only their organization's activity. The id defaults to 0 when the
			// admin has no organization or the organization has no id.
			if (admin.getType().equals("CO_ADM")) {
				Number organizationId = 0;
				if (admin.getOrganization() != null && admin.getOrganization().getOrganizationId() != null)
					organizationId = admin.getOrganization().getOrganizationId();

				// The count is the size of the full result, fetched with offset 0 and limit -1, so
				// it loads every matching row.
				count = activityService
						.getActivityCO(organizationId, type, fromUserId, toUserId, requestFrom, effectiveFrom, effectiveTo, 0, -1)
						.size();
			} else {
				count = activityService
						.getActivity(type, fromUserId, toUserId, requestFrom, effectiveFrom, effectiveTo, 0, -1).size();
			}

			// Must run after count is set, because search() copies count into the paging total.
			search();

		} catch (BusinessException e) {
			// A failed query is only logged; the grid keeps whatever it showed before.
			logger.error(e.getMessage());
		}

	}
	
	/**
	 * Compiles the activity_report.jrxml template from the classpath on every click, fills it with
	 * allList, and sends the chosen format to the browser through Filedownload.
	 */
	public void onClick$btnDownload() throws FileNotFoundException, JRException {
		String formatType = listBoxExport.getSelectedItem().getValue();
		Gson gson = new Gson();

		// Both lists are serialized to JSON in full at info level, so the log grows with the
		// result size.
		logger.info("export to (" + formatType + ") Download list:" + gson.toJson(list));
		logger.info("Download listAll:" + gson.toJson(allList));
		File file = ResourceUtils.getFile("classpath:reportmember/activity_report.jrxml");
		JasperReport jasperReport = JasperCompileManager.compileReport(file.getAbsolutePath());

		// The export uses allList, not the grid page, so it includes every row from the current
		// offset onward.
		JRBeanCollectionDataSource dataSource = new JRBeanCollectionDataSource(allList);
		Map<String, Object> parameters = new HashMap<>();
		JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, parameters, dataSource);

		ByteArrayOutputStream baos = null;
		ByteArrayInputStream bis = null;
		AMedia aMedia = null;

		try {

			// A format that matches none of the three branches leaves aMedia null when
			// Filedownload.save runs.
			if (formatType.equalsIgnoreCase("pdf")) {
				baos = new ByteArrayOutputStream();
				JasperExportManager.exportReportToPdfStream(jasperPrint, baos);
				aMedia = new AMedia("Activity_History.pdf", "pdf", "application/pdf", baos.toByteArray());

				logger.debug("Download PDF report");

			} else if (formatType.equalsIgnoreCase("csv")) {

				JRCsvExporter exporter = new JRCsvExporter();

				exporter.setParameter(JRCsvExporterParameter.JASPER_PRINT, jasperPrint);

				StringBuffer buffer = new StringBuffer();
				exporter.setParameter(JRExporterParameter.OUTPUT_STRING_BUFFER, buffer);

				// Semicolons separate the CSV fields, not commas.
				exporter.setParameter(JRCsvExporterParameter.FIELD_DELIMITER, ";");

				exporter.setParameter(JRCsvExporterParameter.IGNORE_PAGE_MARGINS, Boolean.TRUE);

				exporter.exportReport();

				// getBytes() with no argument encodes the CSV in the platform default charset.
				bis = new ByteArrayInputStream(buffer.toString().getBytes());

				aMedia = new AMedia("Activity_History.csv", "csv", "text/csv", bis);

				logger.debug("Download CSV Activity History report");

			} else if (formatType.equalsIgnoreCase("excel")) {

				baos = new ByteArrayOutputStream();

				JRXlsExporter exporter = new JRXlsExporter();

				exporter.setParameter(JRXlsExporterParameter.JASPER_PRINT, jasperPrint);

				exporter.setParameter(JRXlsExporterParameter.IS_DETECT_CELL_TYPE, Boolean.TRUE);
				// No white page background and no blank rows between report rows in the Excel
				// output; IS_DETECT_CELL_TYPE writes numbers and dates as typed cells instead of
				// text.
				exporter.setParameter(JRXlsExporterParameter.IS_WHITE_PAGE_BACKGROUND, Boolean.FALSE);
				exporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.TRUE);

				exporter.setParameter(JRXlsExporterParameter.OUTPUT_STREAM, baos);
				exporter.exportReport();

				aMedia = new AMedia("Activity_History.xls", "xls", "application/vnd.ms-excel", baos.toByteArray());

				logger.debug("Download Excel Activity History report");
			}

			Filedownload.save(aMedia);

		} catch (Exception e) {
			e.printStackTrace();
			Messagebox.show(e.getMessage(), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
		} finally {
			// Closes whichever in-memory stream was created; only one of baos and bis is non-null
			// for a given format.
			try {
				if (baos != null)
					baos.close();
				if (bis != null)
					bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private Organization getOrganization() {
		return admin.getOrganization();
	}

	/**
	 * Loads the page at the current offset using the filter values shown in the fields, then
	 * resets the paging bar and shows the result area. It relies on count having been set
	 * beforehand.
	 */
	protected void search() {

		try {
			String type = null;
			
			String toUserId = txtToUserId.getValue();

			String fromUserId = txtFromUserId.getValue();

			String requestFrom = txtRequestFrom.getValue();

			Date effectiveTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbEffectiveDateTo.getValue());
			Date effectiveFrom = FormatterUtil.discardTimeDetail(dbEffectiveDateFrom.getValue());

			if (admin.getType().equals("CO_ADM")) {
				Number organizationId = 0;
				if (admin.getOrganization() != null && admin.getOrganization().getOrganizationId() != null)
					organizationId = admin.getOrganization().getOrganizationId();

				// The first call fetches one page (limit rows); the second fetches from the same
				// offset with limit -1 for the export.
				list = activityService.getActivityCO(organizationId, type, fromUserId, toUserId, requestFrom, effectiveFrom, effectiveTo,
						offset, limit);
				allList = activityService.getActivityCO(organizationId, type, fromUserId, toUserId, requestFrom, effectiveFrom, effectiveTo,
						offset, -1);
			} else {
				list = activityService.getActivity(type, fromUserId, toUserId, requestFrom, effectiveFrom, effectiveTo, offset, limit);
				allList = activityService.getActivity(type, fromUserId, toUserId, requestFrom, effectiveFrom, effectiveTo, offset, -1);
			}

			// The paging bar shows count rows in pages of limit, with page 0 active; this matches
			// offset 0 as set by the search button.
			paging.setTotalSize(count);

			paging.setPageSize(limit);

			paging.setActivePage(0);

			paging.setDetailed(true);

			// Attaches the paging bar to the result div on each search.
			paging.setParent(divSearchResult);

			// Setting a new model on the grid makes it re-render every row through the renderer.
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

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 112257226428925146L;

			// Adds seven label cells to each row in a fixed order: created timestamp, request
			// origin, from user, to user, type, description and value.
			private void renderDataRow(Row row, Activity activity) {

				try {
					new Label(FormatterUtil.dateTimestampFullFormat24Hours(activity.getCreatedDate())).setParent(row);

					// A blank request origin is shown as "-".
					new Label(ValidatorUtil.isBlank(activity.getRequestFrom()) ? "-" : activity.getRequestFrom()).setParent(row);

					new Label(activity.getFromUserId()).setParent(row);

					new Label(activity.getToUserId()).setParent(row);

					new Label(activity.getType()).setParent(row);
					
					new Label(activity.getDescription()).setParent(row);

					new Label(activity.getValue()).setParent(row);

				} catch (Exception e) {
					// A failure while building a row is logged, and the row keeps only the cells
					// added before the failure.
					logger.error(e.getMessage(), e);
				}
			}

			@Override
			public void render(Row row, Object data, int index) throws Exception {
				renderDataRow(row, (Activity) data);
			}

		};
	}

	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = -8125552194305537782L;

		@Override
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// With limit 20, clicking the third page (pageNo 2) gives offset 40.
				offset = pageNo * limit;
				refreshModel(offset);
			}
		}
	}

	/**
	 * Reloads one page at the given offset, reading the filter fields again at that moment, while
	 * count and allList keep the values from the last search.
	 */
	void refreshModel(int offset) {

		try {

			// The current model is emptied first and then replaced below by a new model holding
			// the fetched page.
			modelList.clear();

			String type = null;
			
			String toUserId = txtToUserId.getValue();

			String fromUserId = txtFromUserId.getValue();

			String requestFrom = txtRequestFrom.getValue();

			Date effectiveTo = FormatterUtil.setOneMilisecondBeforeMidnight(dbEffectiveDateTo.getValue());
			Date effectiveFrom = FormatterUtil.discardTimeDetail(dbEffectiveDateFrom.getValue());

			if (admin.getType().equals("CO_ADM")) {
				Number organizationId = 0;
				if (admin.getOrganization() != null && admin.getOrganization().getOrganizationId() != null)
					organizationId = admin.getOrganization().getOrganizationId();

				list = activityService.getActivityCO(organizationId, type, fromUserId, toUserId, requestFrom, effectiveFrom, effectiveTo,
						offset, limit);
			} else {
				list = activityService.getActivity(type, fromUserId, toUserId, requestFrom, effectiveFrom, effectiveTo, offset, limit);
			}

			// The total is set again from count, which this method does not recompute.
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
	 * Builds the arguments passed to another screen: the member under "organizationMember" and
	 * this composer under "comp", so the opened screen can call back into it.
	 */
	public Map<String, Object> getArgs(OrganizationMember membership) throws Exception {

		Map<String, Object> args = new HashMap<String, Object>();

		args.put("organizationMember", membership);

		args.put("comp", this);

		return args;
	}
}
