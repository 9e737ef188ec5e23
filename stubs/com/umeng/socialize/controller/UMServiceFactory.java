/*
 * Stand-in for the Umeng social SDK's UMServiceFactory: one UMSocialService per descriptor, kept for
 * the life of the process, so the config that one screen sets is there for the next caller with the
 * same descriptor. Own code; replaces the real Umeng social SDK, which is not in the build.
 */
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {
	private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();

	public static synchronized UMSocialService getUMSocialService(String descriptor) {
		UMSocialService service = services.get(descriptor);
		if (service == null) {
			service = new UMSocialService(descriptor);
			services.put(descriptor, service);
		}
		return service;
	}

	private UMServiceFactory() {
	}
}
