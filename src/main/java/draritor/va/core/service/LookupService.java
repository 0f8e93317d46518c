package draritor.va.core.service;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import draritor.va.core.entity.Lookup;

@Service("lookupService")
@Transactional(readOnly = true)
public class LookupService {

	@PersistenceContext
	private EntityManager em;

	/** The lookup of this group and code, or null. */
	public Lookup getLookupByGroupdCodeAndCode(String groupCode, String code) {
		List<Lookup> list = em.createQuery(
				"select l from Lookup l where l.groupCode = :groupCode and l.code = :code", Lookup.class)
				.setParameter("groupCode", groupCode).setParameter("code", code).setMaxResults(1).getResultList();
		return list.isEmpty() ? null : list.get(0);
	}
}
