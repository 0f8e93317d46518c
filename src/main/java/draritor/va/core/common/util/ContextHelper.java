package draritor.va.core.common.util;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.context.ContextLoader;

import draritor.va.core.entity.User;
import draritor.va.core.repository.UserRepository;

public class ContextHelper {

	/**
	 * The signed-in user, with its function group, organization and co-brand; null when nobody is
	 * signed in.
	 */
	public static User getUser() {
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		if (authentication == null) {
			return null;
		}
		UserRepository userRepository = ContextLoader.getCurrentWebApplicationContext().getBean(UserRepository.class);
		return userRepository.findByLoginId(authentication.getName());
	}
}
