/*
 * Finds a country by its code in a read-only transaction.
 */
package draritor.va.core.service;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import draritor.va.core.common.util.QueryUtil;
import draritor.va.core.entity.Country;

@Service("countryService")
@Transactional(readOnly = true)
public class CountryService {

	@PersistenceContext
	private EntityManager em;

	/** The country with this code, or null. */
	public Country getCountryByCode(String code) {
		// QueryUtil.first reduces the query to one result, so callers must handle a null country
		// when no row carries the code.
		return QueryUtil.first(em.createQuery("select c from Country c where c.countryCode = :code", Country.class)
				.setParameter("code", code));
	}
}
