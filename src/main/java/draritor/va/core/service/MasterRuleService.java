/*
 * Returns every master rule through the repository, with no filter or paging.
 */
package draritor.va.core.service;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import draritor.va.core.entity.role.MasterRule;
import draritor.va.core.repository.MasterRuleRepository;

@Service("masterRuleService")
@Transactional
public class MasterRuleService {

	@Autowired
	private MasterRuleRepository masterRuleRepository;

	public List<MasterRule> getAllMasterRule() {
		// No sort is passed, so the order is whatever findAll gives; with no rules the list is
		// empty, not null.
		return masterRuleRepository.findAll();
	}
}
