/*
 * Maps a kyc_request row: a record for one membership that carries the submitted profile text,
 * seven image columns of its own and review state. The OrganizationMember is loaded eagerly with
 * each request, and through it the Member and Organization, since those associations are eager
 * too. Setters cover only step, status, reason and the last-update pair, so after loading only
 * those review fields can change from Java. The profile and images are read-only here.
 */
package draritor.va.core.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * KYC (identification) request; profile is the JSON of the submitted Member, dates as epoch millis.
 */
@Entity
@Table(name = "kyc_request")
public class KycRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "kyc_request_id")
	private Long kycRequestId;

	/**
	 * Because Member.memberDetail is eager as well, loading one request also reads the images
	 * stored in MemberDetail, besides the ones in this row.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "organization_member_id")
	private OrganizationMember organizationMember;

	private String profile;

	private String step;

	private String status;

	private String reason;

	/**
	 * Getters return these arrays by reference, not copies, so a caller that modifies an array
	 * changes the entity's state.
	 */
	@Column(name = "file_id_card")
	private byte[] fileIdCard;

	@Column(name = "file_selfie_id_card")
	private byte[] fileSelfieIdCard;

	@Column(name = "file_signature_id_card")
	private byte[] fileSignatureIdCard;

	@Column(name = "file_selfie_up")
	private byte[] fileSelfieUp;

	@Column(name = "file_selfie_down")
	private byte[] fileSelfieDown;

	@Column(name = "file_selfie_right")
	private byte[] fileSelfieRight;

	@Column(name = "file_selfie_left")
	private byte[] fileSelfieLeft;

	@Column(name = "created_date")
	private Date createdDate;

	/**
	 * Unlike Complaint, which keeps audit users as Long ids, lastUpdateBy here is a String.
	 */
	@Column(name = "last_update_by")
	private String lastUpdateBy;

	@Column(name = "last_update_date")
	private Date lastUpdateDate;

	public OrganizationMember getOrganizationMember() {
		return organizationMember;
	}

	public String getProfile() {
		return profile;
	}

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public byte[] getFileIdCard() {
		return fileIdCard;
	}

	public byte[] getFileSelfieIdCard() {
		return fileSelfieIdCard;
	}

	public byte[] getFileSignatureIdCard() {
		return fileSignatureIdCard;
	}

	public byte[] getFileSelfieUp() {
		return fileSelfieUp;
	}

	public byte[] getFileSelfieDown() {
		return fileSelfieDown;
	}

	public byte[] getFileSelfieRight() {
		return fileSelfieRight;
	}

	public byte[] getFileSelfieLeft() {
		return fileSelfieLeft;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public String getLastUpdateBy() {
		return lastUpdateBy;
	}

	public void setLastUpdateBy(String lastUpdateBy) {
		this.lastUpdateBy = lastUpdateBy;
	}

	public Date getLastUpdateDate() {
		return lastUpdateDate;
	}

	public void setLastUpdateDate(Date lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}
}
