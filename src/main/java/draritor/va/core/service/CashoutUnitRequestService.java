/*
 * Loads, finds and saves cash-out requests. The name search builds JPQL step by step, appending a
 * condition and a named parameter for each filter present. It navigates from a request through its
 * organization unit to the unit's name and organization, then orders, binds and pages the query,
 * and wraps persistence errors in BusinessException. Lookup by id and save go straight to the
 * Spring Data repository.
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

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import draritor.va.core.common.util.QueryUtil;
import draritor.va.core.entity.CashoutUnitRequest;
import draritor.va.core.repository.CashoutUnitRequestRepository;
import draritor.va.core.service.exception.BusinessException;

@Service("cashoutUnitRequestService")
@Transactional(rollbackFor = BusinessException.class)
public class CashoutUnitRequestService {

	@PersistenceContext
	private EntityManager entityManager;

	@Autowired
	private CashoutUnitRequestRepository cashoutUnitRequestRepository;

	/**
	 * Requests of the organization's units at the step, whose unit name contains merchantName, created
	 * in [from, to]; newest first. A null (or empty name) filter means no filter, limit -1 all rows.
	 */
	public List<CashoutUnitRequest> getCashoutUnitRequestByName(String step, String merchantName, Long organizationId,
			Date from, Date to, int offset, int limit) throws BusinessException {
		StringBuilder jpql = new StringBuilder("SELECT c FROM CashoutUnitRequest c WHERE 1 = 1");
		Map<String, Object> params = new HashMap<String, Object>();
		// Only null skips this filter; an empty step is matched literally, unlike an empty
		// merchantName.
		if (step != null) {
			jpql.append(" AND c.step = :step");
			params.put("step", step);
		}
		QueryUtil.like(jpql, params, "c.organizationUnit.unit.name", "name", merchantName);
		if (organizationId != null) {
			// Path navigation becomes inner joins, so once this filter applies, requests whose
			// organization unit or organization is null drop out.
			jpql.append(" AND c.organizationUnit.organization.organizationId = :organizationId");
			params.put("organizationId", organizationId);
		}
		// Both date bounds are inclusive; a request created exactly at to is still returned.
		if (from != null) {
			jpql.append(" AND c.createdDate >= :from");
			params.put("from", from);
		}
		if (to != null) {
			jpql.append(" AND c.createdDate <= :to");
			params.put("to", to);
		}
		// The request id breaks ties on equal creation dates so paging is stable.
		jpql.append(" ORDER BY c.createdDate DESC, c.cashoutUnitRequestId DESC");
		try {
			TypedQuery<CashoutUnitRequest> query = entityManager.createQuery(jpql.toString(), CashoutUnitRequest.class);
			params.forEach(query::setParameter);
			return QueryUtil.page(query, offset, limit);
		} catch (PersistenceException e) {
			// Caught here as BusinessException, the rollbackFor type, so the failure also marks
			// the transaction for rollback.
			throw new BusinessException("Cash-out requests could not be loaded", e);
		}
	}

	/**
	 * The request with the id; BusinessException when there is none.
	 */
	public CashoutUnitRequest getCashoutUnitRequestById(Long cashoutUnitRequestId) throws BusinessException {
		// An empty Optional becomes BusinessException, so callers never receive null and the
		// transaction rolls back under rollbackFor.
		return cashoutUnitRequestRepository.findById(cashoutUnitRequestId)
				.orElseThrow(() -> new BusinessException("Cash-out request " + cashoutUnitRequestId + " not found"));
	}

	public CashoutUnitRequest saveCashoutUnitRequest(CashoutUnitRequest cashoutUnitRequest) {
		// Spring Data's save returns the managed instance, which for a new request carries the
		// generated id, so callers should keep the returned object.
		return cashoutUnitRequestRepository.save(cashoutUnitRequest);
	}
}
