package draritor.va.core.constant;

public class StepConstant {
}
