package draritor.va.core.entity.view;

public class BookLedgerView {
}
