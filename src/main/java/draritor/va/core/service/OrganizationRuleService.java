package draritor.va.core.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import draritor.va.core.entity.OrganizationRule;
import draritor.va.core.repository.OrganizationRuleRepository;

@Service("organizationRuleService")
@Transactional
public class OrganizationRuleService {

	@Autowired
	private OrganizationRuleRepository organizationRuleRepository;

	/**
	 * The organization's rule of the master rule for the transaction type, or null when none is set.
	 */
	public OrganizationRule findByOrganizationTrxTypeMasterRule(Long organizationId, Long transTypeId, Long masterRuleId) {
		return organizationRuleRepository.findFirstByOrganizationIdAndTransTypeIdAndMasterRuleId(organizationId,
				transTypeId, masterRuleId);
	}
}
