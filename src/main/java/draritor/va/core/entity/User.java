/*
 * JPA entity for users rows: a back-office login with its role, organization and co-brand, each a
 * many-to-one association loaded eagerly, so a fetched user arrives with all three. The id comes
 * from the identity column and is exposed through getUserId.
 */
package draritor.va.core.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import draritor.va.core.entity.role.FunctionGroup;

/**
 * Back-office user; loginId is the sign-in name, password a BCrypt hash, type SYS_ADM or CO_ADM.
 */
@Entity
@Table(name = "users")
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "user_id")
	private Long userId;

	@Column(name = "login_id")
	private String loginId;

	private String password;

	private String name;

	private String type;

	/**
	 * The role's own function set is also eager, so loading a user brings the role and every
	 * function it grants.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "function_group_id")
	private FunctionGroup functionGroup;

	/**
	 * May be null; ActivityService then records the user's actions without an organization id.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "organization_id")
	private Organization organization;

	/**
	 * Joined through co_brand_id and loaded eagerly with the user.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "co_brand_id")
	private CoBrand coBrand;

	public Long getUserId() {
		return userId;
	}

	public String getLoginId() {
		return loginId;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public FunctionGroup getFunctionGroup() {
		return functionGroup;
	}

	public Organization getOrganization() {
		return organization;
	}

	public CoBrand getCoBrand() {
		return coBrand;
	}
}
