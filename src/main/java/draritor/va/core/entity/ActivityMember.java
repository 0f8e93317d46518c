/*
 * JPA entity for the activity_member table, read-only from this code: only the account, ref id,
 * type, description and created date have getters. The identity id and the organization id are
 * mapped but have no accessor.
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
 * Audit record of a member action.
 */
@Entity
@Table(name = "activity_member")
public class ActivityMember implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "activity_member_id")
	private Long activityMemberId;

	/**
	 * Mapped for JPA only; no getter or setter exposes it here.
	 */
	@Column(name = "organization_id")
	private Long organizationId;

	private String account;

	@Column(name = "ref_id")
	private String refId;

	private String type;

	private String description;

	/**
	 * Getter only, so the value comes from the stored row.
	 */
	@Column(name = "created_date")
	private Date createdDate;

	public String getAccount() {
		return account;
	}

	public String getRefId() {
		return refId;
	}

	public String getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public Date getCreatedDate() {
		return createdDate;
	}
}
