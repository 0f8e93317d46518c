/*
 * JPA entity for a unit's cash-out request. Its links to the organization unit and destination
 * bank are eager, so both load with every request. The creation data have getters only. step,
 * stepBy, status and the last-update pair are settable, and status has no getter.
 */
package draritor.va.core.entity;

import java.io.Serializable;
import java.math.BigDecimal;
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
 * Cash-out request of a unit; amountSecurity is the encrypted amount.
 */
@Entity
@Table(name = "cashout_unit_request")
public class CashoutUnitRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "cashout_unit_request_id")
	private Long cashoutUnitRequestId;

	/**
	 * EAGER: every query over requests also fetches each request's unit.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "organization_unit_id")
	private OrganizationUnit organizationUnit;

	/**
	 * The plain and encrypted amounts are separate columns; nothing here keeps them in agreement.
	 */
	private BigDecimal amount;

	@Column(name = "amount_security")
	private String amountSecurity;

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "dst_bank_id")
	private Bank dstBank;

	@Column(name = "destination_bank_account")
	private String destinationBankAccount;

	@Column(name = "destination_cust_name")
	private String destinationCustName;

	private String reason;

	/**
	 * Settable together with stepBy, so a change of step can record who made it.
	 */
	private String step;

	/**
	 * A string, while lastUpdateBy is a Long; the two are not interchangeable.
	 */
	@Column(name = "step_by")
	private String stepBy;

	private String status;

	@Column(name = "created_date")
	private Date createdDate;

	@Column(name = "last_update_by")
	private Long lastUpdateBy;

	/**
	 * Write-only here: the last-update pair has setters but no getters.
	 */
	@Column(name = "last_update_date")
	private Date lastUpdateDate;

	public Long getCashoutUnitRequestId() {
		return cashoutUnitRequestId;
	}

	public OrganizationUnit getOrganizationUnit() {
		return organizationUnit;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public String getAmountSecurity() {
		return amountSecurity;
	}

	public Bank getDstBank() {
		return dstBank;
	}

	public String getDestinationBankAccount() {
		return destinationBankAccount;
	}

	public String getDestinationCustName() {
		return destinationCustName;
	}

	public String getReason() {
		return reason;
	}

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}

	public String getStepBy() {
		return stepBy;
	}

	public void setStepBy(String stepBy) {
		this.stepBy = stepBy;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setLastUpdateBy(Long lastUpdateBy) {
		this.lastUpdateBy = lastUpdateBy;
	}

	public void setLastUpdateDate(Date lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}
}
