/*
 * Reads transaction types through the repository and turns a missing or failed lookup into the
 * checked BusinessException that callers must handle. The class-level transaction rolls back when
 * that checked exception is thrown, which Spring does not do for checked exceptions by default.
 */
package draritor.va.core.service;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import draritor.va.core.entity.TransactionType;
import draritor.va.core.repository.TransactionTypeRepository;
import draritor.va.core.service.exception.BusinessException;

@Service("transactionTypeService")
@Transactional(rollbackFor = BusinessException.class)
public class TransactionTypeService {

	@Autowired
	private TransactionTypeRepository transactionTypeRepository;

	public List<TransactionType> getAllTransactionType() throws BusinessException {
		try {
			return transactionTypeRepository.findAll();
		} catch (DataAccessException e) {
			// The data-access failure is kept as the cause, so the underlying error stays in the
			// stack trace.
			throw new BusinessException("Transaction types could not be loaded", e);
		}
	}

	/**
	 * The transaction type of the code; BusinessException when there is none.
	 */
	public TransactionType getTransactionTypeByTransactionTypeCode(String transTypeCode) throws BusinessException {
		TransactionType type = transactionTypeRepository.findFirstByTransTypeCode(transTypeCode);
		// The repository answers null for an unknown code, and a null or empty code is passed on
		// to it unchecked.
		if (type == null) {
			throw new BusinessException("Transaction type " + transTypeCode + " not found");
		}
		return type;
	}
}
