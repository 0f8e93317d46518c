/*
 * Read-only JPA mapping of the book_ledger_view SQL view, one row per member ledger entry with
 * header and type details. @Immutable keeps Hibernate from writing changes back, and the getters
 * are the only way to read the columns. BookLedgerViewService filters these rows by accountId and
 * postDateTime and sorts them.
 */
package draritor.va.core.entity.view;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Immutable;

/**
 * Read-only row of the book_ledger_view SQL view: one ledger line of a member (accountId = member id)
 * with its header and transaction type.
 */
@Entity
@Immutable
@Table(name = "book_ledger_view")
public class BookLedgerView implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * No generator, since rows come from the view and are never inserted; the service also uses it
	 * to break ties when ordering.
	 */
	@Id
	private Long id;

	@Column(name = "account_id")
	private Long accountId;

	/**
	 * postDate is a text form, while postDateTime is the timestamp that the service filters and
	 * sorts on.
	 */
	@Column(name = "post_date")
	private String postDate;

	@Column(name = "post_date_time")
	private Date postDateTime;

	@Column(name = "trans_type_name")
	private String transTypeName;

	@Column(name = "payment_method")
	private String paymentMethod;

	@Column(name = "transaction_number")
	private String transactionNumber;

	@Column(name = "biller_type")
	private String billerType;

	private String status;

	private String description;

	@Column(name = "trx_amount")
	private BigDecimal trxAmount;

	@Column(name = "debit_credit")
	private String debitCredit;

	/**
	 * Unlike trxAmount, the balance comes through as a string, so it must be parsed before any
	 * arithmetic.
	 */
	private String balance;

	@Column(name = "settlement_date")
	private Date settlementDate;

	@Column(name = "data_switching")
	private String dataSwitching;

	public String getPostDate() {
		return postDate;
	}

	public String getTransTypeName() {
		return transTypeName;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public String getTransactionNumber() {
		return transactionNumber;
	}

	public String getBillerType() {
		return billerType;
	}

	public String getStatus() {
		return status;
	}

	public String getDescription() {
		return description;
	}

	public BigDecimal getTrxAmount() {
		return trxAmount;
	}

	public String getDebitCredit() {
		return debitCredit;
	}

	public String getBalance() {
		return balance;
	}

	public Date getSettlementDate() {
		return settlementDate;
	}

	public String getDataSwitching() {
		return dataSwitching;
	}
}
