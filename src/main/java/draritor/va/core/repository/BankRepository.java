/*
 * Spring Data JPA repository giving Bank the inherited CRUD and sorting methods.
 */
package draritor.va.core.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import draritor.va.core.entity.Bank;

public interface BankRepository extends JpaRepository<Bank, Long> {
}
