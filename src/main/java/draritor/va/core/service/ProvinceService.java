/*
 * Finds a province by its code in a read-only transaction.
 */
package draritor.va.core.service;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import draritor.va.core.common.util.QueryUtil;
import draritor.va.core.entity.Province;

@Service("provinceService")
@Transactional(readOnly = true)
public class ProvinceService {

	@PersistenceContext
	private EntityManager em;

	/** The province with this code, or null. */
	public Province getProvinceByCode(String code) {
		// QueryUtil.first reduces the query to one result, so callers must handle a null province
		// when no row carries the code.
		return QueryUtil.first(em.createQuery("select p from Province p where p.provinceCode = :code", Province.class)
				.setParameter("code", code));
	}
}
