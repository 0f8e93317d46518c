package draritor.va.core.controller;

public class CommonSearchComposer extends CommonComposer {
}
