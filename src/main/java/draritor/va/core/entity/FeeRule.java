/*
 * Read-only JPA mapping of a fee_rule row, tied to an organization and a transaction type code by
 * plain columns rather than relations. Callers get the rule code, the value type and both amount
 * fields, and choose the amount by valueType; the entity itself computes nothing.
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

/**
 * Fee of a transaction type: valueType PERCENTAGE (percentage) or FIXED_RATE (rate).
 */
@Entity
@Table(name = "fee_rule")
public class FeeRule implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "fee_rule_id")
	private Long feeRuleId;

	@Column(name = "fee_rule_code")
	private String feeRuleCode;

	@Column(name = "organization_id")
	private Long organizationId;

	@Column(name = "trans_type_code")
	private String transTypeCode;

	/**
	 * currency and status are mapped but not exposed, so filtering on them can happen only in
	 * queries.
	 */
	private String currency;

	private String status;

	@Column(name = "value_type")
	private String valueType;

	private BigDecimal percentage;

	private BigDecimal rate;

	public String getFeeRuleCode() {
		return feeRuleCode;
	}

	public String getValueType() {
		return valueType;
	}

	public BigDecimal getPercentage() {
		return percentage;
	}

	public BigDecimal getRate() {
		return rate;
	}
}
