/*
 * Plain Serializable carrier for one outgoing mail with recipient, subject and body, filled by
 * setters and read by getters; it is no JPA entity and checks nothing, so any field may be null.
 */
package draritor.va.core.entity;

import java.io.Serializable;

/**
 * One mail to send.
 */
public class EmailDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String emailTo;

	private String emailSubject;

	private String emailBody;

	public String getEmailTo() {
		return emailTo;
	}

	public void setEmailTo(String emailTo) {
		this.emailTo = emailTo;
	}

	public String getEmailSubject() {
		return emailSubject;
	}

	public void setEmailSubject(String emailSubject) {
		this.emailSubject = emailSubject;
	}

	public String getEmailBody() {
		return emailBody;
	}

	public void setEmailBody(String emailBody) {
		this.emailBody = emailBody;
	}
}
