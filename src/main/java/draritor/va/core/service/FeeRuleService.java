package draritor.va.core.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import draritor.va.core.entity.FeeRule;
import draritor.va.core.repository.FeeRuleRepository;

@Service("feeRuleService")
@Transactional
public class FeeRuleService {

	@Autowired
	private FeeRuleRepository feeRuleRepository;

	/**
	 * The fee rule of the organization for the transaction type, currency and status, or null when none.
	 */
	public FeeRule getFeeRuleByOrganizationIdTransTypeCurrencyStatus(Long organizationId, String transTypeCode,
			String currency, String status) {
		return feeRuleRepository.findFirstByOrganizationIdAndTransTypeCodeAndCurrencyAndStatus(organizationId,
				transTypeCode, currency, status);
	}
}
