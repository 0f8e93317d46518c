/*
 * Maps one bank account of an organization, as the owning side of the organization link and with
 * an eager link to a Bank row, plus account number, fund type, currency, balance and a main-bank
 * flag. Only fundType, currency and balance have getters, so the account number, bank and mainBank
 * flag are readable only through queries.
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
@Table(name = "organization_bank")
public class OrganizationBank implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "organization_bank_id")
	private Long organizationBankId;

	@ManyToOne
	@JoinColumn(name = "organization_id")
	private Organization organization;

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "bank_id")
	private Bank bank;

	@Column(name = "account_number")
	private String accountNumber;

	@Column(name = "fund_type")
	private String fundType;

	private String currency;

	private BigDecimal balance;

	@Column(name = "main_bank")
	private Boolean mainBank;

	public String getFundType() {
		return fundType;
	}

	public String getCurrency() {
		return currency;
	}

	public BigDecimal getBalance() {
		return balance;
	}
}
