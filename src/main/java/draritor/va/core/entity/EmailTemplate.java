/*
 * Read-only JPA mapping of email_template rows; type and organizationId are mapped without
 * getters, so they can be matched only in queries, and callers read just subject and contents.
 */
package draritor.va.core.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "email_template")
public class EmailTemplate implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "email_template_id")
	private Long emailTemplateId;

	private String type;

	@Column(name = "organization_id")
	private Long organizationId;

	private String subject;

	private String contents;

	public String getSubject() {
		return subject;
	}

	public String getContents() {
		return contents;
	}
}
