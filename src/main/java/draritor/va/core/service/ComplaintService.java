/*
 * Saves complaints through the repository in a read-write transaction; callers should use the
 * instance that save returns rather than the one they passed in.
 */
package draritor.va.core.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import draritor.va.core.entity.Complaint;
import draritor.va.core.repository.ComplaintRepository;

@Service("complaintService")
@Transactional
public class ComplaintService {

	@Autowired
	private ComplaintRepository complaintRepository;

	/** Inserts a new complaint or updates an existing one. */
	public Complaint save(Complaint complaint) {
		return complaintRepository.save(complaint);
	}
}
