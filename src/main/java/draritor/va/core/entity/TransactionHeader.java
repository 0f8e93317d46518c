/*
 * JPA entity for one row of transaction_header, holding a transaction's number, type code,
 * organization, source and destination account numbers, amount, description, status and time.
 * Callers fill the fields through setters before saving, and the database assigns the id on
 * insert. The number and organization can be set but not read back here;
 * TransactionHeaderRepository finds a header by exactly that pair.
 */
package draritor.va.core.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "transaction_header")
public class TransactionHeader implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until the entity is persisted and the identity column supplies the value.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "transaction_header_id")
	private Long transactionHeaderId;

	/**
	 * With organizationId, this is the pair the header repository searches on, so it should
	 * identify a transaction within one organization.
	 */
	@Column(name = "transaction_number")
	private String transactionNumber;

	@Column(name = "transaction_type_code")
	private String transactionTypeCode;

	@Column(name = "organization_id")
	private Long organizationId;

	@Column(name = "src_account_number")
	private String srcAccountNumber;

	@Column(name = "dst_account_number")
	private String dstAccountNumber;

	/**
	 * Held as BigDecimal so fractional amounts are stored exactly, with no binary floating-point
	 * rounding.
	 */
	@Column(name = "accounted_amount")
	private BigDecimal accountedAmount;

	private String description;

	private String status;

	@Column(name = "transaction_time_stamp")
	private Date transactionTimeStamp;

	public void setTransactionNumber(String transactionNumber) {
		this.transactionNumber = transactionNumber;
	}

	public String getTransactionTypeCode() {
		return transactionTypeCode;
	}

	public void setTransactionTypeCode(String transactionTypeCode) {
		this.transactionTypeCode = transactionTypeCode;
	}

	public void setOrganizationId(Long organizationId) {
		this.organizationId = organizationId;
	}

	public String getSrcAccountNumber() {
		return srcAccountNumber;
	}

	public void setSrcAccountNumber(String srcAccountNumber) {
		this.srcAccountNumber = srcAccountNumber;
	}

	public String getDstAccountNumber() {
		return dstAccountNumber;
	}

	public void setDstAccountNumber(String dstAccountNumber) {
		this.dstAccountNumber = dstAccountNumber;
	}

	public BigDecimal getAccountedAmount() {
		return accountedAmount;
	}

	public void setAccountedAmount(BigDecimal accountedAmount) {
		this.accountedAmount = accountedAmount;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getTransactionTimeStamp() {
		return transactionTimeStamp;
	}

	public void setTransactionTimeStamp(Date transactionTimeStamp) {
		this.transactionTimeStamp = transactionTimeStamp;
	}
}
