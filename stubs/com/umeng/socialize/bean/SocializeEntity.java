/*
 * Stand-in for the Umeng social SDK's SocializeEntity: the shared subject of one UMSocialService,
 * named by its descriptor, handed to SnsPostListener.onComplete. Own code; replaces the real Umeng
 * social SDK, which is not in the build.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
	public final String mDescriptor;

	public SocializeEntity(String descriptor) {
		mDescriptor = descriptor;
	}
}
