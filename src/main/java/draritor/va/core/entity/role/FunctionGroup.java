/*
 * JPA entity for function_group rows: a role with a code and name that owns a set of functions
 * through the function_group_function join table. Users point at one group, and the group's
 * functions load eagerly with it.
 */
package draritor.va.core.entity.role;

import java.io.Serializable;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

/**
 * Role of an admin user with the functions it grants.
 */
@Entity
@Table(name = "function_group")
public class FunctionGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "function_group_id")
	private Long functionGroupId;

	@Column(name = "function_group_code")
	private String functionGroupCode;

	@Column(name = "function_group_name")
	private String functionGroupName;

	/**
	 * The join table pairs function_group_id with function_id. Eager fetch loads the whole set
	 * whenever a group is read, including through a user. An empty set means the role grants no
	 * functions.
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "function_group_function", joinColumns = @JoinColumn(name = "function_group_id"),
			inverseJoinColumns = @JoinColumn(name = "function_id"))
	private Set<Function> functions;

	public Long getFunctionGroupId() {
		return functionGroupId;
	}

	public String getFunctionGroupCode() {
		return functionGroupCode;
	}

	public Set<Function> getFunctions() {
		return functions;
	}
}
