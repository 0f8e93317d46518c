/*
 * Service that returns every bank sorted ascending by name through the repository's Sort overload,
 * inside a transaction.
 */
package draritor.va.core.service;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import draritor.va.core.entity.Bank;
import draritor.va.core.repository.BankRepository;

@Service("bankService")
@Transactional
public class BankService {

	@Autowired
	private BankRepository bankRepository;

	/**
	 * All banks ordered by name.
	 */
	public List<Bank> getAllBanks() {
		// Sort.by takes the entity property name, bankName, and with no direction it sorts
		// ascending.
		return bankRepository.findAll(Sort.by("bankName"));
	}
}
