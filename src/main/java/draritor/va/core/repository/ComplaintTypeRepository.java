/*
 * Spring Data JPA repository giving ComplaintType the inherited CRUD methods only.
 */
package draritor.va.core.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import draritor.va.core.entity.ComplaintType;

public interface ComplaintTypeRepository extends JpaRepository<ComplaintType, Long> {
}
