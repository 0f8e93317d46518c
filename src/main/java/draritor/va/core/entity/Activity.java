/*
 * Mutable JPA entity for rows of the activity table. The database identity column assigns the id
 * on insert, so the id is null until the entity is persisted, and it has no setter. Callers set
 * every other column, including createdDate, which nothing here fills in.
 */
package draritor.va.core.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Audit record of an admin action.
 */
@Entity
@Table(name = "activity")
public class Activity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * IDENTITY generation: the value exists only after the insert is flushed.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "activity_id")
	private Long activityId;

	/**
	 * Both user ids are plain strings, not relations to User, so no join or check ties them to
	 * real users.
	 */
	@Column(name = "from_user_id")
	private String fromUserId;

	@Column(name = "to_user_id")
	private String toUserId;

	private String type;

	private String description;

	private String value;

	private String status;

	@Column(name = "request_from")
	private String requestFrom;

	/**
	 * A bare id, not a relation, so loading an activity never loads its organization.
	 */
	@Column(name = "organization_id")
	private Long organizationId;

	/**
	 * Nothing defaults it; an activity saved without calling setCreatedDate has no date.
	 */
	@Column(name = "created_date")
	private Date createdDate;

	public Long getActivityId() {
		return activityId;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRequestFrom() {
		return requestFrom;
	}

	public void setRequestFrom(String requestFrom) {
		this.requestFrom = requestFrom;
	}

	public Long getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(Long organizationId) {
		this.organizationId = organizationId;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}
}
