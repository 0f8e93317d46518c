/*
 * Read-only JPA lookup for estimated_monthly_income, loaded eagerly into MemberDetail through
 * estimated_monthly_income_id. Only the name column is exposed; the estimatedMonthlyIncome column
 * and the generated id have no getters.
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
@Table(name = "estimated_monthly_income")
public class EstimatedMonthlyIncome implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "estimated_monthly_income_id")
	private Long estimatedMonthlyIncomeId;

	@Column(name = "estimated_monthly_income")
	private String estimatedMonthlyIncome;

	@Column(name = "estimated_monthly_income_name")
	private String estimatedMonthlyIncomeName;

	public String getEstimatedMonthlyIncomeName() {
		return estimatedMonthlyIncomeName;
	}
}
