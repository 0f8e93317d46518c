/*
 * Read-only mapping of an organization_rule row that links an organization, a transaction type and
 * a master rule through plain id columns, not associations. Callers read only the minimum and
 * maximum BigDecimal bounds, either of which is null if its column is.
 */
package draritor.va.core.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "organization_rule")
public class OrganizationRule implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "organization_rule_id")
	private Long organizationRuleId;

	@Column(name = "organization_id")
	private Long organizationId;

	@Column(name = "trans_type_id")
	private Long transTypeId;

	@Column(name = "master_rule_id")
	private Long masterRuleId;

	private BigDecimal minimum;

	private BigDecimal maximum;

	public BigDecimal getMinimum() {
		return minimum;
	}

	public BigDecimal getMaximum() {
		return maximum;
	}
}
