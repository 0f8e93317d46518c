/*
 * Spring Data JPA repository for CoBrand whose derived finder returns a co-brand only when it
 * belongs to the given organization.
 */
package draritor.va.core.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import draritor.va.core.entity.CoBrand;

public interface CoBrandRepository extends JpaRepository<CoBrand, Long> {

	CoBrand findByCobrandIdAndOrganization_OrganizationId(Long cobrandId, Long organizationId);
}
