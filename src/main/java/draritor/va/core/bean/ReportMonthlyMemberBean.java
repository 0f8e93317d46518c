package draritor.va.core.bean;

public class ReportMonthlyMemberBean {
}
