package draritor.va.core.service;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import draritor.va.core.entity.Province;

@Service("provinceService")
@Transactional(readOnly = true)
public class ProvinceService {

	@PersistenceContext
	private EntityManager em;

	/** The province with this code, or null. */
	public Province getProvinceByCode(String code) {
		List<Province> list = em.createQuery("select p from Province p where p.provinceCode = :code", Province.class)
				.setParameter("code", code).setMaxResults(1).getResultList();
		return list.isEmpty() ? null : list.get(0);
	}
}
