/* Part of the backend stand-in (see StubServer): guess, vote and PK. */
package com.rallerel.tazai.stub;

final class VoteApi {
	VoteApi(StubServer s) {
	}
}
