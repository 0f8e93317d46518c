/*
 * Maps an organization row and eagerly loads both inverse sides that point back to it: its single
 * OrganizationBalance and the set of OrganizationBank rows. All fields are read-only from Java, so
 * this class only serves lookups and never changes the organization.
 */
package draritor.va.core.entity;

import java.io.Serializable;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * Issuing organization (CO); email is the sender address of its mails.
 */
@Entity
@Table(name = "organization")
public class Organization implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "organization_id")
	private Long organizationId;

	@Column(name = "organization_code")
	private String organizationCode;

	private String name;

	private String email;

	@OneToOne(mappedBy = "organization", fetch = FetchType.EAGER)
	private OrganizationBalance organizationBalance;

	/**
	 * Inverse side of OrganizationBank.organization, so the organization_id column there decides
	 * what this Set holds; being a Set, it keeps each bank row once even when eager joins repeat
	 * it.
	 */
	@OneToMany(mappedBy = "organization", fetch = FetchType.EAGER)
	private Set<OrganizationBank> organizationBank;

	public Long getOrganizationId() {
		return organizationId;
	}

	public String getOrganizationCode() {
		return organizationCode;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public OrganizationBalance getOrganizationBalance() {
		return organizationBalance;
	}

	public Set<OrganizationBank> getOrganizationBank() {
		return organizationBank;
	}
}
