/*
 * JPA entity for the bank table, used here as a destination bank. Only the name is exposed; the id
 * and code are mapped without accessors.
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
@Table(name = "bank")
public class Bank implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "bank_id")
	private Long bankId;

	/**
	 * Mapped but unreadable from this class.
	 */
	@Column(name = "bank_code")
	private String bankCode;

	@Column(name = "bank_name")
	private String bankName;

	public String getBankName() {
		return bankName;
	}
}
