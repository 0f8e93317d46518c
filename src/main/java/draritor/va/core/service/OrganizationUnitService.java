package draritor.va.core.service;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Looked up by the cash-out and monitoring screens; they call none of its methods yet.
 */
@Service("organizationUnitService")
@Transactional
public class OrganizationUnitService {
}
