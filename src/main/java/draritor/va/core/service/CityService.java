/*
 * Read-only lookup of a City by city code and province code, through a JPQL query with two named
 * parameters.
 */
package draritor.va.core.service;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import draritor.va.core.common.util.QueryUtil;
import draritor.va.core.entity.City;

@Service("cityService")
@Transactional(readOnly = true)
public class CityService {

	@PersistenceContext
	private EntityManager em;

	/** The city with this code in the province with this code, or null. */
	public City getCityByCodeAndProvinceId(String cityCode, String provinceCode) {
		// The query has no ordering, so if several cities match, which one comes first is not
		// fixed. As documented, null comes back when none matches.
		return QueryUtil.first(em.createQuery(
				"select c from City c where c.cityCode = :cityCode and c.provinceCode = :provinceCode", City.class)
				.setParameter("cityCode", cityCode).setParameter("provinceCode", provinceCode));
	}
}
