/* Part of the backend stand-in (see StubServer): gifts, gift pieces and scratch cards. */
package com.rallerel.tazai.stub;

final class GiftApi {
	GiftApi(StubServer s) {
	}
}
