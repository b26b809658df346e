package com.weldania.smsdk;

import org.junit.After;

/**
 * Base of the tests that run the SDK: after each test, what it started is ended (Flow.end)
 * before Robolectric tears the test's Android down, so nothing of it lands in the next test.
 */
public abstract class SdkTest {

    @After
    public void endTest() {
        Flow.end();
    }
}
