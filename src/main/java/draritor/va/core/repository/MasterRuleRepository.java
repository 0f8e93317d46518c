/*
 * Spring Data JPA repository giving MasterRule the inherited CRUD methods.
 */
package draritor.va.core.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import draritor.va.core.entity.role.MasterRule;

public interface MasterRuleRepository extends JpaRepository<MasterRule, Long> {
}
