/*
 * Spring Data JPA repository for FeeRule. Its derived finder returns the first rule matching
 * organization, transaction type code, currency and status, or null.
 */
package draritor.va.core.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import draritor.va.core.entity.FeeRule;

public interface FeeRuleRepository extends JpaRepository<FeeRule, Long> {

	FeeRule findFirstByOrganizationIdAndTransTypeCodeAndCurrencyAndStatus(Long organizationId, String transTypeCode,
			String currency, String status);
}
