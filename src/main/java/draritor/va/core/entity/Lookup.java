/*
 * Read-only JPA mapping of the lookup table; groupCode and code are mapped but have no getters, so
 * rows are chosen by query and callers read only lookupValue.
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
@Table(name = "lookup")
public class Lookup implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "lookup_id")
	private Long lookupId;

	@Column(name = "group_code")
	private String groupCode;

	private String code;

	@Column(name = "lookup_value")
	private String lookupValue;

	public String getLookupValue() {
		return lookupValue;
	}
}
