/*
 * JPA entity for a co-brand. Several co-brands may belong to one organization through
 * organization_id, and each carries an account, a name and a stored balance summary. Getters cover
 * the id, account, name and balance; the organization link has no accessor.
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
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "co_brand")
public class CoBrand implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "co_brand_id")
	private Long cobrandId;

	/**
	 * No fetch type given, so the JPA default for to-one relations, eager, applies.
	 */
	@ManyToOne
	@JoinColumn(name = "organization_id")
	private Organization organization;

	private String account;

	private String name;

	/**
	 * A stored column; this class computes nothing, so it shows whatever the row held when loaded.
	 */
	@Column(name = "balance_summary")
	private BigDecimal balanceSummary;

	public Long getCobrandId() {
		return cobrandId;
	}

	public String getAccount() {
		return account;
	}

	public String getName() {
		return name;
	}

	public BigDecimal getBalanceSummary() {
		return balanceSummary;
	}
}
