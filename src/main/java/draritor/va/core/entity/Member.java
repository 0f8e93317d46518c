/*
 * Maps a member row and eagerly pulls in its MemberDetail and its OrganizationMember, so one load
 * returns the personal data, the membership and, through that, the Organization. Only status and
 * verifiedFlag have setters, so these two are the fields Java code can change after loading.
 */
package draritor.va.core.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * VA member (loginId is the VA number); status ACT, UPG, INA or CLS; verifiedFlag 2 means KYC verified.
 */
@Entity
@Table(name = "member")
public class Member implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "member_id")
	private Long memberId;

	@Column(name = "login_id")
	private String loginId;

	private String name;

	private String email;

	@Column(name = "mobile_number")
	private String mobileNumber;

	@Column(name = "account_number")
	private String accountNumber;

	private String status;

	/**
	 * A boxed Integer, so a null column stays null, and unboxing it without a check throws
	 * NullPointerException.
	 */
	@Column(name = "verified_flag")
	private Integer verifiedFlag;

	@Column(name = "effective_date_from")
	private Date effectiveDateFrom;

	@Column(name = "effective_date_to")
	private Date effectiveDateTo;

	/**
	 * CascadeType.ALL makes persist, merge and remove of a Member apply to its MemberDetail too,
	 * so deleting a member also deletes the detail row.
	 */
	@OneToOne(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	@JoinColumn(name = "member_detail_id")
	private MemberDetail memberDetail;

	/**
	 * Inverse side: the member_id foreign key lives in organization_member, so this reference is
	 * never written from here; it is null when no membership row points at this member.
	 */
	@OneToOne(mappedBy = "member", fetch = FetchType.EAGER)
	private OrganizationMember organizationMember;

	public Long getMemberId() {
		return memberId;
	}

	public String getLoginId() {
		return loginId;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Integer getVerifiedFlag() {
		return verifiedFlag;
	}

	public void setVerifiedFlag(Integer verifiedFlag) {
		this.verifiedFlag = verifiedFlag;
	}

	public Date getEffectiveDateFrom() {
		return effectiveDateFrom;
	}

	public Date getEffectiveDateTo() {
		return effectiveDateTo;
	}

	public MemberDetail getMemberDetail() {
		return memberDetail;
	}

	public OrganizationMember getOrganizationMember() {
		return organizationMember;
	}
}
