package draritor.va.core.validator;

public class ComponentValidation {
}
