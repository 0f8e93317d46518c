/*
 * Flat, mutable row bean for transaction reports. No value is derived here: whoever builds a row
 * sets every field. The date is kept as preformatted text, while the amount and balance stay
 * BigDecimal.
 */
package draritor.va.core.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One row of a transaction report (fields read by the Jasper templates).
 */
public class TransactionHeaderReportModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * BigDecimal keeps exact money values; a null here means the row's builder never set it.
	 */
	private BigDecimal amount;

	private String description;

	private String source;

	private String destination;

	/**
	 * These are separate from source and destination, so a row can carry both kinds of endpoint.
	 */
	private String vaSource;

	private String vaDest;

	/**
	 * Already text, so the caller must format it before setting; the template cannot reformat it
	 * as a date.
	 */
	private String trxDate;

	private String trxType;

	private String refNumber;

	private String status;

	/**
	 * Set independently of amount; nothing here computes one from the other.
	 */
	private BigDecimal trxBalance;

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getVaSource() {
		return vaSource;
	}

	public void setVaSource(String vaSource) {
		this.vaSource = vaSource;
	}

	public String getVaDest() {
		return vaDest;
	}

	public void setVaDest(String vaDest) {
		this.vaDest = vaDest;
	}

	public String getTrxDate() {
		return trxDate;
	}

	public void setTrxDate(String trxDate) {
		this.trxDate = trxDate;
	}

	public String getTrxType() {
		return trxType;
	}

	public void setTrxType(String trxType) {
		this.trxType = trxType;
	}

	public String getRefNumber() {
		return refNumber;
	}

	public void setRefNumber(String refNumber) {
		this.refNumber = refNumber;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public BigDecimal getTrxBalance() {
		return trxBalance;
	}

	public void setTrxBalance(BigDecimal trxBalance) {
		this.trxBalance = trxBalance;
	}
}
