package draritor.va.core.repository;

public interface OrganizationMemberRepository {
}
