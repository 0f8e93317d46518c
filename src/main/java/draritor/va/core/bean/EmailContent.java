/*
 * Holds placeholder values for an email template. name and reason are fixed at construction and
 * have no setters; the OTP, account name and temporary PIN are set afterwards as needed.
 */
package draritor.va.core.bean;

import java.io.Serializable;

/**
 * Values for the placeholders of an email template: {name}, {reason}, {otpValue}, {accountName}, {pinTemp}.
 */
public class EmailContent implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private String reason;

	private String otpValue;

	private String accountName;

	private String pinTemp;

	public EmailContent() {
	}

	/**
	 * For templates that need only the name; every other field stays null.
	 */
	public EmailContent(String name) {
		this.name = name;
	}

	/**
	 * For templates that also show a reason; the OTP, account name and PIN stay null until their
	 * setters run.
	 */
	public EmailContent(String name, String reason) {
		this.name = name;
		this.reason = reason;
	}

	public String getName() {
		return name;
	}

	public String getReason() {
		return reason;
	}

	public String getOtpValue() {
		return otpValue;
	}

	public void setOtpValue(String otpValue) {
		this.otpValue = otpValue;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getPinTemp() {
		return pinTemp;
	}

	public void setPinTemp(String pinTemp) {
		this.pinTemp = pinTemp;
	}
}
