/*
 * Builds a JPQL query for transaction monitoring records one filter at a time, collecting the
 * named parameters in a map alongside the text. It then binds them, pages the result and wraps any
 * persistence failure in a BusinessException, so the class rollback rule applies.
 */
package draritor.va.core.service;

import java.util.Date;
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
import draritor.va.core.entity.TransactionMonitoring;
import draritor.va.core.service.exception.BusinessException;

@Service("transactionMonitoringService")
@Transactional(rollbackFor = BusinessException.class)
public class TransactionMonitoringService {

	@PersistenceContext
	private EntityManager entityManager;

	/**
	 * Monitoring records of the organization whose member's mobile number contains phone, created in
	 * [from, to], newest first (null or empty = no filter, limit -1 = all rows).
	 */
	public List<TransactionMonitoring> getTransactionMonitoring(Long organizationId, String phone, Date from, Date to,
			int offset, int limit) throws BusinessException {
		// The always-true "1 = 1" lets each optional filter begin with AND, whichever filters end
		// up present.
		StringBuilder jpql = new StringBuilder("SELECT t FROM TransactionMonitoring t WHERE 1 = 1");
		Map<String, Object> params = new HashMap<String, Object>();
		if (organizationId != null) {
			jpql.append(" AND t.organizationId = :organizationId");
			params.put("organizationId", organizationId);
		}
		// QueryUtil.like adds the phone condition on the member's mobile number and puts its
		// parameter in the same map.
		QueryUtil.like(jpql, params, "t.member.mobileNumber", "phone", phone);
		if (from != null) {
			jpql.append(" AND t.createdDate >= :from");
			params.put("from", from);
		}
		if (to != null) {
			jpql.append(" AND t.createdDate <= :to");
			params.put("to", to);
		}
		// The id tie-breaker keeps the order fixed when rows share a created date, so offset
		// paging neither repeats nor skips rows.
		jpql.append(" ORDER BY t.createdDate DESC, t.transactionMonitoringId DESC");
		try {
			TypedQuery<TransactionMonitoring> query = entityManager.createQuery(jpql.toString(), TransactionMonitoring.class);
			// Only parameters whose condition was appended are in the map, so each bound name has
			// a matching placeholder.
			params.forEach(query::setParameter);
			return QueryUtil.page(query, offset, limit);
		} catch (PersistenceException e) {
			// The cause is kept, but callers see only this fixed message instead of the
			// persistence error text.
			throw new BusinessException("Transaction monitoring could not be loaded", e);
		}
	}
}
