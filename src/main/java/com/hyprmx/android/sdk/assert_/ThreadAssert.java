package com.hyprmx.android.sdk.assert_;

/**
 * Handed to the SDK's controllers for checks of the thread they run on.
 */
public class ThreadAssert {
}
