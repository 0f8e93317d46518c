package draritor.va.core.service;

public class MasterRuleService {
}
