/*
 * Row for the fee report. Only the timestamp and status have setters; the transaction number, type
 * code, accounts, description, fee and balance have getters only.
 */
package draritor.va.core.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * A fee ledger line with its transaction header values, for the fee report.
 */
public class TransactionLineFee implements Serializable {

	private static final long serialVersionUID = 1L;

	private String transactionNumber;

	private String transactionTypeCode;

	/**
	 * Kept as a Date, unlike the string trxDate of TransactionHeaderReportModel, so formatting
	 * happens where it is shown.
	 */
	private Date transactionTimeStamp;

	private String srcAccountNumber;

	private String dstAccountNumber;

	/**
	 * A third account field besides the source and destination numbers; each is kept separately.
	 */
	private String accountNumber;

	private String description;

	private String status;

	/**
	 * Both money fields are BigDecimal and stay null unless filled, because neither has a setter.
	 */
	private BigDecimal feeAmount;

	private BigDecimal balanceAfterTrx;

	public String getTransactionNumber() {
		return transactionNumber;
	}

	public String getTransactionTypeCode() {
		return transactionTypeCode;
	}

	public Date getTransactionTimeStamp() {
		return transactionTimeStamp;
	}

	public void setTransactionTimeStamp(Date transactionTimeStamp) {
		this.transactionTimeStamp = transactionTimeStamp;
	}

	public String getSrcAccountNumber() {
		return srcAccountNumber;
	}

	public String getDstAccountNumber() {
		return dstAccountNumber;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public String getDescription() {
		return description;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public BigDecimal getFeeAmount() {
		return feeAmount;
	}

	public BigDecimal getBalanceAfterTrx() {
		return balanceAfterTrx;
	}
}
