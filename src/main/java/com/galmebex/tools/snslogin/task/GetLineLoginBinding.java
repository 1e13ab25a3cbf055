package com.galmebex.tools.snslogin.task;

import com.galmebex.tools.snslogin.MemberApiConnection;
import com.galmebex.tools.snslogin.PublicVariable;

/**
 * Binds a LINE login to a CAS member by form POST: GetFbLoginBinding's request on the LINE endpoint, which follows
 * the global PublicVariable.isOfficial.
 */
public class GetLineLoginBinding extends GetFbLoginBinding {

	public GetLineLoginBinding(final String access_token, final String site_id, final String password, final String email, final String cas_id, final String site_name) {
		super(access_token, site_id, password, email, cas_id, site_name);
	}

	@Override
	protected String url() {
		return MemberApiConnection.lineLoginBinding(PublicVariable.isOfficial);
	}
}
