/*
 * Maps one row of the complaint table to a JPA entity whose fields the persistence provider reads
 * and writes directly, because @Id sits on a field and that fixes field access. The complaint type
 * is joined as a ComplaintType entity. The owning membership is kept only as a raw
 * organization_member_id number, so no OrganizationMember is loaded with it. Callers fill the
 * entity through setters, and several audit fields have a setter but no getter.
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
 * Helpdesk complaint; status CREATED, APPROVE, REJECT or CLOSED.
 */
@Entity
@Table(name = "complaint")
public class Complaint implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The database generates this key on insert (IDENTITY), so it stays null on a new Complaint
	 * until persisted; with no setter, callers never assign it.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "complaint_id")
	private Long complaintId;

	@Column(name = "complaint_tix")
	private String complaintTix;

	/**
	 * Loaded together with every Complaint because of EAGER; null when complaint_type_id is null.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "complaint_type_id")
	private ComplaintType complaintType;

	/**
	 * Stored as a bare number rather than a relation, so reading a complaint loads no
	 * OrganizationMember and setting it validates nothing on the Java side.
	 */
	@Column(name = "organization_member_id")
	private Long organizationMemberId;

	private String status;

	private String name;

	private String mail;

	@Column(name = "trx_id")
	private String trxId;

	/**
	 * Kept as text, not BigDecimal, so any arithmetic on the amount needs parsing by the caller.
	 */
	private String amount;

	private String note;

	/**
	 * action and acDescription are only written from Java; no getter in this class returns them.
	 */
	private String action;

	@Column(name = "ac_description")
	private String acDescription;

	@Column(name = "request_from")
	private String requestFrom;

	@Column(name = "created_by")
	private Long createdBy;

	@Column(name = "created_date")
	private Date createdDate;

	@Column(name = "last_update_by")
	private Long lastUpdateBy;

	@Column(name = "last_update_date")
	private Date lastUpdateDate;

	public String getComplaintTix() {
		return complaintTix;
	}

	public void setComplaintTix(String complaintTix) {
		this.complaintTix = complaintTix;
	}

	public ComplaintType getComplaintType() {
		return complaintType;
	}

	public void setComplaintType(ComplaintType complaintType) {
		this.complaintType = complaintType;
	}

	public Long getOrganizationMemberId() {
		return organizationMemberId;
	}

	public void setOrganizationMemberId(Long organizationMemberId) {
		this.organizationMemberId = organizationMemberId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	/**
	 * The JavaBeans property name derived from this getter is trx_id, not trxId; the table mapping
	 * is unaffected because access goes through the field trxId.
	 */
	public String getTrx_id() {
		return trxId;
	}

	public void setTrx_id(String trxId) {
		this.trxId = trxId;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setAcDescription(String acDescription) {
		this.acDescription = acDescription;
	}

	public String getRequestFrom() {
		return requestFrom;
	}

	public void setRequestFrom(String requestFrom) {
		this.requestFrom = requestFrom;
	}

	/**
	 * Audit users are Long ids here, whereas KycRequest keeps lastUpdateBy as a String; createdBy
	 * and lastUpdateBy have setters only.
	 */
	public void setCreatedBy(Long createdBy) {
		this.createdBy = createdBy;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public void setLastUpdateBy(Long lastUpdateBy) {
		this.lastUpdateBy = lastUpdateBy;
	}

	public void setLastUpdateDate(Date lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}
}
