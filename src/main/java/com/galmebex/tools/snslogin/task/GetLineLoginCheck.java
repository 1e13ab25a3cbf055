package com.galmebex.tools.snslogin.task;

import com.galmebex.tools.snslogin.MemberApiConnection;
import com.galmebex.tools.snslogin.PublicVariable;

/**
 * Asks the server whether a LINE ID token matches a member for this site: GetFbLoginCheck's request on the LINE
 * endpoint, which follows the global PublicVariable.isOfficial.
 */
public class GetLineLoginCheck extends GetFbLoginCheck {

	public GetLineLoginCheck(final String access_token, final String site_id, final String site_name) {
		super(access_token, site_id, site_name);
	}

	@Override
	protected String url() {
		return MemberApiConnection.lineLoginCheck(PublicVariable.isOfficial);
	}
}
