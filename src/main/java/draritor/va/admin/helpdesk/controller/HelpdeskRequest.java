/*
 * Lets a helpdesk admin open a complaint for a member of the admin's own organization.
 * doAfterCompose loads the complaint types behind a placeholder item and wires listeners. One
 * listener looks up the member when the login id changes, and another checks the transaction
 * number when it changes. The save handler validates the form and saves a Complaint with status
 * CREATED and a generated ticket number. It then mails the address typed into the form and returns
 * to the helpdesk search page.
 */
package draritor.va.admin.helpdesk.controller;

import draritor.va.core.bean.EmailContent;
import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.Complaint;
import draritor.va.core.entity.ComplaintType;
import draritor.va.core.entity.EmailDTO;
import draritor.va.core.entity.OrganizationMember;
import draritor.va.core.entity.User;
import draritor.va.core.repository.ComplaintTypeRepository;
import draritor.va.core.service.ComplaintService;
import draritor.va.core.service.EmailService;
import draritor.va.core.service.OrganizationMemberService;
import draritor.va.core.service.TransactionHeaderService;
import draritor.va.core.service.exception.BusinessException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Button;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class HelpdeskRequest extends CommonComposer {

	private static final long serialVersionUID = 1894672690987918743L;
	private static final Logger logger = Logger.getLogger(HelpdeskRequest.class);

	private Window winHelpdeskRequest;
	private Textbox txtLoginId;
	private Textbox txtName;
	private Textbox txtTrxId;
	private Textbox txtMail;
	private Textbox txtAmount;
	private Textbox txtNote;
	private Textbox txtBirtDate;
	private Listbox lblType;
	private Label lblValName;
	private Label lblValMail;
	private Label lblValTrxId;
	private Label lblValBirtDate;
	private Datebox trxDate;
	private Row amount;
	private Row trxId;
	private ComplaintService complaintService;
	private OrganizationMemberService organizationMemberService;
	private ComplaintTypeRepository complaintTypeRepository;
	private EmailService emailService;
	private TransactionHeaderService transactionHeaderService;	
	private User admin;
	private Button btnSave;
	

	private List<ComplaintType> complainttypes;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		complaintService = (ComplaintService) SpringUtil.getBean("complaintService");
		organizationMemberService = (OrganizationMemberService) SpringUtil.getBean("organizationMemberService");
		admin = ContextHelper.getUser();
		complaintTypeRepository = (ComplaintTypeRepository) SpringUtil.getBean("complaintTypeRepository");
		transactionHeaderService = (TransactionHeaderService) SpringUtil.getBean("transactionHeaderService");
		emailService = (EmailService) SpringUtil.getBean("emailService");

		complainttypes = complaintTypeRepository.findAll();

		// This item is added first and selected, and its null value means "no type chosen" both
		// for the onSelect listener and for the save check.
		Listitem pleaseSelectCO = new Listitem();
		pleaseSelectCO.setValue(null);
		pleaseSelectCO.setLabel(CommonFns.getLabel("va.common.pleaseselect"));
		pleaseSelectCO.setParent(lblType);
		pleaseSelectCO.setSelected(true);
		for (ComplaintType complaintType : complainttypes) {

			Listitem listitem = new Listitem();

			listitem.setValue(complaintType);
			listitem.setLabel(complaintType.getType());
			listitem.setParent(lblType);
		}
		
		// Only types named exactly "Topup" or "Refund" show the transaction id and amount rows;
		// the placeholder hides them. The comparison is case-sensitive.
		lblType.addEventListener("onSelect", event ->{
			ComplaintType choose = lblType.getSelectedItem().getValue();
			if(choose != null && (choose.getType().equals("Topup") || choose.getType().equals("Refund"))) {
				trxId.setVisible(true);
				amount.setVisible(true);
			} else {
				trxId.setVisible(false);
				amount.setVisible(false);
			}
		});

		// The member is searched by the typed login id within the admin's organization code. Only
		// a match makes the save button visible and fills name, email and birth date. A miss only
		// rewrites the name label, so the email and birth date from an earlier match stay on
		// screen.
		txtLoginId.addEventListener("onChange", event ->{
			OrganizationMember orgmem = organizationMemberService.findOrganizationMemberByLoginIdAndIssuer(
					txtLoginId.getValue(), admin.getOrganization().getOrganizationCode());
			if (orgmem == null) {
				lblValName.setValue("USER NOT FOUND");
			} else {
				btnSave.setVisible(true);
				// The pattern gives a two-digit day, a two-digit month and a four-digit year,
				// separated by dashes.
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
				lblValName.setValue(orgmem.getMember().getName());
				lblValMail.setValue(orgmem.getMember().getEmail());
				lblValBirtDate.setValue(sdf.format(orgmem.getMember().getMemberDetail().getDateOfBirth()));
			}
		});
		
		// This lookup uses the organization id rather than the code and only changes the label
		// text; the save handler does not look at its result.
		txtTrxId.addEventListener("onChange", event -> {
			if(transactionHeaderService.getTransactionHeaderByTrxNumber(txtTrxId.getValue(), admin.getOrganization().getOrganizationId()) == null) {
				lblValTrxId.setValue("TRANSACTION NOT FOUND");
			} else {
				lblValTrxId.setValue("Verify");
			}
		});

	}

	public void onClick$btnSave() {
		try {

			OrganizationMember orgmem = null;

			// The checks run in order, and the first failure shows its box and ends the click with
			// nothing saved: an empty login id, an empty name, the placeholder type, then no
			// member for that login id.
			if (txtLoginId.getValue().isEmpty()) {
				Messagebox.show("Login Id", CommonFns.getLabel("va.common.error"), Messagebox.OK,
						Messagebox.EXCLAMATION);
			} else if (txtName.getValue().isEmpty()) {
				Messagebox.show("Txt Name", CommonFns.getLabel("va.common.error"), Messagebox.OK,
						Messagebox.EXCLAMATION);
			} else if (lblType.getSelectedItem().getValue() == null) {
				Messagebox.show("Type", CommonFns.getLabel("va.common.error"), Messagebox.OK,
						Messagebox.EXCLAMATION);
			} else if ((orgmem = organizationMemberService.findOrganizationMemberByLoginIdAndIssuer(
					txtLoginId.getValue(), admin.getOrganization().getOrganizationCode())) == null) {
				Messagebox.show("Login Id not Found", CommonFns.getLabel("va.common.error"), Messagebox.OK,
						Messagebox.EXCLAMATION);
			} else {

				Complaint complaint = new Complaint();

				complaint.setCreatedBy(admin.getUserId());
				complaint.setCreatedDate(new Date());
				complaint.setOrganizationMemberId(orgmem.getOrganizationMemberId());
				complaint.setStatus("CREATED");
				// Mail, name, transaction id, amount and note are copied as typed, and transaction
				// id and amount are stored even when their rows are hidden.
				complaint.setMail(txtMail.getValue());
				complaint.setName(txtName.getValue());
				complaint.setTrx_id(txtTrxId.getValue());
				complaint.setAmount(txtAmount.getValue());
				complaint.setNote(txtNote.getValue());

				ComplaintType type = lblType.getSelectedItem().getValue();

				// The ticket number joins the type name, the member's login id, an underscore and
				// the current time in milliseconds. For example, type Topup and login id u01 at
				// 123456 ms give "Topupu01_123456".
				complaint.setComplaintTix(type.getType() + orgmem.getMember().getLoginId() + "_" + new Date().getTime());

				complaint.setComplaintType(type);
				complaintService.save(complaint);

				// The mail goes to the address typed in the form and uses the CREATETIX template
				// of the member's organization. A failure is only printed, because the complaint
				// is already saved.
				try {
					EmailContent emailDto = new EmailContent();
					emailDto.setOtpValue(complaint.getComplaintTix());
					String template = emailService.emailContent("CREATETIX",
							orgmem.getOrganization().getOrganizationId());
					String emailContent = emailService.setMessageWithParam(template, emailDto);
					EmailDTO mail = new EmailDTO();
					mail.setEmailBody(emailContent);
					mail.setEmailSubject("Complaint#" + complaint.getComplaintTix());
					mail.setEmailTo(txtMail.getValue());
					emailService.sendEmailSample(orgmem.getOrganization(), mail);
				} catch (Exception e) {
					e.printStackTrace();
				}

				Messagebox.show("Your data has been saved", CommonFns.getLabel("va.common.success"), Messagebox.OK,
						Messagebox.INFORMATION);
				navigateTo("~./va/helpdesk/helpdeskSearch.zul", null, winHelpdeskRequest);

			}

		} catch (WrongValueException e) {
			e.printStackTrace();
			Messagebox.show(e.getMessage(), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
		} catch (BusinessException e) {
			e.printStackTrace();
			Messagebox.show(e.getMessage(), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
		}
	}
}
