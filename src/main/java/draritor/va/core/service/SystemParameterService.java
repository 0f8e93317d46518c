package draritor.va.core.service;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import draritor.va.core.entity.SystemParameter;

@Service("systemParameterService")
@Transactional(readOnly = true)
public class SystemParameterService {

	@PersistenceContext
	private EntityManager em;

	/** The system parameter with this code, or null. */
	public SystemParameter getSystemParameterByCode(String code) {
		List<SystemParameter> list = em.createQuery(
				"select s from SystemParameter s where s.systemParameterCode = :code", SystemParameter.class)
				.setParameter("code", code).setMaxResults(1).getResultList();
		return list.isEmpty() ? null : list.get(0);
	}
}
