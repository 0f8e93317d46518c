package draritor.va.core.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceException;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import draritor.va.core.common.util.QueryUtil;
import draritor.va.core.entity.KycRequest;
import draritor.va.core.service.exception.BusinessException;

/**
 * KYC (identification) requests and the review steps they go through.
 */
@Service("kycRequestService")
@Transactional(rollbackFor = BusinessException.class)
public class KycRequestService {

	@PersistenceContext
	private EntityManager em;

	/**
	 * Requests whose step is one of steps and whose status is one of statuses (an empty list, null
	 * elements left out, does not filter), whose member's mobile number contains phone and mobile
	 * and whose name contains name, of the organization (null: all), newest first.
	 */
	public List<KycRequest> findUnverifyMemberKycRequest(List<String> steps, List<String> statuses, String phone,
			String name, String mobile, Long organizationId, int offset, int limit) throws BusinessException {
		StringBuilder jpql = new StringBuilder(
				"select k from KycRequest k join k.organizationMember om join om.member m where 1 = 1");
		Map<String, Object> params = new HashMap<>();
		in(jpql, params, "step", steps);
		in(jpql, params, "status", statuses);
		QueryUtil.like(jpql, params, "m.mobileNumber", "phone", phone);
		QueryUtil.like(jpql, params, "m.name", "name", name);
		QueryUtil.like(jpql, params, "m.mobileNumber", "mobile", mobile);
		if (organizationId != null) {
			jpql.append(" and om.organization.organizationId = :organizationId");
			params.put("organizationId", organizationId);
		}
		jpql.append(" order by k.createdDate desc, k.kycRequestId desc");
		try {
			TypedQuery<KycRequest> query = em.createQuery(jpql.toString(), KycRequest.class);
			params.forEach(query::setParameter);
			return QueryUtil.page(query, offset, limit);
		} catch (PersistenceException e) {
			throw new BusinessException(e.getMessage(), e);
		}
	}

	/** Stores the request's step, status, reason and reviewer. */
	public void save(KycRequest kycRequest) {
		em.merge(kycRequest);
	}

	private static void in(StringBuilder jpql, Map<String, Object> params, String field, List<String> values) {
		List<String> given = new ArrayList<>();
		if (values != null) {
			for (String value : values) {
				if (value != null) {
					given.add(value);
				}
			}
		}
		if (!given.isEmpty()) {
			jpql.append(" and k.").append(field).append(" in :").append(field);
			params.put(field, given);
		}
	}
}
