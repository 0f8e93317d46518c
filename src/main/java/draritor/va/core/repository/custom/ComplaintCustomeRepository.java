/*
 * Builds a filtered, paged JPQL query over Complaint inside a read-only transaction. Each filter
 * that is present appends a condition and puts its named parameter in a map. The parameters are
 * bound only after the full query string exists, and QueryUtil.page then applies offset and limit.
 */
package draritor.va.core.repository.custom;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

import draritor.va.core.common.util.QueryUtil;
import draritor.va.core.entity.Complaint;

@Repository("complaintCustomeRepository")
@Transactional(readOnly = true)
public class ComplaintCustomeRepository {

	@PersistenceContext
	private EntityManager em;

	/**
	 * Complaints created in [from, to] (a null bound is open), newest first. The user "approval"
	 * sees only CREATED complaints; a non-empty status narrows further. A limit of -1 means all rows.
	 */
	public List<Complaint> getComplaintList(String user, String status, Date from, Date to, int offset, int limit) {
		// The always-true 1 = 1 lets every later filter begin with "and", whichever of them are
		// present.
		StringBuilder jpql = new StringBuilder("select c from Complaint c where 1 = 1");
		Map<String, Object> params = new HashMap<>();
		// Combined with a status filter, both conditions apply: approval plus status RESOLVED
		// yields no rows, and approval plus CREATED is the same as approval alone.
		if ("approval".equals(user)) {
			jpql.append(" and c.status = :created");
			params.put("created", "CREATED");
		}
		if (status != null && !status.isEmpty()) {
			jpql.append(" and c.status = :status");
			params.put("status", status);
		}
		if (from != null) {
			jpql.append(" and c.createdDate >= :from");
			params.put("from", from);
		}
		if (to != null) {
			jpql.append(" and c.createdDate <= :to");
			params.put("to", to);
		}
		// The complaint id breaks ties between equal creation dates, so the order stays fixed from
		// one page to the next.
		TypedQuery<Complaint> query = em.createQuery(jpql.append(" order by c.createdDate desc, c.complaintId desc").toString(), Complaint.class);
		// Binding happens after the query is created, since each name in the map must match a
		// placeholder that was appended above.
		params.forEach(query::setParameter);
		return QueryUtil.page(query, offset, limit);
	}
}
