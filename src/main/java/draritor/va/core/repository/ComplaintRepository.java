/*
 * Spring Data JPA repository giving Complaint the inherited CRUD methods.
 */
package draritor.va.core.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import draritor.va.core.entity.Complaint;

public interface ComplaintRepository extends JpaRepository<Complaint, Long> {
}
