/* Part of the backend stand-in (see StubServer): question sets, timed quiz, lowest unique number. */
package com.rallerel.tazai.stub;

final class QuizApi {
	QuizApi(StubServer s) {
	}
}
