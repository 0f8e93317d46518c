/*
 * JPA entity for master_rule rows naming a kind of organization rule by code and name. Its id is
 * the masterRuleId that OrganizationRuleRepository filters on.
 */
package draritor.va.core.entity.role;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Kind of organization rule: MIN_AMOUNT, MAX_AMOUNT or MIN_BAL.
 */
@Entity
@Table(name = "master_rule")
public class MasterRule implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "master_rule_id")
	private Long masterRuleId;

	/**
	 * A rule is identified by this code when it is chosen, and its id is then used to find the
	 * organization's own rule.
	 */
	@Column(name = "rule_code")
	private String ruleCode;

	@Column(name = "rule_name")
	private String ruleName;

	public Long getMasterRuleId() {
		return masterRuleId;
	}

	public String getRuleCode() {
		return ruleCode;
	}
}
