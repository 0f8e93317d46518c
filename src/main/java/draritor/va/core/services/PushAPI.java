package draritor.va.core.services;

public class PushAPI {
}
