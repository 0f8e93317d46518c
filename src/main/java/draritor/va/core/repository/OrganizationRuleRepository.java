/*
 * Spring Data JPA repository for OrganizationRule. Its finder returns the first rule for an
 * organization, transaction type id and master rule id, or null.
 */
package draritor.va.core.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import draritor.va.core.entity.OrganizationRule;

public interface OrganizationRuleRepository extends JpaRepository<OrganizationRule, Long> {

	OrganizationRule findFirstByOrganizationIdAndTransTypeIdAndMasterRuleId(Long organizationId, Long transTypeId,
			Long masterRuleId);
}
