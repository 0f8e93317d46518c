package draritor.va.core.common.util;

import java.util.List;
import java.util.Map;

import javax.persistence.TypedQuery;

public class QueryUtil {

	/**
	 * The rows of the query from offset on, at most limit of them; a limit of -1 means all rows.
	 */
	public static <T> List<T> page(TypedQuery<T> query, int offset, int limit) {
		if (limit != -1) {
			query.setFirstResult(offset);
			query.setMaxResults(limit);
		}
		return query.getResultList();
	}

	/**
	 * The first row of the query, or null when it has none.
	 */
	public static <T> T first(TypedQuery<T> query) {
		List<T> list = query.setMaxResults(1).getResultList();
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Adds a case-insensitive contains filter on path, under the parameter param, when the value is
	 * not empty.
	 */
	public static void like(StringBuilder jpql, Map<String, Object> params, String path, String param, String value) {
		if (value != null && !value.isEmpty()) {
			jpql.append(" and lower(").append(path).append(") like :").append(param);
			params.put(param, "%" + value.toLowerCase() + "%");
		}
	}
}
