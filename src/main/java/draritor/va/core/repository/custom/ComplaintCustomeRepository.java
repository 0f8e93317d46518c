package draritor.va.core.repository.custom;

public class ComplaintCustomeRepository {
}
