/*
 * Runs a ZK screen where admins work through identity-verification requests (KycRequest).
 * doAfterCompose looks up the services, sets userRole from the admin's function group, and fills
 * listProgress with the steps that role handles. showList then counts the matches and search loads
 * the first page into the grid. Each row is drawn with member details, image viewers and buttons
 * that move the request's step along according to the row's step and userRole; the buttons save
 * through KycRequestService and then reload the list. Paging goes through refreshModel, and
 * Download builds a PDF from a .jasper template in getReport, all sharing listProgress,
 * listStatus, offset, limit and count.
 */
package draritor.va.admin.membermanagement.controller;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import draritor.va.admin.membermanagement.report.TransactionReportKycUtils;
import draritor.va.core.bean.EmailContent;
import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.common.util.FormatterUtil;
import draritor.va.core.controller.CommonSearchComposer;
import draritor.va.core.controller.SerializableRowRenderer;
import draritor.va.core.entity.EmailDTO;
import draritor.va.core.entity.EmailTemplate;
import draritor.va.core.entity.KycRequest;
import draritor.va.core.entity.Member;
import draritor.va.core.entity.OrganizationMember;
import draritor.va.core.entity.SmsContent;
import draritor.va.core.entity.User;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.EmailService;
import draritor.va.core.service.FunctionGroupService;
import draritor.va.core.service.KycRequestService;
import draritor.va.core.service.OrganizationMemberService;
import draritor.va.core.service.OrganizationService;
import draritor.va.core.service.SmsContentService;
import draritor.va.core.service.SmsService;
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
import org.zkoss.image.AImage;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Button;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Image;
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
 * modelList, gridSearchResult and divSearchResult come from CommonSearchComposer. paging, the text
 * boxes, lblType and type are never assigned in this class, so they must be set from the page
 * before doAfterCompose reads them after super.doAfterCompose.
 */
public class IdentificationApprovalComposer extends CommonSearchComposer {

    private static final long serialVersionUID = 52245484711746005L;
    private static final Logger logger = Logger.getLogger(IdentificationApprovalComposer.class);
    private Window winIdentificationApproval;
    public static final String EDIT = "Edit";
    public static final String DELETE = "Delete";
    public static final String VIEW = "View";
    public static final String LOCKED = "Lock";
    public static final String UNLOCKED = "Unlock";
    public static final String ADD_SUBCODE = "Add Subcode";
    public final static String ACTIVE = "ACT";
    public final static String INACTIVE = "INA";
    public final static String UNLOCK_FUNCTION_CODE = "MEMBER_MGMT_UNLOCK";
    public final static String LOCK_FUNCTION_CODE = "MEMBER_MGMT_LOCK";
    public final static String SUBCODE_FUNCTION_CODE = "MEMBER_MGMT_SUBCODE";
    /**
     * Paging bar whose active page drives offset through OnPagingEventListener; its total size is
     * set from count and its page size from limit.
     */
    private Paging paging;
    /**
     * offset is the index of the first row on the current page, computed as page index times
     * limit. limit is the page size read from MAX_ROW_PER_PAGE. count is the total number of
     * matching requests, used as the paging bar's total size. indexSearch is set to offset + 1.
     */
    private int indexSearch, offset, limit, count;
    private SystemParameterService systemParameterService;
    private OrganizationService organizationService;
    private OrganizationMemberService organizationMemberService;
    private FunctionGroupService functionGroupService;
    private EmailService emailService;
    private ActivityService activityService;
    private OrganizationMember organizationMember;
    private KycRequestService kycRequestService;
    private SmsContentService smsContentService;
    private SmsService smsService;
    /**
     * The user logged in when the screen was composed. Its function group decides userRole, the
     * organization filter and which buttons each row gets, so every query and every render reads
     * it.
     */
    private User admin;

    /**
     * One of HELPDESK_APPROVAL, KEPALA_PENGAWAS, KEPATUHAN or CO_ADM, fixed in doAfterCompose. Any
     * group code that matches none of the first three falls to CO_ADM, SYS_ADM included. Rows
     * compare it with their step to choose buttons.
     */
    private String userRole;

    /**
     * Copy of the rows last loaded by search(); refreshModel does not update it.
     */
    private List<KycRequest> membersOnThisPage;

    private Textbox txtCustomerName;
    private Textbox txtCustomerPhone;
    private Textbox txtCustomerMobile;
    private Datebox uploadKyc;

    /**
     * Step filter passed to every findUnverifyMemberKycRequest call. doAfterCompose fills it for
     * each role. For CO_ADM it starts empty, and each lblType selection replaces its contents with
     * a single step.
     */
    private List<String> listProgress = new ArrayList<String>();
    /**
     * Status filter passed alongside listProgress in every query. Nothing in this class adds to
     * it, so it stays empty.
     */
    private List<String> listStatus = new ArrayList<String>();
    /**
     * Step selector filled only in the CO_ADM branch, with a null placeholder followed by the
     * seven step codes.
     */
    private Listbox lblType;
    /**
     * Row made visible only in the CO_ADM branch of doAfterCompose.
     */
    private Row type;

    /**
     * Report template used by Download. TRX_TEMPLATE_QCRB takes its place when the member's
     * organization code equals the value tested in getReport.
     */
    public final static String TRX_TEMPLATE = "/reportmember/kyc_detail.jasper";
    public final static String TRX_TEMPLATE_QCRB = "/reportmember/kyc_detail_qcrb.jasper";

    /**
     * Runs once when the page is composed, and the order matters. The services and admin come
     * first, then the role branch fills listProgress. The renderer and limit are set next, and
     * only then does showList run, because its query reads listProgress and search reads limit and
     * renders through the renderer.
     */
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // Each service is fetched from the Spring context by bean name, and the casts fix the type
        // each bean is expected to have.
        this.functionGroupService = (FunctionGroupService) SpringUtil.getBean("functionGroupService");
        // admin must be non-null from here on: the next lines, every query and every rendered row
        // read its function group.
        admin = ContextHelper.getUser();

        this.kycRequestService = (KycRequestService) SpringUtil.getBean("kycRequestService");
        this.systemParameterService = (SystemParameterService) SpringUtil.getBean("systemParameterService");
        this.organizationService = (OrganizationService) SpringUtil.getBean("organizationService");
        this.organizationMemberService = (OrganizationMemberService) SpringUtil.getBean("organizationMemberService");
        this.emailService = (EmailService) SpringUtil.getBean("emailService");
        this.activityService = (ActivityService) SpringUtil.getBean("activityService");
        this.smsContentService = (SmsContentService) SpringUtil.getBean("smsContentService");
        this.smsService = (SmsService) SpringUtil.getBean("smsService");

        System.out.println("kyc login by = " + admin.getFunctionGroup().getFunctionGroupCode());

