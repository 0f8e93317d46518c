/*
 * Spring Data JPA repository for TransactionType with lookup of the first type by code.
 */
package draritor.va.core.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import draritor.va.core.entity.TransactionType;

public interface TransactionTypeRepository extends JpaRepository<TransactionType, Long> {

	TransactionType findFirstByTransTypeCode(String transTypeCode);
}
