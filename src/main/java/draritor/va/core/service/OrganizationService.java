package draritor.va.core.service;

public class OrganizationService {
}
