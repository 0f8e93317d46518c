/*
 * JPA entity for one row of transaction_line, a ledger entry under a transaction header. It
 * records the account and member, the debit or credit side, the amount, the balance after the
 * entry, payment and biller data and settlement details. Only the header and the status can be
 * read through getters.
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
 * Ledger line of a transaction; memberId is the member whose ledger it is.
 */
@Entity
@Table(name = "transaction_line")
public class TransactionLine implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "transaction_line_id")
	private Long transactionLineId;

	/**
	 * Eager fetch means loading a line also loads its header, joined through the
	 * transaction_header_id column.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "transaction_header_id")
	private TransactionHeader transactionHeader;

	@Column(name = "account_number")
	private String accountNumber;

	@Column(name = "member_id")
	private Long memberId;

	@Column(name = "debit_credit")
	private String debitCredit;

	private BigDecimal amount;

	/**
	 * Balance recorded as it stood after this line was applied, kept on each line as its own
	 * column.
	 */
	@Column(name = "balance_after_trx")
	private BigDecimal balanceAfterTrx;

	private String status;

	@Column(name = "payment_method")
	private String paymentMethod;

	@Column(name = "biller_type")
	private String billerType;

	@Column(name = "settlement_date")
	private Date settlementDate;

	@Column(name = "data_switching")
	private String dataSwitching;

	public TransactionHeader getTransactionHeader() {
		return transactionHeader;
	}

	public String getStatus() {
		return status;
	}
}
