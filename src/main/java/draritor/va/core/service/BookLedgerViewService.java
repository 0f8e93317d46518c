/*
 * Searches the book_ledger_view rows by member and date range. where turns the condition map into
 * a WHERE clause and fills a parameter map. findMemberTransaction runs a count query and a page
 * query with that same clause and those parameters; findAllMemberTransaction runs only the list
 * query, unpaged. Both go through list, which adds newest-first ordering and applies
 * QueryUtil.page.
 */
package draritor.va.core.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import draritor.va.core.common.util.QueryUtil;
import draritor.va.core.base.BaseSearchByParam;
import draritor.va.core.entity.view.BookLedgerView;

@Service("bookLedgerViewService")
@Transactional(readOnly = true)
public class BookLedgerViewService {

	@PersistenceContext
	private EntityManager entityManager;

	/**
	 * One page (limit -1 = all rows) of the ledger rows matching the condition, newest first, with the
	 * total count. Condition keys: "accountId" (member id), "dateFrom", "dateTo" (on postDateTime).
	 */
	public BaseSearchByParam<BookLedgerView> findMemberTransaction(Map<String, Object> condition, int offset, int limit) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The same clause and parameters feed both queries, so the total always matches the filter
		// used for the page.
		String where = where(condition, params);
		TypedQuery<Long> count = entityManager.createQuery("SELECT COUNT(b) FROM BookLedgerView b" + where, Long.class);
		params.forEach(count::setParameter);
		BaseSearchByParam<BookLedgerView> result = new BaseSearchByParam<BookLedgerView>();
		// The count ignores offset and limit: with 45 matching rows and a page of offset 40 and
		// limit 20, the count is still 45.
		result.setCount(count.getSingleResult());
		result.setList(list(where, params, offset, limit));
		return result;
	}

	/**
	 * All ledger rows matching the condition, newest first.
	 */
	public List<BookLedgerView> findAllMemberTransaction(Map<String, Object> condition) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Offset 0 with limit -1 asks QueryUtil.page for every matching row.
		return list(where(condition, params), params, 0, -1);
	}

	private List<BookLedgerView> list(String where, Map<String, Object> params, int offset, int limit) {
		TypedQuery<BookLedgerView> query = entityManager.createQuery(
				"SELECT b FROM BookLedgerView b" + where + " ORDER BY b.postDateTime DESC, b.id DESC", BookLedgerView.class);
		params.forEach(query::setParameter);
		return QueryUtil.page(query, offset, limit);
	}

	/**
	 * The WHERE clause of the condition's non-null values, putting them into params.
	 */
	private String where(Map<String, Object> condition, Map<String, Object> params) {
		// condition must not be null; 1 = 1 lets each present filter append "AND".
		StringBuilder where = new StringBuilder(" WHERE 1 = 1");
		// A missing key and a key mapped to null both add no filter. Values are bound as given, so
		// the dates must be of the Date type that postDateTime holds.
		if (condition.get("accountId") != null) {
			where.append(" AND b.accountId = :accountId");
			params.put("accountId", condition.get("accountId"));
		}
		if (condition.get("dateFrom") != null) {
			where.append(" AND b.postDateTime >= :dateFrom");
			params.put("dateFrom", condition.get("dateFrom"));
		}
		if (condition.get("dateTo") != null) {
			where.append(" AND b.postDateTime <= :dateTo");
			params.put("dateTo", condition.get("dateTo"));
		}
		return where.toString();
	}
}
