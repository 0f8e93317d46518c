/*
 * JPA entity for function rows: a permission identified by function_code, with a display name.
 * Only the code can be read, and FunctionGroup links many functions through a join table.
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
 * A permission a function group can grant, e.g. MEMBER_MGMT_LOCK.
 */
@Entity
@Table(name = "function")
public class Function implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "function_id")
	private Long functionId;

	/**
	 * The code, not the id, is what the entity exposes for permission checks.
	 */
	@Column(name = "function_code")
	private String functionCode;

	@Column(name = "function_name")
	private String functionName;

	public String getFunctionCode() {
		return functionCode;
	}
}
