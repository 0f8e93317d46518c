package draritor.va.core.bean;

public class TransactionHeaderReportModel {
}
