package draritor.va.core.entity;

public class DataSwitching {
}
