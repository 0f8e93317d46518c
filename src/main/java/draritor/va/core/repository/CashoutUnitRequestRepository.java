/*
 * Spring Data JPA repository for CashoutUnitRequest, used for lookup by id and for saving.
 */
package draritor.va.core.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import draritor.va.core.entity.CashoutUnitRequest;

public interface CashoutUnitRequestRepository extends JpaRepository<CashoutUnitRequest, Long> {
}
