/*
 * Finds a transaction header by its number within one organization, through a repository derived
 * query.
 */
package draritor.va.core.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import draritor.va.core.entity.TransactionHeader;
import draritor.va.core.repository.TransactionHeaderRepository;

@Service("transactionHeaderService")
@Transactional
public class TransactionHeaderService {

	@Autowired
	private TransactionHeaderRepository transactionHeaderRepository;

	/**
	 * The organization's transaction with the number, or null when there is none.
	 */
	public TransactionHeader getTransactionHeaderByTrxNumber(String transactionNumber, Long organizationId) {
		// A findFirst derived query returns the first matching header or null, so the same number
		// under another organization is never returned.
		return transactionHeaderRepository.findFirstByTransactionNumberAndOrganizationId(transactionNumber,
				organizationId);
	}
}
