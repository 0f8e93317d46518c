/*
 * JPA entity for the city table. Only its display value is readable; the province is referenced by
 * its code string, not by a relation.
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
@Table(name = "city")
public class City implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "city_id")
	private Long cityId;

	@Column(name = "city_code")
	private String cityCode;

	/**
	 * A plain code, so no province row is loaded or checked.
	 */
	@Column(name = "province_code")
	private String provinceCode;

	@Column(name = "city_value")
	private String cityValue;

	public String getCityValue() {
		return cityValue;
	}
}
