/*
 * Reads which functions a function group grants, loading the group by primary key in a read-only
 * transaction.
 */
package draritor.va.core.service;

import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import draritor.va.core.entity.role.Function;
import draritor.va.core.entity.role.FunctionGroup;

@Service("functionGroupService")
@Transactional(readOnly = true)
public class FunctionGroupService {

	@PersistenceContext
	private EntityManager em;

	/** The functions granted to the function group. */
	public Set<Function> getSelectedFunctionsByFunctionGroupId(Long functionGroupId) {
		// em.find returns null for an unknown id, so this line then throws NullPointerException
		// instead of returning an empty set; a null id makes em.find throw
		// IllegalArgumentException.
		return em.find(FunctionGroup.class, functionGroupId).getFunctions();
	}
}
