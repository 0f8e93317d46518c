/*
 * JPA entity for one row of the system_parameter table: a code paired with a string value, keyed
 * by an identity column that the database fills on insert.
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
@Table(name = "system_parameter")
public class SystemParameter implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "system_parameter_id")
	private Long systemParameterId;

	@Column(name = "system_parameter_code")
	private String systemParameterCode;

	@Column(name = "system_parameter_value")
	private String systemParameterValue;

	/**
	 * Returns the stored text as is; any parsing into numbers or flags is left to the caller.
	 */
	public String getSystemParameterValue() {
		return systemParameterValue;
	}
}
