/*
 * Records a helpdesk admin's decision on one complaint, which the opening page passes in together
 * with its organization and a step value. doAfterCompose must run first: it reads those arguments,
 * the current user and the three Spring services, and shows the ticket number. On save, a "reject"
 * step marks the complaint REJECT and mails its stored address from the REJECTTIX template. Any
 * other step marks it APPROVE without mail. Both paths log an activity, show a success box and
 * return to the helpdesk search page.
 */
package draritor.va.admin.helpdesk.controller;

import draritor.va.core.bean.EmailContent;
import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.Complaint;
import draritor.va.core.entity.EmailDTO;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.User;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.ComplaintService;
import draritor.va.core.service.EmailService;
import draritor.va.core.service.exception.BusinessException;

import java.util.Date;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Label;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class HelpdeskApproveReject extends CommonComposer {

	private static final long serialVersionUID = -6602224701592480840L;

	private Window winHelpdeskApproveReject;
	private Label lbltixId;
	private Textbox txtAction;
	private ComplaintService complaintService;
	private ActivityService activityService;
	private Complaint complaint;
	private Organization organization;
	private String step;
	private User admin;
	private EmailService emailService;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		complaint = (Complaint) arg.get("complaint");
		organization = (Organization) arg.get("organization");
		step = (String) arg.get("step");
		admin = ContextHelper.getUser();

		complaintService = (ComplaintService) SpringUtil.getBean("complaintService");
		activityService = (ActivityService) SpringUtil.getBean("activityService");
		emailService = (EmailService) SpringUtil.getBean("emailService");
		lbltixId.setValue(complaint.getComplaintTix());
	}

	public void onClick$btnSave() throws InterruptedException {
		// An empty action text stops here with an error box, so nothing is saved, mailed or
		// logged.
		if(txtAction.getValue() == null || txtAction.getValue().isEmpty()) {
			Messagebox.show("Please Fill the box", CommonFns.getLabel("va.common.error"), Messagebox.OK,
					Messagebox.EXCLAMATION);
		} else {
			// This is read before the reject branch overwrites requestFrom with the admin's login
			// id, so the activity record still names the original requester.
			String requestFrom = complaint.getRequestFrom();
			if (step.equals("reject")) {
				complaint.setAction(txtAction.getValue());
				complaint.setLastUpdateBy(admin.getUserId());
				complaint.setLastUpdateDate(new Date());
				// On rejection the description is also cleared and requestFrom is handed to the
				// deciding admin; the approve branch leaves both as they were.
				complaint.setAcDescription("");
				complaint.setStatus("REJECT");
				complaint.setRequestFrom(admin.getLoginId());
				complaintService.save(complaint);

				// The complaint is already saved at this point, so a failing template lookup or
				// send only prints its stack trace and the success box still appears. The ticket
				// number travels to the template in the otp field of the parameters.
				try {
					EmailContent emailDto = new EmailContent();
					emailDto.setOtpValue(complaint.getComplaintTix());
					String template = emailService.emailContent("REJECTTIX", organization.getOrganizationId());
					String emailContent = emailService.setMessageWithParam(template, emailDto);
					EmailDTO mail = new EmailDTO();
					mail.setEmailBody(emailContent);
					mail.setEmailSubject("Complaint#" + complaint.getComplaintTix());
					mail.setEmailTo(complaint.getMail());
					emailService.sendEmailSample(organization, mail);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Only a BusinessException is caught here, and it is printed without stopping the
				// success message or the navigation.
				try {
					activityService.createActivity(admin.getLoginId(), complaint.getComplaintTix(), "Complaint Approval",
							"", "Rejected", "Settled", requestFrom);
				} catch (BusinessException e) {
					e.printStackTrace();
				}
				Messagebox.show("Your data has been saved", CommonFns.getLabel("va.common.success"), Messagebox.OK,
						Messagebox.INFORMATION);
			} else {
				complaint.setAction(txtAction.getValue());
				complaint.setLastUpdateBy(admin.getUserId());
				complaint.setLastUpdateDate(new Date());
				complaint.setStatus("APPROVE");
				complaintService.save(complaint);
				try {
					activityService.createActivity(admin.getLoginId(), complaint.getComplaintTix(), "Complaint Approval",
							"", "Approved", "Settled", requestFrom);
				} catch (BusinessException e) {
					e.printStackTrace();
				}
				Messagebox.show("Your data has been saved", CommonFns.getLabel("va.common.success"), Messagebox.OK,
						Messagebox.INFORMATION);
			}
			
			navigateTo("~./va/helpdesk/helpdeskSearch.zul", null, winHelpdeskApproveReject);
		}

		
	}
}
