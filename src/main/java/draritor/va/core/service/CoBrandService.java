/*
 * Loads a co-brand only when it belongs to the given organization, and turns a miss into a
 * BusinessException; the class transaction is set to roll back on that exception.
 */
package draritor.va.core.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import draritor.va.core.entity.CoBrand;
import draritor.va.core.repository.CoBrandRepository;
import draritor.va.core.service.exception.BusinessException;

@Service("coBrandService")
@Transactional(rollbackFor = BusinessException.class)
public class CoBrandService {

	@Autowired
	private CoBrandRepository coBrandRepository;

	/**
	 * The co-brand with the given id that belongs to the organization; BusinessException when none.
	 */
	public CoBrand getCoBrandByIdAndOrgId(Long organizationId, Long cobrandId) throws BusinessException {
		CoBrand coBrand = coBrandRepository.findByCobrandIdAndOrganization_OrganizationId(cobrandId, organizationId);
		// The id and the organization must match together, so a co-brand id that exists under
		// another organization also ends up here rather than being returned.
		if (coBrand == null) {
			throw new BusinessException("Co-brand " + cobrandId + " not found for organization " + organizationId);
		}
		return coBrand;
	}
}
