/* Part of the backend stand-in (see StubServer): luck games: intro pages, lottery list, wheel, slot machine, number draw, shake. */
package com.rallerel.tazai.stub;

final class LuckApi {
	LuckApi(StubServer s) {
	}
}
