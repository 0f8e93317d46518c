/*
 * Maps the link between an organization and a Unit, together with a balance. The Unit is fetched
 * eagerly and the Organization uses JPA's default eager ManyToOne fetch, so loading a row also
 * pulls the organization's balance and bank set. All fields are read-only from Java.
 */
package draritor.va.core.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "organization_unit")
public class OrganizationUnit implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "organization_unit_id")
	private Long organizationUnitId;

	@ManyToOne
	@JoinColumn(name = "organization_id")
	private Organization organization;

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "unit_id")
	private Unit unit;

	@Column(name = "balance_summary")
	private BigDecimal balanceSummary;

	public Long getOrganizationUnitId() {
		return organizationUnitId;
	}

	public Organization getOrganization() {
		return organization;
	}

	public Unit getUnit() {
		return unit;
	}

	public BigDecimal getBalanceSummary() {
		return balanceSummary;
	}
}
