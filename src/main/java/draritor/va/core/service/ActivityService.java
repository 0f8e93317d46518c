/*
 * Writes and searches audit records of admin actions (Activity) and member actions
 * (ActivityMember). createActivity fills an Activity, stamps the signed-in user's organization and
 * the current time, persists it, and turns persistence failures into BusinessException so the
 * class-level transaction rolls back. The searches build JPQL in steps. findActivity and
 * getActivityMember add the organization, like and date filters, then share dates and list. Both
 * helpers assume the entity alias a, and list appends ordering and paging last.
 */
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
import draritor.va.core.common.util.ContextHelper;
import draritor.va.core.entity.Activity;
import draritor.va.core.entity.ActivityMember;
import draritor.va.core.entity.User;
import draritor.va.core.service.exception.BusinessException;

/**
 * Audit trail of admin actions (Activity) and of member actions (ActivityMember).
 */
@Service("activityService")
@Transactional(rollbackFor = BusinessException.class)
public class ActivityService {

	@PersistenceContext
	private EntityManager em;

	/**
	 * Records an admin action now, under the organization of the signed-in user (none for a user
	 * without one).
	 */
	public void createActivity(String fromUserId, String toUserId, String type, String description, String value,
			String status, String requestFrom) throws BusinessException {
		Activity activity = new Activity();
		activity.setFromUserId(fromUserId);
		activity.setToUserId(toUserId);
		activity.setType(type);
		activity.setDescription(description);
		activity.setValue(value);
		activity.setStatus(status);
		activity.setRequestFrom(requestFrom);
		// With no user, or a user without an organization, organizationId stays unset. Such a row
		// appears in getActivity and in getActivityCO with a null organization, never under a
		// specific one.
		User user = ContextHelper.getUser();
		if (user != null && user.getOrganization() != null) {
			activity.setOrganizationId(user.getOrganization().getOrganizationId());
		}
		// The timestamp is taken on the server here, and the date filters and newest-first
		// ordering of the searches run on it.
		activity.setCreatedDate(new Date());
		// Flushing forces the insert now, so constraint errors surface inside this try as
		// PersistenceException instead of later at commit.
		try {
			em.persist(activity);
			em.flush();
		} catch (PersistenceException e) {
			// BusinessException is the rollbackFor type of the class, so the whole transaction is
			// rolled back along with the failed insert.
			throw new BusinessException("Activity not saved: " + e.getMessage(), e);
		}
	}

	/** Activities of all organizations, newest first; null or empty filters are ignored. */
	public List<Activity> getActivity(String type, String fromUserId, String toUserId, String requestFrom, Date from,
			Date to, int offset, int limit) throws BusinessException {
		return findActivity(null, type, fromUserId, toUserId, requestFrom, from, to, offset, limit);
	}

	/** Activities written under the organization, newest first; null or empty filters are ignored. */
	public List<Activity> getActivityCO(Number organizationId, String type, String fromUserId, String toUserId,
			String requestFrom, Date from, Date to, int offset, int limit) throws BusinessException {
		// Accepts any Number and narrows it with longValue, so an Integer 7 becomes 7L to match
		// the Long field. A null id drops the organization filter, which then behaves like
		// getActivity.
		return findActivity(organizationId == null ? null : organizationId.longValue(), type, fromUserId, toUserId,
				requestFrom, from, to, offset, limit);
	}

	/** Member activities of the organization (null: all), newest first. */
	public List<ActivityMember> getActivityMember(Long organizationId, String account, Date from, Date to, int offset,
			int limit) throws BusinessException {
		// The 1 = 1 start lets each optional filter simply append an "and" clause.
		StringBuilder jpql = new StringBuilder("select a from ActivityMember a where 1 = 1");
		Map<String, Object> params = new HashMap<>();
		if (organizationId != null) {
			jpql.append(" and a.organizationId = :organizationId");
			params.put("organizationId", organizationId);
		}
		QueryUtil.like(jpql, params, "a.account", "account", account);
		dates(jpql, params, from, to);
		return list(jpql, params, ActivityMember.class, "activityMemberId", offset, limit);
	}

	/**
	 * Shared by getActivity and getActivityCO; only the organization filter differs between them.
	 */
	private List<Activity> findActivity(Long organizationId, String type, String fromUserId, String toUserId,
			String requestFrom, Date from, Date to, int offset, int limit) throws BusinessException {
		StringBuilder jpql = new StringBuilder("select a from Activity a where 1 = 1");
		Map<String, Object> params = new HashMap<>();
		if (organizationId != null) {
			jpql.append(" and a.organizationId = :organizationId");
			params.put("organizationId", organizationId);
		}
		QueryUtil.like(jpql, params, "a.type", "type", type);
		QueryUtil.like(jpql, params, "a.fromUserId", "fromUserId", fromUserId);
		QueryUtil.like(jpql, params, "a.toUserId", "toUserId", toUserId);
		QueryUtil.like(jpql, params, "a.requestFrom", "requestFrom", requestFrom);
		dates(jpql, params, from, to);
		return list(jpql, params, Activity.class, "activityId", offset, limit);
	}

	/**
	 * Both bounds are inclusive and either may be null; the query must use the alias a.
	 */
	private static void dates(StringBuilder jpql, Map<String, Object> params, Date from, Date to) {
		if (from != null) {
			jpql.append(" and a.createdDate >= :from");
			params.put("from", from);
		}
		if (to != null) {
			jpql.append(" and a.createdDate <= :to");
			params.put("to", to);
		}
	}

	/** Runs the query newest first; a limit of -1 means all rows. */
	private <T> List<T> list(StringBuilder jpql, Map<String, Object> params, Class<T> type, String idField, int offset,
			int limit) throws BusinessException {
		try {
			// Appended here, after every filter, so callers must add all conditions before calling
			// list. idField names the entity's id property and breaks ties among equal creation
			// dates.
			jpql.append(" order by a.createdDate desc, a.").append(idField).append(" desc");
			TypedQuery<T> query = em.createQuery(jpql.toString(), type);
			params.forEach(query::setParameter);
			return QueryUtil.page(query, offset, limit);
		} catch (PersistenceException e) {
			// Query and paging failures reach the caller as BusinessException, which under
			// rollbackFor also rolls back the transaction.
			throw new BusinessException(e.getMessage(), e);
		}
	}
}
