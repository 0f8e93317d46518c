package draritor.va.core.service;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceException;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import draritor.va.core.common.util.QueryUtil;
import draritor.va.core.entity.Member;
import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationMember;
import draritor.va.core.service.exception.BusinessException;

/**
 * Members as seen by their issuing organization: search, lock state and KYC outcome.
 */
@Service("organizationMemberService")
@Transactional(rollbackFor = BusinessException.class)
public class OrganizationMemberService {

	@PersistenceContext
	private EntityManager em;

	/** The member with this login id (VA number) at the organization with this code, or null. */
	public OrganizationMember findOrganizationMemberByLoginIdAndIssuer(String loginId, String organizationCode)
			throws BusinessException {
		Map<String, Object> params = new HashMap<>();
		params.put("loginId", loginId);
		params.put("organizationCode", organizationCode);
		List<OrganizationMember> list = list(new StringBuilder("select om from OrganizationMember om join om.member m"
				+ " where m.loginId = :loginId and om.organization.organizationCode = :organizationCode"), params,
				OrganizationMember.class, 0, 1);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Counts what findOrganizationMember lists. The function group code of the caller does not
	 * narrow the rows: the organization does.
	 */
	public Long countOrganizationMember(String functionGroupCode, String va, String name, Organization organization,
			Date from, Date to) throws BusinessException {
		Map<String, Object> params = new HashMap<>();
		StringBuilder jpql = new StringBuilder("select count(om) from OrganizationMember om join om.member m where 1 = 1");
		filter(jpql, params, va, name, organization, from, to);
		return list(jpql, params, Long.class, 0, -1).get(0);
	}

	/**
	 * Members whose VA and name contain the given texts, of the organization (null: all), that
	 * became effective within [from, to] (null bounds are open), newest first.
	 */
	public List<OrganizationMember> findOrganizationMember(String functionGroupCode, String va, String name,
			Organization organization, Date from, Date to, int offset, int limit) throws BusinessException {
		Map<String, Object> params = new HashMap<>();
		StringBuilder jpql = new StringBuilder("select om from OrganizationMember om join om.member m where 1 = 1");
		filter(jpql, params, va, name, organization, from, to);
		jpql.append(" order by om.organizationMemberId desc");
		return list(jpql, params, OrganizationMember.class, offset, limit);
	}

	/** The organization membership of the member, or null. */
	public OrganizationMember getOrganizationMemberByMembershipId(Long memberId) {
		return QueryUtil.first(em.createQuery(
				"select om from OrganizationMember om where om.member.memberId = :memberId", OrganizationMember.class)
				.setParameter("memberId", memberId));
	}

	public OrganizationMember getOrganizationMemberById(Long organizationMemberId) {
		return em.find(OrganizationMember.class, organizationMemberId);
	}

	/** Stores the lock, retry and unlock-approval state. */
	public void updateOrganizationMember(OrganizationMember organizationMember) {
		em.merge(organizationMember);
	}

	/** Saves the member, with the reviewed images already on its detail, as KYC verified. */
	public void approveKyc(OrganizationMember organizationMember) {
		Member member = organizationMember.getMember();
		member.setVerifiedFlag(2);
		member.setStatus("UPG");
		em.merge(member);
	}

	/** Saves the member as not verified. */
	public void rejectKyc(OrganizationMember organizationMember) {
		Member member = organizationMember.getMember();
		member.setVerifiedFlag(0);
		member.setStatus("ACT");
		em.merge(member);
	}

	private static void filter(StringBuilder jpql, Map<String, Object> params, String va, String name,
			Organization organization, Date from, Date to) {
		QueryUtil.like(jpql, params, "m.loginId", "va", va);
		QueryUtil.like(jpql, params, "m.name", "name", name);
		if (organization != null) {
			jpql.append(" and om.organization.organizationId = :organizationId");
			params.put("organizationId", organization.getOrganizationId());
		}
		if (from != null) {
			jpql.append(" and m.effectiveDateFrom >= :from");
			params.put("from", from);
		}
		if (to != null) {
			jpql.append(" and m.effectiveDateFrom <= :to");
			params.put("to", to);
		}
	}

	/** Runs the query; a limit of -1 means all rows. */
	private <T> List<T> list(StringBuilder jpql, Map<String, Object> params, Class<T> type, int offset, int limit)
			throws BusinessException {
		try {
			TypedQuery<T> query = em.createQuery(jpql.toString(), type);
			params.forEach(query::setParameter);
			return QueryUtil.page(query, offset, limit);
		} catch (PersistenceException e) {
			throw new BusinessException(e.getMessage(), e);
		}
	}
}
