/*
 * Fetches the SMS text stored for a message type and an organization, in a read-only transaction.
 */
package draritor.va.core.service;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import draritor.va.core.common.util.QueryUtil;
import draritor.va.core.entity.SmsContent;

@Service("smsContentService")
@Transactional(readOnly = true)
public class SmsContentService {

	@PersistenceContext
	private EntityManager em;

	/** The SMS text of this type for the organization, or null. */
	public SmsContent findByTypeAndOrganizationId(String type, Long organizationId) {
		// Type and organization must both match, so a type set up only for another organization
		// gives null here rather than falling back to it.
		return QueryUtil.first(em.createQuery(
				"select s from SmsContent s where s.type = :type and s.organizationId = :organizationId", SmsContent.class)
				.setParameter("type", type).setParameter("organizationId", organizationId));
	}
}