        // Role detection compares the function group code without regard to case. For example,
        // group code helpdesk_approval gives userRole HELPDESK_APPROVAL and a list of only
        // REQ_TO_RVW and REQ_TO_BLK_BY_KEPALA_PENGAWAS requests, the two steps where that role
        // gets action buttons.
        if (admin.getFunctionGroup().getFunctionGroupCode().equalsIgnoreCase("HELPDESK_APPROVAL")) {
            userRole = "HELPDESK_APPROVAL";
            listProgress.add("REQ_TO_RVW");
            listProgress.add("REQ_TO_BLK_BY_KEPALA_PENGAWAS");
        } else if (admin.getFunctionGroup().getFunctionGroupCode().equalsIgnoreCase("KEPALA_PENGAWAS")) {
            userRole = "KEPALA_PENGAWAS";
            listProgress.add("REQ_TO_APP");
            listProgress.add("REQ_TO_RJT");
            listProgress.add("REQ_TO_RPT_BY_HELPDESK");
            listProgress.add("REQ_TO_BLK_BY_KEPATUHAN");
        } else if (admin.getFunctionGroup().getFunctionGroupCode().equalsIgnoreCase("KEPATUHAN")) {
            userRole = "KEPATUHAN";
            listProgress.add("REQ_TO_RPT_BY_KEPALA_PENGAWAS");

        } else {
            // Every other group becomes CO_ADM. It gets no step list up front and filters through
            // the lblType selector instead.
            userRole = "CO_ADM";
            // The placeholder holds a null value and starts selected, so no step is chosen until
            // the user picks one.
            Listitem pleaseSelectCO = new Listitem();
            pleaseSelectCO.setValue(null);
            pleaseSelectCO.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
            pleaseSelectCO.setParent(lblType);
            pleaseSelectCO.setSelected(true);

            // The seven steps offered for filtering; each item's value and label are the step code
            // itself.
            List<String> liststep = new ArrayList<String>();
            liststep.add("REQ_TO_RVW");
            liststep.add("REQ_TO_APP");
            liststep.add("REQ_TO_RJT");
            liststep.add("REQ_TO_RPT_BY_HELPDESK");
            liststep.add("REQ_TO_RPT_BY_KEPALA_PENGAWAS");
            liststep.add("REQ_TO_BLK_BY_KEPATUHAN");
            liststep.add("REQ_TO_BLK_BY_KEPALA_PENGAWAS");


            for (String step : liststep) {
                Listitem listitem = new Listitem();
                listitem.setValue(step);
                listitem.setLabel(step);
                listitem.setParent(lblType);
            }

            type.setVisible(true);
        }

        // A fresh model and the row renderer must be in place before showList, because search
        // assigns the model that this renderer draws.
        this.modelList = new ListModelList();
        this.gridSearchResult.setRowRenderer(createGridRowRenderer());
        // Page size comes from the system parameter MAX_ROW_PER_PAGE, and a non-numeric value
        // throws NumberFormatException here, which stops composition. With a value of 20, page
        // index 2 starts at offset 40.
        this.limit = Integer.parseInt(systemParameterService.getSystemParameterByCode("MAX_ROW_PER_PAGE").getSystemParameterValue());
        // Page changes reload through OnPagingEventListener and refreshModel, not through search,
        // so the active page the user chose is kept.
        paging.addEventListener("onPaging", new OnPagingEventListener());
        // Loads the first page using the role's step filter.
        showList();

