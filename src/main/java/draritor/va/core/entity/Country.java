/*
 * Read-only mapping of the country table; JPA fills the fields directly and only countryValue is
 * exposed, so countryCode and the generated countryId are reachable only through queries, not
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
@Table(name = "country")
public class Country implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "country_id")
	private Long countryId;

	@Column(name = "country_code")
	private String countryCode;

	@Column(name = "country_value")
	private String countryValue;

	public String getCountryValue() {
		return countryValue;
	}
}
