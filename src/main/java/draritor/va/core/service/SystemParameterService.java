/*
 * Reads one system parameter by its code in a read-only transaction.
 */
package draritor.va.core.service;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import draritor.va.core.common.util.QueryUtil;
import draritor.va.core.entity.SystemParameter;

@Service("systemParameterService")
@Transactional(readOnly = true)
public class SystemParameterService {

	@PersistenceContext
	private EntityManager em;

	/** The system parameter with this code, or null. */
	public SystemParameter getSystemParameterByCode(String code) {
		// The code is compared with systemParameterCode, and QueryUtil.first reduces the query to
		// one result, which callers must treat as possibly null.
		return QueryUtil.first(em.createQuery(
				"select s from SystemParameter s where s.systemParameterCode = :code", SystemParameter.class)
				.setParameter("code", code));
	}
}
