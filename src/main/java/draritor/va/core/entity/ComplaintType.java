/*
 * Read-only lookup entity for complaint_type: JPA fills both fields directly and only type is
 * exposed, while Complaint references its rows through complaint_type_id.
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
@Table(name = "complaint_type")
public class ComplaintType implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "complaint_type_id")
	private Long complaintTypeId;

	private String type;

	public String getType() {
		return type;
	}
}
