/*
 * Resolves one lookup entry from its group code and code in a read-only transaction.
 */
package draritor.va.core.service;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import draritor.va.core.common.util.QueryUtil;
import draritor.va.core.entity.Lookup;

@Service("lookupService")
@Transactional(readOnly = true)
public class LookupService {

	@PersistenceContext
	private EntityManager em;

	/** The lookup of this group and code, or null. */
	public Lookup getLookupByGroupCodeAndCode(String groupCode, String code) {
		// A code is matched only inside its group, so the same code under two groups gives two
		// different lookups; no match gives null through QueryUtil.first.
		return QueryUtil.first(em.createQuery(
				"select l from Lookup l where l.groupCode = :groupCode and l.code = :code", Lookup.class)
				.setParameter("groupCode", groupCode).setParameter("code", code));
	}
}
