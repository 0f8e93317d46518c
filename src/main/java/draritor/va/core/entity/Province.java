/*
 * Read-only mapping of the province table; JPA fills the fields directly and only provinceValue is
 * exposed, so provinceCode and the generated provinceId are reachable only through queries, not
 * getters.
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
@Table(name = "province")
public class Province implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "province_id")
	private Long provinceId;

	@Column(name = "province_code")
	private String provinceCode;

	@Column(name = "province_value")
	private String provinceValue;

	public String getProvinceValue() {
		return provinceValue;
	}
}
