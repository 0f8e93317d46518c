/*
 * Spring Data JPA repository for User, with lookup by login name that returns null when absent.
 */
package draritor.va.core.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import draritor.va.core.entity.User;

public interface UserRepository extends JpaRepository<User, Long> {

	User findByLoginId(String loginId);
}
