package com.weldania.smsdk;

import org.junit.After;

/**
 * Base of the tests that run the SDK: after each test, answers still on their way are let in
 * before Robolectric tears the test's Android down, so none lands in the next test.
 */
public abstract class SdkTest {

    @After
    public void drainAnswers() {
        Flow.drain();
    }
}
