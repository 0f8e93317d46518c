package draritor.va.core.bean;

import java.io.Serializable;

/**
 * Reply of the WOI member service to /member/updatePinMember.
 */
public class UpdatePinResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private Boolean failure;

	private String pin;

	public Boolean getFailure() {
		return failure;
	}

	public String getPin() {
		return pin;
	}
}
