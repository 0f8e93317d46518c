package draritor.va.core.repository;

public interface ComplaintTypeRepository {
}
