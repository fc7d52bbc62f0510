/* Part of the backend stand-in (see StubServer): bean packages, orders and pay, consumption, messages, about, web pages. */
package com.rallerel.tazai.stub;

final class PayApi {
	PayApi(StubServer s) {
	}
}
