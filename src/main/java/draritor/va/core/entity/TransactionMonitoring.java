/*
 * JPA entity for transaction_monitoring rows, each tying an organization and a member to a
 * transaction type, an interval name and a running total, plus a creation date. The entity is only
 * read, through getters.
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
 * Member transaction total over an interval; totalAmountSecurity is encrypted.
 */
@Entity
@Table(name = "transaction_monitoring")
public class TransactionMonitoring implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "transaction_monitoring_id")
	private Long transactionMonitoringId;

	@Column(name = "organization_id")
	private Long organizationId;

	/**
	 * Loaded eagerly through member_id, so every monitoring row read brings its member with it.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "member_id")
	private Member member;

	@Column(name = "transaction_type")
	private String transactionType;

	/**
	 * The field is called interval but maps to the column interval_name.
	 */
	@Column(name = "interval_name")
	private String interval;

	/**
	 * Stored as text rather than a number because the total is encrypted, so it has to be
	 * decrypted before it can be used as an amount.
	 */
	@Column(name = "total_amount_security")
	private String totalAmountSecurity;

	@Column(name = "created_date")
	private Date createdDate;

	public Member getMember() {
		return member;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public String getInterval() {
		return interval;
	}

	public String getTotalAmountSecurity() {
		return totalAmountSecurity;
	}

	public Date getCreatedDate() {
		return createdDate;
	}
}
