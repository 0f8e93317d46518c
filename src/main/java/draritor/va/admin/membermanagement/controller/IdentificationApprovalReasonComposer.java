/*
 * Records a reviewer's reason on one KYC request and moves that request to step "REQ_TO_RJT" with
 * status "OPEN". doAfterCompose must run first. It reads the logged-in user, looks up the Spring
 * services and takes the "membership" and "kyc" entries from the composer args. The save handler
 * depends on kycRequest and admin having been set there. Once the save or the already-reviewed
 * notice is shown, the manage window is sent an onClose event.
 */
package draritor.va.admin.membermanagement.controller;

import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.KycRequest;
import draritor.va.core.entity.Member;
import draritor.va.core.entity.User;
import draritor.va.core.service.ActivityService;
import draritor.va.core.service.EmailService;
import draritor.va.core.service.KycRequestService;
import draritor.va.core.service.OrganizationMemberService;

import java.util.Date;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class IdentificationApprovalReasonComposer extends CommonComposer {

	private static final long serialVersionUID = 5616834266912105817L;

	private final static Logger logger = Logger.getLogger(IdentificationApprovalReasonComposer.class);
	private Window winIdentificationApprovalManage;
	private Window winIdentificationApproval;
	private Textbox txtReason;
	private OrganizationMemberService organizationMemberService;
	private EmailService emailService;
	private ActivityService activityService;
	private KycRequestService kycRequestService;
	private User admin;

	private Member membership;
	private KycRequest kycRequest;

	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		try {

			// If any lookup or arg read throws, the error is shown and the manage window is
			// detached, so fields such as kycRequest can stay null.
			admin =  ContextHelper.getUser();
			emailService = (EmailService) SpringUtil.getBean("emailService");
			kycRequestService = (KycRequestService) SpringUtil.getBean("kycRequestService");
			organizationMemberService = (OrganizationMemberService) SpringUtil.getBean("organizationMemberService");
			activityService = (ActivityService) SpringUtil.getBean("activityService");

			membership = (Member) arg.get("membership");
			kycRequest = (KycRequest) arg.get("kyc");

		} catch (Exception e) {

			e.printStackTrace();
			Messagebox.show(e.getMessage(), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
			winIdentificationApprovalManage.detach();
		}
	}

	public void onClick$btnSave() throws InterruptedException {

		try {
			// A request already at "REQ_TO_RJT" is not saved a second time. The match ignores
			// case, so "req_to_rjt" counts too. A null step throws and ends in the catch below.
			if (kycRequest.getStep().equalsIgnoreCase("REQ_TO_RJT")) {

				Messagebox.show("This account has been reviewed", CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.INFORMATION);

			} else {

				// The reason is taken as typed, including an empty value, and the last-update
				// fields record the acting admin and the current time.
				kycRequest.setReason(txtReason.getValue());
				kycRequest.setStatus("OPEN");
				kycRequest.setStep("REQ_TO_RJT");
				kycRequest.setLastUpdateBy(admin.getName());
				kycRequest.setLastUpdateDate(new Date());
				kycRequestService.save(kycRequest);
				
				Messagebox.show("Your data has been saved", CommonFns.getLabel("va.common.success"), Messagebox.OK, Messagebox.INFORMATION);
			}

			// This runs after both branches, so the window closes whether or not a save happened.
			// When an exception skips it, the window stays open and shows the error.
			Events.postEvent("onClose", winIdentificationApprovalManage, null);

		} catch (Exception e) {
			Messagebox.show(e.getMessage(), CommonFns.getLabel("va.common.error"), Messagebox.OK, Messagebox.EXCLAMATION);
			logger.error(e.getMessage(), e);
		}
	}


}
