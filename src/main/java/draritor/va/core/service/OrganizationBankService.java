/*
 * Finds the bank account flagged as main for an organization, in a read-only transaction.
 */
package draritor.va.core.service;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import draritor.va.core.common.util.QueryUtil;
import draritor.va.core.entity.OrganizationBank;

@Service("organizationBankService")
@Transactional(readOnly = true)
public class OrganizationBankService {

	@PersistenceContext
	private EntityManager em;

	/** The main bank account of the organization, or null. */
	public OrganizationBank findMainOrganizationBank(Long organizationId) {
		// Rows with mainBank false are skipped, so an organization that has banks but none flagged
		// as main gives null, just as an unknown organization does.
		return QueryUtil.first(em.createQuery("select b from OrganizationBank b"
				+ " where b.organization.organizationId = :organizationId and b.mainBank = true", OrganizationBank.class)
				.setParameter("organizationId", organizationId));
	}
}
