/*
 * Displays one complaint from the creation args in labels and, on Approve or Reject, swaps this
 * window for the shared approve/reject page. doAfterCompose must run first, because it stores the
 * complaint that getArgs later reads. Both button handlers go through getArgs and differ only in
 * the step value. navigateTo detaches this window before creating the next page in the same
 * parent.
 */
package draritor.va.admin.helpdesk.controller;

import draritor.va.core.controller.CommonComposer;
import draritor.va.core.entity.Complaint;
import draritor.va.core.entity.OrganizationMember;
import draritor.va.core.repository.OrganizationMemberRepository;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.spring.SpringUtil;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

/**
 * Shows one complaint, passed under "complaint", and opens the approve or reject page in its
 * place.
 */
public class HelpdeskViewController extends CommonComposer {

	private static final long serialVersionUID = 4186725208418375310L;

	/**
	 * The window navigateTo detaches and replaces, so the new page takes its place in the parent.
	 */
	private Window winHelpdeskView;
	private Label lblTix;
	private Label lblType;
	private Label lblStatus;
	private Label lblCreated;
	private Label lblName;
	private Label lblMail;
	private Label lblTrxId;
	private Label lblAmount;
	private Label lblNote;
	private Complaint complaint;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Creation args must carry a Complaint under "complaint"; without one, the next line
		// throws NullPointerException.
		complaint = (Complaint) arg.get("complaint");
		lblTix.setValue(complaint.getComplaintTix());
		lblType.setValue(complaint.getComplaintType().getType());
		lblStatus.setValue(complaint.getStatus());
		// Day first, 24-hour clock, seconds included, matching FormatterUtil.dateTimestampFormat.
		lblCreated.setValue(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(complaint.getCreatedDate()));
		lblName.setValue(complaint.getName());
		lblMail.setValue(complaint.getMail());
		lblTrxId.setValue(complaint.getTrx_id());
		// No number formatting here: the label shows the amount exactly as the entity holds it.
		lblAmount.setValue(complaint.getAmount());
		lblNote.setValue(complaint.getNote());
	}

	public void onClick$btnApprove() {
		navigateTo("~./va/helpdesk/helpdeskApproveReject.zul", getArgs("approve"), winHelpdeskView);
	}

	public void onClick$btnReject() {
		navigateTo("~./va/helpdesk/helpdeskApproveReject.zul", getArgs("reject"), winHelpdeskView);
	}

	/**
	 * The complaint, the organization of its member and the step the approve/reject page reads.
	 */
	private Map<String, Object> getArgs(String step) {
		// The repository is looked up from Spring on every button click rather than wired into the
		// composer.
		OrganizationMemberRepository organizationMemberRepository = (OrganizationMemberRepository) SpringUtil
				.getBean("organizationMemberRepository");
		// If no member has this id, orgMember is null and the next line that reads its
		// organization throws.
		OrganizationMember orgMember = organizationMemberRepository.findOne(complaint.getOrganizationMemberId());
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("complaint", complaint);
		args.put("organization", orgMember.getOrganization());
		// Only this value differs between the two buttons.
		args.put("step", step);
		return args;
	}
}
