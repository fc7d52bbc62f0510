/* Part of the backend stand-in (see StubServer): programme check-ins and comments. */
package com.rallerel.tazai.stub;

final class TalkApi {
	TalkApi(StubServer s) {
	}
}
