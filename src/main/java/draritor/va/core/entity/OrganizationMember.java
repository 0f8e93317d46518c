/*
 * Maps the membership that ties one Member to one Organization, both fetched eagerly, and owns the
 * member_id foreign key that Member.organizationMember maps back to. It carries a lock state with
 * a retry counter and unlock approval fields, all with setters, while the balance is read-only.
 * The entity only holds these values; no lock rule is enforced here.
 */
package draritor.va.core.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * Membership of a member in an organization, with its lock state and balance.
 */
@Entity
@Table(name = "organization_member")
public class OrganizationMember implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "organization_member_id")
	private Long organizationMemberId;

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "organization_id")
	private Organization organization;

	@OneToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "member_id")
	private Member member;

	/**
	 * locked and approveUnlock are boxed Boolean and retryCounter is a boxed Integer, so each may
	 * be null and must be checked before unboxing.
	 */
	private Boolean locked;

	@Column(name = "retry_counter")
	private Integer retryCounter;

	@Column(name = "approve_unlock")
	private Boolean approveUnlock;

	@Column(name = "approve_by")
	private String approveBy;

	/**
	 * Separate from OrganizationBalance.balanceSummary, which belongs to the organization as a
	 * whole.
	 */
	@Column(name = "balance_summary")
	private BigDecimal balanceSummary;

	public Long getOrganizationMemberId() {
		return organizationMemberId;
	}

	public Organization getOrganization() {
		return organization;
	}

	public Member getMember() {
		return member;
	}

	public Boolean getLocked() {
		return locked;
	}

	public void setLocked(Boolean locked) {
		this.locked = locked;
	}

	public Integer getRetryCounter() {
		return retryCounter;
	}

	public void setRetryCounter(Integer retryCounter) {
		this.retryCounter = retryCounter;
	}

	public Boolean getApproveUnlock() {
		return approveUnlock;
	}

	public void setApproveUnlock(Boolean approveUnlock) {
		this.approveUnlock = approveUnlock;
	}

	public String getApproveBy() {
		return approveBy;
	}

	public void setApproveBy(String approveBy) {
		this.approveBy = approveBy;
	}

	public BigDecimal getBalanceSummary() {
		return balanceSummary;
	}
}