        // Each selection replaces the filter with the chosen step. Choosing the placeholder leaves
        // only its null value, which the query leaves out, so every step is listed again.
        // The grid is not refreshed here; the next search uses the new filter.
        lblType.addEventListener("onSelect", event -> {
            listProgress.clear();
            listProgress.add(lblType.getSelectedItem().getValue());
        });
    }

    /**
     * Passes every call straight through to CommonSearchComposer with the same arguments.
     */
    @Override
    protected void navigateTo(String url, Map<String, Object> args, Component currentComponent) {
        super.navigateTo(url, args, currentComponent);
    }

    /**
     * Resets to the first page and counts every matching request, with -1 as the limit, before
     * search() loads the page. Like search(), it counts all organizations for SYS_ADM and the
     * admin's own organization otherwise. Exceptions are only logged, and the grid keeps its
     * previous content.
     */
    public void showList() {
        // Rewinding to the first row puts search, which reads offset, on page one.
        this.offset = 0;

        try {
            String customerName = txtCustomerName.getValue();
            String customerPhone = txtCustomerPhone.getValue();
            String customerMobile = txtCustomerMobile.getValue();
            // A limit of -1 fetches every match, so the list size is the total. For example, 45
            // matches with limit 20 give count 45, which the paging bar shows as three pages.
            List<KycRequest> list = kycRequestService.findUnverifyMemberKycRequest(listProgress, listStatus, customerPhone, customerName,
                    customerMobile, organizationId(), this.offset, -1);

            // count must be set before search, which only reads it and hands it to the paging bar.
            count = list.size();
            search();
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    /**
     * The organization the lists and counts are limited to: none (null) for SYS_ADM, the admin's
     * own organization for every other role.
     */
    private Long organizationId() {
        return admin.getFunctionGroup().getFunctionGroupCode().equalsIgnoreCase("SYS_ADM") ? null : admin.getOrganization().getOrganizationId();
    }

    /**
     * Loads the page at the current offset into the grid and resets the paging bar to its first
     * page. count must already hold the total, because this method only reads it. Both branches of
     * the condition below issue the same query.
     */
    protected void search() {
        try {
            String customerName = txtCustomerName.getValue();
            String customerPhone = txtCustomerPhone.getValue();
            String customerMobile = txtCustomerMobile.getValue();
            List<KycRequest> list;
            // orgId stays null for SYS_ADM, so the query spans all organizations. Any other group
            // is limited to its own organization, the same rule organizationId() applies.
            Long orgId = null;

            if (!admin.getFunctionGroup().getFunctionGroupCode().equalsIgnoreCase("SYS_ADM")) {
                orgId = admin.getOrganization().getOrganizationId();
            }
            System.out.println("orgId" + orgId);
            if ((!customerName.isEmpty() && !customerName.isEmpty())) {
                list = kycRequestService.findUnverifyMemberKycRequest(listProgress, listStatus, customerPhone, customerName,
                        customerMobile, orgId, this.offset, this.limit);
            } else {
                list = kycRequestService.findUnverifyMemberKycRequest(listProgress, listStatus, customerPhone, customerName,
                        customerMobile, orgId, this.offset, this.limit);
            }

            membersOnThisPage = new ArrayList<KycRequest>();
            membersOnThisPage.addAll(list);

            // The total size and page size let the paging bar work out the page count; for
            // example, count 45 and limit 20 give three pages. The active page is set back to the
            // first one on every search.
            paging.setTotalSize(count);
            paging.setPageSize(this.limit);
            paging.setActivePage(0);
            paging.setDetailed(true);
            // Attaching the paging bar to divSearchResult puts it with the results. ZK's setParent
            // moves the bar if it already has a parent.
            paging.setParent(divSearchResult);

            // A new model is built instead of clearing the old one. setModel makes the grid draw
            // each row through createGridRowRenderer, and a null or empty result gives an empty
            // grid.
            this.modelList = new ListModelList();
            if (list != null && list.size() > 0) {
                modelList.addAll(list);
            }
            this.gridSearchResult.setModel(modelList);
            divSearchResult.setVisible(true);
        } catch (BusinessException e) {
            logger.error(e);
        }
    }

    /**
     * Builds the renderer the grid calls once for each KycRequest in the model. Cells are added in
     * a fixed order: login id, created date, mobile, identity summary, reason, the three image
     * buttons, job, source of funds, a dash cell for CO_BUS_ADM, and last the action cell holding
     * the buttons that the row's step and userRole allow.
     */
    protected SerializableRowRenderer createGridRowRenderer() {

        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 112257226428925146L;

            public void render(final Row row, Object data, int index) throws Exception {
                // The cast holds because search and refreshModel fill the model only with
                // KycRequest results.
                renderDataRow(row, (KycRequest) data);
            }

            private void renderDataRow(Row row, final KycRequest data) {
                try {
                    // The listeners below capture membership. Approval and block reload the
                    // organization member by this id before changing it; the rejection handler
                    // reloads it from data instead.
                    final OrganizationMember membership = data.getOrganizationMember();
                    // This Gson reads the stored profile JSON. Its deserializer turns Date fields
                    // written as epoch milliseconds into Date, so a value of 1000 becomes one
                    // second after the epoch, and a non-numeric date value throws.
                    GsonBuilder builder = new GsonBuilder();
                    builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                            return new Date(json.getAsJsonPrimitive().getAsLong());
                        }
                    });
                    Gson g = builder.create();
                    // A profile that fails to parse, or parses to null, throws here or on the next
                    // line. The catch at the end then logs it, and the row gets no cells.
                    Member member = g.fromJson(data.getProfile(), Member.class);
                    System.out.println("member name = " + member.getName());
                    // The shown values come from the stored member reached through the
                    // organization member, not from the parsed profile. A member without a job
                    // shows "-" in the job column.
                    String idType = data.getOrganizationMember().getMember().getMemberDetail().getIdType();
                    String idNumber = data.getOrganizationMember().getMember().getMemberDetail().getIdNumber();
                    String mobileNumber = data.getOrganizationMember().getMember().getMobileNumber();
                    String taxType = data.getOrganizationMember().getMember().getMemberDetail().getTaxType();
                    String taxNumber = data.getOrganizationMember().getMember().getMemberDetail().getTaxNumber();
                    String sourceOfFund = data.getOrganizationMember().getMember().getMemberDetail().getSourceOfFunds();
                    String job = data.getOrganizationMember().getMember().getMemberDetail().getJob() != null
                            ? data.getOrganizationMember().getMember().getMemberDetail().getJob().getName() : null;

                    new Label(data.getOrganizationMember().getMember().getLoginId()).setParent(row);
                    // Created date in datetoString's pattern, or an empty string when it is null.
                    new Label(datetoString(data.getCreatedDate())).setParent(row);
                    new Label(mobileNumber != null ? mobileNumber : "-").setParent(row);
                    // Identity summary in one label with newline separators. A null ID type or
                    // number is printed as the text null.
                    new Label("Name : " + data.getOrganizationMember().getMember().getName() + "\n ID Type : " + idType + "\n ID Number : " + idNumber)
                            .setParent(row);
                    new Label(data.getReason() != null ? data.getReason() : "-").setParent(row);

                    // The three images are built from the request's stored bytes on each render
                    // and reused every time their button opens a viewer.
                    AImage ktp = new AImage("ktp.jpg", data.getFileIdCard());
                    AImage signature = new AImage("signature.jpg", data.getFileSignatureIdCard());
                    AImage selfie = new AImage("selfie.jpg", data.getFileSelfieIdCard());

                    // Each view button opens a new modalPicture.zul window showing one image. The
                    // three handlers differ only in which image they show.
                    Button btnKtp = new Button("View ID");
                    btnKtp.addEventListener("onClick", (event) -> {
                        String template = "~./va/membermanagement/modalPicture.zul";
                        // With a null parent, createComponents makes the window a root of the
                        // current page, and doModal then blocks the rest of the page until the
                        // window is closed.
                        Window imgWin = (Window) Executions.createComponents(template, null, null);

                        Hbox hboxImg = new Hbox();
                        Image image = new Image();
                        image.setContent(ktp);
                        image.setParent(hboxImg);
                        // The id image lives inside this window's own ID space. Each click creates
                        // a new window, so viewers opened one after another do not clash over it.
                        image.setId("image");
                        hboxImg.setParent(imgWin);
                        imgWin.doModal();
                    });
                    btnKtp.setParent(row);

                    Button btnSignature = new Button("View Signature");
                    btnSignature.addEventListener("onClick", (event) -> {
                        String template = "~./va/membermanagement/modalPicture.zul";
                        Window imgWin = (Window) Executions.createComponents(template, null, null);

                        Hbox hboxImg = new Hbox();
                        Image image = new Image();
                        image.setContent(signature);
                        image.setParent(hboxImg);
                        image.setId("image");
                        hboxImg.setParent(imgWin);
                        imgWin.doModal();
                    });
                    btnSignature.setParent(row);

                    Button btnSelfie = new Button("View Photo");
                    btnSelfie.addEventListener("onClick", (event) -> {
                        String template = "~./va/membermanagement/modalPicture.zul";
                        Window imgWin = (Window) Executions.createComponents(template, null, null);

                        Hbox hboxImg = new Hbox();
                        Image image = new Image();
                        image.setContent(selfie);
                        image.setParent(hboxImg);
                        image.setId("image");
                        hboxImg.setParent(imgWin);
                        imgWin.doModal();
                    });
                    btnSelfie.setParent(row);

                    new Label(job != null ? job : "-").setParent(row);
                    new Label(sourceOfFund != null ? sourceOfFund : "-").setParent(row);

                    // actionDiv collects the row's buttons and is attached as the last cell, after
                    // all of them have been added.
                    Div actionDiv = new Div();

                    // CO_BUS_ADM users get one extra dash cell, placed before the action cell.
                    if (admin.getFunctionGroup().getFunctionGroupCode().equals("CO_BUS_ADM")) {
                        new Label("-").setParent(row);
                    }

                    // Approve appears at REQ_TO_RVW for HELPDESK_APPROVAL (first stage) and at
                    // REQ_TO_APP for KEPALA_PENGAWAS (second stage). The handler checks data's
                    // step again when OK is pressed, so it applies whichever stage the in-memory
                    // request holds at that moment.
                    if ((data.getStep().equals("REQ_TO_RVW") && userRole.equalsIgnoreCase("HELPDESK_APPROVAL"))
                            || (data.getStep().equals("REQ_TO_APP") && userRole.equalsIgnoreCase("KEPALA_PENGAWAS"))) {
                        Button btnApprove = new Button("Approve");
                        btnApprove.setParent(actionDiv);
                        btnApprove.addEventListener("onClick", (event) -> {
                            Messagebox.show("Are you sure you want to approve this member ?", CommonFns.getLabel("va.common.question"),
                                    Messagebox.OK | Messagebox.CANCEL, Messagebox.QUESTION, new EventListener() {
                                        @Override
                                        public void onEvent(Event event) throws Exception {
                                            if (event.getName().equalsIgnoreCase("onOk")) {
                                                String requestFrom = "";
                                                // First stage only moves the request to REQ_TO_APP
                                                // with status OPEN, ready for KEPALA_PENGAWAS. The
                                                // member itself is not changed.
                                                if (data.getStep().equals("REQ_TO_RVW")) {
                                                    data.setStep("REQ_TO_APP");
                                                    data.setStatus("OPEN");
                                                    data.setLastUpdateBy(admin.getName());
                                                    data.setLastUpdateDate(new Date());
                                                    kycRequestService.save(data);
                                                } else if (data.getStep().equals("REQ_TO_APP")) {
                                                    requestFrom = data.getLastUpdateBy();

                                                    // The organization member is reloaded by id, and the
                                                    // request's seven files are copied onto its member
                                                    // detail before approveKyc, so the approved member
                                                    // carries the reviewed images.
                                                    OrganizationMember orgmem = organizationMemberService
                                                            .getOrganizationMemberById(membership.getOrganizationMemberId());
                                                    Member mb = orgmem.getMember();
                                                    mb.getMemberDetail().setFileIdCard(data.getFileIdCard());
                                                    mb.getMemberDetail().setFileSelfieIdCard(data.getFileSelfieIdCard());
                                                    mb.getMemberDetail().setFileSelfieUp(data.getFileSelfieUp());
                                                    mb.getMemberDetail().setFileSelfieDown(data.getFileSelfieDown());
                                                    mb.getMemberDetail().setFileSelfieRight(data.getFileSelfieRight());
                                                    mb.getMemberDetail().setFileSelfieLeft(data.getFileSelfieLeft());
                                                    mb.getMemberDetail().setFileSignatureIdCard(data.getFileSignatureIdCard());
                                                    // approveKyc runs before the request is saved as
                                                    // DONE/APPROVED. If it throws, the request is not
                                                    // saved and stays at REQ_TO_APP, and the exception
                                                    // leaves the listener before the activity record and
                                                    // the reload.
                                                    organizationMemberService.approveKyc(orgmem);
                                                    data.setStatus("APPROVED");
                                                    data.setStep("DONE");
                                                    data.setLastUpdateBy(admin.getName());
                                                    data.setLastUpdateDate(new Date());
                                                    kycRequestService.save(data);

                                                    // The approval email is sent only after both saves.
                                                    // Any failure in building or sending it is printed
                                                    // and ignored, so the approval stands even when no
                                                    // email goes out.
                                                    try {
                                                        EmailContent emailDto = new EmailContent(mb.getName());
                                                        String template = emailService.emailContent("KYCAPPROVE", orgmem.getOrganization().getOrganizationId());
                                                        String emailContent = emailService.setMessageWithParam(template, emailDto);
                                                        EmailTemplate emailTemplate = emailService.findEmailContentByTypeAndOrgId("KYCAPPROVE", orgmem.getOrganization().getOrganizationId());
                                                        EmailDTO mail = new EmailDTO();
                                                        mail.setEmailBody(emailContent);
                                                        // Default subject, replaced by the template's own
                                                        // subject when the template has one.
                                                        String subjectEmail = "Sign Up - Success";
                                                        if(emailTemplate.getSubject() != null){
                                                            subjectEmail = emailTemplate.getSubject();
                                                        }
                                                        mail.setEmailSubject(subjectEmail);
                                                        // The recipient address comes from the member loaded
                                                        // with the row, not from the reloaded one.
                                                        mail.setEmailTo(membership.getMember().getEmail());
                                                        emailService.sendEmailSample(orgmem.getOrganization(), mail);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                } else {
                                                    Messagebox.show("This account has been reviewed", CommonFns.getLabel("va.common.error"),
                                                            Messagebox.OK, Messagebox.EXCLAMATION);
                                                    return;
                                                }
                                                // This runs after each of the two stages. After
                                                // REQ_TO_RVW requestFrom is "", because only the second
                                                // stage sets it.
                                                activityService.createActivity(admin.getLoginId(), membership.getMember().getLoginId(), "Identification approval",
                                                        "Admin user " + admin.getLoginId() + " approving user " + membership.getMember().getLoginId(),
                                                        "APPROVE", "SETTLED", requestFrom);
                                                // Recounts and redraws the list, so the row either
                                                // drops out of the filter or shows the buttons for
                                                // its new step.
                                                showList();
                                            }
                                        }
                                    });
                        });
                    }

                    // Help desk rejection does not change the request here. It opens
                    // identificationApprovalReason.zul with the member, the request and this
                    // composer as arguments, and showList runs when the popup is closed or
                    // cancelled.
                    if(data.getStep().equals("REQ_TO_RVW") && userRole.equalsIgnoreCase("HELPDESK_APPROVAL")) {
                        Button btnReject = new Button("Reject");
                        btnReject.setParent(actionDiv);
                        btnReject.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
                            private static final long serialVersionUID = 4354792252688672235L;

                            @Override
                            public void onEvent(Event event) throws Exception {
                                String eventName = event.getName();
                                if (eventName.equals(Events.ON_CLICK)) {
                                    showPopup(new EventListener<Event>() {
                                        public void onEvent(Event event) throws Exception {
                                            showList();
                                        }
                                    }, getArgs(membership.getMember(), data), "~./va/membermanagement/identificationApprovalReason.zul");
                                }
                            }
                        });
                    }

                    

                        // KEPALA_PENGAWAS rejects at REQ_TO_RJT with no confirmation dialog. The
                        // email and SMS are sent before the request is saved as DONE/REJECTED. A
                        // failure of the email skips the save, rejectKyc and the activity record,
                        // and the request stays at REQ_TO_RJT; a failure of the SMS, such as a null
                        // SmsContent, is only logged, as the email has already gone out.
                        if (data.getStep().equals("REQ_TO_RJT") && userRole.equalsIgnoreCase("KEPALA_PENGAWAS")) {
                            Button btnReject = new Button("Reject");
                            btnReject.setParent(actionDiv);
                            btnReject.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
                                private static final long serialVersionUID = 4354792252688672235L;
                                // requestFrom is a field of this listener, so its value lasts
                                // between clicks; each click sets it again from lastUpdateBy.
                                String requestFrom = "";

                                public void onEvent(Event event) throws Exception {
                                    String eventName = event.getName();
                                    if (eventName.equals(Events.ON_CLICK)) {
                                        // Read before lastUpdateBy is overwritten, so it names
                                        // whoever moved the request to REQ_TO_RJT.
                                        requestFrom = data.getLastUpdateBy();
                                        try {
                                            OrganizationMember orgMem = organizationMemberService
                                                    .getOrganizationMemberById(data.getOrganizationMember().getOrganizationMemberId());
                                            Member mb = orgMem.getMember();
                                            EmailDTO mail = new EmailDTO();

                                            // The rejection email carries the member's name and
                                            // the request's stored reason.
                                            EmailContent emailDto = new EmailContent(mb.getName(), data.getReason());
                                            String template = emailService.emailContent("KYCREJECT",
                                                    orgMem.getOrganization().getOrganizationId());
                                            String emailContent = emailService.setMessageWithParam(template, emailDto);
                                            EmailTemplate emailTemplate= emailService.findEmailContentByTypeAndOrgId("KYCREJECT", orgMem.getOrganization().getOrganizationId());
                                            mail.setEmailBody(emailContent);
                                            String subjectContent = "Sign Up - Failed";
                                            if(emailTemplate.getSubject() != null){
                                                subjectContent = emailTemplate.getSubject();
                                            }
                                            mail.setEmailSubject(subjectContent);
                                            mail.setEmailTo(mb.getEmail());
                                            emailService.sendEmailSample(orgMem.getOrganization(), mail);

                                            // Without the SMS template for this organization no SMS
                                            // is sent, and the request is saved all the same.
                                            try {
                                                SmsContent smsContent = smsContentService.findByTypeAndOrganizationId("REGISTERKYCREJECT",
                                                        orgMem.getOrganization().getOrganizationId());
                                                String message = smsContent.getContent();
                                                System.out.println(message);
                                                smsService.sendSmsNotif(orgMem.getMember().getMobileNumber(), message, "",
                                                        orgMem.getOrganization().getOrganizationId());
                                            } catch (Exception e) {
                                                logger.error(e.getMessage(), e);
                                            }

                                            // Status and step are saved before rejectKyc. If
                                            // rejectKyc fails, the request is already saved as
                                            // DONE/REJECTED, no activity is recorded, and the
                                            // error box is shown.
                                            data.setStatus("REJECTED");
                                            data.setStep("DONE");
                                            data.setLastUpdateBy(admin.getName());
                                            data.setLastUpdateDate(new Date());
                                            kycRequestService.save(data);

                                            organizationMemberService.rejectKyc(orgMem);
                                            activityService.createActivity(admin.getLoginId(), mb.getLoginId(), "Identification Approval", data.getReason(),
                                                    "Rejected", "SETTLED", requestFrom);
                                            Messagebox.show("Your data has been saved", CommonFns.getLabel("va.common.success"), Messagebox.OK,
                                                    Messagebox.INFORMATION);
                                            // On success showList runs here and again after the
                                            // try block, so the list reloads twice. After a
                                            // failure it reloads once.
                                            showList();

                                        } catch (Exception e) {
                                            Messagebox.show(e.getMessage(), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
                                            logger.error(e.getMessage(), e);
                                        }
                                        showList();
                                    }
                                }
                            });
                        }

                    // Help desk Report at REQ_TO_RVW sends the request to KEPALA_PENGAWAS as
                    // REQ_TO_RPT_BY_HELPDESK and leaves its status unchanged.
                    if(data.getStep().equals("REQ_TO_RVW") && userRole.equalsIgnoreCase("HELPDESK_APPROVAL")) {
                        Button btnReport  = new Button("Report");
                        btnReport.setParent(actionDiv);
                        btnReport.addEventListener("onClick", (event) -> {
                            Messagebox.show("Are you sure you want to report this member ?", CommonFns.getLabel("va.common.question"),
                                    Messagebox.OK | Messagebox.CANCEL, Messagebox.QUESTION, new EventListener() {
                                        @Override
                                        public void onEvent(Event event) throws Exception {
                                            if (event.getName().equalsIgnoreCase("onOk")) {
                                                if (data.getStep().equals("REQ_TO_RVW")) {
                                                    data.setStep("REQ_TO_RPT_BY_HELPDESK");
                                                    data.setLastUpdateBy(admin.getName());
                                                    data.setLastUpdateDate(new Date());
                                                    kycRequestService.save(data);
                                                } else {
                                                    Messagebox.show("This account has been reviewed", CommonFns.getLabel("va.common.error"),
                                                            Messagebox.OK, Messagebox.EXCLAMATION);
                                                }
                                                showList();
                                            }
                                        }
                                    });
                        });
                    } else if (data.getStep().equals("REQ_TO_RPT_BY_HELPDESK") && userRole.equalsIgnoreCase("KEPALA_PENGAWAS") ){
                        Button btnReport  = new Button("Report");
                        btnReport.setParent(actionDiv);
                        btnReport.addEventListener("onClick", (event) -> {
                            Messagebox.show("Are you sure you want to report this member ?", CommonFns.getLabel("va.common.question"),
                                    Messagebox.OK | Messagebox.CANCEL, Messagebox.QUESTION, new EventListener() {
                                        @Override
                                        public void onEvent(Event event) throws Exception {
                                            if (event.getName().equalsIgnoreCase("onOk")) {
                                                data.setStep("REQ_TO_RPT_BY_KEPALA_PENGAWAS");
                                                data.setLastUpdateBy(admin.getName());
                                                data.setLastUpdateDate(new Date());
                                                kycRequestService.save(data);
                                                showList();
                                            }
                                        }
                                    });
                        });
                    }

                    // KEPATUHAN confirms the report. Status becomes REPORTED, and the request
                    // returns to KEPALA_PENGAWAS as REQ_TO_BLK_BY_KEPATUHAN.
                    if(data.getStep().equals("REQ_TO_RPT_BY_KEPALA_PENGAWAS") && userRole.equalsIgnoreCase("KEPATUHAN")) {
                        Button btnLegal = new Button("Already Reported");
                        btnLegal.setParent(actionDiv);
                        btnLegal.addEventListener("onClick", (event) -> {
                            Messagebox.show("Are you sure you want to report this member ?", CommonFns.getLabel("va.common.question"),
                                    Messagebox.OK | Messagebox.CANCEL, Messagebox.QUESTION, new EventListener() {
                                        @Override
                                        public void onEvent(Event event) throws Exception {
                                            if (event.getName().equalsIgnoreCase("onOk")) {
                                                data.setStatus("REPORTED");
                                                data.setStep("REQ_TO_BLK_BY_KEPATUHAN");
                                                data.setLastUpdateBy(admin.getName());
                                                data.setLastUpdateDate(new Date());
                                                kycRequestService.save(data);
                                                showList();
                                            }
                                        }
                                    });
                        });
                    }


                    // KEPALA_PENGAWAS only requests the block. The step moves to
                    // REQ_TO_BLK_BY_KEPALA_PENGAWAS, where HELPDESK_APPROVAL gets the button that
                    // actually locks the member.
                    if(data.getStep().equals("REQ_TO_BLK_BY_KEPATUHAN") && userRole.equalsIgnoreCase("KEPALA_PENGAWAS")) {
                        Button  btnBlock = new Button("Block Member");
                        btnBlock.setParent(actionDiv);
                        btnBlock.addEventListener("onClick", (event) -> {
                            Messagebox.show("Are you sure you want to request block this member ?", CommonFns.getLabel("va.common.question"),
                                    Messagebox.OK | Messagebox.CANCEL, Messagebox.QUESTION, new EventListener() {
                                        @Override
                                        public void onEvent(Event event) throws Exception {
                                            if (event.getName().equalsIgnoreCase("onOk")) {
                                                data.setStep("REQ_TO_BLK_BY_KEPALA_PENGAWAS");
                                                data.setLastUpdateBy(admin.getName());
                                                data.setLastUpdateDate(new Date());
                                                kycRequestService.save(data);
                                                showList();
                                            }
                                        }
                                    });
                        });
                    }

                    // Final block by HELPDESK_APPROVAL. The member is locked and the activity
                    // logged before the request is saved as DONE. Its status is not changed, so it
                    // keeps REPORTED from the KEPATUHAN step.
                    if(data.getStep().equals("REQ_TO_BLK_BY_KEPALA_PENGAWAS") && userRole.equalsIgnoreCase("HELPDESK_APPROVAL")) {
                        Button  btnBlock = new Button("Block Member");
                        btnBlock.setParent(actionDiv);
                        btnBlock.addEventListener("onClick", (event) -> {
                            Messagebox.show("Are you sure you want to block this member ?", CommonFns.getLabel("va.common.question"),
                                    Messagebox.OK | Messagebox.CANCEL, Messagebox.QUESTION, new EventListener() {
                                        @Override
                                        public void onEvent(Event event) throws Exception {
                                            if (event.getName().equalsIgnoreCase("onOk")) {
                                                OrganizationMember orgmem = organizationMemberService
                                                        .getOrganizationMemberById(membership.getOrganizationMemberId());
                                                orgmem.setLocked(true);
                                                organizationMemberService.updateOrganizationMember(orgmem);
                                                activityService.createActivity(admin.getLoginId(),
                                                        "Member of CO : " + orgmem.getOrganization().getName(),
                                                        "IDENTIFICATION APPROVAL", "Lock Member " + orgmem.getMember().getLoginId(), "APPROVE",
                                                        "SETTLED", data.getLastUpdateBy());

                                                data.setStep("DONE");
                                                data.setLastUpdateBy(admin.getName());
                                                data.setLastUpdateDate(new Date());
                                                kycRequestService.save(data);

                                                Messagebox.show(CommonFns.getLabel("va.admin.systemsettingmanagement.usermaintenance.message.lock.success"),
                                                        CommonFns.getLabel("va.common.success"), Messagebox.OK, Messagebox.INFORMATION);
                                                showList();
                                            }
                                        }
                                    });
                        });
                    }

                    // Download is added to every row, whatever the step or role. After OK it
                    // builds the PDF through getReport from the member loaded with the request.
                    Button btnDownload = new Button("Download");
                    btnDownload.setParent(actionDiv);
                    btnDownload.addEventListener("onClick", (event) -> {
                        Messagebox.show("Are you sure you want to download this file ?", CommonFns.getLabel("va.common.question"),
                                Messagebox.OK | Messagebox.CANCEL, Messagebox.QUESTION, new EventListener() {
                                    @Override
                                    public void onEvent(Event event) throws Exception {
                                        if (event.getName().equalsIgnoreCase("onOk")) {
                                            System.out.println("data org member id = " + data.getOrganizationMember().getOrganizationMemberId());
                                            getReport("pdf", data.getOrganizationMember().getMember(), data);
                                        }
                                    }
                                });
                    });
                    actionDiv.setParent(row);
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }

            }

        };

    }

    /**
     * Approves, across all pages at once, every request that matches the role's step filter and
     * organization, ignoring the name, phone and mobile boxes. The list is fetched before the
     * confirmation, so the loop works on that snapshot. Each request gets the same single-stage
     * move as the row Approve button.
     */
    public void onClick$btnApproveAll() {
        try {
            List<KycRequest> kycRequestList;
            Long orgId = null;
            if (!admin.getFunctionGroup().getFunctionGroupCode().equalsIgnoreCase("SYS_ADM")) {
                orgId = admin.getOrganization().getOrganizationId();
            }
            System.out.println("orgId: " + orgId);
            // Null search fields with offset 0 and limit -1 fetch every match, not only the page
            // on screen.
            kycRequestList = kycRequestService.findUnverifyMemberKycRequest(listProgress, listStatus, null, null,
                    null, orgId, 0, -1);
            System.out.print(kycRequestList);
            Messagebox.show("Are you sure you want to approve all data?", CommonFns.getLabel("va.common.question"), Messagebox.OK | Messagebox.CANCEL,
                        Messagebox.QUESTION, new EventListener() {
                @Override
                public void onEvent(Event event) throws Exception {
                    if (event.getName().equalsIgnoreCase("onOk")) {
                        for (KycRequest data : kycRequestList) {
                            OrganizationMember membership = data.getOrganizationMember();
                            // Same guard as the row Approve button. KEPALA_PENGAWAS requests at
                            // REQ_TO_RJT, REQ_TO_RPT_BY_HELPDESK or REQ_TO_BLK_BY_KEPATUHAN fail
                            // it and are left alone, as is every request for roles that are
                            // neither approver. The step is read once per request, so a request
                            // moves at most one stage per click.
                            if ((data.getStep().equals("REQ_TO_RVW") && userRole.equalsIgnoreCase("HELPDESK_APPROVAL"))
                                    || (data.getStep().equals("REQ_TO_APP") && userRole.equalsIgnoreCase("KEPALA_PENGAWAS"))) {
                                
                                String requestFrom = "";
                                if (data.getStep().equals("REQ_TO_RVW")) {
                                    data.setStep("REQ_TO_APP");
                                    data.setStatus("OPEN");
                                    data.setLastUpdateBy(admin.getName());
                                    data.setLastUpdateDate(new Date());
                                    kycRequestService.save(data);
                                } else if (data.getStep().equals("REQ_TO_APP")) {
                                    requestFrom = data.getLastUpdateBy();

                                    OrganizationMember orgmem = organizationMemberService
                                            .getOrganizationMemberById(membership.getOrganizationMemberId());
                                    Member mb = orgmem.getMember();
                                    mb.getMemberDetail().setFileIdCard(data.getFileIdCard());
                                    mb.getMemberDetail().setFileSelfieIdCard(data.getFileSelfieIdCard());
                                    mb.getMemberDetail().setFileSelfieUp(data.getFileSelfieUp());
                                    mb.getMemberDetail().setFileSelfieDown(data.getFileSelfieDown());
                                    mb.getMemberDetail().setFileSelfieRight(data.getFileSelfieRight());
                                    mb.getMemberDetail().setFileSelfieLeft(data.getFileSelfieLeft());
                                    mb.getMemberDetail().setFileSignatureIdCard(data.getFileSignatureIdCard());
                                    // As with a single approval, an exception from approveKyc or a
                                    // save stops the loop. Requests after it are not processed,
                                    // while earlier ones have already been saved.
                                    organizationMemberService.approveKyc(orgmem);
                                    data.setStatus("APPROVED");
                                    data.setStep("DONE");
                                    data.setLastUpdateBy(admin.getName());
                                    data.setLastUpdateDate(new Date());
                                    kycRequestService.save(data);

                                    try {
                                        EmailContent emailDto = new EmailContent(mb.getName());
                                        String template = emailService.emailContent("KYCAPPROVE", orgmem.getOrganization().getOrganizationId());
                                        String emailContent = emailService.setMessageWithParam(template, emailDto);
                                        EmailTemplate emailTemplate = emailService.findEmailContentByTypeAndOrgId("KYCAPPROVE", orgmem.getOrganization().getOrganizationId());
                                        EmailDTO mail = new EmailDTO();
                                        mail.setEmailBody(emailContent);
                                        String subjectEmail = "Sign Up - Success";
                                        if(emailTemplate.getSubject() != null){
                                            subjectEmail = emailTemplate.getSubject();
                                        }
                                        mail.setEmailSubject(subjectEmail);
                                        mail.setEmailTo(membership.getMember().getEmail());
                                        emailService.sendEmailSample(orgmem.getOrganization(), mail);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    Messagebox.show("This account has been reviewed", CommonFns.getLabel("va.common.error"),
                                            Messagebox.OK, Messagebox.EXCLAMATION);
                                }
                                activityService.createActivity(admin.getLoginId(), membership.getMember().getLoginId(), "Identification approval",
                                        "Admin user " + admin.getLoginId() + " approving user " + membership.getMember().getLoginId(),
                                        "APPROVE", "SETTLED", requestFrom);
                                // showList runs once for each processed request and queries again
                                // each time, while the loop keeps working on its own snapshot.
                                showList();
                            }
                        }
                        
                    }
                }
            });
        } catch (BusinessException e) {
            logger.error(e);
        }
    }

    /**
     * Fills the report parameters from the member and the request, adds the seven stored images as
     * streams, and passes everything to TransactionReportKycUtils with one of two templates. The
     * address joins the permanent address with whichever of barangay, city and province are set;
     * for example, permanent address A with city B and no barangay or province gives "A, B".
     */
    private void getReport(String format, Member member, KycRequest data) {
        try {
            Map<String, Object> searchCriteria = new HashMap<String, Object>();
            TransactionReportKycUtils reportUtils = new TransactionReportKycUtils();

            String kycAddress = member.getMemberDetail().getPermanentAddress()
                    + (member.getMemberDetail().getKycBarangay() != null ? ", " + member.getMemberDetail().getKycBarangay() : "")
                    + (member.getMemberDetail().getKycCity() != null ? ", " + member.getMemberDetail().getKycCity() : "")
                    + (member.getMemberDetail().getKycProvince() != null ? ", " + member.getMemberDetail().getKycProvince() : "");

            searchCriteria.put("memberVA", member.getLoginId());
            // Created date formatted the same way as the grid column.
            searchCriteria.put("date", datetoString(data.getCreatedDate()));
            searchCriteria.put("name", member.getName());
            searchCriteria.put("mobileNumber", member.getMobileNumber());
            searchCriteria.put("emailAddress", member.getEmail());
            // FormatterUtil formats the birth date using its own pattern.
            searchCriteria.put("birthDate", FormatterUtil.dateFormat(member.getMemberDetail().getDateOfBirth()));
            searchCriteria.put("gender", member.getMemberDetail().getGender());
            searchCriteria.put("address", kycAddress);
            searchCriteria.put("birthPlace", member.getMemberDetail().getPlaceOfBirth());
            searchCriteria.put("idType", member.getMemberDetail().getIdType());
            searchCriteria.put("idNumber", member.getMemberDetail().getIdNumber());
            searchCriteria.put("permanentAddress", member.getMemberDetail().getPermanentAddress());
            searchCriteria.put("nationality", member.getMemberDetail().getNationality());
            searchCriteria.put("job", member.getMemberDetail().getJob() != null ? member.getMemberDetail().getJob().getName() : null);
            searchCriteria.put("sourceOfFund", member.getMemberDetail().getSourceOfFunds());
            searchCriteria.put("taxType", member.getMemberDetail().getTaxType());
            searchCriteria.put("taxNumber", member.getMemberDetail().getTaxNumber());

            System.out.println("---foto ktp ok 2--");
            // Each stored file becomes an in-memory stream over its bytes. ByteArrayInputStream
            // holds no outside resource, so nothing needs to be released afterwards.
            InputStream ktp = new ByteArrayInputStream(data.getFileIdCard());
            InputStream selfie = new ByteArrayInputStream(data.getFileSelfieIdCard());
            InputStream selfieUp = new ByteArrayInputStream(data.getFileSelfieUp());
            InputStream selfieDown = new ByteArrayInputStream(data.getFileSelfieDown());
            InputStream selfieRight = new ByteArrayInputStream(data.getFileSelfieRight());
            InputStream selfieLeft = new ByteArrayInputStream(data.getFileSelfieLeft());
            InputStream tandaTangan = new ByteArrayInputStream(data.getFileSignatureIdCard());
            searchCriteria.put("ktpId", ktp);
            searchCriteria.put("fotoSelfie", selfie);
            searchCriteria.put("fotoSelfieUp", selfieUp);
            searchCriteria.put("fotoSelfieDown", selfieDown);
            searchCriteria.put("fotoSelfieRight", selfieRight);
            searchCriteria.put("fotoSelfieLeft", selfieLeft);
            searchCriteria.put("tandaTangan", tandaTangan);
            System.out.println("--lancar 1--");

            System.out.println(data.getOrganizationMember().getOrganization().getOrganizationCode());

            // The organization code of the member's organization picks the template. When it equals
            // this value, the QCRB template is used. Address and gender are then overwritten, and
            // emi and pep_tagging are added from the stored profile JSON.
            if (data.getOrganizationMember().getOrganization().getOrganizationCode().equals("202311")) {

                // Jackson reads the profile as a tree. path returns a missing node instead of
                // null, so absent fields give false for isPep and an empty string for emi rather
                // than an exception.
                ObjectMapper objectMapper = new ObjectMapper();

                try {
                    JsonNode rootNode = objectMapper.readTree(data.getProfile());
                    JsonNode memberDetailNode = rootNode.path("memberDetail");
                    boolean isPep = memberDetailNode.path("isPep").asBoolean();
                    JsonNode estimatedMonthlyIncomeNode = memberDetailNode.path("estimatedMonthlyIncome");
                    // emi is read from memberDetail.estimatedMonthlyIncome.estimatedMonthlyIncome,
                    // a nested field with the same name as its parent.
                    String emi = estimatedMonthlyIncomeNode.path("estimatedMonthlyIncome").asText();

                    searchCriteria.put("address", member.getMemberDetail().getAddress());
                    // Gender F in any case prints Female, and every other non-null value, M or
                    // empty included, prints Male. A null gender throws and ends in the
                    // RuntimeException below.
                    searchCriteria.put("gender", member.getMemberDetail().getGender().equalsIgnoreCase("F") ? "Female" : "Male");
                    searchCriteria.put("emi", emi);
                    searchCriteria.put("pep_tagging", isPep ? "Y" : "N");
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure here becomes an unchecked exception that the WrongValueException
                    // catch does not handle, so it leaves getReport and reaches the Download
                    // handler.
                    throw new RuntimeException("Failed to parse JSON");
                }

                reportUtils.downloadReportLines(searchCriteria, format, member, TRX_TEMPLATE_QCRB, data);
            } else {
                reportUtils.downloadReportLines(searchCriteria, format, member, TRX_TEMPLATE, data);
            }

        } catch (WrongValueException e) {
            this.showError(e.getMessage());
            logger.error(e.getMessage());
        }
    }

    /**
     * Shows message in an error box. A failure of Messagebox itself is only logged.
     */
    private void showError(String message) {
        try {
            Messagebox.show(message, CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * Turns the paging bar's page index into a row offset and reloads that page through
     * refreshModel; for example, page index 2 with limit 20 gives offset 40. It writes the
     * composer's offset field, so later reads see the new page. Events of other types are ignored.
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
     * Reloads one page at the given offset with the current filters and organization. A second,
     * unlimited query recounts the total so the paging bar follows rows added or removed since the
     * last search. Unlike search, it leaves the active page and the paging bar's parent alone.
     */
    void refreshModel(int offset) {
        try {
            indexSearch = offset + 1;
            // The old model is emptied first and then replaced by a new one below.
            this.modelList.clear();
            String customerName = txtCustomerName.getValue();
            String customerPhone = txtCustomerPhone.getValue();
            String customerMobile = txtCustomerMobile.getValue();

            List<KycRequest> list = kycRequestService.findUnverifyMemberKycRequest(listProgress, listStatus, customerPhone, customerName,
                    customerMobile, organizationId(), offset, this.limit);

            List<KycRequest> listcount = kycRequestService.findUnverifyMemberKycRequest(listProgress, listStatus, customerPhone, customerName,
                    customerMobile, organizationId(), 0, -1);

            count = listcount.size();
            paging.setTotalSize(count);

            this.modelList = new ListModelList();
            if (list != null && list.size() > 0) {
                modelList.addAll(list);
            }

            this.gridSearchResult.setModel(modelList);
        } catch (BusinessException e) {
            logger.error(e);
        }
    }

    /**
     * Wired by ZK to btnSearch. count is recomputed with the filters and the organization of
     * search(), with -1 as the limit, before search() loads the first page.
     */
    public void onClick$btnSearch() {
        try {
            this.offset = 0;
            indexSearch = offset + 1;
            String customerName = txtCustomerName.getValue();
            String customerPhone = txtCustomerPhone.getValue();

            // Reads the same three boxes that search reads next, so the count and the loaded page
            // use the same filters.
            List<KycRequest> list = kycRequestService.findUnverifyMemberKycRequest(listProgress, listStatus, customerPhone, customerName,
                    txtCustomerMobile.getValue(), organizationId(), this.offset, -1);

            count = list.size();
            search();

        } catch (BusinessException e) {
            logger.error(e);
        }
    }

    /**
     * Formats the date as abbreviated month, two-digit day, four-digit year, unpadded 12-hour
     * hour, minutes and an AM/PM marker; the month names and marker follow the JVM's default
     * locale. A new SimpleDateFormat is made on each call because that class is not thread-safe.
     */
    public String datetoString(Date date) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy h:mm a");
        return sdf.format(date);
    }

    /**
     * Opens view as a modal window with args. eventListener runs when that window is closed or
     * cancelled.
     */
    public static void showPopup(EventListener<Event> eventListener, Map<String, Object> args, String view) throws InterruptedException {
        openModal(view, null, args, eventListener);
    }

    /**
     * Each argument is stored as an attribute of the current execution and also passed to
     * createComponents, so the page can read it either way. An empty map adds no attributes, and a
     * null map throws.
     */
    public static void openModal(String page, Component parent, Map<String, Object> obMap, EventListener<Event> onCloseListener)
            throws InterruptedException {

        for (Map.Entry<String, Object> entry : obMap.entrySet()) {
            Executions.getCurrent().setAttribute(entry.getKey(), entry.getValue());
        }

        Executions.getCurrent().setAttribute("zk.ui.util.PARENT", null);

        // getWindow walks up from the created root to the nearest Window. When none is found,
        // nothing is shown and no listener is attached.
        Component component = getWindow(Executions.createComponents(page, parent, obMap));
        if (component instanceof Window) {
            Window window = (Window) component;

            // The listener is registered for both onClose and onCancel, so closing with the close
            // button or with Escape both trigger it.
            if (onCloseListener != null) {
                window.addEventListener("onClose", onCloseListener);
                window.addEventListener("onCancel", onCloseListener);
            }
            window.setBorder(true);
            window.setClosable(true);
            window.setWidth("500px");

            window.doModal();
        }

    }

    /**
     * Returns comp itself when it is a Window, otherwise its nearest Window ancestor, or null when
     * comp is null or no ancestor is a Window.
     */
    public static Component getWindow(Component comp) {
        if (comp != null) {
            if (!(comp instanceof Window)) {
                return getWindow(comp.getParent());
            }
        }
        return comp;
    }

    /**
     * Arguments for the reason popup: the member under membership, the request under kyc, and this
     * composer under comp.
     */
    public Map<String, Object> getArgs(Member membership, KycRequest data) throws Exception {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("membership", membership);
        args.put("kyc", data);
        args.put("comp", this);
        return args;

    }

}
