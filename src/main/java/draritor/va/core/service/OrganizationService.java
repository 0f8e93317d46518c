/*
 * Reads organizations in a read-only transaction, either all of them sorted by name or one by
 * primary key.
 */
package draritor.va.core.service;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import draritor.va.core.entity.Organization;

@Service("organizationService")
@Transactional(readOnly = true)
public class OrganizationService {

	@PersistenceContext
	private EntityManager em;

	/** All organizations by name. */
	public List<Organization> getAllOrganization() {
		// The sort happens in the query, so callers get all rows in name order without sorting
		// them again.
		return em.createQuery("select o from Organization o order by o.name", Organization.class).getResultList();
	}

	/** The organization with its balance and banks, or null. */
	public Organization getOrganizationById(Long organizationId) {
		// em.find returns null for an unknown id and throws IllegalArgumentException when the id
		// is null.
		return em.find(Organization.class, organizationId);
	}
}
