/*
 * Spring Data JPA repository for TransactionHeader that finds the first header with a given number
 * within an organization, or null.
 */
package draritor.va.core.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import draritor.va.core.entity.TransactionHeader;

public interface TransactionHeaderRepository extends JpaRepository<TransactionHeader, Long> {

	TransactionHeader findFirstByTransactionNumberAndOrganizationId(String transactionNumber, Long organizationId);
}
