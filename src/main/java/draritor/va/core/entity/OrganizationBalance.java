/*
 * Maps the balance row of one organization and owns the organization_id foreign key that
 * Organization.organizationBalance maps back to. The @OneToOne uses JPA's default eager fetch;
 * only balanceSummary is exposed, as an exact BigDecimal.
 */
package draritor.va.core.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "organization_balance")
public class OrganizationBalance implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "organization_balance_id")
	private Long organizationBalanceId;

	@OneToOne
	@JoinColumn(name = "organization_id")
	private Organization organization;

	@Column(name = "balance_summary")
	private BigDecimal balanceSummary;

	public BigDecimal getBalanceSummary() {
		return balanceSummary;
	}
}
