package draritor.va.core.entity.role;

public class FunctionGroup {
}
