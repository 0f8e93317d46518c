/*
 * Read-only JPA mapping of sms_content rows; type and organizationId are mapped without getters,
 * so a row is picked by a query on them and callers read only the content text.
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
@Table(name = "sms_content")
public class SmsContent implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "sms_content_id")
	private Long smsContentId;

	private String type;

	@Column(name = "organization_id")
	private Long organizationId;

	private String content;

	public String getContent() {
		return content;
	}
}
