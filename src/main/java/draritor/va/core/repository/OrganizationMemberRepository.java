package draritor.va.core.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import draritor.va.core.entity.OrganizationMember;

public interface OrganizationMemberRepository extends JpaRepository<OrganizationMember, Long> {

	/** The organization member with this id, or null. */
	default OrganizationMember findOne(Long id) {
		return findById(id).orElse(null);
	}
}
