/*
 * JPA entity for transaction_type rows, pairing a code with a display name under a
 * database-assigned id; TransactionTypeRepository looks up a type by its code.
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
@Table(name = "transaction_type")
public class TransactionType implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "transaction_type_id")
	private Long transTypeId;

	@Column(name = "trans_type_code")
	private String transTypeCode;

	@Column(name = "trans_type_name")
	private String transTypeName;

	public Long getTransTypeId() {
		return transTypeId;
	}

	public String getTransTypeCode() {
		return transTypeCode;
	}

	public String getTransTypeName() {
		return transTypeName;
	}
}
